/*
 * Holds the configuration shared by the H-bond donor and acceptor count descriptors and performs
 * their calculation. readValues locates the ScalarDescriptor element named "HBond" in the parsed
 * XML document and takes pH and AtomType from it. AtomType sets hbType to 'D' or 'A'. generate
 * then feeds the molecule to a single Interaction calculator created in initParameters, computes
 * acceptor and donor counts at pH, and returns the count chosen by hbType. Because the calculator
 * is one per instance and is reused for every molecule, each generate call reconfigures it before
 * reading a result.
 */
package beldetia.descriptors.scalars;

import beldetia.calculations.Interaction;
import beldetia.descriptors.MDGeneratorException;
import beldetia.descriptors.MDParametersException;
import beldetia.descriptors.SDParameters;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.Node;

/**
 * This class implements the H-bond donor/acceptor descriptors
 * of the molecules. Basically it calculates the number of atoms that might
 * form H-bonds typical for macrospecies where the charges are regarded
 * according to the pH given in xml configuration.
 *
 */
@PublicApi
public class HBParameters extends SDParameters {

    /**
     * Default pH value of the H-bond donor/acceptor atom count descriptor.
     */
    public static final int DEFAULT_PH = 7;
    
    
    /**
     * Root node for H-bond donor/acceptor parameters in the configuration profile document.
     */
    private Element hBondNode = null;
    
    
    /**
     * pH of the donor/acceptor atom count descriptor.
     * Defaults to DEFAULT_PH ( = 7).
     * @see beldetia.descriptors.scalars.HBParameters#DEFAULT_PH
     */
    private float pH = DEFAULT_PH;
    
    
    /**
     * This value can be 'A' (acceptor) or 'D' (donor) and
     * determines whether the calculator will 
     * get the number of H-bond acceptor or donor atoms of the given molecule.
     */
    private char hbType = 'D';

    /**
     * This value saves the
     * containter for the interactions calculator
     * plugin class.
     * @see Interaction
     */
    private Interaction intaCalc = null;

    
    /**
     * Empty constructor. A parameter profile
     * must be set in order to calculate the descriptor for a molecule.
     */
    public HBParameters(){
        // Creates the Interaction calculator. Without this call intaCalc stays null and generate
        // fails.
        initParameters();
    }
    
    
    /**
     * Constructor. Instantiates the HBParameters object and reads the 
     * parameter profile from the XML file. Parses the XML file.
     *
     * @param configFile the XML input file.
     * @throws MDParametersException in case of various parameter-related problems.
     * The exception message will be more detailed about the error.
     */
    public HBParameters(File configFile)
    throws MDParametersException{
        super(configFile);
        // initParameters runs after the superclass has parsed the file, so the calculator exists
        // before any generate call.
        initParameters();
    }
    
    
    /**
     * Constructor. Instantiates the HBParameters object and reads the 
     * parameter profile from the XML configuration string.
     *
     * @param XMLconfig the parameter string in XML format.
     * @throws MDParametersException in case of illegal parameter declaration.
     */
    public HBParameters(String XMLconfig)
    throws MDParametersException{
        super(XMLconfig);
        initParameters();
    }
    
    
    /**
     * Generates a formatted string of all parameter values.
     *
     * @return String formatted for printing or saving,
     * null in case of any wrong formatted parameter.
     */
    public String toString(){
    	// MDParametersException is swallowed here, so callers get null instead of an exception
    	// when the parameters cannot be formatted.
    	try{ return super.toString(); }
    	catch(MDParametersException p){ return null; }
    }
    
    
    /**
     * Initialze the parameter intaCalc.
     */
    protected void initParameters(){
        super.initParameters();
        // One calculator per parameter object, reused for every molecule passed to generate.
        intaCalc=new Interaction();
    }
    
    
    /**
     * Generates the value of the H-bond donor/acceptor.
     * It uses the Interaction plugin to calculate
     * the number of atoms of the given type that
     * might form H-bonds to other atoms or molecules.
     *
     * @see Interaction
     */
    protected float generate(Molecule m)
    throws MDGeneratorException{
            try{
                    // Order matters on the shared calculator: the molecule is set first, then the
                    // counts are computed at pH, and only then are they read. Reading before
                    // calcAcceptorDonorCount would not reflect this molecule.
                    intaCalc.setMolecule(m);
                    intaCalc.calcAcceptorDonorCount(pH);

                    // Any hbType other than 'D' yields the acceptor count. readValues only ever
                    // sets 'D' or 'A', and the field starts as 'D'.
                    if(hbType=='D')
                            return intaCalc.getDonorAtomNumberOfMacroState();
                    else return intaCalc.getAcceptorAtomNumberOfMacroState();
            }
            catch(Exception ne){
                    ne.printStackTrace();
                    // Every exception from the calculator, checked or not, is reported under this
                    // single message after its stack trace is printed.
                    throw new MDGeneratorException("Parameters are not set properly.");
            }
    }
    
    
    /**
     * Reads all the configuration values from the DOM document stored in memory.
     *
     * @param all if set to false only the descriptor name and the structure generator
     * will be read.
     * @throws MDParametersException in case of various parameter-related problems.
     * The exception message will be more detailed about the error.
     */
    protected void readValues(boolean all)
    throws MDParametersException{
    	// The superclass reads the common values first and leaves the parsed XML in document,
    	// which the XPath below queries.
    	super.readValues(all);
    	List<Node> sdNodes = document.selectNodes("//ScalarDescriptorConfiguration/ScalarDescriptors" +
    			"/ScalarDescriptor");
        // selectNodes gives a list, possibly empty, so an empty configuration reaches the
        // missing-HBond check below rather than this one.
        if(sdNodes==null) throw new MDParametersException("Parameter configuration error.");
        
        // Reset so that a re-read cannot reuse an element found in an earlier document.
        hBondNode=null;

        Iterator<Node> it = sdNodes.iterator();
        while(it.hasNext()){
        	Element c=(Element)it.next();
        	String name=c.attributeValue("Name");
                // The Name attribute is dereferenced directly, so every ScalarDescriptor element
                // must carry one. The first element named "HBond" wins and later ones are ignored.
                if(name.equals("HBond")){
                    hBondNode=c; break;
                }
        }
        // Unlike the logD parameters, an HBond element is mandatory here.
        if(hBondNode==null) throw new MDParametersException("Missing HBond parameters");

        String ph=hBondNode.attributeValue("pH");
        // An absent pH keeps the field's current value. A non-numeric one throws
        // NumberFormatException from parseFloat, not MDParametersException.
        if(ph!=null) pH=Float.parseFloat(ph);


        String atomType = hBondNode.attributeValue("AtomType");
        if(atomType==null) throw new MDParametersException("Missing AtomType attribute in HBond element.");
        // The match is exact and case-sensitive. For example, "acceptor" in lower case falls to
        // the invalid-AtomType exception.
        if(atomType.equals("Donor"))
                hbType='D';
        else if(atomType.equals("Acceptor"))
                hbType='A';
        else throw new MDParametersException("Invalid AtomType attribute in HBond element.");
    }
    
}
