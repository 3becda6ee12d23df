/*
 * Declares a final class with no fields or methods, so no class can extend it.
 */
package xcrash.config;

public final class XcrashUtils {
}
