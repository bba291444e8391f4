/*
 * Declares the chemical fingerprint on top of the shared BinaryFingerprint storage. It fixes its
 * names and aliases, its CFParameters class, and three metrics with default thresholds matched by
 * index. The static alias check lets callers recognise the type by any of its names, in any case.
 */
package beldetia.descriptors;

import com.beldetia.common.annotations.PublicApi;

import java.util.List;

/**
 * The chemical (path) fingerprint: the bits {@link CFGenerator} sets for the paths, branches and
 * rings of a molecule, configured by {@link CFParameters}.
 */
@PublicApi
public class ChemicalFingerprint extends BinaryFingerprint {

    private static final String[] METRICS = {"Tanimoto", "Euclidean", "Tversky"};
    /**
     * Each threshold pairs with the metric at the same index: Tanimoto 0.2, Euclidean 10, Tversky
     * 0.5.
     */
    private static final float[] THRESHOLDS = {0.2F, 10F, 0.5F};
    private static final List<String> ALIAS_NAMES = DescriptorFactory.toLowerCase(
            "CF", "Chemical Fingerprint", "ChemicalFingerprint");

    public ChemicalFingerprint() {
    }

    private ChemicalFingerprint(ChemicalFingerprint other) {
        super(other);
    }

    @Override
    public ChemicalFingerprint clone() {
        return new ChemicalFingerprint(this);
    }

    @Override
    public String getName() {
        return "Chemical Fingerprint";
    }

    @Override
    public String getShortName() {
        return "CF";
    }

    @Override
    public String getParametersClassName() {
        return CFParameters.class.getName();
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

    static boolean isChemicalFpType(String name) {
        // Case-insensitive because the name is lowered first; a null name throws
        // NullPointerException.
        return ALIAS_NAMES.contains(name.toLowerCase());
    }
}
