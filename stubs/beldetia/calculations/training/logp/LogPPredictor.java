/*
 * Stand-in for the toolkit's logP predictor: not this project's code. Predicts the octanol/water
 * logP through CDK's JPlogPDescriptor, or through its XLogPDescriptor when the molecule has an
 * atom type JPlogP was not trained on.
 */
package beldetia.calculations.training.logp;

import beldetia.struc.CdkBridge;
import beldetia.struc.Molecule;

import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.qsar.DescriptorValue;
import org.openscience.cdk.qsar.IMolecularDescriptor;
import org.openscience.cdk.qsar.descriptors.molecular.JPlogPDescriptor;
import org.openscience.cdk.qsar.descriptors.molecular.XLogPDescriptor;
import org.openscience.cdk.qsar.result.DoubleResult;

public class LogPPredictor {

    /**
     * Prediction methods. Only {@link #TRUE} (the predicted logP of the structure) is used.
     */
    public enum MethodType {
        TRUE
    }

    private final JPlogPDescriptor jplogp = new JPlogPDescriptor();
    private final XLogPDescriptor xlogp = new XLogPDescriptor();

    LogPPredictor() {
    }

    /**
     * @return the predicted logP of the molecule
     * @throws IllegalArgumentException when neither CDK method can predict it
     */
    public double predict(Molecule m) {
        IAtomContainer ac = CdkBridge.toTypedCdk(m);
        double logP = value(jplogp, ac);
        if (Double.isNaN(logP)) {
            logP = value(xlogp, ac);
        }
        if (Double.isNaN(logP)) {
            throw new IllegalArgumentException("No logP prediction for the molecule");
        }
        return logP;
    }

    private static double value(IMolecularDescriptor descriptor, IAtomContainer ac) {
        DescriptorValue v = descriptor.calculate(ac);
        return v.getException() != null ? Double.NaN : ((DoubleResult) v.getValue()).doubleValue();
    }
}
