/*
 * Base for calculators over fingerprints of type T: the query is stored first, and each target is
 * then scored against it.
 */
package beldetia.descriptors;

import com.beldetia.common.annotations.PublicApi;

@PublicApi
public abstract class SimilarityCalculator<T> {

    T query;

    public void setQueryFingerprint(T fp) throws SimilarityException {
        this.query = fp;
    }

    public abstract float getSimilarity(T target) throws SimilarityException;

    public abstract float getDissimilarity(T target) throws SimilarityException;
}
