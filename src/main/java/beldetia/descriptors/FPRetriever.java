/*
 * Static access to descriptor bits. It folds the ECFP on demand and returns a copy, so callers
 * cannot alter the cached bits.
 */
package beldetia.descriptors;

import com.beldetia.common.annotations.PublicApi;

/**
 * Gives the bits of descriptors as int words.
 */
@PublicApi
public final class FPRetriever {

    private FPRetriever() {
    }

    /**
     * @return the folded bits of the ECFP, in the bit order of the chemical fingerprint
     */
    public static int[] getECFPFP(ECFP ecfp) {
        ecfp.requireBinaryVector();
        return ecfp.fp.clone();
    }
}
