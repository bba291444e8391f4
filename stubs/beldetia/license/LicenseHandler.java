/*
 * Stand-in for the toolkit's licence server: not this project's code. It ALWAYS refuses:
 * isLicensed() is always false and checkLicense() always throws LicenseException. There is no
 * key, setting, system property, environment variable or test hook that makes it grant a
 * licence, and none may be added.
 */
package beldetia.license;

public final class LicenseHandler {

    private static final LicenseHandler INSTANCE = new LicenseHandler();

    private LicenseHandler() {
    }

    /**
     * @return the single licence handler
     */
    public static LicenseHandler getInstance() {
        return INSTANCE;
    }

    /**
     * @param feature the licensed feature
     * @param env the environment the licence is asked for
     * @return always false: this stand-in grants no licence
     */
    public boolean isLicensed(String feature, String env) {
        return false;
    }

    /**
     * Refuses the licence.
     *
     * @param feature the licensed feature
     * @param env the environment the licence is asked for
     * @throws LicenseException always: this stand-in grants no licence
     */
    public void checkLicense(String feature, String env) throws LicenseException {
        throw new LicenseException("No licence for \"" + feature + "\""
                + (env == null || env.isEmpty() ? "" : " in environment \"" + env + "\"")
                + ": this stand-in licence handler refuses every licence");
    }
}
