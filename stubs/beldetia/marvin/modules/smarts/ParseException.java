/*
 * Stand-in for the toolkit's SMARTS parse error: not this project's code.
 */
package beldetia.marvin.modules.smarts;

/**
 * A JavaCC-generated ParseException has no constructor taking a cause and carries the current
 * token and expected token sequences, which this one lacks.
 */
public class ParseException extends Exception {

    public ParseException(String message) {
        super(message);
    }

    public ParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
