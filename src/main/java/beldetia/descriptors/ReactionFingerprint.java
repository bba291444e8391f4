/*
 * Declares the reaction fingerprint descriptor type: its names, the aliases that recognize it, the
 * RFParameters class that configures it, and its default metrics with thresholds. The bits are
 * held by the BinaryFingerprint base and filled by RFGenerator through fromData.
 */
package beldetia.descriptors;

import com.beldetia.common.annotations.PublicApi;

import java.util.List;

/**
 * The reaction fingerprint: the path fingerprint of the reactants in the first half of the bits
 * and that of the products in the second half, configured by {@link RFParameters}.
 */
@PublicApi
public class ReactionFingerprint extends BinaryFingerprint {

    /**
     * Parallel to THRESHOLDS: Tanimoto with 0.2 and Euclidean with 10.
     */
    private static final String[] METRICS = {"Tanimoto", "Euclidean"};
    private static final float[] THRESHOLDS = {0.2F, 10F};
    /**
     * Built once and shared by getAliasNames and isReactionFpType.
     */
    private static final List<String> ALIAS_NAMES = DescriptorFactory.toLowerCase(
            "RF", "Reaction Fingerprint", "ReactionFingerprint");

    public ReactionFingerprint() {
    }

    private ReactionFingerprint(ReactionFingerprint other) {
        super(other);
    }

    @Override
    public ReactionFingerprint clone() {
        // Goes through the private copy constructor, so the clone is still a ReactionFingerprint.
        return new ReactionFingerprint(this);
    }

    @Override
    public String getName() {
        return "Reaction Fingerprint";
    }

    @Override
    public String getShortName() {
        return "RF";
    }

    @Override
    public String getParametersClassName() {
        return RFParameters.class.getName();
    }

    @Override
    List<String> getAliasNames() {
        return ALIAS_NAMES;
    }

    @Override
    public String[] getDissimilarityMetrics() {
        return METRICS;
    }

    @Override
    public float[] getDefaultDissimilarityMetricThresholds() {
        return THRESHOLDS;
    }

    static boolean isReactionFpType(String name) {
        // The name is lowercased before the lookup, so "RF" and "rf" both match; a null name
        // throws NullPointerException.
        return ALIAS_NAMES.contains(name.toLowerCase());
    }
}
