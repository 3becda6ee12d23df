/*
 * Empty class with no fields, constructors or methods declared.
 */
package app.player.session;

public class SessionStub {
}
