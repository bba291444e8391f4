/*
 * Builds a pharmacophore count vector for one molecule. The molecule is standardized, each atom is
 * tested against every configured type expression, and topological distances are taken from each
 * atom in turn. Each atom pair within the distance range then adds one to the slot of every
 * unordered type pair the two atoms share. Slots are grouped by type pair and then by distance,
 * matching the length PFParameters computes, and the finished array is stored straight into the
 * descriptor.
 */
package beldetia.descriptors;

import beldetia.jep.ChemJEP;
import beldetia.jep.context.AtomContext;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Generates pharmacophore fingerprints on the standardized molecule: each pair of atoms at a
 * topological distance within the range counts once for each pair of types the two atoms have.
 */
@PublicApi
public class PFGenerator extends MDGenerator {

    @Override
    public String[] generate(Molecule m, MolecularDescriptor descriptor) throws MDGeneratorException {
        // The cast assumes the descriptor was configured by PFParameters; any other parameters
        // class throws ClassCastException here.
        PFParameters params = (PFParameters) descriptor.getParameters();
        Molecule mol = params.standardize(m);
        List<ChemJEP<AtomContext>> types = params.getAtomTypes();
        int n = mol.getAtomCount();
        // has[i][t] caches whether atom i is of type t, so each expression is evaluated once per
        // atom rather than once per atom pair.
        boolean[][] has = new boolean[n][types.size()];
        for (int i = 0; i < n; i++) {
            for (int t = 0; t < types.size(); t++) {
                try {
                    has[i][t] = types.get(t).evaluate(new AtomContext(mol, i)) != 0;
                } catch (RuntimeException e) {
                    throw new MDGeneratorException("Cannot evaluate a pharmacophore type: " + e.getMessage(), e);
                }
            }
        }
        // bins is the number of distances per type pair, e.g. 10 for the range 1..10;
        // values.length / bins below is then the number of type pairs, e.g. 210 / 10 = 21 for six
        // types.
        int bins = params.getMaxDistance() - params.getMinDistance() + 1;
        float[] values = new float[params.getLength()];
        List<MolAtom> atoms = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            atoms.add(mol.getAtom(i));
        }
        for (int i = 0; i < n; i++) {
            int[] d = BCUTGenerator.distances(atoms, i);
            // j starts after i, so each unordered atom pair is visited exactly once.
            for (int j = i + 1; j < n; j++) {
                if (d[j] < params.getMinDistance() || d[j] > params.getMaxDistance()) {
                    continue;
                }
                boolean[] counted = new boolean[values.length / bins];
                for (int a = 0; a < types.size(); a++) {
                    for (int b = 0; b < types.size(); b++) {
                        if (has[i][a] && has[j][b]) {
                            // The orders (a,b) and (b,a) map to the same pair index, and counted
                            // keeps one atom pair from adding to that slot twice; e.g. two atoms
                            // that are both Acceptor and Donor add one to (Acceptor, Donor), not
                            // two.
                            int pair = pairIndex(Math.min(a, b), Math.max(a, b), types.size());
                            if (!counted[pair]) {
                                counted[pair] = true;
                                // Example: six types, range 1..10, pair index 1 (types 0 and 1) at
                                // distance 3 increments values[1 * 10 + 3 - 1] = values[12].
                                values[pair * bins + d[j] - params.getMinDistance()]++;
                            }
                        }
                    }
                }
            }
        }
        ((PharmacophoreFingerprint) descriptor).values = values;
        return null;
    }

    /**
     * The index of the type pair (a, b), a &lt;= b, among the pairs (0,0), (0,1) ... (1,1) ...
     */
    private static int pairIndex(int a, int b, int types) {
        // Rows a before this one hold types + (types - 1) + ... entries, which sums to a * types -
        // a(a-1)/2, and b - a is the offset within row a; with 3 types (0,0)..(0,2) are 0..2,
        // (1,1) is 3, (1,2) is 4 and (2,2) is 6 - 1 + 0 = 5.
        return a * types - a * (a - 1) / 2 + b - a;
    }
}
