/*
 * Tests the similarity calculators that SimilarityCalculatorFactory builds from parameter strings,
 * applied to two fixed two-word bit fingerprints. A query is set first and then compared with a
 * target. Optional from/to arguments restrict the comparison to a range of int words. Each
 * expected value is the metric formula applied to the overlap counts of Q and T. The strings mix
 * positional forms such as "TVERSKY;0.5;0.5" with named Key=value pairs, and malformed mixes must
 * fail to parse.
 */
package beldetia.descriptors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.text.ParseException;

import org.junit.jupiter.api.Test;

/**
 * Similarity calculators made by {@link SimilarityCalculatorFactory} from their parameter
 * strings, on bit fingerprints packed in int words.
 */
class SimilarityCalculatorFactoryTest {

    /** Query and target: 3 common bits, 2 only in the query, 3 only in the target. */
    private static final int[] Q = {0xF0, 0x1};
    /**
     * Q holds bits 4 to 7 of word 0 and bit 0 of word 1, and T holds bits 2 to 5 and bits 0 and 1;
     * their common bits are 4, 5 and bit 0 of word 1.
     */
    private static final int[] T = {0x3C, 0x3};

    /**
     * from and to pick a range of words; -1 for both, as in the one-argument form, compares the
     * whole arrays.
     */
    private static float similarity(String params, int from, int to) throws Exception {
        SimilarityCalculator<int[]> c = SimilarityCalculatorFactory.create(params, from, to);
        c.setQueryFingerprint(Q);
        return c.getSimilarity(T);
    }

    private static float similarity(String params) throws Exception {
        return similarity(params, -1, -1);
    }

    @Test
    void tanimoto() throws Exception {
        SimilarityCalculator<int[]> c = SimilarityCalculatorFactory.create("TANIMOTO");
        c.setQueryFingerprint(Q);
        // Tanimoto is common / (common + query only + target only) = 3 / (3 + 2 + 3), and the
        // dissimilarity is 1 minus that.
        assertEquals(3F / 8, c.getSimilarity(T), 1e-6);
        assertEquals(5F / 8, c.getDissimilarity(T), 1e-6);
        assertEquals(0, c.getDissimilarity(Q), 1e-6);
        assertEquals(3F / 8, similarity("default"), 1e-6);
        assertEquals(3F / 8, similarity("Metrics=Tanimoto"), 1e-6);
        // Two empty fingerprints count as identical, with similarity 1 rather than 0/0.
        c.setQueryFingerprint(new int[2]);
        assertEquals(1, c.getSimilarity(new int[2]), 1e-6);
    }

    @Test
    void euclidean() throws Exception {
        SimilarityCalculator<int[]> c = SimilarityCalculatorFactory.create("EUCLIDEAN");
        c.setQueryFingerprint(Q);
        // Five differing bits give a distance of √5, and the similarity is derived as 1 / (1 +
        // distance).
        assertEquals(Math.sqrt(5), c.getDissimilarity(T), 1e-6);
        assertEquals(1 / (1 + Math.sqrt(5)), c.getSimilarity(T), 1e-6);
        c = SimilarityCalculatorFactory.create("Metrics=NORMALIZED_EUCLIDEAN");
        c.setQueryFingerprint(Q);
        // Normalised over the 64 bits of two words: √(5/64), with a similarity of 1 minus that.
        assertEquals(Math.sqrt(5.0 / 64), c.getDissimilarity(T), 1e-6);
        assertEquals(1 - Math.sqrt(5.0 / 64), c.getSimilarity(T), 1e-6);
    }

    @Test
    void tverskyWeights() throws Exception {
        SimilarityCalculator<int[]> c = SimilarityCalculatorFactory.create("TVERSKY;0.5;0.5");
        c.setQueryFingerprint(Q);
        // Tversky is 3 / (3 + 0.5·2 + 0.5·3) = 3 / 5.5, with the query weight applied to the
        // query-only bits.
        assertEquals(3 / 5.5, c.getSimilarity(T), 1e-6);
        assertEquals(1 - 3 / 5.5, c.getDissimilarity(T), 1e-6);
        // A comma as the decimal separator is read like a point.
        assertEquals(3 / 5.5, similarity("TVERSKY;0,5;0,5"), 1e-6);
        // Presets: DICE uses weights 0.5 and 0.5, SUBSTRUCTURE 3/(3+2) uses 1 and 0, and
        // SUPERSTRUCTURE 3/(3+3) uses 0 and 1.
        assertEquals(3 / 5.5, similarity("DICE"), 1e-6);
        assertEquals(3F / 5, similarity("SUBSTRUCTURE"), 1e-6);
        assertEquals(3F / 6, similarity("SUPERSTRUCTURE"), 1e-6);
        // Named weights give 3 / (3 + 1·2 + 0.5·3) = 3 / 6.5.
        assertEquals(3 / 6.5, similarity("Metrics=TVERSKY;tverskyWeightForQuery=1;tverskyWeightForTarget=0.5"), 1e-6);
        // a weight after the metric overrides its preset, one before it is overwritten by it
        assertEquals(3F / 7, similarity("Metrics=DICE;tverskyWeightForTarget=1"), 1e-6);
        // Worked: DICE with a target weight of 1 gives 3/(3+1+3) = 3/7, while a query weight of
        // 0.5 set before SUBSTRUCTURE is lost, leaving 3/5.
        assertEquals(3F / 5, similarity("tverskyWeightForQuery=0.5;Metrics=SUBSTRUCTURE"), 1e-6);
    }

    @Test
    void wordRanges() throws Exception {
        // Words 0 to 1, with the end excluded, compare word 0 only: 2 common, 2 in the query only
        // and 2 in the target only, so 2/6.
        assertEquals(2F / 6, similarity("TANIMOTO", 0, 1), 1e-6);
        // Word 1 alone has one common bit and one bit only in the target, so 1/2; normalised
        // Euclidean then divides by its 32 bits.
        assertEquals(1F / 2, similarity("TANIMOTO", 1, 2), 1e-6);
        assertEquals(1 - Math.sqrt(1.0 / 32), similarity("NORMALIZED_EUCLIDEAN", 1, 2), 1e-6);
    }

    @Test
    void malformedParameters() throws Exception {
        // Rejected: a positional metric followed by a named weight, a metric named twice, and a
        // weight named twice.
        assertThrows(ParseException.class, () -> SimilarityCalculatorFactory.create("TVERSKY;tverskyWeightForQuery=0.5"));
        assertThrows(ParseException.class, () -> SimilarityCalculatorFactory.create("Metrics=TANIMOTO;Metrics=EUCLIDEAN"));
        assertThrows(ParseException.class, () -> SimilarityCalculatorFactory.create(
                "Metrics=TVERSKY;tverskyWeightForQuery=0.5;tverskyWeightForQuery=1"));
        SimilarityCalculator<int[]> c = SimilarityCalculatorFactory.create("TANIMOTO");
        // A calculator with no query fingerprint set throws when it is used.
        assertThrows(SimilarityException.class, () -> c.getSimilarity(T));
    }
}
