/*
 * Stand-in for the toolkit's molecule helpers of the subgraph matcher: not this project's code.
 */
package com.beldetia.calculations.sc.util;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.calculations.sc.graph.Connectivity;

import java.util.IdentityHashMap;
import java.util.Map;

public final class Molecules {

    private Molecules() {
    }

    /**
     * @return the atoms and bonds of the molecule as a graph, with the molecule's atom and bond
     *         indexes
     */
    public static Connectivity connectivityOf(Molecule m) {
        Map<MolAtom, Integer> index = new IdentityHashMap<>();
        for (int i = 0; i < m.getAtomCount(); i++) {
            index.put(m.getAtom(i), i);
        }
        int[][] bondAtoms = new int[m.getBondCount()][];
        for (int i = 0; i < bondAtoms.length; i++) {
            MolBond b = m.getBond(i);
            bondAtoms[i] = new int[] {index.get(b.getAtom1()), index.get(b.getAtom2())};
        }
        return new Connectivity(m.getAtomCount(), bondAtoms);
    }
}
