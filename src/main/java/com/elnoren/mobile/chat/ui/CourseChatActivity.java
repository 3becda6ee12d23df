/*
 * Runs the chat screen for a course or class group on top of the base chatting screen. onCreate
 * reads the course info from the intent and sets the static group-type flags. It then applies the
 * matching title, detail button and input menu, loads class data from the cache or the server, and
 * joins the group when entered from a course chat. Group loads go through fetchGroupInfo and
 * onGroupLoaded, which re-check the type flags and read the active feedback id from the group
 * description. That id drives handleNextAtMe, the end button and the screen-cast panel. Mute
 * changes are written into the group description JSON and announced by a CMD message.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.common.model.BaseGearBean;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.OpenClassInfo;
import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ChatMessageTip;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.NoFinishActiveInfo;
import com.elnoren.mobile.course.bean.CourseData;
import com.elnoren.mobile.course.bean.CourseInfo;
import com.elnoren.mobile.misavio.ui.ClassTopicDiscussionActivity;
import com.elnoren.mobile.misavio.ui.TeacherCourseActivity;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.elnoren.webkit.WebLink;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.SimpleData;
import com.fanzhou.loader.support.DataLoader;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;

import app.base.popup.PopupManager;
import app.account.login.VoidCallback;
import classroom.session.ScreenCastServiceManager;
import app.course.data.WebLauncher;
import app.misavio.ServerUrls;
import app.misavio.settings.ApiUrls;
import app.core.util.KeyboardUtils;
import app.network.ApiClients;
import app.network.Resource2;
import app.network.converter.ResponseConverter;
import app.util2.CommonUtils2;
import app.util2.Md5Utils;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.lifecycle.AppManager;
import app.api.ApiUrls2;
import chat.message.AttachItem;
import e.g.u.chat.model2.CourseAssociateEvent;
import e.g.u.chat.model2.IntHolder;
import e.g.u.chat.model2.NameFlagHolder;
import e.g.u.chat.model2.StuFeedbackEvent;
import e.g.u.chat.model2.TextHolderP;
import app.video.upload.AttachmentLoader;
import app.video.upload.ChatManager;
import app.video.upload.ClassCourseCache;
import app.video.upload.ConversationManager;
import app.chat.adapter.CourseMemberFragment;
import app.chat.adapter.GroupMemberFragment2;
import app.base.mobile.chat.model.GroupDescription;
import chat.redpacket.ui.NotePopupMenu;
import app.base.mobile.chat.util.ChatMessageTipBuilder;
import app.chat.message.HiddenChatIds;
import api.response.ClazzCacheRepository;
import api.response.CourseInfoRepository;
import app.base2.Codes;
import app.iclass.sync.CourseLauncher;
import app.course.repository.CourseRepository2;
import app.search.ui.FragmentIntents;
import app.util2.SharedPrefs;
import topic.body.ForwardHistoryManager;
import app.group.select.GroupNavigator;
import course.api.CourseApi;
import course.api.CourseUrls;
import e.g.u.f2.location.WebViewerLauncher;
import app.zendalin.hook.WebHookManager;
import json.JsonParser;
import app.async.DefaultTaskCallback;
import app.net.http2.DisplayUtils;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CourseChatActivity extends ChattingActivity {

    /**
     * Key prefix, followed by the group id, for a SharedPrefs entry. Its presence means the group
     * was muted when a feedback activity began and was unmuted for it. handleNextAtMe writes the
     * entry and copyToClipboard removes it, muting the group again.
     */
    public static final String SP_SILENT_STATUS_PREFIX = "sp_course_slient_status_";
    /**
     * Result of the join task when no join error was caught. Only this value makes the join
     * callback go on to fetchGroupInfo.
     */
    public static final int JOIN_SUCCESS_CODE = -100;// 加入成功
    /**
     * Uid of the synthetic contact that stands for the course. getContactInfo answers it with
     * courseUserInfo, and attachment messages imported in onStopRecording are marked as sent by
     * it.
     */
    public static final String COURSE_USER_ID = "course_user_id";

    /**
     * Last state given to updateScreenCastState: 0 hides the panel, 2 shows it and 1 leaves it as
     * is. It is only stored while casting is on and the user is a teacher.
     */
    public int screenCastState = 0;

    /**
     * Loads the chat's attachments when the conversation is still empty; see onStopRecording.
     */
    public AttachmentLoader attachmentLoader;
    /**
     * Static, so it is shared by every instance and by the static nested callback classes. start()
     * finishes any running instance before opening a new one. Many methods dereference it without
     * a null check.
     */
    public static ChatCourseInfo chatCourseInfo;
    /**
     * Static like chatCourseInfo. It is set in onCreate from the cached group and again in
     * onGroupLoaded. SilentTalkSendRunnable reads isOnlineLesson without an activity reference.
     */
    public static boolean isCourseGroup;
    public static boolean isOnlineLesson;
    public CourseRepository2 courseDataRepository;
    /**
     * Courses linked to this chat other than the current one, filled by dispatchPendingEvents. Its
     * size picks the screen that showSendFileMenu opens for teachers.
     */
    public List<Course> relatedCourses = new ArrayList<>();
    /**
     * Set by applyClazzInfo. openContactSelector reads it without a null check, so it must be set
     * before that menu action runs.
     */
    public Clazz currentClazz;
    /**
     * Synthetic contact built in onCreate from the course image and name, and cleared in
     * onDestroy.
     */
    public ContactPersonInfo courseUserInfo;
    public ClassCourseCache courseGearRepository;
    /**
     * Makes the save-and-unmute step in handleNextAtMe run only on the first pass that shows the
     * end button.
     */
    public boolean topBarInitialized;
    /**
     * Together with activeId and the teacher role, this decides feedback mode
     * (isFeedbackActiveForTeacher). Both come from a StuFeedbackEvent or from the group
     * description.
     */
    public boolean stuFeedbackEnabled;
    public String activeId;
    /**
     * Stays 0 until isBluetoothHeadsetConnected sends the first panel message. A non-zero value
     * stops it from sending again.
     */
    public long castStartTime = 0;
    /**
     * Taken from the group description only while it is still 0, so later group reloads keep the
     * first start time.
     */
    public long activeStartTime;
    /**
     * True when the punch-count request returned a count above 0. It adds the check-in item to the
     * input menu even for students.
     */
    public boolean hasCheckInTask;
    /**
     * Lets onGroupLoaded reapply the group-type UI only after onCreate has applied it once.
     */
    private boolean groupTypeApplied;
    /**
     * Limits the rejoin after a 602 group-fetch error to one attempt per screen instance.
     */
    private boolean rejoinAttempted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These fields are prepared before super.onCreate because getContactInfo and isSelfSender
        // read them, so they must exist before any base-class setup runs.
        courseDataRepository = CourseRepository2.getInstance();
        courseGearRepository = ClassCourseCache.getInstance(this);
        attachmentLoader = new AttachmentLoader(this);
        chatCourseInfo = getIntent().getParcelableExtra("chatCourseInfo");
        courseUserInfo = new ContactPersonInfo();
        courseUserInfo.setUid(COURSE_USER_ID);
        // Without course info, the pseudo contact gets empty picture and name strings rather than
        // null.
        courseUserInfo.setPic(chatCourseInfo == null ? "" : chatCourseInfo.getImageUrl());
        courseUserInfo.setName(chatCourseInfo != null ? chatCourseInfo.getCoursename() : "");
        super.onCreate(savedInstanceState);
        // The views below are set up by the base class, so they can only be touched after
        // super.onCreate.
        actionContainer.setVisibility(View.VISIBLE);
        TextView tvSilent = (TextView) findViewById(R.id.tvSilent);
        tvSilent.setText("班级禁言中");
        titleView.setVisibility(View.GONE);
        subtitleView.setVisibility(View.VISIBLE);
        // isCourseGroup and isOnlineLesson are static, so they are set here from this chat's
        // cached group, if any, and refreshed again in onGroupLoaded.
        EMGroup cachedGroup = groupInfo == null ? null : groupInfo.getGroup();
        isCourseGroup = cachedGroup != null && ConversationManager.isType101Group(cachedGroup);
        isOnlineLesson = cachedGroup != null && ConversationManager.isType105(cachedGroup);
        // Called with the flags from the cached group; onGroupLoaded calls it again if the fetched
        // group turns out to be of another type.
        applyGroupType();
        groupTypeApplied = true;

        // Fills the conversation's ext field with course info when it is
        // blank, or when the chat did not come from a course or class list.
        fillConversationExt();
        // Loads the class from the local cache, or the course info from the server when nothing is
        // cached.
        loadAtMeMessages();

        // Only acts when the screen was opened from a course chat; it joins the group in the
        // background if needed.
        joinGroupIfNeeded();
    }

    /**
     * Sets the subtitle, the detail button action and the related course loading from the
     * current group type flags.
     */
    private void applyGroupType() {
        // For course groups and online lessons the subtitle shows the group name, unless the group
        // still has a default name, in which case the course name is used. Other chats always show
        // the course name.
        if (chatCourseInfo != null) {
            if (isCourseGroup || isOnlineLesson) {
                subtitleView.setText(ChatManager.isDefaultGroupName(groupInfo) ? chatCourseInfo.getCoursename() : groupInfo.getGroupName());
            } else {
                subtitleView.setText(chatCourseInfo.getCoursename());
            }
        }
        // Course groups load their linked courses and the punch count; the punch count then
        // rebuilds the input menu through fetchFollowState.
        if (isCourseGroup) {
            dispatchPendingEvents();
            initContactFromIntent();
        }
        // In online lessons the detail button becomes a plain text mute toggle. A muted group asks
        // for confirmation before unmuting (loadMoreHistory); an unmuted group is muted at once.
        if (isOnlineLesson) {
            detailButton.setTextColor(getResources().getColor(R.color.blue_0099ff));
            detailButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            detailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ChatManager.isSilentGroup(groupInfo.getGroup())) {
                        loadMoreHistory();
                    } else {
                        updateGroupSilent(groupInfo.getGroup(), true);
                    }
                }
            });
        } else {
            // Other chats open either the group detail screen (course group) or the course member
            // list, both with request code 65316.
            detailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isCourseGroup) {
                        Intent intent = new Intent(CourseChatActivity.this, ConversationGroupDetailActivity.class);
                        intent.putExtra("imGroupName", groupInfo.getGroupId());
                        intent.putExtra("courseInfo", chatCourseInfo);
                        startActivityForResult(intent, 65316);
                    } else {
                        Intent results = new Intent(CourseChatActivity.this, CourseMemberFragment.class);
                        results.putExtra("courseInfo", chatCourseInfo);
                        FragmentIntents.startSwipeBackActivityForResult(CourseChatActivity.this, results, 65316);
                    }
                }
            });
        }
    }

    /**
     * Runs on the loader's background thread and turns the raw JSON into an OpenClassInfo. Data is
     * set only when status is 1 and a "data" object exists. The status is copied whatever its
     * value, e.g. {"status":0} gives status 0 and no data. If the JSON cannot be parsed, neither
     * is set.
     */
    public class OpenClassInfoLoader implements DataLoader.OnCompleteListener {

        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            try {
                String json = result.getRawData();
                JSONObject responseJson = new JSONObject(json);
                int status = responseJson.optInt("status");
                if (status == 1) {
                    JSONObject data = responseJson.optJSONObject("data");
                    if (data != null) {
                        String dataJson = data.toString();
                        OpenClassInfo info = JsonParser.getInstance().fromJson(dataJson, OpenClassInfo.class);
                        result.setData(info);
                    }
                }
                result.setStatus(status);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Receives the outcome of syncGroupInfo for a mute change. It keeps the activity, the group
     * and the requested mute flag so that, on success, it can announce the change and refresh the
     * button.
     */
    public static class SilentTalkCallback extends DefaultTaskCallback {

        private CourseChatActivity activity;
        private EMGroup emGroup;
        private boolean isSilent;

        public SilentTalkCallback(CourseChatActivity activity, EMGroup group, boolean isSilent) {
            this.activity = activity;
            emGroup = group;
            this.isSilent = isSilent;
        }

        /**
         * Static runnable that reads the static isOnlineLesson. It reaches the activity only
         * through the callback it holds.
         */
        public static class SilentTalkSendRunnable implements Runnable {

            private EMMessage message;
            private SilentTalkCallback callback;

            public SilentTalkSendRunnable(SilentTalkCallback callback, EMMessage message) {
                this.callback = callback;
                this.message = message;
            }

            @Override
            public void run() {
                // The CMD message was already sent by onPostExecute; this only refreshes the label.
                if (isOnlineLesson) {
                    callback.activity.updateEmptyConversation(callback.isSilent);
                }
            }

        }

        @Override
        public void onPostExecute(Object result) {
            // The task result must be a non-null Boolean; when it is false nothing is sent or
            // posted.
            boolean success = (Boolean) result;
            if (success) {
                // Group CMD message with action "silentTalk" and attribute "silent" set to 1 for
                // muted or 0 for unmuted, sent to the whole group.
                EMMessage cmd = EMMessage.createSendMessage(EMMessage.Type.CMD);
                cmd.setChatType(EMMessage.ChatType.GroupChat);

                EMCmdMessageBody silentTalk = new EMCmdMessageBody("silentTalk");
                cmd.addBody(silentTalk);
                cmd.setTo(emGroup.getGroupId());
                cmd.setAttribute("silent", isSilent ? 1 : 0);
                EMClient.getInstance().chatManager().sendMessage(cmd);

                SilentTalkSendRunnable sender = new SilentTalkSendRunnable(this, cmd);
                // The delay lets the send get under way before the button label is refreshed by
                // the runnable.
                activity.mainHandler.postDelayed(sender, 100);
                // Tells other screens, through the event bus, the group id and its new mute flag.
                EventBus.getDefault().post(new NameFlagHolder(emGroup.getGroupId(), isSilent));
            }
        }
    }

    /**
     * The label shows the action now available: an unmute label while the group is muted and a
     * mute label otherwise.
     */
    private void updateEmptyConversation(boolean silent) {
        if (silent) {
            detailButton.setText(getString(R.string.message_tip_unMute_person2));
        } else {
            detailButton.setText(getString(R.string.message_tip_mute_person));
        }
    }

    /**
     * Opens the class topic discussion screen with the current class and its course as
     * parcelables.
     */
    private void openContactSelector() {
        Intent intent = new Intent(this, ClassTopicDiscussionActivity.class);
        Bundle data = new Bundle();
        data.putParcelable("course", currentClazz.course);
        data.putParcelable("curClazz", currentClazz);
        intent.putExtras(data);
        startActivity(intent);
    }

    /**
     * Requests the punch count for this class. Successful responses go to createTipMessage, which
     * sets hasCheckInTask and rebuilds the input menu.
     */
    private void initContactFromIntent() {
        ApiClients.createRequest("https://apps.example/").create(CourseApi.class).getPunchCount(chatCourseInfo.getClassid()).observe(this, new Observer<Resource2<String>>() {

            @Override
            public void onChanged(@Nullable Resource2<String> resource2) {
                if (resource2.isSuccess()) {
                    createTipMessage(resource2.data);
                }
            }
        });
    }

    /**
     * Reads the integer under "data". For example, {"data":3} sets hasCheckInTask to true, while
     * {"data":0} or a missing key sets it to false. Unparsable JSON leaves both the flag and the
     * menu unchanged.
     */
    private void createTipMessage(String data) {
        if (data == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            int result = json.optInt("data");
            hasCheckInTask = result > 0;
            fetchFollowState();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * After a course association event, related courses are reloaded on the main thread 100 ms
     * later.
     */
    @Subscribe
    public void onCourseAssociate(CourseAssociateEvent event) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dispatchPendingEvents();
            }
        }, 100);
    }

    /**
     * Dispatches the input-menu items built in fetchFollowState: course item, student homework
     * page, punch page, activity list and writing task page.
     */
    @Override
    public void onCourseClicked(int id) {
        if (id == R.string.btn_text_course) {
            showSendFileMenu();
        } else if (id == R.string.course_homework) {
            finishVoiceRecord();
        } else if (id == R.string.btn_text_check_in) {
            fetchMeetingAttachment();
        } else if (id == R.string.mission_add) {
            checkRecordPermission();
        } else if (id == R.string.btn_text_write) {
            buildMemberJsonArray();
        }
    }

    /**
     * Teachers and students get different activity pages; both are keyed by course id and class
     * id.
     */
    private void checkRecordPermission() {
        String url;
        if (chatCourseInfo.isTeacher()) {
            url = String.format("https://learn.example/widget/active/teaActiveView?DB_STRATEGY=COURSEID&STRATEGY_PARA=courseId&courseId=%s&classId=%s", chatCourseInfo.courseid, chatCourseInfo.classid);
        } else {
            url = String.format("https://learn.example/widget/active/stuActiveView?DB_STRATEGY=COURSEID&STRATEGY_PARA=courseId&courseId=%s&classId=%s", chatCourseInfo.courseid, chatCourseInfo.classid);
        }
        WebViewerLauncher.openWebViewer(this, "活动", url);
    }

    /**
     * The Object[] is passed as String.format's varargs, so the class id and the chat id fill the
     * two placeholders in order.
     */
    private void buildMemberJsonArray() {
        String title = getString(R.string.btn_text_write);
        String url = String.format("https://apps.example/writing/writingTask?classId=%s&classChatId=%s",
                new Object[]{chatCourseInfo.classid, chatCourseInfo.getChatid()});
        WebViewerLauncher.openWebViewer(CourseChatActivity.this, title, url);
    }

    private void fetchMeetingAttachment() {
        String title = "打卡";
        String url = String.format("https://apps.example/punch-class/index?classId=%s&classChatId=%s",
                new Object[]{chatCourseInfo.classid, chatCourseInfo.getChatid()});
        WebViewerLauncher.openWebViewer(CourseChatActivity.this, title, url);
    }

    /**
     * Events for other chats are ignored. Status 1 turns feedback on and any other status turns it
     * off; handleNextAtMe then updates the end button and the cast state.
     */
    @Subscribe
    public void onStuFeedbackEvent(StuFeedbackEvent event) {
        if (!StringUtils3.isEqual(event.getChatId(), chatId)) {
            return;
        }
        activeId = event.getActiveId();
        stuFeedbackEnabled = event.getStatus() == 1 ? true : false;
        handleNextAtMe();
    }

    /**
     * Shown when the end button is tapped; only the confirm button goes on to openMediaPicker,
     * which ends the activity on the server.
     */
    private void markConversationRead() {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessageText("结束活动？")
                .setConfirmButton(R.string.comment_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openMediaPicker();
                    }
                })
                .setCancelButton(R.string.comment_cancle, null);
        dialog.show();
    }

    /**
     * Asks the server to end the feedback activity for this course, class, activeId and chat.
     * Failures are dropped, and a successful body goes to copyToClipboard.
     */
    public void openMediaPicker() {
        if (chatCourseInfo == null) {
            return;
        }
        CourseApi api = ApiClients.createRequest("https://learn.example/").create(CourseApi.class);
        Call<String> call = api.overFeedback(chatCourseInfo.courseid, chatCourseInfo.classid, activeId, chatId);
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call2, Throwable throwable) {
            }

            @Override
            public void onResponse(Call<String> call2, Response<String> response) {
                if (response.isSuccessful()) {
                    String json = response.body();
                    copyToClipboard(json);
                }
            }
        });
    }

    /**
     * Acts only when the parsed result is 1. It refreshes the detail button, hides the end button,
     * posts IntHolder(2) and closes the screen. If the saved-mute entry exists, it is removed and
     * the group is muted again, as it was before the activity.
     */
    private void copyToClipboard(String json) {
        SimpleData simpleData = JsonParser.getInstance().fromJson(json, SimpleData.class);
        if (simpleData.getResult() == 1) {
            showJoinButton();
            screenCastController.setVisibility(View.GONE);
            EventBus.getDefault().post(new IntHolder(2));
            if (SharedPrefs.contains(this, SP_SILENT_STATUS_PREFIX + groupInfo.getGroupId())) {
                SharedPrefs.remove(this, SP_SILENT_STATUS_PREFIX + groupInfo.getGroupId());
                saveChatRecords(true);
            }
            finish();
        }
    }

    /**
     * Fetches the latest group from the server in the background and saves it, then applies the
     * mute flag to that fresh copy. A fetch error yields null, and updateGroupSilent then does
     * nothing.
     */
    public void saveChatRecords(final boolean isSilent) {
        if (groupInfo == null) {
            return;
        }
        TaskCallback<EMGroup> callback = new TaskCallback<EMGroup>() {
            @Override
            public void onError(Throwable error) {
            }

            @Override
            public void onComplete(EMGroup emGroup) {
                updateGroupSilent(emGroup, isSilent);
            }
        };
        BackgroundTask<EMGroup> task = new BackgroundTask<EMGroup>() {
            @Override
            public EMGroup doInBackground() {
                try {
                    EMGroup group = ChatManager.fetchGroup(groupInfo.getGroupId());
                    ChatManager.saveGroupInfo(group);
                    return group;
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        };
        TaskExecutor.getInstance().execute(task, executor).setCallback(callback);
    }

    /**
     * Changes only the "silent" key of the description JSON and keeps all other keys. For example,
     * {"k":"v"} with isSilent true becomes {"k":"v","silent":1}. A blank or unparsable description
     * starts from an empty object.
     */
    private void updateGroupSilent(EMGroup emGroup, boolean isSilent) {
        if (emGroup == null) {
            return;
        }
        String groupDesc = emGroup.getDescription();
        JSONObject json = null;
        try {
            if (!StringUtils3.isBlank(groupDesc)) {
                json = new JSONObject(groupDesc);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json == null) {
            json = new JSONObject();
        }
        try {
            json.put("silent", isSilent ? 1 : 0);
            conversationHelper.syncGroupInfo(emGroup.getGroupId(), json, new SilentTalkCallback(this, emGroup, isSilent));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only after the login check. Teachers in course groups go by relatedCourses size: none
     * opens the chat course screen, one opens that course directly, and more opens the association
     * list. Everyone else goes to the chat course screen or to the teacher or student course view.
     */
    private void showSendFileMenu() {
        AccountManager.getInstance().runWhenLoggedIn(this, new VoidCallback() {
            @Override
            public void onFinished() {
                if (isCourseGroup && chatCourseInfo != null) {
                    if (chatCourseInfo.isTeacher()) {
                        if (relatedCourses == null || relatedCourses.isEmpty()) {
                            app.course.list.CourseLauncher.openChatCourse(CourseChatActivity.this, 2, chatCourseInfo);
                        } else if (relatedCourses.size() == 1) {
                            Intent intent = new Intent(CourseChatActivity.this, TeacherCourseActivity.class);
                            intent.putExtra("course", (Parcelable) relatedCourses.get(0));
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(CourseChatActivity.this, CourseAssociateActivity.class);
                            intent.putExtra("fromType", 1);
                            intent.putExtra("courseInfo", chatCourseInfo);
                            startActivity(intent);
                        }
                    } else {
                        app.course.list.CourseLauncher.openChatCourse(CourseChatActivity.this, 2, chatCourseInfo);
                    }
                } else {
                    if (chatCourseInfo != null && chatCourseInfo.isTeacher())
                        CourseLauncher.openCourse(CourseChatActivity.this, JsonParser.getInstance().toJson(chatCourseInfo));
                    else
                        CourseLauncher.openStudentCourse(CourseChatActivity.this, JsonParser.getInstance().toJson(chatCourseInfo));
                }
            }
        });
    }

    /**
     * The enc parameter is the MD5 of the account puid joined with a fixed suffix.
     */
    private void finishVoiceRecord() {
        String userId = AccountManager.getInstance().getAccount().getPuid();
        String url = "http://mooc-api.example/work/stu-work?userId=%s&enc=%s";
        url = String.format(url, userId, Md5Utils.md5(userId + "WORK_ENC_SALT"));
        WebViewerLauncher.openWebViewer(CourseChatActivity.this, "作业", url);
    }

    /**
     * Converts the class-role response into a Result. Blank input gives status 0 and no data.
     * Otherwise the status is 1 and the data is "isteacher" of the first "data" element, or 0 if
     * anything is missing. For example, {"data":[{"isteacher":1}]} gives data 1, and {} gives data
     * 0 after the caught exception.
     */
    private Result getVoiceShowStatus(String rawData) {
        Result result = new Result();
        result.setStatus(0);
        boolean blank = StringUtils3.isBlank(rawData);
        if (!blank) {
            result.setRawData(rawData);
            int status = 0;
            try {
                JSONObject json = new JSONObject(rawData);
                JSONArray array = json.optJSONArray("data");
                if (array.length() > 0) {
                    JSONObject data = array.optJSONObject(0);
                    status = data.optInt("isteacher");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            result.setData(status);
            result.setStatus(1);
        }
        return result;
    }

    /**
     * Opens the course's work library list for this class in the web viewer.
     */
    private void buildChatInfoJson() {
        String url = CourseUrls.workLibListUrl(chatCourseInfo.courseid, chatCourseInfo.classid, 1);
        WebViewerLauncher.openWebViewer(CourseChatActivity.this, "作业", url);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Confirmation before unmuting; on confirm the "silent" key is set to 0 through
     * updateGroupSilent.
     */
    private void loadMoreHistory() {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessageRes(R.string.message_chat_talk);
        dialog.setConfirmButton(R.string.comment_done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateGroupSilent(groupInfo.getGroup(), false);
            }
        }).setCancelButton(R.string.cancel, null).show();
    }

    /**
     * Private chats tag the profile screen as coming from a private chat. Group chats with loaded
     * info also pass the group JSON from openWebViewer.
     */
    @Override
    public void onGroupClick(String puid) {
        Intent intent = new Intent(this, UserInfoActivity.class);
        intent.putExtra("uid", puid);
        if (!isGroupChat) {
            intent.putExtra(Codes.EXTRA_FROM, Codes.FROM_PRIVATE_CHAT);
        }
        if (isGroupChat && groupInfo != null) {
            intent.putExtra("extroInfo", openWebViewer());
        }
        intent.putExtra(Codes.EXTRA_SOURCE, Codes.SOURCE_COURSE_CHAT);
        intent.putExtra("clazzData", chatCourseInfo);
        startActivity(intent);
    }

    /**
     * Answers the synthetic course uid locally and sends every other uid to the base lookup.
     */
    @Override
    public ContactPersonInfo getContactInfo(String uid) {
        if (COURSE_USER_ID.equals(uid)) {
            return courseUserInfo;
        }
        return super.getContactInfo(uid);
    }

    /**
     * Null groups stop after the base handling. A non-blank description is read for the active
     * feedback data before the type flags are recomputed.
     */
    @Override
    public void onGroupLoaded(EMGroup emGroup) {
        super.onGroupLoaded(emGroup);
        if (emGroup == null) {
            return;
        }
        if (!StringUtils3.isBlank(emGroup.getDescription())) {
            fetchGroupInfoFromDescription();
        }
        boolean wasCourseGroup = isCourseGroup;
        boolean wasOnlineLesson = isOnlineLesson;
        isCourseGroup = ConversationManager.isType101Group(emGroup);
        isOnlineLesson = ConversationManager.isType105(emGroup);
        // The UI is rebuilt only when a flag really changed and onCreate has already applied the
        // first version, so the first load does not apply it twice.
        if (groupTypeApplied && (wasCourseGroup != isCourseGroup || wasOnlineLesson != isOnlineLesson)) {
            applyGroupType();
        }
        // Online lessons sync the mute button label with the group's current mute state.
        if (isOnlineLesson) {
            updateEmptyConversation(ChatManager.isSilentGroup(emGroup));
        }
    }

    /**
     * Reads activeId, the feedback flag and the start time from groupInfo's parsed description,
     * then lets handleNextAtMe update the end button and casting.
     */
    private void fetchGroupInfoFromDescription() {
        if (groupInfo == null) {
            return;
        }
        GroupDescription description = groupInfo.getDescriptionInfo();
        activeId = description.getActiveId();
        stuFeedbackEnabled = description.isStuFeedback();
        if (activeStartTime == 0) {
            activeStartTime = description.getStartTime();
        }
        handleNextAtMe();
    }

    /**
     * Opens the page listing exams published for the course.
     */
    private void checkPermissionAndStartRecord() {
        String url = String.format("https://mooc-api.example/exam/phone/publish-list?courseId=%s", chatCourseInfo.courseid);
        WebLauncher.getInstance().open(this, "已发放", 1, url);
    }

    /**
     * Handles three cases. A course-square course only copies the square flag and URL. A response
     * with a class id builds Clazz and Course from the response and marks the user as teacher for
     * roles 1 to 3. A response with only a course id takes the class fields from chatCourseInfo
     * and marks the user as teacher without checking the role.
     */
    private void applyCourseInfo(CourseInfo courseInfo) {
        if (courseInfo == null) {
            return;
        }
        if (courseInfo.getIsCourseSquare() == 1) {
            chatCourseInfo.setIsCourseSquare(courseInfo.getIsCourseSquare());
            chatCourseInfo.setCourseSquareUrl(courseInfo.getCourseSquareUrl());
        } else {
            if (!CommonUtils2.isBlank(courseInfo.getClassId())) {
                Clazz clazz = new Clazz();
                clazz.setId(courseInfo.getClassId());
                clazz.name = courseInfo.getClazzName();
                clazz.chatid = courseInfo.getChatid();
                clazz.bbsid = courseInfo.getBbsid();
                clazz.roletype = courseInfo.getRole();

                Course course = new Course();
                course.id = courseInfo.getCourseId();
                course.name = courseInfo.getCourseName();
                course.bbsid = courseInfo.getBbsid();
                course.role = courseInfo.getRole();
                course.teacherfactor = courseInfo.getTeacherfactor();
                course.personid = courseInfo.getPersonid();

                clazz.course = course;

                course.isCourseSquare = courseInfo.getIsCourseSquare();
                course.courseSquareUrl = courseInfo.getCourseSquareUrl();

                applyClazzInfo(clazz);

                if (chatCourseInfo != null) {
                    boolean isTeacher = clazz.course.role == 1 || clazz.course.role == 2 || clazz.course.role == 3;
                    if (isTeacher) {
                        chatCourseInfo.setIsTeacher(true);
                        updateScreenCastState(2);
                    }
                }
                // The class is cached only when its course has a non-blank id.
                if (clazz.course != null && !StringUtils3.isBlank(clazz.course.id)) {
                    ClazzCacheRepository.getInstance(this).saveClazz(clazz);
                }
            } else if (CommonUtils2.isNotBlank(courseInfo.getCourseId())) {
                Clazz clazz = new Clazz();
                if (chatCourseInfo != null) {
                    clazz.setId(chatCourseInfo.getClassid());
                    clazz.name = chatCourseInfo.getClazzName();
                    clazz.chatid = chatCourseInfo.getChatid();
                    clazz.bbsid = chatCourseInfo.getBbsid();
                    chatCourseInfo.setIsTeacher(true);
                    updateScreenCastState(2);
                }
                Course course = new Course();
                course.id = courseInfo.getCourseId();
                course.name = courseInfo.getCourseName();
                course.bbsid = courseInfo.getBbsid();
                course.role = courseInfo.getRole();
                course.teacherfactor = courseInfo.getTeacherfactor();
                course.personid = courseInfo.getPersonid();

                clazz.course = course;

                course.isCourseSquare = courseInfo.getIsCourseSquare();
                course.courseSquareUrl = courseInfo.getCourseSquareUrl();
                applyClazzInfo(clazz);
                if (clazz.course != null && !StringUtils3.isBlank(clazz.course.id)) {
                    ClazzCacheRepository.getInstance(this).saveClazz(clazz);
                }
            }
        }
    }

    /**
     * Fills only blank fields of chatCourseInfo and never overwrites set ones. For example, an
     * empty course name and a class course named "Math" set the name to "Math" and refresh the
     * subtitle. The class then becomes currentClazz and the input menu is rebuilt.
     */
    private void applyClazzInfo(Clazz clazz) {
        if (chatCourseInfo == null || clazz == null) {
            return;
        }
        if (clazz.course != null) {
            if (StringUtils3.isBlank(chatCourseInfo.getCourseid()) && !StringUtils3.isBlank(clazz.course.id)) {
                chatCourseInfo.setCourseid(clazz.course.id);
            }
            if (StringUtils3.isBlank(chatCourseInfo.getTeacherfactor()) && !StringUtils3.isBlank(clazz.course.teacherfactor)) {
                chatCourseInfo.setTeacherfactor(clazz.course.teacherfactor);
            }
            if (StringUtils3.isBlank(chatCourseInfo.getCoursename()) && !StringUtils3.isBlank(clazz.course.name)) {
                chatCourseInfo.setCoursename(clazz.course.name);
                if (subtitleView != null) {
                    if (isCourseGroup || isOnlineLesson) {
                        subtitleView.setText(ChatManager.isDefaultGroupName(groupInfo) ? chatCourseInfo.getCoursename() : groupInfo.getGroupName());
                    } else {
                        subtitleView.setText(chatCourseInfo == null ? "" : chatCourseInfo.getCoursename());
                    }
                }
            }
        }
        currentClazz = clazz;
        fetchFollowState();
    }

    /**
     * Unlike the cache path in loadAtMeMessages, this also sets the teacher flag to false when the
     * role is not 1, 2 or 3.
     */
    private void applyClazzWithRole(Clazz clazz) {
        if (clazz != null) {
            applyClazzInfo(clazz);
            if (chatCourseInfo != null) {
                Course course = clazz.course;
                if (course != null) {
                    boolean isTeacher = false;
                    int role = course.role;
                    if (role == 1 || role == 2 || role == 3) {
                        updateScreenCastState(2);
                        isTeacher = true;
                    }
                    chatCourseInfo.setIsTeacher(isTeacher);
                }
            }
            BaseGearBean course = clazz.course;
            if (course != null && !StringUtils3.isBlank(course.id)) {
                ClazzCacheRepository.getInstance(this).saveClazz(clazz);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * True only when course info exists and marks the user as teacher. It gates the end button and
     * the join and leave tips.
     */
    @Override
    public boolean isSelfSender() {
        if (chatCourseInfo == null) {
            return false;
        }
        return chatCourseInfo.isTeacher();
    }

    /**
     * Only an empty conversation gets the course attachments. Each one is imported as a received
     * message from the course pseudo-user, and the list is refreshed once after the loop.
     */
    @Override
    public void onStopRecording() {
        if (conversation.getAllMessages().size() == 0) {
            attachmentLoader.loadAttachments(chatId, new DefaultTaskCallback() {
                @Override
                public void onPostExecute(Object result) {
                    if (result == null) {
                        return;
                    }

                    List<Attachment> data = (List<Attachment>) result;
                    if (data == null) {
                        return;
                    }
                    for (Attachment model : data) {
                        EMMessage message = buildAttachmentMessage(COURSE_USER_ID, model);
                        ChatManager.importMessage(message);
                    }
                    chatAdapter.refresh();
                }
            });
        }
    }

    /**
     * In feedback mode the end button is shown and wired to onClick. On the first pass a muted
     * group is unmuted and the entry is saved, so that copyToClipboard can mute it again later.
     * The cast state becomes 1 and casting may start. Outside feedback mode the button is hidden
     * and the cast state becomes 0.
     */
    private void handleNextAtMe() {
        if (isFeedbackActiveForTeacher(activeId, stuFeedbackEnabled)) {
            if (isSelfSender()) {
                screenCastController.setVisibility(View.VISIBLE);
                screenCastController.setText("结束");
                screenCastController.setOnClickListener(this);
                if (!topBarInitialized) {
                    int silent = ChatManager.isSilentGroup(groupInfo.getGroup()) ? 1 : 0;
                    boolean saved = SharedPrefs.contains(this, SP_SILENT_STATUS_PREFIX + groupInfo.getGroupId());
                    if (silent != 0 && !saved) {
                        SharedPrefs.putInt(this, SP_SILENT_STATUS_PREFIX + groupInfo.getGroupId(), silent);
                        saveChatRecords(false);
                    }
                }
                topBarInitialized = true;
            }
            updateScreenCastState(1);
            isBluetoothHeadsetConnected();
        } else {
            screenCastController.setVisibility(View.GONE);
            updateScreenCastState(0);
        }
    }

    /**
     * All four must hold: a non-blank active id, feedback enabled, course info present and the
     * teacher role.
     */
    private boolean isFeedbackActiveForTeacher(String activeId, boolean enabled) {
        return !StringUtils3.isBlank(activeId) && enabled && chatCourseInfo != null && chatCourseInfo.isTeacher();
    }

    /**
     * The stored ext is a ConversationInfo JSON of type 11 with the course logo, the chat id, the
     * course name as title and the full course info.
     */
    private void fillConversationExt() {
        if (conversation == null) {
            return;
        }
        String ext = conversation.getExtField();
        boolean notFromCourseList = chatType != Codes.FROM_COURSE_LIST && chatType != Codes.FROM_CLASS_LIST;
        if (StringUtils3.isBlank(ext) || notFromCourseList) {
            ConversationInfo chatInfo = new ConversationInfo();
            chatInfo.setId(chatId);
            chatInfo.setImageResourse(R.drawable.resource_course_logo);
            chatInfo.setTitle(chatCourseInfo == null ? "" : chatCourseInfo.getCoursename());
            chatInfo.setType(11);
            chatInfo.setChatCourseInfo(chatCourseInfo);
            conversation.setExtField(chatInfo.toJsonStr());
        }
    }

    /**
     * Only runs when the chat was opened from a course chat. The background task joins only if the
     * group is not available locally, and returns the SDK error code on failure or
     * JOIN_SUCCESS_CODE otherwise.
     */
    private void joinGroupIfNeeded() {
        if (chatType != Codes.FROM_COURSE_CHAT) {
            return;
        }
        BackgroundTask<Integer> task = new BackgroundTask<Integer>() {
            @Override
            public Integer doInBackground() {
                if (!ChatManager.getInstance(getApplicationContext()).isGroupAvailable(chatId)) {
                    try {
                        EMClient.getInstance().groupManager().joinGroup(chatId);
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                        return e.getErrorCode();
                    }
                }
                return JOIN_SUCCESS_CODE;
            }
        };
        TaskCallback<Integer> callback = new TaskCallback<Integer>() {
            @Override
            public void onComplete(Integer code) {
                if (ImageLoader2.isFinishing(CourseChatActivity.this)) {
                    return;
                }
                // Code 604 shows a toast and closes the screen, success loads the group, and any
                // other code is ignored. Nothing happens once the activity is finishing.
                if (code.intValue() == 604) {
                    ToastUtils2.showText(CourseChatActivity.this, "群聊人数已满，无法加入该群聊");
                    finish();
                } else if (code.intValue() == JOIN_SUCCESS_CODE) {
                    fetchGroupInfo(chatId);
                }
            }

            @Override
            public void onError(Throwable error) {
            }
        };
        TaskExecutor.getInstance().execute(task, executor).setCallback(callback);
    }

    /**
     * A non-teacher's role is queried with getVoiceShowStatus as the body converter. Roles 1 or 3
     * upgrade the user to teacher, show the cast panel and try to start casting. Users who are
     * already teachers try to start casting directly.
     */
    private void checkTeacherRole() {
        if (chatCourseInfo == null) {
            return;
        }
        if (!chatCourseInfo.isTeacher()) {
            String url = ApiUrls2.clazzRoleUrl(this, chatCourseInfo.classid);
            ApiClients.newBuilder().converter(new ResponseConverter<Result>() {
                @Override
                public Result convert(ResponseBody body) throws IOException {
                    return getVoiceShowStatus(body.string());
                }
            }).baseUrl(ServerUrls.API_BASE_URL).create(CourseApi.class).getClazzRole(url).observe(this, new Observer<Resource2<Result>>() {
                @Override
                public void onChanged(@Nullable Resource2<Result> resource2) {
                    if (!resource2.isLoading()) {
                        if (resource2.isSuccess()) {
                            if (resource2 != null && resource2.data != null) {
                                int role = (Integer) resource2.data.getData();
                                if (role == 1 || role == 3) {
                                    chatCourseInfo.setIsTeacher(true);
                                    updateScreenCastState(2);
                                    isBluetoothHeadsetConnected();
                                }
                            }
                        } else {
                            resource2.isError();
                        }
                    }
                }
            });
        } else {
            isBluetoothHeadsetConnected();
        }
    }

    /**
     * Rebuilds relatedCourses from the chat's course list. Only courses found in the local cache
     * and different from the current course are kept. For example, with current course A and a
     * list of A, B and C where only B is cached, the result is [B]. A status of 1 with an empty
     * list leaves relatedCourses empty.
     */
    private void dispatchPendingEvents() {
        courseDataRepository.fetchCourseList(chatCourseInfo.getChatid()).observe(this, new Observer<Resource2<Result<List<CourseData>>>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result<List<CourseData>>> resource2) {
                if (resource2.isSuccess()) {
                    Result<List<CourseData>> result = resource2.data;
                    if (result != null) {
                        int statusCode = result.getStatus();
                        if (statusCode == 1) {
                            relatedCourses.clear();
                            List<CourseData> courseDataList = result.getData();
                            if (CommonUtils2.isAnyCollectionEmpty(courseDataList)) {
                                return;
                            }
                            for (CourseData course : courseDataList) {
                                BaseGearBean courseInfo = courseGearRepository.findCourseWithClazzes(course.getCourseid());
                                if (courseInfo != null && !StringUtils3.isEqual(courseInfo.id, chatCourseInfo.getCourseid())) {
                                    ((List) relatedCourses).add(courseInfo);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void updateTitleLayout() {
        showJoinButton();
    }

    /**
     * The detail button is hidden only in online lessons for users who are not teachers or have no
     * course info.
     */
    @Override
    public void showJoinButton() {
        detailButton.setVisibility((isOnlineLesson && (chatCourseInfo == null || !chatCourseInfo.isTeacher())) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void fetchGroupInfo(final String emGroupId) {
        // A one-element array lets the background task record the SDK error code for the callback,
        // which runs after the task returns.
        final int[] errorHolder = {0};
        TaskCallback<EMGroup> callback = new TaskCallback<EMGroup>() {
            @Override
            public void onError(Throwable error) {
            }

            @Override
            public void onComplete(EMGroup emGroup) {
                if (ImageLoader2.isFinishing(CourseChatActivity.this)) {
                    return;
                }
                // onGroupLoaded is called even for a null group; it only runs the base handling
                // then.
                onGroupLoaded(emGroup);
                if (emGroup != null) {
                    showJoinButton();
                } else {
                    // With no group, code 602 leads to one rejoin attempt. Codes 605 and 600 show
                    // a toast, delete the local conversation with its messages, drop it from the
                    // forward history and close the screen. Other codes do nothing.
                    if (errorHolder[0] == 605 || errorHolder[0] == 602 || errorHolder[0] == 600) {
                        if (errorHolder[0] == 602) {
                            // Another join is attempted only once per screen.
                            if (!rejoinAttempted) {
                                rejoinAttempted = true;
                                joinGroupIfNeeded();
                            }
                            return;
                        }
                        ToastUtils2.showText(CourseChatActivity.this, "群聊已解散");
                        EMClient.getInstance().chatManager().deleteConversation(emGroupId, true);
                        new ForwardHistoryManager().removeConversation(CourseChatActivity.this, chatId);
                        finish();
                    }
                }
            }
        };
        BackgroundTask<EMGroup> task;
        task = new BackgroundTask<EMGroup>() {
            @Override
            public EMGroup doInBackground() {
                try {
                    EMGroup group = ChatManager.fetchGroup(emGroupId);
                    ChatManager.saveGroupInfo(group);
                    return group;
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    errorHolder[0] = e.getErrorCode();
                    return null;
                }
            }
        };
        TaskExecutor.getInstance().execute(task, executor).setCallback(callback);
    }

    @Override
    public boolean sendMessage3(EMMessage message, Attachment attachment, boolean needShow) {
        // Feedback-mode messages carry the "isStuFeedback" flag and online-lesson messages carry
        // "isOnlineLesson"; both also set "em_ignore_notification" to true.
        if (isFeedbackActiveForTeacher(activeId, stuFeedbackEnabled)) {
            message.setAttribute("em_ignore_notification", true);
            message.setAttribute("isStuFeedback", stuFeedbackEnabled);
        }
        if (isOnlineLesson) {
            message.setAttribute("em_ignore_notification", true);
            message.setAttribute("isOnlineLesson", true);
        }
        return super.sendMessage3(message, attachment, needShow);
    }

    /**
     * Needs a class id. A cached class is applied directly and can only upgrade the user to
     * teacher for roles 1 to 3. With no cached class, the course info is fetched from the server
     * and goes through applyCourseInfo.
     */
    private void loadAtMeMessages() {
        if (chatCourseInfo == null || StringUtils3.isBlank(chatCourseInfo.getClassid())) {
            return;
        }
        ClazzCacheRepository.getInstance(this).getClazzLiveData(chatCourseInfo.getClassid()).observe(this, new Observer<Clazz>() {
            @Override
            public void onChanged(@Nullable Clazz clazz) {
                if (clazz == null) {
                    CourseInfoRepository.getInstance().loadCourseInfo(chatCourseInfo.getCourseid(), chatCourseInfo.getClassid()).observe(CourseChatActivity.this, new Observer<Resource2<DataModel<CourseInfo>>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<DataModel<CourseInfo>> dataModelResource2) {
                            if (dataModelResource2.isSuccess()) {
                                DataModel<CourseInfo> courseInfoDataModel = dataModelResource2.data;
                                if (courseInfoDataModel != null) {
                                    CourseInfo courseInfo = courseInfoDataModel.getData();
                                    applyCourseInfo(courseInfo);
                                }
                            }
                        }
                    });
                } else {
                    applyClazzInfo(clazz);
                    if (chatCourseInfo != null && !chatCourseInfo.isTeacher() && clazz.course != null) {
                        int role = clazz.course.role;
                        if (role == 1 || role == 2 || role == 3) {
                            chatCourseInfo.setIsTeacher(true);
                            updateScreenCastState(2);
                        }
                    }
                }
            }
        });
    }

    /**
     * When the screen closes in feedback mode, a final panel message is sent with last argument 0,
     * where starting casting used 1.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        courseUserInfo = null;
        showUnreadBanner();
    }

    private void showUnreadBanner() {
        if (isFeedbackActiveForTeacher(activeId, stuFeedbackEnabled)) {
            ClassCastScreenManager.getInstance().sendPanelMessage(CourseChatActivity.this, chatId, 1, AccountManager.getInstance().getAccount().getPuid(), castStartTime, activeStartTime, 0);

            updateScreenCastState(1);
        }
    }

    /**
     * Besides the base handling, the static chatCourseInfo is stored as JSON under
     * "sp_live_course_info", whatever JSON was passed in.
     */
    @Override
    public void saveLiveCourseInfo(String chatCourseInfoJson) {
        super.saveLiveCourseInfo(chatCourseInfoJson);
        SharedPrefs.putString(this, "sp_live_course_info", JsonParser.getInstance().toJson(chatCourseInfo));
    }

    /**
     * Builds the group JSON handed to the profile screen: chat id, course name and, if the owner
     * is a known contact, the owner's name and puid. Exceptions are swallowed, so fields added
     * before a failure are still returned.
     */
    private String openWebViewer() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("chatId", groupInfo.getGroupId());
            jsonObject.put("chatName", chatCourseInfo == null ? "" : chatCourseInfo.getCoursename());
            ContactPersonInfo personInfo = contactManager.findContact(groupInfo.getOwner());
            if (personInfo != null) {
                jsonObject.put("groupOwner", personInfo.getShowName());
                jsonObject.put("groupOwnerPuid", personInfo.getPuid());
            }
        } catch (Exception e) {
        }
        return jsonObject.toString();
    }

    /**
     * Tapping the title or subtitle opens the course-square page when the course has one, or else
     * the teacher or student course view. The end button opens the end-activity dialog.
     */
    @Override
    public void onClick(View v) {
        if (v == titleView || v == subtitleView) {
            if (chatCourseInfo != null) {
                if (chatCourseInfo.getIsCourseSquare() == 1) {
                    WebHookManager.getInstance().getLauncher().open(this,
                            new WebLink().setToolbarType(2).setTitle(chatCourseInfo.getCoursename()).
                                    setUrl(chatCourseInfo.getCourseSquareUrl()));
                } else {
                    if (chatCourseInfo.isTeacher()) {
                        CourseLauncher.openCourse(this, JsonParser.getInstance().toJson(chatCourseInfo));
                    } else {
                        CourseLauncher.openStudentCourse(this, JsonParser.getInstance().toJson(chatCourseInfo));
                    }
                }
            }
        } else if (v == screenCastController) {
            markConversationRead();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Parses the first element of the "data" array into a Clazz and returns null for empty input,
     * a missing array or an empty array. The nested course list is read with optString, so it may
     * be a JSON string or an array, and only its first course is kept. That course's role is set
     * from "isteacher".
     */
    @SuppressWarnings("unchecked")
    public static Clazz copyFileToCache(String rawData) {
        if (StringUtils3.isEmpty(rawData)) {
            return null;
        }
        Clazz clazz = null;
        try {
            JSONObject raw = new JSONObject(rawData);
            JSONArray array = raw.optJSONArray("data");
            if (array != null && array.length() > 0) {
                JSONObject data = (JSONObject) array.get(0);
                clazz = new Clazz();
                clazz.id = data.optString("id");
                clazz.chatid = data.optString("chatid");
                clazz.bbsid = data.optString("bbsid");
                clazz.name = data.optString("name");
                clazz.isfiled = data.optInt("isfiled");
                int roleType = data.optInt("isteacher");
                JSONObject courseObject = data.optJSONObject("course");
                if (courseObject != null) {
                    String coursesJson = courseObject.optString("data");
                    List<Course> courses = (List<Course>) JsonParser.getInstance().fromJson(coursesJson, new TypeToken<List<Course>>(){}.getType());
                    if (courses != null && courses.size() > 0) {
                        clazz.course = courses.get(0);
                        if (clazz.course != null) {
                            clazz.course.role = roleType;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return clazz;
    }

    /**
     * Online lessons get only the activity item. Course groups get course, homework (students
     * only), check-in and write. Since && binds before ||, check-in appears for teachers or
     * whenever hasCheckInTask is set. For example, a student with a check-in task gets course,
     * homework, check-in and write. Other chats get only the course item.
     */
    private void fetchFollowState() {
        List<AttachItem> inputMenu = new ArrayList<>();
        if (isOnlineLesson) {
            EventBus.getDefault().post(new TextHolderP(chatCourseInfo.getChatid()));
            showJoinButton();
            inputMenu.add(new AttachItem(R.string.mission_add, R.drawable.ic_class_chat_activity));
        } else if (isCourseGroup) {
            inputMenu.add(new AttachItem(R.string.btn_text_course, R.drawable.ic_class_chat_course));
            if (chatCourseInfo != null && !chatCourseInfo.isTeacher()) {
                inputMenu.add(new AttachItem(R.string.course_homework, R.drawable.ic_class_chat_homework));
            }
            if (chatCourseInfo != null && chatCourseInfo.isTeacher() || hasCheckInTask) {
                inputMenu.add(new AttachItem(R.string.btn_text_check_in, R.drawable.ic_class_chat_clock_in));
            }
            inputMenu.add(new AttachItem(R.string.btn_text_write, R.drawable.icon_course_write));
        } else {
            inputMenu.add(new AttachItem(R.string.btn_text_course, R.drawable.ic_class_chat_course));
        }

        chatInputView.showCourseButtons(inputMenu);
    }

    /**
     * Builds a received group text message with a fixed text body and the attachment serialized as
     * JSON under "attachment". Its timestamp is set two seconds before now.
     */
    private EMMessage buildAttachmentMessage(String from, Attachment model) {
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        EMTextMessageBody textBody = new EMTextMessageBody("欢迎使用");
        try {
            JSONObject obj = new JSONObject(JsonParser.getInstance().toJson(model));
            message.setAttribute("attachment", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.addBody(textBody);
        message.setFrom(from);
        message.setTo(chatId);
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.setMsgTime(System.currentTimeMillis() - 2 * 1000);
        return message;
    }

    @Override
    public void handleCmdMessage(EMMessage message) {
        EMCmdMessageBody body = (EMCmdMessageBody) message.getBody();
        String action = body.action();
        // A user entering the course adds a type-2 tip for teachers, but only for the current
        // chat. A user leaving adds a type-3 tip for teachers without the current-chat check. Both
        // use the sender and its "defalutName" attribute.
        if ("CMD_ENTER_INTO_COURSE".equals(action)) {
            if (isCurrentChat(message) && isSelfSender()) {
                ChatMessageTip msgTip = new ChatMessageTip();
                msgTip.setType(2);
                msgTip.setShowUserId(message.getFrom());
                msgTip.setShowDefaultUserName(message.getStringAttribute("defalutName", null));
                ChatManager.importMessage(ChatMessageTipBuilder.build(message, msgTip));
                dismissWindows();
            }
        }
        else if ("CMD_EXIT_COURSE".equals(action)) {
            if (isSelfSender()) {
                ChatMessageTip msgTip = new ChatMessageTip();
                msgTip.setType(3);
                msgTip.setShowUserId(message.getFrom());
                msgTip.setShowDefaultUserName(message.getStringAttribute("defalutName", null));
                ChatManager.importMessage(ChatMessageTipBuilder.build(message, msgTip));
                dismissWindows();
            }
        } else {
            super.handleCmdMessage(message);
        }
    }

    @Override
    public HashMap buildUidsParams(JSONArray uidsArray) {
        // The map's single "data" entry is a JSON string with the uids, general 1, the chat id and
        // the course info. If building the JSON fails, the map is returned empty.
        HashMap params = new HashMap();
        try {
            JSONObject uidsJson = new JSONObject();
            uidsJson.put("uids", uidsArray);
            uidsJson.put("general", 1);
            uidsJson.put("chatid", chatId);
            uidsJson.put("courseInfo", new JSONObject(JsonParser.getInstance().toJson(chatCourseInfo)));
            params.put("data", uidsJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Maps the attach-panel ids to their web tools or screens. Every target except super reads
     * chatCourseInfo without a null check.
     */
    @Override
    public void onEmojiPageChanged(int id) {
        if (id == R.string.attach_sign_in) {
            getClipboardImagePath();
        } else if (id == R.string.attach_vote) {
            buildMemberContacts();
        } else if (id == R.string.attach_discuss_mission) {
            openContactSelector();
        } else if (id == R.string.course_task_work) {
            buildChatInfoJson();
        } else if (id == R.string.attach_sel_person) {
            getCachedReplyMessage();
        } else if (id == R.string.attach_preemptive_answer) {
            getImageCacheDir();
        } else if (id == R.string.attach_vote_question) {
            getCachedMessage();
        } else if (id == R.string.attach_grade) {
            clearCachedMessages();
        } else if (id == R.string.attach_missions) {
            getConversation2();
        } else if (id == R.string.course_exam) {
            checkPermissionAndStartRecord();
        } else if (id == R.string.attach_test_mission) {
            getFileOption();
        } else {
            super.onEmojiPageChanged(id);
        }
    }

    /**
     * Each menu entry opens a course page picked by the teacher flag. The popup is placed at the
     * top right, 8 dp and 64 dp from the edges, and registered with PopupManager.
     */
    private void showMoreMenu(View view) {
        NotePopupMenu notePopupMenu = new NotePopupMenu();
        final WebLauncher webLauncher = WebLauncher.getInstance();
        notePopupMenu.setListener(new NotePopupMenu.NoteMenuListener() {
            @Override
            public void onCatalogClick() {
                if (chatCourseInfo.isTeacher()) {
                    CourseLauncher.openCourse(CourseChatActivity.this, JsonParser.getInstance().toJson(chatCourseInfo));
                } else {
                    CourseLauncher.openStudentCourse(CourseChatActivity.this, JsonParser.getInstance().toJson(chatCourseInfo));
                }
            }

            @Override
            public void onQaClick() {
                String title = "答疑";
                String url = ApiUrls.questionAnswerUrl();
                url = String.format(url, chatCourseInfo.getCourseid());
                webLauncher.open(CourseChatActivity.this, title, 2, url);
            }

            @Override
            public void onHomeworkClick() {
                if (chatCourseInfo.isTeacher()) {
                    String title = "已发放";
                    String url = ApiUrls.teacherWorkUrl();
                    url = String.format(url, chatCourseInfo.getCourseid());
                    webLauncher.open(CourseChatActivity.this, title, 2, url);
                } else {
                    String title = "作业";
                    String url = ApiUrls.studentWorkUrl();
                    url = String.format(url, chatCourseInfo.getCourseid(), chatCourseInfo.getClassid());
                    webLauncher.open(CourseChatActivity.this, title, 2, url);
                }
            }

            @Override
            public void onCourseInfoClick() {
            }

            @Override
            public void onResourceClick() {
                String title = getString(R.string.topiclist_item_material);
                String url = ApiUrls.phoneDataClassUrl(chatCourseInfo.getCourseid(), chatCourseInfo.getClassid());
                webLauncher.open(CourseChatActivity.this, title, 2, url);
            }

            @Override
            public void onManageClick() {
                Intent results = new Intent(CourseChatActivity.this, CourseMemberFragment.class);
                results.putExtra("courseInfo", chatCourseInfo);
                startFragmentForResult(results, 65316);
            }

            @Override
            public void onNoticeClick() {
                Intent intent = new Intent(CourseChatActivity.this, NoticeListActivity.class);
                intent.putExtra("courseId", chatCourseInfo.getCourseid());
                startActivity(intent);
            }

            @Override
            public void onDiscussClick() {
                if (chatCourseInfo == null) {
                    return;
                }
                Course course = new Course();
                course.id = chatCourseInfo.getCourseid();
                course.teacherfactor = chatCourseInfo.getTeacherfactor();
                course.name = chatCourseInfo.getCoursename();
                course.imageurl = chatCourseInfo.getImageUrl();
                course.classscore = chatCourseInfo.getClassscore();
                Clazz clazz = new Clazz();
                clazz.id = chatCourseInfo.getClassid();
                clazz.bbsid = chatCourseInfo.getBbsid();
                clazz.chatid = chatCourseInfo.getChatid();
                List<Clazz> clazzes = new ArrayList<>();
                clazzes.add(clazz);

                // Builds a single-class list from chatCourseInfo so the topic list opens for this
                // class only.
                Intent intent = GroupNavigator.createCourseTopicListIntentNoDiscuss(CourseChatActivity.this, null, chatCourseInfo.getBbsid(), null, course, 0, 0, clazzes);
                startActivity(intent);
            }

            @Override
            public void onExamClick() {
                if (chatCourseInfo.isTeacher()) {
                    String title = "已发放";
                    String url = ApiUrls.teacherExamUrl();
                    url = String.format(url, chatCourseInfo.getCourseid());
                    webLauncher.open(CourseChatActivity.this, title, 2, url);
                } else {
                    String title = getString(R.string.course_exam);
                    String url = ApiUrls.studentExamUrl();
                    url = String.format(url, chatCourseInfo.getCourseid(), chatCourseInfo.getClassid());
                    webLauncher.open(CourseChatActivity.this, title, 2, url);
                }
            }

            @Override
            public void onMembersClick() {
                Intent results = new Intent(CourseChatActivity.this, GroupMemberFragment2.class);
                results.putExtra(Codes.EXTRA_FROM, Codes.FROM_COURSE_CHAT);
                results.putExtra("imGroupId", chatId);
                results.putExtra("courseInfo", chatCourseInfo);
                startFragment(results);
            }
        });
        PopupWindow popupWindow = notePopupMenu.createMenu(this, 2);
        popupWindow.showAtLocation(view, Gravity.TOP | Gravity.RIGHT, DisplayUtils.dp2px(this, 8), DisplayUtils.dp2px(this, 64));
        PopupManager c = PopupManager.getInstance();
        c.add(popupWindow);
    }

    /**
     * The last-message preview for this chat is a bracketed prefix followed by the course name.
     */
    @Override
    public String getLastPictureKeyValue() {
        if (chatCourseInfo != null) {
            return "[课程群聊]" + chatCourseInfo.getCoursename();
        } else {
            return super.getLastPictureKeyValue();
        }
    }

    /**
     * The banner is hidden first and only reshown for group chats not dismissed in this process.
     * HiddenChatIds.pendingIds is static, so a dismissal lasts until the process ends.
     */
    @Override
    public void showLiveNotice() {
        String chatId = this.chatId;
        noticeView.layout.setVisibility(View.GONE);
        if (!isGroupChat) {
            return;
        }
        if (HiddenChatIds.pendingIds.contains(chatId)) {
            return;
        }
        chatPresenterHelper.loadNoFinishActiveInfo(this, chatId, new DefaultTaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                if (result == null || ImageLoader2.isFinishing(CourseChatActivity.this)) {
                    return;
                }
                final NoFinishActiveInfo activeInfo = (NoFinishActiveInfo) result;
                // With one unfinished activity, tapping opens its live session when a viewer name
                // exists, or otherwise its link. With more than one, tapping opens the activity
                // list page. The banner hides on tap and also hides itself after 10 seconds.
                if (activeInfo != null && activeInfo.getCount() > 0) {
                    noticeView.layout.setVisibility(View.VISIBLE);
                    String message = String.format("您近期有%d个未查看活动，点击查看", activeInfo.getCount());
                    noticeView.textView.setText(message);
                    noticeView.layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (activeInfo.getCount() == 1) {
                                LiveParams params = activeInfo.getDescription();
                                if (params != null && !StringUtils3.isBlank(params.getViewerName())) {
                                    openSession(JsonParser.getInstance().toJson(params));
                                    ContactPersonInfo info = new ContactPersonInfo();
                                    info.setName(params.getUserName());
                                    info.setPic(params.getIconUrl());
                                } else if (!StringUtils3.isBlank(activeInfo.getHref())) {
                                    openWebPage(activeInfo.getHref(), null, 65348);
                                }
                            } else {
                                final String url = ApiUrls2.activeListUrl(CourseChatActivity.this.chatId, 2);
                                openWebPage(url, null, 65348);
                            }
                            noticeView.layout.setVisibility(View.GONE);
                        }
                    });
                    noticeView.closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            noticeView.layout.setVisibility(View.GONE);
                            HiddenChatIds.pendingIds.add(CourseChatActivity.this.chatId);
                        }
                    });
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            noticeView.layout.setVisibility(View.GONE);
                        }
                    }, 10000);
                }
            }
        });
    }

    /**
     * Like the other web-tool helpers below, this fills a URL template in the order of its
     * placeholders and opens it in the common web viewer with client tools on and toolbar type 2.
     */
    private void getCachedMessage() {
        WebViewerParams launchHook = new WebViewerParams();
        String url = ApiUrls.voteQuestionUrl();
        url = String.format(url, chatCourseInfo.courseid, chatCourseInfo.classid, AccountManager.getInstance().getAccount().getPuid(), AccountManager.getInstance().getAccount().getUid(), 1, 0);
        launchHook.setUrl(url);
        launchHook.setUseClientTool(1);
        launchHook.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", launchHook);
        startActivity(intent);
    }

    private void getCachedReplyMessage() {
        WebViewerParams launchHook = new WebViewerParams();
        String url = ApiUrls.selectPersonUrl();
        url = String.format(url, chatCourseInfo.courseid, chatCourseInfo.classid, 1, AccountManager.getInstance().getAccount().getPuid(), "", 0);
        launchHook.setUrl(url);
        launchHook.setUseClientTool(1);
        launchHook.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", launchHook);
        startActivity(intent);
    }

    private void getImageCacheDir() {
        WebViewerParams launchHook = new WebViewerParams();
        String url = ApiUrls.preemptiveAnswerUrl();
        url = String.format(url, chatCourseInfo.courseid, chatCourseInfo.classid, 1, AccountManager.getInstance().getAccount().getPuid(), "", 0);
        launchHook.setUrl(url);
        launchHook.setUseClientTool(1);
        launchHook.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", launchHook);
        startActivity(intent);
    }

    private void clearCachedMessages() {
        WebViewerParams launchHook = new WebViewerParams();
        String url = ApiUrls.gradeUrl();
        url = String.format(url, chatCourseInfo.courseid, chatCourseInfo.classid, 1, AccountManager.getInstance().getAccount().getPuid(), "", 0);
        launchHook.setUrl(url);
        launchHook.setUseClientTool(1);
        launchHook.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", launchHook);
        startActivity(intent);
    }

    /**
     * Unlike the other helpers, this uses a prebuilt URL and opens it in WebAppViewerActivity.
     */
    private void getConversation2() {
        WebViewerParams launchHook = new WebViewerParams();
        String url = ApiUrls.missionsUrl(chatCourseInfo.courseid, chatCourseInfo.classid);
        launchHook.setUrl(url);
        launchHook.setUseClientTool(1);
        launchHook.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", launchHook);
        startActivity(intent);
    }

    private void getClipboardImagePath() {
        WebViewerParams launchHook = new WebViewerParams();
        String url = ApiUrls.signInUrl();
        url = String.format(url, chatCourseInfo.courseid, chatCourseInfo.classid, AccountManager.getInstance().getAccount().getPuid(), 1, 0);
        launchHook.setUrl(url);
        launchHook.setUseClientTool(1);
        launchHook.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", launchHook);
        startActivity(intent);
    }

    private void getFileOption() {
        WebViewerParams launchHook = new WebViewerParams();
        String url = ApiUrls.testMissionUrl();
        url = String.format(url, chatCourseInfo.courseid, chatCourseInfo.classid, AccountManager.getInstance().getAccount().getPuid());
        launchHook.setUrl(url);
        launchHook.setUseClientTool(1);
        launchHook.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", launchHook);
        startActivity(intent);
    }

    private void buildMemberContacts() {
        WebViewerParams launchHook = new WebViewerParams();
        String url = ApiUrls.voteUrl();
        url = String.format(url, chatCourseInfo.courseid, chatCourseInfo.classid);
        launchHook.setUrl(url);
        launchHook.setUseClientTool(1);
        launchHook.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", launchHook);
        startActivity(intent);
    }

    /**
     * Finishes any existing instance before starting a new one with the caller's extras, so the
     * static course state belongs to a single screen.
     */
    public static void start(Context context, Intent intent) {
        AppManager.getInstance().finishActivity(CourseChatActivity.class);
        Intent chatIntent = new Intent(context, CourseChatActivity.class);
        chatIntent.putExtras(intent);
        context.startActivity(chatIntent);
    }

    /**
     * Acts only while the cast manager reports status 1 and the user is a teacher; otherwise the
     * panel is hidden. State 2 registers the keyboard listener and wires the panel buttons. Camera
     * and board toggles map option 2 to dispatch values 1 and 2, and any other option to 0.
     * Switches and stop send panel controls of type 0, 1 or -1.
     */
    public void updateScreenCastState(int state) {
        if (chatCourseInfo == null) {
            return;
        }
        final ClassCastScreenManager manager = ClassCastScreenManager.getInstance();
        if (manager.getStatus() == 1 && chatCourseInfo.isTeacher()) {
            screenCastState = state;
            if (state == 0) {
                screenCastScreenView.setVisibility(View.GONE);
            } else if (state == 2) {
                KeyboardUtils.addKeyboardListener(this, fullscreenListener);
                screenCastScreenView.setVisibility(View.VISIBLE);
                screenCastScreenView.setOnOptionListener(new ScreenCastController.OptionListener() {
                    @Override
                    public void onCameraStateChanged(int option) {
                        if (option == 2) {
                            ScreenCastServiceManager.getInstance().dispatchInt(1);
                        } else {
                            ScreenCastServiceManager.getInstance().dispatchInt(0);
                        }
                    }

                    @Override
                    public void onCameraSwitch(int option) {
                        ScreenCastServiceManager.getInstance().dispatchInt(0);
                        manager.sendPanelControl(1, chatId,
                                castStartTime, activeStartTime, 0, option);
                    }

                    @Override
                    public void onBoardStateChanged(int option) {
                        if (option == 2) {
                            ScreenCastServiceManager.getInstance().dispatchInt(2);
                        } else {
                            ScreenCastServiceManager.getInstance().dispatchInt(0);
                        }
                    }

                    @Override
                    public void onBoardSwitch(int option) {
                        ScreenCastServiceManager.getInstance().dispatchInt(0);
                        manager.sendPanelControl(1, chatId,
                                castStartTime, activeStartTime, 1, option);
                    }

                    @Override
                    public void onCastStop() {
                        ScreenCastServiceManager.getInstance().dispatchInt(0);
                        manager.sendPanelControl(1, chatId,
                                castStartTime, activeStartTime, -1, 2);
                    }
                });
            }
        } else {
            screenCastScreenView.setVisibility(View.GONE);
        }

    }

    /**
     * Hides the cast panel while the soft keyboard is shown and shows it again when the keyboard
     * closes.
     */
    public KeyboardUtils.ActivityCallback fullscreenListener = new KeyboardUtils.ActivityCallback() {
        @Override
        public boolean onKeyboardChanged(Activity activity, boolean visible, int height) {
            if (visible) {
                screenCastScreenView.setVisibility(View.GONE);
            } else {
                screenCastScreenView.setVisibility(View.VISIBLE);
            }
            return false;
        }
    };

    /**
     * Starts casting at most once per screen: in feedback mode it stores the start time, sends the
     * opening panel message with last argument 1 and shows the panel.
     */
    private void isBluetoothHeadsetConnected() {
        if (castStartTime > 0) {
            return;
        }
        if (isFeedbackActiveForTeacher(activeId, stuFeedbackEnabled)) {
            ClassCastScreenManager manager = ClassCastScreenManager.getInstance();
            castStartTime = System.currentTimeMillis();
            manager.sendPanelMessage(CourseChatActivity.this, chatId, 1, AccountManager.getInstance().getAccount().getPuid(), castStartTime, activeStartTime, 1);
            updateScreenCastState(2);
        }
    }

}
