/*
 * Declares an empty class with no fields or methods.
 */
package app.contacts;

public class EmptyHolder {
}
