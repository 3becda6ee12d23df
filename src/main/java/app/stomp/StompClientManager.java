/*
 * Holds one process-wide StompClient and keeps its own record of status and topic listeners, so
 * listeners registered before connecting, or after a disconnect, are replayed onto the client the
 * next connect creates. getInstance creates the singleton lazily with double-checked locking on a
 * volatile field. connect builds the client on first use from a channel-based URL and fixed timing
 * values, opens it, then re-adds every remembered listener; disconnect tears the client down and
 * forgets it but keeps the listener records. Sends go to the current client, and with no client
 * they fail quietly or through the callback.
 */
package app.stomp;

import app.stomp.frame.StompFrame;
import app.stomp.frame.StompHeader;
import app.stomp.listener.SendCallback;
import app.stomp.listener.StatusListener;
import app.stomp.listener.TopicListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public class StompClientManager {
    /**
     * Volatile so that a thread skipping the lock in getInstance sees a fully built instance.
     */
    public static volatile StompClientManager INSTANCE;
    public List<StatusListener> statusListeners = new ArrayList<>();
    public HashMap<String, List<TopicListener>> topicListeners = new HashMap<>();
    public StompClient client;

    public static StompClientManager getInstance() {
        if (INSTANCE == null) {
            synchronized (StompClientManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new StompClientManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * The channel fills both the query's channel value and the user name suffix. A client is built
     * only when none exists, so a later call with another channel keeps the existing client and
     * its URL.
     */
    public synchronized StompClient connect(String channel) {
        StringBuilder builder = new StringBuilder();
        builder.append("https://ws.example/endpointWS?channel=")
                .append(channel)
                .append("&user=").append("resourcePageXXT_").append(channel);
        if (client == null) {
            List<StompHeader> headers = new ArrayList<>();
            // Fixed settings: connect timeout 10000, heart-beat 10000 (sent as "10000,10000"), 0
            // retries and a 3000 reconnect interval, with an empty header list.
            client = new StompClient.Builder().setUrl(builder.toString())
                    .setConnectTimeout(10000)
                    .setHeaders(headers)
                    .setHeartBeat(10000)
                    .setRetries(0)
                    .setReconnectInterval(3000)
                    .build();
        }
        // Replaying listeners after connect is harmless when repeated, since the client skips
        // duplicate listeners and reuses a live subscription per destination.
        client.connect();
        for (StatusListener l : statusListeners) {
            client.addStatusListener(l);
        }
        for (String destination : topicListeners.keySet()) {
            List<TopicListener> listeners = topicListeners.get(destination);
            if (listeners == null || listeners.isEmpty()) {
                continue;
            }
            for (TopicListener listener : listeners) {
                client.addTopicListener(destination, listener);
            }
        }
        return client;
    }

    public synchronized void removeStatusListener(StatusListener listener) {
        statusListeners.remove(listener);
        if (client != null) {
            client.removeStatusListener(listener);
        }
    }

    /**
     * The listener is stored here so it survives a disconnect; a null listener is not stored, and
     * the client ignores it as well.
     */
    public synchronized void addStatusListener(StatusListener listener) {
        if (listener != null && !statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
        if (client != null) {
            client.addStatusListener(listener);
        }
    }

    /**
     * The local record is emptied first, so a listener removed here is not replayed by a later
     * connect.
     */
    public synchronized void removeTopicListener(String destination, TopicListener listener) {
        List<TopicListener> listeners = topicListeners.get(destination);
        if (listeners != null) {
            listeners.remove(listener);
            if (listeners.isEmpty()) {
                topicListeners.remove(destination);
            }
        }
        if (client != null) {
            client.removeTopicListener(destination, listener);
        }
    }

    /**
     * The record is updated even with no client, so the next connect subscribes this destination.
     */
    public synchronized void addTopicListener(String destination, TopicListener listener) {
        List<TopicListener> listeners = topicListeners.get(destination);
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        topicListeners.put(destination, listeners);
        if (client != null) {
            client.addTopicListener(destination, listener);
        }
    }

    public void sendFrame(StompFrame stompFrame) {
        StompClient current = client;
        if (current != null) {
            // Both outcomes are ignored; sendFrameWithCallback is the variant that reports them.
            current.sendFrame(stompFrame).subscribe(new Action() {
                @Override
                public void run() throws Exception {
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                }
            });
        }
    }

    /**
     * 发送消息，带消息回调
     */
    public void sendFrameWithCallback(StompFrame frame, SendCallback callback) {
        StompClient current = client;
        if (current != null) {
            current.sendFrameWithCallback(frame, callback);
        } else {
            if (callback != null) {
                // With no client, the callback gets an error at once and nothing is sent.
                callback.onError("send message error:" + "not connect");
            }
        }
    }

    public synchronized void disconnect() {
        if (client != null) {
            client.disconnect();
        }
        // Cleared even when already null, so the next connect builds a fresh client while the
        // remembered listeners are kept.
        client = null;
    }
}
