/*
 * Tests the scalar descriptors, each created through MolecularDescriptor.newInstance by name and
 * set up with a small XML configuration or null. The values helper generates the descriptor on
 * each of three molecules, takes the first float, and checks that toString parses to the same
 * value. Expected values are worked out by hand from the formulas, as the TPSA sums show. The
 * parameter classes HBParameters and LDParameters must reject wrong elements, unknown atom types
 * and pH values outside the bounds. Dissimilarity between two generated descriptors is their
 * absolute difference.
 */
package beldetia.descriptors.scalars;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.descriptors.MDParametersException;
import beldetia.descriptors.MolecularDescriptor;
import beldetia.formats.MolImporter;

import org.junit.jupiter.api.Test;

/**
 * The seven scalar descriptors created by name and set up with setParameters: their values on
 * ethanol, aspirin and caffeine, toString, the errors of their parameter classes and the
 * absolute difference as dissimilarity.
 */
class ScalarDescriptorsTest {

    /**
     * Ethanol, aspirin and caffeine, in the order of every expected-value array below.
     */
    private static final String[] MOLS = {"CCO", "CC(=O)OC1=CC=CC=C1C(=O)O", "CN1C=NC2=C1C(=O)N(C)C(=O)N2C"};

    /**
     * Wraps one ScalarDescriptor element with the given attributes in the configuration document
     * that the parameter classes parse.
     */
    private static String config(String attributes) {
        return "<ScalarDescriptorConfiguration><ScalarDescriptors><ScalarDescriptor " + attributes
                + "/></ScalarDescriptors></ScalarDescriptorConfiguration>";
    }

    private static String hbond(String type) {
        return config("Name=\"HBond\" AtomType=\"" + type + "\" pH=\"7.4\"");
    }

    /** The values of a descriptor on ethanol, aspirin and caffeine. */
    private static float[] values(String name, String config) throws Exception {
        MolecularDescriptor d = MolecularDescriptor.newInstance(name);
        d.setParameters(config);
        float[] v = new float[MOLS.length];
        for (int i = 0; i < MOLS.length; i++) {
            d.generate(MolImporter.importMol(MOLS[i]));
            // Only the first float is used, and toString must give the same value within 1e-5.
            v[i] = d.toFloatArray()[0];
            assertEquals(v[i], Float.parseFloat(d.toString()), 1e-5F, name + " toString");
        }
        return v;
    }

    private static void assertValues(float[] expected, float[] actual, float delta) {
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], actual[i], delta, MOLS[i]);
        }
    }

    @Test
    void heavyAtoms() throws Exception {
        // Heavy atoms: ethanol C2O = 3, aspirin C9O4 = 13 and caffeine C8N4O2 = 14; a null
        // configuration uses the defaults.
        assertValues(new float[] {3, 13, 14}, values("Heavy", null), 0);
    }

    @Test
    void mass() throws Exception {
        // Average masses within 0.01 of C2H6O, C9H8O4 and C8H10N4O2.
        assertValues(new float[] {46.07F, 180.16F, 194.19F}, values("Mass", null), 0.01F);
    }

    @Test
    void topologicalPolarSurfaceArea() throws Exception {
        // Ertl: OH 20.23; aspirin 2 C=O 17.07 + OH + ester O 9.23; caffeine (both rings aromatic):
        // 2 C=O + n(:*):* 12.89 + 3 n(-*)(:*):* 4.93 = 61.82
        assertValues(new float[] {20.23F, 63.6F, 61.82F}, values("TPSA", null), 0.01F);
    }

    @Test
    void hBondDonorsAndAcceptors() throws Exception {
        // The donors are the OH of ethanol and of aspirin; caffeine has no N–H or O–H.
        assertValues(new float[] {1, 1, 0}, values("HDon", hbond("Donor")), 0);
        // aspirin: the aryl ester O is no acceptor; caffeine: 2 C=O and the imidazole N=C
        assertValues(new float[] {1, 3, 3}, values("HAcc", hbond("Acceptor")), 0);
    }

    @Test
    void logPAndLogD() throws Exception {
        float[] logP = values("LogP", null);
        // ethanol is hydrophilic, aspirin more lipophilic
        assertTrue(logP[0] < 0.5F && logP[1] > logP[0], java.util.Arrays.toString(logP));
        // no pKa prediction: logD is the logP at every pH
        float[] logD = values("LogD", config("Name=\"LogD\" pH=\"7.4\" LowerBound=\"0\" UpperBound=\"14\""));
        assertValues(logP, logD, 1e-5F);
    }

    @Test
    void parameterErrors() {
        // Refused: a LogD element given to the HDon descriptor, an unknown AtomType, a lower bound
        // above the upper one, a pH below the given bounds, a pH of 14.5 with no bounds given, and
        // a document with another root element.
        assertThrows(MDParametersException.class,
                () -> values("HDon", config("Name=\"LogD\" pH=\"7.4\"")));
        assertThrows(MDParametersException.class, () -> new HBParameters(hbond("Donator")));
        assertThrows(MDParametersException.class,
                () -> new LDParameters(config("Name=\"LogD\" LowerBound=\"8\" UpperBound=\"4\" pH=\"6\"")));
        assertThrows(MDParametersException.class,
                () -> new LDParameters(config("Name=\"LogD\" LowerBound=\"5\" UpperBound=\"9\" pH=\"4\"")));
        assertThrows(MDParametersException.class,
                () -> new LDParameters(config("Name=\"LogD\" pH=\"14.5\"")));
        assertThrows(MDParametersException.class, () -> new HBParameters("<Other/>"));
    }

    @Test
    void dissimilarityIsTheAbsoluteDifference() throws Exception {
        // The HBond configuration lists no metric: the absolute difference needs none.
        MolecularDescriptor a = MolecularDescriptor.newInstance("HAcc");
        MolecularDescriptor b = MolecularDescriptor.newInstance("HAcc");
        a.setParameters(hbond("Acceptor"));
        b.setParameters(hbond("Acceptor"));
        a.generate(MolImporter.importMol(MOLS[0]));
        b.generate(MolImporter.importMol(MOLS[1]));
        // Ethanol has 1 acceptor and aspirin 3, so |1 − 3| = 2 in both directions, and a clone is
        // at 0 from its original.
        assertEquals(2, a.getDissimilarity(b));
        assertEquals(2, b.getDissimilarity(a));
        assertEquals(0, a.getDissimilarity(a.clone()));
    }
}
