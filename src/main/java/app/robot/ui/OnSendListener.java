/*
 * Callback pair for the chat input's send and cancel actions; RobotChatDialog invokes both.
 */
package app.robot.ui;

public interface OnSendListener {
    void onSend();
    void onCancel();
}
