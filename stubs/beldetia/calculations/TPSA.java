/*
 * Stand-in for the toolkit's topological polar surface area calculation: not this project's code.
 * Hands the molecule on to CDK's TPSADescriptor (Ertl's fragment contributions).
 */
package beldetia.calculations;

import beldetia.struc.CdkBridge;
import beldetia.struc.Molecule;

import org.openscience.cdk.qsar.DescriptorValue;
import org.openscience.cdk.qsar.descriptors.molecular.TPSADescriptor;
import org.openscience.cdk.qsar.result.DoubleResult;

public class TPSA {

    private final TPSADescriptor descriptor = new TPSADescriptor();

    /**
     * @return the topological polar surface area of the molecule in square ångström
     * @throws IllegalArgumentException when the CDK cannot compute it for the molecule
     */
    public double getTPSA(Molecule m) {
        DescriptorValue v = descriptor.calculate(CdkBridge.toTypedCdk(m));
        if (v.getException() != null) {
            throw new IllegalArgumentException("TPSA failed: " + v.getException().getMessage(), v.getException());
        }
        return ((DoubleResult) v.getValue()).doubleValue();
    }
}
