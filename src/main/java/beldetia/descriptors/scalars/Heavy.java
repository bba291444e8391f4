/*
 * Computes the heavy atom count of a molecule as the total atom count minus the hydrogen count,
 * using an ElementalAnalyser that each instance creates for itself. The base ScalarDescriptor
 * keeps the parameters, and plain SDParameters are used because no descriptor-specific option
 * exists. generate stores the count in descrValue and returns null. needsConfig reports that no
 * conformers are required.
 */
package beldetia.descriptors.scalars;

import beldetia.calculations.ElementalAnalyser;
import beldetia.descriptors.MDGeneratorException;
import beldetia.descriptors.MDParametersException;
import beldetia.descriptors.MolecularDescriptor;
import beldetia.descriptors.SDParameters;
import beldetia.descriptors.ScalarDescriptor;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

/**
 * This class implements the scalar molecular
 * descriptor for the number of heavy atoms of the molecule.
 * The more atoms the molecule have the higher this
 * descriptor value is.
 * <p>
 * The descriptor has not got any additional parameter.
 * </p>
 *
 */
@PublicApi
public class Heavy extends ScalarDescriptor {
	
	/**
	 * This is the atom count plugin class.
	 * @see ElementalAnalyser
	 */
	private ElementalAnalyser hacCalc = null;

	/**
	 * Empty construtor. A configuration must be set
	 * to calculate the descriptor for a molecule.
	 */
	public Heavy(){
		super();
                // Every constructor builds its own analyser, so a copy or clone never shares one
                // with the source object.
                this.hacCalc = new ElementalAnalyser();
	}
	
	
	/**
	 * This constructor instantiates the Heavy object with the given
	 * configuration.
	 *
	 * @param params the discriptor parameters.
	 */
	public Heavy(SDParameters params){
		super(params);
                this.hacCalc = new ElementalAnalyser();
	}
	
	
	/**
	 * This constructor instantiates the Heavy object with the given
	 * configuration. The parameters are read from the string.
	 *
	 * @param params the discriptor parameters.
	 */
	public Heavy(String params){
		super(params);
                this.hacCalc = new ElementalAnalyser();
	}
	
	
	/**
	 * Copy constructor.
	 *
	 * @param sd the descriptor to copy.
	 */
	public Heavy(ScalarDescriptor sd){
		super(sd);
                // The source descriptor's analyser is not reused. A fresh one is created for the
                // copy.
                this.hacCalc = new ElementalAnalyser();
	}
	
	
	/**
	 * Clones the instance.
	 *
	 * @return Heavy the cloned descriptor.
	 * @see Object#clone()
	 */
	public MolecularDescriptor clone(){
		return new Heavy(this);
	}
	
	
	/**
	 * Returns "Number of heavy atoms".
	 *
	 * @see beldetia.descriptors.MolecularDescriptor#getName()
	 */
	public String getName(){
		return "Number of heavy atoms";
	}
	
	
	/**
	 * Returns Heav.
	 *
	 * @see beldetia.descriptors.ScalarDescriptor#getShortName()
	 */
	public String getShortName(){
		return "Heav";
	}
	
	
	/**
	 * Sets the parameters.
	 * Accepts only SDParameters instance.
	 *
	 * @param parameters the parameters (string).
	 * @throws MDParametersException if the parameters can not be set properly.
	 * @see beldetia.descriptors.MolecularDescriptor#setParameters(String)
	 */
	public void setParameters(String parameters)
	throws MDParametersException{
		// Plain SDParameters suffice, since the count needs no extra configuration. An existing
		// params object re-parses the string in place instead.
		if(params==null) super.setParameters(new SDParameters(parameters));
		else params.fromString(parameters);
	}
	
	
	/**
	 * Returns false hence the Heavy descriptor does not need conformers to be created.
	 *
	 * @return boolean
	 * @see beldetia.descriptors.MolecularDescriptor#needsConfig()
	 */
	public boolean needsConfig(){
		// The count depends only on the atom list, so no conformers are needed.
		return false;
	}
	
	
	/**
	 * This method generates the molecular descriptor for the given molecule:
	 * the number of all atoms minus the number of hydrogen atoms.
	 * Returns always a "null" value.
	 *
	 * @param m the input molecule of type beldetia.struc.Molecule.
	 * @return always null.
	 * @throws beldetia.descriptors.MDGeneratorException in case of an interruption of the calculation
	 * @see Heavy#Heavy(ScalarDescriptor)
	 * @see Heavy#setParameters(String)
	 * @see beldetia.descriptors.MolecularDescriptor#generate(Molecule)
	 */
	public String[] generate(Molecule m)
	throws MDGeneratorException{
		super.generate(m);
		try{
			// The molecule must be set on the analyser before either count is read. The analyser
			// is reused across calls, so each call sets it again.
			this.hacCalc.setMolecule(m);
			// For ethanol with explicit hydrogens, C2H6O, atomCount() is 9 and atomCount(1) is 6,
			// so the stored value is 3.
			descrValue=hacCalc.atomCount()-hacCalc.atomCount(1);
			return null;
		}
		catch(NullPointerException ne){
			ne.printStackTrace();
			// Only a NullPointerException becomes this MDGeneratorException. Other runtime
			// exceptions from the analyser propagate as they are.
			throw new MDGeneratorException("Parameters are not set properly.");
		}
	}
	
}
