/*
 * Holds fixed settings: a debug flag turned off, a library name string, and the "release" build
 * type.
 */
package xcrash.config;

final public class XcrashConstants {

    public static final boolean DEBUG = false;
    public static final String LIBRARY_NAME = "xcrash.lib";

    public static final String BUILD_TYPE = "release";

}
