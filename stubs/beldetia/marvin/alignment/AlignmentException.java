/*
 * Stand-in for the toolkit's alignment error: not this project's code. Thrown by the stand-in
 * alignment classes when they are given no shape or no query.
 */
package beldetia.marvin.alignment;

public class AlignmentException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param message what went wrong
     */
    public AlignmentException(String message) {
        super(message);
    }
}
