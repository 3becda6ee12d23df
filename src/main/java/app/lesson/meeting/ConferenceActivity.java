/*
 * Runs a voice conference screen with optional screen sharing on top of the conference SDK. The
 * creator path creates and joins a room, and the invitee path joins one named by intent extras. On
 * success both paths start speaker monitoring, publish a local audio stream and start the
 * elapsed-time ticker. SDK listener callbacks arrive through EMConferenceListener and are moved
 * onto the UI thread, where they keep streamList, the shared-screen surface and the speaker and
 * member labels in step. streamList holds the local stream at index 0 and remote streams after it
 * in arrival order. Back and the home key minimize to a floating window instead of finishing.
 */
package app.lesson.meeting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencehx.MemberViewGroup;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConferenceListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConference;
import com.hyphenate.chat.EMConferenceAttribute;
import com.hyphenate.chat.EMConferenceManager;
import com.hyphenate.chat.EMConferenceMember;
import com.hyphenate.chat.EMConferenceStream;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMStreamParam;
import com.hyphenate.chat.EMStreamStatistics;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.media.EMCallSurfaceView;
import com.hyphenate.util.EMLog;
import com.hyphenate.util.EasyUtils;
import com.superrtc.mediamanager.ScreenCaptureManager;
import com.superrtc.sdk.VideoView;

import app.contacts.select.AddMemberFragment;
import app.util2.OverlayPermission;
import app.base2.Codes;
import app.widget.ToastUtils2;
import app.contacts.dao.ContactPersonInfoDao;
import app.search.ui.BaseChatActivity;
import com.tbruyelle.rxpermissions2.RxPermissions;
import io.reactivex.functions.Consumer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own conference listener; the same instance is registered in onCreate and removed in
 * onDestroy through conferenceListener.
 */
public class ConferenceActivity extends BaseChatActivity implements EMConferenceListener {
	
	private final String tag = ConferenceActivity.class.getSimpleName();
	/**
	 * Read from the is_creator extra. onActivityResult also uses it to decide whether a
	 * picked-member result must first create the conference, and whether a cancelled pick finishes
	 * the screen.
	 */
	private boolean isCreator = false;
	
    // 会议ID
    private String confId = "";
    // 密码
    private String password = "";
    // 邀请人群群组id
    private String groupId = null;
	/**
	 * Null until create or join succeeds. The click handler, unpublishStream and updateSpeakerList
	 * check it, while sendInviteMessage and the publish callbacks use it directly and so need a
	 * joined conference.
	 */
	private EMConference conference;
	private ConferenceActivity activity;
	private EMConferenceListener conferenceListener;
	
	/**
	 * Parameters of the local voice stream. Besides publishing, its audio-off and video-off flags
	 * are the local record of whether the user turned the mic or camera off, read by toggleAudio,
	 * toggleCamera and the phone-call listener.
	 */
	private EMStreamParam audioStreamParam;
	/**
	 * Parameters of the screen-share stream. Audio and video are both off, so the picture comes
	 * from the share view or from the bitmaps fed in by startScreenCapture.
	 */
	private EMStreamParam desktopStreamParam;
	/**
	 * Index 0 is the local stream added by publishAudio. addStreamView appends remote streams and
	 * removeStreamView drops them, so index 1 is the earliest remote stream still present.
	 */
	private List<EMConferenceStream> streamList = new ArrayList<EMConferenceStream>();
	
	private TextView voiceView;
	private TextView screenShareView;
	private TextView speakerView;
	private TextView speakerListView;
	private TextView membersView;
	private ImageButton inviteButton;
	private RelativeLayout surfaceContainer;
	/**
	 * Non-null only while another member's shared screen is shown. setRemoteSurfaceVisible sets
	 * and clears it, and the share button uses it to refuse a local share during a remote one.
	 */
	private EMCallSurfaceView remoteSurfaceView;
	private View screenShareStopView;
	private ImageView backView;
	private TextView titleView;
	private TextView timeView;
	private TextView rightView;
	private View screenShareLayout;
	private TextView noScreenView;
	private TextView screenShareHintView;
	private ImageView fullscreenView;
	private AudioManager audioManager;
	private TimerHandler timerHandler;
	
	public interface PermissionCallback {
		void onResult(boolean granted);
	}
	/**
	 * Asks for storage, microphone and camera together. With RxPermissions request, the single
	 * emitted Boolean is true only when every permission is granted; the callback is skipped when
	 * null.
	 */
	public static void requestPermissions(RxPermissions requester, final PermissionCallback callback) {
		requester.request("android.permission.WRITE_EXTERNAL_STORAGE",
				"android.permission.RECORD_AUDIO",
				"android.permission.CAMERA"
		).subscribe(new Consumer<Boolean>() {
					@Override
					public void accept(Boolean aBoolean) throws Exception {
						if (callback != null) {
							callback.onResult(aBoolean);
						}
					}
				});
	}
	
	/**
	 * Counts whole seconds of conference time on the looper it is created on, the main thread here
	 * since it is built during onCreate. The view update in handleMessage therefore runs on the UI
	 * thread even when startTimer is called from an SDK callback thread.
	 */
	private class TimerHandler extends Handler {
		private final int WHAT_TICK = 0;
		DateFormat timeFormat = null;
		private int elapsedSeconds = 0;
		
		public TimerHandler() {
			super();
			// Formatting elapsed milliseconds as a UTC clock turns an epoch offset into a
			// duration. For example, 3725 seconds becomes 3725000 ms and prints 01:02:05; hours
			// wrap after 24.
			timeFormat = new SimpleDateFormat("HH:mm:ss");
			timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		}

		/**
		 * Schedules only the first tick, and each tick reschedules the next, so this is called
		 * once per conference.
		 */
		public void startTimer() {
			sendEmptyMessageDelayed(WHAT_TICK, 1000);
		}
		
		public void stopTimer() {
    		// Removing the pending tick ends the self-rescheduling chain; elapsedSeconds keeps its
    		// value.
    		removeMessages(WHAT_TICK);
    	}
		
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == WHAT_TICK) {
				elapsedSeconds += 1;
				String timeStr = timeFormat.format(elapsedSeconds * 1000);
				// Resolves to the activity's private setTitle(String), which writes the time view
				// rather than the window title.
				setTitle(timeStr);
				// Each one-second delay starts after the previous tick has run, so handling delay
				// adds up over time.
				sendEmptyMessageDelayed(WHAT_TICK, 1000);
			} else {
				super.handleMessage(msg);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lesson_online);
		// Keeps the screen on, runs fullscreen, and lets the activity show over the lock screen,
		// wake the display and dismiss the keyguard.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		initViews();
		// Runs after initViews, which is where conferenceListener is set to this.
		EMClient.getInstance().conferenceManager().addConferenceListener(conferenceListener);
	}
	
	private void initViews() {
		activity = this;
		inviteButton = (ImageButton) findViewById(R.id.btn_invite);
        inviteButton.setOnClickListener(clickListener);
        surfaceContainer = (RelativeLayout) findViewById(R.id.rl_surface);
        surfaceContainer.setVisibility(View.GONE);
        screenShareLayout = findViewById(R.id.ll_screen_share);
        screenShareLayout.setVisibility(View.GONE);
        screenShareStopView = findViewById(R.id.rl_screen_share_stop);
        screenShareStopView.setOnClickListener(clickListener);
        backView = findViewById(com.fanzhou.R.id.iv_back);
        titleView = findViewById(R.id.tv_tile);
        timeView = findViewById(com.fanzhou.R.id.tv_time);
        rightView = findViewById(R.id.tv_right);
        voiceView = findViewById(R.id.tv_voice);
        screenShareView = findViewById(R.id.tv_screen_share);
        speakerView = findViewById(R.id.tv_speeker);
        membersView = findViewById(R.id.tv_members);
        speakerListView = findViewById(R.id.tv_speeker_list);
        speakerListView.setVisibility(View.GONE);
        screenShareHintView = findViewById(R.id.tv_screenshare_person);
        screenShareHintView.setVisibility(View.GONE);
        fullscreenView = findViewById(R.id.iv_fullscreen);
        fullscreenView.setVisibility(View.GONE);
        noScreenView = findViewById(R.id.tv_no_screen);

        backView.setOnClickListener(clickListener);
        rightView.setOnClickListener(clickListener);
        voiceView.setOnClickListener(clickListener);
        screenShareView.setOnClickListener(clickListener);
        speakerView.setOnClickListener(clickListener);
        membersView.setOnClickListener(clickListener);
        fullscreenView.setOnClickListener(clickListener);
        voiceView.setOnClickListener(clickListener);
        conferenceListener = this;
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Voice-only publish with video off and audio on; toggleCamera can later flip the video
        // flag on this same object.
        audioStreamParam = new EMStreamParam();
        audioStreamParam.setStreamType(EMConferenceStream.StreamType.NORMAL);
        audioStreamParam.setVideoOff(true);
        audioStreamParam.setAudioOff(false);
        desktopStreamParam = new EMStreamParam();
        desktopStreamParam.setAudioOff(true);

        desktopStreamParam.setVideoOff(true);
        desktopStreamParam.setStreamType(EMConferenceStream.StreamType.DESKTOP);
        // Starts in the unmuted look, matching audio-off being false above.
        voiceView.setActivated(true);
        voiceView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_voice, 0, 0);
        voiceView.setTextColor(getResources().getColor(R.color.white));
        // Routes audio to the loudspeaker in communication mode from the start; onDestroy restores
        // MODE_NORMAL.
        setSpeakerMode();

        groupId = getIntent().getStringExtra("group_id");

        // The creator path creates and joins a new room. The invitee path instead joins the room
        // named by the confId and password extras that startAsInvitee writes.
        isCreator = getIntent().getBooleanExtra("is_creator", false);
        if (isCreator) {
			if (conference == null) {
				prepareConference();
				// Both callbacks are empty here. On success createConference itself starts
				// monitoring, publishing and the timer, and on failure it shows a toast.
				createConference(new EMValueCallBack<EMConference>() {
					@Override
					public void onSuccess(EMConference emConference) {
					}

					@Override
					public void onError(int error, String errorMsg) {
					}
				});
			}
		} else {
        	// 监听进会的id和密码
			confId = getIntent().getStringExtra("confId");
			password = getIntent().getStringExtra("password");
			prepareConference();
			String inviter = getIntent().getStringExtra("inviter");
			joinConference();
		}

        timerHandler = new TimerHandler();
	}

	private void prepareConference() {
	}

	private void joinConference() {
		// On success the conference is stored before speaker monitoring and publishing start,
		// because publishAudio's callback writes the published stream id into it.
		EMClient.getInstance().conferenceManager().joinConference(confId, password, new EMValueCallBack<EMConference>() {
			@Override
			public void onSuccess(EMConference emConference) {
				conference = emConference;
                startSpeakerMonitor();
				publishAudio();
				timerHandler.startTimer();
				// The toast is posted with runOnUiThread so it runs on the UI thread whichever
				// thread delivers this callback.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity, "Join conference success", Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onError(int error, String errorMsg) {
				EMLog.e(tag, "join conference failed error " + error +", msg " + errorMsg);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity, "Join conference failed " + error + " " + errorMsg, Toast.LENGTH_SHORT).show();
					}
				});
				// A failed join closes the screen without retrying.
				finish();
			}
		});
	}
	
	/**
	 * Placeholder entry for the local user at index 0. Its temporary id is replaced by the real
	 * stream id when publishing succeeds or when onStreamSetup reports it.
	 */
	private void addLocalStream() {
		EMConferenceStream localStream = new EMConferenceStream();
		localStream.setUsername(EMClient.getInstance().getCurrentUser());
		localStream.setStreamId("local-stream");
		streamList.add(localStream);
	}
	
	private void createConference(final EMValueCallBack<EMConference> callback) {
		// Creates a LargeCommunication room and joins it in one call. Success mirrors
		// joinConference and then hands the conference to the caller's callback on the UI thread.
		// Failure hands the error on the same way without finishing.
		EMClient.getInstance().conferenceManager().createAndJoinConference(EMConferenceManager.EMConferenceType.LargeCommunication, password, false, false, new EMValueCallBack<EMConference>() {
			@Override
			public void onSuccess(final EMConference emConference) {
				EMLog.e(tag, "create and join conference success");
				conference = emConference;
				startSpeakerMonitor();
				publishAudio();
				timerHandler.startTimer();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity, "Create and join conference success", Toast.LENGTH_SHORT).show();
						if (callback != null) {
							callback.onSuccess(emConference);
						}
					}
				});
			}

			@Override
			public void onError(int error, String errorMsg) {
				EMLog.e(tag, "Create and join conference failed error " + error +", msg " + errorMsg);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity, "Create and join conference failed error " + error +", msg: " + errorMsg, Toast.LENGTH_LONG).show();
						if (callback != null) {
							callback.onError(error, errorMsg);
						}
					}
				});
			}
		});
	}
	
	/**
	 * Adds the local placeholder before publishing, so index 0 already exists when the publish
	 * result or onStreamSetup writes the id into it.
	 */
	private void publishAudio() {
		addLocalStream();
		EMClient.getInstance().conferenceManager().publish(audioStreamParam, new EMValueCallBack<String>() {
			@Override
			public void onSuccess(String streamId) {
				// Recorded as the NORMAL published id so updateSpeakerList can recognise the local
				// user among the speaker ids.
				conference.setPubStreamId(streamId, EMConferenceStream.StreamType.NORMAL);
				streamList.get(0).setStreamId(streamId);
				// Phone-call handling starts only once the voice stream is live; leaveConference
				// and onDestroy remove the same listener.
				PhoneStateManager.getInstance(ConferenceActivity.this).addListener(screenStateListener);
			}

			@Override
			public void onError(int error, String errorMsg) {
				EMLog.e(tag, "publish failed: error=" + error + ", msg=" + errorMsg);
			}
		});
	}
	
	/**
	 * A null surface subscribes without rendering, which is used for voice streams and for the
	 * user's own screen share. A surface renders the stream into it. Failures in both branches are
	 * only logged.
	 */
	private void subscribeStream(EMConferenceStream stream, EMCallSurfaceView surfaceView) {
		if (surfaceView == null) {
			EMClient.getInstance().conferenceManager().subscribe(stream, null, new EMValueCallBack<String>() {
				@Override
				public void onSuccess(String value) {
					
				}

				@Override
				public void onError(int error, String errorMsg) {
					EMLog.e(tag, "subscribe failed: error=" + error + ", msg=" + errorMsg);
				}
			});
		} else {
			EMClient.getInstance().conferenceManager().subscribe(stream, surfaceView, new EMValueCallBack<String>() {
				@Override
				public void onSuccess(String value) {
					
				}

				@Override
				public void onError(int error, String errorMsg) {
					EMLog.e(tag, "subscribe failed: error=" + error + ", msg=" + errorMsg);
				}
			});
		}
	}
	
	/**
	 * Stops speaker monitoring, the timer and call-state handling before asking the SDK to exit.
	 * It finishes on both success and error, so a failed exit does not keep the user on this
	 * screen.
	 */
	private void leaveConference() {
		stopSpeakerMonitor();
		timerHandler.stopTimer();
		PhoneStateManager.getInstance(this).removeListener(screenStateListener);
		EMClient.getInstance().conferenceManager().exitConference(new EMValueCallBack() {
			@Override
			public void onSuccess(Object value) {
				finish();
			}

			@Override
			public void onError(int error, String errorMsg) {
				EMLog.e(tag, "exit conference failed " + error + ", " + errorMsg);
				finish();
			}
		});
	}
	
	private void stopSpeakerMonitor() {
		EMClient.getInstance().conferenceManager().stopMonitorSpeaker();
	}

	private void startSpeakerMonitor() {
		// The SDK's active-speaker reports arrive through onSpeakers.
		EMClient.getInstance().conferenceManager().startMonitorSpeaker(300);
	}
	
	/**
	 * Registered from onResume and unregistered from onPause, so the home key is watched only
	 * while the screen is in the foreground.
	 */
	private void registerHomeReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver, filter);
        
    }
	
	/**
	 * The system sends ACTION_CLOSE_SYSTEM_DIALOGS with a reason extra. Only the home-key reason
	 * minimizes; other reasons are ignored.
	 */
	private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        final String REASON_EXTRA = "reason";
        final String HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(REASON_EXTRA);
                if (HOME_KEY.equals(reason)) {
                	EMLog.i(tag, "Home key clicked.");
                	requestOverlayAndMinimize();
                }
            }
        }
	};
	
	private void unregisterHomeReceiver() {
	    unregisterReceiver(homeKeyReceiver);
	}
	
	/**
	 * Single listener shared by every control; each case maps one control id to its action.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_right:
                // The right-hand title button is the explicit leave action; back only minimizes.
                leaveConference();
				break;
			case R.id.btn_scale_mode:
				toggleScaleMode();
				// falls through
            case R.id.iv_fullscreen:
				toggleScaleMode();
				break;
			case R.id.btn_mic_switch:
			case R.id.tv_voice:
				toggleAudio();
				break;
			case R.id.btn_camera_switch:
				toggleCamera();
				break;
			case R.id.btn_change_camera_switch:
                switchCamera();
				break;
            case R.id.tv_screen_share:
                // The share button's activated state is the local sharing flag. When it is set,
                // sharing stops by unpublishing the stored desktop stream id; otherwise a share is
                // started.
                if (screenShareView.isActivated()) {
                    if (conference == null) {
                        return;
                    }
                    updateScreenShareButton(false);
                    unpublishStream(conference.getPubStreamId(EMConferenceStream.StreamType.DESKTOP));
                } else {
                    // A remote surface exists only while someone else is sharing, so a second
                    // share is refused with a toast.
                    if (remoteSurfaceView != null) {
                        ToastUtils2.showText(ConferenceActivity.this, "其他成员正在共享屏幕，您暂时无法共享");
                        return;
                    }
                    // The button switches to its sharing look before publishing; startScreenShare
                    // reverts it if the publish fails.
                    updateScreenShareButton(true);
                    startScreenShare();
                }
                break;
            case R.id.tv_speeker:
                // speakerView's activated state records loudspeaker mode: setSpeakerMode sets it
                // and setEarpieceMode clears it, so each tap switches between the two.
                if (speakerView.isActivated()) {
                    setEarpieceMode();
                } else {
                    setSpeakerMode();
                }
                break;
            case R.id.btn_close:
                requestOverlayAndMinimize();
                break;
            case com.fanzhou.R.id.iv_back:
                onBackPressed();
                break;
            case R.id.btn_invite:
                launchMemberPicker();
                break;
            // The stop panel shown while sharing offers the same stop action as the share button.
            case R.id.rl_screen_share_stop:
                if (conference == null) {
                    return;
                }
                updateScreenShareButton(false);
                unpublishStream(conference.getPubStreamId(EMConferenceStream.StreamType.DESKTOP));
                break;
			default:
				break;
			}
		}
	};

    /**
     * Named like Activity.setTitle but takes a String, so String arguments resolve here and update
     * the elapsed-time view.
     */
    private void setTitle(String text) {
		timeView.setText(text);
	}

    /**
     * Switches the share button and panels between sharing and idle. True shows the local-share
     * panel and hides the no-screen hint; false does the reverse. The activated flag set here is
     * what the click handler and minimizeToBackground read.
     */
    private void updateScreenShareButton(boolean shareStatus) {
	    screenShareView.setActivated(shareStatus);
        if (shareStatus) {
            screenShareLayout.setVisibility(View.VISIBLE);
            noScreenView.setVisibility(View.GONE);
            screenShareView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_screen_unshare, 0, 0);
            screenShareView.setText("停止共享");
            screenShareHintView.setVisibility(View.GONE);
            // Fixed ARGB colour for the stop-sharing state, also used for the muted mic label.
            screenShareView.setTextColor(0xffff4a40);
        } else {
            screenShareLayout.setVisibility(View.GONE);
            noScreenView.setVisibility(View.VISIBLE);
            screenShareView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_screen_share, 0, 0);
            screenShareView.setText("共享屏幕");
            screenShareView.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Stops local screen capture only when it is running and streamId is this user's published
     * desktop stream. It then unpublishes streamId in every case, and the unpublish result is only
     * logged.
     */
    private void unpublishStream(String streamId) {
        if (ScreenCaptureManager.getInstance().state == ScreenCaptureManager.State.RUNNING) {
            if (conference != null && !TextUtils.isEmpty(conference.getPubStreamId(EMConferenceStream.StreamType.DESKTOP))
                    && streamId.equals(conference.getPubStreamId(EMConferenceStream.StreamType.DESKTOP))) {
                ScreenCaptureManager.getInstance().stop();
            }
        }
        EMClient.getInstance().conferenceManager().unpublish(streamId, new EMValueCallBack<String>() {
            @Override
            public void onSuccess(String value) {
                EMLog.e(tag, "unpublish value=" + value);
            }

            @Override
            public void onError(int error, String errorMsg) {
                EMLog.e(tag, "unpublish failed: error=" + error + ", msg=" + errorMsg);
            }
        });
    }

    /**
     * Prepares capture on API 21 and above when the capture manager is idle, and feeds each
     * captured bitmap into the conference as external video data. Capture itself starts in
     * onActivityResult when request code 1000 returns RESULT_OK.
     */
    private void startScreenCapture() {
        if (Build.VERSION.SDK_INT >= 21 && ScreenCaptureManager.getInstance().state == ScreenCaptureManager.State.IDLE) {
            ScreenCaptureManager.getInstance().init(activity);
            ScreenCaptureManager.getInstance().setScreenCaptureCallback(new ScreenCaptureManager.ScreenCaptureCallback() {
                @Override
                public void onBitmap(Bitmap bitmap) {
                    EMClient.getInstance().conferenceManager().inputExternalVideoData(bitmap);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
		requestOverlayAndMinimize();
    }

	/**
	 * With overlay permission the screen minimizes at once. Otherwise the permission screen opens,
	 * and onActivityResult re-checks under REQUEST_OVERLAY_PERMISSION and then minimizes.
	 */
	private void requestOverlayAndMinimize() {
		if (OverlayPermission.canDrawOverlays(activity)) {
			minimizeToBackground();
		} else {
			OverlayPermission.requestOverlayPermission(activity, REQUEST_OVERLAY_PERMISSION);
		}
	}

	/**
	 * True rebuilds the remote surface from scratch, aspect-fit and full size, replacing any
	 * earlier one, and switches the panels to remote-share mode. False empties the container and
	 * nulls remoteSurfaceView, which lets the user share again.
	 */
	private void setRemoteSurfaceVisible(boolean show) {
        if (show) {
            // 设置视频画面显示
            surfaceContainer.removeAllViews();
            remoteSurfaceView = new EMCallSurfaceView(this);
            remoteSurfaceView.setScaleMode(VideoView.EMCallViewScaleMode.EMCallViewScaleModeAspectFit);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            surfaceContainer.addView(remoteSurfaceView, params);
            surfaceContainer.setVisibility(View.VISIBLE);
            screenShareHintView.setVisibility(View.VISIBLE);
            noScreenView.setVisibility(View.GONE);
            screenShareLayout.setVisibility(View.GONE);
            fullscreenView.setVisibility(View.VISIBLE);
        } else {
            surfaceContainer.removeAllViews();
            remoteSurfaceView = null;
            surfaceContainer.setVisibility(View.GONE);
            screenShareHintView.setVisibility(View.GONE);
            noScreenView.setVisibility(View.VISIBLE);
            fullscreenView.setVisibility(View.GONE);
            screenShareLayout.setVisibility(View.GONE);
        }
    }

	private void switchCamera() {
		EMClient.getInstance().conferenceManager().switchCamera();
	}

	/**
	 * Swaps the remote share surface between aspect-fit and aspect-fill, and does nothing when no
	 * remote share is shown.
	 */
	private void toggleScaleMode() {
        if (remoteSurfaceView == null) {
            return;
        }
        if (remoteSurfaceView.getScaleMode() == VideoView.EMCallViewScaleMode.EMCallViewScaleModeAspectFit) {
            remoteSurfaceView.setScaleMode(VideoView.EMCallViewScaleMode.EMCallViewScaleModeAspectFill);
        } else {
            remoteSurfaceView.setScaleMode(VideoView.EMCallViewScaleMode.EMCallViewScaleModeAspectFit);
        }
    }

    /**
     * Shows ScreenShareService's window when this user is sharing, otherwise the
     * FloatWindowManager window, then moves the task back. moveTaskToBack(false) only has effect
     * when this activity is the root of its task.
     */
    private void minimizeToBackground() {
        if (screenShareView.isActivated()) {
            ScreenShareService.getInstance(getApplicationContext()).show();
        } else {
            FloatWindowManager.getInstance(getApplicationContext()).show();
        }
        moveTaskToBack(false);
    }

    /**
     * The audio-off flag on audioStreamParam decides the direction. The mic is switched with
     * openVoiceTransfer or closeVoiceTransfer rather than by republishing, and the label changes
     * between its normal and muted look.
     */
    private void toggleAudio() {
		if (audioStreamParam.isAudioOff()) {
			audioStreamParam.setAudioOff(false);
            EMClient.getInstance().conferenceManager().openVoiceTransfer();
            voiceView.setActivated(true);
            voiceView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_voice, 0, 0);
            voiceView.setTextColor(getResources().getColor(R.color.white));
		} else {
			audioStreamParam.setAudioOff(true);
            EMClient.getInstance().conferenceManager().closeVoiceTransfer();
            voiceView.setActivated(false);
            voiceView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_voice_limit, 0, 0);
            voiceView.setTextColor(0xffff4a40);
		}
	}
	
	/**
	 * Flips the video flag of the voice stream parameters and opens or closes video transfer to
	 * match; no label is changed.
	 */
	private void toggleCamera() {
        if (audioStreamParam.isVideoOff()) {
            audioStreamParam.setVideoOff(false);
            EMClient.getInstance().conferenceManager().openVideoTransfer();
        } else {
            audioStreamParam.setVideoOff(true);
            EMClient.getInstance().conferenceManager().closeVideoTransfer();
        }
    }
	
	/**
	 * Pauses local voice and video while a phone call is off-hook and resumes them when the phone
	 * goes idle, each only if the user has not turned it off. Ringing changes nothing, and
	 * failures are printed and ignored.
	 */
	public class CallSingleStateListener implements PhoneStateManager.CallStateListener {
		@Override
		public void onCallStateChanged2(int state, String incomingNumber) {
			 switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					if (!audioStreamParam.isAudioOff()) {
						try {
							EMClient.getInstance().callManager().resumeVoiceTransfer();
						} catch (HyphenateException e) {
							e.printStackTrace();
						}
					}
					if (!audioStreamParam.isVideoOff()) {
						try {
							EMClient.getInstance().callManager().resumeVideoTransfer();
						} catch (HyphenateException e) {
							e.printStackTrace();
						}
					}
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					if (!audioStreamParam.isAudioOff()) {
						try {
							EMClient.getInstance().callManager().pauseVoiceTransfer();
						} catch (HyphenateException e) {
							e.printStackTrace();
						}
					}
					if (!audioStreamParam.isVideoOff()) {
						try {
							EMClient.getInstance().callManager().pauseVideoTransfer();
						} catch (HyphenateException e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					break;
				}
		}
	}

	@Override
	public void onMemberJoined(final EMConferenceMember member) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, member.memberName + " joined conference!", Toast.LENGTH_SHORT).show();
                refreshMembers();
			}
		});
	}

	@Override
	public void onMemberExited(final EMConferenceMember member) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, member.memberName + " removed conference!", Toast.LENGTH_SHORT).show();
				refreshMembers();
			}
		});
	}

    /**
     * Labels the members button with the count from the SDK's member list; three members gives the
     * label followed by (3). An empty list shows the label alone.
     */
    private void refreshMembers() {
        List<EMConferenceMember> list = EMClient.getInstance().conferenceManager().getConferenceMemberList();
        String value = "";
        if (list.size() > 0) {
        	value = "(" + list.size() + ")";
        }
        joinMemberNames(list);
        membersView.setText("成员" + value);
    }

    /**
     * Joins the user ids taken from each member name with a comma and a space; members a and b
     * give "a, b", and an empty list gives an empty string.
     */
    private String joinMemberNames(List<EMConferenceMember> memberList) {
        String nameString = "";
        for (int i = 0; i < memberList.size(); i++) {
            nameString += EasyUtils.useridFromJid(memberList.get(i).memberName);
            if (i < memberList.size() - 1) {
                nameString += ", ";
            }
        }
        return nameString;
    }

	@Override
	public void onStreamAdded(final EMConferenceStream stream) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, stream.getUsername() + " stream add!", Toast.LENGTH_SHORT).show();
				addStreamView(stream);
				
				if (FloatWindowManager.getInstance(getApplicationContext()).isShowing()) {
                    int index = streamList.indexOf(stream);
                    if (index == 1) {
                        requestOverlayAndMinimize();
                    }
				}
			}
		});
	}

	@Override
	public void onStreamRemoved(final EMConferenceStream stream) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, stream.getUsername() + " stream removed!", Toast.LENGTH_SHORT).show();
				if (streamList.contains(stream)) {
					int index = streamList.indexOf(stream);
					removeStreamView(stream);
					
					if (FloatWindowManager.getInstance(getApplicationContext()).isShowing()) {
                        if (index == 1) {
                            requestOverlayAndMinimize();
                        }
					}
				}
			}
		});
	}

	@Override
	public void onStreamUpdate(final EMConferenceStream stream) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, stream.getUsername() + " stream update!", Toast.LENGTH_SHORT).show();
				updateScreenShareState(stream);
			}
		});
	}

	/**
	 * Applies the desktop-share display for an updated stream. The user's own share shows the
	 * local-share state; another member's share builds a new remote surface and names the sharer;
	 * a non-desktop update hides the sharer hint. It changes views only and does not subscribe.
	 */
	private void updateScreenShareState(EMConferenceStream stream) {
	    int index = streamList.indexOf(stream);
        if (stream.getStreamType() == EMConferenceStream.StreamType.DESKTOP) {
            if (TextUtils.equals(stream.getUsername(), EMClient.getInstance().getCurrentUser())) {
                screenShareHintView.setVisibility(View.GONE);
                updateScreenShareButton(true);
                setRemoteSurfaceVisible(false);
                noScreenView.setVisibility(View.GONE);
            } else {
                setRemoteSurfaceVisible(true);
                if (!TextUtils.isEmpty(stream.getUsername())) {
                    screenShareHintView.setVisibility(View.VISIBLE);
                    ContactPersonInfo info = getContactInfo(stream.getUsername());
                    // Falls back to the raw username when the contact lookup finds nothing or
                    // fails.
                    String username = info != null ? info.getShowName() : stream.getUsername();
                    screenShareHintView.setText(username + "正在共享屏幕");
                } else {
                    screenShareHintView.setVisibility(View.GONE);
                }
            }
        } else {
            screenShareHintView.setVisibility(View.GONE);
        }
    }

	@Override
	public void onPassiveLeave(int error, String errorMsg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, "Passive exit " + error + ", message" + errorMsg, Toast.LENGTH_SHORT).show();
				FloatWindowManager.getInstance(getApplicationContext()).hide();
                ScreenShareService.getInstance(getApplicationContext()).hide();
				finish();
			}
		});
	}

	@Override
	public void onConferenceState(ConferenceState state) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	@Override
	public void onSpeakers(final List<String> speakers) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateSpeakerList(speakers);
			}
		});
	}

    /**
     * Speakers are stream ids. Ids matching this user's published voice or desktop stream map to
     * the current user's name; others map to the owner of the matching streamList entry, each
     * falling back to the raw username. For example, [s1, s1, s2] dedups to [s1, s2] and, with
     * owners A and B, shows the prefix then A,B once the trailing comma is cut.
     */
    private void updateSpeakerList(List<String> speakers) {
        String value = "";
        // A null or empty report hides the line.
        if (speakers == null || speakers.isEmpty()) {
            speakerListView.setText("");
            speakerListView.setVisibility(View.GONE);
            return;
        }
        speakerListView.setVisibility(View.VISIBLE);
        // Removes repeats in place from the list received in onSpeakers.
        removeDuplicates(speakers);
        for (String speaker : speakers) {
            if (conference != null && (speaker.equals(conference.getPubStreamId(EMConferenceStream.StreamType.NORMAL)) ||
                    speaker.equals(conference.getPubStreamId(EMConferenceStream.StreamType.DESKTOP)))
                    ) {
                ContactPersonInfo info = getContactInfo(EMClient.getInstance().getCurrentUser());
                String username = info != null ? info.getShowName() : EMClient.getInstance().getCurrentUser();
                if (!TextUtils.isEmpty(username)) {
                    value = value + username + ",";
                }
                continue;
            }
            for (EMConferenceStream stream : streamList) {
                if (stream.getStreamId().equals(speaker) && !TextUtils.isEmpty(stream.getUsername())) {
                    ContactPersonInfo info = getContactInfo(stream.getUsername());
                    String username = info != null ? info.getShowName() : stream.getUsername();
                    if (!TextUtils.isEmpty(username)) {
                        value = value + username + ",";
                    }
                }
            }
        }
        // Hidden when no id matched a known stream or user.
        if (TextUtils.isEmpty(value)) {
            speakerListView.setVisibility(View.GONE);
        } else {
            speakerListView.setVisibility(View.VISIBLE);
            speakerListView.setText("正在讲话:" + value.substring(0, value.length()-1));
        }
    }

    /**
     * Removes later repeats in place, keeping the first occurrence and the order. The inner loop
     * walks from the end, so removals do not shift positions still to be checked; [a, b, a, a]
     * loses indices 3 and 2 and becomes [a, b].
     */
    private void removeDuplicates(List<String> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // 双层循环
        for (int i = 0; i < list.size(); i ++) {
            String origin = list.get(i);
            for (int j = list.size() - 1; j > i; j --) {
                String speaker = list.get(j);
                if (TextUtils.equals(origin, speaker) && i != j) {
                    list.remove(j);
                }
            }
        }
    }

    /**
     * Looks up the local contact for a user id. Any Throwable is printed and null is returned, so
     * callers fall back to the raw id.
     */
    public ContactPersonInfo getContactInfo(String username) {
        try {
            return ContactPersonInfoDao.getInstance(this).resolveByUid(username);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Adds the stream to streamList, then subscribes. The user's own desktop stream is subscribed
     * without a view and gets the local-share look. Another member's desktop stream renders into a
     * freshly built remote surface. Any other stream is subscribed without a view.
     */
    private void addStreamView(EMConferenceStream stream) {
        EMLog.d(tag, "add conference view -start- " + stream.getMemberName());
        streamList.add(stream);
        if (stream.getStreamType() == EMConferenceStream.StreamType.DESKTOP) {
            if (TextUtils.equals(stream.getUsername(), EMClient.getInstance().getCurrentUser())) {
                screenShareHintView.setVisibility(View.GONE);
                updateScreenShareButton(true);
                setRemoteSurfaceVisible(false);
                noScreenView.setVisibility(View.GONE);
                subscribeStream(stream, null);
                // Returns early after the own-share case, skipping the end log.
                return;
            } else {
                setRemoteSurfaceVisible(true);
                if (!TextUtils.isEmpty(stream.getUsername())) {
                    screenShareHintView.setVisibility(View.VISIBLE);
                    ContactPersonInfo info = getContactInfo(stream.getUsername());
                    String username = info != null ? info.getShowName() : stream.getUsername();
                    screenShareHintView.setText(username + "正在共享屏幕");
                } else {
                    screenShareHintView.setVisibility(View.GONE);
                }
                // setRemoteSurfaceVisible(true) has just replaced remoteSurfaceView, so the stream
                // renders into the new surface.
                subscribeStream(stream, remoteSurfaceView);
            }
        } else {
            subscribeStream(stream, null);
        }
        EMLog.d(tag, "add conference view -end-" + stream.getMemberName());
    }

    /**
     * Drops the stream from streamList. A departing desktop stream resets the share button and
     * tears down the remote surface, whoever was sharing.
     */
    private void removeStreamView(EMConferenceStream stream) {
        int index = streamList.indexOf(stream);
        streamList.remove(stream);
        if (stream.getStreamType() == EMConferenceStream.StreamType.DESKTOP) {
            updateScreenShareButton(false);
            setRemoteSurfaceVisible(false);
        }
    }

    private void unsubscribeStream(EMConferenceStream stream) {
        EMClient.getInstance().conferenceManager().unsubscribe(stream, new EMValueCallBack<String>() {
            @Override
            public void onSuccess(String value) {

            }

            @Override
            public void onError(int error, String errorMsg) {

            }
        });
    }

    @Override
	public void onStreamSetup(String streamId) {
		streamList.get(0).setStreamId(streamId);
	}

	@Override
	public void onReceiveInvite(String confId, String password, String ext) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, "Receive invite " + confId, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (currentStream != null && !currentStream.isVideoOff()) {
			if (!currentStream.getUsername().equals(EMClient.getInstance().getCurrentUser())) {
				if (remoteSurfaceView == null) {
					return;
				}
				EMClient.getInstance().conferenceManager().updateRemoteSurfaceView(currentStream.getStreamId(), remoteSurfaceView);
			}
		}
		currentStream = null;
        FloatWindowManager.getInstance(getApplicationContext()).hide();
        ScreenShareService.getInstance(getApplicationContext()).hide();
	}

	@Override
	public void onResume() {
        EMLog.i(tag, "onResume: ");
		super.onResume();
		registerHomeReceiver();
	}

	@Override
	public void onPause() {
		super.onPause();

		unregisterHomeReceiver();
	}

	@Override
	public void onDestroy() {
		EMClient.getInstance().conferenceManager().removeConferenceListener(conferenceListener);
		timerHandler.stopTimer();
		PhoneStateManager.getInstance(this).removeListener(screenStateListener);
		super.onDestroy();
		audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setMicrophoneMute(false);
	}

	/**
	 * Shared through a static field; onNewIntent is its only reader here and clears it after use.
	 */
	public static EMConferenceStream currentStream;

	@Override
	public void onRoleChanged(EMConferenceManager.EMConferenceRole role) {

	}

	@Override
	public void onStreamStatistics(EMStreamStatistics streamStatistics) {
		EMLog.i(tag, "onStreamStatistics" + streamStatistics.toString());
	}

	@Override
	public void onAttributesUpdated(EMConferenceAttribute[] modifyAttributes) {

	}

	/**
	 * Turns the loudspeaker off and keeps communication mode, marking speakerView inactive so the
	 * next tap switches back to the loudspeaker.
	 */
	public void setEarpieceMode() {	
		if (audioManager.isSpeakerphoneOn()) {
			audioManager.setSpeakerphoneOn(false);
		}
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		speakerView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_speeker_ear, 0, 0);
		speakerView.setText("听筒");
		speakerView.setActivated(false);
	}
	
	/**
	 * Turns the loudspeaker on in communication mode and marks speakerView active; also run once
	 * from initViews to set the starting route.
	 */
	public void setSpeakerMode() {
		if(!audioManager.isSpeakerphoneOn()) {
			audioManager.setSpeakerphoneOn(true);
		}
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		speakerView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_speeker, 0, 0);
		speakerView.setText("扬声器");
		speakerView.setActivated(true);
	}

    /**
     * Request code for the member picker, matched in onActivityResult.
     */
    private final int REQUEST_ADD_MEMBER = 1001;
    /**
     * Request code for the overlay permission screen opened by requestOverlayAndMinimize.
     */
    private final int REQUEST_OVERLAY_PERMISSION = 1002;
    /**
     * Publishes the desktop stream. Below API 21 the window's decor view is the share view; from
     * 21 no view is set and frames come through startScreenCapture. On success the desktop stream
     * id is recorded before capture starts, for unpublishStream and updateSpeakerList to compare
     * against. On failure the share button is reset on the UI thread.
     */
    public void startScreenShare() {
        // 设置共享和本地参数
		if (Build.VERSION.SDK_INT < 21) {
			desktopStreamParam.setShareView(activity.getWindow().getDecorView());
		} else {
			desktopStreamParam.setShareView(null);
		}
        EMClient.getInstance().conferenceManager().publish(desktopStreamParam, new EMValueCallBack<String>() {
            @Override
            public void onSuccess(String streamId) {
                conference.setPubStreamId(streamId, EMConferenceStream.StreamType.DESKTOP);
                startScreenCapture();
            }

            @Override
            public void onError(int errorCode, String errorString) {
                EMLog.e(tag, "publish desktop failed: error=" + errorCode + ", msg=" + errorString);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateScreenShareButton(false);
                    }
                });

            }
        });
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		EMLog.i(tag, "onActivityResult: " + requestCode + ", result code: " + resultCode);
		// The overlay result is judged by re-checking the permission rather than resultCode, and
		// returns before the other branches.
		if (requestCode == REQUEST_OVERLAY_PERMISSION && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (Settings.canDrawOverlays(activity)) {
				minimizeToBackground();
			} else {
				Toast.makeText(activity, getString(R.string.alert_window_permission_denied), Toast.LENGTH_SHORT).show();
			}
			return;
		}

		if (resultCode == Activity.RESULT_OK) {
			// A RESULT_OK for request 1000 passes resultCode and data to ScreenCaptureManager to
			// start capture on API 21 and above.
			if (requestCode == 1000) {
				if (Build.VERSION.SDK_INT >= 21) {
					ScreenCaptureManager.getInstance().start(resultCode, data);
				}
			} else if (requestCode == REQUEST_ADD_MEMBER) {
				ArrayList<String> members = data.getStringArrayListExtra("members");
				final String[] usernames = members.toArray(new String[members.size()]);
				// A creator with no conference yet has one created first and invites only after
				// that succeeds, since sendInviteMessage reads the conference id and password.
				if (isCreator && conference == null) {
					prepareConference();
					createConference(new EMValueCallBack<EMConference>() {
						@Override
						public void onSuccess(EMConference emConference) {
							inviteMembers(usernames);
						}

						@Override
						public void onError(int error, String errorMsg) {
							
						}
					});
				} else {
					inviteMembers(usernames);
				}
			}
		} else if (resultCode == Activity.RESULT_CANCELED && (isCreator && conference == null)) {
			finish();
		}
	}

    /**
     * Builds one JSON extension with the inviter and group id and sends the same string with each
     * invitation. A JSON error occurs before the loop and so skips every send.
     */
    private void inviteMembers(String[] members) {
        JSONObject extension = null;
        try {
            extension = new JSONObject();
            extension.put("inviter", EMClient.getInstance().getCurrentUser());
            extension.put("group_id", groupId);
            for (int i = 0; i < members.length; i++) {
                sendInviteMessage(members[i], extension.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a one-to-one text invitation carrying the conference id, password and extension as
     * message attributes, creating the chat conversation if needed. The message is removed from
     * the local conversation once sending succeeds or fails, so the invitation does not stay in
     * the chat history.
     */
    private void sendInviteMessage(String username, String extension) {
		EMConversation conversation = EMClient.getInstance().chatManager().getConversation(username, EMConversation.EMConversationType.Chat, true);
		final EMMessage message = EMMessage.createTxtSendMessage(getString(R.string.msg_conference_invite) + " - " + conference.getConferenceId(), username);
		message.setAttribute("conferenceId", conference.getConferenceId());
		message.setAttribute("password", conference.getPassword());
		message.setAttribute("msg_extension", extension);
		message.setMessageStatusCallback(new EMCallBack() {
			@Override
			public void onSuccess() {
				EMLog.d(tag, "Invite join conference success");
				conversation.removeMessage(message.getMsgId());
			}
			
			@Override
			public void onProgress(int progress, String status) {
				
			}
			
			@Override
			public void onError(int code, String error) {
				EMLog.e(tag, "Invite join conference error " + code + ", " + error);
				conversation.removeMessage(message.getMsgId());
			}
		});
		EMClient.getInstance().chatManager().sendMessage(message);
	}

    /**
     * Opens the member picker in single-person mode with the department list and search header.
     * The chosen ids come back as the members string list under REQUEST_ADD_MEMBER, which
     * onActivityResult handles.
     */
    private void launchMemberPicker() {
        Intent photoPicker = new Intent(this, AddMemberFragment.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("showDeptList", true);
        bundle.putBoolean("showSearchHeader", true);
        bundle.putBoolean("fromConference", true);
        bundle.putInt(Codes.EXTRA_FROM3, Codes.CODE_20);
        bundle.putInt("newTeamDept", 2);
        bundle.putString("from", "addGroupMember");
        bundle.putBoolean("onlyChoicePerson", true);
        photoPicker.putExtras(bundle);
        startFragmentForResult(photoPicker, REQUEST_ADD_MEMBER);
    }

    /**
     * NEW_TASK lets a non-activity context start this screen; the extras are the ones initViews
     * reads for the creator path.
     */
    public static void startAsCreator(Context context, String groupId) {
        Intent intent = new Intent(context, ConferenceActivity.class);
        intent.putExtra("is_creator", true);
        intent.putExtra("group_id", groupId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Invitee entry point: passes the room id, password, inviter and group id that initViews reads
     * before joining.
     */
    public static void startAsInvitee(Context context, String confId, String password, String inviter, String groupId) {
        Intent intent = new Intent(context, ConferenceActivity.class);
        intent.putExtra("confId", confId);
        intent.putExtra("password", password);
        intent.putExtra("inviter", inviter);
        intent.putExtra("is_creator", false);
        intent.putExtra("group_id", groupId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    MemberViewGroup.MemberClickListener memberClickListener = new MemberViewGroup.MemberClickListener() {
        @Override
        public void onMemberClick(View v, int pos) {
        }
    };

    private MemberViewGroup.MemberStateListener memberStateListener = new MemberViewGroup.MemberStateListener() {
        @Override
        public void onMemberState(boolean streamAdd, @Nullable View v) {
        }
    };

	/**
	 * One shared call-state listener instance, so the remove calls in leaveConference and
	 * onDestroy undo the add in publishAudio.
	 */
	private PhoneStateManager.CallStateListener screenStateListener = new CallSingleStateListener();
}
