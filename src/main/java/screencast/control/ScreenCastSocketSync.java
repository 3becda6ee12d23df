/*
 * Relays screen playback commands and progress over a STOMP connection, held as a lazily created
 * singleton. Start, drag, play/pause and close commands are wrapped as panel bodies and sent to
 * one sender endpoint, addressed to the teacher topic of the current account's puid. register
 * subscribes a no-op listener on that teacher topic and a progress listener on the progress topic,
 * and records both so unsubscribeAll can remove them. Progress frames are converted to
 * milliseconds and posted to a handler, which either stops the player at the end or moves the
 * panel.
 */
package screencast.control;

import android.os.Handler;

import com.android.common.utils.CommonUtils;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.controllerpanel.been.ContentBody;
import com.elnoren.study.screencast.controllerpanel.been.PanelBody;
import com.elnoren.study.screencast.websocket.message.WSMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import app.stomp.StompClientManager;
import app.stomp.frame.StompFrame;
import app.stomp.listener.TopicListener;

public class ScreenCastSocketSync {
    public static final String SEND_DESTINATION = "/websocketMessageSender/sendMessage2";
    public static final String PROGRESS_TOPIC_PREFIX = "/topic/teacher/videoScreenPlayProgress_";
    public static final String TEACHER_TOPIC = "/topic/teacher/";
    public static ScreenCastSocketSync instance = null;

    public ProgressMessageListener socketListener;
    /**
     * Maps each topic to a listener, keeping only the first listener registered for a topic; that
     * one is removed later.
     */
    public Map<String, Object> subscriptions = new HashMap();
    /**
     * Last progress time in milliseconds, used so the end-of-playback stop fires only once.
     */
    public int progress = 0;

    /**
     * No-op listener registered on the teacher topic, which this class also sends to.
     */
    public TopicListener emptyListener = new TopicListener() {
        @Override
        public void onFrame(StompFrame stompFrame) {
        }
    };

    public void close() {
        // Opt codes are the enum ordinals, so reordering OptType changes what the screen receives.
        sendOpt(ContentBody.OptType.CLOSE.ordinal());
    }

    public void togglePlayPause() {
        sendOpt(ContentBody.OptType.PLAY_PAUSE.ordinal());
    }

    public void unsubscribeAll() {
        if (this.subscriptions != null) {
            String msg = "size:" + this.subscriptions.size();
            // Each recorded listener is removed from its topic before the map is cleared.
            for (String topic : this.subscriptions.keySet()) {
                TopicListener topicListener = (TopicListener) this.subscriptions.get(topic);
                StompClientManager.getInstance().removeTopicListener(topic, topicListener);
            }
            this.subscriptions.clear();
        }
    }

    public static ScreenCastSocketSync getInstance() {
        if (instance == null) {
            instance = new ScreenCastSocketSync();
        }
        return instance;
    }


    public void register(Handler handler) {
        // The first register fixes the progress listener and its handler; later calls reuse it
        // even when given a different handler.
        if (this.socketListener == null) {
            this.socketListener = new ProgressMessageListener(handler);
        }
        subscribe(this.emptyListener, this.socketListener);
    }


    public void subscribe(TopicListener teacherListener, TopicListener progressListener) {
        // Both topics end in the current puid; for example, puid 42 gives /topic/teacher/42 and
        // /topic/teacher/videoScreenPlayProgress_42.
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String teacherTopic = TEACHER_TOPIC + puid;
        StompClientManager.getInstance().addTopicListener(teacherTopic, teacherListener);
        if (!this.subscriptions.containsKey(teacherTopic)) {
            this.subscriptions.put(teacherTopic, teacherListener);
        }
        String progressTopic = PROGRESS_TOPIC_PREFIX + puid;
        StompClientManager.getInstance().addTopicListener(progressTopic, progressListener);
        if (!this.subscriptions.containsKey(progressTopic)) {
            this.subscriptions.put(progressTopic, progressListener);
        }
    }

    public void start(String pageUrl) {
        // START carries the page URL as a one-element url list.
        ContentBody contentBody = new ContentBody(ContentBody.OptType.START.ordinal());
        List urls = new ArrayList();
        urls.add(pageUrl);
        contentBody.setUrls(urls);
        sendPanelBody(new PanelBody(contentBody));
    }

    public void drag(long time) {
        ContentBody contentBody = new ContentBody(ContentBody.OptType.DRAG.ordinal());
        // milliseconds to seconds
        contentBody.setTime(time / 1000);
        sendPanelBody(new PanelBody(contentBody));
    }

    private void sendOpt(int opt) {
        ContentBody contentBody = new ContentBody(opt);
        sendPanelBody(new PanelBody(contentBody));
    }

    private void sendPanelBody(PanelBody panelBody) {
        // The puid is looked up on every send, so commands follow the current account.
        sendMessage(SEND_DESTINATION, WSMessage.create(TEACHER_TOPIC + AccountManager.getInstance().getAccount().getPuid(), panelBody));
    }

    /**
     * Destination and payload are wrapped into a JSON body sent to the fixed sender endpoint. Any
     * failure, including JSON or a missing client, is logged and dropped.
     */
    private void sendMessage(String msgURL, WSMessage<PanelBody> wsMessage) {
        try {
            JSONObject jsonObject = new JSONObject();
            // The frame itself goes to the sender endpoint; the real target topic travels inside
            // the JSON as destination, next to the payload.
            jsonObject.put("destination", wsMessage.getDestination());
            jsonObject.put("payload", wsMessage.getPayload().json());
            StompClientManager.getInstance().sendFrame(new StompFrame(msgURL, jsonObject.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the subscriptions and the singleton, so the next getInstance starts with an empty map
     * and no progress listener.
     */
    public void release() {
        unsubscribeAll();
        instance = null;
    }

    public class ProgressMessageListener implements TopicListener {
        /**
         * Frames are posted to this handler, so player and panel updates run on the handler's
         * thread, not the thread that delivers the frame.
         */
        public Handler handler;

        public ProgressMessageListener(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onFrame(StompFrame stompFrame) {
            if (stompFrame != null) {
                String body = stompFrame.getBody();
                try {
                    if (!CommonUtils.isBlank(body)) {
                        JSONObject jsonObject = new JSONObject(body);
                        // Seconds are rounded up and then scaled: time 12.3 gives 13000 and
                        // duration 59.6 gives 60000. A missing field gives NaN, which casts to 0.
                        final int time = ((int) Math.ceil(jsonObject.optDouble("time")))*1000;
                        final int duration = ((int) Math.ceil(jsonObject.optDouble("duration")))*1000;
                        this.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // end of playback reached: stop only once for this position
                                if (time == duration && ScreenCastSocketSync.this.progress != time && duration != 0) {
                                    ScreenCastSocketSync.this.progress = time;
                                    ScreenCastPlayer.getInstance().stop();
                                    return;
                                }
                                // Every other frame, including a repeat at the end or any frame
                                // with duration 0, records the time and moves the panel.
                                ScreenCastSocketSync.this.progress = time;
                                ScreenCastPlayer.getInstance().seekPanel(time, duration);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
