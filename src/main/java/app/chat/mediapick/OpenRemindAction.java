/*
 * Page-call handler for CLIENT_OPEN_REMIND: it passes non-empty call data unchanged, together with
 * the hosting activity, to ReminderHelper.openRemind, and ignores empty data.
 */
package app.chat.mediapick;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.net.http2.StringUtils3;
import app.remind.ReminderHelper;

@Protocol(name = "CLIENT_OPEN_REMIND")
public class OpenRemindAction extends BaseProtocol {

    public OpenRemindAction(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String data) {
        if (StringUtils3.isEmpty(data)) {
            return;
        }
        ReminderHelper.openRemind(getActivity(), data);
    }

}
