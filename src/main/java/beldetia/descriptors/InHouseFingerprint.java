/*
 * Runs an external program once per molecule and turns its single line of output into this
 * descriptor's values. A molecule is exported as SMILES and handed to the program through either a
 * temporary file or its standard input, as the parameters choose. The parser held by the
 * parameters reads the first output line, and the descriptor type decides whether the result fills
 * the int buffer or the float buffer and which length is recorded. Any read, parse, interrupt or
 * nonzero exit becomes an MDGeneratorException. setParameters must run first, because generate
 * casts the parameters to IHParameters and uses the buffers it sizes.
 */
package beldetia.descriptors;

import beldetia.formats.MolExporter;
import beldetia.struc.Molecule;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.text.ParseException;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

/**
 * Tool class to use an external generator to calculate descriptors.
 *
 */
public class InHouseFingerprint extends CustomDescriptor {
    
    private static final System.Logger logger = System.getLogger(InHouseFingerprint.class.getName());
    
    /**
     * Returns the name of the class storing the parameters of this generator.
     *
     * @return the parameter class name
     */
    @Override public String getParametersClassName() {
        return IHParameters.class.getName();
    }
    
    @Override public String getName() {
        return ("In house generated molecular descriptor");
    }
    
    @Override public String getShortName() {
        return "IH";
    }
    
    @Override
    public String[] generate(Molecule m) throws MDGeneratorException {
        // The string overload therefore always receives a SMILES line, whatever format the
        // molecule came in.
        return generate(MolExporter.toFormat(m, "smiles"));
    }
    
    @Override
    public String[] generate(String molStr) throws MDGeneratorException {
        
        IHParameters ihParams = (IHParameters) params;
        
        try {
            // The file is written and closed before the command starts, so the program can read
            // the complete line from it.
            if (!ihParams.isUseStdInp()) {
                BufferedWriter out = new BufferedWriter(new FileWriter(ihParams.getSmilesTMPFile()));
                out.write(molStr + "\n");
                out.close();
            }            
            Process proc = Runtime.getRuntime().exec(ihParams.getCommand(),null,new File(ihParams.getWorkDir()));           
            // Standard error is read on its own thread while standard output is read here, so a
            // program that fills the error pipe does not block.
            CompletableFuture<String> errors = CompletableFuture.supplyAsync(() -> new BufferedReader(
                    new InputStreamReader(proc.getErrorStream())).lines().collect(Collectors.joining("\n")),
                    task -> new Thread(task).start());
            try ( BufferedReader stdout = new BufferedReader(new InputStreamReader(proc.getInputStream())))  {

                // The stream is closed right after the line is written, so a program that reads
                // until end of input can finish and produce output.
                if (ihParams.isUseStdInp())  {
                    OutputStream os = proc.getOutputStream();
                    PrintStream printStream = new PrintStream(os);
                    printStream.println(molStr);
                    printStream.close();
                }

                // The stdout reader is handed to the parser again on every call, because each call
                // starts a new process.
                ihParams.setReader(stdout);
                // Only one line is read per molecule. The returned object's type depends on the
                // parser, and the default parser yields an int[] holding 32 bits per element.
                Object values = ihParams.getParser().readLine();
                if (values == null) {
                    // No line at all: the program failed before writing its descriptor, and its
                    // error output tells why.
                    int status = proc.waitFor();
                    logger.log(System.Logger.Level.ERROR, errors.join());
                    throw new MDGeneratorException("No output from the external generator, exit status: " + status);
                }

                // descriptor type 0: bit vector
                if (ihParams.descrType == CDParameters.BINARY_DESCRIPTOR) {
                    intDescr = (int []) values;
                    // The bit vector length counts bits and not ints. For example, a 64-character
                    // line of 0s and 1s parses to 2 ints, so the length is set to 64. The integer
                    // and float types below count elements instead.
                    ihParams.setLength(intDescr.length * 32);
                }

                // descriptor type 1: integer vector
                if (ihParams.descrType == CDParameters.INTEGER_DESCRIPTOR) {
                    intDescr = (int []) values;
                    ihParams.setLength(intDescr.length);
                }

                // descriptor type 2: float vector
                if (ihParams.descrType == CDParameters.FLOAT_DESCRIPTOR) {
                    floatDescr = (float []) values;
                    ihParams.setLength(floatDescr.length);
                }

                // This runs after setLength, so it sees the length taken from the output just
                // read.
                ihParams.initParameters();
                
                // Output is read before waiting. Standard error is only logged when the exit code
                // is nonzero, after any remaining standard output.
                proc.waitFor();
                if (proc.exitValue() != 0) {               
                    String s = "";
                    while( (s = stdout.readLine()) != null){
                        if (logger.isLoggable(System.Logger.Level.ERROR)) {
                            logger.log(System.Logger.Level.ERROR, s);
                        }
                    }                   
                    
                    BufferedReader stderr = new BufferedReader(new StringReader(errors.join()));
                    
                    while( (s = stderr.readLine()) != null){
                        if (logger.isLoggable(System.Logger.Level.ERROR)) {
                            logger.log(System.Logger.Level.ERROR, s);
                        }
                    }                    
                    // exitValue is only read after waitFor, because it throws while the process is
                    // still running.
                    throw new MDGeneratorException("Abnormal termination of the external generator: " + proc.exitValue());                    
                }
            } finally {
                // A program left running after a parse error is stopped, which also ends the
                // error reader.
                proc.destroy();
            }
        } catch (NumberFormatException | ParseException ex)  {
            // Parse failures also log the raw line the parser kept, so the output that could not
            // be read is visible.
            logger.log(System.Logger.Level.ERROR, (String) null, ex);
            logger.log(System.Logger.Level.ERROR, ihParams.getParser().getLastLine());
            throw new MDGeneratorException(ex.getMessage());
        } catch (InterruptedException | IOException ex) {
            logger.log(System.Logger.Level.ERROR, (String) null, ex);
            throw new MDGeneratorException(ex.getMessage());
        }
        // On success the values are left in intDescr or floatDescr, and the method itself returns
        // null.
        return null;
    }
    
    @Override public void setParameters(String parameters) throws MDParametersException {
        // The first call creates the parameters object, and later calls reparse into the existing
        // one.
        if (params == null) {            
            params = new IHParameters(parameters);
            params.fromString(parameters);   
        } else {
            params.fromString(parameters);   
        }
        
        if (((IHParameters) params).getDescrType() == CDParameters.FLOAT_DESCRIPTOR) {
            // Buffers are reallocated only when they are too short, so a longer buffer from an
            // earlier configuration is kept. Float descriptors are sized by length, and the others
            // by internal size.
            if (floatDescr == null || floatDescr.length < params.getLength()) {
                floatDescr = new float [params.getLength()];
            }
        }
        else {
            if (intDescr == null || intDescr.length < params.getInternalSize()) {
                intDescr = new int [params.getInternalSize()];
            }        
        }
        // clear runs last, once the buffer for the current descriptor type exists.
        clear();
    }
}
