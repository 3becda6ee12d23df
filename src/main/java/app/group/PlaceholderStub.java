/*
 * Declares an empty class in this package with no members.
 */
package app.group;

public class PlaceholderStub {
}
