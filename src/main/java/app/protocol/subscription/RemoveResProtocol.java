/*
 * Registers a handler for CLIENT_REMOVE_RES whose handle only tests the payload with
 * QueryStrings.isBlank and takes no action either way.
 */
package app.protocol.subscription;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;
import app.net.http2.QueryStrings;

@Protocol(name = "CLIENT_REMOVE_RES")
public class RemoveResProtocol extends BaseProtocol {

    public RemoveResProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String json) {
        if(QueryStrings.isBlank(json)){

        }
    }
}
