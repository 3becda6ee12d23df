/*
 * Turns the server's reply to a getRoom request into the connection details for one meeting call
 * and starts the engine registration. On result code 0 it stores the server address, call prefix
 * and room on the manager, builds the caller account and port, starts the dial timer and queues
 * register() on the manager's event thread. A malformed reply or any non-zero result code reports
 * an error through the manager and resets its call state. Every read and write goes through
 * MeetingManagerImpl's static accessors.
 */
package com.calvodor.multiVoice.meeting;

import com.calvodor.multiVoice.RKCloudMeetingRole;
import com.calvodor.sdkbase.HttpCallback;
import com.calvodor.sdkbase.Progress;
import com.calvodor.sdkbase.RKCloud;
import com.calvodor.sdkbase.RKCloudLog;
import com.calvodor.sdkbase.Result;

import org.json.JSONException;
import org.json.JSONObject;

public final class GetRoomCallback implements HttpCallback{
	private final MeetingManagerImpl manager;

	public GetRoomCallback(MeetingManagerImpl manager) {
		this.manager = manager;
	}

	@Override
	public void onThreadResponse(Result result) {
		if (result.getResultCode() == 0) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject = new JSONObject(result.getJsonResult());
				MeetingManagerImpl.setServerAddress(manager, jsonObject.getString("rs"));
				MeetingManagerImpl.setCallPrefix(manager, jsonObject.getString("prefix"));
				MeetingManagerImpl.setRoomName(manager, jsonObject.getString("room"));
				// The account is the prefix joined to the room, then a role suffix: prefix "p" and
				// room "r1" give "pr1_00" for a guest and "pr1_01" for any other role.
				MeetingManagerImpl.setCallerAccount(manager, MeetingManagerImpl.getCallPrefix(manager) + MeetingManagerImpl.getRoomName(manager));
				if (MeetingManagerImpl.getRole(manager) == RKCloudMeetingRole.RKMEETING_ROLE_GUEST) {
					MeetingManagerImpl.setCallerAccount(manager, MeetingManagerImpl.getCallerAccount(manager) + "_00");
				}else{
					MeetingManagerImpl.setCallerAccount(manager, MeetingManagerImpl.getCallerAccount(manager) + "_01");
				}

				// A reply without a "tcp" field keeps port 3046. The later register call dials
				// "rs:port", for example "host:3046".
				MeetingManagerImpl.setServerPort(manager, jsonObject.optInt("tcp", 3046));
			} catch (JSONException e) {
				e.printStackTrace();
				RKCloudLog.w(MeetingManagerImpl.getTag(), "dial--get room error, bad room info");
				// A reply missing "rs", "prefix" or "room" throws here. The dial ends with error
				// 1, and no timer or registration is started.
				MeetingManagerImpl.notifyCallError(manager, 1);
				MeetingManagerImpl.resetCall(manager);
				return;
			}

			RKCloudLog.w(MeetingManagerImpl.getTag(), "roomInfo : " + result.getJsonResult());

			MeetingManagerImpl.getMediaEngine(manager).rkcall_media_rtcp(false);
			MeetingManagerImpl.getMediaEngine(manager).setcallerid(RKCloud.getUserName(), RKCloud.getUserName());
			MeetingManagerImpl.setDialTimer(manager, manager.new DialTimer());
			MeetingManagerImpl.getDialTimer(manager).start();

			// Registered on the event thread, as realDial does, so the engine's reply queued there sees its id.
			manager.eventThread.execute(new Runnable() {
				@Override
				public void run() {
			MeetingManagerImpl.setRegisterId(manager, MeetingManagerImpl.getMediaEngine(manager).register(MeetingManagerImpl.getSessionId(manager), RKCloud.getUserName(), RKCloud.getPwd()==null?"12345":RKCloud.getPwd(), MeetingManagerImpl.getServerAddress(manager) + ":" + MeetingManagerImpl.getServerPort(manager)));
				}
			});

		}else if (result.getResultCode() == 4008) {
			// Server code 4008 reaches the app as error 4006. Every other non-zero code becomes
			// error 1. Both paths reset the call state.
			RKCloudLog.w(MeetingManagerImpl.getTag(),
					"dial--get room error, errorcode:" + result.getResultCode());
			MeetingManagerImpl.notifyCallError(manager, 4006);
			MeetingManagerImpl.resetCall(manager);

		}else{
			RKCloudLog.w(MeetingManagerImpl.getTag(),
					"dial--get room error, errorcode:" + result.getResultCode());
			MeetingManagerImpl.notifyCallError(manager, 1);
			MeetingManagerImpl.resetCall(manager);
		}		
	}

	@Override
	public void onThreadProgress(Progress progress) {
	}
}
