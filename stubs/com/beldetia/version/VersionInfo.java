/*
 * Stand-in for the toolkit's version information: not this project's code. Configuration
 * documents with a newer Version than this are refused.
 */
package com.beldetia.version;

public final class VersionInfo {

    private static final String VERSION = "1.0";

    private VersionInfo() {
    }

    public static String getVersion() {
        return VERSION;
    }
}
