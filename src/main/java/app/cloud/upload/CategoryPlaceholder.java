/*
 * An empty public class with no fields or methods.
 */
package app.cloud.upload;

public class CategoryPlaceholder {
}
