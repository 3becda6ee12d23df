/*
 * Lets a web page replace the toolbar's left button. With show 1 and an android icon entry, the
 * alternate left action shows the page's icon and runs the page's option on click, and the default
 * left action is hidden. With show 1 but no such entry, both are hidden. Any other show value
 * restores the default. Both views come from the toolbar with id title, through the four-argument
 * constructor or setContentView, and must be bound before invoke, which uses them directly.
 */
package app.webapp.clientprotocol;

import android.app.Activity;
import android.view.View;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.mobile.webapp.ui.toolbar.WebActionView;
import com.elnoren.mobile.webapp.ui.toolbar.WebToolbar;
import com.fanzhou.ui.WebClient;
import com.elnoren.mobile.R;

import app.chat.mediapick.BaseProtocol;
import app.util2.ImageLoader2;
import app.util2.CommonUtils2;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_CUSTOM_LEFTBTN")
public class CustomLeftButtonProtocol extends BaseProtocol {
    public WebActionView leftAction, leftActionAlt;
    public WebAppViewerFragment viewerFragment;

    public CustomLeftButtonProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void invoke(String arg) {
        try {
            JSONObject argJson = new JSONObject(arg);
            // A missing show key reads as 0, so the default left button is restored.
            int show = argJson.optInt("show");
            if (show == 1) {
                JSONObject iconObj = argJson.optJSONObject("icon");
                JSONObject androidObj = iconObj != null ? iconObj.optJSONObject("android") : null;
                if (androidObj != null) {
                    // An icon without an "android" entry is handled like a missing icon.
                    String iconUrl = androidObj.optString("icon");
                    String iconHdUrl = androidObj.optString("iconHd");
                    // The two lines fill a blank URL from the other one: icon "a.png" with a blank
                    // iconHd gives "a.png" for both; a blank icon with iconHd "b.png" gives
                    // "b.png" for both.
                    iconHdUrl = CommonUtils2.isBlank(iconHdUrl) ? iconUrl : iconHdUrl;
                    iconUrl = CommonUtils2.isBlank(iconUrl) ? iconHdUrl : iconUrl;
                    // A density above 2, such as 3.0, loads the HD URL; a density of exactly 2.0
                    // loads the regular one.
                    if (activity.getResources().getDisplayMetrics().density > 2) {
                        ImageLoader2.load(activity, iconHdUrl, leftActionAlt.getIconView(), 0);
                    } else {
                        ImageLoader2.load(activity, iconUrl, leftActionAlt.getIconView(), 0);
                    }
                    // The option is read once here and captured by the click listener, so a later
                    // invoke must install a new listener to change it.
                    String option = argJson.optString("option");
                    leftActionAlt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            client.executeOption(option);
                        }
                    });
                    leftActionAlt.getIconView().setVisibility(View.VISIBLE);
                    leftActionAlt.setVisibility(View.VISIBLE);
                    leftAction.setVisibility(View.GONE);
                } else {
                    leftActionAlt.setVisibility(View.GONE);
                    leftAction.setVisibility(View.GONE);
                }
            } else {
                leftActionAlt.setVisibility(View.GONE);
                leftAction.setVisibility(View.VISIBLE);
            }
            // Runs after every argument that parses, even one that restores the default button, so
            // the customized flag is set to true in that case too. The listener takes priority,
            // and the fragment is told only when there is no listener. A JSONException skips this
            // step and leaves the views unchanged.
            if (listener != null) {
                listener.setLeftButtonCustomized(true);
            } else if (viewerFragment != null) {
                viewerFragment.setLeftButtonCustomized(true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds both toolbar actions at once. The two-argument constructor leaves them null until
     * setContentView is called.
     */
    public CustomLeftButtonProtocol(Activity activity, View contentView, WebClient client, WebAppViewerFragment viewerFragment) {
        super(activity, client);
        WebToolbar toolbar = (WebToolbar) contentView.findViewById(R.id.title);
        leftAction = toolbar.getLeftWebAction();
        leftActionAlt = toolbar.getLeftWebAction2();
        this.viewerFragment = viewerFragment;
    }

    @Override
    public void setContentView(View contentView) {
        // Rebinds both actions after the base class stores the new view, replacing any that were
        // taken from an earlier content view.
        super.setContentView(contentView);
        WebToolbar toolbar = (WebToolbar) contentView.findViewById(R.id.title);
        leftAction = toolbar.getLeftWebAction();
        leftActionAlt = toolbar.getLeftWebAction2();
    }
}
