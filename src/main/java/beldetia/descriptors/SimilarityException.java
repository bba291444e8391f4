/*
 * Checked exception for similarity failures, constructible only from this package.
 */
package beldetia.descriptors;

import com.beldetia.common.annotations.PublicApi;

@PublicApi
public class SimilarityException extends Exception {
    SimilarityException(String message) {
        super(message);
    }
}
