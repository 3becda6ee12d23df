package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.Knowledge;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.misavio.ui.SelClazzReceiverActivity;
import com.elnoren.mobile.misavio.ui.SelTeacherReceiverActivity;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.group.widget.TopicGridView;
import com.elnoren.mobile.note.ui.NoteLinkerActivity;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.NoticeRemindInfo;
import com.elnoren.mobile.notify.viewmodel.NoticeViewModel;
import com.elnoren.mobile.notify.widget.CreateNoticeListView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.common.PreviewConfig;
import app.lib.gallery.AlbumExtras;
import app.lib.util.InputMethodUtils;
import app.net.http2.StringUtils2;
import app.widget.ToastUtils2;
import app.util2.CommonUtils2;
import app.core.editor.record.VoiceRecordFragment;
import app.attachment.popup.AttachmentHelper;
import app.group.dynamic.request.NoteLauncher;
import app.study.mobile.attach.select.ResourceSelectFragment;
import app.search.ui.BaseChatActivity;
import app.callback.CourseChapterCallback;
import app.user.profile.RealNameHelper;
import app.study.mobile.course.CourseChapterLoader;
import app.chat.adapter.ExpressionInputCallback;
import app.chat.adapter.VoiceInputFragment;
import app.study.mobile.notice.NoticeTypes;
import app.peltemex.PelteMexPopup;
import notice.db.DraftNoticeDao;
import app.study.mobile.notify.popup.NoticeMenuPopup;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

public class CreateNoticeActivity2 extends BaseChatActivity implements View.OnClickListener, ExpressionInputCallback, VoiceRecordFragment.RecordCallback {

    public static String FRAGMENT_TAG_VOICE = "voice";//录音fragment

    public static final int REQUEST_CODE_ANSWER = 65348;
    public static final int REQUEST_CODE_FILE = 61224;
    public static final int REQUEST_CODE_ALBUM = 65367;

    public static final int MODE_DEFAULT = 1;
    public static final int REQUEST_CODE_ATTACHMENT = 65319;
    public static final int REQUEST_CODE_SELECT_CHAT = 65360;
    public static final int REQUEST_CODE_SELECT_ITEMS = 65361;
    public static final int REQUEST_CODE_PERSON = 65299;

    /**
     * Static state is shared by every instance of this activity.
     */
    public static int sCurrentState;

    public String tag;
    public String courseName;
    public String lastMediaPath;
    public String tempResult;
    public String courseId;

    public String cacheKey;
    public View bottomView;
    public TextView sendButton;
    public TextView titleView;
    public TextView attachView;
    public EditText contentEdit;
    public EditText titleEdit;
    public CreateNoticeListView receiverListView;
    public LoaderManager loaderManager;
    public Context context;
    public Bundle bundle;
    public AttachmentViewLayout attachmentLayout;
    public DraftNoticeDao draftDao;
    public NoticeMenuPopup menuPopup;
    public AttachmentHelper attachmentManager;
    public TopicGridView imageGrid;
    public NoticeInfo notice;
    public NoticeRemindInfo remindInfo;
    public List<AlbumItem> selectedAlbums;
    public List<AlbumItem> albumItems;
    public int fromType;
    public int noticeType;
    public int footerHeight;
    public int allowComments;
    /**
     * 是否正在发送
     */
    public boolean isSending = false;

    public boolean isSaved = false;

    public boolean canChangeReceiver = true;

    public boolean allowSend = true;

    public SharedPreferences preferences;
    public boolean isDraft;
    public long lastPictureTime;

    public TextView hintView;
    public AlbumItem pendingAlbumItem;

    public View loadingView;
    public TextView counterView;

    /**
     * The handler is created on the constructing thread, so posted panel updates run on the main
     * thread.
     */
    public Handler handler = new Handler();
    public SelPersonInfo receiverInfo = new SelPersonInfo();
    public SelPersonInfo ccInfo = new SelPersonInfo();
    public ArrayList<Attachment> attachments = new ArrayList<>();
    public int mode = 0;
    public List<ContactPersonInfo> contactList = new ArrayList<>();
    public List<Clazz> clazzList = new ArrayList<>();

    public NoticeInfo editingNotice;

    /**
     * These static helpers give other code and the anonymous callbacks access to private members
     * and fields of a given instance.
     */
    public static void triggerSendFailedDialog(CreateNoticeActivity2 activity) {
        activity.showSendFailedDialog();
    }

    public static void triggerUploadSetup(CreateNoticeActivity2 activity) {
        activity.setupUploadListener();
    }

    public static void triggerLocalFilePanel(CreateNoticeActivity2 activity) {
        activity.showLocalFilePanel();
    }

    public NoticeViewModel viewModel;

    public static void triggerSubmit(CreateNoticeActivity2 activity) {
        activity.submitNotice();
    }

    public static void triggerListHeightAdjust(CreateNoticeActivity2 activity) {
        activity.adjustListHeight();
    }

    public int maxImageCount = 9;
    public static AlbumItem getCurrentAlbumItem(CreateNoticeActivity2 activity) {return activity.pendingAlbumItem;}

    public static List getSelectedAlbums(CreateNoticeActivity2 activity) {return activity.selectedAlbums;}

    public boolean isHasAttachment = false;
    public boolean isAttachmentLoaded = false;
    public static void triggerRetry(CreateNoticeActivity2 activity) {
        activity.onSendClick();
    }

    public static NoticeInfo getNotice(CreateNoticeActivity2 activity) {
        return activity.notice;
    }

    public static boolean isAllowSend(CreateNoticeActivity2 activity) {
        return activity.allowSend;
    }

    public static CreateNoticeListView getReceiverListView(CreateNoticeActivity2 activity) {
        return activity.receiverListView;
    }

    public static List getSelectedPhotoPaths(CreateNoticeActivity2 activity) {
        return activity.mSelectedPhotoPaths;
    }

    public static View getBottomView(CreateNoticeActivity2 activity) {
        return activity.bottomView;
    }

    public static void triggerLoadNoticeInfo(CreateNoticeActivity2 activity) {
        activity.loadNoticeInfo();
    }

    public static int getMaxImageCount(CreateNoticeActivity2 activity) {
        return activity.maxImageCount;
    }

    public static NoticeRemindInfo getRemindInfo(CreateNoticeActivity2 activity) {
        return activity.remindInfo;
    }

    public static String getLetterMode(CreateNoticeActivity2 activity) {
        return activity.letterMode;
    }

    public static int getAllowComments(CreateNoticeActivity2 activity) {
        return activity.allowComments;
    }

    public static AttachmentHelper getAttachmentManager(CreateNoticeActivity2 activity) {
        return activity.attachmentManager;
    }

    public static LoaderManager getLoaderManager(CreateNoticeActivity2 activity) {
        return activity.loaderManager;
    }

    /**
     * On failure the user can either save the notice as a draft in the background or retry through
     * the normal send-click path.
     */
    private void showSendFailedDialog() {
        CustomerDialog dialog =new CustomerDialog(this);
        dialog.setMessageText("发送失败")
                .setCancelButton(getString(R.string.save_note_draft), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                saveNoticeInBackground(CreateNoticeActivity2.this,true);
            }
        }).setConfirmButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                triggerRetry(CreateNoticeActivity2.this);
            }
        });
        dialog.show();
    }

    public static TopicGridView getTopicGridView(CreateNoticeActivity2 activity) {return activity.imageGrid;}

    public List<String> mSelectedPhotoPaths = new ArrayList<>();

    private void setupUploadListener() {
        // Any attachment change refreshes the selection UI. The send button state is recomputed
        // once immediately.
        attachmentManager.bindAttachmentView(new AttachmentHelper.ChangeListener() {
            @Override
            public void onChanged() {
                refreshAfterChoose(CreateNoticeActivity2.this);
            }
        });
        updateSendButtonState();
    }

    public static void triggerPreviewConfigs(CreateNoticeActivity2 activity) {
        activity.applyPreviewConfigs();
    }

    private void applyPreviewConfigs() {
        // Null or empty selections are skipped. Each remaining item gets edit, replace and option
        // flags set to 1, and a PreviewConfig is created when the item has none.
        if (selectedAlbums == null || selectedAlbums.isEmpty()) {
            return;
        }
        for (AlbumItem item :
                selectedAlbums) {
            if (item == null) {
                continue;
            }
            PreviewConfig config = item.getConfig();
            if(config == null){
                config = new PreviewConfig();
            }
            config.setEdit(1);
            config.setReplace(1);
            config.setShowOpt(1);
            item.setConfig(config);
        }
    }

    private void openCloudPicker() {
        NoteLauncher.choosePictures(this, 65376, 65317, attachmentManager.getParcelableItems());
    }

    private void startBridgeWithFilter() {
        Intent intent = new Intent(this, ResourceSelectFragment.class);
        intent.putExtra("choiceModel", true);
        intent.putExtra("mSelectedFixedItemList", new ArrayList());
        intent.putExtra("selectedItems", new ArrayList());
        startFragmentForResult(intent, 65361);
    }

    public String letterMode = "1";

    private void startNoteLinker() {
        Intent intent = new Intent(this, NoteLinkerActivity.class);
        startActivityForResult(intent, REQUEST_CODE_FILE);
    }

    /**
     * Exposes canChangeReceiver under the name used by outside callers.
     */
    public static boolean isCanEdit(CreateNoticeActivity2 activity) {return activity.canChangeReceiver;}

    /**
     * A 1 px full-width footer view is added to the receiver list.
     */
    private void addFooterSpacer() {
        View spacer = new View(context);
        spacer.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1));
        receiverListView.addFooterView(spacer);
    }

    private void openCameraCapture() {
        // The camera is refused once the selected images reach maxImageCount (9 by default). It
        // also needs mounted external storage.
        if (selectedAlbums.size() >= maxImageCount) {
            ToastUtils2.showToast(this, getResources().getString(R.string.notice_picture_restriction));
            return;
        }
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            ToastUtils2.showToast(this, R.string.msg_no_sdcard);
            return;
        }
        JCameraConfig.JCameraConfigBuilder configBuilder=new JCameraConfig.JCameraConfigBuilder();
        configBuilder.maxImage(maxImageCount);
        // During an active voice call the camera is opened in a restricted configuration that
        // carries a busy message, instead of being blocked here.
        if(VoiceCallManager.isInstanceActive()){
            configBuilder.cameraId(257);
            configBuilder.singleOptMessage("正在语音通话，请稍后再试");
        }
        JCameraActivity.start2(CreateNoticeActivity2.this, configBuilder.build(), 65313);
    }

    private void startVoiceRecording() {
        if(VoiceCallManager.isInstanceActive()){
            ToastUtils2.showToast(this, "正在语音通话，请稍后再试");
            return;
        }
        Fragment oldRecordFragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_VOICE);
        if (oldRecordFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(oldRecordFragment);
        }
        VoiceRecordFragment recordFragment = new VoiceRecordFragment();
        Bundle bundle = new Bundle();
        // The cache key is passed as record_uuid so the recording is tied to this notice's cache
        // entry.
        bundle.putString("record_uuid", cacheKey);
        recordFragment.setArguments(bundle);
        recordFragment.setCallback(this);
        getSupportFragmentManager().beginTransaction().add(R.id.fl_footer_panel, recordFragment, FRAGMENT_TAG_VOICE).commitAllowingStateLoss();
        // Opening the recorder clears both attachment flags. isHasAttachment is what later makes
        // submit ask to discard a recording.
        isHasAttachment = false;
        isAttachmentLoaded = false;
        showFooterPanel();
    }

    private void showLocalFilePanel() {
        VoiceInputFragment inputFragment = new VoiceInputFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        bundle.putString("record_uuid", cacheKey);
        inputFragment.setArguments(bundle);
        inputFragment.setVoiceInputCallback(attachmentListener);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_footer_panel, inputFragment).commitAllowingStateLoss();
        // The local-file panel marks attachments as loaded but not pending, so submitting does not
        // prompt to discard.
        isHasAttachment = false;
        isAttachmentLoaded = true;
        showFooterPanel();
    }

    private void showFooterPanel() {
        InputMethodUtils.hideSoftInput(this, getCurrentFocus());
        // 等软键盘收起后再显示底部面板
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getFooterPanel(CreateNoticeActivity2.this).setVisibility(View.VISIBLE);
                getOperaPanel(CreateNoticeActivity2.this).setVisibility(View.VISIBLE);
                getPanelToggle(CreateNoticeActivity2.this).setImageResource(R.drawable.note_panel_close);
            }
        }, 200L);
        // The panel state is set right away, before the delayed views become visible. Code that
        // checks mPanelState therefore sees the open state during the delay.
        mPanelState = 101;
        hintView.setVisibility(View.GONE);
    }

    private void showFileSourcePopup() {
        PelteMexPopup popup = new PelteMexPopup();
        popup.init(this, getPcFileOptions());
        popup.showAtView(attachView);
        popup.setOnItemSelectListener(new PelteMexPopup.OnItemSelectListener() {
            @Override
            public void onSelected(String option) {
                // Options are matched by their localized string. Renaming either resource string
                // changes which branch a selection takes.
                if (StringUtils2.isEqual(option,
                        CreateNoticeActivity2.this.getResources().getString(R.string.pupop_window_local_file))) {
                    initData(CreateNoticeActivity2.this);
                } else if (StringUtils2.isEqual(option,
                        CreateNoticeActivity2.this.getResources().getString(R.string.pc_file))) {
                    openWebViewerNow(CreateNoticeActivity2.this);
                }
            }

            @Override
            public void onCancel() {}
        });
    }

    private void openAlbum() {
        Intent intent = new Intent();
        intent.setClass(this, AlbumActivity.class);
        // The current selection is passed in so the album can show it, and imgMaxSize caps the
        // total at maxImageCount.
        intent.putExtra("selectedBmp", (Serializable) selectedAlbums);
        intent.putExtra(AlbumExtras.EXTRA_MODE, 1);
        intent.putExtra("imgMaxSize", maxImageCount);
        startActivityForResult(intent, 65314);
    }

    private void checkAndOpenWebShare() {
        // Web sharing opens only after the real-name check passes. Nothing happens on failure
        // here.
        RealNameHelper.check(this, new RealNameHelper.Callback() {
            @Override
            public void onPassed() {
                CreateNoticeActivity2.this.openWebShare();
            }
        });
    }

    private void loadCourseChapters() {
        Bundle bundle = new Bundle();
        CourseChapterLoader.getInstance().loadChapters(this, null, courseId, "", bundle, new CourseChapterCallback() {
            @Override
            public void onChapterSelected(Course course, ArrayList<Knowledge> list) {
                List attachmentList = new ArrayList<>();
                // Layer-1 knowledge entries are top-level chapters and are not turned into
                // attachments. Only deeper sections are added.
                for (Knowledge knowledge : list) {
                    // 跳过第一层的章节
                    if (knowledge.layer == 1) {
                        continue;
                    }
                    attachmentList.add(buildKnowledgeAttachment(CreateNoticeActivity2.this, course, knowledge));
                }
                // After adding chapter attachments, the list height is adjusted and the attachment
                // listener is rebound. The send button state and the selection view are then
                // refreshed.
                addAttachmentList(CreateNoticeActivity2.this, attachmentList);
                triggerListHeightAdjust(CreateNoticeActivity2.this);
                triggerUploadSetup(CreateNoticeActivity2.this);
                refreshAfterChoose(CreateNoticeActivity2.this);
            }
        });
    }

    public static void refreshListLayout(CreateNoticeActivity2 activity) {
        activity.hideToolPanel();
    }

    private void adjustListHeight() {
        // Scrolls the list so item 1 is positioned using the list's current height. The list must
        // already be laid out, otherwise the height is 0.
        int height = receiverListView.getHeight();
        receiverListView.scrollToItem(1, height);
    }

    public int mPanelState = 100;// 面板状态

    public int doneMode;

    public static void launchTeacherSelector(CreateNoticeActivity2 activity) {
        activity.startTeacherSelect();
    }

    public static int getReceiverMode(CreateNoticeActivity2 activity) {return activity.fromType;}

    private void startTeacherSelect() {
        // fromType 1 is a course notice. Its teacher CC list is picked from the course, and
        // persons of kind 7 are passed as already selected.
        if (fromType == 1) {
            Intent intent = new Intent(CreateNoticeActivity2.this, SelTeacherReceiverActivity.class);
            intent.putExtra("courseId", courseId);
            intent.putParcelableArrayListExtra("selectedItems", ccInfo.getPersonList(7));
            startActivityForResult(intent, 65366);
        } else {
            Intent intent = new Intent(CreateNoticeActivity2.this, SelReceiverScActivity.class);
            intent.putExtra("selPersonInfoCs", ccInfo);
            startActivityForResult(intent, 65367);
        }
    }


    private void openReceiverSelector() {
        // Course notices choose classes and kind-7 persons within the course. Other notices use
        // the general receiver picker, which gets the whole SelPersonInfo.
        if (fromType == 1) {//课程通知
            Intent intent = new Intent(CreateNoticeActivity2.this, SelClazzReceiverActivity.class);
            intent.putExtra("selectedClazzItems", receiverInfo.list_clazz);
            intent.putExtra("courseId", courseId);
            // Without launch extras the class id is sent as an empty string rather than null.
            intent.putExtra("clazzId", bundle == null ? "" : bundle.getString("clazzId"));
            intent.putParcelableArrayListExtra("selectedItems", receiverInfo.getPersonList(7));
            startActivityForResult(intent, 65300);
        } else {
            Intent intent = new Intent(CreateNoticeActivity2.this, SelReceiverActivity.class);
            intent.putExtra("selPersonInfo", receiverInfo);
            startActivityForResult(intent, REQUEST_CODE_PERSON);
        }
    }

    private void submitNotice() {
        // A voice recording still in progress must be discarded through the dialog first.
        // Confirming calls submit again, and this check then no longer blocks.
        if (isHasAttachment) {
            showDiscardVoiceDialog(new Runnable() {
                @Override
                public void run() {
                    triggerSubmit(CreateNoticeActivity2.this);
                }
            });
            return;
        }
        // Guests are sent to login and nothing is submitted or saved.
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().toLogin();
            return;
        }
        // Receivers are appended to the request only in two cases. One is a brand-new notice with
        // no tag and no course. The other is an existing notice with an empty tag whose source
        // type is not 14. Crowdsource notice types and notices whose type_notice is "2" never add
        // receiver or CC lists.
        if ((notice == null && TextUtils.isEmpty(tag) && TextUtils.isEmpty(courseId)) || (notice != null && TextUtils.isEmpty(notice.getTag()) && notice.getSourceType() != 14)) {
            if (noticeType != NoticeTypes.TYPE_CROWDSOURCE_CAMPUS && noticeType != NoticeTypes.TYPE_CROWDSOURCE_CANTEEN && noticeType != NoticeTypes.TYPE_CROWDSOURCE_PARTNER) {
                if (notice == null || !"2".equals(notice.getType_notice())) {
                    appendReceivers(receiverInfo);
                    appendReceivers(ccInfo);
                }
            }
        }
        // Without a network the notice is marked as a draft and saved asynchronously instead of
        // being sent. isSending is not set on this path.
        if (!CommonUtils2.isNetworkConnected(this)) {
            ToastUtils2.showNoNetwork(this);
            isDraft = true;
            saveNoticeAsync(true);
            return;
        }
        // isSending and the loading view are set before the request body is built, so the UI shows
        // progress for the whole upload.
        isSending = true;
        loadingView.setVisibility(View.VISIBLE);
        if (noticeType == NoticeTypes.TYPE_PUBLISH) {
            counterView.setText("发布中.....");
        } else {
            counterView.setText(getString(R.string.notice_tip_sending));
        }

        MultipartBody.Builder builder = buildSubmitBody();
        MultipartBody body = builder.build();
        // Publish-type notices go to a separate request from ordinary sends. The loading text
        // above follows the same split.
        if (noticeType == NoticeTypes.TYPE_PUBLISH) {
            publishNotice(body);
        } else {
            sendNoticeRequest(body);
        }

    }

    public boolean fromDraft;

    private boolean isRemindSettled() {
        if (remindInfo == null) {
            return true;
        }
        // Returns false while any one of the email, SMS, voice, app or WeChat reminder times is
        // still in the future. For example, with now = 1000 and send_msg_time = 1500, the
        // difference is 500 > 0, so the reminder is pending. A time at or before now, including 0,
        // counts as settled.
        if (remindInfo.getSend_email_time() - System.currentTimeMillis() > 0
                || remindInfo.getSend_msg_time() - System.currentTimeMillis() > 0
                || remindInfo.getSend_voice_time() - System.currentTimeMillis() > 0
                || remindInfo.getSend_app_time() - System.currentTimeMillis() > 0
                || remindInfo.getSend_wx_time() - System.currentTimeMillis() > 0) {
            return false;
        }
        return true;
    }

    private void updateSendButtonState() {
        // 该模式下无需选择接收人
        if (mode == NoticeTypes.MODE_NO_RECEIVER) {
            if (titleEdit.getText().toString().length() > 0) {
                sendButton.setTextColor(getResources().getColor(R.color.blue_0099ff));
                sendButton.setClickable(true);
            } else if (contentEdit.getText().toString().length() > 0) {
                sendButton.setTextColor(getResources().getColor(R.color.blue_0099ff));
                sendButton.setClickable(true);
            } else {
                if (selectedAlbums != null && selectedAlbums.size() > 0) {
                    sendButton.setTextColor(getResources().getColor(R.color.blue_0099ff));
                    sendButton.setClickable(true);
                } else {
                    sendButton.setTextColor(getResources().getColor(R.color.gray_999999));
                    sendButton.setClickable(false);
                    bottomView.setVisibility(View.VISIBLE);
                }
            }
            return;
        }

        // New notices and drafts need at least some content (title, body, attachment view or
        // image) and at least one receiver before sending is allowed.
        if (notice == null || fromDraft) {
            if (titleEdit.getText().toString().length() > 0 || contentEdit.getText().toString().length() > 0 || attachmentLayout.getChildCount() > 0
                    || (selectedAlbums != null && !selectedAlbums.isEmpty())) {
                if (receiverInfo.getSize() > 0) {
                    sendButton.setTextColor(getResources().getColor(R.color.blue_0099ff));
                    sendButton.setClickable(true);
                } else {
                    sendButton.setTextColor(getResources().getColor(R.color.gray_999999));
                    sendButton.setClickable(false);
                    bottomView.setVisibility(View.VISIBLE);
                }
            } else {
                sendButton.setTextColor(getResources().getColor(R.color.gray_999999));
                sendButton.setClickable(false);
                bottomView.setVisibility(View.VISIBLE);
            }
        } else {
            // Null or empty original title and content are normalised to "". This lets the
            // equals() checks below compare them against the EditText text, which is never null.
            if (TextUtils.isEmpty(notice.getTitle())) {
                notice.setTitle("");
            }
            if (TextUtils.isEmpty(notice.getContent())) {
                notice.setContent("");
            }
            // Reuse as a new notice follows the same content-plus-receiver rule as a fresh notice,
            // instead of comparing against the original.
            if (noticeType == NoticeTypes.TYPE_AS_NEW) {
                if (titleEdit.getText().toString().length() > 0 || contentEdit.getText().toString().length() > 0 || attachmentLayout.getChildCount() > 0
                        || (selectedAlbums != null && !selectedAlbums.isEmpty())) {
                    if (receiverInfo.getSize() > 0) {
                        sendButton.setTextColor(getResources().getColor(R.color.blue_0099ff));
                        sendButton.setClickable(true);
                    } else {
                        sendButton.setTextColor(getResources().getColor(R.color.gray_999999));
                        sendButton.setClickable(false);
                        bottomView.setVisibility(View.VISIBLE);
                    }
                } else {
                    sendButton.setTextColor(getResources().getColor(R.color.gray_999999));
                    sendButton.setClickable(false);
                    bottomView.setVisibility(View.VISIBLE);
                }
            } else if (titleEdit.getText().toString().equals(notice.getTitle()) && contentEdit.getText().toString().equals(notice.getContent())
                    && isSameAlbumList(selectedAlbums, albumItems) && !attachmentManager.isChanged()
                    && (notice.getLetterMode() == null || letterMode.equals(notice.getLetterMode()))
                    && notice.getAllowComments() == allowComments && isRemindSettled()) {
                // 内容未修改时不可发送
                sendButton.setTextColor(getResources().getColor(R.color.gray_999999));
                sendButton.setClickable(false);
                bottomView.setVisibility(View.VISIBLE);
            } else {
                sendButton.setTextColor(getResources().getColor(R.color.blue_0099ff));
                sendButton.setClickable(true);
            }
        }

    }

}
