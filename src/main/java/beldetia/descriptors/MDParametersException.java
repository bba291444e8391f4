/*
 * Unchecked exception for configuration errors, so helper methods can raise it without declaring
 * it in their signatures.
 */
package beldetia.descriptors;

import com.beldetia.common.annotations.PublicApi;

/**
 * Thrown when a descriptor configuration cannot be read or holds an invalid value.
 */
@PublicApi
public class MDParametersException extends RuntimeException {

    public MDParametersException(String msg) {
        super(msg);
    }

    public MDParametersException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
