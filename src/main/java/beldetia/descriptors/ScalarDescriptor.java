/*
 * Holds one float per molecule, with conversions to and from bytes, text and float arrays, and a
 * dissimilarity that is the absolute difference of two values. Parameters come from SDParameters
 * and must be set before toDecimalString; subclasses compute descrValue themselves.
 */
package beldetia.descriptors;

import com.beldetia.common.annotations.PublicApi;

import java.nio.ByteBuffer;
import java.text.ParseException;
import java.util.List;

/**
 * A descriptor of one value per molecule. The scalar descriptors of
 * <code>beldetia.descriptors.scalars</code> compute it; the dissimilarity of two values is their
 * absolute difference.
 */
@PublicApi
public class ScalarDescriptor extends MolecularDescriptor {

    /**
     * Parallel to THRESHOLDS: a single Euclidean metric with threshold 1.
     */
    private static final String[] METRICS = {"Euclidean"};
    private static final float[] THRESHOLDS = {1F};

    /** The value of the descriptor. */
    protected float descrValue;

    public ScalarDescriptor() {
    }

    protected ScalarDescriptor(SDParameters params) {
        super(params);
    }

    protected ScalarDescriptor(String params) {
        setParameters(params);
    }

    /**
     * Copy constructor; the parameters are shared.
     */
    protected ScalarDescriptor(ScalarDescriptor sd) {
        super(sd.params);
        // Only the value and the parameter reference are copied.
        descrValue = sd.descrValue;
    }

    @Override
    public MolecularDescriptor clone() {
        return new ScalarDescriptor(this);
    }

    @Override
    public String getName() {
        return "Scalar descriptor";
    }

    @Override
    public String getShortName() {
        return "SD";
    }

    @Override
    public String getParametersClassName() {
        return SDParameters.class.getName();
    }

    /**
     * The short name, the name and the class name of the descriptor.
     */
    @Override
    List<String> getAliasNames() {
        // Built on every call from the runtime class, so a subclass that overrides getName and
        // getShortName gets matching aliases without overriding this method.
        return DescriptorFactory.toLowerCase(getShortName(), getName(), getClass().getSimpleName());
    }

    @Override
    public void clear() {
        descrValue = 0;
    }

    @Override
    public byte[] toData() {
        // Four bytes, big-endian as ByteBuffer writes by default; fromData reads the same layout.
        return ByteBuffer.allocate(4).putFloat(descrValue).array();
    }

    @Override
    public void fromData(byte[] data) {
        // Reads the first four bytes; a shorter array throws BufferUnderflowException and extra
        // bytes are ignored.
        descrValue = ByteBuffer.wrap(data).getFloat();
    }

    @Override
    public String toString() {
        return toDecimalString();
    }

    @Override
    public String toDecimalString() {
        // Needs params to be set; the text comes from its decimal format.
        return params.getDecForm().format(descrValue);
    }

    @Override
    public void fromString(String s) throws ParseException {
        try {
            // Whitespace around the number is trimmed, and Float.parseFloat also accepts forms
            // such as "1e3" or "NaN"; on failure the ParseException carries offset 0.
            descrValue = Float.parseFloat(s.trim());
        } catch (NumberFormatException e) {
            throw new ParseException(s + " is not a number", 0);
        }
    }

    @Override
    public float[] toFloatArray() {
        return new float[] {descrValue};
    }

    @Override
    public void fromFloatArray(float[] v) {
        // Only the first element is read; an empty array throws ArrayIndexOutOfBoundsException.
        descrValue = v[0];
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
     * @return the absolute difference of the two values, whatever the metric (a configuration
     *         need not list one)
     */
    @Override
    public float getDissimilarity(MolecularDescriptor other, int metricIndex) {
        // The other descriptor must be a ScalarDescriptor or the cast throws; e.g. 2.5 and 4 give
        // 1.5, and metricIndex plays no part.
        return Math.abs(descrValue - ((ScalarDescriptor) other).descrValue);
    }
}
