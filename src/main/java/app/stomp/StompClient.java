/*
 * Runs the STOMP protocol over a WebSocket transport. The constructor builds the transport, codec,
 * heartbeat manager and reactive streams, then wires their callbacks. connect() opens the socket,
 * and once the socket reports connected a CONNECT frame goes out; the server's CONNECTED reply
 * turns the shared connected flag true and starts heart-beating. Decoded server frames pass
 * through the heartbeat manager into one shared stream, which each destination filters;
 * addTopicListener sends one SUBSCRIBE per destination once the flag is true. Status changes fan
 * out to status listeners, and disconnect closes the socket and disposes every topic subscription.
 */
package app.stomp;

import app.log.Logger;
import app.stomp.codec.CodecFactory;
import app.stomp.frame.StompCommand;
import app.stomp.frame.StompFrame;
import app.stomp.frame.StompHeader;
import app.stomp.heartbeat.HeartbeatListener;
import app.stomp.heartbeat.HeartbeatManager;
import app.stomp.listener.SendCallback;
import app.stomp.listener.StatusListener;
import app.stomp.listener.TopicListener;
import classroom.socket.MessageListener;
import classroom.socket.OkWebSocketClient;
import classroom.socket.SocketState;
import classroom.socket.StateListener;
import classroom.socket.WebSocketClient;

import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.processors.PublishProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

public class StompClient {
    public static final String TAG = "h";
    /**
     * Sent as the accept-version header of CONNECT, listing the protocol versions accepted, comma
     * separated.
     */
    public static final String VERSION = "1.1,1.0";
    public List<StatusListener> statusListeners = new ArrayList<>();
    /**
     * One live Rx subscription per destination, so a second listener on the same destination
     * reuses it instead of sending another SUBSCRIBE; disconnect disposes and clears all of them.
     */
    public Map<String, Disposable> subscriptionDisposables = new HashMap<>();// 缓存subscribe事件，防止重复订阅
    /**
     * Destination to listeners that receive its MESSAGE frames on the main thread; guarded by this
     * object's lock together with subscriptionDisposables.
     */
    public Map<String, List<TopicListener>> topicListeners = new HashMap<>();// 保存所有监听器
    public String url;
    public long connectTimeout;
    public long heartBeat;
    public List<StompHeader> headers;
    public int retries;
    public long reconnectInterval;
    /**
     * How many times a failed SUBSCRIBE send is retried while still connected; the constructor
     * turns an unset 0 into 3.
     */
    public int subscribeRetries = 0;

    /**
     * Unset fields stay 0 or null, and url starts empty; build() passes the builder itself to the
     * constructor, which copies every field.
     */
    public static class Builder {
        public String url = "";
        public long connectTimeout;
        public long heartBeat;
        public List<StompHeader> headers;
        public int retries;
        public long reconnectInterval;
        public int subscribeRetries;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setHeartBeat(long heartBeat) {
            this.heartBeat = heartBeat;
            return this;
        }

        public Builder setReconnectInterval(long reconnectInterval) {
            this.reconnectInterval = reconnectInterval;
            return this;
        }

        public Builder setConnectTimeout(long connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder setSubscribeRetries(int subscribeRetries) {
            this.subscribeRetries = subscribeRetries;
            return this;
        }

        public Builder setHeaders(List<StompHeader> headers) {
            this.headers = headers;
            return this;
        }

        public Builder setRetries(int retries) {
            this.retries = retries;
            return this;
        }

        public StompClient build() {
            return new StompClient(this);
        }
    }

    public StompClient(Builder builder) {
        this.url = builder.url;
        this.connectTimeout = builder.connectTimeout;
        this.heartBeat = builder.heartBeat;
        this.headers = builder.headers;
        this.retries = builder.retries;
        this.reconnectInterval = builder.reconnectInterval;
        // Zero counts as unset, so a builder without setSubscribeRetries gives 3; any other value,
        // negative included, is kept.
        this.subscribeRetries = builder.subscribeRetries == 0 ? 3 : builder.subscribeRetries;
        // Runs in the constructor so every transport-related field is non-null before any public
        // method can be called; connect() reads connectionState right away.
        createTransport();
    }

    private void createTransport() {
        // Headers are keyed by name in sorted order, so of two headers with the same name only the
        // later value survives; a null headers list gives an empty map.
        TreeMap<String, String> h = new TreeMap<>();
        if (headers != null) {
            for (StompHeader header : headers) {
                h.put(header.getName(), header.getValue());
            }
        }
        transport = new OkWebSocketClient(url, connectTimeout,
                retries, reconnectInterval, h);
        subscriptions = new ConcurrentHashMap<>();
        subscriptionIds = new ConcurrentHashMap<>();
        outgoing = PublishProcessor.create();
        // Buffered and shared so every destination filter reads one upstream; once the last
        // subscriber leaves, frames published with no subscriber are not kept.
        messages = outgoing.onBackpressureBuffer().share();
        // Starts false, and the processor replays its latest value, so awaitConnection completes
        // at once for a late subscriber if the flag is already true.
        connected = BehaviorProcessor.createDefault(false);
        codec = CodecFactory.create();
        heartbeat = new HeartbeatManager(transport);
        // Starting idle lets the first connect() call open the transport.
        connectionState = SocketState.idle();
        registerCallbacks();
    }

    //回调
    private void registerCallbacks() {
        //监听心跳处理心跳超时的情况
        heartbeat.setListener(new HeartbeatListener() {
            @Override
            public void onTimeout() {
                // Dropping the flag makes any pending awaitConnection wait again; the reconnect
                // then leads to a new connected state and a fresh CONNECT frame.
                connected.onNext(false);
                SocketState state = SocketState.failed("heartbeat timeout");
                connectionState = state;
                notifyStatusListeners(state);
                if (transport != null) {
                    transport.reconnect();
                }
            }
        });

        transport.setStateListener(new StateListener() {
            @Override
            public void onStateChanged(SocketState state) {
                connectionState = state;
                // A socket-level connected state is not reported to status listeners; they hear of
                // the connection only when the CONNECTED frame arrives. A state matched by none of
                // the three branches is only stored in connectionState.
                if (state.isConnecting()) {
                    notifyStatusListeners(state);
                } else if (state.isConnected()) {
                    sendConnectFrame();
                } else if (state.isIdle() || state.isClosed()) {
                    heartbeat.stop();
                    connected.onNext(false);
                    notifyStatusListeners(state);
                }
            }
        });

        //收到消息的回调
        transport.setMessageListener(new MessageListener() {
            @Override
            public void onMessage(String payload) {
                //收到服务端发送过来的消息的
                StompFrame frame = codec.getDecoder().convert(payload);
                // The command text decides the path: CONNECTED configures heart-beating, and
                // everything else goes to the heartbeat manager first.
                String command = frame.getCommand().getValue();
                if (StompCommand.CONNECTED.getValue().equals(command)) {
                    //收到服务端发送的打开连接的响应通知
                    connected.onNext(true);
                    notifyStatusListeners(SocketState.connectedWithoutHeaders());
                    StompHeader heartBeat = frame.getHeader("heart-beat");
                    // Stops a timer left from an earlier connection, so a second CONNECTED after a
                    // reconnect does not leave two running.
                    if (heartbeat.isRunning()) {
                        heartbeat.stop();
                    }
                    // Without a heart-beat header the server does no heart-beating, so none is
                    // started.
                    if (heartBeat != null) {
                        // Passes the raw header value, two comma-separated numbers such as
                        // "10000,10000", for the manager to parse.
                        heartbeat.setInterval(heartBeat.getValue());
                        heartbeat.start();
                    }
                } else {
                    //心跳处理
                    if (heartbeat.handleFrame(frame)) {
                        //其他消息发出
                        publish(frame);
                    }
                }
            }
        });
    }

    private void publish(StompFrame frame) {
        outgoing.onNext(frame);
    }

    //消息分发
    private Flowable<StompFrame> filterMessages(final String destination) {
        // Keeps only MESSAGE frames whose destination header equals the argument exactly, so
        // "/topic/a" does not match "/topic/a/b". An exception while reading the frame is printed
        // and drops that frame instead of ending the stream.
        return messages.filter(new Predicate<StompFrame>() {
            @Override
            public boolean test(StompFrame frame) throws Exception {
                try {
                    if (!StompCommand.MESSAGE.getValue().equals(frame.getCommand().getValue())) {
                        return false;
                    }
                    StompHeader destHeader = frame.getHeader("destination");
                    return destHeader != null && destination.equals(destHeader.getValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
    }

    //connect
    private void sendConnectFrame() {
        List<StompHeader> connectHeaders = new ArrayList<>();
        connectHeaders.add(new StompHeader("accept-version", VERSION));
        // The same value is offered for both sending and receiving, so 10000 becomes "10000,10000"
        // and 0 becomes "0,0".
        connectHeaders.add(new StompHeader("heart-beat", heartBeat + "," + heartBeat));
        StompFrame connectFrame = new StompFrame(StompCommand.CONNECT, connectHeaders);
        // On a send failure the listeners are told the connection failed, but connectionState and
        // the socket are left as they are.
        sendFrame(connectFrame).subscribe(new Action() {
                                      @Override
                                      public void run() throws Exception {
                                          Logger.debug(TAG, "send connect message success");
                                      }
                                  }, new Consumer<Throwable>() {
                                      @Override
                                      public void accept(Throwable throwable) throws Exception {
                                          Logger.debug(TAG, "send connect message error");
                                          connected.onNext(false);
                                          notifyStatusListeners(SocketState.failed(throwable.getMessage()));
                                      }
                                  }
        );
    }

    //unsubscribe
    private void unsubscribe(final String destination) {
        List<StompHeader> unsubscribeHeaders = new ArrayList<>();
        // Reuses the id given at SUBSCRIBE time; the frame is only sent after awaitConnection
        // completes, since startWith runs that first.
        unsubscribeHeaders.add(new StompHeader("id", subscriptionIds.get(destination)));
        unsubscribeHeaders.add(new StompHeader("destination", destination));
        StompFrame unsubscribeFrame = new StompFrame(StompCommand.UNSUBSCRIBE, unsubscribeHeaders);
        sendFrame(unsubscribeFrame)
                .startWith(awaitConnection())
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        subscriptions.remove(destination);
                        subscriptionIds.remove(destination);
                    }
                }).subscribe(new Action() {
            @Override
            public void run() throws Exception {
                Logger.debug(TAG, "unSubscribe:" + destination + " success");
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger.debug(TAG, "unSubscribe:" + destination + " error:" + throwable.getMessage());
            }
        });
    }

    public WebSocketClient transport;
    public ConcurrentHashMap<String, Flowable<StompFrame>> subscriptions;
    public ConcurrentHashMap<String, String> subscriptionIds;
    public PublishProcessor<StompFrame> outgoing;
    public Flowable<StompFrame> messages;
    public BehaviorProcessor<Boolean> connected;
    public CodecFactory codec;
    public SocketState connectionState;
    public HeartbeatManager heartbeat;
    public int subscriptionCounter;

    public void connect() {
        // Calls made while connecting or connected are ignored.
        if (connectionState.isIdle() || connectionState.isClosed()) {
            transport.connect();
        }
    }

    //已经连接区,并且发送消息失败的，需要重新订阅
    private Flowable<StompFrame> subscribe(final String destination) {
        // A cached stream is returned as is; every new Rx subscriber runs the whole chain again
        // and sends SUBSCRIBE with the same id, which is why addTopicListener keeps only one
        // subscription per destination.
        if (subscriptions.containsKey(destination)) {
            return subscriptions.get(destination);
        }

        // Ids count up per client: the first destination gets "sub-0" and the next "sub-1"; ids
        // are not reused.
        final String subId = "sub-" + subscriptionCounter++;
        subscriptionIds.put(destination, subId);

        List<StompHeader> subscribeHeaders = new ArrayList<>();
        subscribeHeaders.add(new StompHeader("id", subId));
        subscribeHeaders.add(new StompHeader("destination", destination));
        StompFrame subscribeFrame = new StompFrame(StompCommand.SUBSCRIBE, subscribeHeaders);

        // Order on subscribe: wait for the connected flag, send SUBSCRIBE (retried only while
        // connected stays true), then emit matching MESSAGE frames. The outer retry resubscribes
        // on any later error, which waits for the connection and sends SUBSCRIBE again.
        Flowable<StompFrame> stream = sendFrame(subscribeFrame)
                .retry(subscribeRetries, new Predicate<Throwable>() {
                    @Override
                    public boolean test(Throwable throwable) throws Exception {
                        Logger.debug(TAG, "subscribe " + destination + " error:" + throwable.getMessage());
                        return connected.getValue();
                    }
                })
                .startWith(awaitConnection())
                .andThen(filterMessages(destination)).retry(new Predicate<Throwable>() {
                    @Override
                    public boolean test(Throwable throwable) throws Exception {
                        Logger.debug(TAG, "receive subscribe " + destination + " message error:" + throwable.getMessage());
                        return true;
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        unsubscribe(destination);
                    }
                });
        subscriptions.put(destination, stream);
        return stream;
    }

    private Completable awaitConnection() {
        // Completes on the first true value and never completes while the flag stays false.
        return connected.filter(new Predicate<Boolean>() {
            @Override
            public boolean test(Boolean connected) throws Exception {
                return connected;
            }
        }).firstElement().ignoreElement();
    }

    public synchronized void addTopicListener(final String destination, TopicListener listener) {
        // A null listener is ignored, and a listener already present is not added twice.
        if (listener == null) {
            return;
        }
        List<TopicListener> listeners = topicListeners.get(destination);
        if (listeners == null) {
            listeners = new ArrayList<>();
            topicListeners.put(destination, listeners);
        }

        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        Disposable disposable = subscriptionDisposables.get(destination);
        // A new Rx subscription is made only when none exists or the old one was disposed. Sending
        // happens on the io scheduler and listeners run on the Android main thread.
        if (disposable == null || disposable.isDisposed()) {
            disposable = subscribe(destination).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<StompFrame>() {
                @Override
                public void accept(StompFrame stompFrame) throws Exception {
                    deliverToListeners(destination, stompFrame);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    Logger.debug(TAG, "receive subscribe " + destination + " message error:" + throwable.getMessage());
                }
            });
            subscriptionDisposables.put(destination, disposable);
        }
    }

    /**
     * Only removing the last listener of a destination disposes its subscription, which through
     * doFinally sends UNSUBSCRIBE; the emptied list stays in topicListeners.
     */
    public synchronized void removeTopicListener(String destination, TopicListener listener) {
        List<TopicListener> listeners = topicListeners.get(destination);
        if (listeners != null) {
            listeners.remove(listener);
            if (listeners.isEmpty()) {
                Disposable disposable = subscriptionDisposables.get(destination);
                if (disposable != null && !disposable.isDisposed()) {
                    disposable.dispose();
                }
                subscriptionDisposables.remove(destination);
            }
        }
    }

    // Stomp发送数据
    public Completable sendFrame(final StompFrame frame) {
        // Encoding happens when sendFrame is called, but transport.send only runs on subscribe,
        // and again on each resubscribe, which the retries rely on.
        final String text = codec.getEncoder().convert(frame);
        Logger.debug(TAG + " send message:", text);
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter e) throws Exception {
                try {
                    // A false return from send becomes an error with the message "send message
                    // error", and so does any thrown exception.
                    if (transport.send(text)) {
                        e.onComplete();
                    } else {
                        e.onError(new Exception("send message error"));
                    }
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        });
    }

    // Stomp发送数据
    public void sendFrameWithCallback(final StompFrame frame, final SendCallback callback) {
        // This text is only logged; sendFrame encodes the frame again itself.
        final String text = codec.getEncoder().convert(frame);
        Logger.debug(TAG + " send message:", text);
        sendFrame(frame).subscribe(new Action() {
            @Override
            public void run() throws Exception {
                // A null callback is allowed, and then the result is dropped.
                if (callback != null) {
                    callback.onSent(frame);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (callback != null) {
                    callback.onError(throwable.getMessage());
                }
            }
        });
    }

    public synchronized void disconnect() {
        //关闭链接
        if (connected.getValue()) {
            heartbeat.stop();
            transport.close();
        }
        topicListeners.clear();
        //取消订阅
        for (String destination : subscriptionDisposables.keySet()) {
            Disposable disposable = subscriptionDisposables.get(destination);
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        }
        subscriptionDisposables.clear();
    }

    // 通知状态改变
    private void notifyStatusListeners(SocketState state) {
        // Runs on whatever thread the transport or heartbeat callback uses, iterating the list
        // directly.
        if (statusListeners.isEmpty()) {
            return;
        }
        for (StatusListener l : statusListeners) {
            l.onStatusChanged(state);
        }
    }

    // 处理消息
    private void deliverToListeners(String destination, StompFrame frame) {
        List<TopicListener> listeners;
        // The list is copied under the lock, so a listener may add or remove listeners inside
        // onFrame without changing the list being iterated.
        synchronized (this) {
            List<TopicListener> current = topicListeners.get(destination);
            listeners = current == null ? null : new ArrayList<>(current);
        }
        if (listeners != null) {
            for (TopicListener listener : listeners) {
                listener.onFrame(frame);
            }
        }
    }

    public void addStatusListener(StatusListener listener) {
        if (listener != null && !statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
    }

    public void removeStatusListener(StatusListener listener) {
        if (listener != null) {
            statusListeners.remove(listener);
        }
    }
}
