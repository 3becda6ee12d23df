/*
 * Wraps an OkHttp WebSocket with a small state machine, retry logic and main-thread delivery.
 * connect builds a fresh client and socket from the configured URL and headers; OkHttp callbacks
 * are posted onto a main-looper Handler, where they update state through setState, hand text to
 * the message listener, or on failure call reconnect. reconnect retries up to maxRetries times
 * with a fixed delay, the count starting over whenever a socket opens, and gives up by reporting
 * closed. The closed flag, set by close and cleared by connect, stops a manual close from being
 * followed by retries.
 */
package classroom.socket;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.log.Logger;
import app.network.CookieStore;
import app.network.NetworkManager;
import app.core.common.network.cookie.CookieJarWrapper;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class OkWebSocketClient implements WebSocketClient {
    public static final String TAG = "b";
    /**
     * Both defaults are milliseconds; the constructor uses them when the given timeout or delay is
     * zero or negative.
     */
    public static final long DEFAULT_TIMEOUT = 10000;
    public static final long DEFAULT_RECONNECT_DELAY = 10000;

    /**
     * Used only when a negative retry count is passed; zero is kept and means reconnect reports
     * closed without scheduling an attempt.
     */
    public static final int MAX_RETRIES = 3;

    public long reconnectDelay;
    public long timeoutMillis;
    public String url;
    public Map<String, String> headers;
    public int maxRetries;

    public OkHttpClient httpClient;
    public WebSocket webSocket;

    public StateListener stateListener;
    public MessageListener messageListener;

    public Handler handler;
    public SocketState state;


    /**
     * Checked first in reconnect, so after close no failure or failed send schedules another
     * attempt until connect is called again.
     */
    public boolean closed;//是否手工关闭

    /**
     * Attempts scheduled since the last successful open; reset to 0 in onOpen and when retries are
     * exhausted.
     */
    public int retryCount;

    /**
     * Posted with a delay by reconnect and removed by cancelReconnect before each post, so at most
     * one attempt is pending at a time.
     */
    public Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            connect();
        }
    };

    public OkWebSocketClient(String url, long timeoutMillis, int maxRetries, long reconnectDelay, Map<String, String> headers) {
        this.url = url;
        this.timeoutMillis = timeoutMillis > 0 ? timeoutMillis : DEFAULT_TIMEOUT;
        this.maxRetries = maxRetries < 0 ? MAX_RETRIES : maxRetries;
        this.reconnectDelay = reconnectDelay > 0 ? reconnectDelay : DEFAULT_RECONNECT_DELAY;
        this.headers = headers;
        // Every socket callback is posted here, so state changes and messages reach the listeners
        // on the main thread.
        handler = new Handler(Looper.getMainLooper());
        state = SocketState.idle();
    }

    private void cancelReconnect() {
        handler.removeCallbacks(reconnectTask);
    }

    private Request buildRequest() {
        // Rewrites the stored URL in place, so later connects reuse the result: a URL starting
        // with https and path /chat becomes one starting with wss and path /chat/websocket, while
        // a path already ending in websocket is left as is.
        if (!TextUtils.isEmpty(this.url)) {
            if (this.url.startsWith("https")) {
                this.url = "wss" + this.url.substring(5);
            }
            Uri uri = Uri.parse(this.url);
            String path = uri.getPath();
            // A URL with no path at all gets nothing appended, since the check needs a non-null
            // path.
            boolean hasPath = path != null && !path.endsWith("websocket");
            if (hasPath) {
                uri = uri.buildUpon().appendPath("websocket").build();
            }
            this.url = uri.toString();
        }
        Request.Builder builder = new Request.Builder().url(this.url);
        if (headers != null && !headers.isEmpty()) {
            Iterator<String> iterator = headers.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = headers.get(key);
                // Null header values are sent as empty strings rather than skipped.
                builder.addHeader(key, value == null ? "" : value);
            }
        }
        // User-Agent is set to the base URL from NetworkManager and added after the caller's
        // headers.
        builder.addHeader("User-Agent", NetworkManager.getBaseUrl());

        return builder.build();
    }

    @Override
    public synchronized void close() {
        this.closed = true;
        cancelReconnect();
        if (httpClient != null)
        httpClient.dispatcher().cancelAll();
        if (webSocket != null) {
            // 1000 is the normal-closure code of the WebSocket standard; the flag set above makes
            // any failure callback that follows skip its retry.
            webSocket.close(1000, "");
        }

    }

    @Override
    public synchronized void connect() {
        // Every connect builds a new client and socket; the old socket is cancelled here.
        this.closed = false;
        if (webSocket != null) {
            webSocket.cancel();
        }
        // Reporting connecting before the socket exists makes reconnect ignore further requests
        // until this attempt opens or fails.
        setState(SocketState.connecting());
        final Request request = buildRequest();
        // Read, write and connect timeouts all share timeoutMillis, and cookies come from a new
        // CookieStore wrapped for OkHttp.
        httpClient = new OkHttpClient.Builder()
                .readTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .cookieJar(new CookieJarWrapper(new CookieStore()))
                .build();
        webSocket = httpClient.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, final Response openResponse) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //连接成功
                        TreeMap<String, String> headers = new TreeMap<>();
                        if (openResponse != null && openResponse.headers() != null) {
                            for (String n : openResponse.headers().names()) {
                                headers.put(n, openResponse.headers().get(n));
                            }
                        }

                        setState(SocketState.connected(headers));
                        // A successful open resets the retry budget, so each later drop gets the
                        // full maxRetries attempts again.
                        retryCount = 0;
                    }
                });
            }

            @Override
            public void onMessage(WebSocket webSocket, final String text) {
                Logger.debug(TAG, "receive: " + text);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (messageListener != null) {
                            messageListener.onMessage(text);
                        }
                    }
                });
            }

            @Override
            public void onMessage(WebSocket webSocket, final ByteString bytes) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (messageListener != null) {
                            // Binary frames are decoded as UTF-8 and delivered through the same
                            // text callback.
                            messageListener.onMessage(bytes.utf8());
                        }
                    }
                });
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, final String reason) {
                Logger.debug(TAG, "onclosing:" + code + " " + reason);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Listeners see failed with the close reason and then closed, in that
                        // order; neither closing path calls reconnect.
                        setState(SocketState.failed(reason));
                        //连接关闭

                        setState(SocketState.closed());
                    }
                });
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, final String reason) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setState(SocketState.failed(reason));
                        setState(SocketState.closed());
                    }
                });
            }


            @Override
            public void onFailure(final WebSocket webSocket, Throwable t, Response response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The parameter shadows the field; comparing them drops failures from a
                        // socket that a later connect already replaced, so those neither change
                        // state nor start retries.
                        if (webSocket != OkWebSocketClient.this.webSocket) {
                            return;
                        }
                        // Setting failed here is what lets reconnect get past its
                        // connecting/connected check.
                        setState(SocketState.failed(t.getMessage()));
                        //发起重连
                        reconnect();
                    }
                });
            }
        });
    }

    /**
     * The listener runs while this object's lock is held, right after the field is updated.
     */
    private synchronized void setState(SocketState state) {
        this.state = state;
        if (this.stateListener != null)
            stateListener.onStateChanged(this.state);
    }

    @Override
    public synchronized void reconnect() {
        if (closed) {//手动关闭，不需要发起重连
            return;
        }

        if (state.isConnecting() || state.isConnected()) {
            //若在重连或者已接在了
            return;
        }

        // With maxRetries 3, three failures in a row each schedule an attempt after
        // reconnectDelay; a fourth failure without an open in between resets the count and reports
        // closed instead.
        if (retryCount < this.maxRetries) {
            cancelReconnect();
            handler.postDelayed(reconnectTask, reconnectDelay);
            retryCount++;
        } else {
            //触发错误
            retryCount = 0;
            setState(SocketState.closed());
        }

    }

    @Override
    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    @Override
    public void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    @Override
    public boolean send(String messageContent) {
        if (webSocket != null) {
            // False from OkHttp means the message was not enqueued; that triggers reconnect, which
            // does nothing while the state is connecting or connected.
            boolean result = webSocket.send(messageContent);
            //如果发送失败了则触发重连
            if (!result) {
                this.reconnect();
            }
            return result;
        }
        return false;
    }

    @Override
    public boolean sendBytes(byte[] bytes) {
        if (webSocket != null) {
            // Same retry rule as send, applied to binary frames.
            boolean result = webSocket.send(ByteString.of(bytes));
            //如果发送失败了则触发重连
            if (!result) {
                this.reconnect();
            }
            return result;
        }
        return false;
    }


}
