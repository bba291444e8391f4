/*
 * Groups the binary fingerprint calculators. The shared Binary base resolves the word range and
 * gets the three bit counts from Metrics.bitCounts, and each subclass turns those counts into a
 * similarity and a dissimilarity. The query comes from the SimilarityCalculator base and must be
 * set before any comparison. Constructors are package-private, so instances are created only
 * within this package.
 */
package beldetia.descriptors;

import com.beldetia.common.annotations.PublicApi;

/**
 * Similarity calculators on binary fingerprints packed in int words. Each compares the words
 * <code>from</code> (inclusive) to <code>to</code> (exclusive) of the query and the target; -1
 * for both means all words. The dissimilarity is 1 - similarity, except for the Euclidean
 * calculators, whose dissimilarity is the distance.
 */
@PublicApi
public final class SimilarityCalculators {

    private SimilarityCalculators() {
    }

    private abstract static class Binary extends SimilarityCalculator<int[]> {
        /**
         * Negative bounds are resolved on each call rather than here, because the default end
         * depends on the lengths of both arrays.
         */
        private final int from;
        private final int to;

        Binary(int from, int to) {
            this.from = from;
            this.to = to;
        }

        /**
         * @return bits only in the query, only in the target, in both, and the bits compared
         */
        int[] counts(int[] target) throws SimilarityException {
            if (query == null) {
                throw new SimilarityException("The query fingerprint is not set");
            }
            int start = from < 0 ? 0 : from;
            // Example: with -1 and -1, a 64-word query and a 32-word target compare words 0 to 31,
            // which is 1024 bits; explicit bounds are used as given.
            int end = to < 0 ? Math.min(query.length, target.length) : to;
            int[] c = Metrics.bitCounts(query, target, start, end);
            // The fourth entry is the number of bits compared, 32 per word; only the normalized
            // Euclidean uses it.
            return new int[] {c[0], c[1], c[2], 32 * (end - start)};
        }
    }

    public static class BinaryTanimoto extends Binary {
        BinaryTanimoto(int from, int to) {
            super(from, to);
        }

        @Override
        public float getSimilarity(int[] target) throws SimilarityException {
            int[] c = counts(target);
            int union = c[0] + c[1] + c[2];
            // Two fingerprints with no set bits in the range count as identical, similarity 1;
            // e.g. 3 bits only in the query, 2 only in the target and 5 in both give 5 / 10 = 0.5.
            return union == 0 ? 1 : (float) c[2] / union;
        }

        @Override
        public float getDissimilarity(int[] target) throws SimilarityException {
            return 1 - getSimilarity(target);
        }
    }

    /**
     * Similarity c / (c + weightQuery * (only in query) + weightTarget * (only in target)).
     */
    public static class BinaryTversky extends Binary {
        private final float weightQuery;
        private final float weightTarget;

        BinaryTversky(float weightQuery, float weightTarget, int from, int to) {
            super(from, to);
            this.weightQuery = weightQuery;
            this.weightTarget = weightTarget;
        }

        @Override
        public float getSimilarity(int[] target) throws SimilarityException {
            int[] c = counts(target);
            // With both weights 1 this equals Tanimoto; with counts 3, 2, 5 and both weights 0.5
            // it gives 5 / 7.5 ≈ 0.667.
            float denominator = c[2] + weightQuery * c[0] + weightTarget * c[1];
            // A zero denominator, e.g. no set bits at all, yields similarity 1.
            return denominator == 0 ? 1 : c[2] / denominator;
        }

        @Override
        public float getDissimilarity(int[] target) throws SimilarityException {
            return 1 - getSimilarity(target);
        }
    }

    /**
     * Distance: the square root of the number of differing bits; similarity 1 / (1 + distance).
     */
    public static class BinaryEuclidean extends Binary {
        BinaryEuclidean(int from, int to) {
            super(from, to);
        }

        @Override
        public float getSimilarity(int[] target) throws SimilarityException {
            // Distance 0 gives similarity 1, and the similarity falls toward 0 as the distance
            // grows.
            return 1 / (1 + getDissimilarity(target));
        }

        @Override
        public float getDissimilarity(int[] target) throws SimilarityException {
            int[] c = counts(target);
            // Example: 3 + 2 = 5 differing bits give sqrt(5) ≈ 2.236, and so a similarity of about
            // 0.309.
            return (float) Math.sqrt(c[0] + c[1]);
        }
    }

    /**
     * Distance: the square root of the share of differing bits; similarity 1 - distance.
     */
    public static class BinaryNormalizedEuclidean extends Binary {
        BinaryNormalizedEuclidean(int from, int to) {
            super(from, to);
        }

        @Override
        public float getSimilarity(int[] target) throws SimilarityException {
            return 1 - getDissimilarity(target);
        }

        @Override
        public float getDissimilarity(int[] target) throws SimilarityException {
            int[] c = counts(target);
            // An empty range (c[3] == 0) counts as distance 0; otherwise, e.g., 5 differing bits
            // out of 64 give sqrt(5 / 64) ≈ 0.280 and a similarity of about 0.720.
            return c[3] == 0 ? 0 : (float) Math.sqrt((double) (c[0] + c[1]) / c[3]);
        }
    }
}
