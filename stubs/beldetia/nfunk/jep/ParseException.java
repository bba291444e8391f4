/*
 * Stand-in for the expression parser's exception: not this project's code. Thrown when an
 * expression cannot be compiled (bad syntax, unknown function, unsupported context).
 */
package beldetia.nfunk.jep;

/**
 * Only a message is kept; a JavaCC-generated ParseException also carries the current token, the
 * expected token sequences and the token images.
 */
public class ParseException extends Exception {

    public ParseException(String message) {
        super(message);
    }
}
