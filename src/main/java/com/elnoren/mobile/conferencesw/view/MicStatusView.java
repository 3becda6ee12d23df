/*
 * An image view that shows a microphone volume meter for one user, using one of three icon sets.
 * setUserId looks up the user's status in UserStatusManager and observes its LiveData, with the
 * view's context as lifecycle owner. Each change either shows a muted icon when status 2 is
 * present, or maps the reported volume onto an icon via setVolume. The from field picks the icon
 * set; setFrom only stores it, so the icon changes on the next setVolume call.
 */
package com.elnoren.mobile.conferencesw.view;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.UserStatusData;

import app.gl.capture.UserStatusManager;

import io.agora.rtc.IRtcEngineEventHandler;

public class MicStatusView extends AppCompatImageView {
    /**
     * Eight level icons for the default style; index 0 is shown for zero volume.
     */
    public static final int[] micIconsStyle2 = {
            R.mipmap.ic_online_course_mic_2_1,
            R.mipmap.ic_online_course_mic_2_2,
            R.mipmap.ic_online_course_mic_2_3,
            R.mipmap.ic_online_course_mic_2_4,
            R.mipmap.ic_online_course_mic_2_5,
            R.mipmap.ic_online_course_mic_2_6,
            R.mipmap.ic_online_course_mic_2_7,
            R.mipmap.ic_online_course_mic_2_8,
    };
    public static final int[] micIconsStyle1 = {
            R.mipmap.ic_online_course_mic_1_1,
            R.mipmap.ic_online_course_mic_1_2,
            R.mipmap.ic_online_course_mic_1_3,
            R.mipmap.ic_online_course_mic_1_4,
            R.mipmap.ic_online_course_mic_1_5,
            R.mipmap.ic_online_course_mic_1_6,
            R.mipmap.ic_online_course_mic_1_7,
            R.mipmap.ic_online_course_mic_1_8,
    };
    /**
     * The style used when from is 2 has only seven icons, so its volume steps are coarser.
     */
    public static final int[] micIconsStyle3 = {
            R.mipmap.ic_online_course_mic_3_1,
            R.mipmap.ic_online_course_mic_3_2,
            R.mipmap.ic_online_course_mic_3_3,
            R.mipmap.ic_online_course_mic_3_4,
            R.mipmap.ic_online_course_mic_3_5,
            R.mipmap.ic_online_course_mic_3_6,
            R.mipmap.ic_online_course_mic_3_7,
    };
    public int userId;
    public UserStatusData userStatus;
    public boolean normalStatus;
    public int from;//选择图标样式

    public MicStatusView(Context context) {
        this(context,null);
    }
    public void setFrom(int from){
        this.from = from;
    }
    /**
     * The view is clickable only while this flag is true.
     */
    public void setNomalStaus(boolean customStatus){
        this.normalStatus = customStatus;
        setClickable(customStatus);
    }

    public MicStatusView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Starts on the muted icon. from is still 0 here, so this is the default style's no-mic
        // image.
        setVolume(-1);
    }
    /**
     * Moves the observer from the previous user's status to the new one, so at most one status
     * drives this view. If the new uid has no status, nothing is observed.
     */
    public void setUserId(int userId){
        this.userId = userId;
        if (userStatus != null){
            userStatus.getLiveDataStatus().removeObserver(statusObserver);
        }
        userStatus = UserStatusManager.getInstance().findByUid(userId);
        if (userStatus != null){
            // The context must be a LifecycleOwner, or this cast throws. The observation ends when
            // that owner is destroyed.
            userStatus.getLiveDataStatus().observe(((LifecycleOwner)getContext()),statusObserver);
        }
    }
    public Observer<UserStatusData> statusObserver = new Observer<UserStatusData>() {
        @Override
        public void onChanged(@Nullable UserStatusData userStatusData) {
            // Status code 2 takes priority over any volume reading and shows the muted icon.
            if (userStatusData.containStatus(2)){
                setVolume(-1);
            }else {
                IRtcEngineEventHandler.AudioVolumeInfo audioVolumeInfo = userStatusData.getAudioVolumeInfo();
                // Missing volume info is drawn as silence rather than as muted.
                if (audioVolumeInfo == null) {
                    setVolume(0);
                } else {
                    setVolume(audioVolumeInfo.volume);
                }
            }
        }
    };




    /**
     * Negative levels show the set's muted icon, zero shows the first icon, and positive levels
     * scale into the rest. from 1 uses style 1, from 2 uses style 3, and any other value uses
     * style 2.
     */
    public void setVolume(int level){
        if (from == 1){
            if (level < 0){
                setImageResource(R.drawable.ic_online_course_voice_close);
            }else if (level == 0){
                setImageResource(micIconsStyle1[0]);
            }else {
                // Maps positive levels onto indexes 1 to length-1. For 8 icons, level 1 gives
                // (8-1)/256+1 = 1, level 128 gives 1023/256+1 = 4, and level 255 gives 2039/256+1
                // = 8, which the clamp below lowers to 7.
                int index = (level * micIconsStyle1.length - 1) / 256 + 1;
                // Keeps the top level, and anything above 255, inside the array.
                if (index >= micIconsStyle1.length) {
                    index = micIconsStyle1.length - 1;
                }
                setImageResource(micIconsStyle1[index]);
            }
        }else if (from == 2){
            if (level < 0){
                setImageResource(R.mipmap.ic_online_course_no_mic_3);
            }else if (level == 0){
                setImageResource(micIconsStyle3[0]);
            }else {
                // With 7 icons, level 37 gives 258/256+1 = 2, and level 255 gives 1784/256+1 = 7,
                // which is clamped to 6.
                int index = (level * micIconsStyle3.length - 1) / 256 + 1;
                if (index >= micIconsStyle3.length) {
                    index = micIconsStyle3.length - 1;
                }
                setImageResource(micIconsStyle3[index]);
            }
        }else {
            if (level < 0){
                setImageResource(R.mipmap.ic_online_course_no_mic_2);
            }else if (level == 0){
                setImageResource(micIconsStyle2[0]);
            }else {
                int index = (level * micIconsStyle2.length - 1) / 256 + 1;
                if (index >= micIconsStyle2.length) {
                    index = micIconsStyle2.length - 1;
                }
                setImageResource(micIconsStyle2[index]);
            }
        }
    }
}
