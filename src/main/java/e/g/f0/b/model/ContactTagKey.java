/*
 * Empty class that declares no fields, constructors or methods.
 */
package e.g.f0.b.model;

public class ContactTagKey {
}
