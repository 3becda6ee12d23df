/*
 * Callbacks from the chat input: speech click, action click, focus, clearing and a dismiss
 * request.
 */
package app.robot.ui;

public interface RobotInputListener {
    // 语音点击
    void onSpeechClick();

    void onActionClick();

    void onInputFocus();

    void onInputClear();

    void onDismissRequest();

}
