/*
 * Forwards the web page's edit-menu params, together with the host activity, as a
 * ContextTextHolder event on the default EventBus. Whatever subscribes to that event does the
 * work, and nothing is sent back to the page.
 */
package app.note.protocol;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import editor.holder.ContextTextHolder;
import app.chat.mediapick.BaseProtocol;

import org.greenrobot.eventbus.EventBus;

@Protocol(name = "CLIENT_RICHEIDTOR_EDIT_MENU")
public class RichEditorEditMenuProtocol extends BaseProtocol {

    public RichEditorEditMenuProtocol(Activity activity, WebClient jsBridge) {
        super(activity, jsBridge);
    }

    @Override
    public void execute(String params) {
        EventBus.getDefault().post(new ContextTextHolder(activity, params));
    }
}
