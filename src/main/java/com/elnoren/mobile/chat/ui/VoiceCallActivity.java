/*
 * Drives the voice-call screen on top of the shared VoiceCallManager, which holds the call state,
 * mute flag and display data that this activity reads back instead of keeping its own copy.
 * onCreate binds the views, then asks for storage and then microphone permission, and only after
 * both are granted does it sync the icons, caller info, duration and layout. Later changes arrive
 * as EventBus events on the main thread, each of which re-reads the manager or the event.
 * Shrinking the screen either shows a floating view and finishes, or asks for overlay permission
 * with request code 63222; the finish is then deferred through isResumed and needFinishOnResume
 * until the activity is in the foreground.
 */
package com.elnoren.mobile.chat.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.CallManager.CallingState;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.fanzhou.widget.CircleImageView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import app.lifecycle.BaseActivity;
import app.util2.OverlayPermission;
import app.widget.ToastUtils2;
import app.video.upload.CallReceiverRegistry;
import e.g.u.chat.model2.CallAcceptedEvent;
import e.g.u.chat.model2.CallHintEvent;
import e.g.u.chat.model2.EmptyHolderL;
import e.g.u.chat.model2.TextHolder;
import app.util2.ImageLoader2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VoiceCallActivity extends BaseActivity implements View.OnClickListener {
    
    /**
     * Which of these layouts is visible is decided only by updateCallState, from the manager's
     * state and call direction.
     */
    public LinearLayout comingCallLayout, hangupCallLayout;
    public RelativeLayout voiceControlLayout;
    public ViewGroup handsfreeLayout;
    public ImageView refuseButton, answerButton, hangupButton;
    public TextView hangupTextView;
    public ImageView muteButton, handsfreeButton, handsfreeButton2, shrinkButton;
    public TextView nickView;
    public TextView callHintView;
    public TextView callStateView, chronometerView;
    public CircleImageView avatarView;
    
    public VoiceCallManager callManager;
    public RxPermissions permissionHelper;
    public AudioManager audioManager;
    
    /**
     * Set by onResume and onPause, and read by the delayed overlay check in onActivityResult
     * through isActivityResumed.
     */
    public boolean isResumed = true;
    /**
     * Set when the overlay permission result arrives while the activity is paused; onResume clears
     * it and performs the deferred finish.
     */
    public boolean needFinishOnResume = false;
    /**
     * Built during construction, so it posts to the thread that created the activity;
     * finishWithFade and onActivityResult schedule their delayed work on it.
     */
    public Handler handler = new Handler();
    
    /**
     * The name is always written, even when empty, but the avatar is loaded only for a non-empty
     * URL, so an empty URL keeps whatever image the view already shows. onCreate calls this once
     * before the permission prompts and again after they are granted.
     */
    private void updateNickAndAvatar() {
        String name = callManager.getDisplayName();
        String avatar = callManager.getAvatarUrl();
        nickView.setText(name);
        if (!TextUtils.isEmpty(avatar)) {
            ImageLoader2.loadImage(this, avatar, avatarView, R.drawable.default_avatar);
        }
    }
    
    private void finishWithFade() {
        // After 200 ms, the runnable starts an 800 ms fade on root_layout and calls finish() in
        // the same step, so the fade only shows for as long as the closing activity stays on
        // screen.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation anim = new AlphaAnimation(1.0F, 0.0F);
                anim.setDuration(800);
                findViewById(R.id.root_layout).startAnimation(anim);
                finish();
            }
        }, 200);
    }
    
    /**
     * Calls no ending method on the manager. It posts the notification, then either shows the
     * floating view and finishes, or asks for overlay permission and leaves the finish to
     * onActivityResult or onResume.
     */
    private void hangUpCall() {
        callManager.showNotification(getApplicationContext());
        if (OverlayPermission.canDrawOverlays(this)) {
            callManager.showFloatingView();
            finish();
        } else {
            // This request code must match the check in onActivityResult, or the screen never
            // finishes after the permission page returns.
            OverlayPermission.requestOverlayPermission(this, 63222);
        }
    }
    
    /**
     * The icon follows the speaker state read back from the audio manager.
     */
    private void updateSpeakerIcon() {
        // The speaker state is read from AudioManager rather than from a local flag, and both
        // speaker buttons get the same icon, whichever one is on screen.
        if (!audioManager.isSpeakerphoneOn()) {
            handsfreeButton.setImageResource(R.drawable.icon_speaker_normal);
            handsfreeButton2.setImageResource(R.drawable.icon_speaker_normal);
        } else {
            handsfreeButton.setImageResource(R.drawable.icon_speaker_on);
            handsfreeButton2.setImageResource(R.drawable.icon_speaker_on);
        }
    }
    
    private void updateMuteIcon() {
        // The mute state is read back from the manager, so after toggleMute the icon shows what
        // the manager actually holds.
        if (!callManager.isMuted()) {
            muteButton.setImageResource(R.drawable.icon_mute_normal);
        } else {
            muteButton.setImageResource(R.drawable.icon_mute_on);
        }
    }
    
    private void updateCallState() {
        // For CONNECTING, CONNECTED or NORMAL, an outgoing call shows the hang-up row with
        // have_connected_with, and an incoming call shows the answer and refuse row with
        // have_connected_with_not. IN_CALL shows the controls and the chronometer and switches
        // volume keys to the call stream. Of all the states, only FINISH closes the screen; the
        // toast states leave it open.
        CallingState state = callManager.getState();
        if (CallingState.CONNECTING.equals(state)
                || CallingState.CONNECTED.equals(state)
                || CallingState.NORMAL.equals(state)) {
            if (!callManager.isIncoming()) {
                comingCallLayout.setVisibility(View.GONE);
                hangupCallLayout.setVisibility(View.VISIBLE);
                shrinkButton.setVisibility(View.VISIBLE);
                voiceControlLayout.setVisibility(View.GONE);
                callStateView.setText(R.string.have_connected_with);
            } else {
                comingCallLayout.setVisibility(View.VISIBLE);
                hangupCallLayout.setVisibility(View.GONE);
                shrinkButton.setVisibility(View.VISIBLE);
                voiceControlLayout.setVisibility(View.GONE);
                callStateView.setText(R.string.have_connected_with_not);
            }
        } else if (CallingState.IN_CALL.equals(state)) {
            comingCallLayout.setVisibility(View.GONE);
            hangupCallLayout.setVisibility(View.VISIBLE);
            shrinkButton.setVisibility(View.VISIBLE);
            voiceControlLayout.setVisibility(View.VISIBLE);
            handsfreeLayout.setVisibility(View.GONE);
            callStateView.setVisibility(View.GONE);
            hangupTextView.setText("挂断");
            chronometerView.setVisibility(View.VISIBLE);
            // Pairs with the STREAM_MUSIC default set in onCreate, so that from now on the
            // hardware volume keys change call volume.
            setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        } else if (CallingState.UNANSWERED.equals(state)
                || CallingState.OFFLINE.equals(state)
                || CallingState.NORESPONSE.equals(state)) {
            ToastUtils2.showText(this, "聊天已取消");
        } else if (CallingState.REFUESD.equals(state)) {
            ToastUtils2.showText(this, "已拒绝,通话结束");
        } else if (CallingState.BEREFUESD.equals(state)) {
            if (!callManager.isConnected()) {
                ToastUtils2.showText(this, "对方拒绝了你的语音聊天邀请");
            } else {
                ToastUtils2.showText(this, "对方已挂断");
            }
        } else if (CallingState.DISCONNNECTED.equals(state)
                || CallingState.ERROR.equals(state)) {
            ToastUtils2.showText(this, "通话结束");
        } else if (CallingState.FINISH.equals(state)) {
            finishWithFade();
        } else if (CallingState.CANCED.equals(state)) {
            // A cancel is reported only if the call never connected; after connection this state
            // changes nothing on screen.
            if (!callManager.isConnected()) {
                callStateView.setText(R.string.have_connected_with);
                ToastUtils2.showText(this, "聊天已取消");
            }
        } else if (CallingState.BUSY.equals(state)) {
            // busy: nothing is shown
        } else if (CallingState.OFFLINE.equals(state)) {
            ToastUtils2.showText(this, "通话已中断");
        } else if (CallingState.ANSWERING.equals(state)) {
            // Making the answer button unclickable while answering stops a second answer tap from
            // reaching the manager.
            answerButton.setClickable(false);
            answerButton.setImageResource(R.drawable.icon_answer_g1);
            callStateView.setText(getString(R.string.voice_call_answering));
        }
    }
    
    @Override
    public int getBaseStatusBarColor() {
        return getResources().getColor(R.color.voice_call_bg_color);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is ignored; overlay permission is checked again directly after a 500 ms
        // delay.
        if (requestCode == 63222) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If the activity was destroyed during the delay, nothing runs.
                    if (ImageLoader2.isActivityDestroyed(VoiceCallActivity.this)) {
                        return;
                    }
                    if (isActivityResumed(VoiceCallActivity.this)) {
                        if (OverlayPermission.canDrawOverlays(VoiceCallActivity.this)) {
                            callManager.showFloatingView();
                        }
                        finish();
                    } else {
                        // The activity is not in the foreground yet, so onResume will show the
                        // floating view and finish.
                        needFinishOnResume = true;
                    }
                }
            }, 500);
        }
    }
    
    @Override
    public void onClick(View v) {
        // Every click is first checked by CommonUtils.isFastClick(1000), and a click it flags
        // reaches no branch at all, the mute and speaker toggles included.
        if (CommonUtils.isFastClick(1000)) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_refuse_call:
                callManager.rejectCall2();
                break;
            case R.id.btn_answer_call:
                // The answer button only calls cancelPendingAnswer here. The pressed look and the
                // disabled state are applied later by updateCallState when the manager reports
                // ANSWERING.
                callManager.cancelPendingAnswer();
                break;
            case R.id.btn_hangup_call:
                callManager.cancelCall();
                break;
            case R.id.iv_mute:
                callManager.toggleMute();
                updateMuteIcon();
                break;
            case R.id.iv_handsfree:
            case R.id.iv_handsfree2:
                // Turn on/off speaker
                callManager.toggleSpeakerphone();
                // The icon is refreshed after the toggle, so it follows what AudioManager reports
                // rather than the tap.
                updateSpeakerIcon();
                break;
            case R.id.iv_shrink:
                // Without a break, this case goes on to default, which only breaks.
                hangUpCall();
            default:
                break;
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void acceptedCallingStatus(CallAcceptedEvent event) {
        if (callManager.isConnected()) {
            return;
        }
        if (callManager.isIncoming()) {
            callManager.toggleSpeakerphone();
            updateSpeakerIcon();
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance finishes at once, before content is set or EventBus is registered,
        // so only a fresh launch shows the screen.
        if (savedInstanceState != null) {
            finish();
            return;
        }
        
        setContentView(R.layout.activity_voice_call);
        
        // Volume control
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        
        comingCallLayout = (LinearLayout) findViewById(R.id.ll_coming_call);
        hangupCallLayout = (LinearLayout) findViewById(R.id.ll_hangup_call);
        handsfreeLayout = (ViewGroup) findViewById(R.id.vg_handsfree2);
        refuseButton = (ImageView) findViewById(R.id.btn_refuse_call);
        answerButton = (ImageView) findViewById(R.id.btn_answer_call);
        hangupButton = (ImageView) findViewById(R.id.btn_hangup_call);
        hangupTextView = (TextView) findViewById(R.id.tvHangup);
        muteButton = (ImageView) findViewById(R.id.iv_mute);
        handsfreeButton = (ImageView) findViewById(R.id.iv_handsfree);
        handsfreeButton2 = (ImageView) findViewById(R.id.iv_handsfree2);
        callStateView = (TextView) findViewById(R.id.tv_call_state);
        nickView = (TextView) findViewById(R.id.tv_nick);
        chronometerView = (TextView) findViewById(R.id.chronometer);
        voiceControlLayout = (RelativeLayout) findViewById(R.id.ll_voice_control);
        avatarView = (CircleImageView) findViewById(R.id.swing_card);
        shrinkButton = (ImageView) findViewById(R.id.iv_shrink);
        callHintView = (TextView) findViewById(R.id.tv_call_hint);
        
        refuseButton.setOnClickListener(this);
        answerButton.setOnClickListener(this);
        hangupButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        handsfreeButton.setOnClickListener(this);
        handsfreeButton2.setOnClickListener(this);
        shrinkButton.setOnClickListener(this);
        
        // Lets the call screen wake the device and show above the lock screen, and keeps the
        // screen on while it is visible.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        permissionHelper = new RxPermissions(this);
        callManager = VoiceCallManager.getOrCreate(getApplication());
        // Volume keys control media volume until updateCallState reaches IN_CALL.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        updateNickAndAvatar();
        // Microphone permission is requested only after storage permission is granted. Denying
        // either shows a toast and finishes, and the views are then never synced with the manager.
        permissionHelper.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(aBoolean -> {
                    if (aBoolean) {
                        permissionHelper.request(Manifest.permission.RECORD_AUDIO)
                                .subscribe(aBoolean2 -> {
                                    if (aBoolean2) {
                                        // Passing null makes updateCallTime fall back to the
                                        // manager's current duration text.
                                        updateCallTime(null);
                                        callManager.dismissNotifications();
                                        updateMuteIcon();
                                        updateSpeakerIcon();
                                        updateNickAndAvatar();
                                        updateCallState();
                                    } else {
                                        ToastUtils2.showToast(this, R.string.public_permission_record_audio);
                                        finish();
                                    }
                                });
                    } else {
                        ToastUtils2.showToast(this, R.string.public_permission_external_storage_failed);
                        finish();
                    }
                });
        
        // Registration comes last, so events sent before this point are not delivered to this
        // screen.
        EventBus.getDefault().register(this);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the loggedIn flag on the shared CallReceiverRegistry whenever this screen is
        // destroyed, including the early finish from onCreate.
        CallReceiverRegistry.getInstance().loggedIn = false;
        EventBus.getDefault().unregister(this);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the whole task to the background instead of finishing, so the call screen
        // stays alive.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // The stream is chosen per key press from the manager's state. For example, during
            // IN_CALL the volume-up key raises STREAM_VOICE_CALL, and in any other state it raises
            // STREAM_MUSIC, with the system volume UI and a sound each time.
            int streamType = AudioManager.STREAM_MUSIC;
            if (callManager.getState() == CallingState.IN_CALL) {
                streamType = AudioManager.STREAM_VOICE_CALL;
            }
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                audioManager.adjustStreamVolume(streamType, AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                audioManager.adjustStreamVolume(streamType, AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            }
            // Both volume keys are consumed here, so the system never applies its own default
            // adjustment.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Read by the delayed runnable in onActivityResult to decide whether to finish now or
        // defer to onResume.
        isResumed = false;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        // Carries out the finish that onActivityResult deferred because the activity was paused at
        // that moment.
        if (needFinishOnResume) {
            needFinishOnResume = false;
            if (OverlayPermission.canDrawOverlays(this)) {
                callManager.showFloatingView();
            }
            finish();
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCallHint(CallHintEvent event) {
        // Visibility always comes from the event, but the text is replaced only when the hint is
        // visible, so a hidden hint keeps its last text.
        callHintView.setVisibility(event.getVisibility());
        if (event.getVisibility() == View.VISIBLE) {
            callHintView.setText(event.getHint());
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCallTime(TextHolder holder) {
        // A null holder means the text is read from the manager instead; onCreate uses this to
        // fill the chronometer once the permissions are granted.
        String text = holder != null ? holder.getText() : callManager.getDurationText();
        chronometerView.setText(text);
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCallingStatus(EmptyHolderL holder) {
        // The event carries no data and only triggers a fresh read of the manager's state.
        updateCallState();
    }

    /**
     * Static accessor for isResumed, used by the delayed runnable in onActivityResult.
     */
    public static boolean isActivityResumed(VoiceCallActivity activity) {
        return activity.isResumed;
    }

    /**
     * Returns the value that was just stored, which is always the argument that was passed in.
     */
    public static boolean setNeedFinishOnResume(VoiceCallActivity activity, boolean needFinishOnResume) {
        activity.needFinishOnResume = needFinishOnResume;
        return activity.needFinishOnResume;
    }

    public static View getRootView(Activity activity) {
        // Returns the first child of the window's content frame, which is the root of the layout
        // set by setContentView.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }
}
