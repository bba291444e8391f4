/*
 * Stand-in for the toolkit's screening helpers: not this project's code. The prime modulus of a
 * fingerprint and the standardization every fingerprinted molecule goes through (aromatic rings
 * get aromatic bonds, through the CDK).
 */
package beldetia.sss.screen;

import beldetia.struc.CdkBridge;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

public final class ScreenMol {

    private ScreenMol() {
    }

    /**
     * The largest prime not above bits.
     *
     * @throws IllegalArgumentException if bits is below 2
     */
    public static int findPrime(int bits) {
        if (bits < 2) {
            throw new IllegalArgumentException("No prime up to " + bits);
        }
        for (int p = bits; ; p--) {
            if (isPrime(p)) {
                return p;
            }
        }
    }

    private static boolean isPrime(int n) {
        if (n < 4) {
            return n >= 2;
        }
        if (n % 2 == 0) {
            return false;
        }
        for (int d = 3; (long) d * d <= n; d += 2) {
            if (n % d == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * A copy of the molecule with the bonds of aromatic rings typed aromatic (4); atom and bond
     * order are kept, so Kekulé and aromatic input give the same result. For an R-group molecule
     * the root structure is standardized.
     */
    public static Molecule standardizeMolecule(Molecule m) {
        if (m instanceof RgMolecule) {
            return new RgMolecule(standardizeMolecule(((RgMolecule) m).getRoot()));
        }
        Molecule copy = m.cloneMolecule();
        CdkBridge.aromatize(copy);
        return copy;
    }
}
