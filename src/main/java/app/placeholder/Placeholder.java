/*
 * Declares an empty class with no fields, methods or behavior.
 */
package app.placeholder;

public class Placeholder {
    
}
