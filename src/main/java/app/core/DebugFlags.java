/*
 * Holds one process-wide switch, which is false until some code sets it.
 */
package app.core;

public class DebugFlags {
    public static boolean enabled;
}
