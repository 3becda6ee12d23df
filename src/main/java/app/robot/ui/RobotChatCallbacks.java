/*
 * Combines the input, send and close callbacks with click hooks for the error, keyboard, camera,
 * speech-mode and speech-bar controls.
 */
package app.robot.ui;

public interface RobotChatCallbacks extends RobotInputListener, OnSendListener, RobotCloseListener {
    void onErrorClick();

    void onKeyboardClick();

    void onCameraClick();

    void onSpeechModeClick();

    void onSpeechBarClick();
}
