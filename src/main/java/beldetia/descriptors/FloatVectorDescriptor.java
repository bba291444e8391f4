/*
 * Base for descriptors that are a plain float array. It converts the values to and from big-endian
 * bytes, text and float arrays, and computes dissimilarity from the parameters' flags. Output text
 * is formatted with the parameters' decimal format.
 */
package beldetia.descriptors;

import java.nio.ByteBuffer;
import java.text.ParseException;
import java.util.StringTokenizer;

/**
 * A descriptor of float values. The metrics are named by the subclasses: "Euclidean" (weighted
 * and normalized as the parametrized metric says) and "Tanimoto".
 */
abstract class FloatVectorDescriptor extends MolecularDescriptor {

    /** The values. */
    float[] values = new float[0];

    FloatVectorDescriptor() {
    }

    FloatVectorDescriptor(FloatVectorDescriptor other) {
        super(other.params);
        values = other.values.clone();
    }

    @Override
    public void clear() {
        // Clears the values to zeros. The size comes from params.getLength(), or the current
        // length is kept without parameters.
        values = new float[params == null ? values.length : params.getLength()];
    }

    /**
     * @return 4 big-endian bytes per value
     */
    @Override
    public byte[] toData() {
        ByteBuffer b = ByteBuffer.allocate(4 * values.length);
        for (float v : values) {
            b.putFloat(v);
        }
        return b.array();
    }

    @Override
    public void fromData(byte[] data) {
        ByteBuffer b = ByteBuffer.wrap(data);
        // Trailing bytes that do not make a whole float are ignored; 10 bytes give 2 values.
        values = new float[data.length / 4];
        for (int i = 0; i < values.length; i++) {
            values[i] = b.getFloat();
        }
    }

    /**
     * @return the values separated by tabs
     */
    @Override
    public String toString() {
        return toDecimalString();
    }

    @Override
    public String toDecimalString() {
        StringBuilder sb = new StringBuilder();
        for (float v : values) {
            if (sb.length() > 0) {
                sb.append('\t');
            }
            // Formatting needs params to be set, or this throws NullPointerException.
            sb.append(params.getDecForm().format(v));
        }
        return sb.toString();
    }

    /**
     * Reads values separated by tabs or spaces.
     */
    @Override
    public void fromString(String s) throws ParseException {
        StringTokenizer st = new StringTokenizer(s, "\t ");
        float[] v = new float[st.countTokens()];
        try {
            for (int i = 0; i < v.length; i++) {
                v[i] = Float.parseFloat(st.nextToken());
            }
        } catch (NumberFormatException e) {
            throw new ParseException(s + " contains invalid numbers", 0);
        }
        // values changes only after every token parses.
        values = v;
    }

    @Override
    public float[] toFloatArray() {
        // Returns a copy, so changes by the caller do not reach the descriptor.
        return values.clone();
    }

    @Override
    public void fromFloatArray(float[] v) {
        values = v.clone();
    }

    @Override
    public float getDissimilarity(MolecularDescriptor other, int metricIndex) {
        // The other descriptor must be a FloatVectorDescriptor; anything else throws
        // ClassCastException.
        float[] o = ((FloatVectorDescriptor) other).values;
        switch (selectMetric(metricIndex)) {
            case "Euclidean":
                // isWeighted and isNormalized together choose one of four Euclidean variants;
                // Tanimoto ignores both flags.
                if (params.isWeighted()) {
                    return params.isNormalized() ? Metrics.weightedNormalizedEuclidean(values, o, params.getWeights())
                            : Metrics.weightedEuclidean(values, o, params.getWeights());
                }
                return params.isNormalized() ? Metrics.normalizedEuclidean(values, o) : Metrics.euclidean(values, o);
            case "Tanimoto":
                return Metrics.tanimoto(values, o);
            default:
                throw new IllegalArgumentException("Invalid metric index " + metricIndex);
        }
    }
}
