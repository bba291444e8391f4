/*
 * Extends the custom descriptor parameters with the settings of an external generator program,
 * read from the Generator element of the configuration document. readValues validates the
 * attributes, resolves the SMILES file path and instantiates the output parser reflectively. The
 * getters then expose these settings, and setReader hands the program's output to that parser.
 */
package beldetia.descriptors;

import com.beldetia.common.annotations.PublicApi;

import java.io.BufferedReader;
import java.io.File;

import org.dom4j.Element;

/**
 * Parameters of an in-house fingerprint: a custom descriptor whose values an external program
 * computes from the molecule's SMILES. The configuration XML string looks like:
 * <pre>
 * &lt;CustomDescriptorConfiguration Version="0.3">
 *   &lt;Parameters Length="32" Type="BINARY"/>
 *   &lt;Generator Command="sh myfp.sh" WorkDir="/tmp" Input="stdin"/>
 * &lt;/CustomDescriptorConfiguration>
 * </pre>
 * <code>Input</code> is "stdin" (the default: the SMILES is written to the program's standard
 * input) or "file" (the SMILES is written to <code>SmilesFile</code>, relative to
 * <code>WorkDir</code>, before the program starts). <code>Parser</code> names the class that reads
 * the program's output line, {@link InHouseDefaultParser} by default.
 */
@PublicApi
public class IHParameters extends CDParameters {

    // No initializers: readValues sets these while the super constructor runs.
    private String command;
    private String workDir;
    private boolean useStdInp;
    private String smilesTmpFile;
    private InHouseGeneratorParser<?> parser;

    public IHParameters(String XMLconfig) throws MDParametersException {
        super(XMLconfig);
    }

    @Override
    protected void readValues(boolean all) throws MDParametersException {
        super.readValues(all);
        // When all is false, only the base values are read, and the generator fields keep their
        // defaults (null and false).
        if (!all) {
            return;
        }
        Element generatorNode = (Element) document.selectSingleNode("//CustomDescriptorConfiguration/Generator");
        if (generatorNode == null || generatorNode.attributeValue("Command") == null) {
            throw new MDParametersException("In-house generator configuration error: missing <Generator Command=...>");
        }
        command = generatorNode.attributeValue("Command");
        // WorkDir defaults to "." and Input defaults to "stdin".
        workDir = generatorNode.attributeValue("WorkDir", ".");
        String input = generatorNode.attributeValue("Input", "stdin");
        if (!input.equals("stdin") && !input.equals("file")) {
            throw new MDParametersException("Input attribute has an invalid value: " + input);
        }
        useStdInp = input.equals("stdin");
        String file = generatorNode.attributeValue("SmilesFile");
        if (!useStdInp && file == null) {
            throw new MDParametersException("Input=\"file\" needs a SmilesFile attribute");
        }
        // A relative SmilesFile is resolved against WorkDir: WorkDir "/tmp" with "in.smi" gives
        // "/tmp/in.smi", while an absolute path is kept as it is. In stdin mode any given
        // SmilesFile is still stored.
        smilesTmpFile = file == null ? null
                : new File(file).isAbsolute() ? file : new File(workDir, file).getPath();
        String parserClass = generatorNode.attributeValue("Parser", InHouseDefaultParser.class.getName());
        try {
            // The parser class needs a no-argument constructor and must implement
            // InHouseGeneratorParser; otherwise the ClassCastException or reflective failure
            // becomes an MDParametersException.
            parser = (InHouseGeneratorParser<?>) Class.forName(parserClass).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new MDParametersException("Invalid parser class: " + parserClass, e);
        }
    }

    public String getCommand() {
        return command;
    }

    public String getWorkDir() {
        return workDir;
    }

    /**
     * @return true when the SMILES goes to the program's standard input, false for a file
     */
    public boolean isUseStdInp() {
        return useStdInp;
    }

    /**
     * @return the file the SMILES is written to when it does not go to standard input
     */
    public String getSmilesTMPFile() {
        return smilesTmpFile;
    }

    public InHouseGeneratorParser<?> getParser() {
        return parser;
    }

    /**
     * Hands the program's output to the parser.
     */
    public void setReader(BufferedReader reader) {
        // parser is set only after readValues ran with all true; before that, this call throws
        // NullPointerException.
        parser.setReader(reader);
    }
}
