package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.ui.MyChatGroupsActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.widget.TopicGridView;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.NoticeRemindInfo;
import com.elnoren.mobile.notify.widget.ViewNoticeReceiver;
import com.elnoren.mobile.torvilin.TorviLinParam;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.reminder.activity.AddRemindActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Mirror;
import com.elnoren.study.contacts.SelPersonInfo;
import com.fanzhou.common.AlbumItem;
import json.JsonParser;
import app.reader.net.ActivityUtils;
import app.widget.ToastUtils2;
import app.net.http2.DisplayUtils;
import app.base.popup.PopupManager;
import app.util2.CommonUtils2;
import app.api.ApiUrls2;
import app.media.AlbumDataManager;
import app.attachment.popup.AttachmentHelper;
import app.search.ui.BaseChatActivity;
import app.search.ui.KeyboardUtil;
import app.chat.adapter.AttachPopup;
import app.chat.adapter.ExpressionInputCallback;
import app.chat.adapter.SendRedPacketFragment;
import app.base2.Codes;
import app.base2.ThreadPools;
import app.group.select.GroupSelectorHelper;
import app.live.player.ClientToolUtil;
import notice.db.DraftNoticeDao;
import notice.db.NotifyHistoryDao;
import notice.folder.edit.NoticeItemAdapter;
import app.notice.popup.DraftMenuPopup;
import app.notice.popup.EditDraftMenuPopup;
import app.notify.util.NoticeReceiverJson;
import app.course.list.ResourceManager;
import app.voice.AudioRecordManager;
import app.core.editor.record.VoiceRecordFragment;
import app.util2.ImageLoader2;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import okhttp3.MultipartBody;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateNoticeActivity2 extends BaseChatActivity implements View.OnClickListener, ExpressionInputCallback, VoiceRecordFragment.RecordCallback {
    public static final int REQUEST_CODE_GROUP = 65320;
    public static final int REQUEST_ADD_REMIND = 62247;
    public String title;
    public static int imageCount = 0;
    public static final int DEFAULT_LIMIT = 100;

    public int sourceType; //通知的来源类型
    public int sourceMode; //通知的来源模式
    public int dragTo;

    public EditText contentEdit;

    public EditText titleEdit;
    public TextView hintView;
    public ViewNoticeReceiver noticeReceiver;
    public TextView sendButton;

    public Timer timer;
    public boolean isSending = false;
    public TopicGridView imageGrid;
    public boolean fromDraft;
    public String cacheKey;
    public int allowComments;

    //最多选择9张图
    public int maxImageCount = 9;
    public List<AlbumItem> selectedAlbums;
    public AlbumDataManager albumLoader;
    public AttachPopup albumHelper;
    public ImageView operationIcon;
    public String lastMediaPath;
    public AlbumItem pendingAlbumItem;
    public SharedPreferences preferences;
    public List<AlbumItem> albumItems;
    public SelPersonInfo receiverInfo = new SelPersonInfo();
    public SelPersonInfo ccInfo = new SelPersonInfo();
    public String pCode = "";

    public boolean isDraft;

    public Context context;
    public LoaderManager loaderManager;
    public ArrayList<NoticeInfo> replyNotices;
    public NoticeInfo replyNotice;
    public NoticeRemindInfo remindInfo;
    public int noticeType;

    public NoticeInfo notice;
    public NotifyHistoryDao presenter;
    public DraftNoticeDao attachmentPicker;
    public EditDraftMenuPopup exitDialog;
    public DraftMenuPopup audioRecorder;
    public boolean canChangeReceiver = true;
    public String tag;
    public String courseName;
    public int courseType = 0;
    public String courseId;
    public AttachmentHelper attachmentManager;
    public NoticeItemAdapter cloudHelper;
    public int circleSourceType;
    public ExecutorService executorService = Executors.newSingleThreadExecutor();
    public int doneMode;
    public int editMode;
    public int fromType;

    public Executor executor = ThreadPools.getFixedPool(2);
    public Handler delayHandler = new Handler();
    public String letterMode = "1";

    /**
     * Autosave runs on a Timer that starts after 1 s and repeats every 3 s. Each tick is posted to
     * the main handler because it reads EditText views.
     */
    public void startAutoSave() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                getMainHandler(CreateNoticeActivity2.this).post(new Runnable() {
                    @Override
                    public void run() {
                        // Once a save has been recorded, ticks more than 35 s after that saved
                        // time do nothing.
                        if (getSavedTime(CreateNoticeActivity2.this) > 0
                                && System.currentTimeMillis() - getSavedTime(CreateNoticeActivity2.this) > 35 * 1000) {
                            return;
                        }
                        // Only a notice with some content is saved: a receiver, a cc, non-blank
                        // title or body, pictures, or attachments. Among those, only one that
                        // differs from the saved state is written again, so unchanged drafts are
                        // not rewritten every 3 s.
                        if (getReceiver(CreateNoticeActivity2.this).getSize() > 0
                                || getCcReceiver(CreateNoticeActivity2.this).getSize() > 0
                                || !checkBlankText(CreateNoticeActivity2.this, titleEdit.getText().toString())
                                || !checkBlankText(CreateNoticeActivity2.this, contentEdit.getText().toString())
                                || getSelectedAlbums(CreateNoticeActivity2.this).size() > 0
                                || getUploadManager(CreateNoticeActivity2.this).getAttachments().size() > 0) {
                            if (!TextUtils.equals(getDraftId(CreateNoticeActivity2.this), titleEdit.getText().toString())
                                    || !TextUtils.equals(getNoticeOwner(CreateNoticeActivity2.this), contentEdit.getText().toString())
                                    || !hasSameSelection(getSelectedAlbums(CreateNoticeActivity2.this), getSelectedItems(CreateNoticeActivity2.this))
                                    || getUploadManager(CreateNoticeActivity2.this).isChanged()) {
                                saveNoticeInBackground(CreateNoticeActivity2.this, false);
                            }
                        }
                    }
                });
            }
        }, 1000, 3000);
    }


    public void openChatGroups() {
        Intent intent = new Intent(this, MyChatGroupsActivity.class);
        intent.putExtra(Codes.EXTRA_FROM, Codes.CODE_15);
        intent.putExtra("choiceModel", true);
        startActivityForResult(intent, 65348);
    }


    public void openWebGradeCreate() {
        WebViewerParams params = new WebViewerParams();
        final String url = "http://portal.example/newGrade/createGrade?&appType=2";
        params.setUrl(url);
        params.setUseClientTool(1);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_CODE_GROUP);
    }

    public void registerEventListener() {
        GroupSelectorHelper.getInstance().setGroupCallback(groupListener);
        GroupSelectorHelper.startSelectorDefault(this);
    }

    public void openWebShare() {
        if (ClientToolUtil.isBusy()) {
            ClientToolUtil.showTip(context);
            return;
        }
        if (VoiceCallManager.isInstanceActive()) {
            ToastUtils2.show(this, "正在语音通话，请稍后再试");
            return;
        }
        WebViewerParams params = new WebViewerParams();
        final String url = ApiUrls2.noteLiveUrl(this, 2);
        params.setUrl(url);
        params.setUseClientTool(1);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_CODE_GROUP);
    }

    public void openWebPostWithData() {
        WebViewerParams params = new WebViewerParams();
        final String url = ApiUrls2.productAnswerView(this, 2);
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setPostFields(buildPostFields());
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_CODE_GROUP);
    }

    public void openWebPostWithDataShare() {
        WebViewerParams params = new WebViewerParams();
        final String url = ApiUrls2.preAddQuestionUrl(this, 2);
        params.setUrl(url);
        params.setPostFields(buildPostFields());
        params.setUseClientTool(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_CODE_GROUP);
    }

    public void openAddRemind() {
        Intent intent = new Intent(this, AddRemindActivity.class);
        intent.putExtra("fromFlag", 1);
        startActivityForResult(intent, REQUEST_ADD_REMIND);
    }

    /**
     * The callback is set even when no selector intent is returned.
     */
    public void pickResource() {
        Intent intent = ResourceSelectorFragment.createSpecialChapterIntent(this);
        if (intent != null) {
            startActivityForResult(intent, 65319);
        }
        ResourceManager.getInstance().setCallback(resourceListener);
    }


    public void openWebAppWithData() {
        WebViewerParams params = new WebViewerParams();
        final String url = ApiUrls2.noticeSelectionViewUrl(this, 2);
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setPostFields(buildPostFields());
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_CODE_GROUP);
    }

    public void openWebFormWithData() {
        WebViewerParams params = new WebViewerParams();
        final String url = ApiUrls2.signViewUrl(this, 2);
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setPostFields(buildPostFields());
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_CODE_GROUP);


    }

    /**
     * Despite its name, this only starts voice recording.
     */
    public void reloadAttachments() {
        startVoiceRecording();
    }

    public void openWebVideoWithData() {
        WebViewerParams params = new WebViewerParams();
        final String url = ApiUrls2.preAddVoteUrl(this, 2);
        params.setUrl(url);
        params.setUseClientTool(2);
        params.setPostFields(buildPostFields());
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        // Uses request code 65318, unlike the other web pages, which share REQUEST_CODE_GROUP.
        startActivityForResult(intent, 65318);
    }

    /**
     * This clears the static imageCount and the shared selections so the next editor starts empty.
     * It also stops recording for this cacheKey and tears down the executor and group callbacks
     * before finishing.
     */
    @Override
    public void finish() {
        imageCount = 0;
        selectedAlbums.clear();
        albumItems.clear();
        receiverInfo.clear();
        ccInfo.clear();
        AudioRecordManager.stopIfSameKey(cacheKey);
        executorService.shutdownNow();
        GroupSelectorHelper.getInstance().clearCallbacks();
        super.finish();
    }

    public long getLastPictureTime() {
        return preferences.getLong("last_picture_time", 0);
    }

    /**
     * The web pages opened below receive the same single POST field, "data", holding
     * {"general":0}.
     */
    public HashMap<String, String> buildPostFields() {
        HashMap<String, String> result = new LinkedHashMap<>();
        try {
            JSONObject data = new JSONObject();
            data.put("general", 0);
            result.put("data", data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Reads the values used for forwarding. A passed-in SelPersonInfo replaces the cc list, not
     * the receivers.
     */
    public void readIntentExtras2() {
        canChangeReceiver = getIntent().getBooleanExtra("canChangeReceiver", true);

        title = getIntent().getStringExtra("title");
        SelPersonInfo receiver = (SelPersonInfo) getIntent().getParcelableExtra("selPersonInfo2");
        String remark = getIntent().getStringExtra("remark");
        if (!TextUtils.isEmpty(remark)) {
            contentEdit.setText(remark);
            contentEdit.requestFocus();
        }
        titleEdit.setText(title);
        if (receiver != null) {
            ccInfo = receiver;
        }
        // The receiver input is focused and the keyboard shown after 300 ms. This gives the views
        // time to settle first.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                noticeReceiver.leftReceiverView.input.setFocusable(true);
                KeyboardUtil.showKeyboard(noticeReceiver.leftReceiverView.input);
            }
        }, 300L);
        hintView.setText("转发");
    }


    /**
     * Offers the newest gallery picture as a quick attach. The popup is skipped if the picture is
     * no newer than the last one offered, or more than 10 minutes old (600,000 ms).
     */
    public void restoreCapturedPicture() {
        pendingAlbumItem = albumLoader.getLatestItem(this);
        if (pendingAlbumItem == null) return;
        final long lastTime = getLastPictureTime();
        final long latestTime = pendingAlbumItem.getTokenTime();
        if (pendingAlbumItem.getTokenTime() <= lastTime)
            return;
        final long currentTime = System.currentTimeMillis();
        if (currentTime - latestTime > 10 * 60 * 1000)
            return;
        // The token time is recorded before the path checks. A picture is therefore offered at
        // most once, even if it has no path.
        recordTokenTime(pendingAlbumItem.getTokenTime());
        String imagePath = pendingAlbumItem.getMediaPath();
        if (TextUtils.isEmpty(imagePath)) {
            imagePath = pendingAlbumItem.getMediaPath();
        }
        if (TextUtils.isEmpty(imagePath))
            return;
        ImageLoader2.with(this)
                .load(imagePath)
                .into(albumHelper.imageView);
        albumHelper.setImage(imagePath);
        saveLastPictureTime();
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ActivityUtils.isFinished(CreateNoticeActivity2.this))
                    return;
                // The popup is placed above the anchor by its height plus 135 dp and shown 300 ms
                // later. It is dismissed after 5.3 s, so it stays visible for about 5 s. Both
                // runnables return early if the activity has finished.
                int top = getDisabledMask(CreateNoticeActivity2.this).getHeight() + DisplayUtils.dipToPx(CreateNoticeActivity2.this, 135.0F);
                albumHelper.showAsDropDown(getDisabledMask(CreateNoticeActivity2.this), DisplayUtils.dipToPx(CreateNoticeActivity2.this, 12.0F), -top, Gravity.BOTTOM | Gravity.LEFT);
                PopupManager.getInstance().show(albumHelper);
            }
        }, 300L);
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ActivityUtils.isFinished(CreateNoticeActivity2.this))
                    return;
                albumHelper.dismiss();
            }
        }, 5300L);
    }

    public void openTorviLin() {
        Intent intent = new Intent(this, SendRedPacketFragment.class);
        TorviLinParam param = new TorviLinParam();
        param.setStype("5");

        intent.putExtra("attachs", param);
        intent.putExtra(Codes.EXTRA_FROM, Codes.CODE_28);
        startFragmentForResult(intent, 65346);
    }

    /**
     * Builds the multipart form for sending the notice. Every id list is comma-joined with the
     * trailing comma cut off, so ids {7, 9} become "7,9" and an empty set becomes "". The empty
     * value is still sent as a form part.
     */
    public MultipartBody.Builder buildSubmitBody() {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Receivers and cc are refreshed here first. The uid, puid and JSON helpers further down
        // read from these same objects.
        receiverInfo.updateData(true);
        ccInfo.updateData(true);
        Set<String> touids = getUidSetWithoutPuid();
        Set<String> topuids = getPuidSet();
        String uidStr = "";
        for (String str: touids) {
            uidStr += str + ",";
        }
        if (uidStr.length() > 0) {
            uidStr = uidStr.substring(0, uidStr.length() - 1);
        }
        builder.addFormDataPart("touids", uidStr);
        String puids = "";
        for (String str: topuids) {
            puids += str + ",";
        }
        if (puids.length() > 0) {
            puids = puids.substring(0, puids.length() - 1);
        }
        builder.addFormDataPart("topuids", puids);

        String tobbsIds = "", tocircles = "";
        Iterator<Group> it = receiverInfo.list_group.iterator();
        while (it.hasNext()) {
            Group group = it.next();
            // fromType picks which group id is used. When it is 1, groups go out as bbs ids in
            // tobbsids; otherwise they go out as group ids in tocircles. Only one of the two lists
            // is ever filled.
            final int fromType39 = this.fromType;
            if (fromType39 == 1) {
                tobbsIds += group.getBbsid() + ",";
            } else {
                tocircles += group.getId() + ",";
            }
        }
        if (tobbsIds.length() > 0) {
            tobbsIds = tobbsIds.substring(0, tobbsIds.length() - 1);
        }
        builder.addFormDataPart("tobbsids", tobbsIds);

        if (tocircles.length() > 0) {
            tocircles = tocircles.substring(0, tocircles.length() - 1);
        }
        builder.addFormDataPart("tocircles", tocircles);

        // For notice type CODE_39 the circle list is also sent as circleId and the notice is
        // marked as a transfer. The same type also leaves out replyFloor, users, letter_mode,
        // orderly_receive and the course_activity fields below.
        if (noticeType == Codes.CODE_39) {
            builder.addFormDataPart("circleId", tocircles);
            builder.addFormDataPart("transfer","1");
        }

        String toclazzids = "";
        // Copying into a HashSet drops duplicate Clazz entries before joining. The order of the
        // ids is therefore not preserved.
        Iterator<Clazz> itc = new HashSet<>(receiverInfo.list_clazz).iterator();
        while (itc.hasNext()) {
            toclazzids += itc.next().id + ",";
        }
        if (toclazzids.length() > 0) {
            toclazzids = toclazzids.substring(0, toclazzids.length() - 1);
        }
        builder.addFormDataPart("toclazzids", toclazzids);
        builder.addFormDataPart("todeptids", NoticeReceiverJson.toDeptJson(receiverInfo));
        builder.addFormDataPart("tozhuantiids", NoticeReceiverJson.toPersonIdJson(receiverInfo));
        builder.addFormDataPart("uid", AccountManager.getInstance().getAccount().getUid());
        builder.addFormDataPart("puid", AccountManager.getInstance().getAccount().getPuid());
        builder.addFormDataPart("title", titleEdit.getText().toString());
        builder.addFormDataPart("content", contentEdit.getText().toString());

        builder.addFormDataPart("pcode", pCode);
        List<String> replyNoticeIds = new ArrayList<>();
        // replyNotices must not be null, or this loop throws.
        for (NoticeInfo r : replyNotices) {
            replyNoticeIds.add(r.getId() + "");
        }
        // After reversing, replyFloor lists the reply chain from last to first. Index 0 of the
        // reversed list, the last reply notice, is sent as replyNoticeId. For replies [3, 5, 8]
        // this gives replyFloor "8,5,3" and replyNoticeId "8".
        Collections.reverse(replyNoticeIds);
        String ids = "";
        for (String str : replyNoticeIds) {
            ids += str + ",";
        }
        if (ids.length() > 0) {
            ids = ids.substring(0, ids.length() - 1);
        }
        if (noticeType != Codes.CODE_39) {
            builder.addFormDataPart("replyFloor", ids);
        }

        if (!CommonUtils2.isAnyCollectionEmpty(replyNoticeIds)) {
            builder.addFormDataPart("replyNoticeId", "" + replyNoticeIds.get(0));
        }
        // Reminder fields are only sent when a reminder was set. Each value is turned into a
        // string, so unset numbers go out as their default text.
        if (remindInfo != null) {
            builder.addFormDataPart("send_msg_sms", "" + remindInfo.getSend_msg_sms());
            builder.addFormDataPart("send_msg_time", "" + remindInfo.getSend_msg_time());
            builder.addFormDataPart("send_msg_email", "" + remindInfo.getSend_msg_email());
            builder.addFormDataPart("send_email_time", "" + remindInfo.getSend_email_time());
            builder.addFormDataPart("send_msg_voice", "" + remindInfo.getSend_msg_voice());
            builder.addFormDataPart("send_voice_time", "" + remindInfo.getSend_voice_time());
            builder.addFormDataPart("send_msg_app", "" + remindInfo.getSend_msg_app());
            builder.addFormDataPart("send_app_time", "" + remindInfo.getSend_app_time());
            builder.addFormDataPart("send_msg_wx", "" + remindInfo.getSend_msg_wx());
            builder.addFormDataPart("send_wx_time", "" + remindInfo.getSend_wx_time());
        }
        if (noticeType != Codes.CODE_39) {
            builder.addFormDataPart("users", NoticeReceiverJson.toPersonJson(receiverInfo));
        }
        builder.addFormDataPart("tochatids", NoticeReceiverJson.toChatGroupJson(receiverInfo));
        builder.addFormDataPart("tocc", NoticeReceiverJson.toReceiverJson(ccInfo));
        if (fromType == 1 && noticeType != Codes.CODE_39) {
            builder.addFormDataPart("flag", "course_activity");
            builder.addFormDataPart("noticeTarget", NoticeReceiverJson.toClassJson(receiverInfo));
        }
        // Resolving source_type and tag is a chain of overrides. A course id wins over everything
        // and forces source type "14" with a course tag. Failing that, an explicit tag is used,
        // and it keeps this activity's sourceType only if the tag contains "circleId". Failing
        // that, the loaded notice's values apply. Otherwise a new notice defaults to "1000",
        // unless it came from a draft or sourceMode is 1.
        String sourceType = "" + this.sourceType;
        String tag = "";
        if (notice != null) {
            sourceType = notice.getSourceType() + "";
            if (!TextUtils.isEmpty(notice.getTag())) {
                tag = notice.getTag();
            }
        } else {
            if (!(fromDraft || sourceMode == 1)) {
                sourceType = "1000";  //默认
            }
        }
        if (!TextUtils.isEmpty(courseId)) {
            if (courseType == 1) {
                // courseType 1 picks the "fyjxcourseId" prefix; any other value uses "courseId".
                // For example, course 42 gives "fyjxcourseId42" or "courseId42".
                tag = "fyjxcourseId" + courseId;
            } else {
                tag = "courseId" + courseId;
            }
            sourceType = "14";
        } else if (!TextUtils.isEmpty(this.tag)) {
            tag = this.tag;
            if (this.tag.contains("circleId")) {
                sourceType = this.sourceType + "";
            }
        }
        if (!TextUtils.isEmpty(sourceType)) {
            builder.addFormDataPart("source_type", sourceType);
        }
        if (!TextUtils.isEmpty(tag)) {
            builder.addFormDataPart("tag", tag);
        }
        Mirror mirror = AccountManager.getInstance().getAccount().getUnitConfigInfo().getMirror();
        // If the account has no mirror, moocUrl is an empty string. It is only sent for courseType
        // 1.
        String moocUrl = mirror != null ? mirror.getMoocDomain() : "";
        if (courseType == 1) {
            builder.addFormDataPart("moocUrl", moocUrl);
        }
        List<Attachment> attachmentList = attachmentManager.getAttachments();
        if (!CommonUtils2.isAnyCollectionEmpty(attachmentList)) {
            builder.addFormDataPart("attachment", JsonParser.getInstance().toJson(attachmentList));
        }
        if (noticeType != Codes.CODE_39) {
            builder.addFormDataPart("letter_mode", letterMode);
            builder.addFormDataPart("orderly_receive", NoticeReceiverJson.toNoticeReceiverJson(receiverInfo));
        }
        builder.addFormDataPart("allow_comments", allowComments + "");
        appendSelectedAlbums(builder, selectedAlbums);
        return builder;
    }

}
