/*
 * Handles the page command CLIENT_SUBSCRIPTION_MARKET by starting the subscription market screen,
 * and ignores whatever data the page sends.
 */
package app.webapp.protocol.actions;

import android.app.Activity;

import android.content.Intent;

import com.elnoren.mobile.main.subscribemarket.ui.RssSubscribeMarketActivity;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;

/**
 * Opens the subscription market from a page.
 */
@Protocol(name = "CLIENT_SUBSCRIPTION_MARKET")
public class SubscriptionMarketProtocol extends BaseProtocol {

    public SubscriptionMarketProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    /** Opens the subscription market. */
    @Override
    public void execute(String data) {
        // A plain startActivity is used, so no result or callback comes back and the page gets no
        // reply.
        activity.startActivity(new Intent(activity, RssSubscribeMarketActivity.class));
    }
}
