/*
 * An empty class with no state, so an instance carries meaning only through its type.
 */
package notice.model;

public class PlaceholderHolder {
}
