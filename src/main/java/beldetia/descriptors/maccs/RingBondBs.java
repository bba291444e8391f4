/*
 * Marks the ring bonds of a molecule by finding the bridges of its graph with an iterative
 * depth-first search, then clearing those bridges from a bit set that starts with every bond set.
 * Atoms and bonds are first mapped to their indices by object identity, so the search runs on int
 * arrays of discovery times and low links.
 */
package beldetia.descriptors.maccs;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.BitSet;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The ring bonds of a molecule: every bond that is not a bridge of the molecular graph.
 */
class RingBondBs {

    private final BitSet ringBonds;

    /**
     * @param target the molecule
     */
    RingBondBs(Molecule target) {
        int n = target.getAtomCount();
        int nb = target.getBondCount();
        Map<MolAtom, Integer> atomIndex = new IdentityHashMap<>();
        for (int i = 0; i < n; i++) {
            atomIndex.put(target.getAtom(i), i);
        }
        Map<MolBond, Integer> bondIndex = new IdentityHashMap<>();
        for (int i = 0; i < nb; i++) {
            bondIndex.put(target.getBond(i), i);
        }

        // Depth-first search with low links, iterative so that long chains do not overflow the
        // stack. A tree bond is a bridge when no back bond from below it reaches above it.
        ringBonds = new BitSet(nb);
        ringBonds.set(0, nb);
        // A discovery time of 0 means unvisited, which is why times start at 1.
        int[] disc = new int[n];
        int[] low = new int[n];
        int[] parentBond = new int[n];
        // Per atom, the position of the next neighbour to look at, so an atom met again on the
        // stack resumes where it stopped.
        int[] nextLigand = new int[n];
        int[] stack = new int[n];
        int time = 0;
        for (int root = 0; root < n; root++) {
            if (disc[root] > 0) {
                continue;
            }
            int top = 0;
            stack[0] = root;
            disc[root] = low[root] = ++time;
            parentBond[root] = -1;
            while (top >= 0) {
                int u = stack[top];
                MolAtom a = target.getAtom(u);
                if (nextLigand[u] < a.getBondCount()) {
                    int i = nextLigand[u]++;
                    int b = bondIndex.get(a.getBond(i));
                    // Only the tree bond itself is skipped, matched by bond index rather than by
                    // neighbour atom.
                    if (b == parentBond[u]) {
                        continue;
                    }
                    int v = atomIndex.get(a.getLigand(i));
                    if (disc[v] == 0) {
                        disc[v] = low[v] = ++time;
                        parentBond[v] = b;
                        stack[++top] = v;
                    } else {
                        low[u] = Math.min(low[u], disc[v]);
                    }
                } else {
                    top--;
                    if (top >= 0) {
                        int p = stack[top];
                        low[p] = Math.min(low[p], low[u]);
                        // Example: ring atoms 0, 1, 2 with atom 3 hung on atom 0. Leaving atom 3
                        // gives low[3] = 4 > disc[0] = 1, so bond 0-3 is cleared. Ring atom 1
                        // keeps low 1 from the back bond 2-0, so bond 0-1 stays.
                        if (low[u] > disc[p]) {
                            ringBonds.clear(parentBond[u]);
                        }
                    }
                }
            }
        }
    }

    /**
     * @return the ring bonds, indexed by bond
     */
    BitSet get() {
        // Returns the field itself, so a caller's changes alter what later calls return.
        return ringBonds;
    }
}
