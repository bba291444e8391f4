/*
 * Plain enumeration of metric choices; the constants carry no values or methods, so code that
 * switches on them decides what each computes.
 */
package beldetia.descriptors;

import com.beldetia.common.annotations.PublicApi;

/**
 * The metrics {@link SimilarityCalculatorFactory} knows. DEFAULT stands for TANIMOTO; DICE,
 * SUBSTRUCTURE and SUPERSTRUCTURE are Tversky metrics with preset weights.
 */
@PublicApi
public enum MetricsType {
    DEFAULT,
    TANIMOTO,
    EUCLIDEAN,
    NORMALIZED_EUCLIDEAN,
    TVERSKY,
    DICE,
    SUBSTRUCTURE,
    SUPERSTRUCTURE
}
