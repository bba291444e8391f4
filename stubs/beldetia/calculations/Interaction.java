/*
 * Stand-in for the toolkit's H-bond donor/acceptor counter: not this project's code. The counts
 * come from CDK's HBondDonorCountDescriptor and HBondAcceptorCountDescriptor, which look at the
 * structure as given: the pH is kept, but the counts do not depend on it (no protonation states
 * are computed).
 */
package beldetia.calculations;

import beldetia.struc.CdkBridge;
import beldetia.struc.Molecule;

import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.qsar.DescriptorValue;
import org.openscience.cdk.qsar.IMolecularDescriptor;
import org.openscience.cdk.qsar.descriptors.molecular.HBondAcceptorCountDescriptor;
import org.openscience.cdk.qsar.descriptors.molecular.HBondDonorCountDescriptor;
import org.openscience.cdk.qsar.result.IntegerResult;

public class Interaction {

    private final HBondDonorCountDescriptor donorDescriptor = new HBondDonorCountDescriptor();
    private final HBondAcceptorCountDescriptor acceptorDescriptor = new HBondAcceptorCountDescriptor();
    private Molecule molecule;
    private double pH;
    private int donorCount;
    private int acceptorCount;

    /**
     * Sets the molecule of the next count.
     */
    public void setMolecule(Molecule m) {
        this.molecule = m;
    }

    /**
     * Counts the donor and acceptor atoms of the molecule.
     *
     * @param pH kept only; the counts are those of the structure as given
     * @throws IllegalStateException when no molecule is set
     * @throws IllegalArgumentException when the CDK cannot count the molecule
     */
    public void calcAcceptorDonorCount(double pH) {
        if (molecule == null) {
            throw new IllegalStateException("No molecule set");
        }
        this.pH = pH;
        IAtomContainer ac = CdkBridge.toTypedCdk(molecule);
        donorCount = count(donorDescriptor, ac);
        acceptorCount = count(acceptorDescriptor, ac);
    }

    private static int count(IMolecularDescriptor descriptor, IAtomContainer ac) {
        DescriptorValue v = descriptor.calculate(ac);
        if (v.getException() != null) {
            throw new IllegalArgumentException("H-bond count failed: " + v.getException().getMessage(),
                    v.getException());
        }
        return ((IntegerResult) v.getValue()).intValue();
    }

    /**
     * @return the number of H-bond donor atoms found by the last count
     */
    public int getDonorAtomNumberOfMacroState() {
        return donorCount;
    }

    /**
     * @return the number of H-bond acceptor atoms found by the last count
     */
    public int getAcceptorAtomNumberOfMacroState() {
        return acceptorCount;
    }
}
