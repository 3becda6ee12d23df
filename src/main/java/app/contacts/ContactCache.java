/*
 * Declares an empty contact cache type with no state or behavior of its own.
 */
package app.contacts;

public class ContactCache {
}
