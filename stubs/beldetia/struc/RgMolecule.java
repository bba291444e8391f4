/*
 * Stand-in for the toolkit's R-group molecule: not this project's code. It holds the root
 * structure that fingerprinting walks.
 */
package beldetia.struc;

public class RgMolecule extends Molecule {

    private final Molecule root;

    public RgMolecule(Molecule root) {
        this.root = root;
    }

    public Molecule getRoot() {
        return root;
    }
}
