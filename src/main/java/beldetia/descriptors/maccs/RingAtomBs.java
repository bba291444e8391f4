/*
 * Collects the ring atoms of a molecule into a BitSet once, in the constructor, by taking both end
 * atoms of every bond that RingBondBs marks.
 */
package beldetia.descriptors.maccs;

import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.BitSet;

/**
 * The ring atoms of a molecule: the atoms of its ring bonds.
 */
class RingAtomBs {

    private final BitSet ringAtoms;

    /**
     * @param target the molecule
     */
    RingAtomBs(Molecule target) {
        // The atom count only sets the initial capacity; the set grows if needed.
        ringAtoms = new BitSet(target.getAtomCount());
        BitSet ringBonds = new RingBondBs(target).get();
        for (int b = ringBonds.nextSetBit(0); b >= 0; b = ringBonds.nextSetBit(b + 1)) {
            MolBond bond = target.getBond(b);
            // An atom shared by several ring bonds is set again, which leaves its bit unchanged.
            ringAtoms.set(target.indexOf(bond.getAtom1()));
            ringAtoms.set(target.indexOf(bond.getAtom2()));
        }
    }

    /**
     * @return the ring atoms, indexed by atom
     */
    BitSet get() {
        // The internal set is returned directly, so changes made by the caller affect this object.
        return ringAtoms;
    }
}
