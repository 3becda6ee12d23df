/*
 * Deprecated handler registered for CLIENT_OUTPUT_CHAPTER; handle ignores its payload and does
 * nothing, so the call is accepted without effect.
 */
package app.protocol.subscription;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;

@Deprecated
@Protocol(name = "CLIENT_OUTPUT_CHAPTER")
public class OutputChapterProtocol extends BaseProtocol {

    public OutputChapterProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(final String json) {

    }
}
