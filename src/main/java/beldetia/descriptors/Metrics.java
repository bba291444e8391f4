/*
 * Computes dissimilarities between descriptor vectors, given either as packed bit words or as
 * float and int values. Every public method is a thin wrapper that fixes some of the weights,
 * asymmetry factor, normalization and scaling, then delegates to one of three cores: binaryTversky
 * for bit Tanimoto and Tversky, scaledAsymmetricTanimoto for value Tanimoto, and
 * weightedAsymmetric for the Euclidean family. Binary Euclidean methods first unpack the bits into
 * 0 and 1 floats, and int methods first convert their values to float. Both vectors are read up to
 * the length of x, so y must be at least as long, and weight or hypothesis arrays must cover the
 * same count.
 */
package beldetia.descriptors;

import com.beldetia.common.annotations.PublicApi;

/**
 * Dissimilarity metrics of descriptor values. Every method gives 0 for identical inputs, and more
 * for more different ones.
 * <ul>
 * <li>Binary methods take bits packed in int words, bit i at word i/32, bit 31 - i%32.</li>
 * <li>The Tanimoto of value vectors is 1 - &Sigma;min(x,y) / &Sigma;max(x,y).</li>
 * <li>An asymmetry factor a weighs what only the first vector has by 2a and what only the second
 *     has by 2(1 - a), so 0.5 gives the symmetric metric.</li>
 * <li>Normalized Euclidean metrics divide the squared sum by the number of elements, or by the
 *     sum of the weights when weighted.</li>
 * <li>Scaled metrics multiply element i of both vectors by 1 + scaleFactor * hypothesis[i].</li>
 * </ul>
 */
@PublicApi
public final class Metrics {

    /**
     * Private so that the class is used only through its static methods.
     */
    private Metrics() {
    }

    //------------------------------------------------------------ binary

    public static float binaryTanimoto(int[] x, int[] y) {
        // An asymmetry factor of 0.5 turns into Tversky weights of 1 and 1, which is the plain
        // Tanimoto.
        return binaryAsymmetricTanimoto(x, y, 0.5F);
    }

    public static float binaryAsymmetricTanimoto(int[] x, int[] y, float a) {
        // Maps factor a to alpha 2a and beta 2(1 - a): a = 0.7 gives 1.4 and 0.6.
        return binaryTversky(x, y, 2 * a, 2 * (1 - a));
    }

    /**
     * 1 - c / (c + alpha * (only in x) + beta * (only in y)), c being the common bits.
     */
    public static float binaryTversky(int[] x, int[] y, float alpha, float beta) {
        // Example: x word 0b1100 and y word 0b1010 share one bit and each has one of its own, so
        // with alpha = beta = 1 the result is 1 - 1 / 3, about 0.667. Two all-zero vectors give 0.
        int[] c = bitCounts(x, y, 0, x.length);
        return ratioDissimilarity(c[2], alpha * c[0] + beta * c[1]);
    }

    /**
     * @return over the words start (inclusive) to end (exclusive): the bits only in x, only in y,
     *         and in both
     */
    static int[] bitCounts(int[] x, int[] y, int start, int end) {
        int[] c = new int[3];
        for (int i = start; i < end; i++) {
            // The three counts split every bit set in either word, so c[0] + c[1] + c[2] equals
            // the number of bits in x | y.
            c[0] += Integer.bitCount(x[i] & ~y[i]);
            c[1] += Integer.bitCount(~x[i] & y[i]);
            c[2] += Integer.bitCount(x[i] & y[i]);
        }
        return c;
    }

    public static float binaryEuclidean(int[] x, int[] y) {
        return binaryWeightedAsymmetric(x, y, null, 0.5F, false);
    }

    public static float binaryNormalizedEuclidean(int[] x, int[] y) {
        return binaryWeightedAsymmetric(x, y, null, 0.5F, true);
    }

    public static float binaryAsymmetricEuclidean(int[] x, int[] y, float a) {
        return binaryWeightedAsymmetric(x, y, null, a, false);
    }

    public static float binaryAsymmetricNormalizedEuclidean(int[] x, int[] y, float a) {
        return binaryWeightedAsymmetric(x, y, null, a, true);
    }

    public static float binaryWeightedEuclidean(int[] x, int[] y, float[] w) {
        return binaryWeightedAsymmetric(x, y, w, 0.5F, false);
    }

    public static float binaryWeightedNormalizedEuclidean(int[] x, int[] y, float[] w) {
        return binaryWeightedAsymmetric(x, y, w, 0.5F, true);
    }

    public static float binaryWeightedAsymmetricEuclidean(int[] x, int[] y, float[] w, float a) {
        return binaryWeightedAsymmetric(x, y, w, a, false);
    }

    public static float binaryWeightedAsymmetricNormalizedEuclidean(int[] x, int[] y, float[] w, float a) {
        return binaryWeightedAsymmetric(x, y, w, a, true);
    }

    private static float binaryWeightedAsymmetric(int[] x, int[] y, float[] w, float a, boolean normalized) {
        // Each int word expands to 32 floats, so a weight array must hold 32 entries per word.
        int bits = 32 * x.length;
        float[] xs = new float[bits];
        float[] ys = new float[bits];
        for (int i = 0; i < bits; i++) {
            // Bit i of the vector is the (31 - i % 32)-th bit of word i / 32, so bit 0 is the most
            // significant bit of the first word.
            int mask = 1 << (31 - i % 32);
            xs[i] = (x[i / 32] & mask) != 0 ? 1 : 0;
            ys[i] = (y[i / 32] & mask) != 0 ? 1 : 0;
        }
        return weightedAsymmetric(xs, ys, w, a, normalized);
    }

    //------------------------------------------------------------ Tanimoto of values

    public static float tanimoto(float[] x, float[] y) {
        return scaledAsymmetricTanimoto(x, y, null, 0, 0.5F);
    }

    public static float tanimoto(int[] x, int[] y) {
        return tanimoto(toFloat(x), toFloat(y));
    }

    public static float asymmetricTanimoto(float[] x, float[] y, float a) {
        return scaledAsymmetricTanimoto(x, y, null, 0, a);
    }

    public static float asymmetricTanimoto(int[] x, int[] y, float a) {
        return asymmetricTanimoto(toFloat(x), toFloat(y), a);
    }

    public static float scaledTanimoto(float[] x, float[] y, float[] hypothesis, float scaleFactor) {
        return scaledAsymmetricTanimoto(x, y, hypothesis, scaleFactor, 0.5F);
    }

    public static float scaledTanimoto(int[] x, int[] y, float[] hypothesis, float scaleFactor) {
        return scaledTanimoto(toFloat(x), toFloat(y), hypothesis, scaleFactor);
    }

    public static float scaledAsymmetricTanimoto(int[] x, int[] y, float[] hypothesis, float scaleFactor, float a) {
        return scaledAsymmetricTanimoto(toFloat(x), toFloat(y), hypothesis, scaleFactor, a);
    }

    public static float scaledAsymmetricTanimoto(float[] x, float[] y, float[] hypothesis, float scaleFactor, float a) {
        double common = 0;
        double onlyX = 0;
        double onlyY = 0;
        for (int i = 0; i < x.length; i++) {
            // Without a hypothesis every element keeps weight 1 and scaleFactor is ignored. With
            // one, the same scale multiplies the matching element of both vectors.
            double s = hypothesis == null ? 1 : 1 + scaleFactor * hypothesis[i];
            double xi = s * x[i];
            double yi = s * y[i];
            // The min goes to the common part, and only the excess of one side goes to that side's
            // own part. x = [2, 1] and y = [1, 3] give common 2, onlyX 1 and onlyY 2, so with a =
            // 0.5 the result is 1 - 2 / 5 = 0.6.
            common += Math.min(xi, yi);
            onlyX += Math.max(0, xi - yi);
            onlyY += Math.max(0, yi - xi);
        }
        return ratioDissimilarity(common, 2 * a * onlyX + 2 * (1 - a) * onlyY);
    }

    private static float ratioDissimilarity(double common, double rest) {
        // When both sums are zero, as for two zero vectors, the dissimilarity is 0 rather than a
        // division by zero.
        return common + rest == 0 ? 0 : (float) (1 - common / (common + rest));
    }

    //------------------------------------------------------------ Euclidean of values

    public static float euclidean(float[] x, float[] y) {
        return weightedAsymmetric(x, y, null, 0.5F, false);
    }

    public static float euclidean(int[] x, int[] y) {
        return euclidean(toFloat(x), toFloat(y));
    }

    public static float normalizedEuclidean(float[] x, float[] y) {
        return weightedAsymmetric(x, y, null, 0.5F, true);
    }

    public static float normalizedEuclidean(int[] x, int[] y) {
        return normalizedEuclidean(toFloat(x), toFloat(y));
    }

    public static float asymmetricEuclidean(float[] x, float[] y, float a) {
        return weightedAsymmetric(x, y, null, a, false);
    }

    public static float asymmetricEuclidean(int[] x, int[] y, float a) {
        return asymmetricEuclidean(toFloat(x), toFloat(y), a);
    }

    public static float asymmetricNormalizedEuclidean(float[] x, float[] y, float a) {
        return weightedAsymmetric(x, y, null, a, true);
    }

    public static float asymmetricNormalizedEuclidean(int[] x, int[] y, float a) {
        return asymmetricNormalizedEuclidean(toFloat(x), toFloat(y), a);
    }

    public static float weightedEuclidean(float[] x, float[] y, float[] w) {
        return weightedAsymmetric(x, y, w, 0.5F, false);
    }

    public static float weightedEuclidean(int[] x, int[] y, float[] w) {
        return weightedEuclidean(toFloat(x), toFloat(y), w);
    }

    public static float weightedNormalizedEuclidean(float[] x, float[] y, float[] w) {
        return weightedAsymmetric(x, y, w, 0.5F, true);
    }

    public static float weightedNormalizedEuclidean(int[] x, int[] y, float[] w) {
        return weightedNormalizedEuclidean(toFloat(x), toFloat(y), w);
    }

    public static float weightedAsymmetricEuclidean(float[] x, float[] y, float[] w, float a) {
        return weightedAsymmetric(x, y, w, a, false);
    }

    public static float weightedAsymmetricEuclidean(int[] x, int[] y, float[] w, float a) {
        return weightedAsymmetricEuclidean(toFloat(x), toFloat(y), w, a);
    }

    public static float weightedAsymmetricNormalizedEuclidean(float[] x, float[] y, float[] w, float a) {
        return weightedAsymmetric(x, y, w, a, true);
    }

    public static float weightedAsymmetricNormalizedEuclidean(int[] x, int[] y, float[] w, float a) {
        return weightedAsymmetricNormalizedEuclidean(toFloat(x), toFloat(y), w, a);
    }

    /**
     * The Euclidean family: sqrt(&Sigma; w_i f_i (x_i - y_i)^2), f_i being 2a where x_i &gt; y_i
     * and 2(1 - a) elsewhere; divided under the root by n (or &Sigma;w) when normalized.
     */
    private static float weightedAsymmetric(float[] x, float[] y, float[] w, float a, boolean normalized) {
        double sum = 0;
        double total = 0;
        for (int i = 0; i < x.length; i++) {
            double d = x[i] - y[i];
            double wi = w == null ? 1 : w[i];
            // A positive difference takes factor 2a, and a negative or zero one takes 2(1 - a);
            // zero differences add nothing either way. Example: x = [3, 1], y = [1, 1] and a = 0.7
            // give sum 1.4 * 4 = 5.6 and a result of about 2.366.
            sum += wi * (d > 0 ? 2 * a : 2 * (1 - a)) * d * d;
            total += wi;
        }
        // Without weights, total is the element count, so the same example normalized is sqrt(5.6
        // / 2), about 1.673. A zero total gives 0.
        if (normalized) {
            sum = total == 0 ? 0 : sum / total;
        }
        return (float) Math.sqrt(sum);
    }

    private static float[] toFloat(int[] v) {
        float[] f = new float[v.length];
        for (int i = 0; i < v.length; i++) {
            f[i] = v[i];
        }
        return f;
    }
}
