/*
 * Keeps one subscription to a single classroom's sync topic on the shared STOMP client and passes
 * each incoming frame's destination to the registered listeners. Subscribing to a new classroom
 * first removes the old topic. Subscribing also starts the screen-cast background service when it
 * is not marked running. Listeners receive only the topic string, never the frame body.
 */
package classroom.session;

import app.lifecycle.AppManager;
import app.util2.CommonUtils2;
import app.stomp.StompClientManager;
import app.stomp.frame.StompFrame;
import app.core.feature.classroom.session.stomp.listener.FrameListener;

import java.util.ArrayList;
import java.util.List;

public class ClassroomSyncManager {
    public final static String TOPIC_PREFIX = "/topic/synClassroom/";

    public static volatile ClassroomSyncManager instance;
    public List<TopicListener> mListeners = new ArrayList<>();
    public String classroomId;
    public boolean subscribed;

    public interface TopicListener {
        void onTopicMessage(String topic);
    }

    public static ClassroomSyncManager getInstance() {
        if (instance == null) {
            synchronized (ClassroomSyncManager.class) {
                if (instance == null) {
                    instance = new ClassroomSyncManager();
                }
            }
        }
        return instance;
    }

    /**
     * Both subscribe and unsubscribe use this handler, so the object added to a topic is the same
     * one later removed from it.
     */
    public FrameListener messageHandler = new FrameListener() {
        @Override
        public void onFrame(StompFrame frame) {
            if(frame == null) {
                return;
            }

            String topic;
            try {
                topic = frame.getDestination();
                // Frames with an empty destination are ignored. The try block wraps the whole
                // loop, so an exception from one listener is caught and also skips the listeners
                // after it for that frame.
                if(!CommonUtils2.isEmpty(topic)) {
                    for(TopicListener listener : mListeners) {
                        listener.onTopicMessage(topic);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    public synchronized void subscribe(String classroomId) {
        // A blank id, or the id already subscribed, does nothing, so repeated calls with the same
        // classroom never register the handler twice.
        if (CommonUtils2.isBlank(classroomId) || classroomId.equals(this.classroomId)) {
            return;
        }
        unsubscribe();
        this.classroomId = classroomId;
        subscribeTopic(TOPIC_PREFIX + this.classroomId, messageHandler);
    }

    public synchronized void unsubscribe() {
        if (!CommonUtils2.isBlank(this.classroomId)) {
            unsubscribeTopic(TOPIC_PREFIX + this.classroomId, messageHandler);
            // Clearing the id lets a later subscribe with the same classroom go through again.
            this.classroomId = null;
        }
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void addListener(TopicListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(TopicListener listener) {
        mListeners.remove(listener);
    }

    private synchronized void subscribeTopic(String address, FrameListener listener){
        StompClientManager.getInstance().addTopicListener(address,listener);
        if(!ScreenCastServiceManager.getInstance().isRunning()) {
            ScreenCastServiceManager.getInstance().start(AppManager.getInstance().getApp());
        }
        subscribed = true;
    }

    private synchronized void unsubscribeTopic(String address, FrameListener listener){
        StompClientManager.getInstance().removeTopicListener(address,listener);
        subscribed = false;
    }
}
