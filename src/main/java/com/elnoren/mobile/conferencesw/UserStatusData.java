/*
 * Holds one user's call state: uid, puid string, role, RTC stats, a TextureView, a LessonMember
 * and a bit set of statuses. Role changes, new audio volume objects and status bit changes post
 * this same object through a MutableLiveData so observers refresh. Each status set or clear is
 * also timestamped. Equality and hashing use only mUid.
 */
package com.elnoren.mobile.conferencesw;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.util.SparseLongArray;
import android.view.TextureView;

import com.elnoren.mobile.conferencehx.LessonMember;

import app.util2.CommonUtils2;

import io.agora.rtc.IRtcEngineEventHandler;

import java.io.Serializable;
import java.util.Objects;

public class UserStatusData implements Serializable {
	public static final int DEFAULT_STATUS = 0;
	public static final int VIDEO_MUTED = 1;
	public static final int AUDIO_MUTED = 2;
	public static final int DESK_SHARE = 4;
	public static final int PHONE_CALLING = 8;
	public SparseLongArray mStatusChangeTime = new SparseLongArray();
	public String mPuid;

	public int role;

	public void setRole(int role) {
		if (this.role != role) {
			this.role = role;
			liveDataStatus.postValue(this);
		}
	}

	public boolean isActiveSpeaker;

	public long joinTime;

	public long videoStopTime;

	public LessonMember getLessonMember() {
		return lessonMember;
	}

	public void setLessonMember(LessonMember lessonMember) {
		if (lessonMember != null) {
			// mUid of -1 means unset, which is the no-argument constructor's value. Only then is
			// the puid parsed into the uid. Integer.parseInt throws NumberFormatException if the
			// puid is not numeric.
			if (mUid == -1) {
				mUid = Integer.parseInt(lessonMember.getPuid());
			}
			if (CommonUtils2.isEmpty(mPuid)) {
				mPuid = lessonMember.getPuid();
			}
		}
		this.lessonMember = lessonMember;
	}

	public LessonMember lessonMember;

	public IRtcEngineEventHandler.AudioVolumeInfo getAudioVolumeInfo() {
		return audioVolumeInfo;
	}

	public void setAudioVolumeInfo(IRtcEngineEventHandler.AudioVolumeInfo audioVolumeInfo) {
		// This compares by reference, so a new info object with equal values still posts an
		// update.
		if (this.audioVolumeInfo != audioVolumeInfo) {
			this.audioVolumeInfo = audioVolumeInfo;
			liveDataStatus.postValue(this);
		}
	}

	public IRtcEngineEventHandler.AudioVolumeInfo audioVolumeInfo;

	public LiveData<UserStatusData> getLiveDataStatus() {
		// Re-posts the current object on every call, so observers are notified again even without
		// a change.
		liveDataStatus.postValue(this);
		return liveDataStatus;
	}

	public MutableLiveData<UserStatusData> liveDataStatus;

	private void onStatusChange(int status, boolean isSet) {
		// key: status shifted left, lowest bit marks set or cleared
		int keyStatus = status << 1;
		// For example, setting AUDIO_MUTED (2) stores under key 5, and clearing it stores under
		// key 4. A combined mask is keyed as a whole, so 3 set becomes key 7.
		keyStatus = (isSet) ? (keyStatus | 1) : keyStatus;
		mStatusChangeTime.put(keyStatus, System.currentTimeMillis());
	}

	public long getStatusChangeTime(int status, boolean isSet) {
		int keyStatus = status << 1;
		keyStatus = (isSet) ? (keyStatus | 1) : keyStatus;
		// Returns 0 when that change was never recorded.
		return mStatusChangeTime.get(keyStatus);
	}

	public UserStatusData() {
		liveDataStatus=new MutableLiveData<>();
		mUid = -1;
		// 3 is VIDEO_MUTED | AUDIO_MUTED, so users start with both muted. mStatus must be non-null
		// here because the bit operations unbox it.
		mStatus = 3;
		joinTime = System.currentTimeMillis();
		videoStopTime = 0;
	}

	public UserStatusData(int uid, TextureView view) {
		liveDataStatus=new MutableLiveData<>();
		mUid = uid;
		mView = view;
		mStatus = 3;
		joinTime = System.currentTimeMillis();
		videoStopTime = 0;
	}

	public String getPuid() {
		return mPuid;
	}

	public void setPuid(String puid) {
		mPuid = puid;
	}

	public int getRole() {
		return role;
	}

	public boolean isActiveSpeaker() {
		return isActiveSpeaker;
	}

	public void setActiveSpeaker(boolean activeSpeaker) {
		isActiveSpeaker = activeSpeaker;
	}

	public long getJoinTime() {
		return joinTime;
	}

	public int getUid() {
		return mUid;
	}

	public void setUid(int mUid) {
		this.mUid = mUid;
	}

	public int mUid;

	public IRtcEngineEventHandler.RemoteVideoStats getVideoStats() {
		return mVideoStats;
	}

	public void setVideoStats(IRtcEngineEventHandler.RemoteVideoStats videoStats) {
		this.mVideoStats = videoStats;
	}

	public IRtcEngineEventHandler.RemoteVideoStats mVideoStats;

	public TextureView mView;
	public Integer mStatus;

	public boolean containStatus(int status) {
		// True only if every bit of status is present. Status 0 is always true, and a mask such as
		// 3 needs both bits.
		return (mStatus & status) == status;
	}

	public boolean appendStatus(int status) {
		if (containStatus(status)) {
			return false;
		}
		// The stop time is taken only when video goes from unmuted to muted. Example: with mStatus
		// 2, appendStatus(3) records it and leaves mStatus at 3.
		if ((status & VIDEO_MUTED) != 0 && (mStatus & VIDEO_MUTED) == 0) {
			videoStopTime = System.currentTimeMillis();
		}
		mStatus |= status;
		onStatusChange(status, true);
		liveDataStatus.postValue(this);
		return true;
	}

	public boolean removeStatus(int status) {
		// If only some bits of the mask are present, nothing is cleared and false is returned.
		if (!containStatus(status)) {
			return false;
		}
		mStatus &= ~status;
		onStatusChange(status, false);
		liveDataStatus.postValue(this);
		return true;
	}

	public long getVideoStopTime() {
		return videoStopTime;
	}

	public void setVideoStopTime(long videoStopTime) {
		this.videoStopTime = videoStopTime;
	}

	@Override
	public boolean equals(Object object) {
		// Comparing with getClass excludes subclasses from equality.
		return this == object || (object != null && object.getClass() ==
				UserStatusData.class && mUid == ((UserStatusData) object).mUid);
	}

	@Override
	public int hashCode() {
		return Objects.hash(mUid);
	}

	@Override
	public String toString() {
		return "UserStatusData{" +
				"mUid=" + (mUid & 0xFFFFFFFFL) +
				", mView=" + mView +
				", mStatus=" + mStatus +
				'}';
	}
}
