/*
 * Empty marker class with no fields; only its type carries meaning.
 */
package e.g.u.b1.livemodel;

public class RefreshEvent {
}
