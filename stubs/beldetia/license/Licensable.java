/*
 * Stand-in for the toolkit's licensing interface: not this project's code. A class whose use
 * needs a licence implements it; the stand-in licence handler refuses every licence.
 */
package beldetia.license;

public interface Licensable {

    /**
     * Sets the environment (for example the calling application) the licence is asked for.
     */
    void setLicenseEnvironment(String env);

    /**
     * @return whether the licence needed by this object is available
     */
    boolean isLicensed();
}
