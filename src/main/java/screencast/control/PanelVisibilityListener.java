/*
 * Notified when the panel is shown and whenever its visibility flips.
 */
package screencast.control;

public interface PanelVisibilityListener {
    void onPanelShown();
    void onPanelToggled(boolean visible);
}
