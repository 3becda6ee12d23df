/*
 * Callback interface with a single onClose method, inherited by RobotChatCallbacks.
 */
package app.robot.ui;

public interface RobotCloseListener {
    void onClose();
}
