/*
 * Base for fingerprints stored as an int array. It converts these words to and from bytes,
 * tab-separated decimal text, a 0/1 bit string and float arrays. It also computes the bitwise
 * dissimilarity metrics. All conversions share getBit's mapping of bit k to word k/32, counting
 * from the most significant bit. Subclasses supply only names and metric lists.
 */
package beldetia.descriptors;

import java.text.ParseException;
import java.util.StringTokenizer;

/**
 * A fingerprint of bits packed in int words: bit k is bit 31 - k%32 of word k/32, the order in
 * which {@link beldetia.descriptors.screen.ScreenMol2} writes its bytes. The metrics are named
 * by the subclasses: "Tanimoto", "Euclidean" and "Tversky".
 */
abstract class BinaryFingerprint extends MolecularDescriptor {

    /** The fingerprint words. */
    int[] fp = new int[0];

    BinaryFingerprint() {
    }

    BinaryFingerprint(BinaryFingerprint other) {
        super(other.params);
        fp = other.fp.clone();
    }

    @Override
    public void clear() {
        // Clears all bits. The size comes from the parameters' internal size, or the current
        // length is kept when there are no parameters.
        fp = new int[params == null ? fp.length : params.getInternalSize()];
    }

    /**
     * @return the number of set bits
     */
    public int getBrightness() {
        int n = 0;
        for (int w : fp) {
            n += Integer.bitCount(w);
        }
        return n;
    }

    /**
     * @return 4 bytes per word, most significant first
     */
    @Override
    public byte[] toData() {
        byte[] d = new byte[4 * fp.length];
        for (int i = 0; i < d.length; i++) {
            // Example: the word 0x01020304 becomes the bytes 01 02 03 04.
            d[i] = (byte) (fp[i / 4] >>> (24 - 8 * (i % 4)));
        }
        return d;
    }

    @Override
    public void fromData(byte[] data) {
        // Five bytes make two words; the fifth byte fills the top 8 bits of the second word, and
        // the rest of that word stays 0.
        fp = new int[(data.length + 3) / 4];
        for (int i = 0; i < data.length; i++) {
            fp[i / 4] |= (data[i] & 0xff) << (24 - 8 * (i % 4));
        }
    }

    /**
     * @return the words as decimal numbers separated by tabs
     */
    @Override
    public String toString() {
        return toDecimalString();
    }

    @Override
    public String toDecimalString() {
        StringBuilder sb = new StringBuilder();
        for (int w : fp) {
            if (sb.length() > 0) {
                sb.append('\t');
            }
            sb.append(w);
        }
        return sb.toString();
    }

    /**
     * Reads the words written by {@link #toDecimalString()}, separated by tabs or spaces.
     */
    @Override
    public void fromString(String s) throws ParseException {
        StringTokenizer st = new StringTokenizer(s, "\t ");
        // An empty or blank string yields zero words.
        int[] words = new int[st.countTokens()];
        try {
            for (int i = 0; i < words.length; i++) {
                words[i] = Integer.parseInt(st.nextToken());
            }
        } catch (NumberFormatException e) {
            throw new ParseException(s + " contains invalid numbers", 0);
        }
        // fp is replaced only after every token parses, so a ParseException leaves the old words
        // in place.
        fp = words;
    }

    /**
     * @return the bits as '0' and '1' characters
     */
    @Override
    public String toBinaryString() {
        StringBuilder sb = new StringBuilder(32 * fp.length);
        for (int k = 0; k < 32 * fp.length; k++) {
            sb.append(getBit(k) ? '1' : '0');
        }
        return sb.toString();
    }

    /**
     * @return one value per bit, 0 or 1
     */
    @Override
    public float[] toFloatArray() {
        float[] v = new float[32 * fp.length];
        for (int k = 0; k < v.length; k++) {
            v[k] = getBit(k) ? 1 : 0;
        }
        return v;
    }

    /**
     * Sets the bits whose values are not 0.
     */
    @Override
    public void fromFloatArray(float[] v) {
        // Rounds up to whole words: 33 values need 2 words, and the trailing 31 bits stay 0.
        fp = new int[(v.length + 31) / 32];
        for (int k = 0; k < v.length; k++) {
            if (v[k] != 0) {
                // Example: k=33 sets mask 1<<30 in word 1, the second bit from the top.
                fp[k / 32] |= 1 << (31 - k % 32);
            }
        }
    }

    boolean getBit(int k) {
        // k must be below 32 * fp.length, or the array index fails.
        return (fp[k / 32] & (1 << (31 - k % 32))) != 0;
    }

    /**
     * The dissimilarity with the metric of a parametrized metric of the configuration; Tversky
     * takes its weights from TverskyAlpha and TverskyBeta.
     */
    @Override
    public float getDissimilarity(MolecularDescriptor other, int metricIndex) {
        // The other descriptor must also be a BinaryFingerprint; anything else throws
        // ClassCastException.
        int[] o = ((BinaryFingerprint) other).fp;
        switch (selectMetric(metricIndex)) {
            case "Tanimoto":
                return Metrics.binaryTanimoto(fp, o);
            case "Euclidean":
                return Metrics.binaryEuclidean(fp, o);
            case "Tversky":
                // Tversky is the only metric that reads its weights, alpha and beta, from the
                // parameters.
                return Metrics.binaryTversky(fp, o, params.getTverskyAlpha(), params.getTverskyBeta());
            default:
                throw new IllegalArgumentException("Invalid metric index " + metricIndex);
        }
    }
}
