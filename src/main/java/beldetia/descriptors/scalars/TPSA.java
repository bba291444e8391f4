/*
 * Wraps a topological polar surface area calculator so that it can be used as a scalar descriptor.
 * Each instance owns a beldetia.calculations.TPSA calculator, written with its full name because
 * it shares the simple name of this class. generate passes the molecule straight to the
 * calculator, stores the float result in descrValue and returns null. The parameters are plain
 * SDParameters held by ScalarDescriptor, and needsConfig reports that no 3D conformers are
 * required.
 */
package beldetia.descriptors.scalars;

import beldetia.descriptors.MDGeneratorException;
import beldetia.descriptors.MDParametersException;
import beldetia.descriptors.MolecularDescriptor;
import beldetia.descriptors.SDParameters;
import beldetia.descriptors.ScalarDescriptor;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

/**
 * This class is a wrapping class for the Topological Polar
 * Surface Area molecular desciptor (see beldetia.calculations.TPSA for details).
 *
 */
@PublicApi
public class TPSA extends ScalarDescriptor {
    /**
     * The fully qualified type is needed here, because the simple name TPSA refers to this
     * descriptor class inside the file.
     */
    private beldetia.calculations.TPSA TPSAcalc = null;
    
    // --- CONSTRUCTORS ---------------------------------------------
    /**
     * Empty construtor. A configuration must be set
     * to calculate the descriptor for a molecule.
     */
    public TPSA() {
        super();
        // Each constructor creates a separate calculator, so descriptor instances never share one.
        this.TPSAcalc = new beldetia.calculations.TPSA();
    }
    
    
    /**
     * This constructor instantiates the tpsa object with the given parameter set.
     *
     * @param params the discriptor parameters.
     */
    public TPSA(SDParameters params) {
        super(params);
        this.TPSAcalc = new beldetia.calculations.TPSA();
    }
    
    
    /**
     * This constructor instantiates the TPSA object with the given
     * configuration. The parameters are read from the string.
     *
     * @param params the discriptor parameters.
     */
    public TPSA(String params) {
        super(params);
        this.TPSAcalc = new beldetia.calculations.TPSA();
    }
    
    
    /**
     * Copy constructor.
     *
     * @param sd the descriptor to copy.
     */
    public TPSA(ScalarDescriptor sd) {
        super(sd);
        // The copy constructor does not take over the source's calculator. It creates a new one.
        this.TPSAcalc = new beldetia.calculations.TPSA();
    }
    
    
    // --- GETTERS / SETTERS ----------------------------------------
    /**
     * Clones the instance.
     *
     * @return TPSA the cloned descriptor.
     * @see Object#clone()
     */
    public MolecularDescriptor clone() {
        return new TPSA(this);
    }
    
    
    /**
     * Returns "Topological Polar Surface Area".
     *
     * @see beldetia.descriptors.MolecularDescriptor#getName()
     */
    public String getName() {
        return "Topological Polar Surface Area";
    }
    
    
    /**
     * Returns TPSA.
     *
     * @see beldetia.descriptors.ScalarDescriptor#getShortName()
     */
    public String getShortName() {
        return "TPSA";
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
        // A new SDParameters is parsed on the first call. Afterwards the existing params object
        // re-reads the string in place.
        if(params==null) super.setParameters(new SDParameters(parameters));
        else params.fromString(parameters);
    }
    
    
    /**
     * Returns false because the descriptor does not need 3D conformers in order to calculate properly.
     *
     * @return boolean
     * @see beldetia.descriptors.MolecularDescriptor#needsConfig()
     */
    public boolean needsConfig() {
        // The area is computed from the molecular graph, so conformer generation can be skipped.
        return false;
    }
    
    
    /**
     * This method generates the descriptor value for the given molecule.
     * Returns always a "null" value.
     *
     * @param m the input molecule of type beldetia.struc.Molecule.
     * @return always null.
     * @throws beldetia.descriptors.MDGeneratorException in case of an interruption of the calculation
     * @see TPSA#TPSA(ScalarDescriptor)
     * @see TPSA#setParameters(String)
     * @see beldetia.descriptors.MolecularDescriptor#generate(Molecule)
     */
    public String[] generate(Molecule m)
    throws MDGeneratorException {
        super.generate(m);
        try{
            // Unlike the elemental analyser, this calculator takes the molecule as an argument, so
            // no separate setMolecule step precedes it. The result is cast to float to fit
            // descrValue.
            descrValue = (float) TPSAcalc.getTPSA(m);
            return null;
        }
        catch(NullPointerException ne){
            ne.printStackTrace();
            // Only a NullPointerException is caught and reported with this message. Other
            // exceptions from getTPSA propagate as they are.
            throw new MDGeneratorException("Parameters are not set properly.");
        }
    }
}
