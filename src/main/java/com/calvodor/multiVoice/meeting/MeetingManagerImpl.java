/*
 * Drives a single multi-party meeting call. dial validates its input and sends a getRoom HTTP
 * request. GetRoomCallback stores the returned server, prefix and room and registers with the
 * RongKeJNI engine. Engine events arrive in onEvent and are replayed on eventThread, where they
 * advance callInfo.callState: 0 is idle, 2 dialing, 3 connected and 4 ending. Conference notices
 * become Handler messages on the main looper, which update the attendee database and invoke the
 * app's RKCloudMeetingStateCallBack. Control calls (mute, close, kick, look at video) go to the
 * HTTP API and report mapped result codes. initialize must run before dial, because it creates
 * attendeeManager and eventThread.
 */
package com.calvodor.multiVoice.meeting;

import android.content.ContentValues;
import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.rongke.jni.RongKeJNI;
import com.calvodor.multiVoice.RKCloudMeetingInfo;
import com.calvodor.multiVoice.RKCloudMeetingInvitedInfoBean;
import com.calvodor.multiVoice.RKCloudMeetingManager;
import com.calvodor.multiVoice.RKCloudMeetingMuteType;
import com.calvodor.multiVoice.RKCloudMeetingRole;
import com.calvodor.multiVoice.RKCloudMeetingType;
import com.calvodor.multiVoice.RKCloudMeetingUserBean;
import com.calvodor.multiVoice.RKCloudVMRslType;
import com.calvodor.multiVoice.RKMeetingCameraDevice;
import com.calvodor.multiVoice.RKVMVideoQuality;
import com.calvodor.multiVoice.interfaces.RKCloudMeetingStateCallBack;
import com.calvodor.multiVoice.util.MeetingUtils;
import com.calvodor.multiVoice.db.MeetingUserDao;
import com.calvodor.foundation.common.util.EventThread;
import com.calvodor.sdkbase.HttpCallback;
import com.calvodor.sdkbase.Progress;
import com.calvodor.sdkbase.RKCloud;
import com.calvodor.sdkbase.RKCloudLog;
import com.calvodor.sdkbase.Request;
import com.calvodor.sdkbase.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;

/**
 * Shared through getInstance. It listens both to engine status events (onEvent) and to RKCloud
 * messages of type 6 (onMessageReceive).
 */
public class MeetingManagerImpl extends RKCloudMeetingManager implements RongKeJNI.StatusListener, RKCloud.MessageCallBack {
	public static final String TAG = "c";

	/**
	 * Taken from RongKeJNI.getInstance in the constructor and attached as this object's listener
	 * on each dial.
	 */
	public RongKeJNI mediaEngine = null;
	public static MeetingManagerImpl instance;

	/**
	 * Set by dial. Each notification path checks it for null before calling it.
	 */
	public RKCloudMeetingStateCallBack callback;

	/**
	 * Parameter names of the meeting HTTP requests. KEY_OFF_ENG, KEY_KICK_ENG and KEY_LOOK_ENG
	 * carry "1" or "0" for the boolean status.
	 */
	private static final String KEY_ROOM = "room";
	private static final String KEY_USER_NAME = "uname";
	private static final String KEY_TYPE = "type";
	private static final String KEY_RS_TYPE = "rsltype";
	private static final String KEY_OFF_ENG = "mutestate";
	private static final String KEY_SPEAKER = "ctluname";
	private static final String KEY_KICK_ENG = "kickstate";
	private static final String KEY_LOOK_ENG = "lookstate";
	private static final String KEY_MEDIA_TYPE = "mediatype";

	/**
	 * Comes from the getRoom "rs" field and is cleared by resetCallState. Register joins it with
	 * serverPort as "address:port".
	 */
	public String serverAddress;

	public int serverPort;

	/**
	 * A value of -1 means the engine has no call number yet. Every state event overwrites it with
	 * its "callNo".
	 */
	public int callNo = -1;

	/**
	 * Returned by mediaEngine.register. processRegisterEvent ignores a reply whose "id" differs
	 * from it.
	 */
	public int registerId = -1;

	/**
	 * The room the app passed to dial, which syncMeetingInfo sends back to the server. roomName
	 * instead holds the server's "room" value, and its emptiness gates the control requests.
	 */
	public String requestedRoom;

	public String roomName;

	public String sessionId;

	public String callerAccount;

	public String callPrefix;

	/**
	 * Set to -1 when there is no camera. initialize picks 1 when more than one camera exists,
	 * otherwise 0.
	 */
	public int cameraId = -1;

	/**
	 * When 1, processRegisterEvent orders the static video size so the width is the smaller side.
	 * Any other value makes the width the larger side.
	 */
	public int cameraOrientation = 1;

	/**
	 * Reported as the error code when the engine's activity-0 event ends the call. hangup sets 0,
	 * a failed register 1, the dial timeout 4003, and resetCallState 1.
	 */
	public int hangupReason = 0;

	public RKCloudMeetingRole role = RKCloudMeetingRole.RKMEETING_ROLE_GUEST;

	public AudioManager audioManager;

	/**
	 * The outstanding getRoom request. hangup and the activity-0 event cancel it through
	 * cancelPendingRequest.
	 */
	public Request pendingRequest;

	public int meetingType;

	/**
	 * A single dispatcher that serializes engine events, hangup, registration and dial timeouts,
	 * so the call fields are not changed by two of these at once.
	 */
	public EventThread eventThread;

	public DialTimer dialTimer;

	/**
	 * getMeetingInfo hands this same object to the app, so the app sees later changes to its
	 * flags.
	 */
	public MeetingCallInfo callInfo = new MeetingCallInfo();

	public MeetingUserDao attendeeManager;

	public SurfaceViewRenderer remoteRenderer;

	public static int videoWidth;

	public static int videoHeight;

	/**
	 * Runs on the main looper. Messages: 1 carries a call state in arg1 and arg2, 2 a member
	 * event, 3 asks for a sync, 4 carries sync JSON, and 5 a conference state.
	 */
	public Handler handler = new Handler(RKCloud.getContext().getMainLooper(),
			new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {

					switch (msg.what) {
						case 1:// call state
							if (null != callback) {
								callback.onCallStateCallback(msg.arg1, msg.arg2);
							}

							break;
						case 2:// member state change
							HashMap<String, String> memberInfo = (HashMap<String, String>) msg.obj;
							String userName = memberInfo.get("userName");
							String meetingEvent = memberInfo.get("state");
							int memberState = 0;
							// Engine member codes 1–4, 6 and 13–19 pass through unchanged, 5
							// becomes 7, and 7 becomes 9. Any other code leaves 0, which
							// processMemberStateEvent ignores but still reports to the callback.
							switch (Integer.parseInt(meetingEvent)) {
								case 1:
									memberState = 1;
									break;
								case 2:
									memberState = 2;
									break;
								case 3:
									memberState = 3;
									break;
								case 4:
									memberState = 4;
									break;
								case 5:
									memberState = 7;
									break;
								case 6:
									memberState = 6;
									break;
								case 7:
									memberState = 9;
									break;

								case 13:
									memberState = 13;
									break;
								case 14:
									memberState = 14;
									break;
								case 15:
									memberState = 15;
									break;
								case 16:
									memberState = 16;
									break;
								case 17:
									memberState = 17;
									break;
								case 18:
									memberState = 18;
									break;
								case 19:
									memberState = 19;
									break;
								default:
									break;
							}

							processMemberStateEvent(userName, memberState);

							break;
						case 3:// sync meeting info
							// The sync is posted 500 ms after connecting. It is skipped if the
							// call has gone idle in the meantime.
							if (callInfo.callState != 0)
								syncMeetingInfo();
							break;
						case 4:// meeting info received
							String infoStates = (String) msg.obj;
							parseMeetingInfos(infoStates);
							break;
						case 5:// meeting state change
							HashMap<String, String> stateInfo = (HashMap<String, String>) msg.obj;
							int meetingCode = Integer.parseInt(stateInfo.get("state"));
							int meetingState = 0;
							if (null != callback) {
								// Conference codes 8–12 become states 2–6: 9 and 10 set the audio
								// flag true and false, and 11 and 12 set the video flag. Any other
								// code is reported as 0.
								switch (meetingCode) {
									case 8:
										meetingState = 2;
										break;
									case 9:
										meetingState = 3;
										callInfo.currentMeetingAudioState = true;
										break;
									case 10:
										meetingState = 4;
										callInfo.currentMeetingAudioState = false;
										break;
									case 11:
										meetingState = 5;
										callInfo.currentMeetingVideoState = true;
										break;
									case 12:
										meetingState = 6;
										callInfo.currentMeetingVideoState = false;
										break;
								}
								callback.onConfStateChangeCallBack(meetingState);
							}
							break;
						default:
							break;
					}

					return false;
				}
			});

	/**
	 * A second call stops the previous event thread before starting a new one and replaces
	 * attendeeManager. Registering for RKCloud message type 6 routes those messages to
	 * onMessageReceive.
	 */
	public final void initialize() {
		if (null == audioManager) {
			audioManager = (AudioManager) RKCloud.getContext().getSystemService(
					Context.AUDIO_SERVICE);
		}

		attendeeManager = new MeetingUserDao(RKCloud.getContext());

		if (null != eventThread) {
			eventThread.stopDispatch();
		}
		eventThread = new EventThread();
		eventThread.setName("metting_call_event_dispatcher");
		eventThread.startDispatch();

		if (MeetingUtils.hasCamera()) {
			int numberOfCameras = Camera.getNumberOfCameras();
			// For example, a device with 2 cameras starts with cameraId 1, and a device with one
			// starts with 0.
			cameraId = numberOfCameras > 1 ? 1 : 0;
		} else {
			cameraId = -1;
		}

		RKCloud.setMessageCallBack(6, this);
	}

	/**
	 * resetCallState still uses attendeeManager and audioManager, so initialize must have run
	 * before this.
	 */
	public final void release() {
		if (null != eventThread) {
			eventThread.stopDispatch();
			eventThread = null;
		}

		resetCallState();
	}

	public MeetingManagerImpl() {
		mediaEngine = RongKeJNI.getInstance();
	}

	/**
	 * Lazily creates the shared instance. The method is synchronized so that concurrent first
	 * calls create only one instance.
	 */
	public synchronized static MeetingManagerImpl getInstance() {
		if (instance == null) {
			instance = new MeetingManagerImpl();
		}

		return instance;
	}

	@Override
	public void dial(String room, RKCloudMeetingRole role, RKCloudMeetingType meetingType,
					 RKCloudVMRslType rsType, RKCloudMeetingStateCallBack meetingCallBack) {

		// A room that is empty or longer than 50 characters, or a missing callback, rejects the
		// dial. When a callback exists it gets state 4 with code 3.
		if (TextUtils.isEmpty(room) || room.length() > 50 || null == meetingCallBack) {
			RKCloudLog.w(TAG, "dial--some params is error.");
			if (null != meetingCallBack) {
				meetingCallBack.onCallStateCallback(4, 3);
			}
			return;
		}

		if (!RKCloud.isSDKInitSuccess()) {
			RKCloudLog.w(TAG, "dial--SDK has not been initialized.");
			meetingCallBack.onCallStateCallback(4, 4);
		} else {
			// A negative engine call number means no engine call is active. Leftover non-idle
			// meeting state from an earlier call is cleared before starting.
			int callno = mediaEngine.getCurrentCallno();
			if (callno < 0) {
				if (callInfo.callState != 0) {
					RKCloudLog.w(TAG, String.format("dial-- is idle, "
							+ "but curr call state is %d, so need to reset call infos.",
							callInfo.callState));
					resetCallState();
				}
				callInfo.meetingType = meetingType.getMeetingType();
				this.role = role;
				callback = meetingCallBack;
				sessionId = MeetingUtils.generateSessionId();

				// The app is told about the dialing state (2, 4000) at once, before the getRoom
				// request is sent.
				callInfo.callState = 2;
				meetingCallBack.onCallStateCallback(callInfo.callState, 4000);

				attendeeManager.clearAllUsers();
				// Attaching this object as the engine listener is what makes later register and
				// call events reach onEvent.
				mediaEngine.changeListener(this, RKCloud.getContext());

				RKCloudLog.d(TAG, "----------getRoom--begin----------");
				requestedRoom = room;
				this.meetingType = meetingType.getMeetingType();

				pendingRequest = new Request(MeetingRequestType.GET_ROOM, RKCloud.getAPIHost(),
						"/3.0/getRoom.do");
				HashMap<String, String> params = new HashMap<String, String>();
				params.put(KEY_ROOM, room);
				params.put(KEY_USER_NAME, RKCloud.getUserName());
				params.put(KEY_TYPE, String.valueOf(meetingType.getMeetingType()));
				// The resolution type is sent only for video meetings, so rsType may be null for
				// audio meetings.
				if (meetingType == RKCloudMeetingType.MEETING_TYPE_VIDEO) {
					params.put(KEY_RS_TYPE, String.valueOf(rsType.getRslType()));
				}

				pendingRequest.params = params;
				pendingRequest.mHttpCallback = new GetRoomCallback(this);
				RKCloud.multiVoiceRequest(pendingRequest);
				RKCloudLog.d(TAG, "----------getRoom--end----------");
			} else {
				// If the engine is busy and this manager is in a meeting, the error is 9. A busy
				// engine while the meeting state is idle gives error 8. Both are reported as state
				// 4.
				int errorCode;
				if (callInfo.callState != 0) {
					RKCloudLog.w(TAG, String.format(
							"dial--curr time has meeting, callNo=%d, so return.", callno));
					errorCode = 9;
				} else {
					RKCloudLog.w(TAG, String.format(
							"dial--curr time has av call, callNo=%d, so return.", callno));
					errorCode = 8;
				}

				meetingCallBack.onCallStateCallback(4, errorCode);
			}
		}
	}

	@Override
	public void hangup() {
		RKCloudLog.d(TAG, "----------hangup--begin----------");
		cancelPendingRequest();
		eventThread.execute(new Runnable() {

			@Override
			public void run() {
				RKCloudLog.d(TAG, String.format("hangup--callno=%s", callNo));
				// Reason 0 marks a user hangup. When an engine call exists, its later activity-0
				// event reports the end with this reason.
				hangupReason = 0;
				// With callNo still -1 during an active dial, the end is reported as state 4 with
				// reason 0 and the state is reset right here.
				if (-1 == callNo && callInfo.callState != 0) {
					notifyCallState(4, hangupReason);
					resetCallState();
					return;
				}
				mediaEngine.hangup(callNo);
			}
		});
		RKCloudLog.d(TAG, "----------hangup--end----------");
	}

	@Override
	public RKCloudMeetingInfo getMeetingInfo() {
		RKCloudLog.d(TAG, "----------getMeetingInfo--begin----------");
		if (callInfo.callState == 0) {
			RKCloudLog.d(TAG, "getMeetingInfo--- mCurrCallState has idle");
			return null;
		}

		callInfo.currentMeetingState = true;
		RKCloudLog.d(TAG, "----------getMeetingInfo--end----------");
		return callInfo;
	}

	@Override
	public List<RKCloudMeetingUserBean> getTalkingList() {
		if (callInfo.callState == 0) {
			RKCloudLog.d(TAG, "----------getTalkingList--failed--- callState IDLE-------");

			return new ArrayList<RKCloudMeetingUserBean>();
		}

		List<RKCloudMeetingUserBean> rkCloudMeetingUserBeans = attendeeManager
				.queryTalkingUsers();
		RKCloudLog.d(TAG, "----------getTalkingList--successful-------" + rkCloudMeetingUserBeans.toString());

		return rkCloudMeetingUserBeans;
	}

	@Override
	public Map<String, RKCloudMeetingUserBean> getAttendeeInfos() {
		if (callInfo.callState == 0) {
			RKCloudLog.d(TAG, "----------getAttendeeInfos--failed--- callState IDLE-------");

			return new HashMap<String, RKCloudMeetingUserBean>();
		}

		Map<String, RKCloudMeetingUserBean> attendeeInfos = attendeeManager.queryAllUsers();
		return attendeeInfos;
	}

	@Override
	public SurfaceViewRenderer getRemoteRenderer() {
		return remoteRenderer;
	}

	@Override
	public void muteLocal(boolean status, RKCloudMeetingMuteType mType) {
		RKCloudLog.d(TAG, "----------mute--begin----------");
		RKCloudLog.d(TAG, String.format("mute--mutestatus:%b muteType %d", status, mType.getMute()));
		switch (mType) {
			case MEETING_MUTE_TYPE_AUDIO:
			case MEETING_MUTE_TYPE_ALL:
				if (-1 == callNo) {
					return;
				}
				mediaEngine.mute(status, 1);
				if (mType == RKCloudMeetingMuteType.MEETING_MUTE_TYPE_ALL) {
					mediaEngine.mute(status, 2);
				}
				RKCloudLog.d(TAG, "----------mute--end----------");
				break;
			case MEETING_MUTE_TYPE_VIDEO:
				if (-1 == callNo) {
					return;
				}
				mediaEngine.mute(status, 2);
				RKCloudLog.d(TAG, "----------mute--end----------");
				break;
			default:
				RKCloudLog.d(TAG, "----------mute--end----------");
		}
	}

	@Override
	public void meetingMute(String room, boolean status) {
		RKCloudLog.d(TAG, "----------meetingMute--begin----------");
		if (TextUtils.isEmpty(roomName)) {
			return;
		}
		Request request = new Request(MeetingRequestType.MUTE_MEETING, RKCloud.getAPIHost(),
				"/3.0/muteMeeting.do");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(KEY_USER_NAME, RKCloud.getUserName());
		params.put(KEY_ROOM, room);
		if (status) {
			params.put(KEY_OFF_ENG, "1".toString());
		} else {
			params.put(KEY_OFF_ENG, "0".toString());
		}

		request.params = params;
		request.mHttpCallback = new HttpCallback() {

			@Override
			public void onThreadProgress(Progress progress) {
			}

			@Override
			public void onThreadResponse(Result result) {
				int resultCode = result.getResultCode();
				int errorCode;

				switch (resultCode) {
					case 0:
						errorCode = 0;
						RKCloudLog.d(TAG, "meetingMute success-->" + result.getJsonResult());
						break;
					case 4007:
						errorCode = 4004;
						break;
					case 4009:
						errorCode = 4005;
						break;
					default:
						errorCode = 1;
						RKCloudLog.d(TAG, "meetingMute failed-->" + result.getJsonResult());
						break;
				}
				if (null != callback) {
					callback.onConfControlResultCallBack(5001, errorCode);
				}

			}
		};

		RKCloud.multiVoiceRequest(request);
		RKCloudLog.d(TAG, "----------meetingMute--end----------");
	}

	@Override
	public void meetingClose(String room) {
		RKCloudLog.d(TAG, "----------meetingClose--begin----------");
		if (TextUtils.isEmpty(roomName)) {
			return;
		}
		Request request = new Request(MeetingRequestType.CLOSE_MEETING, RKCloud.getAPIHost(),
				"/3.0/closeMeeting.do");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(KEY_USER_NAME, RKCloud.getUserName());
		params.put(KEY_ROOM, room);

		request.params = params;
		request.mHttpCallback = new HttpCallback() {

			@Override
			public void onThreadProgress(Progress progress) {
			}

			@Override
			public void onThreadResponse(Result result) {
				int resultCode = result.getResultCode();
				int errorCode;

				switch (resultCode) {
					case 0:
						errorCode = 0;
						RKCloudLog.d(TAG, "meetingClose success-->" + result.getJsonResult());
						break;

					case 4007:
						errorCode = 4004;
						RKCloudLog.d(TAG, "meetingClose failed-->" + result.getJsonResult());
						break;
					default:
						errorCode = 1;
						RKCloudLog.d(TAG, "meetingClose failed-->" + result.getJsonResult());
						break;
				}

				if (null != callback) {
					callback.onConfControlResultCallBack(5000, errorCode);
				}
			}
		};

		RKCloud.multiVoiceRequest(request);
		RKCloudLog.d(TAG, "----------meetingClose--end----------");
	}

	@Override
	public void mute(String room, boolean status, RKCloudMeetingMuteType mType,
					 String userName) {
		RKCloudLog.d(TAG, "----------mute--begin----------");
		if (TextUtils.isEmpty(roomName)) {
			return;
		}
		Request request = new Request(MeetingRequestType.MUTE_MEMBER_MEDIA, RKCloud.getAPIHost(),
				"/3.0/muteMemberMedia.do");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(KEY_USER_NAME, userName);
		params.put(KEY_ROOM, room);
		params.put(KEY_SPEAKER, RKCloud.getUserName());

		if (status) {
			params.put(KEY_OFF_ENG, "1");
		} else {
			params.put(KEY_OFF_ENG, "0");
		}

		if (RKCloudMeetingMuteType.MEETING_MUTE_TYPE_AUDIO == mType) {
			params.put(KEY_MEDIA_TYPE, "0");
		} else if (RKCloudMeetingMuteType.MEETING_MUTE_TYPE_VIDEO == mType) {
			params.put(KEY_MEDIA_TYPE, "1");
		}

		request.params = params;
		request.mHttpCallback = new HttpCallback() {

			@Override
			public void onThreadProgress(Progress progress) {

			}

			@Override
			public void onThreadResponse(Result result) {
				int resultCode = result.getResultCode();
				int errorCode;

				// Mapping for control type 5002: 4002 becomes 4001, 4010 and 4012 become 4005,
				// 4011 becomes 4007, 4007 becomes 4004, and anything else non-zero becomes 1.
				switch (resultCode) {
					case 0:
						errorCode = 0;
						RKCloudLog.d(TAG, "mute success-->" + result.getJsonResult());
						break;
					case 4002:
						errorCode = 4001;
						break;
					case 4010:
					case 4012:
						errorCode = 4005;
						break;
					case 4011:
						errorCode = 4007;
						break;
					case 4007:
						errorCode = 4004;
						break;
					default:
						RKCloudLog.d(TAG, "mute failed-->" + result.getJsonResult());
						errorCode = 1;
						break;
				}

				if (null != callback) {
					callback.onConfControlResultCallBack(5002, errorCode);
				}
			}
		};

		RKCloud.multiVoiceRequest(request);
		RKCloudLog.d(TAG, "----------mute--end----------");
	}

	@Override
	public void lookVideo(String room, String userName, boolean status) {
		RKCloudLog.d(TAG, "----------lookVideo--begin----------");
		if (TextUtils.isEmpty(roomName)) {
			return;
		}
		Request request = new Request(MeetingRequestType.LOOK_MEMBER_VIDEO, RKCloud.getAPIHost(),
				"/3.0/lookMemberVideo.do");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(KEY_USER_NAME, userName);
		params.put(KEY_ROOM, room);
		params.put(KEY_SPEAKER, RKCloud.getUserName());

		if (status) {
			params.put(KEY_LOOK_ENG, "1");
		} else {
			params.put(KEY_LOOK_ENG, "0");
		}

		request.params = params;
		request.mHttpCallback = new HttpCallback() {

			@Override
			public void onThreadProgress(Progress progress) {

			}

			@Override
			public void onThreadResponse(Result result) {
				int resultCode = result.getResultCode();
				int errorCode;

				switch (resultCode) {
					case 0:
						errorCode = 0;
						RKCloudLog.d(TAG, "lookVideo success-->" + result.getJsonResult());
						break;
					case 4007:
						errorCode = 4004;
						break;
					default:
						RKCloudLog.d(TAG, "lookVideo failed-->" + result.getJsonResult());
						errorCode = 1;
						break;
				}
				if (null != callback) {
					callback.onConfControlResultCallBack(5003, errorCode);
				}

			}
		};

		RKCloud.multiVoiceRequest(request);
		RKCloudLog.d(TAG, "----------lookVideo--end----------");
	}

	@Override
	public void setVideoQuality(RKVMVideoQuality videoQuality) {
		switch (videoQuality) {
			case VIDEO_QUALITY_HIGH:
				mediaEngine.ConfigVideo(0, 1280, 720, 25);
				break;
			case VIDEO_QUALITY_MEDIUM:
				mediaEngine.ConfigVideo(0, 640, 480, 15);
				break;
			case VIDEO_QUALITY_LOW:
				mediaEngine.ConfigVideo(0, 352, 288, 15);
				break;
		}
	}

	@Override
	public void kickOut(String room, String userName, boolean status) {
		RKCloudLog.d(TAG, "----------kickOut--begin----------");
		if (TextUtils.isEmpty(roomName)) {
			return;
		}
		Request request = new Request(MeetingRequestType.KICK_MEMBER, RKCloud.getAPIHost(),
				"/3.0/kickMember.do");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(KEY_USER_NAME, userName);
		params.put(KEY_ROOM, room);
		params.put(KEY_SPEAKER, RKCloud.getUserName());

		if (status) {
			params.put(KEY_KICK_ENG, "1");
		} else {
			params.put(KEY_KICK_ENG, "0");
		}

		request.params = params;
		request.mHttpCallback = new HttpCallback() {

			@Override
			public void onThreadProgress(Progress progress) {

			}

			@Override
			public void onThreadResponse(Result result) {
				int resultCode = result.getResultCode();
				int errorCode;

				switch (resultCode) {
					case 0:
						errorCode = 0;
						RKCloudLog.d(TAG, "kickOut success-->" + result.getJsonResult());
						break;
					case 4002:
						errorCode = 4001;
						break;
					case 4007:
						errorCode = 4004;
						break;
					default:
						RKCloudLog.d(TAG, "kickOut failed-->" + result.getJsonResult());
						errorCode = 1;
						break;
				}
				if (null != callback) {
					callback.onConfControlResultCallBack(5004, errorCode);
				}

			}
		};

		RKCloud.multiVoiceRequest(request);
		RKCloudLog.d(TAG, "----------kickOut--end----------");
	}

	@Override
	public int setCamera(RKMeetingCameraDevice device) {
		RKCloudLog.d(TAG, "----------setCamera--begin----------");
		if (!MeetingUtils.hasCamera()) {
			RKCloudLog.w(TAG, "setCamera--has not camera hardware.");
			return cameraId;
		}

		RKCloudLog.d(TAG, String.format("setCamera--callno=%s,cameraId=%s", callNo, cameraId));
		mediaEngine.SetCamera(callNo, device.getCamera(), cameraOrientation);
		RKCloudLog.d(TAG, "----------setCamera--end----------");

		return cameraId = device.getCamera();
	}

	@Override
	public void onEvent(final int type, final String json) {
		eventThread.execute(new Runnable() {

			@Override
			public void run() {
				RKCloudLog.i(TAG, String.format("onEvent--type=%s, json=%s", type, json));

				switch (type) {
					case 0:
						processRegisterEvent(json);
						break;

					case 100:
						realDial(callerAccount, serverAddress + ":" + serverPort, RKCloud.getUserName() + ":"
								+ RKCloud.getPwd(), json);
						break;

					case 1:
						processStateEvent(json);
						break;

					case 4:
						processConfEvent(json);
						break;
					default:

						break;
				}
			}
		});
	}

	/**
	 * Replies that arrive while idle, or that carry another registration's id, are dropped. A
	 * reply of 0 sets up video when needed and then creates the offer. Any other reply hangs up
	 * with reason 1.
	 */
	private void processRegisterEvent(String json) {
		RKCloudLog.d(TAG, "----------processRegisterEvent--begin----------");
		if (callInfo.callState == 0) {
			RKCloudLog.d(TAG, "procesStateEvent--current call status " + "has idle.");
		} else {
			RKCloudLog.d(TAG, "processRegisterEvent--eventstring=" + json);
			try {
				JSONObject registerInfo = new JSONObject(json);
				int id = registerInfo.optInt("id");
				if (id != registerId) {
					RKCloudLog.w(TAG, "recive register event, but " + "register id not equals," +
							" recId : " + id + ", regId : " + registerId);
					return;
				}
				int reply = registerInfo.getInt("reply");
				if (reply == 0) {
					if (callInfo.meetingType == RKCloudMeetingType.MEETING_TYPE_VIDEO
							.getMeetingType()) {
						SurfaceViewRenderer localRender = new SurfaceViewRenderer(
								RKCloud.getContext());
						remoteRenderer = new SurfaceViewRenderer(RKCloud.getContext());
						remoteRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
						mediaEngine.setVideoDisplay(localRender, remoteRenderer);

						// Example: with videoWidth 640, videoHeight 480 and orientation 1, the
						// size becomes 480 by 640. With another orientation it stays 640 by 480.
						int minDimension = Math.min(videoWidth, videoHeight);
						int maxDimension = Math.max(videoWidth, videoHeight);
						if (1 == cameraOrientation) {
							videoWidth = minDimension;
							videoHeight = maxDimension;
						} else {
							videoWidth = maxDimension;
							videoHeight = minDimension;
						}

						// For video meetings the app gets state 1 with 4000 once the renderers are
						// attached, and capture starts at the low preset.
						notifyCallState(1, 4000);
						setVideoQuality(RKVMVideoQuality.VIDEO_QUALITY_LOW);
					}
					mediaEngine.createOffer(callInfo.meetingType == RKCloudMeetingType
							.MEETING_TYPE_VIDEO.getMeetingType());

				} else {
					RKCloudLog.w(TAG, "register failed.");
					hangupReason = 1;
					mediaEngine.hangup(callNo);
				}
			} catch (Exception e) {
				RKCloudLog.e(TAG, "register json error." + e.getMessage(), e);
			}
		}
		RKCloudLog.d(TAG, "----------processRegisterEvent--end----------");
	}

	private void processStateEvent(String json) {
		RKCloudLog.d(TAG, "----------procesStateEvent--begin----------");
		if (callInfo.callState == 0) {
			RKCloudLog.d(TAG, "procesStateEvent--current call status " + "has idle.");
		} else {
			RKCloudLog.d(TAG, "procesStateEvent--eventcontent=" + json);
			try {
				json = json.replace("[", "^");
				json = json.replace("]", "*");
				JSONObject callInfo = new JSONObject(json);
				// Activity 0 ends the call, activity 4 connects it, and activities 1–3 change
				// nothing beyond callNo.
				int activity = callInfo.getInt("activity");
				callNo = callInfo.getInt("callNo");
				switch (activity) {
					case 0:
						cancelPendingRequest();

						// Ending order: the getRoom request is cancelled, state 4 is reported with
						// the current hangupReason, then the state is reset to idle.
						MeetingManagerImpl.this.callInfo.callState = 4;
						notifyCallState(4, hangupReason);
						resetCallState();
						break;

					case 1:
					case 2:
					case 3:

						break;

					case 4:
						if (dialTimer != null) {
							dialTimer.stop();// call connected, so close dial timer
							dialTimer = null;
						}

						// Connecting switches audio to communication mode and resets hangupReason
						// to 0. It then reports state 3 and queues a member sync 500 ms later.
						configAudioMode(true);
						hangupReason = 0;
						MeetingManagerImpl.this.callInfo.callState = 3;
						notifyCallState(MeetingManagerImpl.this.callInfo.callState, 4000);

						handler.sendEmptyMessageDelayed(3, 500);

						break;
				}

				if (MeetingManagerImpl.this.callInfo.callState == 4) {
					resetCallState();
				}
			} catch (Exception e) {
				// Any unreadable state event ends the call with state 4 and code 1.
				RKCloudLog.i(TAG, "procesStateEvent--exception info=" + e.getMessage());
				notifyCallState(4, 1);
				resetCallState();
			}
		}

		RKCloudLog.d(TAG, "----------procesStateEvent--end----------");
	}

	private void processConfEvent(String content) {
		RKCloudLog.d(TAG, "----------processConfEvent--begin----------");
		if (callInfo.callState == 0) {
			RKCloudLog.d(TAG, "processConfEvent--current call status " + "has idle.");
		} else {
			RKCloudLog.d(TAG, "processConfEvent--content:" + content);
			try {
				// Only notices whose "info" starts with "CNF" are used. Split on spaces, field 4
				// is the user and field 5 the event code; "CNF a b c alice 3" becomes member
				// message 2 for "alice" with state "3".
				JSONObject jsonObject = new JSONObject(content);
				String info = jsonObject.getString("info");
				if (info.startsWith("CNF")) {
					String[] params = info.split(" ");
					if (null != callback) {
						int eventType = Integer.parseInt(params[5]);
						Message message = handler.obtainMessage();
						switch (eventType) {
							case 1:
							case 2:
							case 3:
							case 4:
							case 5:
							case 6:
							case 7:

							case 13:
							case 14:
							case 15:
							case 16:
							case 17:
							case 18:
							case 19:
								HashMap<String, String> stateInfo = new HashMap<String, String>();
								stateInfo.put("userName", params[4]);
								stateInfo.put("state", params[5]);
								message.what = 2;
								message.obj = stateInfo;
								break;
							// Codes 8–12 concern the whole meeting and become message 5. A code
							// outside both groups leaves message.what at 0, which the handler
							// ignores.
							case 8:
							case 9:
							case 10:
							case 11:
							case 12:
								HashMap<String, String> confInfo = new HashMap<String, String>();
								confInfo.put("state", params[5]);
								message.what = 5;
								message.obj = confInfo;
								break;
						}
						handler.sendMessage(message);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		RKCloudLog.d(TAG, "----------processConfEvent--end----------");
	}

	/**
	 * Keeps only entries whose "type" is "INV" and that RKCloudMeetingInvitedInfoBean.parseJson
	 * accepts. Entries that are not JSON are logged and skipped.
	 */
	private void processReceivedMessages(List<String> datas) {
		RKCloudLog.d(TAG, "----------processRecievedMsgs--begin----------");
		int size = datas.size();
		List<RKCloudMeetingInvitedInfoBean> infos
				= new ArrayList<RKCloudMeetingInvitedInfoBean>(size);
		for (int i = 0; i < size; i++) {
			String content = datas.get(i);
			try {
				JSONObject jsonObj = new JSONObject(content);
				String type = jsonObj.getString("type");
				if ("INV".equals(type)) {
					RKCloudMeetingInvitedInfoBean bean
							= RKCloudMeetingInvitedInfoBean.parseJson(content);
					if (null != bean) {
						infos.add(bean);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		RKCloudLog.d(TAG, "----------processRecievedMsgs--end----------");
	}

	@Override
	public void onMessageReceive(final ArrayList<String> data) {
		final EventThread thread = eventThread;
		if (null == thread) {
			return;
		}
		thread.execute(new Runnable() {

			@Override
			public void run() {
				if (null != data && data.size() > 0) {
					List<String> datas = new ArrayList<String>();
					datas.addAll(data);
					processReceivedMessages(datas);
				}
			}
		});
	}

	/**
	 * Applies one member event to the attendee database, then always reports it to the callback.
	 * Codes 1 and 19 insert the member, 2 and 9 delete them, and the other cases update audio,
	 * video, role or share columns.
	 */
	private void processMemberStateEvent(String userName, int memberState) {
		switch (memberState) {
			case 1:
				MeetingUserInfo userInfo = new MeetingUserInfo();
				userInfo.account = userName;
				userInfo.memberState = 1;
				userInfo.audioState = 2;
				userInfo.videoState = 2;
				userInfo.role = 2;
				userInfo.shareState = 0;
				attendeeManager.insertUser(userInfo);
				break;
			case 19:
				MeetingUserInfo talkUserInfo = new MeetingUserInfo();
				talkUserInfo.account = userName;
				talkUserInfo.memberState = 1;
				talkUserInfo.audioState = 4;
				talkUserInfo.videoState = 2;
				talkUserInfo.role = 2;
				talkUserInfo.shareState = 0;
				attendeeManager.insertUser(talkUserInfo);
				break;
			case 9:
			case 2:
				attendeeManager.deleteUser(userName);
				break;
			case 4:
			case 3:
				ContentValues values1 = new ContentValues();
				// Code 4 stores audio_state 1 and code 3 stores 2. In the same way, 17 stores 3,
				// 18 stores 2, 13 sets role 1, and 14 sets role 2.
				values1.put("audio_state", memberState == 4 ? 1 : 2);
				attendeeManager.updateUser(userName, values1);
				break;
			case 18:
			case 17:
				ContentValues values = new ContentValues();
				values.put("audio_state", memberState == 17 ? 3 : 2);
				attendeeManager.updateUser(userName, values);
				break;
			case 13:
			case 14:
				ContentValues role = new ContentValues();
				role.put("role", memberState == 13 ? 1 : 2);
				attendeeManager.updateUser(userName, role);
				break;

			case 5:
				ContentValues audioState = new ContentValues();
				audioState.put("audio_state", 3);
				attendeeManager.updateUser(userName, audioState);
				break;
			case 8:
				ContentValues videoMuted = new ContentValues();
				videoMuted.put("video_state", 3);
				attendeeManager.updateUser(userName, videoMuted);
				break;
			case 6:
			case 7:
				ContentValues videoOpenOrClose = new ContentValues();
				videoOpenOrClose
						.put("video_state", memberState == 7 ? 1 : 2);
				attendeeManager.updateUser(userName, videoOpenOrClose);
				break;
			case 15:
			case 16:
				ContentValues shareOnOrOff = new ContentValues();
				shareOnOrOff.put("share_state", memberState == 15 ? 1 : 0);
				attendeeManager.updateUser(userName, shareOnOrOff);

				// Sharing by any member also sets the meeting-wide share flag that getMeetingInfo
				// exposes.
				callInfo.currentMeetingShareState = memberState == 15;
				break;
			default:
				break;
		}
		if (null != callback) {
			callback.onConfMemberStateChangeCallBack(userName, memberState);
		}

	}

	/**
	 * With true, the speaker is turned off and the mode switched to in-communication; API level 10
	 * and below uses MODE_IN_CALL instead. setMode runs only when the mode differs. With false,
	 * normal mode is restored and the speaker turned off.
	 */
	private void configAudioMode(boolean config) {
		if (config) {
			audioManager.setSpeakerphoneOn(false);
			final int mode;
			if (Build.VERSION.SDK_INT > 10) {
				mode = AudioManager.MODE_IN_COMMUNICATION;
			} else {
				mode = AudioManager.MODE_IN_CALL;
			}

			if (audioManager.getMode() != mode) {
				audioManager.setMode(mode);
			}
		} else {
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(false);
		}
	}

	/**
	 * A one-shot 15-second dial timeout. If the call has not connected by then, it hangs up with
	 * reason 4003, reports state 4 with that code, and resets the call.
	 */
	public final class DialTimer {
		public Timer timer = null;

		/**
		 * create dial timer
		 */
		public void start() {
			RKCloudLog.d(TAG, "start---dialtimer schedule begin");
			timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					RKCloudLog.i(TAG, "start---dialtimer schedule run");
					// Runs on the Timer thread, so the timeout is handed to eventThread.
					final EventThread thread = eventThread;
					if (null == thread) {
						return;
					}
					thread.execute(new Runnable() {

						@Override
						public void run() {
							// The task may already be queued when this timer is stopped or
							// replaced. Only the timer still stored in dialTimer may end the call.
							if (dialTimer != DialTimer.this) {
								return;
							}
							hangupReason = 4003;
							mediaEngine.hangup(callNo);
							notifyCallError(MeetingManagerImpl.this, hangupReason);
							resetCall(MeetingManagerImpl.this);
						}
					});
				}
			}, 15000L);
			RKCloudLog.d(TAG, "start---dialtimer schedule end");
		}

		/**
		 * stop dial timer
		 */
		public void stop() {
			timer.cancel();
			RKCloudLog.d(TAG, "stop---dialtimer cancle");
		}
	}

	public static String getTag() {
		return TAG;
	}

	/**
	 * Static accessors through which GetRoomCallback reads and writes this manager's call fields.
	 */
	public static void setServerAddress(MeetingManagerImpl manager, String serverAddress) {
		manager.serverAddress = serverAddress;
	}

	public static String getServerAddress(MeetingManagerImpl manager) {
		return manager.serverAddress;
	}

	public static void setServerPort(MeetingManagerImpl manager, int serverPort) {
		manager.serverPort = serverPort;
	}

	public static int getServerPort(MeetingManagerImpl manager) {
		return manager.serverPort;
	}

	public static void setCallPrefix(MeetingManagerImpl manager, String callPrefix) {
		manager.callPrefix = callPrefix;
	}

	public static String getCallPrefix(MeetingManagerImpl manager) {
		return manager.callPrefix;
	}

	public static void setRoomName(MeetingManagerImpl manager, String roomName) {
		manager.roomName = roomName;
	}

	public static String getRoomName(MeetingManagerImpl manager) {
		return manager.roomName;
	}

	public static void setCallerAccount(MeetingManagerImpl manager, String callerAccount) {
		manager.callerAccount = callerAccount;
	}

	public static String getCallerAccount(MeetingManagerImpl manager) {
		return manager.callerAccount;
	}

	public static RKCloudMeetingRole getRole(MeetingManagerImpl manager) {
		return manager.role;
	}

	public static RongKeJNI getMediaEngine(MeetingManagerImpl manager) {
		return manager.mediaEngine;
	}

	public static void setDialTimer(MeetingManagerImpl manager, DialTimer dialTimer) {
		manager.dialTimer = dialTimer;
	}

	public static DialTimer getDialTimer(MeetingManagerImpl manager) {
		return manager.dialTimer;
	}

	public static void setRegisterId(MeetingManagerImpl manager, int registerId) {
		manager.registerId = registerId;
	}

	public static String getSessionId(MeetingManagerImpl manager) {
		return manager.sessionId;
	}

	/**
	 * Does nothing until getRoom has set roomName. A successful reply is posted as message 4 so it
	 * is parsed on the main looper, and failures are ignored.
	 */
	private void syncMeetingInfo() {
		RKCloudLog.d(TAG, "----------syncMeetingInfo--begin----------");
		if (!TextUtils.isEmpty(roomName)) {
			Request request = new Request(MeetingRequestType.GET_MEETING_INFO,
					RKCloud.getAPIHost(), "/3.0/getMeetingInfo.do");
			HashMap<String, String> params = new HashMap<String, String>();
			params.put(KEY_ROOM, requestedRoom);

			request.params = params;
			request.mHttpCallback = new HttpCallback() {

				@Override
				public void onThreadProgress(Progress progress) {
				}

				@Override
				public void onThreadResponse(Result result) {
					int resultCode = result.getResultCode();
					if (resultCode == 0) {
						String jsonResult = result.getJsonResult();
						handler.sendMessage(handler.obtainMessage(4, jsonResult));
					}
				}
			};

			RKCloud.multiVoiceRequest(request);
			RKCloudLog.d(TAG, "----------syncMeetingInfo--end----------");
		}
	}

	private void parseMeetingInfos(String json) {
		RKCloudLog.d(TAG, "----------parseMeetingInfos--begin----------");

		List<RKCloudMeetingUserBean> memberInfos = null;
		boolean hasMyInfo = false;
		try {
			JSONObject infosJson = new JSONObject(json);
			Message confState = handler.obtainMessage();
			// A conference mute of "1" goes through message 5 as state 9, so the app is notified.
			// Any other value clears the audio flag without a callback; "cnfvmute" works the same
			// way with state 11.
			if (infosJson.has("cnfmute")) {
				if (infosJson.getString("cnfmute").equals("1")) {
					HashMap<String, String> stateInfo = new HashMap<String, String>();
					stateInfo.put("state", "9");
					confState.what = 5;
					confState.obj = stateInfo;
					handler.sendMessage(confState);
				} else {
					callInfo.currentMeetingAudioState = false;
				}
			}
			if (infosJson.has("cnfvmute")) {
				if (infosJson.getString("cnfvmute").equals("1")) {
					// a message already queued cannot be sent again
					confState = handler.obtainMessage();
					HashMap<String, String> stateInfo = new HashMap<String, String>();
					stateInfo.put("state", "11");
					confState.what = 5;
					confState.obj = stateInfo;
					handler.sendMessage(confState);
				} else {
					callInfo.currentMeetingVideoState = false;
				}
			}
			if (infosJson.has("cnfshare")) {
				if (infosJson.getString("cnfshare").equals("1")) {
					callInfo.currentMeetingShareState = true;
				} else {
					callInfo.currentMeetingShareState = false;
				}
			}

			// A reply without "mbs" gives an empty string, which JSONArray rejects. The catch then
			// leaves no members, and only the local entry below is stored.
			String membersInfo = infosJson.has("mbs") ? infosJson
					.getString("mbs") : "";

			JSONArray membersInfos = new JSONArray(membersInfo);
			int length = membersInfos.length();
			if (length > 0) {
				memberInfos = new ArrayList<RKCloudMeetingUserBean>(length);
				for (int i = 0; i < length; i++) {
					String tempInfo = membersInfos.getJSONObject(i).toString();
					JSONObject object = new JSONObject(tempInfo);
					MeetingUserInfo userInfo = new MeetingUserInfo();
					userInfo.account = object.has("un") ? object
							.getString("un") : "";
					userInfo.memberState = object.has("ste") ? object
							.getInt("ste") : 0;
					// Server role 0 is stored as 2, and any other role as 1 with a state-13
					// callback. Mute values 1 and 2 store audio 1 with a state-4 callback, vmute
					// other than 0 sends state 7, and share other than 0 sends state 15.
					if (object.has("role")) {
						if (object.getInt("role") == 0) {
							userInfo.role = 2;
						} else {
							userInfo.role = 1;
							if (null != callback) {
								callback.onConfMemberStateChangeCallBack(userInfo.account, 13);
							}
						}
					}
					if (object.has("mute")) {
						switch (object.getInt("mute")) {
							case 0:
								userInfo.audioState = 2;
								break;
							case 1:
							case 2:
								userInfo.audioState = 1;
								if (null != callback) {
									callback.onConfMemberStateChangeCallBack(userInfo.account, 4);
								}
								break;
							case 3:
								userInfo.audioState = 3;
								break;
							case 4:
								userInfo.audioState = 4;
								break;
						}
					}
					if (object.has("vmute")) {
						if (object.getInt("vmute") == 0) {
							userInfo.videoState = 2;
						} else {
							userInfo.videoState = 1;
							if (null != callback) {
								callback.onConfMemberStateChangeCallBack(userInfo.account, 7);
							}
						}
					}
					if (object.has("share")) {
						if (object.getInt("share") == 0) {
							userInfo.shareState = 0;
						} else {
							userInfo.shareState = 1;
							if (null != callback) {
								callback.onConfMemberStateChangeCallBack(userInfo.account, 15);
							}
						}
					}
					// The local user's entry is matched case-insensitively and kept at index 0.
					if (userInfo.account.equalsIgnoreCase(RKCloud.getUserName())) {
						hasMyInfo = true;
						memberInfos.add(0, userInfo);
					} else {
						memberInfos.add(userInfo);
					}
				}
			}
		} catch (Exception e) {
			RKCloudLog.w(TAG, "parseMeetingInfos--exception info=" + e.getMessage());
		}

		if (null == memberInfos) {
			memberInfos = new ArrayList<RKCloudMeetingUserBean>();
		}
		// If the server listed no entry for the local user, one is added at the front. Its role
		// comes from the role passed to dial, and the audio, video and share states are the
		// defaults.
		if (!hasMyInfo) {
			MeetingUserInfo meMemberInfo = new MeetingUserInfo();
			meMemberInfo.account = RKCloud.getUserName();
			if (role == RKCloudMeetingRole.RKMEETING_ROLE_GUEST) {
				meMemberInfo.role = 2;
			} else {
				meMemberInfo.role = 1;
			}
			meMemberInfo.memberState = 1;
			meMemberInfo.audioState = 2;
			meMemberInfo.videoState = 2;
			meMemberInfo.shareState = 0;

			memberInfos.add(0, meMemberInfo);
		}

		attendeeManager.insertUsers(memberInfos);
		if (null != callback) {
			callback.onConfStateSYNCallBack();
		}
		RKCloudLog.d(TAG, "----------parseMeetingInfos--end----------");
	}

	/**
	 * Runs again on eventThread the registration that GetRoomCallback performed. It sets state 2,
	 * starts a fresh dial timer and registers with the stored session, user and server address.
	 */
	private void realDial(final String account, String server, String session,
						  String sessionid) {
		RKCloudLog.d(TAG, "----------realDial--begin----------");
		eventThread.execute(new Runnable() {

			@Override
			public void run() {
				callInfo.callState = 2;
				notifyCallState(2, 4000);
				dialTimer = new DialTimer();
				dialTimer.start();

				registerId = mediaEngine.register(sessionId, RKCloud.getUserName(),
						RKCloud.getPwd() == null ? "12345" : RKCloud.getPwd(), serverAddress + ":"
								+ serverPort);
				// A negative id means registration failed: the dial ends with error 1 and a reset.
				if (registerId < 0) {
					notifyCallError(MeetingManagerImpl.this, 1);
					resetCall(MeetingManagerImpl.this);
				}

			}
		});
		RKCloudLog.d(TAG, "----------realDial--end----------");
	}

	public static void resetCall(MeetingManagerImpl manager) {
		manager.resetCallState();
	}

	/**
	 * hangupReason becomes 1, so a later end report without a new reason carries code 1. It clears
	 * the per-call fields, attendees and meeting flags, and restores normal audio.
	 */
	private void resetCallState() {
		hangupReason = 1;
		callNo = -1;
		serverAddress = null;
		callerAccount = null;
		roomName = null;
		callPrefix = null;

		attendeeManager.clearAllUsers();
		callInfo.callState = 0;
		callInfo.extension = "";
		callInfo.meetingType = 0;
		callInfo.currentMeetingState = false;
		callInfo.currentMeetingAudioState = false;
		callInfo.currentMeetingVideoState = false;
		callInfo.currentMeetingShareState = false;

		// close the dial timer if it is running
		if (dialTimer != null) {
			dialTimer.stop();
			dialTimer = null;
		}

		configAudioMode(false);

		// drop any pending meeting info sync
		handler.removeMessages(3);
	}

	/**
	 * Posts message 1 so the app's call-state callback runs on the main looper, in the order the
	 * states were posted.
	 */
	private void notifyCallState(int type, int errorcode) {
		Message msg = handler.obtainMessage();
		msg.what = 1;
		msg.arg1 = type;
		msg.arg2 = errorcode;
		msg.sendToTarget();
	}

	/**
	 * Always reports state 4, with the given reason as the error code.
	 */
	public static void notifyCallError(MeetingManagerImpl manager, int hangupReason) {
		manager.notifyCallState(4, hangupReason);
	}

	private void cancelPendingRequest() {
		if (null != pendingRequest) {
			pendingRequest.cancelRequest();
			pendingRequest = null;
		}
	}
}
