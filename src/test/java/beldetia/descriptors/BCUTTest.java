/*
 * Checks BCUT descriptor values against eigenvalues known in closed form for two-atom molecules,
 * where each symmetric matrix [[6, x], [x, 8]] has mean diagonal 7 and half-difference 1. The
 * helpers build configuration XML around one or more BCUT entries with a single Euclidean metric,
 * run a DescriptorGenerator and read its float values.
 */
package beldetia.descriptors;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolImporter;

import org.junit.jupiter.api.Test;

/**
 * BCUT through DescriptorGenerator: eigenvalues of the Burden and RawDijkstra matrices of
 * two-atom molecules worked out by hand (7 +- sqrt(1 + x^2) for [[6, x], [x, 8]]), order,
 * padding, a configuration of two entries, a bad Type, and the dissimilarity.
 */
class BCUTTest {

    /**
     * A null configuration leaves the generator on its defaults, which the one-carbon case relies
     * on.
     */
    private static float[] bcut(String config, String smiles) throws Exception {
        DescriptorGenerator g = new DescriptorGenerator("BCUT", config);
        g.generate(MolImporter.importMol(smiles));
        return g.getAsFloatArray();
    }

    /**
     * Example: x = 0.1 gives 7 - sqrt(1.01), about 5.99501; high gives about 8.00499.
     */
    private static float low(double x) {
        return (float) (7 - Math.sqrt(1 + x * x));
    }

    private static float high(double x) {
        return (float) (7 + Math.sqrt(1 + x * x));
    }

    private static String config(String entries) {
        return "<BCUTConfiguration><BCUTDescriptors>" + entries + "</BCUTDescriptors>"
                + "<ScreeningConfiguration><ParametrizedMetrics><ParametrizedMetric Name=\"Euclidean\""
                + " Metric=\"Euclidean\" Threshold=\"1\"/></ParametrizedMetrics></ScreeningConfiguration>"
                + "</BCUTConfiguration>";
    }

    @Test
    void defaultBurdenOnTwoAtoms() throws Exception {
        // C-O: [[6, 0.1], [0.1, 8]]; 2 lowest and 2 highest of the two eigenvalues; H are left out
        DescriptorGenerator g = new DescriptorGenerator("BCUT");
        g.generate(MolImporter.importMol("CO"));
        float[] v = g.getAsFloatArray();
        assertArrayEquals(new float[] {low(0.1), high(0.1), low(0.1), high(0.1)}, v, 1e-5F);
        // the same through new BCUTParameters()
        MolecularDescriptor md = MolecularDescriptor.newInstance("BCUT");
        md.setParameters(new BCUTParameters());
        md.generate(MolImporter.importMol("CO"));
        assertArrayEquals(v, md.toFloatArray(), 1e-6F);
        // setParameter reaches the default frame's BCUT entry: one more lowest value
        g.setParameter("Lowest", "3");
        g.generate(MolImporter.importMol("CC(=O)Oc1ccccc1C(=O)O"));
        // Aspirin's five values are the three lowest plus the two highest.
        assertEquals(5, g.getAsFloatArray().length);
    }

    @Test
    void burdenOffDiagonalAndPadding() throws Exception {
        String one = config("<BCUT Type=\"Burden\" Lowest=\"1\" Highest=\"1\"/>");
        // The double bond doubles the off-diagonal to 0.2, and the unbonded pair of C.O still gets
        // 0.001.
        assertArrayEquals(new float[] {low(0.2), high(0.2)}, bcut(one, "C=O"), 1e-5F);
        assertArrayEquals(new float[] {low(0.001), high(0.001)}, bcut(one, "C.O"), 1e-5F);
        // aromatized benzene: 5.999 I + 0.149 A + 0.001 J, ring adjacency A has eigenvalues -2 .. 2
        String aromatize = "<StandardizerConfiguration><Actions><Action ID=\"a\" Act=\"aromatize\"/>"
                + "</Actions></StandardizerConfiguration>";
        // Lowest: 5.999 - 0.149*2 = 5.701 on the alternating eigenvector, where J gives 0.
        // Highest: 5.999 + 0.149*2 + 0.001*6 = 6.303 on the all-ones vector.
        assertArrayEquals(new float[] {5.701F, 6.303F},
                bcut(one.replace("<BCUTDescriptors>", aromatize + "<BCUTDescriptors>"), "C1=CC=CC=C1"), 1e-5F);
        // one heavy atom, two eigenvalues asked per part: the missing one is 0
        assertArrayEquals(new float[] {6, 0, 6, 0}, bcut(null, "C"), 1e-6F);
        // three atoms C-C-O, one lowest and two highest: ascending within each part
        float[] v = bcut(config("<BCUT Type=\"Burden\" Lowest=\"1\" Highest=\"2\"/>"), "CCO");
        assertEquals(3, v.length);
        // Only the order is checked here, not the values.
        assertTrue(v[0] < v[1] && v[1] < v[2], java.util.Arrays.toString(v));
    }

    @Test
    void twoEntriesOneAfterTheOther() throws Exception {
        // RawDijkstra of C-O: [[6, 1], [1, 8]]
        float[] v = bcut(config("<BCUT Type=\"Burden\" Lowest=\"1\" Highest=\"0\"/>"
                + "<BCUT Type=\"RawDijkstra\" Lowest=\"0\" Highest=\"1\"/>"), "CO");
        // Values follow the entries in configuration order: the Burden lowest first, then the
        // RawDijkstra highest.
        assertArrayEquals(new float[] {low(0.1), high(1)}, v, 1e-5F);
    }

    @Test
    void unknownTypeIsRejected() {
        assertThrows(MDParametersException.class,
                () -> bcut(config("<BCUT Type=\"Laplacian\" Lowest=\"1\" Highest=\"1\"/>"), "CO"));
        // An entry list with no BCUT entries is refused as well.
        assertThrows(MDParametersException.class, () -> bcut(config(""), "CO"));
    }

    @Test
    void euclideanDissimilarity() throws Exception {
        DescriptorGenerator a = new DescriptorGenerator("BCUT");
        DescriptorGenerator b = new DescriptorGenerator("BCUT");
        a.generate(MolImporter.importMol("CO"));
        b.generate(MolImporter.importMol("CO"));
        // Equal molecules give distance 0.
        assertEquals(0, a.md.getDissimilarity(b.md));
        // C-O vs C-C: [[6, 0.1], [0.1, 6]] has eigenvalues 5.9 and 6.1
        b.generate(MolImporter.importMol("CC"));
        // The factor 2 comes from the default layout, which holds each of the two eigenvalues
        // twice: low, high, low, high.
        double d = 2 * (Math.pow(low(0.1) - 5.9, 2) + Math.pow(high(0.1) - 6.1, 2));
        assertEquals(Math.sqrt(d), a.md.getDissimilarity(b.md), 1e-4);
    }
}
