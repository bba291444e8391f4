/*
 * Declares the BCUT float-vector descriptor: its names, its aliases, its parameter class and a
 * single Euclidean metric. BCUTGenerator fills the inherited values array, and
 * FloatVectorDescriptor stores and compares it.
 */
package beldetia.descriptors;

import com.beldetia.common.annotations.PublicApi;

import java.util.List;

/**
 * BCUT descriptor: selected lowest and highest eigenvalues of matrices built from the molecular
 * graph, as {@link BCUTParameters} configures them. Its metric is the Euclidean distance.
 */
@PublicApi
public class BCUT extends FloatVectorDescriptor {

    private static final String[] METRICS = {"Euclidean"};
    /**
     * The default threshold 1500 belongs to the Euclidean metric at the same index in METRICS.
     */
    private static final float[] THRESHOLDS = {1500F};
    private static final List<String> ALIAS_NAMES = DescriptorFactory.toLowerCase(
            "BCUT", "BCUT descriptor", "BCUT");

    public BCUT() {
    }

    /**
     * Used by clone; the FloatVectorDescriptor copy constructor clones the values array, so the
     * copy and the source never share it.
     */
    private BCUT(BCUT other) {
        super(other);
    }

    @Override
    public BCUT clone() {
        return new BCUT(this);
    }

    @Override
    public String getName() {
        return "BCUT descriptor";
    }

    @Override
    public String getShortName() {
        return "BCUT";
    }

    @Override
    public String getParametersClassName() {
        return BCUTParameters.class.getName();
    }

    @Override
    List<String> getAliasNames() {
        return ALIAS_NAMES;
    }

    /**
     * Lowers the name before the lookup, so "bcut" and "BCUT" both match; a null name throws
     * NullPointerException.
     */
    static boolean isBcutDescriptorType(String name) {
        return ALIAS_NAMES.contains(name.toLowerCase());
    }

    @Override
    public String[] getDissimilarityMetrics() {
        return METRICS;
    }

    @Override
    public float[] getDefaultDissimilarityMetricThresholds() {
        return THRESHOLDS;
    }
}
