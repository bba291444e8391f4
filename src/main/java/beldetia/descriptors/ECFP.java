/*
 * Holds an ECFP as a sorted identifier list, optionally with parallel counts, and folds it into
 * bits only when bits are needed. ECFPGenerator fills it through setIdentifiers. Every other
 * setter also resets the cached bit array, so requireBinaryVector always folds the current
 * identifiers. Dissimilarity chooses between folded counts and folded bits, depending on whether
 * both sides keep counts. The bytes, text and float forms each write a different view: raw
 * identifiers, identifiers with counts, or folded values.
 */
package beldetia.descriptors;

import com.beldetia.common.annotations.PublicApi;

import java.nio.ByteBuffer;
import java.text.ParseException;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Extended connectivity fingerprint: the sorted distinct identifiers of the atom environments of
 * a molecule (with their counts when {@link ECFPParameters#getKeepCounts()}), and their folding
 * into a bit vector of {@link ECFPParameters#getLength()} bits.
 */
@PublicApi
public class ECFP extends MolecularDescriptor {

    private static final String[] METRICS = {"Tanimoto", "Euclidean"};
    /**
     * The thresholds pair by index: Tanimoto 0.5, Euclidean 10.
     */
    private static final float[] THRESHOLDS = {0.5F, 10F};
    private static final List<String> ALIAS_NAMES = DescriptorFactory.toLowerCase(
            "ECFP", "ECFP fingerprint", "ECFP");

    /** Sorted distinct identifiers. */
    int[] ids = new int[0];

    /** Occurrences of each identifier, or null when counts are not kept. */
    int[] counts = null;

    /** The folded bits, in the bit order of the chemical fingerprint; null until needed. */
    int[] fp = null;

    public ECFP() {
    }

    public ECFP(ECFPParameters params) {
        super(params);
    }

    private ECFP(ECFP other) {
        super(other.params);
        ids = other.ids.clone();
        counts = other.counts == null ? null : other.counts.clone();
        fp = other.fp == null ? null : other.fp.clone();
    }

    @Override
    public ECFP clone() {
        return new ECFP(this);
    }

    @Override
    public String getName() {
        return "ECFP fingerprint";
    }

    @Override
    public String getShortName() {
        return "ECFP";
    }

    @Override
    public String getParametersClassName() {
        return ECFPParameters.class.getName();
    }

    @Override
    List<String> getAliasNames() {
        return ALIAS_NAMES;
    }

    static boolean isEcfpType(String name) {
        return ALIAS_NAMES.contains(name.toLowerCase());
    }

    /**
     * Sets the identifiers from identifier → occurrence pairs in ascending order.
     */
    void setIdentifiers(Map<Integer, Integer> occurrences) {
        boolean keepCounts = ((ECFPParameters) params).getKeepCounts();
        ids = new int[occurrences.size()];
        // Counts are kept only when the parameters ask for them; otherwise counts stays null and
        // every identifier counts once when folded.
        counts = keepCounts ? new int[ids.length] : null;
        int i = 0;
        // Identifiers are stored in the map's iteration order, so the map must iterate ascending
        // (ECFPGenerator passes a TreeMap).
        for (Map.Entry<Integer, Integer> e : occurrences.entrySet()) {
            ids[i] = e.getKey();
            if (keepCounts) {
                counts[i] = e.getValue();
            }
            i++;
        }
        // Drops the cached bits so the next folding uses the new identifiers.
        fp = null;
    }

    /**
     * Folds the identifiers into {@link #fp} unless that is done already.
     */
    void requireBinaryVector() {
        if (fp == null) {
            // fold yields 0 to getModulo()-1, so the modulo must not exceed 32 * (getLength() /
            // 32), or the word index runs past the array.
            fp = new int[params.getLength() / 32];
            for (int id : ids) {
                int bit = fold(id);
                fp[bit / 32] |= 1 << (31 - bit % 32);
            }
        }
    }

    private int fold(int id) {
        // floorMod keeps negative hashes in range: with modulo 1024, id -7 folds to bit 1017.
        return Math.floorMod(id, ((ECFPParameters) params).getModulo());
    }

    /**
     * @return per folded bit, the occurrences (with counts) or the number of identifiers folded there
     */
    private int[] foldedCounts() {
        int[] v = new int[params.getLength()];
        for (int i = 0; i < ids.length; i++) {
            // Identifiers that fold onto the same bit add up. Counts 2 and 3 on one bit give 5;
            // without counts, two identifiers give 2.
            v[fold(ids[i])] += counts == null ? 1 : counts[i];
        }
        return v;
    }

    @Override
    public void clear() {
        ids = new int[0];
        counts = null;
        fp = null;
    }

    /**
     * @return the number of identifiers, the identifiers, then their counts when kept, as
     *         big-endian ints
     */
    @Override
    public byte[] toData() {
        // Example: three identifiers with counts take 4 * (1 + 3 + 3) = 28 bytes.
        ByteBuffer b = ByteBuffer.allocate(4 * (1 + ids.length + (counts == null ? 0 : counts.length)));
        b.putInt(ids.length);
        for (int id : ids) {
            b.putInt(id);
        }
        if (counts != null) {
            for (int c : counts) {
                b.putInt(c);
            }
        }
        return b.array();
    }

    @Override
    public void fromData(byte[] data) {
        ByteBuffer b = ByteBuffer.wrap(data);
        ids = new int[b.getInt()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = b.getInt();
        }
        // Counts are read only when at least one int per identifier remains after the identifiers.
        // Data written without counts, or with zero identifiers, leaves counts null.
        counts = b.remaining() >= 4 * ids.length && ids.length > 0 ? new int[ids.length] : null;
        for (int i = 0; counts != null && i < counts.length; i++) {
            counts[i] = b.getInt();
        }
        fp = null;
    }

    /**
     * @return the identifiers separated by tabs, each followed by ":count" when counts are kept
     */
    @Override
    public String toString() {
        return toDecimalString();
    }

    @Override
    public String toDecimalString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            if (i > 0) {
                sb.append('\t');
            }
            sb.append(ids[i]);
            if (counts != null) {
                sb.append(':').append(counts[i]);
            }
        }
        return sb.toString();
    }

    /**
     * Reads what {@link #toDecimalString()} writes.
     */
    @Override
    public void fromString(String s) throws ParseException {
        StringTokenizer st = new StringTokenizer(s, "\t ");
        int n = st.countTokens();
        int[] newIds = new int[n];
        int[] newCounts = null;
        try {
            for (int i = 0; i < n; i++) {
                String token = st.nextToken();
                int colon = token.indexOf(':');
                if (colon >= 0) {
                    // The first token with a colon creates the counts array. Tokens without a
                    // colon keep count 0, so "5:2\t9" gives ids {5, 9} and counts {2, 0}.
                    newCounts = newCounts == null ? new int[n] : newCounts;
                    newCounts[i] = Integer.parseInt(token.substring(colon + 1));
                    token = token.substring(0, colon);
                }
                newIds[i] = Integer.parseInt(token);
            }
        } catch (NumberFormatException e) {
            throw new ParseException(s + " contains invalid numbers", 0);
        }
        // The fields change only after every token parses; on a ParseException the old identifiers
        // stay.
        ids = newIds;
        counts = newCounts;
        fp = null;
    }

    /**
     * @return per folded bit, the occurrences folded there (counts kept) or 0/1
     */
    @Override
    public float[] toFloatArray() {
        int[] c = foldedCounts();
        float[] v = new float[c.length];
        for (int i = 0; i < c.length; i++) {
            // Without counts, a bit hit by several identifiers is clamped to 1.
            v[i] = counts == null ? Math.min(c[i], 1) : c[i];
        }
        return v;
    }

    /**
     * @throws UnsupportedOperationException always: the identifiers cannot be recovered from
     *         folded values
     */
    @Override
    public void fromFloatArray(float[] v) {
        throw new UnsupportedOperationException("The identifiers cannot be recovered from folded values.");
    }

    @Override
    public String[] getDissimilarityMetrics() {
        return METRICS;
    }

    @Override
    public float[] getDefaultDissimilarityMetricThresholds() {
        return THRESHOLDS;
    }

    /**
     * Tanimoto or Euclidean of the folded vectors: of the counts when both descriptors keep
     * counts, of the bits otherwise.
     */
    @Override
    public float getDissimilarity(MolecularDescriptor other, int metricIndex) {
        String metric = selectMetric(metricIndex);
        ECFP o = (ECFP) other;
        // Counts are compared only when both sides keep them; if either lacks counts, both are
        // compared as bits.
        boolean withCounts = counts != null && o.counts != null;
        requireBinaryVector();
        o.requireBinaryVector();
        switch (metric) {
            case "Tanimoto":
                return withCounts ? Metrics.tanimoto(foldedCounts(), o.foldedCounts()) : Metrics.binaryTanimoto(fp, o.fp);
            case "Euclidean":
                return withCounts ? Metrics.euclidean(foldedCounts(), o.foldedCounts()) : Metrics.binaryEuclidean(fp, o.fp);
            default:
                throw new IllegalArgumentException("Invalid metric index " + metricIndex);
        }
    }
}
