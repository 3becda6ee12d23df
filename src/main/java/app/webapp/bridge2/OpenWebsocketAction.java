/*
 * Holds at most one OkHttp websocket per instance, and the page controls it with send, close and
 * open requests. Incoming text and failures are moved to the UI thread and sent to the page as
 * results. The socket is closed when a new url is opened, on a close request, and in destory.
 */
package app.webapp.bridge2;

import android.app.Activity;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import org.json.JSONObject;

import app.chat.mediapick.BaseProtocol;

/**
 * Opens a websocket the page talks through (classroom interaction): {"url"}; server messages go to the page as results, {"send":..} sends one, {"close":1} closes.
 */
@Protocol(name = "CLIENT_OPEN_WEBSOCKET")
public class OpenWebsocketAction extends BaseProtocol {

    public OpenWebsocketAction(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String data) {
        JSONObject json;
        try {
            json = new JSONObject(data == null || data.isEmpty() ? "{}" : data);
        } catch (Exception e) {
            return;
        }
        // send is checked first, so JSON with both send and url only sends. When no socket is
        // open, the text is dropped.
        if (json.has("send")) {
            if (socket != null) {
                socket.send(json.optString("send"));
            }
            return;
        }
        // close must be exactly 1. It is checked before url, so {"close":1,"url":...} closes
        // without opening again.
        if (json.optInt("close") == 1) {
            close();
            return;
        }
        String url = json.optString("url");
        if (url.isEmpty()) {
            return;
        }
        // Any earlier socket is closed before a new one is made, so only one socket is open at a
        // time.
        close();
        socket = new OkHttpClient().newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                // OkHttp calls listeners on its own threads, so post moves each message to the UI
                // thread before it reaches the page.
                post(text);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                // On failure the page receives fixed text, without the error details.
                post("{\"error\":1}");
            }
        });
    }

    private WebSocket socket;

    private void post(final String text) {
        // Without an activity there is no UI thread to post to, so the text is dropped.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendResult(text);
            }
        });
    }

    private void close() {
        if (socket != null) {
            // 1000 is the WebSocket normal closure code. The field is cleared so later send
            // requests are dropped.
            socket.close(1000, null);
            socket = null;
        }
    }

    @Override
    public void destory() {
        // The socket is closed before the base class cleanup runs.
        close();
        super.destory();
    }
}
