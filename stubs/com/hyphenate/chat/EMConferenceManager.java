// Stand-in for the Hyphenate IM SDK (com.hyphenate), which no registry serves: only the members the app calls.
package com.hyphenate.chat;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMConferenceListener;
import com.hyphenate.EMError;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.media.EMCallSurfaceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Multi-party conferences. There is no media server or engine here: conferences live in this
 * process (an id, a password, members and the streams they published); publishing, subscribing and
 * leaving change that record, and no sound or picture is carried. Results come back later on the main thread, as the real service answers from its own
 * thread.
 */
public class EMConferenceManager {
    public enum EMConferenceType {
        SmallCommunication, LargeCommunication, LiveStream
    }

    public enum EMConferenceRole {
        Audience, Talker, Admin
    }

    /** One conference: its members and streams, shared by every member in this process. */
    private static final class Room {
        final EMConference info;
        final List<String> members = new ArrayList<>();
        final List<EMConferenceStream> streams = new ArrayList<>();

        Room(String id, String password) {
            info = new EMConference(id, password);
        }
    }

    private static final Map<String, Room> ROOMS = new HashMap<>();

    private final EMClient client;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<EMConferenceListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, EMCallSurfaceView> remoteViews = new HashMap<>();
    private Room room;
    private EMConferenceStream cameraStream;
    private boolean monitoringSpeakers;
    private boolean frontCamera = true;
    private long framesSent;

    EMConferenceManager(EMClient client) {
        this.client = client;
    }

    public void addConferenceListener(EMConferenceListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeConferenceListener(EMConferenceListener listener) {
        listeners.remove(listener);
    }

    private <T> void answer(final EMValueCallBack<T> callback, final T value) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(value);
            }
        });
    }

    private void fail(final EMValueCallBack<?> callback, final int code, final String message) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(code, message);
            }
        });
    }

    private interface Event {
        void tell(EMConferenceListener listener);
    }

    /** Tells the listeners, on the main thread. */
    private void tell(final Event event) {
        main.post(new Runnable() {
            @Override
            public void run() {
                for (EMConferenceListener l : listeners) {
                    event.tell(l);
                }
            }
        });
    }

    /** Creates a conference with a new id and joins it as its first member. */
    public void createAndJoinConference(EMConferenceType type, String password, boolean record, boolean merge,
                                        EMValueCallBack<EMConference> callback) {
        String user = client.getCurrentUser();
        if (user == null) {
            fail(callback, EMError.USER_NOT_LOGIN, "not logged in");
            return;
        }
        Room created;
        synchronized (ROOMS) {
            created = new Room(UUID.randomUUID().toString().replace("-", ""), password == null ? "" : password);
            ROOMS.put(created.info.getConferenceId(), created);
        }
        enter(created, user, callback);
    }

    /** Joins a conference by id; the password must be the one it was created with. */
    public void joinConference(String confId, String password, EMValueCallBack<EMConference> callback) {
        String user = client.getCurrentUser();
        if (user == null) {
            fail(callback, EMError.USER_NOT_LOGIN, "not logged in");
            return;
        }
        Room found;
        synchronized (ROOMS) {
            found = confId == null ? null : ROOMS.get(confId);
        }
        if (found == null) {
            fail(callback, EMError.CALL_INVALID_ID, "conference " + confId + " does not exist");
            return;
        }
        if (!found.info.getPassword().equals(password == null ? "" : password)) {
            fail(callback, EMError.USER_AUTHENTICATION_FAILED, "wrong conference password");
            return;
        }
        enter(found, user, callback);
    }

    private void enter(Room target, String user, EMValueCallBack<EMConference> callback) {
        synchronized (ROOMS) {
            if (room != null && room != target) {
                fail(callback, EMError.GENERAL_ERROR, "already in conference " + room.info.getConferenceId());
                return;
            }
            room = target;
            if (!target.members.contains(user)) {
                target.members.add(user);
            }
        }
        answer(callback, target.info);
    }

    /** Leaves the conference: the streams the user published are taken down; the last member closes it. */
    public void exitConference(EMValueCallBack callback) {
        String user = client.getCurrentUser();
        synchronized (ROOMS) {
            if (room == null) {
                fail(callback, EMError.CALL_INVALID_ID, "not in a conference");
                return;
            }
            for (EMConferenceStream s : new ArrayList<>(room.streams)) {
                if (s.getUsername() != null && s.getUsername().equals(user)) {
                    room.streams.remove(s);
                }
            }
            room.members.remove(user);
            if (room.members.isEmpty()) {
                ROOMS.remove(room.info.getConferenceId());
            }
            room = null;
            cameraStream = null;
            monitoringSpeakers = false;
            remoteViews.clear();
        }
        answer(callback, null);
    }

    /** The members of the conference other than the user. */
    public List<EMConferenceMember> getConferenceMemberList() {
        List<EMConferenceMember> list = new ArrayList<>();
        String user = client.getCurrentUser();
        synchronized (ROOMS) {
            if (room != null) {
                for (String name : room.members) {
                    if (!name.equals(user)) {
                        list.add(new EMConferenceMember(name));
                    }
                }
            }
        }
        return list;
    }

    /** Publishes a stream of the user; the answer is the new stream's id. */
    public void publish(EMStreamParam param, EMValueCallBack<String> callback) {
        final EMConferenceStream stream = new EMConferenceStream();
        synchronized (ROOMS) {
            if (room == null) {
                fail(callback, EMError.CALL_INVALID_ID, "not in a conference");
                return;
            }
            stream.setStreamId(UUID.randomUUID().toString().replace("-", ""));
            stream.setUsername(client.getCurrentUser());
            stream.setStreamType(param.getStreamType());
            stream.setAudioOff(param.isAudioOff());
            stream.setVideoOff(param.isVideoOff());
            room.streams.add(stream);
            if (param.getStreamType() == EMConferenceStream.StreamType.NORMAL) {
                cameraStream = stream;
            }
        }
        answer(callback, stream.getStreamId());
    }

    public void unpublish(String streamId, EMValueCallBack<String> callback) {
        synchronized (ROOMS) {
            EMConferenceStream stream = find(streamId);
            if (stream == null) {
                fail(callback, EMError.INVALID_PARAM, "no stream " + streamId);
                return;
            }
            room.streams.remove(stream);
            if (stream == cameraStream) {
                cameraStream = null;
            }
        }
        answer(callback, streamId);
    }

    private EMConferenceStream find(String streamId) {
        if (room == null || streamId == null) {
            return null;
        }
        for (EMConferenceStream s : room.streams) {
            if (streamId.equals(s.getStreamId())) {
                return s;
            }
        }
        return null;
    }

    /** Subscribes a member's stream; its picture would be drawn in the given view (none: sound only). */
    public void subscribe(EMConferenceStream stream, EMCallSurfaceView view, EMValueCallBack<String> callback) {
        synchronized (ROOMS) {
            if (stream == null || find(stream.getStreamId()) == null) {
                fail(callback, EMError.INVALID_PARAM, "stream not in the conference");
                return;
            }
            if (view != null) {
                remoteViews.put(stream.getStreamId(), view);
            }
        }
        answer(callback, stream.getStreamId());
    }

    public void unsubscribe(EMConferenceStream stream, EMValueCallBack<String> callback) {
        synchronized (ROOMS) {
            if (stream == null || find(stream.getStreamId()) == null) {
                fail(callback, EMError.INVALID_PARAM, "stream not in the conference");
                return;
            }
            remoteViews.remove(stream.getStreamId());
        }
        answer(callback, stream.getStreamId());
    }

    /** Moves a subscribed stream's picture to another view. */
    public synchronized void updateRemoteSurfaceView(String streamId, EMCallSurfaceView view) {
        if (remoteViews.containsKey(streamId)) {
            remoteViews.put(streamId, view);
        }
    }

    public void openVoiceTransfer() {
        setOwnAudio(false);
    }

    public void closeVoiceTransfer() {
        setOwnAudio(true);
    }

    public void openVideoTransfer() {
        setOwnVideo(false);
    }

    public void closeVideoTransfer() {
        setOwnVideo(true);
    }

    private void setOwnAudio(boolean off) {
        synchronized (ROOMS) {
            EMConferenceStream stream = cameraStream;
            if (stream == null || stream.isAudioOff() == off) {
                return;
            }
            stream.setAudioOff(off);
        }
    }

    private void setOwnVideo(boolean off) {
        synchronized (ROOMS) {
            EMConferenceStream stream = cameraStream;
            if (stream == null || stream.isVideoOff() == off) {
                return;
            }
            stream.setVideoOff(off);
        }
    }

    /** Switches between the front and the back camera. */
    public synchronized void switchCamera() {
        frontCamera = !frontCamera;
    }

    /**
     * Starts reporting who speaks every interval ms. There is no audio engine to measure levels here,
     * so no speakers are ever reported.
     */
    public synchronized void startMonitorSpeaker(int interval) {
        monitoringSpeakers = interval > 0;
    }

    public synchronized void stopMonitorSpeaker() {
        monitoringSpeakers = false;
    }

    /** A frame of the shared screen; every 30th frame the desktop stream's figures are reported. */
    public void inputExternalVideoData(Bitmap frame) {
        final String streamId;
        final long sent;
        synchronized (ROOMS) {
            if (room == null || frame == null) {
                return;
            }
            streamId = room.info.getPubStreamId(EMConferenceStream.StreamType.DESKTOP);
            sent = ++framesSent;
        }
        if (sent % 30 == 0) {
            tell(new Event() {
                @Override
                public void tell(EMConferenceListener listener) {
                    listener.onStreamStatistics(new EMStreamStatistics(streamId, sent));
                }
            });
        }
    }
}
