/*
 * Predicts the logP of a molecule with a LogPPredictor obtained from LogPPredictorFactory using
 * MethodType.TRUE. Each instance creates its own predictor in every constructor, while the
 * parameters are plain SDParameters kept by ScalarDescriptor. generate stores the prediction as a
 * float in descrValue and returns null. needsConfig reports false because the calculation works
 * without conformers.
 */
package beldetia.descriptors.scalars;

import beldetia.calculations.training.logp.LogPPredictor;
import beldetia.calculations.training.logp.LogPPredictorFactory;
import beldetia.descriptors.MDGeneratorException;
import beldetia.descriptors.MDParametersException;
import beldetia.descriptors.MolecularDescriptor;
import beldetia.descriptors.SDParameters;
import beldetia.descriptors.ScalarDescriptor;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

/**
 * This class implements the logP scalar descriptor
 * (the logarithm of the octanole/water partition coefficient
 * of the molecule).
 *
 * This descriptor uses the LogPPredictor class of the 
 * beldetia.calculations.training.logp package to calculate the logP values.
 *
 */
@PublicApi
public class LogP extends ScalarDescriptor {
        /**
         * One predictor per descriptor instance. It is set in every constructor and never
         * replaced.
         */
        private LogPPredictor logPPredictor = null;
	/**
	 * Empty construtor. A configuration must be set
	 * to calculate the descriptor for a molecule.
	 */
	public LogP() {
		super();
                // Every constructor requests the same MethodType.TRUE predictor, so all LogP
                // instances calculate with the same method.
                logPPredictor = LogPPredictorFactory.createLogPPredictor(LogPPredictor.MethodType.TRUE);
	}
	
	
	/**
	 * This constructor instantiates the logP object with the given
	 * configuration.
	 *
	 * @param params the discriptor parameters.
	 */
	public LogP(SDParameters params) {
		super(params);
                logPPredictor = LogPPredictorFactory.createLogPPredictor(LogPPredictor.MethodType.TRUE);
	}
	
	
	/**
	 * This constructor instantiates the logP object with the given
	 * configuration. The parameters are read from the string.
	 *
	 * @param params the discriptor parameters.
	 */
	public LogP(String params) {
		super(params);
                logPPredictor = LogPPredictorFactory.createLogPPredictor(LogPPredictor.MethodType.TRUE);
	}
	
	
	/**
	 * Copy constructor.
	 *
	 * @param sd the descriptor to copy.
	 */
	public LogP(ScalarDescriptor sd) {
		super(sd);
                // The copy receives a newly created predictor rather than the source's instance.
                logPPredictor = LogPPredictorFactory.createLogPPredictor(LogPPredictor.MethodType.TRUE);
	}
	

	/**
	 * Clones the instance.
	 *
	 * @return LogP the cloned descriptor.
	 * @see Object#clone()
	 */
	public MolecularDescriptor clone() {
		return new LogP(this);
	}
	
	
	/**
	 * Returns "LogP".
	 *
	 * @see beldetia.descriptors.MolecularDescriptor#getName()
	 */
	public String getName() {
		return "LogP";
	}
	
	
	/**
	 * Returns LogP.
	 *
	 * @see beldetia.descriptors.ScalarDescriptor#getShortName()
	 */
	public String getShortName() {
		return "LogP";
	}
	
	
	/**
	 * Sets the parameters.
	 * Accepts SDParameters instance.
	 *
	 * @param parameters the parameters (string).
	 * @throws MDParametersException if the parameters can not be set properly.
	 * @see beldetia.descriptors.ScalarDescriptor#setParameters(String)
	 */
	public void setParameters(String parameters)
	throws MDParametersException {
		// No logP-specific options exist, so plain SDParameters are built on the first call. An
		// existing params object re-parses the string instead.
		if(params==null) super.setParameters(new SDParameters(parameters));
		else params.fromString(parameters);
	}
	
	
	/**
	 * Tells if the descriptor needs conformers or not.
	 * For this descriptor conformers are not needed.
	 *
	 * @return boolean false because the descriptor does not need conformers.
	 * @see beldetia.descriptors.ScalarDescriptor#needsConfig()
	 */
	public boolean needsConfig() {
		// No conformers are needed for this calculation.
		return false;
	}
        
	
	/**
	 * This method generates the molecular descriptor for the given molecule.
	 *
	 * @param m the input molecule of type beldetia.struc.Molecule.
	 * @return always null.
	 * @throws beldetia.descriptors.MDGeneratorException in case of an interruption of the calculation
	 * @see LogP#LogP(ScalarDescriptor)
	 * @see LogP#setParameters(String)
	 * @see beldetia.descriptors.MolecularDescriptor#generate(Molecule)
	 */
	public String[] generate(Molecule m)
	throws MDGeneratorException {
		super.generate(m);
		try{
                        // The predictor receives the molecule directly, and its result is cast to
                        // float to fit descrValue.
                        descrValue = (float)logPPredictor.predict(m);
			return null;
		}
		catch(NullPointerException ne){
			ne.printStackTrace();
			// Only a NullPointerException is converted. Any other exception from the predictor
			// propagates unchanged.
			throw new MDGeneratorException("Parameters are not set properly.");
		}
	}
	
}
