/*
 * Read-only view of a live session's user name and its raw parameter object.
 */
package app.attachment.ui.callback;

public interface LiveInfo {

    String getUserName();

    Object getRawParams();

}
