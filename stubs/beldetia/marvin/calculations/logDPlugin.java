/*
 * Plain stand-in for the toolkit's logD calculator: not this project's code. No package served
 * here predicts pKa values, so no microspecies distribution is computed: the logD it gives at
 * every pH is the logP of the structure as given (through the CDK-backed LogPPredictor). The pH
 * range and step are kept only.
 */
package beldetia.marvin.calculations;

import beldetia.calculations.training.logp.LogPPredictor;
import beldetia.calculations.training.logp.LogPPredictorFactory;
import beldetia.struc.Molecule;

public class logDPlugin {

    private final LogPPredictor predictor =
            LogPPredictorFactory.createLogPPredictor(LogPPredictor.MethodType.TRUE);
    private double pHLower;
    private double pHUpper;
    private double pHStep;
    private double pH;
    private Molecule molecule;
    private double logD = Double.NaN;

    /**
     * Sets the lower end of the pH range (kept only).
     */
    public void setpHLower(double pH) {
        this.pHLower = pH;
    }

    /**
     * Sets the upper end of the pH range (kept only).
     */
    public void setpHUpper(double pH) {
        this.pHUpper = pH;
    }

    /**
     * Sets the pH step of the range (kept only).
     */
    public void setpHStep(double step) {
        this.pHStep = step;
    }

    /**
     * Sets the molecule of the next {@link #run()}.
     */
    public void setMolecule(Molecule m) {
        this.molecule = m;
    }

    /**
     * Sets the pH at which {@link #getlogD()} is wanted (the value does not depend on it).
     */
    public void setpH(double pH) {
        this.pH = pH;
    }

    /**
     * Computes the logD of the molecule: here its predicted logP.
     *
     * @throws IllegalStateException when no molecule is set
     */
    public void run() {
        if (molecule == null) {
            throw new IllegalStateException("No molecule set");
        }
        // Ionization is ignored: a logD from the microspecies distribution falls below logP at a
        // pH where the molecule is ionized, but this value stays at logP whatever pH is set.
        logD = predictor.predict(molecule);
    }

    /**
     * @return the logD computed by the last {@link #run()}, NaN before any run
     */
    public double getlogD() {
        return logD;
    }
}
