/*
 * Builds one square matrix per configured BCUT type over the heavy atoms of the standardized
 * molecule. It decomposes the matrix with Jama and copies the requested ends of the sorted
 * eigenvalue list into one flat float array. generate walks the types in configuration order,
 * keeping a running write position. matrix chooses how the off-diagonal entries are filled, and
 * distances supplies breadth-first path lengths for RawDijkstra.
 */
package beldetia.descriptors;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import Jama.EigenvalueDecomposition;
import Jama.Matrix;

/**
 * Computes BCUT descriptors from the heavy atoms of a molecule. For each BCUT entry of the
 * configuration it takes the <code>Lowest</code> smallest and the <code>Highest</code> largest
 * eigenvalues, each part in ascending order, of a symmetric matrix with the atomic numbers on
 * the diagonal and, off the diagonal:
 * <ul>
 * <li>Type "Burden": bond order / 10 (aromatic 0.15) between bonded atoms, 0.001 between others;</li>
 * <li>Type "RawDijkstra": the topological distance (0 between disconnected atoms).</li>
 * </ul>
 * A part with fewer eigenvalues than asked is padded with 0.
 */
class BCUTGenerator extends MDGenerator {

    BCUTGenerator() {
    }

    /**
     * @throws MDParametersException for a Type other than Burden and RawDijkstra
     */
    @Override
    public String[] generate(Molecule m, MolecularDescriptor descriptor) throws MDGeneratorException {
        BCUTParameters params = (BCUTParameters) descriptor.getParameters();
        Molecule mol = params.standardize(m);
        List<MolAtom> atoms = new ArrayList<>();
        for (int i = 0; i < mol.getAtomCount(); i++) {
            // Hydrogens are dropped, so matrix row i is the i-th heavy atom and not atom i of the
            // molecule.
            if (mol.getAtom(i).getAtno() != 1) {
                atoms.add(mol.getAtom(i));
            }
        }
        // params.getLength() must be at least the sum of all Lowest and Highest counts, or pos
        // runs past the end of the array.
        float[] values = new float[params.getLength()];
        int pos = 0;
        for (int t = 0; t < params.getTypeCount(); t++) {
            double[] eigenvalues = eigenvalues(matrix(atoms, params.getType(t)));
            int n = eigenvalues.length;
            for (int i = 0; i < params.getLowestEigenvaluesCount(t); i++) {
                // Lowest entries beyond the n eigenvalues are written as 0.
                values[pos++] = i < n ? (float) eigenvalues[i] : 0;
            }
            int highest = params.getHighestEigenvaluesCount(t);
            for (int i = 0; i < highest; i++) {
                // Example: with n=5 and highest=3, k is 2, 3, 4, the three largest in ascending
                // order. With n=2 and highest=3, k is 0, 1 for i<2, and i=2 gives 0.
                int k = n - Math.min(highest, n) + i;
                values[pos++] = i < n ? (float) eigenvalues[k] : 0;
            }
        }
        ((BCUT) descriptor).values = values;
        // The result goes into the descriptor's values field; the returned array is always null.
        return null;
    }

    private static double[][] matrix(List<MolAtom> atoms, String type) {
        int n = atoms.size();
        double[][] a = new double[n][n];
        if ("Burden".equals(type)) {
            for (int i = 0; i < n; i++) {
                for (int j = 0; j < n; j++) {
                    MolBond b = atoms.get(i).getBondTo(atoms.get(j));
                    // A single bond of type 1 gives 0.1 and a double bond gives 0.2.
                    a[i][j] = i == j ? atoms.get(i).getAtno()
                            : b == null ? 0.001
                            : b.getType() == MolBond.AROMATIC ? 0.15 : b.getType() / 10.0;
                }
            }
        } else if ("RawDijkstra".equals(type)) {
            for (int i = 0; i < n; i++) {
                int[] d = distances(atoms, i);
                for (int j = 0; j < n; j++) {
                    // Unreachable atoms have distance -1, which is clamped to 0.
                    a[i][j] = i == j ? atoms.get(i).getAtno() : Math.max(d[j], 0);
                }
            }
        } else {
            throw new MDParametersException("Unknown BCUT type: " + type);
        }
        return a;
    }

    /**
     * Breadth-first topological distances from atom <code>from</code>; -1 for unreachable atoms.
     */
    static int[] distances(List<MolAtom> atoms, int from) {
        int[] d = new int[atoms.size()];
        Arrays.fill(d, -1);
        d[from] = 0;
        int[] queue = new int[atoms.size()];
        int head = 0;
        int tail = 0;
        queue[tail++] = from;
        while (head < tail) {
            int i = queue[head++];
            for (MolAtom l : atoms.get(i).getLigands()) {
                // Hydrogen ligands are not in the list, so indexOf gives -1 and they are skipped.
                int j = atoms.indexOf(l);
                if (j >= 0 && d[j] < 0) {
                    d[j] = d[i] + 1;
                    // Each atom is queued at most once, because its distance becomes non-negative
                    // when it is queued, so a queue of atoms.size() slots is enough.
                    queue[tail++] = j;
                }
            }
        }
        return d;
    }

    private static double[] eigenvalues(double[][] a) {
        // With no heavy atoms there is nothing to decompose, so every requested entry is padded
        // with 0.
        if (a.length == 0) {
            return new double[0];
        }
        double[] e = new EigenvalueDecomposition(new Matrix(a)).getRealEigenvalues();
        // The sort fixes the ascending order that the Lowest and Highest selection in generate
        // relies on, whatever order the decomposition returns.
        Arrays.sort(e);
        return e;
    }
}
