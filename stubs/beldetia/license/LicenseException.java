/*
 * Stand-in for the toolkit's licence error: not this project's code. Thrown when a licence is
 * refused; unchecked, as its callers let it pass without declaring it.
 */
package beldetia.license;

public class LicenseException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * @param message why the licence was refused
     */
    public LicenseException(String message) {
        super(message);
    }
}
