/*
 * Sends and receives IM command (CMD) messages through the Hyphenate client. handleCmdMessage
 * switches on the body's action string. Depending on the action, it handles the command at once,
 * posts a handler to the main looper after 200 to 800 ms, or ignores it. The handlers read message
 * attributes or ext() values and turn them into locally saved tip messages, read-state updates,
 * revokes, EventBus events, activity launches or dialogs. Tips go through sendTipMessage and
 * saveTipMessage. The open-class request and the read-user update run as TaskExecutor background
 * tasks.
 */
package app.video.upload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elnoren.misavio.common.model.OpenClassInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.activity.SplashActivity;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ChatMessageTip;
import com.elnoren.mobile.chat.PacketReceiveInfo;
import com.elnoren.mobile.chat.bean.BaseUser;
import com.elnoren.mobile.chat.bean.MsgReadUserInfo;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.course.screenRecorder.ScreenCaptureConfig;
import com.elnoren.mobile.exam.bean.LiveControlConfig;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.push.po.AppAlert;
import com.elnoren.mobile.push.po.AppAlertData;
import com.elnoren.mobile.push.po.AppAlertInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.fanzhou.loader.Result;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessage.ChatType;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.EasyUtils;

import json.JsonParser;
import app.base.AppContext;
import app.lifecycle.AppManager;
import app.network.ApiClients;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import json.gson.GsonProvider;
import app.misavio.ServerUrls;
import app.api.LogFileWriter;
import app.user.profile.UserSettingsStub;
import app.base2.BaseManager;
import app.base2.ThreadPools;
import e.g.u.chat.api.ChatApi;
import app.mobile.feature.chat.event.ConversationListUpdateEvent;
import app.study.mobile.chat.event.ConversationUpdateEvent;
import app.mobile.feature.chat.event.GroupMessageRemovedEvent;
import e.g.u.chat.model2.StuFeedbackEvent;
import e.g.u.chat.model.GroupWrapper;
import app.base.mobile.chat.util.ChatMessageTipBuilder;
import app.mobile.feature.chat.util.MessageNotifier;
import app.chat.message.ReadStatusManager;
import app.chat.message.RedPacketHelper;
import e.g.u.course.holder.CaptureConfigHolder;
import e.g.u.p0.livepush.model.LiveControlHolder;
import e.g.u.p0.livepush.model.LiveParamsHolder;
import app.screenshare.ShareScreenLauncher;
import app.security.whitelist.host.UserInfoUploader;
import app.settings.mode.SettingsPrefs;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IM 指令消息（CMD 消息）的发送与接收处理。
 */
public class ChatCmdHandler extends BaseManager {

	/**
	 * Shared executor that handleMsgReadUser passes to TaskExecutor, so the read-user list is
	 * written to the message store off the main thread.
	 */
	public static Executor ioExecutor = ThreadPools.getExecutor();
	/**
	 * Construction time in ms. handleCmdMessage compares against it to lengthen the read-ack delay
	 * during the first 15 s after the handler is created.
	 */
	public long startTime;
	/**
	 * Bound to the main looper, so every delayed command handler and the alert dialog task run on
	 * the UI thread, whatever thread delivered the message.
	 */
	public Handler mainHandler;
	public static ChatCmdHandler instance;

	public ChatCmdHandler(Context context) {
		super(context);
		startTime = System.currentTimeMillis();
		mainHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Lazily creates the instance with the application context, so the singleton holds no
	 * activity; later calls return the same instance and ignore their argument.
	 */
	public static ChatCmdHandler getInstance(Context context) {
		if (instance == null) {
			instance = new ChatCmdHandler(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 在本地新增消息时
	 * 
	 * @param message TIP消息
	 * @param groupId 群组id
	 */
	private void saveTipMessage(EMMessage message, String groupId) {
		EMGroup emGroup = EMClient.getInstance().groupManager().getGroup(groupId);
		// If the current user owns the group, the tip is saved as a local message. Otherwise,
		// including when the group is not in the local group cache and getGroup returns null, the
		// tip is imported into the group's conversation.
		if (emGroup != null && TextUtils.equals(EMClient.getInstance().getCurrentUser(), emGroup.getOwner())) {
			ChatManager.saveMessageLocally(message);
		} else {
			ChatManager.importMessageToConversation(message, groupId);
		}
	}

	// ======================= 发送（本地构造的指令） =======================

	/**
	 * 发送打开聊天指令
	 * 
	 * @param to
	 */
	public void sendOpenChatCmd(String to, boolean isGroup, ChatCourseInfo chatCourseInfo) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);

		if (isGroup) {
			message.setChatType(ChatType.GroupChat);
		} else {
			message.setChatType(ChatType.Chat);
		}
		EMCmdMessageBody body = new EMCmdMessageBody("CMD_OPEN_CHAT");
		// The course info is turned into JSON text and re-parsed into a JSONObject attribute; the
		// receiver reads it back with getStringAttribute("chatCourseInfo"). A JSONException only
		// skips the attribute, and the command is still sent, so the receiver then opens the chat
		// directly.
		try {
			message.setAttribute("chatCourseInfo",
					new JSONObject(JsonParser.getInstance().toJson(chatCourseInfo)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		message.addBody(body);
		message.setTo(to);
		EMClient.getInstance().chatManager().sendMessage(message);
	}

	/**
	 * 发送用户登出指令
	 * 
	 * @param to
	 */
	public static void sendLogoutCmd(String to) {
		// Always sent as a single-chat command. On receipt, handleCmdMessage logs it and posts a
		// UserSettingsStub event on the EventBus.
		EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
		EMCmdMessageBody cmdBody = new EMCmdMessageBody("CMD_LOGOUT_USER");
		cmdMsg.addBody(cmdBody);
		cmdMsg.setTo(to);
		cmdMsg.setChatType(ChatType.Chat);
		EMClient.getInstance().chatManager().sendMessage(cmdMsg);
	}

	// ======================= 接收（服务端下发） =======================

	/**
	 * 按指令类型分发收到的 CMD 消息。
	 * 
	 * @param message
	 */

	public void handleCmdMessage(final EMMessage message) {
		// The cast expects only CMD messages here. The action string selects at most one branch
		// below, and unknown actions fall through with no effect.
		EMCmdMessageBody cmdMsgBody = (EMCmdMessageBody) message.getBody();
		final String action = cmdMsgBody.action();
		// Only group commands are considered. The group is fetched by the target id, and a
		// HyphenateException is only logged.
		if ("silentTalk".equals(action)) {
			if (message.getChatType() != ChatType.GroupChat) {
				return;
			}
			EMGroup emGroup;
			try {
				emGroup = ChatManager.fetchGroup(message.getTo());
				ChatManager.isDefaultGroupName(emGroup);
			} catch (HyphenateException ex) {
				ex.printStackTrace();
			}
		} else if ("REVOKE_FLAG".equals(action)) {
			// The revoke is applied 600 ms later on the main thread. If the targeted message is
			// not in the local conversation by then, handleRevoke does nothing.
			mainHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					handleRevoke(message);
				}
			}, 600);
		} else if ("redPacketReceive".equals(action)) {
			try {
				// The data attribute is required; without it getStringAttribute throws and the
				// branch only logs. A receipt tip is saved locally only for the packet's creator,
				// matched by puid.
				String packageStr = message.getStringAttribute("data");
				PacketReceiveInfo packetReceiveInfo = JsonParser.getInstance().fromJson(packageStr,
						PacketReceiveInfo.class);
				// 如果是红包创建者,则保存一条TIP消息
				if (AccountManager.getInstance().getAccount().getPuid().equals(packetReceiveInfo.getCreateId())) {
					EMMessage tipMessage = RedPacketHelper.createReceiptMessage(message, packetReceiveInfo);
					ChatManager.saveMessageLocally(tipMessage);
				}
			} catch (HyphenateException e) {
				e.printStackTrace();
			}
		} else if ("CMD_CHAT_CREATE".equals(action)) {
		} else if ("CMD_OPEN_CHAT".equals(action)) {
			// Handled only when modeFlag is 0. When course info is present and parses, the chat is
			// not opened here: fetchOpenClassInfo requests open-class info and may show the
			// course-start dialog instead.
			if (SettingsPrefs.modeFlag == 0) {
				ChatType chatType = message.getChatType();
				if (chatType == ChatType.GroupChat) {
					String groupId = message.getTo();

					String chatCourseInfoStr = message.getStringAttribute("chatCourseInfo", null);
					if (!TextUtils.isEmpty(chatCourseInfoStr)) {
						ChatCourseInfo chatCourseInfo = JsonParser.getInstance().fromJson(chatCourseInfoStr,
								ChatCourseInfo.class);
						if (chatCourseInfo != null) {
							fetchOpenClassInfo(groupId, chatCourseInfo);
							return;
						}
					}
					// Missing or unparseable course info falls back to opening the group chat by
					// its id.
					LiveChatLauncher.openChat(context, groupId, true, null);
				} else {
					// In a single chat the sender is the peer, so the chat opens on getFrom().
					String from = message.getFrom();
					LiveChatLauncher.openChat(context, from, false, null);

				}
			}
		} else if ("CMD_JOIN_CHAT_GROUP".equals(action)) {
			try {
				message.getJSONObjectAttribute("data");
			} catch (HyphenateException e) {
				e.printStackTrace();
			}
		} else if ("CMD_GROUP_CHAT_INVITATION".equals(action)) {
			// 将成员加入群聊
			try {
				// A missing data attribute throws HyphenateException, which is only logged, so no
				// invitation tip is saved.
				JSONObject jsonObject = message.getJSONObjectAttribute("data");
				handleGroupInvitation(message, jsonObject);
			} catch (HyphenateException e) {
				e.printStackTrace();
			}
		}

		else if ("CMD_READ_ACK".equals(action)) {
			// For example, an ack arriving 10 000 ms after construction waits 800 ms, and one
			// arriving at 20 000 ms waits 300 ms.
			long delay = 300;
			if (System.currentTimeMillis() - startTime < 15000) {
				delay = 800;
			}
			mainHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					handleConversationRead(message);
				}
			}, delay);
		} else if ("CMD_LOGOUT_USER".equals(action)) {
			LogFileWriter.writeDebugLog("lougout: 10");
			EventBus.getDefault().post(new UserSettingsStub());
		} else if ("CMD_GROUP_MSG_READ".equals(action)) {
			// Group read receipts wait 300 ms before handleMsgReadUser looks up the target message
			// by id.
			mainHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					handleMsgReadUser(message);
				}
			}, 300);
		} else if ("CMD_CALL_END_REASON_BUSY".equals(action)) {
			handleCallBusy(message);
		} else if ("CMD_CALL_END_REASON_OTHER_APP".equals(action)) {
			handleCallOtherApp(message);
		} else if ("CMD_CALL_END_DISCONNECT".equals(action)) {
			handleCallCancelled(message);
		} else if ("CMD_APP_ALERT".equals(action)) {
			handleAppAlert(message);
		} else if ("CMD_STOP_SHARE_TEACHER_SCREEN".equals(action)) {
			// Defaults are type 0 and empty ids when data is absent. If parsing fails partway, the
			// values read so far are kept: with no courseId, screenShareType and classId survive
			// and the course id stays empty.
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					int screenShareType = 0;
					String cid = "";
					String crid = "";
					try {
						JSONObject jsonObject = message.getJSONObjectAttribute("data");
						if (jsonObject != null) {
							screenShareType = jsonObject.getInt("screenShareType");
							cid = jsonObject.getString("classId");
							crid = jsonObject.getString("courseId");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (cid == null) {
						cid = "";
					}
					if (crid == null) {
						crid = "";
					}
					ShareScreenLauncher.start(context, screenShareType, cid, crid);
				}
			}, 300);
		} else if ("CMD_SCREEN_CAST".equals(action)) {
			try {
				// ext() values are cast to long, so another boxed type or a missing key throws,
				// and the exception is caught below. Only type 0 or 1 leads to castScreen.
				Map<String, Object> params = message.ext();
				long type = (long) params.get("type");
				long status = (long) params.get("status");
				if (type == 0 || type == 1) {
					castScreen(status);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if ("CMD_COURSE_CHAT_FEEDBACK".equals(action)) {
		} else if ("CMD_WEB_BROWSER".equals(action)) {
			handleWebBrowser(message);
		} else if ("CMD_GROUP_CHAT_SHOW_READ".equals(action)) {
			// The read-display switch only applies to group chats; single-chat commands are
			// dropped.
			if (message.getChatType() != ChatType.GroupChat) {
				return;
			}
			handleGroupShowRead(message);
		} else if ("CMD_MESSAGE_HINT".equals(action)) {
			// Hints in single chats are ignored.
			if (message.getChatType() == ChatType.GroupChat) {
				handleHint(message);
			}
		} else if ("CMD_EXAM_LIVE_STREAMER".equals(action)) {
			// The exam live-streamer, live-control and screen-capture commands each wait 200 ms
			// and then post the parsed config as an EventBus event.
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					handleLiveStreamer(message);
				}
			}, 200);

		} else if ("CMD_EXAM_LIVE_CONTROL".equals(action)) {
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					handleLiveControl(message);
				}
			}, 200);

		} else if ("CMD_EXAM_SCREEN_CAPTURE".equals(action)) {
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					handleScreenCapture(message);
				}
			}, 200);
		}
	}

	/**
	 * 从指令消息的扩展字段中提取“群已读开关”参数，并以系统消息形式提示用户。
	 */
	private void handleGroupShowRead(EMMessage message) {
		try {
			// getIntAttribute without a default throws HyphenateException when showRead is
			// missing, so no tip is saved. Values 1 and 0 give the on and off notices, and any
			// other value, such as 2, gives the more-than-200-members notice.
			int showRead = message.getIntAttribute("showRead");
			String msg = "";
			if (showRead == 1) {
				msg = "本群已开启显示消息已读状态功能";
			} else if (showRead == 0) {
				msg = "本群已关闭显示消息已读状态功能";
			} else {
				msg = "群聊人数超过200，已关闭显示消息已读功能";
			}
			sendTipMessage(message, msg);
		} catch (HyphenateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 接收到通话指令-对方通话被其他应用中断。
	 * 
	 * @param message 通话中断指令消息
	 */
	public void handleCallOtherApp(EMMessage message) {
		// The tip is handed to VoiceCallManager addressed to the command's sender, not saved
		// through saveTipMessage.
		ChatMessageTip chatMessageTip = new ChatMessageTip();
		chatMessageTip.setMsg("对方通话被其他应用中断");
		VoiceCallManager.sendTipMessageTo(chatMessageTip, message.getFrom());
	}

	/**
	 * 接收到通话指令-取消挂断。
	 * 
	 * @param message 通话取消（断线）指令消息
	 */
	public void handleCallCancelled(EMMessage message) {
		// The cancel notice is recorded only when no VoiceCallManager instance is active.
		if (!VoiceCallManager.isInstanceActive()) {
			VoiceCallManager.receiveTextMessage("对方已取消", message.getFrom(), false);
		}
	}

	/**
	 * 接收到通话指令-占线不接听
	 * 
	 * @param message 通话占线指令消息
	 */
	public void handleCallBusy(EMMessage message) {
		VoiceCallManager.receiveTextMessage("忙线未接听", message.getFrom(), true);
	}

	/**
	 * 处理 Web 容器打开指令。
	 * 
	 * <p>当前仅支持 type==0（直接打开指定 URL）。其他类型不做处理。</p>
	 * <p>Only a page on one of the app's own sites (UserInfoUploader's trusted hosts) is opened.</p>
	 * 
	 * @param emMessage 指令消息
	 */
	public void handleWebBrowser(EMMessage emMessage) {
		// A missing type defaults to -1 and is ignored like any other non-zero type.
		int type = emMessage.getIntAttribute("type", -1);
		if (type != 0) {
			return;
		}
		String content = emMessage.getStringAttribute("content", null);
		if (TextUtils.isEmpty(content)) {
			return;
		}
		WebViewerParams webViewerParams = JsonParser.getInstance().fromJson(content, WebViewerParams.class);
		// String.valueOf turns a null URL into the text "null", whose parsed host is null, so that
		// case exits below, as does a null params object.
		String host = webViewerParams == null ? null : Uri.parse(String.valueOf(webViewerParams.getUrl())).getHost();
		if (host == null || !UserInfoUploader.getInstance(context).isTrusted(host)) {
			return;
		}
		// Message notifications are turned off before the page opens.
		MessageNotifier.getInstance(context).setEnabled(false);
		// FLAG_ACTIVITY_NEW_TASK is required because the launch comes from the application context
		// rather than an activity.
		Intent intent = new Intent(AppContext.getContext(), WebAppViewerActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("webViewerParams", webViewerParams);
		AppContext.getContext().startActivity(intent);
	}

	private void sendTipMessage(EMMessage message, String text) {
		try {
			EMMessage emMessage = EMMessage.createSendMessage(EMMessage.Type.TXT);
			// The body is a single space; the visible text travels in the chatMessageTip JSON
			// attribute. From, to, chat type and time are copied from the command, so the tip is
			// placed at the command's timestamp.
			EMTextMessageBody emtextmessagebody = new EMTextMessageBody(" ");
			ChatMessageTip chatMessageTip = new ChatMessageTip();
			chatMessageTip.setMsg(text);
			emMessage.setAttribute("chatMessageTip", JsonParser.getInstance().toJson(chatMessageTip));
			emMessage.addBody(emtextmessagebody);
			emMessage.setFrom(message.getFrom());
			emMessage.setTo(message.getTo());
			emMessage.setChatType(message.getChatType());
			emMessage.setMsgTime(message.getMsgTime());
			// A HyphenateException while fetching the group skips the save and both refresh
			// events.
			EMGroup emGroup = ChatManager.fetchGroup(message.getTo());
			ChatManager.isDefaultGroupName(emGroup);
			saveTipMessage(emMessage, message.getTo());
			EventBus.getDefault().post(new ConversationListUpdateEvent());
			EventBus.getDefault().post(new ConversationUpdateEvent(message.getTo()));
		} catch (HyphenateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理群组邀请成员，本地保存tip 消息
	 * 
	 * @param message
	 * @param jsonObject
	 */
	private void handleGroupInvitation(EMMessage message, JSONObject jsonObject) {
		// A department name makes the tip type 5 and enables the welcome step below; otherwise the
		// tip is type 4.
		ChatMessageTip chatMessageTip = JsonParser.getInstance().fromJson(jsonObject.toString(), ChatMessageTip.class);
		boolean containDep = false;
		String deptName = chatMessageTip.getDeptName();
		if (!TextUtils.isEmpty(deptName)) {
			chatMessageTip.setType(5);
			containDep = true;
		} else {
			chatMessageTip.setType(4);
		}

		EMMessage emMessage = EMMessage.createSendMessage(EMMessage.Type.TXT);
		EMTextMessageBody emtextmessagebody = new EMTextMessageBody(" ");
		emMessage.setAttribute("chatMessageTip", JsonParser.getInstance().toJson(chatMessageTip));
		emMessage.addBody(emtextmessagebody);
		emMessage.setFrom(message.getFrom());
		emMessage.setTo(message.getTo());
		emMessage.setChatType(message.getChatType());
		emMessage.setMsgTime(message.getMsgTime());
		saveTipMessage(emMessage, message.getTo());

		// For department invitations, if the current user's uid appears in listUser, a second
		// welcome tip is saved and the group gets a red point.
		if (containDep) {
			List<BaseUser> listUser = chatMessageTip.getListUser();
			if (listUser != null) {
				String uid = AccountManager.getInstance().getAccount().getUid();
				boolean findIt = false;
				for (BaseUser user : listUser) {
					if (TextUtils.equals(user.getUid(), uid)) {
						findIt = true;
						break;
					}
				}
				if (findIt) {
					ChatMessageTip textMessageTip = new ChatMessageTip();
					String welcomeMsg = String.format(context.getString(R.string.message_welcome_msg), deptName);
					textMessageTip.setMsg(welcomeMsg);
					emMessage = EMMessage.createSendMessage(EMMessage.Type.TXT);
					emtextmessagebody = new EMTextMessageBody(" ");
					emMessage.setAttribute("chatMessageTip", JsonParser.getInstance().toJson(textMessageTip));
					emMessage.addBody(emtextmessagebody);
					emMessage.setFrom(message.getFrom());
					emMessage.setTo(message.getTo());
					emMessage.setChatType(message.getChatType());
					// One ms after the invitation tip, so the welcome tip sorts after it.
					emMessage.setMsgTime(message.getMsgTime() + 1l);
					saveTipMessage(emMessage, message.getTo());
					RedPointManager.getInstance(context).addRedPoint(message.getTo());
				}
			}
		}

		// Refresh events are posted once, after one or two tips have been saved.
		EventBus.getDefault().post(new ConversationListUpdateEvent());
		EventBus.getDefault().post(new ConversationUpdateEvent(message.getTo()));
	}

	/**
	 * 接收到撤回指令消息
	 * @param message 撤回指令
	 *
	 * 处理点：
	 * - 定位目标消息并从本地会话移除
	 * - 群聊：清理@我/回复我相关本地记录，触发 UI 刷新
	 */
	private void handleRevoke(final EMMessage message) {
		try {
			// getStringAttribute without a default throws when msgId is absent; the exception is
			// only logged.
			String msgId = message.getStringAttribute("msgId");// 要撤回的消息id
			String conversationId = ChatManager.getConversationId(message);
			EMConversation emConversation = EMClient.getInstance().chatManager().getConversation(conversationId);
			if (emConversation == null) {
				return;
			}
			EMMessage deleteMsg = emConversation.getMessage(msgId, true);
			if (deleteMsg != null) {
				ChatManager.messageNotifier.notifyRevoked(deleteMsg);

				emConversation.removeMessage(msgId);
				String groupId = null;
				if (message.getChatType()== ChatType.GroupChat) {
					groupId = message.getTo();
					// Group revokes also remove the message id from the at-me and reply-me caches
					// and post a GroupMessageRemovedEvent for the group.
					AtMeGroupCache.getInstance(context).removeMember(groupId,msgId);
					ReplyMeChatGroupManager.getInstance(context).removeMember(groupId, msgId);
					EventBus.getDefault().post(new GroupMessageRemovedEvent(groupId));
				}
				String msgId_from = message.getStringAttribute("msgId_from",null);
				if(!TextUtils.isEmpty(msgId_from)){
					// The owner notice is added only when msgId_from equals the current uid, the
					// command was received rather than sent, and it is a group revoke. The tip is
					// timestamped 1 ms after the revoked message.
					if(TextUtils.equals(AccountManager.getInstance().getAccount().getUid(),msgId_from) && message.direct() == EMMessage.Direct.RECEIVE && groupId != null){
						GroupWrapper groupWrapper = ChatManager.getGroupWrapper(groupId);
						if(TextUtils.equals(message.getFrom(),groupWrapper.getOwner())){
							//群主撤回
							ChatMessageTipBuilder.addTip(deleteMsg,"群主撤回了一条你的消息",deleteMsg.getMsgTime()+1);
						}
					}
				}
				EventBus.getDefault().post(new ConversationUpdateEvent(conversationId));
				EventBus.getDefault().post(new ConversationListUpdateEvent());
			}
		} catch (HyphenateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 接收到会话已读指令，将本地消息的时间戳更新到指定的时间戳。
	 * @param message CMD，表示会话已读指令
	 */
	private void handleConversationRead(EMMessage message) {
		long timestamp = message.getLongAttribute("timestamp",0);
		// A missing or zero timestamp aborts.
		if(timestamp == 0){
			return;
		}
		String conversationId = message.getStringAttribute("conversationId", null);
		if(TextUtils.isEmpty(conversationId)){
			// Without a conversationId attribute, only commands this account sent fall back to the
			// command's own conversation; received ones are dropped.
			if(message.direct() == EMMessage.Direct.SEND) {
				conversationId = message.conversationId();
			}else{
				return;
			}
		}
		// conversationType 1 means group, and any other explicit value means single chat; when it
		// is absent (-1), the type is derived from the message id and chat type.
		int conversationType = message.getIntAttribute("conversationType", -1);
		EMConversation.EMConversationType type;
		if(conversationType != -1) {
			if (conversationType == 1) {
				type = EMConversation.EMConversationType.GroupChat;
			} else {
				type = EMConversation.EMConversationType.Chat;
			}
		}else{
			type = EMConversation.msgType2ConversationType(message.getMsgId(), message.getChatType());
		}
		// Read state advances only when the ack came from the current user's own uid.
		if(TextUtils.equals(AccountManager.getInstance().getAccount().getUid(),message.getFrom())) {
			ReadStatusManager.getInstance().markReadUntil(conversationId, type, timestamp);
		}
	}

	/**
	 * 接收到学生反馈指令消息，发送反馈事件
	 */
	private void handleStuFeedback(EMMessage message) {
		// Posts a StuFeedbackEvent only when aid is present; stuFeedback defaults to 0.
		String aid = message.getStringAttribute("aid", null);
		int stuFeedback = message.getIntAttribute("stuFeedback", 0);
		if (!TextUtils.isEmpty(aid)) {
			String conversationId = ChatManager.getConversationId(message);
			EventBus.getDefault().post(new StuFeedbackEvent(conversationId, aid, stuFeedback));
		}
	}
	
	/**
	 * 接收到消息已读的指令消息 
	 */
	private void handleMsgReadUser(EMMessage message) {
		String msgId = message.getStringAttribute("msgId",null);
		EMMessage msg = EMClient.getInstance().chatManager().getMessage(msgId);
		if(msg == null){
			return;
		}
		String groupId = message.getStringAttribute("groupId",null);
		long time = message.getLongAttribute("time",0);
		String fromUid = message.getStringAttribute("fromUid",null);
		String fromPuid = message.getStringAttribute("fromPuid",null);
		final List<MsgReadUserInfo> readUsers = ReadStatusManager.getInstance().loadReadUsers(msgId, msg);
		MsgReadUserInfo readUserInfo = null;
		// Stops at the first entry whose fromUid matches. A positive time there means the read is
		// already recorded, so nothing changes.
		for(int i = 0; i < readUsers.size(); i++){
			readUserInfo = readUsers.get(i);
			if(TextUtils.equals(readUserInfo.getFromUid(),fromUid)) {
				if(readUserInfo.getTime() > 0){
					//已读用户表里包含这个用户且已读时间大于0,无需做任何操作
					return;
				}else{
					break;
				}
			}
		}
		// If no entry matched, readUserInfo still holds the last entry, so this uid check rejects
		// it; an empty list leaves it null.
		if(readUserInfo == null || !TextUtils.equals(readUserInfo.getFromUid(),fromUid)){
			return;
		}
		// Updates the loaded list in place, refreshes the group view, then stores the whole list
		// as JSON on the message through ioExecutor.
		readUserInfo.setFromPuid(fromPuid);
		readUserInfo.setTime(time);
		EventBus.getDefault().post(new ConversationUpdateEvent(groupId));
		final EMMessage readMessage = msg;
		TaskExecutor.getInstance().submit(new BackgroundTask<Void>() {
			@Override
			public Void doInBackground() {
				String readUsersJson = JsonParser.getInstance().toJson(readUsers);
				readMessage.setAttribute("msgReadUserInfoList",readUsersJson);
				EMClient.getInstance().chatManager().updateMessage(readMessage);
				return null;
			}
		}, ioExecutor).execute();
	}
	
	/**
	 * 接收到直播参数指令消息，解析后发送直播参数事件
	 * 
	 * @param message
	 */
	private void handleLiveStreamer(EMMessage message) {
		Object object = message.ext().get("description");
		String description = object != null ? (String) object : "";
		LiveParams liveParams = null;
		// An absent or empty description, or JSON that yields null, posts no event.
		if (!TextUtils.isEmpty(description)) {
			liveParams = GsonProvider.fromJson(description, LiveParams.class);
		}

		if (liveParams != null) {
			EventBus.getDefault().post(new LiveParamsHolder(liveParams));
		}
	}

	/**
	 * 接收到直播控制指令消息，解析控制配置后发送事件
	 * 
	 * @param message
	 */
	private void handleLiveControl(EMMessage message) {
		Object object = message.ext().get("controlConfig");
		String controlConfig = object != null ? (String) object : "";

		LiveControlConfig liveControlConfig = null;
		// Same pattern as the live-streamer handler: no event is posted unless controlConfig
		// parses to a non-null config.
		if (!TextUtils.isEmpty(controlConfig)) {
			liveControlConfig = GsonProvider.fromJson(controlConfig, LiveControlConfig.class);
		}

		if (liveControlConfig != null) {
			EventBus.getDefault().post(new LiveControlHolder(liveControlConfig));
		}
	}

	/**
	 * 接收到录屏配置指令消息，解析后发送事件
	 * 
	 * @param message
	 */
	private void handleScreenCapture(EMMessage message) {
		Object object = message.ext().get("captureConfig");
		String captureConfig = object != null ? (String) object : "";

		ScreenCaptureConfig screenCaptureConfig = null;
		// No event is posted unless captureConfig parses to a non-null config.
		if (!TextUtils.isEmpty(captureConfig)) {
			screenCaptureConfig = GsonProvider.fromJson(captureConfig, ScreenCaptureConfig.class);
		}

		if (screenCaptureConfig != null) {
			EventBus.getDefault().post(new CaptureConfigHolder(screenCaptureConfig));
		}
	}

	/**
	 * 接收到提示指令消息，本地生成一条TIP消息
	 * 
	 * @param message
	 */
	private void handleHint(EMMessage message) {
		Object object = message.ext().get("hint");
		String hint = object != null ? (String) object : null;
		// Empty or missing hints save nothing.
		if (!TextUtils.isEmpty(hint)) {
			sendTipMessage(message, hint);
		}
	}

	/**
	 * 在课程开始时，弹出信息对话框
	 * 
	 * @param chatId
	 * @param chatCourseInfo
	 */
	private void showCourseStartDialog(String chatId, ChatCourseInfo chatCourseInfo) {
		Activity activity = AppManager.getInstance().getCurrentActivity();
		// Nothing is shown without a current activity while the app is in the foreground.
		if (activity == null) {
			return;
		}
		if (!EasyUtils.isAppRunningForeground(activity)) {
			return;
		}

		// 启动页时重新等待其结束
		if (activity instanceof SplashActivity) {
			// While the splash screen is current, the whole fetch is repeated, and it polls until
			// the splash screen ends. Otherwise the dialog task runs on that activity's UI thread.
			fetchOpenClassInfo(chatId, chatCourseInfo);
		} else {
			activity.runOnUiThread(new CourseStartDialogTask(this, activity, chatCourseInfo, chatId));
		}
	}

	private void castScreen(long status) {
		// status is narrowed from long to int before the request.
		ClassCastScreenManager.getInstance().requestScreenStatus(context, "", true, (int) status, null);
	}

	/**
	 * 获取开课信息，成功后弹出开课提示
	 *
	 * @param chatId
	 *            chatid
	 * @param chatCourseInfo
	 */
	private void fetchOpenClassInfo(final String chatId, final ChatCourseInfo chatCourseInfo) {
		TaskExecutor.getInstance().submit(new BackgroundTask<OpenClassInfo>() {

			@Override
			public OpenClassInfo doInBackground() {
				try {
					// cpi is always sent as an empty string.
					final String cpi = "";
					retrofit2.Response<Result<OpenClassInfo>> response = ApiClients.createRequest(ServerUrls.mobileLearnUrl).create(ChatApi.class).getOpenClassInfo(cpi, chatId).execute();
					if (response != null && response.body() != null) {
						Result<OpenClassInfo> result = response.body();
						// Status 1 with non-null data is the only success path. Every other
						// outcome, including exceptions, returns null, and the callback then shows
						// nothing.
						if (result.getStatus() == 1){
							OpenClassInfo openClassInfo = result.getData();
							if(openClassInfo != null){
								// 等待启动页结束
								Activity currentActivity = AppManager.getInstance().getCurrentActivity();
								// Polls every 3 s on the background thread while the splash screen
								// is current, so the result is delivered only after the splash
								// screen has gone.
								while (currentActivity instanceof SplashActivity) {
									Thread.sleep(3000);
									currentActivity = AppManager.getInstance().getCurrentActivity();
								}
								return openClassInfo;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}).addCallback(new TaskCallback<OpenClassInfo>() {
			@Override
			public void onComplete(OpenClassInfo openClassInfo) {
				// showCourseStartDialog re-checks the foreground activity, because it may have
				// changed during the request.
				if (openClassInfo != null) {
					showCourseStartDialog(chatId, chatCourseInfo);
				}
			}

			@Override
			public void onError(Throwable e) {

			}
		});
	}

	void openAppAlertWeb(AppAlertData appAlertData) {
		// A null argument does nothing; otherwise url and toolbar type are copied into new
		// WebViewerParams and launched from the application context in a new task.
		if (appAlertData == null) {
			return;
		}
		WebViewerParams webViewerParams = new WebViewerParams();
		webViewerParams.setUrl(appAlertData.getUrl());
		webViewerParams.setToolbarType(appAlertData.getToolbarType());
		Intent intent = new Intent(context, WebAppViewerActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("webViewerParams", webViewerParams);
		context.startActivity(intent);
	}

	
	/**
	 * 服务端下发弹窗提示。
	 *
	 * <p>解析：从指令消息中读取 alertData 的 JSON，映射为 {@link AppAlert}。</p>
	 * <p>应用在前台时，在当前页面弹出对话框：
	 * <ul>
	 *   <li>type=1：单按钮提示</li>
	 *   <li>其他：确认/取消，确认后打开 {@link AppAlertData} 中的网页</li>
	 * </ul>
	 * </p>
	 * 
	 * @param message 弹窗指令消息
	 */
	public void handleAppAlert(final EMMessage message) {
		String cAlertStr = message.getStringAttribute("alertData", null);
		// The alertData JSON, the parsed AppAlert, its alert info and its data must all be
		// non-null, or the command is dropped.
		if (TextUtils.isEmpty(cAlertStr)) {
			return;
		}
		final AppAlert appAlert = JsonParser.getInstance().fromJson(cAlertStr, AppAlert.class);
		if (appAlert == null) {
			return;
		}
		final AppAlertInfo appAlertInfo = appAlert.getAlert();
		if (appAlertInfo == null) {
			return;
		}
		final AppAlertData appAlertData = appAlert.getData();
		if (appAlertData == null) {
			return;
		}
		final Activity activity = AppManager.getInstance().getCurrentActivity();
		// A dialog is attempted only on a current activity that is in the foreground and not
		// finishing.
		if (activity == null || !EasyUtils.isAppRunningForeground(activity) || activity.isFinishing()) {
			return;
		}
		// The task is posted to the main looper, where it builds and shows the dialog.
		mainHandler.post(new AppAlertDialogTask(this,activity,appAlertInfo,appAlert,appAlertData));
	}

	void startActivities(Activity activity, Intent[] list) {
		// A null array is a no-op; otherwise each intent is started from the activity in array
		// order.
		if (list == null) {
			return;
		}
		for (Intent intent : list) {
			activity.startActivity(intent);
		}
	}

	/**
	 * 供弹窗任务使用的上下文
	 */
	Context appContext() {
		// Returns the application context the singleton was built with; AppAlertDialogTask uses it
		// for button-title resources.
		return context;
	}
}
