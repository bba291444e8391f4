/*
 * Computes ECFP identifiers in rounds over the heavy atoms of the standardized molecule. First it
 * hashes each atom's standard and custom properties into an initial identifier. Then each round
 * rehashes every atom from the previous round's identifiers of itself and its heavy neighbours.
 * Every identifier produced in any round is tallied in one sorted map and handed to
 * ECFP.setIdentifiers. AtomProperties computes the standard values, creating the CDK copy and the
 * stereocentre search lazily.
 */
package beldetia.descriptors;

import beldetia.jep.ChemJEP;
import beldetia.jep.context.AtomContext;
import beldetia.struc.CdkBridge;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.openscience.cdk.config.Isotopes;
import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.stereo.Stereocenters;

/**
 * Generates extended connectivity fingerprints. Each heavy atom of the standardized molecule
 * starts with an identifier hashed from its selected standard properties and the values of the
 * custom property expressions; each of the diameter / 2 iterations then hashes an atom's
 * identifier with the sorted (bond type, identifier) pairs of its heavy neighbours. The
 * identifiers of all iterations make the fingerprint.
 */
class ECFPGenerator extends MDGenerator {

    ECFPGenerator() {
    }

    @Override
    public String[] generate(Molecule m, MolecularDescriptor descriptor) throws MDGeneratorException {
        ECFP ecfp = (ECFP) descriptor;
        ECFPParameters params = (ECFPParameters) ecfp.getParameters();
        Molecule mol = params.standardize(m);
        List<Integer> heavy = new ArrayList<>();
        for (int i = 0; i < mol.getAtomCount(); i++) {
            if (mol.getAtom(i).getAtno() != 1) {
                heavy.add(i);
            }
        }
        // Indexed by atom position in mol. Hydrogen slots stay 0 and are never read, because
        // neighbours skip hydrogens.
        int[] ids = new int[mol.getAtomCount()];
        // The TreeMap gives setIdentifiers ascending keys. merge counts an identifier again each
        // time it recurs, across atoms and across rounds.
        TreeMap<Integer, Integer> occurrences = new TreeMap<>();
        AtomProperties properties = new AtomProperties(mol);
        for (int i : heavy) {
            int h = 0;
            if (params.stdProperties != null) {
                // mix is order-sensitive, so reordering stdProperties changes every identifier.
                for (int property : params.stdProperties) {
                    h = mix(h, properties.value(property, i));
                }
            }
            if (params.customProperties != null) {
                for (ChemJEP<AtomContext> expression : params.customProperties) {
                    try {
                        // Each custom value enters through Double.hashCode. Any RuntimeException
                        // it raises is rethrown as MDGeneratorException, which ends the
                        // generation.
                        h = mix(h, Double.hashCode(expression.evaluate(new AtomContext(mol, i))));
                    } catch (RuntimeException e) {
                        throw new MDGeneratorException("Cannot evaluate a custom property: " + e.getMessage(), e);
                    }
                }
            }
            ids[i] = finish(h);
            occurrences.merge(ids[i], 1, Integer::sum);
        }
        // Diameter 4 gives two rounds; diameter 0 or 1 gives none, leaving only the initial
        // identifiers.
        for (int iteration = 1; iteration <= params.getDiameter() / 2; iteration++) {
            // A separate array keeps all atoms reading the previous round's identifiers; updating
            // ids in place would let an atom see a neighbour's new value.
            int[] next = new int[ids.length];
            for (int i : heavy) {
                MolAtom a = mol.getAtom(i);
                List<long[]> neighbours = new ArrayList<>();
                for (int j = 0; j < a.getBondCount(); j++) {
                    MolAtom n = a.getLigand(j);
                    if (n.getAtno() != 1) {
                        neighbours.add(new long[] {a.getBond(j).getType(), ids[mol.indexOf(n)]});
                    }
                }
                // Sorting by bond type, then identifier, makes the hash independent of the order
                // in which the atom stores its bonds.
                neighbours.sort((x, y) -> x[0] != y[0] ? Long.compare(x[0], y[0]) : Long.compare(x[1], y[1]));
                // The round number is mixed in first, so equal inputs in different rounds give
                // different identifiers.
                int h = mix(mix(0, iteration), ids[i]);
                for (long[] n : neighbours) {
                    h = mix(mix(h, (int) n[0]), (int) n[1]);
                }
                next[i] = finish(h);
                occurrences.merge(next[i], 1, Integer::sum);
            }
            ids = next;
        }
        ecfp.setIdentifiers(occurrences);
        return null;
    }

    private static int mix(int h, int v) {
        // Multiplies, rotates and multiplies v, then folds it into h with XOR, a rotation and a
        // multiply-add; the result depends on the order of the values.
        int k = Integer.rotateLeft(v * 0xcc9e2d51, 15) * 0x1b873593;
        return Integer.rotateLeft(h ^ k, 13) * 5 + 0xe6546b64;
    }

    private static int finish(int h) {
        // Alternating shift-XOR and multiply steps spread every input bit over the whole word.
        h ^= h >>> 16;
        h *= 0x85ebca6b;
        h ^= h >>> 13;
        h *= 0xc2b2ae35;
        return h ^ (h >>> 16);
    }

    /**
     * The twelve standard atom properties, indexed as the names in {@link ECFPParameters}.
     */
    private static final class AtomProperties {
        private final Molecule mol;
        private IAtomContainer ac;
        private Stereocenters stereocenters;

        AtomProperties(Molecule mol) {
            this.mol = mol;
        }

        /**
         * The CDK copy with rings marked, made only for the properties that need it.
         */
        private IAtomContainer cdk() {
            if (ac == null) {
                ac = CdkBridge.toCdk(mol);
                Cycles.markRingAtomsAndBonds(ac);
            }
            return ac;
        }

        int value(int property, int i) {
            MolAtom a = mol.getAtom(i);
            switch (property) {
                case 0:
                    return a.getAtno();
                case 1:
                    // Connections count both explicit bonds and implicit hydrogens.
                    return a.getBondCount() + a.getImplicitHcount();
                case 2:
                    return heavyNeighbours(a);
                case 3:
                    return a.getImplicitHcount() + a.getExplicitHcount();
                case 4:
                    return valence(a);
                case 5:
                    return a.getCharge();
                case 6:
                    // An unset mass number (0) falls back to the major isotope of the element.
                    return a.getMassno() > 0 ? a.getMassno() : majorIsotope(a.getAtno());
                case 7:
                    return a.getMassno();
                case 8:
                    return a.hasAromaticBond() ? 1 : 0;
                case 9:
                    return heavyNeighbours(a) == 1 ? 1 : 0;
                case ECFPParameters.IS_RING_ATOM_PROPERTY_INDEX:
                    // Reads the CDK atom at the same index i as the atom in mol.
                    return cdk().getAtom(i).isInRing() ? 1 : 0;
                // Covers the stereocentre property and any other index not matched above; the
                // Stereocenters search is made once and then reused.
                default:
                    if (stereocenters == null) {
                        stereocenters = Stereocenters.of(cdk());
                    }
                    return stereocenters.isStereocenter(i) ? 1 : 0;
            }
        }

        private static int heavyNeighbours(MolAtom a) {
            int n = 0;
            for (MolAtom l : a.getLigands()) {
                n += l.getAtno() != 1 ? 1 : 0;
            }
            return n;
        }

        /**
         * Bond orders (aromatic 1.5) and implicit hydrogens, rounded.
         */
        private static int valence(MolAtom a) {
            int twice = 2 * a.getImplicitHcount();
            for (int j = 0; j < a.getBondCount(); j++) {
                int type = a.getBond(j).getType();
                twice += type == MolBond.AROMATIC ? 3 : 2 * type;
            }
            // Sums doubled orders and rounds half up. A benzene carbon has 2 + 3 + 3 = 8, giving
            // 4; one aromatic bond plus one single bond gives 5, then 3.
            return (twice + 1) / 2;
        }

        private static int majorIsotope(int atno) {
            try {
                return Isotopes.getInstance().getMajorIsotope(atno).getMassNumber();
            } catch (IOException | RuntimeException e) {
                // Any lookup failure, including a RuntimeException, gives 0 instead of ending the
                // generation.
                return 0;
            }
        }
    }
}
