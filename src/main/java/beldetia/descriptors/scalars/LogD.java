/*
 * Computes the logD of a molecule by delegating to the LDParameters instance stored as the
 * descriptor's params. The parameters must be installed first, through a constructor or
 * setParameters, and they supply the pH band, the step and the pH at which the value is taken.
 * generate casts params to LDParameters, stores the float result in the inherited descrValue and
 * returns null. The class holds no calculator of its own; the logDPlugin lives inside the
 * parameter object, so descriptors sharing one LDParameters also share one plugin.
 */
package beldetia.descriptors.scalars;

import beldetia.descriptors.MDGeneratorException;
import beldetia.descriptors.MDParametersException;
import beldetia.descriptors.MolecularDescriptor;
import beldetia.descriptors.ScalarDescriptor;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

/**
 * Descriptor version of the logD
 * calculator. For a given molecule
 * it calculates the logD value according
 * to the given pH band at the configured pH.
 * <br>
 * The descriptor configuration may give the
 * pH band and the pH as attributes of the LogD element:
 * <div><pre>
 * &lt;ScalarDescriptorConfiguration Conformers="20"&gt;
 *  &lt;ScalarDescriptors&gt;
 *   &lt;ScalarDescriptor Name="LogD" LowerBound="0.0" UpperBound="14.0" StepSize="1.0" pH="7.0"&gt;
 *   &lt;/ScalarDescriptor&gt;
 *  &lt;/ScalarDescriptors&gt;
 *  &lt;Metrics&gt;
 *   &lt;Metric Name="DifferenceMetric"&gt;
 *    &lt;DifferenceMetric&gt;
 *        &lt;![CDATA[Manhattan]]&gt;
 *    &lt;/DifferenceMetric&gt;
 *   &lt;/Metric&gt;
 *   &lt;Metric Name="SimilarityCoefficient"&gt;
 *    &lt;SimilarityCoefficient&gt;
 *        &lt;![CDATA[Jaccard]]&gt;
 *    &lt;/SimilarityCoefficient&gt;
 *   &lt;/Metric&gt;
 *  &lt;/Metrics&gt;
 * &lt;/ScalarDescriptorConfiguration&gt;
 * </pre></div>
 * 
 *
 */
@PublicApi
public class LogD extends ScalarDescriptor {

	/**
	 * Empty construtor. A configuration must be set
	 * to calculate the descriptor for a molecule.
	 */
	public LogD(){
		super();
	}
	
	
	/**
	 * This constructor instantiates the logD object with the given
	 * configuration.
	 *
	 * @param params the discriptor parameters.
	 */
	public LogD(LDParameters params){
		super(params);
	}
	
	
	/**
	 * This constructor instantiates the logD object with the given
	 * configuration. The parameters are read from the string.
	 *
	 * @param params the discriptor parameters.
	 */
	public LogD(String params){
		super(params);
	}
	
	
	/**
	 * Copy constructor.
	 *
	 * @param sd the descriptor to copy.
	 */
	public LogD(ScalarDescriptor sd){
		super(sd);
	}
	
	
	/**
	 * Clones the instance.
	 *
	 * @return LogD the cloned descriptor.
	 * @see Object#clone()
	 */
	public MolecularDescriptor clone(){
		// A new LogD built by the copy constructor, and therefore carrying over the
		// ScalarDescriptor state of this instance.
		return new LogD(this);
	}
	
	
	/**
	 * Returns "logD descriptor".
	 *
	 * @see beldetia.descriptors.MolecularDescriptor#getName()
	 */
	public String getName(){
		return "logD descriptor";
	}
	
	
	/**
	 * Returns logD.
	 *
	 * @see beldetia.descriptors.ScalarDescriptor#getShortName()
	 */
	public String getShortName(){
		return "logD";
	}
	
	
	/**
	 * Sets the parameters.
	 * Accepts only LDParameters instance.
	 *
	 * @param parameters the parameters (string).
	 * @throws MDParametersException if the parameters can not be set properly.
	 * @see beldetia.descriptors.MolecularDescriptor#setParameters(String)
	 */
	public void setParameters(String parameters)
	throws MDParametersException{
		// The first call creates and installs an LDParameters parsed from the string, which
		// applies the LogD element's bound and pH checks. Later calls make the existing params
		// object re-read the string in place.
		if(params==null) super.setParameters(new LDParameters(parameters));
		else params.fromString(parameters);
	}
	
        
        /**
	 * <div><p>LogD descriptor always gives a <em>beldetia.descriptors.scalars.LDParameters</em>
	 * configuration instance.</p></div>
	 * {@inheritDoc}
	 */	
	public String getParametersClassName(){
		// The class name is returned as text, so it stays in step with a rename of LDParameters.
		return beldetia.descriptors.scalars.LDParameters.class.getName();
	}
	
	
	/**
	 * This method generates the molecular descriptor for the given molecule.
	 * Returns always a "null" value, because all the needed parameters
	 * are given in the configuration profile file.
	 *
	 * @param m the input molecule of type beldetia.struc.Molecule.
	 * @return always null.
	 * @throws beldetia.descriptors.MDGeneratorException if the parameters are not set properly
	 * 	or the calculation fails.
	 * @see LogD#LogD(ScalarDescriptor)
	 * @see LogD#setParameters(String)
	 * @see beldetia.descriptors.MolecularDescriptor#generate(Molecule)
	 */
	public String[] generate(Molecule m)
	throws MDGeneratorException{
		// The ScalarDescriptor step for m runs before logD is calculated. An exception from it
		// skips the calculation.
		super.generate(m);
                try{
                        // The cast requires params to be an LDParameters. A different parameter
                        // class raises ClassCastException, which the catch below does not convert.
                        descrValue=((LDParameters)params).generate(m);
                        return null;
                }
                catch(NullPointerException ne){
                        ne.printStackTrace();
                        // Only a NullPointerException, for example from params never being set,
                        // becomes this message. Plugin failures inside LDParameters.generate
                        // already arrive as MDGeneratorException.
                        throw new MDGeneratorException("Parameters are not set properly.");
                }
	}
	
}
