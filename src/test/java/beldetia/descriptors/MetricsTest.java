/*
 * Checks each family of Metrics functions against small hand-computed cases. X and Y are packed
 * 32-bit words; U and V are value vectors shared by the value tests. Wherever a is 0.75 in an
 * asymmetric variant, what only x has weighs 1.5 and what only y has weighs 0.5.
 */
package beldetia.descriptors;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The dissimilarity metrics of {@link Metrics}, each family on a small hand-computed case.
 */
class MetricsTest {

    /** Packed bits: 3 common, 2 only in X, 3 only in Y, 64 bits in all. */
    private static final int[] X = {0xF0, 0x1};
    /**
     * X sets bits 4-7 of word 0 and bit 0 of word 1, while Y sets bits 2-5 and bits 0-1. Common:
     * 4, 5 and bit 0 of word 1. Only X: 6 and 7. Only Y: 2, 3 and bit 1 of word 1.
     */
    private static final int[] Y = {0x3C, 0x3};

    /** Values: &Sigma;min 4, &Sigma;max 7; differences x - y = -1, 0, 2. */
    private static final float[] U = {1, 2, 3};
    private static final float[] V = {2, 2, 1};

    @Test
    void binaryTanimotoAndTversky() {
        // 3 common bits over 3 + 2 + 3 = 8 bits set in either.
        assertEquals(1 - 3F / 8, Metrics.binaryTanimoto(X, Y), 1e-6);
        // Tversky with weights 1 for only-X and 0.5 for only-Y: 3 + 1·2 + 0.5·3 = 6.5.
        assertEquals(1 - 3 / 6.5, Metrics.binaryTversky(X, Y, 1, 0.5F), 1e-6);
        // a = 0.75 weighs what only X has by 1.5 and what only Y has by 0.5
        assertEquals(1 - 3 / 7.5, Metrics.binaryAsymmetricTanimoto(X, Y, 0.75F), 1e-6);
        assertEquals(0, Metrics.binaryTanimoto(X, X.clone()), 1e-6);
        // Two empty fingerprints must give 0, not the NaN that 0/0 would produce.
        assertEquals(0, Metrics.binaryTanimoto(new int[2], new int[2]), 1e-6);
    }

    @Test
    void binaryEuclidean() {
        // 5 differing bits give sqrt(5); the normalized form divides by the 64 bits of two words.
        assertEquals(Math.sqrt(5), Metrics.binaryEuclidean(X, Y), 1e-6);
        assertEquals(Math.sqrt(5.0 / 64), Metrics.binaryNormalizedEuclidean(X, Y), 1e-6);
        // 2 only-X bits weighted 1.5 and 3 only-Y bits weighted 0.5 give 4.5 under the root.
        assertEquals(Math.sqrt(2 * 1.5 + 3 * 0.5), Metrics.binaryAsymmetricEuclidean(X, Y, 0.75F), 1e-6);
        assertEquals(Math.sqrt((2 * 1.5 + 3 * 0.5) / 64), Metrics.binaryAsymmetricNormalizedEuclidean(X, Y, 0.75F), 1e-6);
        assertEquals(0, Metrics.binaryEuclidean(X, X.clone()), 1e-6);
        // bit 1 (only in x) weighs 4, bit 2 (only in y) 9, the other 30 bits 1: the weights
        // follow the bits from the most significant end
        int[] x = {0xC0000000};
        int[] y = {0xA0000000};
        float[] w = new float[32];
        Arrays.fill(w, 1);
        w[1] = 4;
        w[2] = 9;
        assertEquals(Math.sqrt(13), Metrics.binaryWeightedEuclidean(x, y, w), 1e-6);
        // Normalizing divides by the sum of all weights: 30·1 + 4 + 9 = 43.
        assertEquals(Math.sqrt(13.0 / 43), Metrics.binaryWeightedNormalizedEuclidean(x, y, w), 1e-6);
        assertEquals(Math.sqrt(4 * 1.5 + 9 * 0.5), Metrics.binaryWeightedAsymmetricEuclidean(x, y, w, 0.75F), 1e-6);
        // 4·1.5 + 9·0.5 = 10.5, divided by the weight sum of 43.
        assertEquals(Math.sqrt(10.5 / 43), Metrics.binaryWeightedAsymmetricNormalizedEuclidean(x, y, w, 0.75F), 1e-6);
    }

    @Test
    void valueTanimoto() {
        // Σmin = 1 + 2 + 1 = 4 and Σmax = 2 + 2 + 3 = 7.
        assertEquals(1 - 4F / 7, Metrics.tanimoto(U, V), 1e-6);
        // The int overload must give the same value as the float one.
        assertEquals(1 - 4F / 7, Metrics.tanimoto(new int[] {1, 2, 3}, new int[] {2, 2, 1}), 1e-6);
        // x exceeds y by 2, y exceeds x by 1
        assertEquals(1 - 4 / (4 + 1.5 * 2 + 0.5 * 1), Metrics.asymmetricTanimoto(U, V, 0.75F), 1e-6);
        // element 1 scaled by 1 + 2 * 1: x = 1 6 3, y = 2 6 1
        float[] h = {0, 1, 0};
        assertEquals(1 - 8F / 11, Metrics.scaledTanimoto(U, V, h, 2), 1e-6);
        // The scaled sums 8 and 11 plus the asymmetric weighting of the excesses: 8 + 1.5·2 +
        // 0.5·1 = 11.5.
        assertEquals(1 - 8 / 11.5, Metrics.scaledAsymmetricTanimoto(U, V, h, 2, 0.75F), 1e-6);
        assertEquals(0, Metrics.tanimoto(U, U.clone()), 1e-6);
        assertEquals(0, Metrics.tanimoto(new float[3], new float[3]), 1e-6);
    }

    @Test
    void valueEuclidean() {
        assertEquals(Math.sqrt(5), Metrics.euclidean(U, V), 1e-6);
        assertEquals(Math.sqrt(5), Metrics.euclidean(new int[] {1, 2, 3}, new int[] {2, 2, 1}), 1e-6);
        // The squared differences 1 + 0 + 4 = 5, divided by the vector length 3.
        assertEquals(Math.sqrt(5.0 / 3), Metrics.normalizedEuclidean(U, V), 1e-6);
        // The positive difference 2 squares to 4 and weighs 1.5; the negative difference -1
        // squares to 1 and weighs 0.5.
        assertEquals(Math.sqrt(1.5 * 4 + 0.5 * 1), Metrics.asymmetricEuclidean(U, V, 0.75F), 1e-6);
        assertEquals(Math.sqrt(6.5 / 3), Metrics.asymmetricNormalizedEuclidean(U, V, 0.75F), 1e-6);
        float[] w = {2, 1, 3};
        assertEquals(Math.sqrt(2 * 1 + 3 * 4), Metrics.weightedEuclidean(U, V, w), 1e-6);
        // Weighted squares 2·1 + 1·0 + 3·4 = 14, divided by the weight sum 6.
        assertEquals(Math.sqrt(14.0 / 6), Metrics.weightedNormalizedEuclidean(U, V, w), 1e-6);
        // Weight 2 on the -1 difference times 0.5 gives 1, and weight 3 on the +2 difference times
        // 1.5 gives 18, so 19 in all.
        assertEquals(Math.sqrt(2 * 0.5 + 3 * 4 * 1.5), Metrics.weightedAsymmetricEuclidean(U, V, w, 0.75F), 1e-6);
        assertEquals(Math.sqrt(19.0 / 6), Metrics.weightedAsymmetricNormalizedEuclidean(U, V, w, 0.75F), 1e-6);
        assertEquals(0, Metrics.weightedAsymmetricNormalizedEuclidean(U, U.clone(), w, 0.75F), 1e-6);
    }
}
