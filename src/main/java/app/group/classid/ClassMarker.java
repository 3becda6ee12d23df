/*
 * ClassMarker is an empty interface that declares no methods or constants.
 */
package app.group.classid;

public interface ClassMarker {
}
