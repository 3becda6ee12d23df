/*
 * Reports success with a response string or failure with a message.
 */
package app.meeting.ui;

public interface StringCallback {

    void onSuccess(String response);

    void onError(String message);
}
