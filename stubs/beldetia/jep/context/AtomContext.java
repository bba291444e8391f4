/*
 * Stand-in for the expression language's atom context: not this project's code. Names the atom
 * of a molecule that an expression is evaluated on.
 */
package beldetia.jep.context;

import beldetia.struc.Molecule;

public class AtomContext {

    private final Molecule molecule;
    private final int atomIndex;

    /**
     * @param mol the molecule
     * @param atomIndex the index of the atom in the molecule
     */
    public AtomContext(Molecule mol, int atomIndex) {
        this.molecule = mol;
        this.atomIndex = atomIndex;
    }

    /**
     * @return the molecule
     */
    public Molecule getMolecule() {
        return molecule;
    }

    /**
     * @return the index of the atom in the molecule
     */
    public int getAtomIndex() {
        return atomIndex;
    }
}
