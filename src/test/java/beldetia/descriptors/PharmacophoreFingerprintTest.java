/*
 * Generates the pharmacophore fingerprint through DescriptorGenerator and checks whole value
 * vectors against hand counts. The vector holds 21 unordered type pairs of the six default types,
 * each with one bin per distance from min to max. The default range 1 to 10 gives 210 values. The
 * pair index runs through (0,0) to (0,5), then (1,1) to (1,5), and so on up to (5,5) at 20.
 */
package beldetia.descriptors;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolImporter;

import org.junit.jupiter.api.Test;

/**
 * The pharmacophore fingerprint through DescriptorGenerator: counts per (type pair, distance)
 * checked by hand against the default types Acceptor 0, Donor 1, Aromatic 2, Positive 3,
 * Negative 4, Hydrophobic 5; value index = pair * bins + distance - min, pairs (0,0), (0,1) ...
 */
class PharmacophoreFingerprintTest {

    /** Pair indexes of the default six types. */
    private static final int ACC_ACC = 0, ACC_DON = 1, ACC_HYD = 5, DON_DON = 6, DON_HYD = 10, ARO_ARO = 11,
            HYD_HYD = 20;

    private static DescriptorGenerator pf(String smiles) throws Exception {
        DescriptorGenerator g = new DescriptorGenerator("PF");
        g.generate(MolImporter.importMol(smiles));
        return g;
    }

    private static float sum(float[] v) {
        float s = 0;
        for (float x : v) {
            s += x;
        }
        return s;
    }

    @Test
    void ethanolCountsByHand() throws Exception {
        // C0-C1-O2: O is acceptor and donor, both C hydrophobic; 21 pairs x 10 distances
        DescriptorGenerator g = pf("CCO");
        float[] v = g.getAsFloatArray();
        // 21 type pairs times 10 distances.
        assertEquals(210, v.length);
        float[] expected = new float[210];
        expected[HYD_HYD * 10] = 1;       // C0-C1, distance 1
        expected[ACC_HYD * 10] = 1;       // C1-O2, distance 1
        expected[ACC_HYD * 10 + 1] = 1;   // C0-O2, distance 2
        // O2 is also a donor, so the donor-hydrophobic pair repeats the acceptor-hydrophobic
        // counts at distances 1 and 2.
        expected[DON_HYD * 10] = 1;
        expected[DON_HYD * 10 + 1] = 1;
        assertArrayEquals(expected, v);
        int[] ints = g.getAsIntArray();
        assertEquals(210, ints.length);
        assertEquals(1, ints[DON_HYD * 10 + 1]);
        // The string form lists every value, zeros included, as whole numbers separated by tabs.
        String[] s = g.getAsString().split("\t");
        assertEquals(210, s.length);
        assertEquals("1", s[HYD_HYD * 10]);
        assertEquals("0", s[0]);
    }

    @Test
    void typePairsCountOncePerAtomPairAndAromaticRing() throws Exception {
        // two O (acceptor + donor) at distance 3: (acc,don) and (don,acc) are one type pair
        float[] v = pf("OCCO").getAsFloatArray();
        // The two O atoms are 3 bonds apart, so bin 2. (acc,don) and (don,acc) fall into one
        // unordered pair and count once, not twice.
        assertEquals(1, v[ACC_ACC * 10 + 2]);
        assertEquals(1, v[ACC_DON * 10 + 2]);
        assertEquals(1, v[DON_DON * 10 + 2]);
        // benzoic acid: Kekulé input is aromatized; ring pairs at distance 1, 2, 3: 6, 6, 3
        float[] b = pf("OC(=O)C1=CC=CC=C1").getAsFloatArray();
        assertEquals(6, b[ARO_ARO * 10]);
        assertEquals(6, b[ARO_ARO * 10 + 1]);
        assertEquals(3, b[ARO_ARO * 10 + 2]);
        // No two atoms of a six-membered ring are more than 3 bonds apart.
        assertEquals(0, b[ARO_ARO * 10 + 3]);
        assertNotEquals(sum(pf("CCO").getAsFloatArray()), sum(b));
    }

    @Test
    void distanceRangeSetsLengthAndOffset() throws Exception {
        DescriptorGenerator g = new DescriptorGenerator("PF");
        g.setParameter("MaxDistance", "5");
        g.generate(MolImporter.importMol("CCO"));
        // With the default minimum of 1 and MaxDistance 5, there are 5 bins per pair.
        assertEquals(21 * 5, g.getAsFloatArray().length);
        g.setParameter("MinDistance", "2");
        g.setParameter("MaxDistance", "3");
        g.generate(MolImporter.importMol("CCO"));
        float[] v = g.getAsFloatArray();
        // A range of 2 to 3 gives 2 bins, and distance d goes to bin d - 2.
        assertEquals(21 * 2, v.length);
        // only the distance-2 pairs C0-O2 remain, in bin 0
        assertEquals(1, v[ACC_HYD * 2]);
        assertEquals(1, v[DON_HYD * 2]);
        assertEquals(2, sum(v));
    }

    @Test
    void badConfigurationsAreRejected() {
        String frame = "<PharmacophoreFingerprintConfiguration><PharmacophoreDefinition>"
                + "<PharmacophoreFingerprintParameters MinDistance=\"%s\" MaxDistance=\"%s\"/>"
                + "<AtomType Name=\"X\">%s</AtomType></PharmacophoreDefinition>"
                + "</PharmacophoreFingerprintConfiguration>";
        // Rejected at construction: an unknown function, a minimum above the maximum, a minimum of
        // 0, and a non-numeric maximum.
        assertThrows(MDParametersException.class,
                () -> new DescriptorGenerator("PF", String.format(frame, "1", "5", "nosuchfunction()")));
        assertThrows(MDParametersException.class,
                () -> new DescriptorGenerator("PF", String.format(frame, "5", "2", "donor()")));
        assertThrows(MDParametersException.class,
                () -> new DescriptorGenerator("PF", String.format(frame, "0", "2", "donor()")));
        assertThrows(MDParametersException.class,
                () -> new DescriptorGenerator("PF", String.format(frame, "1", "x", "donor()")));
    }

    @Test
    void euclideanDissimilarity() throws Exception {
        DescriptorGenerator a = pf("CCO");
        // getDissimilarity without a metric index uses the descriptor's default metric, and
        // identical molecules give 0.
        assertEquals(0, a.md.getDissimilarity(pf("CCO").md));
        // ethanol vs ethane: the four C-O values differ by 1 each, so sqrt(4) = 2
        assertEquals(2, a.md.getDissimilarity(pf("CC").md), 1e-6);
        // Benzoic acid differs from ethanol in more values, so it lies farther than ethane does.
        assertTrue(a.md.getDissimilarity(pf("OC(=O)C1=CC=CC=C1").md) > 2);
    }
}
