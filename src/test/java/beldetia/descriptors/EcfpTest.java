/*
 * Exercises ECFP generation mostly through DescriptorGenerator. The ecfp and ids helpers generate
 * one molecule and return the generator or its identifiers, and md builds a bare
 * MolecularDescriptor. Identifiers come back sorted ascending, which contains relies on for binary
 * search. folded recomputes the expected bit set from the identifiers and the parameters' modulo.
 * Parameters are changed with setParameter before generate, standardizers are swapped in, and
 * custom configurations are made by editing the text of the default document frame.
 */
package beldetia.descriptors;

import static org.junit.jupiter.api.Assertions.*;

import beldetia.formats.MolImporter;
import beldetia.standardizer.Standardizer;

import java.util.Arrays;
import java.util.BitSet;

import org.dom4j.DocumentHelper;
import org.junit.jupiter.api.Test;

/**
 * The ECFP job: identifiers and their folding, diameter, length, counts, standardizer, custom
 * property expressions in the configuration and the dissimilarity metrics.
 */
class EcfpTest {

    static final String ASPIRIN = "CC(=O)Oc1ccccc1C(=O)O";

    /**
     * A null diameter leaves the default; setParameter must come before generate to affect the
     * result.
     */
    static DescriptorGenerator ecfp(String smiles, String diameter) throws Exception {
        DescriptorGenerator g = new DescriptorGenerator("ECFP");
        if (diameter != null) {
            g.setParameter("Diameter", diameter);
        }
        g.generate(MolImporter.importMol(smiles));
        return g;
    }

    static int[] ids(String smiles, String diameter) throws Exception {
        return ecfp(smiles, diameter).getAsIntArray();
    }

    static boolean contains(int[] all, int[] part) {
        // Arrays.binarySearch needs all to be sorted ascending, which getAsIntArray provides
        // (checked in identifiersAndFoldedBits).
        return Arrays.stream(part).allMatch(id -> Arrays.binarySearch(all, id) >= 0);
    }

    /** The bits expected from the identifiers folded by the modulo of the generator's length. */
    static BitSet folded(DescriptorGenerator g) {
        BitSet b = new BitSet();
        for (int id : g.getAsIntArray()) {
            // floorMod keeps negative identifiers in range: an identifier of -5 with modulo 1024
            // gives bit 1019, whereas % would give -5 and BitSet.set would throw.
            b.set(Math.floorMod(id, ((ECFPParameters) g.md.getParameters()).getModulo()));
        }
        return b;
    }

    @Test
    void identifiersAndFoldedBits() throws Exception {
        DescriptorGenerator g = ecfp(ASPIRIN, null);
        int[] ids = g.getAsIntArray();
        // Aspirin has 13 heavy atoms, and the default diameter must give more distinct identifiers
        // than that.
        assertTrue(ids.length > 13);
        for (int i = 1; i < ids.length; i++) {
            assertTrue(ids[i - 1] < ids[i]);
        }
        BitSet bits = g.getAsBitSet();
        // Folding can map several identifiers to one bit, so the set bits never exceed the
        // identifier count, and at the default length they stay below 1024.
        assertTrue(bits.length() <= 1024 && bits.cardinality() <= ids.length);
        assertEquals(folded(g), bits);
        // The string form is the sorted identifiers in decimal, joined by tabs, with no counts.
        assertEquals(String.join("\t", Arrays.stream(ids).mapToObj(Integer::toString).toList()),
                g.getAsString());

        // Length only changes folding: the identifiers stay the same, but the bits now range up to
        // 2048 and at least one falls at or above 1024 (nextSetBit returns -1 if none does).
        g.setParameter("Length", "2048");
        g.generate(MolImporter.importMol(ASPIRIN));
        assertArrayEquals(ids, g.getAsIntArray());
        assertEquals(folded(g), g.getAsBitSet());
        assertTrue(g.getAsBitSet().length() <= 2048 && g.getAsBitSet().nextSetBit(1024) > 0);
        // 2048 bits packed 32 per int make 64 ints.
        assertEquals(64, FPRetriever.getECFPFP((ECFP) g.md).length);
    }

    @Test
    void diameterAndCounts() throws Exception {
        // Diameter 0: one identifier per atom type (atomic number, heavy neighbours, H, charge,
        // ring). Aspirin: CH3, C(=O), =O, ester O, ring CH, ring C, OH.
        assertEquals(3, ids("CCO", "0").length);
        assertEquals(7, ids(ASPIRIN, "0").length);
        // Benzene's atoms are all alike: one identifier per iteration.
        assertEquals(3, ids("c1ccccc1", null).length);
        int[] d2 = ids(ASPIRIN, "2");
        int[] d4 = ids(ASPIRIN, "4");
        int[] d6 = ids(ASPIRIN, "6");
        // A larger diameter gives strictly more identifiers and keeps all those of the smaller
        // ones.
        assertTrue(d2.length < d4.length && d4.length < d6.length);
        assertTrue(contains(d2, ids(ASPIRIN, "0")) && contains(d4, d2) && contains(d6, d4));

        DescriptorGenerator g = new DescriptorGenerator("ECFP");
        g.setParameter("Diameter", "0");
        g.setParameter("Counts", "yes");
        g.generate(MolImporter.importMol(ASPIRIN));
        // With Counts on, each tab-separated token is "id:count"; only the count after the colon
        // is kept and sorted.
        int[] counts = Arrays.stream(g.getAsString().split("\t"))
                .mapToInt(t -> Integer.parseInt(t.substring(t.indexOf(':') + 1))).sorted().toArray();
        // The counts sum to aspirin's 13 heavy atoms: CH3, ester O and OH once each; C(=O), =O and
        // ring C twice each; ring CH four times.
        assertArrayEquals(new int[] {1, 1, 1, 2, 2, 2, 4}, counts);
        assertEquals(7, g.getAsIntArray().length);
        // Without Counts the tokens carry no colon.
        assertFalse(ecfp(ASPIRIN, "0").getAsString().contains(":"));
    }

    @Test
    void standardizer() throws Exception {
        String kekuleA = "CC1=C(C)C=CC=C1";
        String kekuleB = "CC1=CC=CC=C1C";
        // With the default standardizer, both Kekulé forms and the aromatic SMILES give the same
        // identifiers.
        assertArrayEquals(ids(kekuleA, null), ids(kekuleB, null));
        assertArrayEquals(ids(kekuleA, null), ids("Cc1ccccc1C", null));

        DescriptorGenerator g = new DescriptorGenerator("ECFP");
        // With only RemoveExplicitH, nothing aromatizes, so the two Kekulé forms give different
        // identifiers. Explicit hydrogens are still removed, so kekuleA written with [H] atoms
        // matches kekuleA.
        g.setStandardizer(standardizer("<RemoveExplicitH ID=\"r\" Groups=\"target\"/>"));
        g.generate(MolImporter.importMol(kekuleA));
        int[] a = g.getAsIntArray();
        g.generate(MolImporter.importMol(kekuleB));
        assertFalse(Arrays.equals(a, g.getAsIntArray()));
        g.generate(MolImporter.importMol("[H]C([H])([H])C1=C(C)C=CC=C1"));
        assertArrayEquals(a, g.getAsIntArray());

        // An aromatize-only standardizer makes kekuleB give the same identifiers as kekuleA does
        // under the default standardizer.
        g.setStandardizer(standardizer("<Action ID=\"a\" Act=\"aromatize\"/>"));
        g.generate(MolImporter.importMol(kekuleB));
        assertArrayEquals(ids(kekuleA, null), g.getAsIntArray());
    }

    static Standardizer standardizer(String action) throws Exception {
        // Wraps a single action element in a minimal standardizer configuration root.
        return new Standardizer(DocumentHelper.parseText("<StandardizerConfiguration><Actions>" + action
                + "</Actions></StandardizerConfiguration>").getRootElement());
    }

    static String withProperty(String property, boolean onlyThis) {
        // The edits below are plain text replacements on the default frame; if that frame's text
        // changes, replace matches nothing and silently leaves the configuration unchanged.
        String cfg = new ECFPParameters().getDefaultDocumentFrame();
        if (onlyThis) {
            // Switching every default property to Value 0, with diameter 0 and counts on, leaves
            // only the added property to tell atoms apart.
            cfg = cfg.replace("Value=\"1\"></Property>", "Value=\"0\"></Property>")
                    .replace("Diameter=\"4\" Counts=\"no\"", "Diameter=\"0\" Counts=\"yes\"");
        }
        return cfg.replace("</IdentifierConfiguration>", property + "</IdentifierConfiguration>");
    }

    @Test
    void customProperties() throws Exception {
        String acc = "<Property Name=\"Acc\" Value=\"1\">acceptor()</Property>";
        DescriptorGenerator g = new DescriptorGenerator("ECFP", withProperty(acc, false));
        g.generate(MolImporter.importMol("CCO"));
        int[] plain = ids("CCO", null);
        // An extra property keeps ethanol's identifier count but changes every identifier, since
        // no plain identifier appears among the new ones.
        assertEquals(plain.length, g.getAsIntArray().length);
        assertTrue(Arrays.stream(g.getAsIntArray()).noneMatch(id -> Arrays.binarySearch(plain, id) >= 0));

        // Acceptor alone: aspirin's two =O and its OH against its ten other heavy atoms.
        g = new DescriptorGenerator("ECFP", withProperty(acc, true));
        g.generate(MolImporter.importMol(ASPIRIN));
        // Acceptor alone splits aspirin's 13 heavy atoms into two classes: 3 acceptors and 10
        // others.
        assertArrayEquals(new int[] {3, 10}, Arrays.stream(g.getAsString().split("\t"))
                .mapToInt(t -> Integer.parseInt(t.substring(t.indexOf(':') + 1))).sorted().toArray());

        // An unknown function, a dangling operator, a blank expression and the name HCount must
        // each be rejected when the generator is constructed, not later at generate.
        for (String bad : new String[] {"<Property Name=\"X\" Value=\"1\">nosuch()</Property>",
                "<Property Name=\"X\" Value=\"1\">acceptor() +</Property>",
                "<Property Name=\"X\" Value=\"1\"> </Property>",
                "<Property Name=\"HCount\" Value=\"1\">donor()</Property>"}) {
            assertThrows(MDParametersException.class, () -> new DescriptorGenerator("ECFP", withProperty(bad, false)), bad);
        }
    }

    @Test
    void dissimilarities() throws Exception {
        MolecularDescriptor ethanol = md("CCO");
        MolecularDescriptor propanol = md("CCCO");
        BitSet a = ecfp("CCO", null).getAsBitSet();
        BitSet b = ecfp("CCCO", null).getAsBitSet();
        // x becomes the bits in only one of the two sets and u their union. a is cut to the
        // intersection last, so the clones must be taken before and() runs.
        BitSet x = (BitSet) a.clone();
        x.xor(b);
        BitSet u = (BitSet) a.clone();
        u.or(b);
        a.and(b);
        for (String metric : new String[] {"Tanimoto", "Euclidean"}) {
            int i = ethanol.getMetricIndex(metric);
            assertEquals(0F, ethanol.getDissimilarity(md("CCO"), i), metric);
            float near = ethanol.getDissimilarity(propanol, i);
            assertTrue(near > 0 && near < ethanol.getDissimilarity(md("c1ccccc1"), i), metric);
            // Expected values, on the folded bits: Tanimoto is 1 - |a∧b|/|a∨b|, and Euclidean is
            // the square root of the number of differing bits.
            assertEquals(metric.equals("Tanimoto") ? 1 - a.cardinality() / (float) u.cardinality()
                    : Math.sqrt(x.cardinality()), near, 1e-5, metric);
        }
    }

    static MolecularDescriptor md(String smiles) throws Exception {
        // Unlike the generator helpers, this returns the bare descriptor so getDissimilarity and
        // getMetricIndex can be called on it.
        MolecularDescriptor md = MolecularDescriptor.newInstance("ECFP");
        md.setParameters((String) null);
        md.generate(MolImporter.importMol(smiles));
        return md;
    }
}
