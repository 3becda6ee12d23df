package app.chat.mediapick.common;

import android.app.Activity;

import app.chat.mediapick.BaseProtocol;

import com.fanzhou.ui.WebClient;

/**
 * Base of the web page protocols that act on the hosting activity alone.
 */
public abstract class CommonProtocolExecutor extends BaseProtocol {

    public CommonProtocolExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }
}
