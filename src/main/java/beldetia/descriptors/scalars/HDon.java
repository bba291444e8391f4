/*
 * Counts H-bond donor atoms of a molecule through an HBParameters instance stored as the
 * descriptor's params. The parameters must be installed first, through a constructor or
 * setParameters, before generate is called. generate then casts params to HBParameters, stores its
 * count in descrValue and returns null. The donor or acceptor choice comes from the
 * configuration's AtomType attribute, which must read "Donor" for this descriptor to yield donor
 * counts.
 */
package beldetia.descriptors.scalars;

import beldetia.descriptors.MDGeneratorException;
import beldetia.descriptors.MDParametersException;
import beldetia.descriptors.MolecularDescriptor;
import beldetia.descriptors.ScalarDescriptor;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

/**
 * This class implements the scalar molecular
 * descriptor for the number of H-bond donor atoms.
 * <p>
 * The descriptor has not got any additional parameter but
 * the pH attribute that is used to calculate the protonation of the
 * molecule, and the AtomType attribute ("Donor") of the
 * HBond scalar descriptor element.
 * </p>
 * @see beldetia.descriptors.scalars.HBParameters
 *
 */
@PublicApi
public class HDon extends ScalarDescriptor {
	
	/**
	 * Empty construtor. A configuration must be set
	 * to calculate the descriptor for a molecule.
	 */
	public HDon(){
		super();
	}
	
	
	/**
	 * This constructor instantiates the HDon object with the given
	 * configuration.
	 *
	 * @param params the discriptor parameters.
	 */
	public HDon(HBParameters params){
		super(params);
	}
	
	
	/**
	 * This constructor instantiates the HDon object with the given
	 * configuration. The parameters are read from the string.
	 *
	 * @param params the discriptor parameters.
	 */
	public HDon(String params){
		super(params);
	}
	
	
	/**
	 * Copy constructor.
	 *
	 * @param sd the descriptor to copy.
	 */
	public HDon(ScalarDescriptor sd){
		super(sd);
	}
	
	
	/**
	 * Clones the instance.
	 *
	 * @return HDon the cloned descriptor.
	 * @see Object#clone()
	 */
	public MolecularDescriptor clone(){
		// Builds the clone through the copy constructor, which takes over the ScalarDescriptor
		// state of this instance. The declared return type is MolecularDescriptor.
		return new HDon(this);
	}
	
	
	/**
	 * Returns "H-bond donor atom count".
	 *
	 * @see beldetia.descriptors.MolecularDescriptor#getName()
	 */
	public String getName(){
		return "H-bond donor atom count";
	}
	
	
	/**
	 * Returns HDon.
	 *
	 * @see beldetia.descriptors.ScalarDescriptor#getShortName()
	 */
	public String getShortName(){
		return "HDon";
	}
	
	
	/**
	 * Sets the parameters.
	 * Accepts only HBParameters instance.
	 *
	 * @param parameters the parameters (string).
	 * @throws MDParametersException if the parameters can not be set properly.
	 * @see beldetia.descriptors.MolecularDescriptor#setParameters(String)
	 */
	public void setParameters(String parameters)
	throws MDParametersException{
		// The first call creates HBParameters from the XML string and installs it. Later calls
		// re-parse into the params object already present.
		if(params==null) super.setParameters(new HBParameters(parameters));
		else params.fromString(parameters);
	}
	
	
	/**
	 * <div><p>HDon descriptor always gives a <em>beldetia.descriptors.scalars.HBParameters</em>
	 * configuration instance.</p></div>
	 * {@inheritDoc}
	 */	
	public String getParametersClassName(){
		return beldetia.descriptors.scalars.HBParameters.class.getName();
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
	 * @see HDon#HDon(ScalarDescriptor)
	 * @see HDon#setParameters(String)
	 * @see beldetia.descriptors.MolecularDescriptor#generate(Molecule)
	 */
	public String[] generate(Molecule m)
	throws MDGeneratorException{
		// The base ScalarDescriptor generate runs for m before the donor count is requested.
		super.generate(m);
		try{
			// params must be an HBParameters. Which count it returns follows its AtomType setting,
			// not the class doing the calling.
			descrValue=((HBParameters)params).generate(m);
			return null;
		}
		catch(NullPointerException ne){
			ne.printStackTrace();
			// Only a NullPointerException, for example when no parameters were set, maps to this
			// message. Calculation failures already come wrapped from HBParameters.generate.
			throw new MDGeneratorException("Parameters are not set properly.");
		}
	}
	
}
