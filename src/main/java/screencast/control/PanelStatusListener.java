/*
 * Receives panel status codes; ScreenCastPlayer tears itself down on status 3.
 */
package screencast.control;

public interface PanelStatusListener {
    void onPanelStatus(int status);
}
