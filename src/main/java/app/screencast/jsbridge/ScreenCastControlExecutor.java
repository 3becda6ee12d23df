/*
 * Shows or hides a screen-cast control panel when the web page calls this protocol, and turns taps
 * on that panel into casting commands. bindView must run first, because it finds the controller in
 * the view, and applyEnabledState does nothing while the controller is null. The panel is shown
 * only when the JSON field "enabled" is 1 and ClassCastScreenManager reports status 1. Any other
 * combination hides it. While the panel is enabled, a keyboard callback hides it when the keyboard
 * opens and shows it again when the keyboard closes. A listener set on the controller sends each
 * panel option through ScreenCastServiceManager.dispatchInt and
 * ClassCastScreenManager.sendDirectionalControl.
 */
package app.screencast.jsbridge;

import android.app.Activity;
import android.view.View;

import app.chat.mediapick.BaseProtocol;
import app.core.util.KeyboardUtils;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.view.ScreenCastController;
import classroom.session.ScreenCastServiceManager;
import com.fanzhou.R;
import com.fanzhou.ui.WebClient;

import org.json.JSONObject;

@Protocol(name = "CLIENT_SCREEN_CAST_CONTROL")
public class ScreenCastControlExecutor extends BaseProtocol {

    /**
     * Stays null until bindView finds the view; if the id is absent, findViewById returns null and
     * every later call is ignored.
     */
    public ScreenCastController controller;
    /**
     * Records whether the last call enabled the panel, so closing the keyboard brings the panel
     * back only when it is still enabled.
     */
    private boolean panelEnabled;
    public KeyboardUtils.ActivityCallback floatWindowListener = new KeyboardUtils.ActivityCallback() {
        @Override
        public boolean onKeyboardChanged(Activity activity, boolean visible, int height) {
            // An open keyboard always hides the panel, whether or not it is enabled.
            if (visible) {
                controller.setVisibility(View.GONE);
            } else if (panelEnabled) {
                controller.setVisibility(View.VISIBLE);
            }
            return false;
        }
    };

    public ScreenCastControlExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String argString) {
        try {
            // applyEnabledState already catches its own exceptions, so this catch is only a second
            // guard.
            applyEnabledState(argString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);

        controller = (ScreenCastController) view.findViewById(R.id.screen_control);
    }

    public void applyEnabledState(final String argString) {
        try {
            JSONObject jsonObject = new JSONObject(argString);
            // optInt returns 0 when "enabled" is missing or not a number, so such a call hides the
            // panel. Malformed JSON throws before any state changes, so the panel stays as it was.
            int enabled = jsonObject.optInt("enabled");

            if (controller != null) {

                final ClassCastScreenManager manager = ClassCastScreenManager.getInstance();
                // Both values must be 1; for example, enabled 1 with status 0 takes the else
                // branch and hides the panel.
                if (enabled == 1 && manager.getStatus() == 1) {
                    // The callback is added on each enabling call, and the else branch does not
                    // remove it; clearing panelEnabled there is what stops it from showing the
                    // panel again.
                    KeyboardUtils.addActivityCallback(activity, floatWindowListener);

                    panelEnabled = true;
                    controller.setVisibility(View.VISIBLE);
                    // The anonymous listener keeps this call's argString and manager, so every
                    // later option reuses the JSON from the call that enabled the panel.
                    controller.setOnOptionListener(new ScreenCastController.OptionListener() {
                        @Override
                        public void onPenOption(int directionInt) {
                            // Direction 2 dispatches 1, and any other direction dispatches 0.
                            if (directionInt == 2) {
                                ScreenCastServiceManager.getInstance().dispatchInt(1);
                            } else {
                                ScreenCastServiceManager.getInstance().dispatchInt(0);
                            }
                        }

                        @Override
                        public void onSpotlightOption(int directionInt) {
                            if (directionInt == 2) {
                                // The spotlight option works like the pen but dispatches 2 for
                                // direction 2.
                                ScreenCastServiceManager.getInstance().dispatchInt(2);
                            } else {
                                ScreenCastServiceManager.getInstance().dispatchInt(0);
                            }
                        }

                        @Override
                        public void onPointerOption(int directionInt) {
                            ScreenCastServiceManager.getInstance().dispatchInt(0);
                            // First dispatches 0, then sends the original argument string with
                            // mode 1 and the tapped direction; erase does the same with mode 0.
                            manager.sendDirectionalControl(argString, 1, directionInt);
                        }

                        @Override
                        public void onEraseOption(int directionInt) {
                            ScreenCastServiceManager.getInstance().dispatchInt(0);
                            manager.sendDirectionalControl(argString, 0, directionInt);
                        }

                        @Override
                        public void onOptionsDismissed() {
                            ScreenCastServiceManager.getInstance().dispatchInt(0);

                            // On dismissal, mode -1 is sent with a fixed direction of 2.
                            manager.sendDirectionalControl(argString, -1, 2);
                        }
                    });
                } else {
                    panelEnabled = false;
                    controller.setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
