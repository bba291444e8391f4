/*
 * Stand-in for the toolkit's molecule: not this project's code. An atom and bond graph with a
 * dimension (0, 2 or 3) for its coordinates.
 */
package beldetia.struc;

import java.util.IdentityHashMap;
import java.util.Map;

public class Molecule extends MoleculeGraph {

    private int dim = 0;

    public int getDim() {
        return dim;
    }

    public void setDim(int dim) {
        this.dim = dim;
    }

    /**
     * A deep copy with atoms and bonds in the same order.
     */
    public Molecule cloneMolecule() {
        Molecule copy = new Molecule();
        copyInto(copy);
        return copy;
    }

    protected void copyInto(Molecule copy) {
        Map<MolAtom, MolAtom> map = new IdentityHashMap<>();
        for (MolAtom a : atoms) {
            MolAtom c = a.cloneAtom();
            map.put(a, c);
            copy.add(c);
        }
        for (MolBond b : bonds) {
            copy.add(b.cloneBond(map.get(b.getAtom1()), map.get(b.getAtom2())));
        }
        copy.dim = dim;
    }
}
