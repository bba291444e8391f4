/*
 * Holds the configuration of the logD descriptor, namely the pH band with its bounds and step plus
 * the pH at which logD is read, and runs the calculation through a logDPlugin. initParameters
 * creates the plugin and hands it the band values held in the fields at that moment. readValues
 * later finds the ScalarDescriptor element named "LogD", overrides whichever attributes are
 * present and validates their order. generate sets the molecule and pH on the same plugin for
 * every call, runs it and returns the logD value as a float.
 */
package beldetia.descriptors.scalars;

import beldetia.descriptors.MDGeneratorException;
import beldetia.descriptors.MDParametersException;
import beldetia.descriptors.SDParameters;
import beldetia.marvin.calculations.logDPlugin;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.Node;

/**
 * This class implements the parameters of the logarithm of the
 * distribution coefficient (logD) scalar descriptor.
 *
 */
@PublicApi
public class LDParameters extends SDParameters {
	
	/**
	 * Default lower bound value of the pH band.
	 */
	public static final int DEFAULT_LOWER_BOUND=0;
	
	
	/**
	 * Default upper bound value of the pH band.
	 */
	public static final int DEFAULT_UPPER_BOUND=14;
	
	
	/**
	 * Default step size value of the pH band.
	 */
	public static final int DEFAULT_STEP_SIZE=1;
	
	
	/**
	 * Default pH value of the distribution constant.
	 */
	public static final int DEFAULT_PH=7;
	
	
	/**
	 * Root node for logD parameters in the configuration profile document.
	 */
	private Element logDNode = null;
	
	
	/**
	 * Lower bound of the pH band to investigate.
	 * Defaults to DEFAULT_LOWER_BOUND ( = 0).
	 * @see LDParameters#DEFAULT_LOWER_BOUND
	 */
	private float lowerBound = DEFAULT_LOWER_BOUND;
	
	
	/**
	 * Upper bound of the pH band to investigate.
	 * Defaults to DEFAULT_UPPER_BOUND ( = 14).
	 * @see LDParameters#DEFAULT_UPPER_BOUND
	 */
	private float upperBound = DEFAULT_UPPER_BOUND;
	
	
	/**
	 * Step size between checked epoches
	 * in the pH band.
	 * Defaults to DEFAULT_STEP_SIZE ( = 1).
	 * @see LDParameters#DEFAULT_STEP_SIZE
	 */
	private float stepSize = DEFAULT_STEP_SIZE;
	
	
	/**
	 * pH of the distribution constant.
	 * Defaults to DEFAULT_PH ( = 7).
	 * @see LDParameters#DEFAULT_PH
	 */
	private float pH = DEFAULT_PH;
	
	
	/**
	 * This value saves the
	 * containter for logD calculator plugin class.
	 * @see logDPlugin
	 */
	private logDPlugin logDcalc = null;
	
	
	/**
	 * Empty constructor. A parameter profile
	 * must be set in order to calculate the descriptor for a molecule.
	 */
	public LDParameters(){
		initParameters();
	}
	
	
	/**
	 * Constructor. Instantiates the LDParameters object and reads the 
	 * parameter profile from the file. Parses the XML file.
	 *
	 * @param configFile the parameter profile file.
	 * @throws MDParametersException in case of bad file reference.
	 * @see SDParameters#SDParameters(File)
	 */
	public LDParameters(File configFile)
	throws MDParametersException{
		super(configFile);
		initParameters();
	}
	
	
	/**
	 * Constructor. Instantiates the MD object and reads all
	 * parameters and values from the XML-formatted string.
	 * Parses and validates the parameters.
	 *
	 * @param XMLconfig the parameter string in XML format.
	 * @throws MDParametersException in case of illegal parameter declaration.
	 * @see SDParameters#SDParameters(String)
	 */
	public LDParameters(String XMLconfig)
	throws MDParametersException{
		super(XMLconfig);
		initParameters();
	}
	
	
	/**
	 * Generates a formatted string of all parameter values.
	 *
	 * @return String formatted for printing or saving.
	 * null will be retured in case of catched MDParametersException.
	 * @see SDParameters#toString()
	 */
	public String toString(){
		try{ return super.toString(); }
		catch(MDParametersException p){ return null; }
	}
	
	
	/**
	 * Creates the logD calculator and passes the parameters
	 * lowerBound, upperBound and stepSize to it.
	 *
	 * @see LDParameters#DEFAULT_LOWER_BOUND
	 * @see LDParameters#DEFAULT_UPPER_BOUND
	 * @see LDParameters#DEFAULT_STEP_SIZE
	 */
	protected void initParameters(){
		super.initParameters();
		
		// The plugin receives lowerBound, upperBound and stepSize as they stand when this method
		// runs. generate only changes the molecule and pH on it afterwards.
		logDcalc=new logDPlugin();
		logDcalc.setpHLower(lowerBound);
		logDcalc.setpHUpper(upperBound);
		logDcalc.setpHStep(stepSize);
	}
	
	
	/**
	 * Calculates the logD value of the molecule at the configured pH
	 * with the logD calculator plugin.
	 *
	 * @see logDPlugin
	 */
	protected float generate(Molecule m)
	throws MDGeneratorException{
            try{
                    // The plugin is shared across calls, so the molecule and pH are set before
                    // run, and getlogD is read only after run.
                    logDcalc.setMolecule(m);
                    logDcalc.setpH(pH);
                    logDcalc.run();
                    return (float)logDcalc.getlogD();
            }
            catch(Exception ne){
                    ne.printStackTrace();
                    // Any exception from the plugin, including a runtime one, is printed and
                    // reported under this single message.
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
		super.readValues(all);
		List<Node> sdNodes = document.selectNodes("//ScalarDescriptorConfiguration/ScalarDescriptors/ScalarDescriptor");
                if(sdNodes==null) throw new MDParametersException("Parameter configuration error.");
                // Reset so that a re-read does not keep an element from a previously parsed
                // document.
                logDNode=null;

                Iterator<Node> it = sdNodes.iterator();
                while(it.hasNext()){
                    Element c=(Element) it.next();
                    // Each ScalarDescriptor element must have a Name attribute, since its value is
                    // compared directly. The first element named "LogD" is taken.
                    if(c.attributeValue("Name").equals("LogD")){ 
                        logDNode=c; break;
                    }
                }

                // A missing LogD element is not an error. All band values and the pH then keep
                // their current values, and only the metric parameters are read.
                if(logDNode != null){
                    String lower=logDNode.attributeValue("LowerBound");
                    if(lower!=null) lowerBound=Float.parseFloat(lower);

                    String upper=logDNode.attributeValue("UpperBound");
                    if(upper!=null) upperBound=Float.parseFloat(upper);

                    // The comparison uses the values after the overrides, so one attribute may be
                    // checked against the other's default. For example, LowerBound="15" with no
                    // UpperBound fails against the default 14.
                    if(upperBound < lowerBound)
                            throw new MDParametersException("UpperBound should be greater than LowerBound!");

                    String step=logDNode.attributeValue("StepSize");
                    if(step!=null) stepSize=Float.parseFloat(step);

                    String ph=logDNode.attributeValue("pH");
                    if(ph!=null) pH=Float.parseFloat(ph);

                    // With LowerBound="2", UpperBound="10" and pH="12", this check passes (12 is
                    // not below 2) and the next one throws because 12 exceeds 10. A pH equal to
                    // either bound is accepted.
                    if(pH < lowerBound)
                            throw new MDParametersException("pH should be greater than LowerBound");

                    if(pH > upperBound)
                            throw new MDParametersException("pH should be less than UpperBound");
                }

		// Runs whether or not a LogD element was found.
		readMetricParameters();
	}
	
        
}
