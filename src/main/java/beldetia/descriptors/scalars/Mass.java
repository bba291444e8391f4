/*
 * Computes the molecular mass as the sum of atomic masses, using an ElementalAnalyser owned by
 * each instance. The parameters are plain SDParameters kept by ScalarDescriptor, since the mass
 * needs no options. generate loads the molecule into the analyser, reads its mass and stores it as
 * a float in descrValue, returning null. needsConfig reports that no conformers are needed.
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
 * This scalar descriptor uses the Elemental Analyser
 * to return the sum of the atomic masses of the molecule.
 * 
 *
 */

@PublicApi
public class Mass extends ScalarDescriptor {

    /**
     * The analyser holds the molecule last passed to generate, so one Mass instance should not
     * compute two molecules at once.
     */
    private ElementalAnalyser massCalc = null;
    /**
     * Empty constructor. A configuration must be set
     * to calculate the descriptor for a molecule.
     */
    public Mass() {
        super();
        // Each constructor creates its own analyser, so no two Mass objects share one.
        this.massCalc = new ElementalAnalyser();
    }
    
    
    /**
     * This constructor instantiates the Mass object with the given
     * configuration.
     *
     * @param params the discriptor parameters.
     */
    public Mass(SDParameters params) {
        super(params);
        this.massCalc = new ElementalAnalyser();
    }
    
    
    /**
     * This constructor instantiates the Mass object with the given
     * configuration. The parameters are read from the string.
     *
     * @param params the discriptor parameters.
     */
    public Mass(String params) {
        super(params);
        this.massCalc = new ElementalAnalyser();
    }
    
    
    /**
     * Copy constructor.
     *
     * @param sd the descriptor to copy.
     */
    public Mass(ScalarDescriptor sd) {
        super(sd);
        // The analyser is not copied from sd. The copy starts with a fresh one.
        this.massCalc = new ElementalAnalyser();
    }
    
    
    /**
     * Clones the instance.
     *
     * @return Mass the cloned descriptor.
     * @see Object#clone()
     */
    public MolecularDescriptor clone() {
        return new Mass(this);
    }
    
    
    /**
     * Returns "Mass".
     *
     * @see beldetia.descriptors.MolecularDescriptor#getName()
     */
    public String getName() {
        return "Mass";
    }
    
    
    /**
     * Returns "Mass".
     *
     * @see beldetia.descriptors.ScalarDescriptor#getShortName()
     */
    public String getShortName() {
        return "Mass";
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
        // The first call builds SDParameters from the string. Later calls re-parse into the
        // existing params object and keep its class.
        if(params==null) super.setParameters(new SDParameters(parameters));
        else params.fromString(parameters);
    }
    
    
    /**
     * Tells if the descriptor needs conformers or not.
     * For this descriptor conformers are not needed.
     *
     * @return boolean false because the descriptors does not need conformers for generation.
     * @see beldetia.descriptors.ScalarDescriptor#needsConfig()
     */
    public boolean needsConfig() {
        // The mass depends only on atom composition, so no conformers are generated for it.
        return false;
    }
    
    
    /**
     * This method generates the molecular descriptor for the given molecule.
     *
     * @param m the input molecule of type beldetia.struc.Molecule.
     * @return always null.
     * @throws beldetia.descriptors.MDGeneratorException in case of an interruption of the calculation
     * @see Mass#Mass(ScalarDescriptor)
     * @see Mass#setParameters(String)
     * @see beldetia.descriptors.MolecularDescriptor#generate(Molecule)
     */
    public String[] generate(Molecule m)
    throws MDGeneratorException {
        super.generate(m);
        try{
            // The molecule must be set before mass() is read, since the analyser is reused across
            // calls.
            this.massCalc.setMolecule(m);
            // The analyser's mass is cast to float to fit descrValue.
            descrValue=(float)massCalc.mass();
            return null;
        }
        catch(NullPointerException ne){
            ne.printStackTrace();
            // Only a NullPointerException is turned into MDGeneratorException. Other runtime
            // exceptions from the analyser are not caught.
            throw new MDGeneratorException("Parameters are not set properly.");
        }
    }
    
}
