/*
 * Holds the state of one online lesson as a process-wide singleton. Pages first set its parameters
 * (app id, tokens, channel, limits, URLs). joinMeeting or joinRtcChannel then creates an RTC
 * engine and joins a channel, storing the Session as mainSession, or as groupSession while a
 * discussion group is current. Mic and camera changes go through muteLocalAudio and
 * muteLocalVideo, which record the wanted state, pass it to the active engine, and mirror it as
 * status codes on the self entry in UserStatusManager. Registered MeetingCallbacks hear joins,
 * leaves, member counts, volumes, the clock and channel messages. leaveMeeting stops the clock,
 * releases the engine and resets the elapsed time.
 */
package com.elnoren.mobile.conferencesw;

import org.greenrobot.eventbus.EventBus;

import app.base.mobile.meeting.event.GroupLeaveEvent;
import app.core.module.meetingsw.event.MeetingStatusEvent;
import app.base.mobile.meeting.event.LeaveButtonEvent;
import app.gl.capture.event.MeetingEndEvent;
import app.gl.capture.event.MuteStateChangedEvent;
import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.conferencesw.bean.LessonGroup;
import com.elnoren.mobile.conferencesw.bean.LessonGroupData;
import com.elnoren.mobile.conferencesw.bean.TokenInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import app.gl.capture.UserStatusManager;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannelMember;

/**
 * The online lesson (course live classroom): its parameters from the lesson page, the RTC session of the lesson
 * (mainSession) or of a discussion group (groupSession), the local microphone / camera / screen share, and the
 * screens that follow it (MeetingCallback). Member states live in UserStatusManager; status 1 = camera on, 2 = mic on,
 * 3 = sharing the screen.
 */
public class LessonOnlineManager {
    public static final String TAG = "LessonOnlineManager";
    /**
     * This is a format string with one %s for the auth value.
     */
    public static final String HISTORY_URL_FORMAT = "https://mobilelearn.example/v2/apis/live/history?auth=%s";
    /**
     * This format string takes the lesson uuid. Because it is static and not final, other code may
     * replace it.
     */
    public static String compareUrl = "https://mobilelearn.example/v2/apis/live/compare?uuid=%s";
    public static int screenOrientation;
    public static boolean useCourseChat;

    /**
     * These codes are added to and removed from the self entry by setSelfStatus.
     * isScreenShareBlocked looks for STATUS_SCREEN on the other members.
     */
    public static final int STATUS_CAMERA = 1;
    public static final int STATUS_MIC = 2;
    public static final int STATUS_SCREEN = 3;

    /** Agora's network quality values, in order. */
    public enum NetWorkQuality {
        QUALITY_UNKNOWN, QUALITY_EXCELLENT, QUALITY_GOOD, QUALITY_POOR, QUALITY_BAD, QUALITY_VBAD, QUALITY_DOWN
    }

    /** What the lesson screens hear; each has a no-op default. */
    public interface MeetingCallback {
        default void onJoinSuccess() {
        }

        /** The lesson's host is to pick the discussion groups. */
        default void onChooseGroup() {
        }

        default void onLeaveChannel() {
        }

        default void onMeetingClosed() {
        }

        default void onMeetingEndedByHost() {
        }

        default void onConnectionLost() {
        }

        default void onConnectionRestored() {
        }

        default void onMemberCountUpdated(int count) {
        }

        default void onRoleChanged(int oldRole) {
        }

        default void onHandsUpResult(int uid, boolean handsUpResult) {
        }

        default void onChannelMessage(String message) {
        }

        /**
         * rtcHandler calls both volume methods back to back for every report, so a screen that
         * overrides both gets each report twice.
         */
        default void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
        }

        default void onAudioVolume(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
        }

        default void onNetworkQuality(int quality, boolean uplink) {
        }

        default void onScreenShareOff() {
        }

        default void onSpeakerStateChanged() {
        }

        default void onMessage(Activity activity, int what, Bundle data) {
        }

        default void onRetryGroup() {
        }

        default void onClaimed() {
        }

        default void onHeadsetMode() {
        }

        /**
         * notifyMemberCount always calls this right after onMemberCountUpdated, with the same
         * count.
         */
        default void postMemberCount(int count) {
        }

        /**
         * clockTick calls this once a second with the formatted lesson time.
         */
        default void setTimeText(String text) {
        }
    }

    /** One joined RTC channel. */
    public static class Session {
        /**
         * A Session's fields are final. Switching between the lesson and a group stores a new
         * Session instead of changing one.
         */
        public final String channel;
        public final String token;
        public final int uid;
        final RtcEngine engine;

        Session(String channel, String token, int uid, RtcEngine engine) {
            this.channel = channel;
            this.token = token;
            this.uid = uid;
            this.engine = engine;
        }
    }

    /**
     * This is created lazily under the class lock in getInstance and never cleared here.
     */
    private static LessonOnlineManager instance;
    /**
     * Every access synchronizes on the list itself, because writeLog may be called from any
     * thread.
     */
    private static final List<String> LOG = new ArrayList<>();

    private final Context context;
    /**
     * Because the handler is bound to the main looper, clockTick runs and calls setTimeText on the
     * main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Iteration runs over a snapshot, so a callback may add or remove callbacks while a
     * notification is going round without a ConcurrentModificationException.
     */
    private final List<MeetingCallback> callbacks = new CopyOnWriteArrayList<>();
    private final MutableLiveData<LessonGroupData> groupLiveData = new MutableLiveData<>();
    /**
     * This receives the events of every engine this manager creates. Joins and leaves go to
     * UserStatusManager and are followed by a recount for the screens.
     */
    private final IRtcEngineEventHandler rtcHandler = new IRtcEngineEventHandler() {
        @Override
        public void onUserJoined(int uid, int elapsed) {
            UserStatusManager.getInstance().getOrAddByUid(uid);
            notifyMemberCount();
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            UserStatusManager.getInstance().removeByUid(uid);
            notifyMemberCount();
        }

        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            for (MeetingCallback c : callbacks) {
                c.onAudioVolumeIndication(speakers, totalVolume);
                c.onAudioVolume(speakers, totalVolume);
            }
        }
    };

    /**
     * These are public and read and written directly by the lesson screens. Several are also
     * overwritten by the setters below.
     */
    public String activityId;
    public String meetActivityId;
    public String classId;
    public String className;
    public String courseId;
    public String chatId;
    public String imGroupId;
    public String qrCode;
    public String qrCodeUrl;
    public String lessonTheme;
    public String theme;
    public AttWebPage attachment;
    public TokenInfo tokenInfo;
    public LessonGroupData groupData;
    public LessonGroup currentGroup;
    public int groupType;
    public Session mainSession;
    public Session groupSession;

    private String appId;
    private String rtcVideoToken;
    private String rtmVideoToken;
    private String rtcScreenToken;
    private String channel;
    private String uuid;
    private int audioStatus;
    private int videoStatus;
    private int memberLimit;
    private int chosenMemberLimit;
    private int hosterLimit;
    private int sharePointerInterval;
    private String statPointerUrl;
    private String statTalkPointerUrl;
    private String sharePointerUrl;
    private String jobUrl;
    private String groupUuid;
    private String groupActivityId;
    private String groupTitle;
    private String meetingUrl;
    private int hbTime;
    private int talkTime;
    private int supportedQuestion;
    private boolean host;
    private boolean minimized;
    private boolean screenSharing;
    /**
     * The default of 1 means no scaling until setScale is called.
     */
    private float scale = 1f;
    /**
     * -1 means no group discussion has started. getGroupDuration returns -1 while it holds.
     */
    private long groupStartTime = -1;
    private Activity activity;
    /**
     * This counts ticks since the clock last started from zero. Only leaveMeeting resets it.
     */
    private int elapsedSeconds;
    /** The lesson's clock: from the join, each second the screens get the time in the lesson as HH:mm:ss. */
    private final Runnable clockTick = new Runnable() {
        @Override
        public void run() {
            // The count goes up before formatting, so the first tick, one second after attach,
            // shows 00:00:01.
            elapsedSeconds++;
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
            // UTC keeps the local offset out of a duration. 3725 s becomes 3725000 ms, which shows
            // as 01:02:05.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            String text = format.format(elapsedSeconds * 1000L);
            for (MeetingCallback c : callbacks) {
                c.setTimeText(text);
            }
            // The tick schedules itself again, so it runs until removeCallbacks in leaveMeeting or
            // attachActivity.
            handler.postDelayed(this, 1000);
        }
    };

    private LessonOnlineManager(Context context) {
        // The application context is kept, not the one passed in, because the instance lives for
        // the whole process.
        this.context = context.getApplicationContext();
    }

    public static synchronized LessonOnlineManager getInstance(Context context) {
        // The context matters only on the first call. Later calls return the existing instance and
        // ignore their argument.
        if (instance == null) {
            instance = new LessonOnlineManager(context);
        }
        return instance;
    }

    // ------------------------------------------------------------------ accessors the join tasks use

    public static Handler getHandler(LessonOnlineManager manager) {
        // These static helpers take the instance as an argument so outside code can reach private
        // fields.
        return manager.handler;
    }

    public static Context getContext(LessonOnlineManager manager) {
        return manager.context;
    }

    public static int getSelfUid(LessonOnlineManager manager) {
        // The manager argument is not used; the uid comes from UserStatusManager's selfUid.
        return UserStatusManager.getInstance().selfUid;
    }

    /** The uid of the lesson's owner (teacher), 0 when unknown. */
    public static int getOwnerUid(LessonOnlineManager manager) {
        try {
            // A numeric owner puid such as "10086" gives 10086. A non-numeric or null value throws
            // NumberFormatException, which is caught below and gives 0.
            return Integer.parseInt(UserStatusManager.getOwnerPuid());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    /** Kept with the lesson's log as well as printed. */
    public static void writeLog(String message) {
        synchronized (LOG) {
            LOG.add(message);
        }
        log(message);
    }

    public static List<String> getLog() {
        synchronized (LOG) {
            // Callers get a copy made under the lock, so later writeLog calls do not change a list
            // already returned.
            return new ArrayList<>(LOG);
        }
    }

    // ------------------------------------------------------------------ parameters of the lesson

    /** The most members the compare view takes ("compareMemLimit" of the meeting info). */
    public int getCompareLimit() {
        return memberLimit;
    }

    public void setHosterLimit(int hosterLimit) {
        this.hosterLimit = hosterLimit;
    }

    public void setSharePointerInterval(int interval) {
        this.sharePointerInterval = interval;
    }

    public void setPointerUrls(String statPointerUrl, String statTalkPointerUrl, String sharePointerUrl, String jobUrl) {
        this.statPointerUrl = statPointerUrl;
        this.statTalkPointerUrl = statTalkPointerUrl;
        this.sharePointerUrl = sharePointerUrl;
        this.jobUrl = jobUrl;
    }

    public void setMeetingParams(String appId, String rtcVideoToken, String rtmVideoToken, String rtcScreenToken,
                                 String channel, String courseId, String uuid, int audioStatus, int videoStatus,
                                 String classId, int memberLimit, int chosenMemberLimit) {
        // This must run before joinMeeting, because an empty channel or appId makes joinRtcChannel
        // report failure. classId is also set by setMeetingInfo and setGroupActivity, and
        // whichever runs last wins.
        this.appId = appId;
        this.rtcVideoToken = rtcVideoToken;
        this.rtmVideoToken = rtmVideoToken;
        this.rtcScreenToken = rtcScreenToken;
        this.channel = channel;
        this.courseId = courseId;
        this.uuid = uuid;
        this.audioStatus = audioStatus;
        this.videoStatus = videoStatus;
        this.classId = classId;
        this.memberLimit = memberLimit;
        this.chosenMemberLimit = chosenMemberLimit;
    }

    public void setMeetingInfo(String url, String qrCode, String classId, String groupId, String className,
                               AttWebPage attachment, int hbTime, int talkTime, int supportedQuestion) {
        // The same url is stored twice: as meetingUrl, which getNoteSource returns, and as
        // qrCodeUrl.
        this.meetingUrl = url;
        this.qrCode = qrCode;
        this.qrCodeUrl = url;
        this.classId = classId;
        this.imGroupId = groupId;
        this.className = className;
        this.attachment = attachment;
        this.hbTime = hbTime;
        this.talkTime = talkTime;
        this.supportedQuestion = supportedQuestion;
    }

    public void setGroupActivity(String uuid, String classId, String activityId, String meetActivityId, int type, String title) {
        this.groupUuid = uuid;
        this.classId = classId;
        this.activityId = activityId;
        this.meetActivityId = meetActivityId;
        this.groupType = type;
        this.groupTitle = title;
        // The group title is copied into groupTitle, theme and lessonTheme, so all three read the
        // same after this call.
        this.theme = title;
        this.lessonTheme = title;
    }

    public void setHost(boolean host) {
        this.host = host;
    }

    public boolean isHost() {
        return host;
    }

    public void setChatGroupId(String chatGroupId) {
        this.chatId = chatGroupId;
    }

    public void setTeacher(String name, boolean teacher) {
        // When teacher is false, the owner puid is set back to its own current value. Roles are
        // refreshed either way.
        UserStatusManager.setOwnerPuid(teacher ? name : UserStatusManager.getOwnerPuid());
        UserStatusManager.getInstance().refreshRoles();
    }

    public String getChannel() {
        return channel;
    }

    public String getUuid() {
        return uuid;
    }

    public String getAuth() {
        return rtmVideoToken;
    }

    public int getMaxPerson() {
        // A positive chosen limit wins. With chosen 0 and limit 50 the result is 50; with chosen
        // 20 it is 20.
        return chosenMemberLimit > 0 ? chosenMemberLimit : memberLimit;
    }

    /** The page the lesson's notes are written against. */
    public String getNoteSource() {
        return meetingUrl;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    // ------------------------------------------------------------------ screens

    public void addCallback(MeetingCallback callback) {
        // Null callbacks and ones already registered (compared with equals) are ignored, so each
        // screen is notified once.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(MeetingCallback callback) {
        callbacks.remove(callback);
    }

    public static void attachActivity(LessonOnlineManager manager, Activity activity, int selfUid) {
        manager.activity = activity;
        UserStatusManager.getInstance().ensureSelfPresent();
        manager.applyLocalStatus();
        // The pending tick is removed before a new one is posted, so attaching twice does not run
        // two ticking chains. elapsedSeconds is kept, so the time carries on.
        manager.handler.removeCallbacks(manager.clockTick);
        manager.handler.postDelayed(manager.clockTick, 1000);
        for (MeetingCallback c : manager.callbacks) {
            c.onJoinSuccess();
        }
        manager.notifyMemberCount();
    }

    public static void reattachActivity(LessonOnlineManager manager, Activity activity) {
        manager.activity = activity;
        // This rejoins with the lesson's video token and channel. If a group is still current,
        // joinRtcChannel stores the new session as groupSession.
        manager.joinRtcChannel(manager.rtcVideoToken, manager.channel, UserStatusManager.getInstance().selfUid);
    }

    public static void onActivityRejoined(LessonOnlineManager manager) {
        // Group state is cleared here, but no engine is released.
        manager.currentGroup = null;
        manager.groupSession = null;
        for (MeetingCallback c : manager.callbacks) {
            c.onConnectionRestored();
        }
    }

    public static void showJoinFailure(LessonOnlineManager manager) {
        writeLog("join failed: channel " + manager.channel);
        for (MeetingCallback c : manager.callbacks) {
            c.onConnectionLost();
        }
    }

    public static void notifyOwnerJoined(LessonOnlineManager manager, int ownerUid, int selfUid, int agoraUid) {
        // Only ownerUid is used; the other two arguments are ignored.
        UserStatusManager.getInstance().getOrAddByUid(ownerUid);
        manager.notifyMemberCount();
    }

    public void minimize() {
        minimized = true;
    }

    public boolean isMinimized() {
        return minimized;
    }

    /** Back from the minimised lesson (the float window) to its screen. */
    public void resumeMeeting() {
        minimized = false;
    }

    // ------------------------------------------------------------------ the lesson's channel

    /** Joins the lesson's channel with the parameters set before; the activity follows it. */
    public void joinMeeting(Activity activity) {
        // minimized is cleared and the activity callback's onSuccess is called directly, before
        // the RTC join starts.
        minimized = false;
        new ActivityJoinCallback(this, activity).onSuccess(null);
        joinRtcChannel(rtcVideoToken, channel, UserStatusManager.getInstance().selfUid);
    }

    public void joinRtcChannel(String token, String channelName, int uid) {
        // A missing channel or app id stops the join before any engine is created. Every screen
        // then gets onConnectionLost.
        if (channelName == null || channelName.isEmpty() || appId == null || appId.isEmpty()) {
            showJoinFailure(this);
            return;
        }
        RtcEngine engine = RtcEngine.create(context, appId, rtcHandler);
        engine.enableVideo();
        // The engine reports volumes every 500 ms with a smoothing factor of 3. These reports
        // arrive through rtcHandler's onAudioVolumeIndication.
        engine.enableAudioVolumeIndication(500, 3);
        // A nonzero return from joinChannel means the join was refused. Nothing is stored and both
        // session fields keep their values.
        if (engine.joinChannel(token, channelName, null, uid) != 0) {
            showJoinFailure(this);
            return;
        }
        Session session = new Session(channelName, token, uid, engine);
        // The slot depends on whether a group is current. Joining for a group leaves mainSession
        // as it was.
        if (currentGroup != null) {
            groupSession = session;
        } else {
            mainSession = session;
        }
        // The stored mic and camera wishes are applied to the new engine, so a mute chosen before
        // the join still holds.
        applyLocalStatus();
    }

    public void releaseEngine() {
        // Only the active session's channel is left, with the group session taking priority. The
        // engine is then destroyed and both fields cleared.
        Session s = groupSession != null ? groupSession : mainSession;
        if (s != null) {
            s.engine.leaveChannel();
        }
        RtcEngine.destroy();
        groupSession = null;
        mainSession = null;
    }

    public void leaveMeeting() {
        handler.removeCallbacks(clockTick);
        // The counter is reset here, so the next attachActivity starts the clock from zero.
        elapsedSeconds = 0;
        releaseEngine();
        UserStatusManager.getInstance().archiveAll();
        for (MeetingCallback c : callbacks) {
            c.onLeaveChannel();
        }
        // The activity is cleared only after the screens have heard onLeaveChannel.
        activity = null;
        EventBus.getDefault().post(new MeetingStatusEvent(channel));
    }

    /** The host ends the lesson for everyone. */
    public void endMeeting() {
        // The leave runs first, so screens get onLeaveChannel before onMeetingClosed and the end
        // event.
        leaveMeeting();
        for (MeetingCallback c : callbacks) {
            c.onMeetingClosed();
        }
        EventBus.getDefault().post(new MeetingEndEvent());
    }

    public void refreshState() {
        UserStatusManager.getInstance().refreshRoles();
        UserStatusManager.getInstance().notifyDataChanged();
        EventBus.getDefault().post(new LeaveButtonEvent());
    }

    /** The phone's audio route changed (speaker, earpiece, headset): the lesson screens show it. */
    public void onAudioRouteChanged() {
        for (MeetingCallback c : callbacks) {
            c.onSpeakerStateChanged();
        }
    }

    /** Hands the phone's current audio route (speaker or not) to the lesson's engine. */
    public void syncAudioState() {
        // Before a join, or after releaseEngine, there is no engine and nothing changes.
        RtcEngine e = engine();
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (e != null && audioManager != null) {
            e.setEnableSpeakerphone(audioManager.isSpeakerphoneOn());
        }
    }

    public void onSelfSpeaking(boolean speaking, boolean fromRemote) {
        UserStatusManager.getInstance().notifyDataChanged();
    }

    public void loadMembers() {
        UserStatusManager.getInstance().ensureSelfPresent();
        notifyMemberCount();
    }

    public void removeMember(int uid) {
        UserStatusManager.getInstance().removeByUid(uid);
        notifyMemberCount();
    }

    /** The members of the lesson's messaging channel. */
    public void getChannelMembers(ResultCallback<List<RtmChannelMember>> callback) {
        // Without a session in either slot, the callback fails at once with code 1.
        if (mainSession == null && groupSession == null) {
            callback.onFailure(new ErrorInfo(1, "not in the lesson"));
            return;
        }
        List<RtmChannelMember> members = new ArrayList<>();
        // The list is built from the local status list, not queried from a server. Each entry
        // takes the uid as a string and the lesson's channel field, even during a group.
        for (UserStatusData d : UserStatusManager.getInstance().getUserStatusList()) {
            members.add(new RtmChannelMember(String.valueOf(d.getUid()), channel));
        }
        callback.onSuccess(members);
    }

    /** A message to everyone in the lesson; the screens here hear it too. */
    public void sendChannelMessage(String message) {
        // Delivery here is to this device's callbacks.
        for (MeetingCallback c : callbacks) {
            c.onChannelMessage(message);
        }
    }

    public void sendPeerMessage(int uid, String message) {
        writeLog("peer message to " + uid + ": " + message);
    }

    /** To every member who is speaking now (the active speakers). */
    public void sendSpeakerMessage(String message) {
        for (UserStatusData data : UserStatusManager.getInstance().getUserStatusList()) {
            // Members are chosen by UserStatusData.isActiveSpeaker, and each gets its own
            // sendPeerMessage call.
            if (data.isActiveSpeaker()) {
                sendPeerMessage(data.mUid, message);
            }
        }
    }

    public void sendGroupMessage(String message) {
        // Outside a group this call does nothing.
        if (groupSession != null) {
            sendChannelMessage(message);
        }
    }

    private void notifyMemberCount() {
        // The count is the size of the whole status list, so it includes this device's own entry
        // whenever it is present.
        int count = UserStatusManager.getInstance().getUserStatusList().size();
        for (MeetingCallback c : callbacks) {
            c.onMemberCountUpdated(count);
            c.postMemberCount(count);
        }
    }

    // ------------------------------------------------------------------ local microphone, camera, screen

    private RtcEngine engine() {
        // The group session is preferred, so during a group every local mic, camera or speaker
        // change goes to the group's engine.
        Session s = groupSession != null ? groupSession : mainSession;
        return s == null ? null : s.engine;
    }

    private void applyLocalStatus() {
        // Only the value 1 counts as on. Any other value, such as 0 or 2, mutes. No notify is sent
        // here.
        muteLocalAudio(audioStatus != 1, false);
        muteLocalVideo(videoStatus != 1);
    }

    private void setSelfStatus(int status, boolean on) {
        int uid = UserStatusManager.getInstance().selfUid;
        if (on) {
            UserStatusManager.getInstance().appendStatusByUid(uid, status);
        } else {
            UserStatusManager.getInstance().removeStatusByUid(uid, status);
        }
    }

    public void muteLocalAudio(boolean mute, boolean notify) {
        // The wish is stored even when there is no engine yet, so applyLocalStatus applies it at
        // the next join.
        audioStatus = mute ? 0 : 1;
        RtcEngine e = engine();
        if (e != null) {
            e.muteLocalAudioStream(mute);
        }
        // The self entry gains STATUS_MIC when unmuted and loses it when muted.
        setSelfStatus(STATUS_MIC, !mute);
        if (notify) {
            // With notify set, every screen gets onSpeakerStateChanged.
            onAudioRouteChanged();
        }
    }

    public void setLocalMicMuted(boolean mute, boolean notify) {
        muteLocalAudio(mute, notify);
    }

    public void muteLocalVideo(boolean mute) {
        // As with audio, this is stored for the next join and mirrored as STATUS_CAMERA on the
        // self entry.
        videoStatus = mute ? 0 : 1;
        RtcEngine e = engine();
        if (e != null) {
            e.muteLocalVideoStream(mute);
        }
        setSelfStatus(STATUS_CAMERA, !mute);
    }

    public void openLocalVideo(Activity activity) {
        // openLocalVideo and openCamera both just unmute local video. Their arguments are not
        // used.
        muteLocalVideo(false);
    }

    public void openCamera(Context context) {
        muteLocalVideo(false);
    }

    public void setCameraClosed(boolean closed) {
        muteLocalVideo(closed);
    }

    public void updateVideoState(boolean on) {
        UserStatusManager.getInstance().notifyDataChanged();
    }

    public void switchCamera() {
        RtcEngine e = engine();
        if (e != null) {
            e.switchCamera();
        }
    }

    public void startScreenShare() {
        // This only sets the flag and the self status; no engine call is made.
        screenSharing = true;
        setSelfStatus(STATUS_SCREEN, true);
    }

    public void stopScreenShare() {
        // The flag check means a second stop, or a stop without a start, changes nothing and does
        // not notify the screens again.
        if (screenSharing) {
            screenSharing = false;
            setSelfStatus(STATUS_SCREEN, false);
            for (MeetingCallback c : callbacks) {
                c.onScreenShareOff();
            }
        }
    }

    public boolean isScreenSharing() {
        return screenSharing;
    }

    /** Another member shares the screen now, so this one can't. */
    public boolean isScreenShareBlocked() {
        int self = UserStatusManager.getInstance().selfUid;
        for (UserStatusData d : UserStatusManager.getInstance().getUserStatusList()) {
            // Only other members count, so this device's own sharing never blocks itself.
            if (d.getUid() != self && d.containStatus(STATUS_SCREEN)) {
                return true;
            }
        }
        return false;
    }

    public void muteRemoteVideo(int uid, boolean mute) {
        if (mute) {
            // mute=true asks the member to close the camera; false asks it to open.
            closeRemoteCamera(uid);
        } else {
            openRemoteCamera(uid);
        }
    }

    /** The host asks a member (by uid) to open or close its camera / mic / share: a message to that member. */
    public void openRemoteCamera(int uid) {
        // Each remote control is a JSON string with a cmd field, passed to sendPeerMessage for one
        // uid.
        sendPeerMessage(uid, "{\"cmd\":\"openCamera\"}");
    }

    public void closeRemoteCamera(int uid) {
        sendPeerMessage(uid, "{\"cmd\":\"closeCamera\"}");
    }

    public void muteRemoteMic(int uid) {
        sendPeerMessage(uid, "{\"cmd\":\"muteMic\"}");
    }

    public void unmuteRemoteMic(int uid) {
        sendPeerMessage(uid, "{\"cmd\":\"unmuteMic\"}");
    }

    public void stopRemoteScreenShare(int uid) {
        sendPeerMessage(uid, "{\"cmd\":\"stopShare\"}");
    }

    public void muteAll(Activity activity) {
        // The command goes to the local screens through sendChannelMessage, and a
        // MuteStateChangedEvent is also posted on the EventBus.
        sendChannelMessage("{\"cmd\":\"muteAll\"}");
        EventBus.getDefault().post(new MuteStateChangedEvent());
    }

    public void unmuteAll() {
        sendChannelMessage("{\"cmd\":\"unmuteAll\"}");
        EventBus.getDefault().post(new MuteStateChangedEvent());
    }

    // ------------------------------------------------------------------ discussion groups

    public LiveData<LessonGroupData> getGroupLiveData() {
        // This getter and getLessonGroupData return the same LiveData object.
        return groupLiveData;
    }

    public LiveData<LessonGroupData> getLessonGroupData() {
        return groupLiveData;
    }

    /** Hands the lesson's group data to those who watch it. */
    public void loadGroupData() {
        if (groupData != null) {
            // postValue may be called from any thread, and observers receive the value on the main
            // thread. When groupData is null, nothing is posted.
            groupLiveData.postValue(groupData);
        }
    }

    public void setGroupData(LessonGroupData data) {
        this.groupData = data;
        groupLiveData.postValue(data);
    }

    public LessonGroup getLessonGroup(long groupId) {
        // This is a linear search by id. It returns null when there is no data, no group list, or
        // no match.
        if (groupData != null && groupData.getGroups() != null) {
            for (LessonGroup g : groupData.getGroups()) {
                if (g.getGroupId() == groupId) {
                    return g;
                }
            }
        }
        return null;
    }

    /** Milliseconds since the group discussion started, -1 when none runs. */
    public long getGroupDuration() {
        // For example, with a start 90000 ms ago, this returns 90000.
        return groupStartTime < 0 ? -1 : System.currentTimeMillis() - groupStartTime;
    }

    public void selectGroup(long groupId) {
        // An unknown id sets currentGroup to null. tokenInfo takes the last entry that matches,
        // and keeps its previous value when none does.
        currentGroup = getLessonGroup(groupId);
        if (groupData != null && groupData.getTokenInfos() != null) {
            for (TokenInfo t : groupData.getTokenInfos()) {
                if (t.getGroupid() == groupId) {
                    tokenInfo = t;
                }
            }
        }
    }

    public void startGroupDiscussion() {
        // Only the first start records the time, so starting again keeps the original start for
        // getGroupDuration.
        if (groupStartTime < 0) {
            groupStartTime = System.currentTimeMillis();
        }
        joinGroupDiscussion();
    }

    /** Leaves the lesson's channel for the chosen group's (JoinCallback then moves the RTC session). */
    public void joinGroupDiscussion() {
        // Without group tokens this returns at once and nothing changes.
        if (tokenInfo == null || tokenInfo.getGrouptokens() == null) {
            return;
        }
        if (currentGroup == null) {
            // When no group was selected, the group is taken from the token's group id.
            currentGroup = getLessonGroup(tokenInfo.getGroupid());
        }
        new JoinCallback(this, tokenInfo).onSuccess(null);
    }

    /** Back from the group to the lesson's channel. */
    public void leaveGroup() {
        // currentGroup is cleared first, so a joinRtcChannel reached through the rejoin stores its
        // session as mainSession.
        currentGroup = null;
        Activity a = activity;
        new ActivityRejoinCallback(this, a).onSuccess(null);
        EventBus.getDefault().post(new GroupLeaveEvent());
    }

    /** The host ends the group discussion for all. */
    public void endGroup() {
        // The start time is reset before leaving, so getGroupDuration returns -1 from then on.
        groupStartTime = -1;
        leaveGroup();
    }
}
