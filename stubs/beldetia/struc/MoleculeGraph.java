/*
 * Stand-in for the toolkit's molecule graph: not this project's code. A plain list of atoms and
 * bonds; atoms keep the order in which they were added.
 */
package beldetia.struc;

import java.util.ArrayList;
import java.util.List;

public class MoleculeGraph {

    final List<MolAtom> atoms = new ArrayList<>();
    final List<MolBond> bonds = new ArrayList<>();

    public int getAtomCount() {
        return atoms.size();
    }

    public MolAtom getAtom(int i) {
        return atoms.get(i);
    }

    public int getBondCount() {
        return bonds.size();
    }

    public MolBond getBond(int i) {
        return bonds.get(i);
    }

    public int indexOf(MolAtom a) {
        return atoms.indexOf(a);
    }

    public int indexOf(MolBond b) {
        return bonds.indexOf(b);
    }

    public void add(MolAtom a) {
        atoms.add(a);
    }

    /**
     * Adds the bond to the graph and to both of its atoms, so that ligand i of an atom and its
     * bond i are the same neighbour.
     */
    public void add(MolBond b) {
        bonds.add(b);
        b.getAtom1().bonds.add(b);
        b.getAtom2().bonds.add(b);
    }

    /**
     * Removes the atom and its bonds.
     */
    public void removeAtom(MolAtom a) {
        for (MolBond b : new ArrayList<>(a.bonds)) {
            removeBond(b);
        }
        atoms.remove(a);
    }

    public void removeBond(MolBond b) {
        bonds.remove(b);
        b.getAtom1().bonds.remove(b);
        b.getAtom2().bonds.remove(b);
    }
}
