/*
 * Stand-in for the toolkit's ring search: not this project's code. Finds every simple ring up to
 * a size with the CDK's cycle search and splits them into aromatic and aliphatic rings.
 */
package beldetia.core.calculations;

import beldetia.struc.CdkBridge;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

import java.util.ArrayList;
import java.util.List;

import org.openscience.cdk.graph.AllCycles;
import org.openscience.cdk.graph.RelevantCycles;

public class FindAllRings {

    /** The vertex degree limit of the CDK's search for all cycles (the one Cycles.all(n) uses). */
    private static final int ALL_CYCLES_THRESHOLD = 3072;

    private MoleculeGraph graph;
    private int[][][] rings = {new int[0][], new int[0][]};

    /**
     * Sets the molecule to search.
     */
    public void setGraph(MoleculeGraph g) {
        graph = g;
    }

    /**
     * Finds every simple ring of at most maxSize atoms. When there are too many for the CDK to
     * list, the relevant cycles up to that size are taken instead.
     *
     * @param maxSize the largest ring size
     * @param b       accepted for the callers; it has no effect here
     * @param i       accepted for the callers; it has no effect here
     */
    public void startRingSearch(int maxSize, boolean b, int i) {
        int n = graph.getAtomCount();
        List<List<Integer>> neighbours = new ArrayList<>();
        for (int k = 0; k < n; k++) {
            neighbours.add(new ArrayList<>());
        }
        for (int k = 0; k < graph.getBondCount(); k++) {
            MolBond bond = graph.getBond(k);
            int a1 = graph.indexOf(bond.getAtom1());
            int a2 = graph.indexOf(bond.getAtom2());
            neighbours.get(a1).add(a2);
            neighbours.get(a2).add(a1);
        }
        int[][] adj = new int[n][];
        for (int k = 0; k < n; k++) {
            adj[k] = neighbours.get(k).stream().mapToInt(Integer::intValue).toArray();
        }
        int[][] paths = new int[0][];
        // The CDK's search takes a size limit from 3 to the atom count.
        int limit = Math.min(maxSize, n);
        if (limit >= 3) {
            AllCycles all = new AllCycles(adj, limit, ALL_CYCLES_THRESHOLD);
            paths = all.completed() ? all.paths() : new RelevantCycles(adj).paths();
        }

        // Aromaticity is read from an aromatized copy, so Kekulé and aromatic input agree.
        Molecule arom = null;
        if (graph instanceof Molecule) {
            arom = ((Molecule) graph).cloneMolecule();
            CdkBridge.aromatize(arom);
        }
        List<int[]> aromatic = new ArrayList<>();
        List<int[]> aliphatic = new ArrayList<>();
        for (int[] path : paths) {
            // CDK paths repeat the first atom at the end.
            int size = path.length - 1;
            if (size > maxSize) {
                continue;
            }
            int[] ring = new int[size];
            System.arraycopy(path, 0, ring, 0, size);
            (isAromatic(ring, arom != null ? arom : graph) ? aromatic : aliphatic).add(ring);
        }
        rings = new int[][][] {aromatic.toArray(new int[0][]), aliphatic.toArray(new int[0][])};
    }

    private static boolean isAromatic(int[] ring, MoleculeGraph g) {
        for (int k = 0; k < ring.length; k++) {
            MolBond bond = g.getAtom(ring[k]).getBondTo(g.getAtom(ring[(k + 1) % ring.length]));
            if (bond.getType() != MolBond.AROMATIC) {
                return false;
            }
        }
        return true;
    }

    /**
     * The rings of the last search: [0] the aromatic rings (every bond aromatic), [1] the others.
     * Each ring lists its atom indexes in ring order; the last atom is bonded to the first.
     */
    public int[][][] getAromaticAndAliphaticRings() {
        return rings;
    }
}
