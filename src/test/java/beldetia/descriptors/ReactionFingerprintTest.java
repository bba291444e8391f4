/*
 * Checks the RF reaction fingerprint made through DescriptorGenerator against ScreenMol2 path
 * fingerprints. The first half of the int words must equal the fingerprint of the reactant side,
 * and the second half must equal that of the product side. Helpers import a reaction SMILES,
 * generate it, and repack ScreenMol2 bytes into int words so both can be compared word by word.
 * Further tests cover the Length parameter, the rejection of a molecule with no reaction arrow,
 * and the dissimilarity between two generated descriptors.
 */
package beldetia.descriptors;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.descriptors.screen.ScreenMol2;
import beldetia.formats.MolImporter;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.BitSet;

import org.junit.jupiter.api.Test;

/**
 * The reaction fingerprint through DescriptorGenerator: the reactant and product halves, the
 * length, the bit set order, a molecule that is no reaction, and the dissimilarity.
 */
class ReactionFingerprintTest {

    private static final String ESTERIFICATION = "CCO.CC(=O)O>>CCOC(C)=O";

    /**
     * Generates with default parameters and returns the generator, so tests can read its words,
     * its bit set or its md field.
     */
    private static DescriptorGenerator rf(String reaction) throws Exception {
        DescriptorGenerator g = new DescriptorGenerator("RF");
        g.generate(MolImporter.importMol(reaction));
        return g;
    }

    /** The path fingerprint of a molecule as int words, most significant byte first. */
    private static int[] words(String smiles, int bytes) throws Exception {
        byte[] fp = ScreenMol2.fingerprint(MolImporter.importMol(smiles), bytes, 7, 2, true);
        // ByteBuffer is big-endian by default, so bytes 0 to 3 become word 0 with byte 0 in its
        // top eight bits; 128 bytes give 32 words.
        IntBuffer b = ByteBuffer.wrap(fp).asIntBuffer();
        int[] w = new int[b.remaining()];
        b.get(w);
        return w;
    }

    @Test
    void halvesAreThePathFingerprintsOfReactantsAndProducts() throws Exception {
        DescriptorGenerator g = rf(ESTERIFICATION);
        int[] fp = g.getAsIntArray();
        // 2048 bits by default make 64 words, and each side of the reaction takes 32 of them,
        // matching words(..., 128).
        assertEquals(64, fp.length);
        assertArrayEquals(words("CCO.CC(=O)O", 128), Arrays.copyOfRange(fp, 0, 32));
        assertArrayEquals(words("CCOC(C)=O", 128), Arrays.copyOfRange(fp, 32, 64));
        // the halves differ: reactants and products are not mixed up
        assertTrue(!Arrays.equals(Arrays.copyOfRange(fp, 0, 32), Arrays.copyOfRange(fp, 32, 64)));
        // bit k is bit 31 - k % 32 of word k / 32
        BitSet bits = g.getAsBitSet();
        int count = 0;
        for (int k = 0; k < 2048; k++) {
            // Example: k = 33 falls in word 1, shifted right by 30; bit 0 of the BitSet is the
            // most significant bit of word 0.
            assertEquals((fp[k / 32] >>> (31 - k % 32) & 1) == 1, bits.get(k), "bit " + k);
            count += bits.get(k) ? 1 : 0;
        }
        // An all-zero fingerprint would pass the loop trivially, so at least one set bit is
        // required.
        assertTrue(count > 0);
    }

    @Test
    void lengthParameter() throws Exception {
        DescriptorGenerator g = new DescriptorGenerator("RF");
        g.setParameter("Length", "1024");
        g.generate(MolImporter.importMol(ESTERIFICATION));
        int[] fp = g.getAsIntArray();
        // 1024 bits make 32 words, so the product half starts at word 16 and matches a 64-byte
        // path fingerprint.
        assertEquals(32, fp.length);
        assertArrayEquals(words("CCOC(C)=O", 64), Arrays.copyOfRange(fp, 16, 32));
        // A length of 1000 is refused, while 1024 is accepted above.
        assertThrows(MDParametersException.class, () -> g.setParameter("Length", "1000"));
    }

    @Test
    void plainMoleculeIsRejected() {
        DescriptorGenerator g = new DescriptorGenerator("RF");
        // CCO has no reaction arrow, so generation must throw rather than return a fingerprint.
        assertThrows(MDGeneratorException.class, () -> g.generate(MolImporter.importMol("CCO")));
    }

    @Test
    void tanimotoDissimilarity() throws Exception {
        DescriptorGenerator a = rf(ESTERIFICATION);
        // Two descriptors generated from the same reaction are at distance 0.
        assertEquals(0, a.md.getDissimilarity(rf(ESTERIFICATION).md));
        float d = a.md.getDissimilarity(rf("CCO>>CC=O").md);
        // A different reaction must give a distance in (0, 1].
        assertTrue(d > 0 && d <= 1, "dissimilarity " + d);
    }
}
