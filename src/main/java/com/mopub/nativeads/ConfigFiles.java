/*
 * Holds a version string in a public static field that is not final.
 */
package com.mopub.nativeads;

public class ConfigFiles {
    public static String VERSION_CODE = "3.2.0";

}
