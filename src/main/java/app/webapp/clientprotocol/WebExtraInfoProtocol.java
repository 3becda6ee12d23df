/*
 * Forwards a raw string from the web page to the activity below the current one in AppManager's
 * stack. The string travels in a Bundle under "value", together with MESSAGE_DATA_CODE. It is
 * delivered only when both the current activity and the previous one implement MessageReceiver;
 * otherwise it is dropped. invoke never reads the public string constants; they are shared names
 * that other code can compare against.
 */
package app.webapp.clientprotocol;

import android.app.Activity;
import android.os.Bundle;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;
import app.lifecycle.AppManager;
import app.lifecycle.MessageReceiver;
import app.net.http2.StringUtils3;

@Protocol(name = "CLIENT_WEB_EXTRAINFO")
public class WebExtraInfoProtocol extends BaseProtocol {

    public static final String CLIENT_CLAZZ = "CX_CLIENT_CLAZZ";
    public static final String SELECT_CLOUD_RES = "CX_SELECT_CLOUDRES";
    public static final String SELECT_RES_LIB = "CX_SELECT_RESLIB";
    public static final String DATA_CLASS_PERSON = "CXWEB_DATA_CLASS_PERSON";
    public static final String BIND_UNIT = "CX_BINDUNIT";
    public static final String DATA_TYPE_RES_LIB_PPT = "CXWEB_DATA_TYPE_RESLIB_PPT";
    public static final String DATA_TYPE_RES_LIB_RESOURCE = "CXWEB_DATA_TYPE_RESLIB_RESOURCE";
    public static final String DATA_TYPE_RES_LIB_CHAPTER = "CXWEB_DATA_TYPE_RESLIB_CHAPTER";
    public static final String DATA_TYPE_ATTACHMENT = "CXWEB_DATA_TYPE_ATTACHMENT";
    public static final String DATA_CLASS_CHANGE = "CXWEB_DATA_CLASS_CHANGE";
    public static final String DATA_SEARCH_RESOURCE = "CXWEB_DATA_SEARCH_RESOURCE";
    public static final String DATA_CHAPTER_CONTENT = "CXWEB_DATA_CHAPTER_CONTENT";
    public static final String DATA_TEACHING_PLAN = "CXWEB_DATA_TEACHINGPLAN";
    public static final String DATA_RELOAD = "CXWEB_DATA_RELOAD";
    public static final String DATA_POPUP_AGREEMENT = "CXWEB_DATA_POPUP_AGREEMENT";
    public static final String DATA_AGORA_RTM_SEND_MESSAGE = "CXWEB_DATA_AGORARTMSEND_MESSAGE";//声网通道消息发送协议
    public static final String DATA_AGORA_RTM_GROUP_TALK = "CXWEB_DATA_AGORARTMGROUP_TALK";

    /**
     * Sent with every forwarded message, so a receiver can tell these messages apart from others
     * it handles.
     */
    public static final int MESSAGE_DATA_CODE = 0x3980;

    public WebExtraInfoProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void invoke(String arg) {
        if (StringUtils3.isEmpty(arg)) {
            return;
        }

        Bundle bundle = new Bundle();
        // The argument is passed on unparsed; this class does not check whether it is valid JSON.
        bundle.putString("value", arg);

        Activity activity = this.activity;
        // The current activity must itself be a MessageReceiver, and it is passed to onMessage as
        // the sender.
        if (activity instanceof MessageReceiver) {
            Activity previous = AppManager.getInstance().getPreviousActivity(activity);
            // If there is no previous activity, or it is not a MessageReceiver, nothing is sent.
            if (previous instanceof MessageReceiver) {
                ((MessageReceiver) previous).onMessage(activity, MESSAGE_DATA_CODE, bundle);
            }
        }
    }
}
