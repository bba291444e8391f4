/*
 * Declares the pharmacophore fingerprint descriptor type: its display and short names, the aliases
 * that recognize it, the PFParameters class that configures it, and its default metrics with
 * thresholds. The counts themselves live in the float vector of the base class, which PFGenerator
 * assigns directly.
 */
package beldetia.descriptors;

import com.beldetia.common.annotations.PublicApi;

import java.util.List;

/**
 * Pharmacophore fingerprint: for each pair of pharmacophore atom types and each topological
 * distance, the number of atom pairs of those types at that distance, as {@link PFParameters}
 * configures them.
 */
@PublicApi
public class PharmacophoreFingerprint extends FloatVectorDescriptor {

    /**
     * Parallel to THRESHOLDS: Euclidean with 10 and Tanimoto with 0.5, the same order and values
     * as the default configuration.
     */
    private static final String[] METRICS = {"Euclidean", "Tanimoto"};
    private static final float[] THRESHOLDS = {10F, 0.5F};
    /**
     * Built once and shared by getAliasNames and isPharmacophoreFpType.
     */
    private static final List<String> ALIAS_NAMES = DescriptorFactory.toLowerCase(
            "PF", "Pharmacophore Fingerprint", "PharmacophoreFingerprint");

    public PharmacophoreFingerprint() {
    }

    private PharmacophoreFingerprint(PharmacophoreFingerprint other) {
        super(other);
    }

    @Override
    public PharmacophoreFingerprint clone() {
        // Goes through the private copy constructor, so the clone keeps this concrete type.
        return new PharmacophoreFingerprint(this);
    }

    @Override
    public String getName() {
        return "Pharmacophore Fingerprint";
    }

    @Override
    public String getShortName() {
        return "PF";
    }

    @Override
    public String getParametersClassName() {
        return PFParameters.class.getName();
    }

    @Override
    List<String> getAliasNames() {
        return ALIAS_NAMES;
    }

    static boolean isPharmacophoreFpType(String name) {
        // The name is lowercased before the lookup, so case does not matter; a null name throws
        // NullPointerException.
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
