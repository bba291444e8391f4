package beldetia.descriptors;

import com.beldetia.common.annotations.PublicApi;

/**
 * This exception is thrown by the MDGenerator during generating a descriptor
 * vector for a molecule when some kind of error occurs.
 *
 */
@PublicApi
public class MDGeneratorException extends Exception {

    public MDGeneratorException() {
        // A fixed generic message is used when none is supplied.
        super("Failed to generate a MolecularDescriptor");
    }

    public MDGeneratorException(String msg) {
        super(msg);
    }

    public MDGeneratorException(String message, Throwable cause) {
        super(message, cause);
    }

    public MDGeneratorException(Throwable cause) {
        // The message is derived from the cause.
        super(cause);
    }
}
