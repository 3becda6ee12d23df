/*
 * Turns a teacher's device into a remote pointer over a shared STOMP connection. register attaches
 * a status listener and a topic listener to StompClientManager; a connected state starts gyroscope
 * readings and an event subscription, and an idle state stops both. Integer events switch between
 * no mode, laser (1) and spotlight (2), sending start and end messages, and rotations in an active
 * mode become move messages. Every outgoing message goes through sendMessage to one send path,
 * addressed to the teacher's own topic. release undoes register and resets the mode.
 */
package classroom.session;

import com.elnoren.study.screencast.view.ScreenCastController;
import com.elnoren.study.screencast.websocket.message.LaserBody;
import com.elnoren.study.screencast.websocket.message.NoticeBody;
import com.elnoren.study.screencast.websocket.message.SpotLightBody;
import com.elnoren.study.screencast.websocket.message.WSBody;
import com.elnoren.study.screencast.websocket.message.WSMessage;

import app.log.Logger;
import app.sensor.GyroListener;
import classroom.socket.SocketState;
import app.stomp.StompClientManager;
import app.stomp.frame.StompFrame;
import app.core.feature.classroom.session.stomp.listener.FrameListener;
import app.stomp.listener.StatusListener;

import com.google.gson.JsonObject;

import io.reactivex.functions.Consumer;

public class TeacherSession {
    /**
     * Action passed to every StompFrame this class builds; the destination topic travels inside
     * the JSON body instead.
     */
    public static final String SEND_MESSAGE_PATH = "/websocketMessageSender/sendMessage";

    public static final String TEACHER_TOPIC_PREFIX = "/topic/teacher/";
    public final static String TAG = ScreenCastController.class.getSimpleName();

    public String teacherId;

    public GyroListener laserSensor;
    public io.reactivex.disposables.Disposable disposable;
    /**
     * Current pointer mode: 0 after construction or release, 1 laser, 2 spotlight; sendMove sends
     * nothing for any other value.
     */
    public int mode;

    public String topic;

    public TeacherSession(String teacherId) {
        this.teacherId = teacherId;
        // Same string the send methods rebuild from TEACHER_TOPIC_PREFIX and teacherId, so
        // listening and sending use one topic.
        topic = TEACHER_TOPIC_PREFIX+teacherId;
    }

    public StatusListener stateListener = new StatusListener() {
        @Override
        public void onStatusChanged(SocketState state) {
            // Connected starts the sensor and the event subscription, idle stops both, and any
            // state that is neither changes nothing here.
            if(state.isConnected()) {
                initLaserSensor();
                subscribeMessages();
            }else if(state.isIdle()) {
                releaseLaserSensor();
                disposeSubscription();
            }
        }
    };

    public FrameListener messageListener = new FrameListener() {
        @Override
        public void onFrame(StompFrame frame) {
            Logger.debug(TAG,"receive message");
        }
    };

    /**
     * Nothing starts until the status listener attached here reports a connected state.
     */
    public void register() {
        StompClientManager.getInstance().addStatusListener(stateListener);
        StompClientManager.getInstance().addTopicListener(topic,messageListener);
    }

    public void release() {
        releaseLaserSensor();
        disposeSubscription();
        StompClientManager.getInstance().removeTopicListener(topic,messageListener);
        StompClientManager.getInstance().removeStatusListener(stateListener);
        // Dropping the sensor means the next connected state builds a new GyroListener; resetting
        // mode to 0 means the next switch to 1 or 2 sends a start message.
        laserSensor=null;
        mode = 0;
    }

    private void initLaserSensor(){
        // The sensor object is reused across reconnects, but start is called on every connected
        // state.
        if(laserSensor == null) {
            laserSensor = new GyroListener();
        }
        laserSensor.start(new GyroListener.RotationCallback() {
            @Override
            public void onRotation(double x, double y, double z) {
                // A reading is dropped only when both x and z are under 0.15 in magnitude, e.g.
                // x=0.1, z=0.2 still moves; y is never used.
                if(Math.abs(x)<0.15 && Math.abs(z)<0.15){
                    return;
                }
                // sendMove negates again, so the body gets z first and x second, e.g. rotation
                // x=0.3, z=-0.2 becomes (-0.2, 0.3).
                sendMove(-z, -x);
            }
        });
    }

    private void releaseLaserSensor(){
        if (laserSensor != null) {
            laserSensor.stop();
        }
    }
    private void subscribeMessages(){
        // Keeps repeated connected notifications from stacking a second subscription on the event
        // stream.
        if(disposable == null || disposable.isDisposed()) {
            disposable = ScreenCastServiceManager.getInstance().getEvents().subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object event) throws Exception {
                    // Integers are mode numbers for switchMode and NoticeBody values are
                    // forwarded; any other event type is ignored.
                    if (event instanceof Integer) {
                        switchMode((Integer) event);
                    }else if(event instanceof NoticeBody){
                        onNotice((NoticeBody) event);
                    }
                }
            });
        }
    }

    private void disposeSubscription(){
        if(disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // Cleared even when already disposed, so the next subscribeMessages always creates a fresh
        // subscription.
        disposable = null;
    }

    /**
     * 切换模式
     */
    private void switchMode(int mode) {
        // 1：激光笔，2：聚光灯
        if(this.mode != mode) {
            // When leaving laser or spotlight the end message is sent, then the start message is
            // sent if the new mode is laser or spotlight.
            if(this.mode == 1 || (this.mode == 2)) {
                // E.g. leaving spotlight (2) for 0 sends only a spotlight END; switching to the
                // same mode sends nothing.
                sendEnd(this.mode == 1);
            }
            if(mode == 1 || (mode == 2)) {
                sendStart(mode == 1);
            }
        }

        // Assigned even when unchanged or outside 1 and 2, so an unknown number stops move
        // messages until a valid mode arrives.
        this.mode = mode;
    }

    private void sendStart(boolean laser) {
        if(laser) {
            LaserBody body = new LaserBody(LaserBody.LaserType.START);
            sendMessage(SEND_MESSAGE_PATH,WSMessage.create(TEACHER_TOPIC_PREFIX+teacherId, body));
        }else {
            SpotLightBody body = new SpotLightBody(SpotLightBody.SpotType.START);
            sendMessage(SEND_MESSAGE_PATH,WSMessage.create(TEACHER_TOPIC_PREFIX+teacherId, body));
        }
    }

    private void sendEnd(boolean laser) {
        if(laser) {
            LaserBody body = new LaserBody(LaserBody.LaserType.END);
            sendMessage(SEND_MESSAGE_PATH,WSMessage.create(TEACHER_TOPIC_PREFIX+teacherId, body));
        }else {
            SpotLightBody body = new SpotLightBody(SpotLightBody.SpotType.END);
            sendMessage(SEND_MESSAGE_PATH,WSMessage.create(TEACHER_TOPIC_PREFIX+teacherId, body));
        }
    }

    private void sendMove(double x, double y) {
        if(mode == 1) {
            LaserBody body = new LaserBody(LaserBody.LaserType.MOVE,-x,-y);
            sendMessage(SEND_MESSAGE_PATH,WSMessage.create(TEACHER_TOPIC_PREFIX+teacherId, body));
        }else if(mode == 2) {
            SpotLightBody body = new SpotLightBody(SpotLightBody.SpotType.MOVE,-x,-y);
            sendMessage(SEND_MESSAGE_PATH,WSMessage.create(TEACHER_TOPIC_PREFIX+teacherId, body));
        }
    }

    private void onNotice(NoticeBody noticeBody) {
        if(noticeBody != null) {
            // Only teaching-plan notices are relayed, matched by comparing the integer type with
            // the enum ordinal; the inner message body is sent, not the notice itself.
            if(noticeBody.getMsgType() ==NoticeBody.MsgType.TEACH_PLAN.ordinal()) {
                sendBody(noticeBody.getMsg());
            }
        }
    }

    private void sendBody(WSBody body) {
        sendMessage(SEND_MESSAGE_PATH,WSMessage.create(TEACHER_TOPIC_PREFIX+teacherId, body));
    }

    private void sendMessage(String action, WSMessage<WSBody> message ) {
        JsonObject object = new JsonObject();
        // The frame body is JSON of the form {"destination": topic, "payload": body JSON}.
        object.addProperty("destination",message.getDestination());
        object.add("payload", message.getPayload().json());

        StompFrame frame = new StompFrame(action, object.toString());

        // The frame goes to the same shared StompClientManager instance that register attached the
        // listeners to, and no result is checked.
        StompClientManager.getInstance().sendFrame(frame);
    }
}
