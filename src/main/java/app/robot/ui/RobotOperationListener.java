/*
 * Gives every RobotChatCallbacks method an empty body, so a subclass overrides only the events it
 * handles; it keeps no state and needs no call order.
 */
package app.robot.ui;

/**
 * RobotChatCallbacks that do nothing, for a caller that handles only some of them.
 */
public class RobotOperationListener implements RobotChatCallbacks {
    /**
     * Each body below is empty, so any event a subclass leaves alone is dropped with no effect.
     */
    @Override
    public void onSpeechClick() {
    }

    @Override
    public void onActionClick() {
    }

    @Override
    public void onInputFocus() {
    }

    @Override
    public void onInputClear() {
    }

    @Override
    public void onDismissRequest() {
    }

    @Override
    public void onSend() {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onErrorClick() {
    }

    @Override
    public void onKeyboardClick() {
    }

    @Override
    public void onCameraClick() {
    }

    @Override
    public void onSpeechModeClick() {
    }

    @Override
    public void onSpeechBarClick() {
    }
}
