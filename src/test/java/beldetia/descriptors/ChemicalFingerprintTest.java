/*
 * Exercises the CF chemical fingerprint through DescriptorGenerator and MolecularDescriptor on a
 * few small SMILES and aspirin. The helpers bits and cf generate from a fresh instance on every
 * call, so each expected value is independent of the generator under test. The tests compare its
 * representations, partial and standardized input, collected statistics and metric distances
 * worked out from bit counts.
 */
package beldetia.descriptors;

import static org.junit.jupiter.api.Assertions.*;

import beldetia.descriptors.screen.ScreenMol2;
import beldetia.formats.MolImporter;
import beldetia.standardizer.Standardizer;
import beldetia.struc.Molecule;

import java.util.BitSet;

import org.dom4j.DocumentHelper;
import org.junit.jupiter.api.Test;

/**
 * The chemical fingerprint job: its representations and bit order, partial generation,
 * standardization, generator statistics and the dissimilarity metrics of its configuration.
 */
class ChemicalFingerprintTest {

    static final String ASPIRIN = "CC(=O)Oc1ccccc1C(=O)O";

    static BitSet bits(String smiles) throws Exception {
        DescriptorGenerator g = new DescriptorGenerator("CF");
        g.generate(MolImporter.importMol(smiles));
        return g.getAsBitSet();
    }

    static MolecularDescriptor cf(String smiles, String cfg) throws Exception {
        MolecularDescriptor md = MolecularDescriptor.newInstance("CF");
        md.setParameters(cfg);
        md.generate(MolImporter.importMol(smiles));
        return md;
    }

    @Test
    void representationsAgree() throws Exception {
        DescriptorGenerator g = new DescriptorGenerator("CF");
        g.generate(MolImporter.importMol(ASPIRIN));
        int[] words = g.getAsIntArray();
        BitSet bs = g.getAsBitSet();
        float[] floats = g.getAsFloatArray();
        String[] tokens = g.getAsString().split("\t");
        // The default 1024 bits fill 32 int words, and the string form has one decimal token per
        // word, split on tabs.
        assertEquals(32, words.length);
        assertEquals(1024, floats.length);
        assertEquals(32, tokens.length);
        assertTrue(bs.cardinality() > 0);
        for (int k = 0; k < 1024; k++) {
            // Bit k is read most significant first: bit 0 is word 0's 0x80000000 and bit 33 is
            // word 1's 0x40000000.
            boolean wordBit = (words[k / 32] >>> (31 - k % 32) & 1) == 1;
            assertEquals(wordBit, bs.get(k), "bit " + k);
            assertEquals(wordBit ? 1F : 0F, floats[k], "float " + k);
        }
        for (int i = 0; i < 32; i++) {
            assertEquals(words[i], Integer.parseInt(tokens[i]));
        }

        g.setParameter("Length", "2048");
        g.generate(MolImporter.importMol(ASPIRIN));
        assertEquals(64, g.getAsIntArray().length);
        // nextSetBit gives -1 when nothing is set, so a result above 0 means some bit at 1024 or
        // above is set once the length is 2048.
        assertTrue(g.getAsBitSet().length() <= 2048 && g.getAsBitSet().nextSetBit(1024) > 0);
    }

    @Test
    void partialGenerationAndSameness() throws Exception {
        Molecule m = MolImporter.importMol(ASPIRIN);
        BitSet whole = bits(ASPIRIN);
        DescriptorGenerator g = new DescriptorGenerator("CF");
        // Only atoms 0, 1 and 2 contribute, so the partial bits must be a proper subset of the
        // whole fingerprint, which the andNot below checks.
        g.generate(m, new int[] {0, 1, 2});
        BitSet part = g.getAsBitSet();
        assertTrue(part.cardinality() > 0 && part.cardinality() < whole.cardinality());
        part.andNot(whole);
        assertTrue(part.isEmpty(), "partial bits outside the whole fingerprint");
        int[] all = new int[m.getAtomCount()];
        for (int i = 0; i < all.length; i++) {
            all[i] = i;
        }
        // Listing every atom gives back the whole fingerprint exactly.
        g.generate(m, all);
        assertEquals(whole, g.getAsBitSet());

        // A generator reused on another molecule keeps nothing of the earlier one.
        g.generate(MolImporter.importMol("C"));
        assertEquals(bits("C"), g.getAsBitSet());
        // Aromatic and saturated six-rings must differ.
        assertNotEquals(bits("c1ccccc1"), bits("C1CCCCC1"));

        // Both Kekulé forms of o-xylene and an aromatized one give one fingerprint.
        BitSet kekuleA = bits("CC1=C(C)C=CC=C1");
        assertEquals(kekuleA, bits("CC1=CC=CC=C1C"));
        Molecule arom = MolImporter.importMol("CC1=C(C)C=CC=C1");
        new Standardizer(DocumentHelper.parseText("<StandardizerConfiguration><Actions>"
                + "<Action ID=\"a\" Act=\"aromatize\"/></Actions></StandardizerConfiguration>")
                .getRootElement()).standardize(arom);
        // Bond 1 lies in the ring, and type 4 shows the standardizer made it aromatic before
        // generating.
        assertEquals(4, arom.getBond(1).getType());
        g.generate(arom);
        assertEquals(kekuleA, g.getAsBitSet());
    }

    @Test
    void recursiveAlternativeThatFailsToReadAddsNoBits() throws Exception {
        // a target matching the unread alternative must not be screened out by the other's bits
        Molecule query = MolImporter.importMol("C");
        // Of the two alternatives, C1CC opens ring label 1 and never closes it.
        query.getAtom(0).setQueryString("[$(CCO),$(C1CC)]");
        // The expected fingerprint is that of a plain carbon atom with the same ScreenMol2
        // arguments, so the readable CCO alternative must add nothing either.
        assertArrayEquals(ScreenMol2.fingerprint(MolImporter.importMol("C"), 128, 7, 3, true),
                ScreenMol2.fingerprint(query, 128, 7, 3, true));
    }

    @Test
    void statisticsMatchFingerprints() throws Exception {
        DescriptorGenerator g = new DescriptorGenerator("CF");
        g.setParameter("Length", "64");
        // Statistics are switched on in the generator held by the descriptor's parameters, after
        // Length is set to 64.
        CFGenerator gen = (CFGenerator) g.md.getParameters().getGenerator();
        gen.setCreateStatistics(true);
        String[] mols = {"CCO", "C", ASPIRIN, "c1ccccc1"};
        int[] freq = new int[64];
        // There are eleven density buckets because a ratio of 1.0 gives (int) (10 * 1.0) = 10.
        int[] density = new int[11];
        float sum = 0;
        float min = 1;
        float max = 0;
        for (String s : mols) {
            g.generate(MolImporter.importMol(s));
            BitSet b = g.getAsBitSet();
            // Expected statistics are rebuilt from each fingerprint: per-bit set counts, the
            // set-bit ratio of 64 bits, its bucket, and the mean, minimum and maximum.
            b.stream().forEach(k -> freq[k]++);
            float r = b.cardinality() / 64F;
            density[(int) (10 * r)]++;
            sum += r;
            min = Math.min(min, r);
            max = Math.max(max, r);
        }
        assertEquals(4, gen.getMoleculeCount());
        assertEquals(sum / 4, gen.getAverageNonZeroRatio(), 1e-6);
        assertEquals(min, gen.getMinimumBitRatio());
        assertEquals(max, gen.getMaximumBitRatio());
        assertEquals(2, gen.getDarkestMolId());
        assertEquals(3, gen.getBrightestMolId());
        assertArrayEquals(density, gen.getDensityCounts());
        assertArrayEquals(freq, gen.getFrequencyCounts());
        // At least one molecule, but not every one, falls below a ratio of 0.1, so the density
        // check does not pass trivially with all molecules in one bucket.
        assertTrue(density[0] > 0 && density[0] < 4);
    }

    @Test
    void dissimilarities() throws Exception {
        MolecularDescriptor ethanol = cf("CCO", null);
        MolecularDescriptor propanol = cf("CCCO", null);
        MolecularDescriptor benzene = cf("c1ccccc1", null);
        for (String metric : new String[] {"Tanimoto", "Euclidean", "Tversky"}) {
            int i = ethanol.getMetricIndex(metric);
            // A second, separately generated ethanol is at distance 0 under every metric.
            assertEquals(0F, ethanol.getDissimilarity(cf("CCO", null), i), metric);
            float near = ethanol.getDissimilarity(propanol, i);
            // Propanol, one carbon longer, must be nearer than benzene.
            assertTrue(near > 0 && near < ethanol.getDissimilarity(benzene, i), metric);
        }
        BitSet a = bits("CCO");
        BitSet b = bits("CCCO");
        BitSet common = (BitSet) a.clone();
        common.and(b);
        BitSet union = (BitSet) a.clone();
        union.or(b);
        int c = common.cardinality();
        int onlyA = a.cardinality() - c;
        int onlyB = b.cardinality() - c;
        // Tanimoto on bits is 1 - common / union.
        assertEquals(1 - c / (float) union.cardinality(),
                ethanol.getDissimilarity(propanol, ethanol.getMetricIndex("Tanimoto")), 1e-6);
        // Euclidean on bits counts the bits set in only one of the two and takes the square root.
        assertEquals(Math.sqrt(onlyA + onlyB),
                ethanol.getDissimilarity(propanol, ethanol.getMetricIndex("Euclidean")), 1e-5);

        // With alpha and beta both 1, the Tversky denominator is c + onlyA + onlyB, the Tanimoto
        // one; 0.9 and 0.1 make it lopsided.
        String cfg = new CFParameters().getDefaultDocumentFrame()
                .replace("TverskyAlpha=\"1\" TverskyBeta=\"1\"", "TverskyAlpha=\"0.9\" TverskyBeta=\"0.1\"");
        MolecularDescriptor x = cf("CCO", cfg);
        MolecularDescriptor y = cf("CCCO", cfg);
        int t = x.getMetricIndex("Tversky");
        // Alpha weighs the bits that only the calling descriptor has. For example, c = 10, onlyA =
        // 2 and onlyB = 4 give 1 - 10/12.2 one way and 1 - 10/13.8 the other.
        assertEquals(1 - c / (c + 0.9 * onlyA + 0.1 * onlyB), x.getDissimilarity(y, t), 1e-6);
        assertEquals(1 - c / (c + 0.9 * onlyB + 0.1 * onlyA), y.getDissimilarity(x, t), 1e-6);
        assertNotEquals(x.getDissimilarity(y, t), y.getDissimilarity(x, t));
    }
}
