/*
 * Keeps an in-memory roster of meeting participants' status entries, fed by Agora RTC volume
 * callbacks, RTM channel members and lesson members, and publishes copies of it through LiveData.
 * A lazily created singleton holds the roster and a list of archived entries. Static fields hold
 * the owner puid, the assistant list and the self peak volume, and they outlive an instance until
 * resetState. getOrAddByUid creates entries or revives archived ones, with role and LessonMember
 * filled from the owner, assistant and contacts data. Mutating methods lock the manager, and
 * notifyDataChanged posts a snapshot, either at once or after a delay through a main-looper
 * Handler.
 */
package app.gl.capture;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.elnoren.mobile.conferencehx.LessonMember;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.conferencesw.UserStatusData;
import com.elnoren.mobile.conferencesw.UserSubscribeStatus;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;

import app.base.AppContext;
import app.log.Logger;
import app.contacts.dao.ContactPersonInfoDao;
import app.gl.capture.status.UserStatusChangedEvent;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtm.RtmChannelMember;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 本类依靠 agora 回调更新用户状态
 */
public class UserStatusManager {
    /**
     * Set only by getInstance and nulled by resetState, so the next getInstance builds a fresh
     * manager that re-reads the account puid.
     */
    public static UserStatusManager instance;
    // 房主id
    public static String ownerPuid;
    /**
     * Static puids of assistants; getRoleByPuid and getRoleByUid map a puid found here to role 1.
     * It is changed by setRoleByPuid and emptied only by resetState.
     */
    public static List<String> assistants = new ArrayList<>();
    /**
     * Uids above this value are a second form of a puid, puid + offset; toRealUid undoes it, for
     * example 1000000042 becomes 42.
     */
    public static int uidOffset = 1000000000;
    /**
     * Highest volume seen for the local user in onAudioVolumeUpdate, kept as a running maximum
     * until resetState sets it back to 0.
     */
    public static int peakVolume = 0;

    /**
     * Each access is synchronized on the list itself, while this class's compound operations lock
     * the manager instead.
     */
    public List<UserStatusData> userStatusList = Collections.synchronizedList(new ArrayList<>());
    public List<UserSubscribeStatus> subscribeStatuses = Collections.synchronizedList(new ArrayList<>());
    /**
     * Entries moved aside by archiveAll; getOrAddByUid reuses them so a returning user keeps its
     * old status object.
     */
    public List<UserStatusData> removedUsers = new ArrayList<>();
    /**
     * Receives a copied list on every notifyDataChanged, so observers never hold the live roster.
     */
    public MutableLiveData<List<UserStatusData>> statusLiveData = new MutableLiveData<>();
    public UserStatusData currentUser;
    /**
     * Read once when the manager is built; a non-numeric account puid makes Integer.parseInt
     * throw, and construction fails.
     */
    public int selfUid = Integer.parseInt(AccountManager.getInstance().getAccount().getPuid());
    /**
     * The local user's id in offset form; isCurrentNotSelf compares the current user against this
     * rather than against selfUid.
     */
    public int selfAgoraUid = selfUid + uidOffset;
    public static final int MESSAGE_REFRESH = 9;
    public Handler refreshHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // Only MESSAGE_REFRESH is handled; any other message code is ignored.
            if (msg.what == MESSAGE_REFRESH) {
                notifyDataChanged();
            }
        }
    };

    public static List<String> getAssistants() {
        return assistants;
    }

    /**
     * Wraps the member in a new entry; addUserStatus then replaces that member with one built from
     * the contacts data for the entry's uid.
     */
    public synchronized void addMember(LessonMember lessonMember) {
        if (lessonMember == null) {
            return;
        }
        UserStatusData userStatusData = new UserStatusData();
        userStatusData.setLessonMember(lessonMember);
        addUserStatus(userStatusData);
    }

    /**
     * The owner check comes first, so a puid that is both owner and assistant gets 2; null or
     * unmatched puids give 0.
     */
    public static int getRoleByPuid(String puid) {
        int result = 0;
        if (TextUtils.equals(puid, ownerPuid)) {
            result = 2;
        } else {
            if (assistants != null && !assistants.isEmpty() && assistants.contains(puid)) {
                result = 1;

            }
        }
        return result;
    }

    public synchronized void addUserStatus(UserStatusData userStatusData) {
        if (userStatusData == null) {
            return;
        }
        LessonOnlineManager.log("UserStatusManager-------addUserStatusData2---------userId====" + userStatusData.mUid);
        Logger.info("onlineCourse", "addUserStatusData2=======userStatusData---" + userStatusData.mUid);
        Logger.info("onlineCourse", "addUserStatusData2=======size---" + userStatusList.size());
        // Entries already in the list are left unchanged, and entries whose uid is zero or
        // negative are dropped without being added.
        if (!userStatusList.contains(userStatusData)) {
            if (userStatusData.mUid <= 0) {
                return;
            }
            String puid = userStatusData.mUid + "";
            if (TextUtils.isEmpty(puid)) {
                return;
            }
            // Role and LessonMember are always recomputed from the uid, overwriting whatever the
            // caller set.
            userStatusData.setLessonMember(buildLessonMember(puid));
            userStatusData.setRole(getRoleByPuid(puid));
            userStatusList.add(userStatusData);
        }
    }

    /**
     * Looks up the plain selfUid, not the offset form, so it finds only the entry added under the
     * account puid.
     */
    public synchronized UserStatusData getSelfUserStatus() {
        return findByUid(selfUid);
    }

    /**
     * Returns null for uid 0; any other uid yields an entry, added without a notify, so callers
     * decide when observers hear of it.
     */
    public synchronized UserStatusData getOrAddByUid(int uid) {
        if (uid == 0) {
            return null;
        }
        UserStatusData userStatusData = findByUid(uid);
        LessonOnlineManager.log("UserStatusManager-------addUserStatusData1---------userId====" + uid);
        Logger.info("onlineCourse", "addUserStatusData1====size" + userStatusList.size());
        if (userStatusData == null) {
            Logger.info("onlineCourse", "addUserStatusData1====" + uid);
            String puid = uid + "";
            // An archived entry keeps its statuses but is not taken out of removedUsers, so it
            // then sits in both lists.
            UserStatusData removedUserStatus = findRemovedByUid(uid);
            if (removedUserStatus == null) {
                Logger.info("onlineCourse", "addUserStatusData1====null");
                removedUserStatus = new UserStatusData();
                removedUserStatus.setUid(uid);
                removedUserStatus.setPuid(puid);
            }
            // Role and member data are refreshed even for a revived entry, so owner or assistant
            // changes made while it was archived take effect.
            removedUserStatus.setRole(getRoleByPuid(puid));
            removedUserStatus.setLessonMember(buildLessonMember(puid));
            userStatusList.add(removedUserStatus);
            userStatusData = removedUserStatus;
        }
        return userStatusData;
    }

    public void setCurrentUser(UserStatusData userStatusData) {
        if (currentUser != userStatusData) {
            currentUser = userStatusData;
            // Only offset uids get a rebuilt LessonMember, taken from the plain puid; for example
            // 1000000042 is looked up as "42".
            if (currentUser != null && currentUser.mUid > uidOffset) {
                String puid = (currentUser.mUid - uidOffset) + "";
                if (TextUtils.isEmpty(puid)) { return;}
                currentUser.setLessonMember(buildLessonMember(puid));
            }
            // The event and the LiveData post happen only when the reference actually changes, and
            // also when it is cleared to null.
            EventBus.getDefault().post(new UserStatusChangedEvent());
            notifyDataChanged();
        }
    }

    public UserStatusData getCurrentUser() {
        return currentUser;
    }

    /** A member is shown large with its camera or screen share on. */
    public boolean isMainVideoShowing() {
        return currentUser != null && (currentUser.containStatus(1) || currentUser.containStatus(3));
    }

    /**
     * True when the shown user is not the local user in offset form; it is false when nothing is
     * selected.
     */
    public boolean isCurrentNotSelf() {
        return currentUser != null && selfAgoraUid != currentUser.mUid;
    }

    /**
     * Plain uids at or below the offset never match, even if currentUser holds that uid.
     */
    public boolean isCurrentUser(int uid) {
        return currentUser != null && uid > uidOffset && currentUser.mUid == uid;
    }

    /**
     * Posting on first access gives observers an initial value. postValue delivers a snapshot copy
     * of the list taken under the manager lock.
     */
    public LiveData<List<UserStatusData>> getStatusLiveData() {
        if (statusLiveData.getValue() == null) {
            notifyDataChanged();
        }
        return statusLiveData;
    }

    /**
     * Returns the live synchronized list, not a copy; changes made through it bypass
     * notifications.
     */
    public List<UserStatusData> getUserStatusList() {
        return userStatusList;
    }


    /**
     * Role, picture and cleared audio/video flags are set only when the contacts DAO knows the
     * puid; otherwise the member carries just the puid, also used as the username.
     */
    public LessonMember buildLessonMember(String puid) {
        LessonMember lessonMember = new LessonMember();
        lessonMember.setPuid(puid);
        ContactPersonInfo contactPersonInfo = ContactPersonInfoDao.getInstance(AppContext.getContext()).findByPuid(puid);
        if (contactPersonInfo != null) {
            lessonMember.setRole(getRoleByPuid(puid));
            // 补充成员还是用联系人中的信息
            lessonMember.setUsername(contactPersonInfo.getShowName());
            lessonMember.setPic(contactPersonInfo.getPic());
            lessonMember.setAudioOff(0);
            lessonMember.setVideoOff(0);
        } else {
            lessonMember.setUsername(puid);
        }
        return lessonMember;
    }

    /**
     * Scans from the end, so with duplicate uids the most recently added entry wins.
     */
    public synchronized UserStatusData findByUid(int uid) {
        for (int i = userStatusList.size() - 1; i >= 0; i--) {
            UserStatusData userStatusData = userStatusList.get(i);
            if (userStatusData.mUid == uid) {
                return userStatusData;
            }
        }
        return null;
    }

    private synchronized UserStatusData findRemovedByUid(int uid) {
        for (int i = removedUsers.size() - 1; i >= 0; i--) {
            UserStatusData userStatusData = removedUsers.get(i);
            if (userStatusData.mUid == uid) {
                return userStatusData;
            }
        }
        return null;
    }

    public synchronized UserStatusData findByPuid(String puid) {
        for (int i = userStatusList.size() - 1; i >= 0; i--) {
            UserStatusData userStatusData = userStatusList.get(i);
            if (TextUtils.equals(userStatusData.getPuid(), puid)) {
                return userStatusData;
            }
        }
        return null;
    }

    // uid > uidOffset 时表示被特殊处理
    public static int toRealUid(int uid) {
        // Values at or below the offset, including negatives, pass through unchanged.
        return uid > uidOffset ? uid - uidOffset : uid;
    }

    public static boolean isOffsetUid(int uid) {
        return uid > uidOffset;
    }

    /**
     * Compares the de-offset uid as text against the account puid, so a plain uid never counts as
     * self.
     */
    public static boolean isSelf(int uid) {
        return uid > uidOffset && TextUtils.equals((uid - uidOffset) + "", AccountManager.getInstance().getAccount().getPuid());
    }

    /**
     * Observers are notified only when appendStatus reports a change; an unknown uid returns null
     * silently.
     */
    public synchronized UserStatusData appendStatusByUid(int uid, int code) {

        UserStatusData userStatusData = findByUid(uid);
        if (userStatusData != null && userStatusData.appendStatus(code)) {
            notifyDataChanged();
        }
        return userStatusData;
    }

    /**
     * Mirrors appendStatusByUid: a notify happens only when removeStatus reports that the code was
     * present.
     */
    public synchronized UserStatusData removeStatusByUid(int uid, int code) {
        UserStatusData userStatusData = findByUid(uid);
        if (userStatusData != null && userStatusData.removeStatus(code)) {
            notifyDataChanged();
        }
        return userStatusData;
    }

    // 使用房主id将用户中role设置 2，小助手设置 1。
    public synchronized void refreshRoles() {
        // 刷新用户角色
        for (int i = userStatusList.size() - 1; i >= 0; i--) {
            UserStatusData userStatusData = userStatusList.get(i);
            // Recomputes each entry's role from its uid against the current owner and assistants,
            // then always notifies, even if nothing changed.
            userStatusData.setRole(getRoleByUid(userStatusData.mUid));
        }
        notifyDataChanged();
    }

    // 更新观众的订阅状态；房主或小助手不设置
    public synchronized void appendStatusToViewers() {
        for (int i = userStatusList.size() - 1; i >= 0; i--) {
            UserStatusData userStatusData = userStatusList.get(i);
            // Only entries with role 0 or below that lack status 2 gain it; no notify is sent, so
            // callers must refresh observers themselves.
            if (userStatusData.getRole() <= 0 && !userStatusData.containStatus(2)) {
                userStatusData.appendStatus(2);
            }
        }
    }

    // 根据音量回调更新用户的音量信息和订阅状态
    public synchronized void onAudioVolumeUpdate(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, boolean totalVolume) {
        // The array is copied into an ArrayList so matched entries can be removed below; the
        // AudioVolumeInfo objects stay shared with the caller, so rewriting uid 0 changes them
        // too.
        List<IRtcEngineEventHandler.AudioVolumeInfo> volumeInfos = new ArrayList<>(Arrays.asList(speakers));
        // 根据说话状态更新 订阅
        boolean changed = false;
        // Entries are added from speakers only when totalVolume is true and the array is
        // non-empty.
        if (!volumeInfos.isEmpty() && totalVolume) {
            for (int i = 0; i < volumeInfos.size(); i++) {
                IRtcEngineEventHandler.AudioVolumeInfo volumeInfo =  volumeInfos.get(i);
                // Offset uids are never added to the roster from a volume report.
                if (isOffsetUid(volumeInfo.uid)) {
                    continue;
                } else if (volumeInfo.uid == 0) {
                    volumeInfo.uid = selfUid;
                }
                // The peak is tracked only for the local user, after the uid 0 rewrite.
                if (volumeInfo.uid == selfUid && volumeInfo.volume > peakVolume) {
                    peakVolume = volumeInfo.volume;
                }
                int uid = volumeInfo.uid;
                // A growth in list size marks a change; for example a speaker uid 42 not yet
                // listed takes the size from 3 to 4 and forces a notify at the end.
                int sizeBefore = getInstance().getUserStatusList().size();
                getInstance().getOrAddByUid(uid);
                if (!changed && sizeBefore != getInstance().getUserStatusList().size()) {
                    changed = true;
                }
            }
        }

        // Every entry loses its previous volume info first, so users absent from this report end
        // up with null.
        for (int i = userStatusList.size() - 1; i >= 0; i--) {
            UserStatusData userStatusData = userStatusList.get(i);
            userStatusData.setAudioVolumeInfo(null);
            for (int j = 0; j < volumeInfos.size(); j++) {
                IRtcEngineEventHandler.AudioVolumeInfo volumeInfo = volumeInfos.get(j);
                // Repeats the uid 0 rewrite because the first loop is skipped when totalVolume is
                // false.
                if (volumeInfo.uid == 0) {
                    volumeInfo.uid = selfUid;
                }
                if (userStatusData.mUid == volumeInfo.uid) {
                    // 更新订阅状态
                    if (userStatusData.containStatus(2)) {
                        // The local user with status 2 triggers onSelfSpeaking and continue, so it
                        // gets no volume info and its report entry stays for later entries to
                        // scan.
                        boolean self = volumeInfo.uid == selfUid;
                        if (self) {
                            LessonOnlineManager.getInstance(AppContext.getContext()).onSelfSpeaking(true, false);
                            continue;
                        } else {
                            // Status 2 is removed from another user only when its recorded change
                            // time is more than 5000 ms old; a change 3000 ms ago is kept.
                            long timeStamp = userStatusData.getStatusChangeTime(2, true);
                            if (System.currentTimeMillis() - timeStamp > 5000L) {
                                boolean remove = userStatusData.removeStatus(2);
                                if (remove) changed = true;
                            }
                        }
                    }
                    userStatusData.setAudioVolumeInfo(volumeInfo);
                    // Removing the matched report entry keeps it from matching another entry with
                    // the same uid later in the scan.
                    volumeInfos.remove(j);
                    break;
                }
            }
        }
        // Volume updates alone never notify; only an added entry or a removed status 2 does.
        if (changed) {
            notifyDataChanged();
        }
    }

    public void notifyDataChanged() {
        List<UserStatusData> snapshot;
        synchronized (this) {
            // The copy is taken under the manager lock, so it never sees a half-finished compound
            // update.
            snapshot = new ArrayList<>(userStatusList);
        }
        statusLiveData.postValue(snapshot);
    }

    // agora 的回调
    public synchronized void addMemberFromRtm(RtmChannelMember rtmChannelMember) {
        if (rtmChannelMember == null) {
            return;
        }
        // The RTM user id must be numeric, or Integer.parseInt throws before anything is added.
        int userId = Integer.parseInt(rtmChannelMember.getUserId());
        LessonOnlineManager.log("UserStatusManager-------addUserStatusData3---------userId====" + userId);
        Logger.info("onlineCourse", "addUserStatusData3====" + rtmChannelMember.getUserId());
        getOrAddByUid(userId);
    }

    public synchronized void removeByUid(int userId) {
        LessonOnlineManager.log("UserStatusManager-------removeById---------userId====" + userId);
        Logger.info("onlineCourse", "removeById====userId" + userId);
        Logger.info("onlineCourse", "removeById====size" + userStatusList.size());
        // At most one entry per list is removed, the newest with that uid; observers are not
        // notified.
        for (int i = userStatusList.size() - 1; i >= 0; i--) {
            UserStatusData userStatusData = userStatusList.get(i);
            if (userStatusData.mUid == userId) {
                userStatusList.remove(i);
                break;
            }
        }
        // Dropping the archived copy too keeps getOrAddByUid from reviving this user's old status
        // later.
        for (int i = removedUsers.size() - 1; i >= 0; i--) {
            UserStatusData userStatusData = removedUsers.get(i);
            if (userStatusData.mUid == userId) {
                removedUsers.remove(i);
                break;
            }
        }
        Logger.info("onlineCourse", "removeById====size" + userStatusList.size());
    }

    /**
     * Same as removeByUid but matched by puid text, again removing at most one entry per list.
     */
    public synchronized void removeByPuid(String puid) {
        for (int i = userStatusList.size() - 1; i >= 0; i--) {
            UserStatusData userStatusData = userStatusList.get(i);
            if (TextUtils.equals(userStatusData.getPuid(), puid)) {
                userStatusList.remove(i);
                break;
            }
        }
        for (int i = removedUsers.size() - 1; i >= 0; i--) {
            UserStatusData userStatusData = removedUsers.get(i);
            if (TextUtils.equals(userStatusData.getPuid(), puid)) {
                removedUsers.remove(i);
                break;
            }
        }
    }

    // 将所有用户移入 removedUsers 保存，日后再添加该用户时会复用其状态；之后确保自己仍在列表中
    public synchronized void archiveAll() {
        Logger.info("onlineCourse", "clear");
        // Any previous archive is discarded and replaced by the current roster.
        removedUsers.clear();
        removedUsers.addAll(userStatusList);
        userStatusList.clear();
        // The self entry is revived from the archive just filled, so self keeps its statuses and
        // appears in both lists.
        ensureSelfPresent();
    }

    public synchronized void setRoleByPuid(String puid, int role) {
        // The puid must be numeric; nothing happens, including no assistant-list change, if no
        // entry has that uid.
        UserStatusData userStatusData = findByUid(Integer.parseInt(puid));
        if (userStatusData != null) {
            // Role 1 adds to the assistants without duplicates, role 0 removes, and any other role
            // leaves the list unchanged.
            if (role == 1) {
                if (!assistants.contains(puid)) {
                    assistants.add(puid);
                }
            } else if (role  == 0) {
                if (assistants.contains(puid)) {
                    assistants.remove(puid);
                }
            }
            userStatusData.setRole(role);
            notifyDataChanged();
        }
    }

    /**
     * Compares against the uid stored in the current entry, so offset and plain forms are
     * distinct.
     */
    public void clearCurrentIfUid(int uid) {
        if (currentUser != null && currentUser.mUid == uid ) {
            setCurrentUser(null);
        }
    }

    /**
     * Looks up selfUid and adds it through getOrAddByUid if missing, without notifying observers.
     */
    public synchronized void ensureSelfPresent() {
        // 确保自己状态被设置
        if (getSelfUserStatus() == null) {
            getOrAddByUid(selfUid);
        }
    }

    public static String getOwnerPuid() {
        return ownerPuid;
    }

    public static void setOwnerPuid(String owner_puid) {
        // Setting the owner posts a snapshot but does not recompute stored roles; refreshRoles
        // does that.
        UserStatusManager.ownerPuid = owner_puid;
        UserStatusManager userStatusManager = UserStatusManager.instance;
        // Does not create a manager; with no instance the new owner is only stored.
        if (userStatusManager != null) {
            userStatusManager.notifyDataChanged();
        }
    }

    /**
     * Same rule as getRoleByPuid, applied to the uid's decimal text, so offset uids match neither
     * owner nor assistants.
     */
    public static int getRoleByUid(int uid) {
        int result = 0;
        String puid = uid + "";
        if (TextUtils.equals(puid, ownerPuid)) {
            result = 2;
        } else {
            if (assistants != null && !assistants.isEmpty() && assistants.contains(puid)) {
                result = 1;

            }
        }
        return result;
    }

    /**
     * Synchronized on the class, while instance methods lock the instance, so the two locks are
     * independent.
     */
    public static synchronized UserStatusManager getInstance() {
        if (instance == null) {
            instance = new UserStatusManager();
        }
        return instance;
    }

    public void scheduleRefresh(long time) {
        // Removing pending messages first coalesces calls: requests at 0 ms and 100 ms with a 300
        // ms delay give one notify at 400 ms.
        refreshHandler.removeMessages(MESSAGE_REFRESH);
        refreshHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH, time);
    }

    /**
     * Clears both lists and all static role, owner and volume state without notifying observers.
     */
    public synchronized void resetState() {
        Logger.info("onlineCourse", "clearAll");
        // 清空已有的状态
        userStatusList.clear();
        removedUsers.clear();
        currentUser = null;
        ownerPuid = null;
        peakVolume = 0;
        assistants.clear();
        // Dropping the singleton means later getInstance calls get a new manager; references to
        // this one keep its emptied lists.
        instance = null;
    }

}
