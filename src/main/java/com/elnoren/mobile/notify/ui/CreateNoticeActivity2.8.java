package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.Knowledge;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.NotifyHistory;
import com.elnoren.mobile.notify.bean.EditorDiscussionResult;
import com.elnoren.mobile.notify.viewmodel.NoticeViewModel;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.loader.Result;
import com.fanzhou.to.TData;
import json.JsonParser;
import app.net.http2.BitmapScaler;
import app.widget.ToastUtils2;
import app.network.ApiClients;
import app.network.Resource2;
import app.attachment.AttachmentText;
import app.attachment.popup.AttachmentHelper;
import app.search.ui.BaseChatActivity;
import app.chat.adapter.ExpressionInputCallback;
import app.forward.AttachmentFactory;
import app.media.ImageUploadUtil;
import app.util2.SharedPrefs;
import app.media.VideoUploadHelper;
import app.contacts.select2.NoticeApi;
import app.contacts.select2.NoticeDraftSync;
import notice.folder.edit.NoticeItemAdapter;
import notice.db.DraftNoticeDao;
import notice.db.NotifyHistoryDao;
import notice.model.IndexHolder;
import notice.model.PlaceholderHolder;
import notice.model.TextHolder;
import app.notice.popup.DraftMenuPopup;
import app.notice.popup.EditDraftMenuPopup;
import app.core.editor.record.VoiceRecordFragment;
import app.base.popup.PopupManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import okhttp3.MultipartBody;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateNoticeActivity2 extends BaseChatActivity implements View.OnClickListener, ExpressionInputCallback, VoiceRecordFragment.RecordCallback{
    public boolean isDraftSaving = false;
    public SharedPreferences preferences;
    /**
     * Static, so the count is shared across all instances of this activity instead of belonging to
     * one.
     */
    public static int imageCount;
    public int allowComments;
    public String lastMediaPath;
    public TextView counterView;
    public View loadingView;
    public int maxImageCount = 9;
    public boolean fromDraft;
    public String pCode = "";
    public int sourceType;
    public String courseName;
    public NoticeInfo replyNotice;
    public ArrayList<Attachment> attachments = new ArrayList<>();
    public EditText contentEdit;
    public EditText titleEdit;
    public List<Clazz> clazzes = new ArrayList<>();
    public TextView backView;
    public TextView titleView;
    public AttachmentViewLayout attachmentViewLayout;
    public Timer timer;
    public TextView sendButton;
    public EditDraftMenuPopup exitDialog;
    public DraftNoticeDao attachmentPicker;
    public NoticeViewModel viewModel;
    public int sourceMode;
    public int actionType;
    public NoticeInfo notice;
    /**
     * Title length limit, shared with other classes through the public constant.
     */
    public static final int MAX_TITLE_LENGTH = 101;
    public List<AlbumItem> selectedAlbums;

    public static final int REQUEST_CODE_PICK = 101;
    public static final int REQUEST_CODE_CONTACT = 65318;
    public static final int REQUEST_CODE_ATTACH = 0xff50;
    public static final int REQUEST_CODE_EDIT = 0xff51;
    public static final int REQUEST_CODE_CAMERA = 0xff13;
    public static final int REQUEST_CODE_ALBUM = 0xff57;

    public int mPanelState = 100;
    public boolean isHasAttachment = false, isAttachmentLoaded = false;
    public DraftMenuPopup draftMenuPopup;
    public int courseType = 0;
    public AttachmentHelper attachmentManager;
    public NoticeItemAdapter cloudHelper;
    public String letterMode = "1";
    public List<String> mSelectedPhotoPaths = new ArrayList<>();

    public NotifyHistoryDao presenter;

    /**
     * The popup is focusable and closes on outside touches. It is registered with PopupManager
     * after showing, so it can be tracked with other popups.
     */
    private void showDeletePopup(View parent, final int position) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.pw_toolbar_1, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        popupWindow.setOutsideTouchable(true);

        Button delButton = (Button) contentView.findViewById(R.id.btn);
        delButton.setText(getString(R.string.common_delete));
        delButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow.isShowing())
                    popupWindow.dismiss();
                // The album entry is removed before the count is decremented and the grid
                // refreshed, so the refresh sees the new list. imageCount is static, so the
                // decrement affects every instance of this screen.
                getSelectedAlbums(CreateNoticeActivity2.this).remove(position);
                imageCount--;
                getTopicGridView(CreateNoticeActivity2.this).refresh();
                refreshAfterChoose(CreateNoticeActivity2.this);
            }
        });

        // The popup's size is unknown until measured. UNSPECIFIED specs let it take its natural
        // size, which the offsets below need.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = contentView.getMeasuredWidth();
        int height = contentView.getMeasuredHeight();
        // Centers the popup over the anchor when the anchor is wider. A 200px anchor and an 80px
        // popup give offsetX 60; a narrower anchor gives 0.
        int offsetX = parent.getWidth() > width ? (parent.getWidth() - width) / 2 : 0;
        // showAsDropDown places the popup below the anchor. Shifting up by the popup's height plus
        // the anchor's height moves it directly above the anchor.
        int offsetY = -height - parent.getHeight();
        popupWindow.showAsDropDown(parent, offsetX, offsetY);
        PopupManager.getInstance().addPopup(popupWindow);
    }

    private void addSingleAttachment(Attachment attachment) {
        if (attachment == null) {
            return;
        }

        attachmentManager.addAttachment(attachment, new AttachmentHelper.AttachmentConverter<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment source) {
                List<Attachment> result = new ArrayList<>();
                result.add(source);
                return result;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
    }

    private void uploadSelectedAlbums(List<AlbumItem> albums) {
        // The loading view stays visible until one of the upload callbacks hides it.
        loadingView.setVisibility(View.VISIBLE);
        ImageUploadUtil.uploadAlbumImages(CreateNoticeActivity2.this, albums, new ImageUploadUtil.ListUploadCallback() {
            @Override
            public void onSuccess(List<String> netList) {
                // Uploaded URLs are appended to the selected photo list. The title, content and
                // that whole list are returned to the caller as "EDResult" before this screen
                // finishes.
                loadingView.setVisibility(View.GONE);
                for (String url : netList) {
                    getSelectedPhotoPaths(CreateNoticeActivity2.this).add(url);
                }
                EditorDiscussionResult result = new EditorDiscussionResult();
                String title = titleEdit.getText().toString();
                String detail = contentEdit.getText().toString();
                result.title = title;
                result.detail = detail;
                result.images = getSelectedPhotoPaths(CreateNoticeActivity2.this);
                Intent intent = new Intent();
                intent.putExtra("EDResult", result);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure(String reason) {
                // On failure the screen stays open, so the user can retry with the same selection.
                loadingView.setVisibility(View.GONE);
                ToastUtils2.showToast(CreateNoticeActivity2.this, "发送失败，请稍后重试");
            }
        });
    }

    @Override
    public void onUploadStart() {
        // The footer panel is shown only when mPanelState is 100.
        if (mPanelState == 100) {
            showFooterPanel();
        }
    }

    /**
     * These static helpers let other classes reach this activity's private methods.
     */
    public static void callAddSingleAttachment(CreateNoticeActivity2 activity, Attachment attachment) {
        activity.addSingleAttachment(attachment);
    }

    public static void callAttachSingle(CreateNoticeActivity2 activity, Attachment attachment) {
        activity.attachSingle(attachment);
    }

    @Override
    public void onRecordUploading() {
        loadingView.setVisibility(View.VISIBLE);
        // The counter text is replaced while the recording uploads.
        counterView.setText("录音上传中.....");
    }

    private void loadAttachmentInfo(int noticeId) {
        String params = buildAttachmentIds(noticeId);
        if (params == null) return;
        // Observing starts the request. The callback ignores the value, so the result is not
        // handled here.
        LiveData<Resource2<Result<String>>> liveData = viewModel.getResultStringByKey(params);
        liveData.observe(CreateNoticeActivity2.this, new Observer<Resource2<Result<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result<String>> resource) {
                // 只发起请求，结果不在此处理
            }
        });
    }

    public static Attachment toKnowledgeAttachment(CreateNoticeActivity2 activity, Course course, Knowledge knowledge) {
        return activity.createKnowledgeAttachment(course, knowledge);
    }

    /**
     * 保存所选对象到最近通知记录
     */
    private void saveSelectedPersons(SelPersonInfo result) {
        Object candidateState = SharedPrefs.get(this,"sendCandidate_xr","100");
        // "sendCandidate_xr" defaults to "100", so a missing key gives notifyType 0. Any other
        // stored value gives 1, and that type is stored with every history row and used when
        // trimming.
        int notifyType=  !"100".equals(candidateState) ? 1 : 0;

        String userId = AccountManager.getInstance().getAccount().getUid();

        ArrayList<Group> groups = result.list_group;
        ArrayList<Clazz> clazzes = result.list_clazz;
        ArrayList<ContactsDepartmentInfo> depts = result.list_dept;
        ArrayList<ContactPersonInfo> persons = result.list_person;
        ArrayList<AttChatGroup> chatGroups = result.list_chat_group;

        List<NotifyHistory> results = new ArrayList<>();

        if (groups != null) {
            for (Group group : groups) {
                if (group == null)
                    continue;
                NotifyHistory item = new NotifyHistory();
                item.setUserId(userId);
                item.setId(group.getId());
                item.setTargetType(1);
                item.setJson(JsonParser.getInstance().toJson(group));
                item.setUpdateTime(System.currentTimeMillis());
                item.setNotifyType(notifyType);
                results.add(item);
            }
        }

        if (clazzes != null) {
            for (Clazz clazz : clazzes) {
                if (clazz == null)
                    continue;
                NotifyHistory item = new NotifyHistory();
                item.setUserId(userId);
                item.setId(clazz.id);
                item.setTargetType(4);
                item.setJson(JsonParser.getInstance().toJson(clazz));
                item.setUpdateTime(System.currentTimeMillis());
                item.setNotifyType(notifyType);
                results.add(item);
            }
        }

        if (depts != null) {
            for (ContactsDepartmentInfo dept : depts) {
                if (dept == null)
                    continue;
                NotifyHistory item = new NotifyHistory();
                item.setUserId(userId);
                item.setId(dept.getId());
                item.setTargetType(2);
                item.setJson(JsonParser.getInstance().toJson(dept));
                item.setUpdateTime(System.currentTimeMillis());
                item.setNotifyType(notifyType);
                results.add(item);
            }
        }

        if (persons != null) {
            for (ContactPersonInfo person : persons) {
                if (person == null)
                    continue;
                NotifyHistory item = new NotifyHistory();
                item.setUserId(userId);
                item.setId(person.getPuid());
                item.setTargetType(3);
                // 头像为空时沿用已保存记录中的头像
                NotifyHistory old = presenter.findOne(userId,person.getPuid(),3,notifyType);
                if (TextUtils.isEmpty(person.getPic()) && old != null) {
                    person.setPic(old.getContactPersonInfo().getPic());
                }

                item.setJson(JsonParser.getInstance().toJson(person));
                item.setUpdateTime(System.currentTimeMillis());
                item.setNotifyType(notifyType);
                results.add(item);
            }
        }

        if (chatGroups != null) {
            for (AttChatGroup chatGroup : chatGroups) {
                if (chatGroup == null)
                    continue;
                NotifyHistory item = new NotifyHistory();
                item.setUserId(userId);
                item.setId(chatGroup.getGroupId());
                item.setTargetType(5);
                item.setJson(JsonParser.getInstance().toJson(chatGroup));
                item.setUpdateTime(System.currentTimeMillis());
                item.setNotifyType(notifyType);
                results.add(item);
            }
        }

        if (results.isEmpty())
            return;
        // Only a selection of exactly one target is written to the recent history. Multi-target
        // selections write nothing, but trimNotifyHistory still runs for any non-empty result.
        if (results.size() == 1) {
            if (shouldSaveHistory(userId, results.get(0))) {
                presenter.save(results.get(0));
            }
        }
        trimNotifyHistory(notifyType);
    }

    private void addOneAttachment(Attachment attachment) {
        if (attachment == null) {
            return;
        }

        attachmentManager.addAttachment(attachment, new AttachmentHelper.AttachmentConverter<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment source) {
                List<Attachment> result = new ArrayList<>();
                result.add(source);
                return result;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
    }


// 超过 30 条时删除多出的记录
    private void trimNotifyHistory(int notifyType) {
        String userId = AccountManager.getInstance().getAccount().getUid();
        List<NotifyHistory> histories = presenter.queryByUserOrdered(userId,notifyType);
        List<NotifyHistory> trimList = new ArrayList<>();
        // Entries whose useType is 1 are kept out of trimList, so they are never deleted here and
        // do not count toward the 30-entry cap.
        for (NotifyHistory history : histories) {
            if (history.getUseType() == 1) {
                continue;
            }
            trimList.add(history);
        }
        // Removes the first entries in the order queryByUserOrdered returns. With 34 trimmable
        // entries, over is 4, so indexes 0 to 3 are deleted.
        if (trimList.size() > 30) {
            int over = trimList.size() - 30;
            for (int i = 0; i < over; i++) {
                NotifyHistory history = trimList.get(i);
                if (history != null) {
                    presenter.delete(history.getUserId(), history.getId(), history.getTargetType(), history.getNotifyType());
                }
            }
        }
    }


    public static void passNoticeData(CreateNoticeActivity2 activity, TData data) {
        activity.onNoticeSent(data);
    }
    /**
     * Sends the multipart body and reports the outcome through the observer, which is tied to this
     * activity's lifecycle.
     */
    private void sendNoticeMultipart(MultipartBody multipart) {
        ApiClients.withBaseUrl("https://notice.example/")
                .create(NoticeApi.class)
                .sendNoticeMultipart(multipart)
                .observe(this, new Observer<Resource2<TData<NoticeInfo>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<NoticeInfo>> resource) {
                        // On success the sending flag is cleared and the data goes to
                        // onNoticeSent. Only the error branch hides loadingView here. Other
                        // states, such as loading, change nothing.
                        if (resource.isSuccess()) {
                            setSending(CreateNoticeActivity2.this, false);
                            passNoticeData(CreateNoticeActivity2.this, resource.data);
                        } else if (resource.isError()) {
                            setSending(CreateNoticeActivity2.this, false);
                            loadingView.setVisibility(View.GONE);
                            CreateNoticeActivity2.triggerSendFailedDialog(CreateNoticeActivity2.this);
                        }
                    }
                });
    }

    /**
     * A null list is ignored. Each attachment is passed through unchanged as a one-element list.
     */
    private void addAttachmentsBatch(List<Attachment> attachments) {
        if (attachments == null) {
            return;
        }

        attachmentManager.addAttachments(attachments, new AttachmentHelper.AttachmentConverter<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment source) {
                List<Attachment> result = new ArrayList<>();
                result.add(source);
                return result;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });

        // Resets the changed flag after the batch, so adding these attachments alone does not
        // leave the helper marked as changed.
        attachmentManager.setChanged(false);
    }

    /**
     * Stores the token as pCode and returns the stored value.
     */
    public static String setNoticeToken(CreateNoticeActivity2 activity, String token) {
        activity.pCode = token;
        return activity.pCode;
    }

    public static void requestAttachmentInfo(CreateNoticeActivity2 activity2, int noticeId) {
        activity2.loadAttachmentInfo(noticeId);
    }

    @Override
    public void onRecordStart() {
        // Starting a recording marks that an attachment exists but is not yet loaded.
        isHasAttachment = true;
        isAttachmentLoaded = false;
    }

    public static void applyLists(CreateNoticeActivity2 activity, List groups, List chatgroups) {
        activity.updateLists(groups, chatgroups);
    }

    public static void applyPerson(CreateNoticeActivity2 activity, ContactPersonInfo person) {
        activity.updatePerson(person);
    }

    /**
     * 清除草稿、通知刷新并关闭页面
     */
    public void clearDraftAndFinish(int networkId, String avatarUrl) {
        // Stays 0 when this is not a reply, so the posted IndexHolder carries 0.
        int id = 0;
        if (replyNotice != null) {
            id = replyNotice.getId();
        }
        EventBus.getDefault().post(new IndexHolder(id));
        if (timer != null) {
            timer.cancel();
        }
        String draftUuid = "";
        // A non-empty lastMediaPath takes priority over the notice's uuid as the draft key. If
        // both are empty, nothing is deleted and syncDraft still runs with "".
        if (!TextUtils.isEmpty(lastMediaPath)) {
            attachmentPicker.delete(lastMediaPath);
            draftUuid = lastMediaPath;
        } else if (notice != null && !TextUtils.isEmpty(notice.getUu_id())) {
            attachmentPicker.delete(notice.getUu_id());
            draftUuid = notice.getUu_id();
        }

        NoticeDraftSync.getInstance(this).syncDraft(draftUuid);
        EventBus.getDefault().post(new PlaceholderHolder());
        EventBus.getDefault().post(new TextHolder("1"));
        setResult(Activity.RESULT_OK);
        finish();
    }

    public void initNoticeAdapter(List<NoticeInfo> noticeInfos, Context context) {
        cloudHelper = new NoticeItemAdapter(noticeInfos, context);
    }

    @Override
    public void onEmojiPageChanged(int title) {
        // The upload state is read from shared preferences and defaults to false. The video entry
        // is handled first: while an upload runs it shows progress instead of picking a new video.
        boolean isUploading = (Boolean) SharedPrefs.get(CreateNoticeActivity2.this, "UPLOADTASKSTATE", Boolean.valueOf(false));
        if (title == R.string.attach_video) {
            if (isUploading) {
                VideoUploadHelper.initProgressView(this, sendButton);
            } else {
                VideoUploadHelper.pickVideo(CreateNoticeActivity2.this);
            }
            return;
        }
        // While a video upload is running, every other attachment action is blocked with a toast.
        if (isUploading) {
            ToastUtils2.showToast(CreateNoticeActivity2.this, "视频上传中,请稍后...");
            return;
        }
        if (title == R.string.attach_take_pic) {
            openCameraCapture();
        } else if (title == R.string.attach_picture) {
            openAlbumPicker();
        } else if (title == R.string.attach_note) {
            openCloudPicker();
        } else if (title == R.string.attach_vote) {
            openWebVideoWithData();
        } else if (title == R.string.attach_my) {
            pickResource();
        } else if (title == R.string.attach_yun_pan) {
            chooseCloudFiles();
        } else if (title == R.string.attach_qa) {
            openWebPostWithDataShare();
        } else if (title == R.string.attach_sign_in) {
            openWebFormWithData();
        } else if (title == R.string.attach_preemptive_answer) {
            openWebPostWithData();
        } else if (title == R.string.attach_sel_person) {
            openWebAppWithData();
        } else if (title == R.string.attach_red_packet) {
            openTorviLin();
        } else if (title == R.string.attach_live) {
            openCourseSelector();
        } else if (title == R.string.attach_remind) {
            openAddRemind();
        } else if (title == R.string.attach_voice) {
            reloadAttachments();
        } else if (title == R.string.attach_group) {
            registerEventListener();
        } else if (title == R.string.attach_chat_group) {
            openChatGroups();
        } else if (title == R.string.attach_local_file) {
            showAttachmentPopup();
        } else if (title == R.string.attach_location) {
            openLocationMap();
        } else if (title == R.string.attach_microcourse) {
            openFileSelector();
        } else if (title == R.string.attach_grade) {
            openWebGradeCreate();
        } else if (title == R.string.attach_linker) {
            startNoteLinker();
        } else if (title == R.string.attach_select_chapter) {
            loadKnowledgeAttachments();
        } else if (title == R.string.attach_voice_input) {
            showLocalFilePanel();
        }
    }

    private void addConversations(List<ConversationInfo> conversations) {
        if (conversations == null) {
            return;
        }

        // Each conversation is turned into one attachment through AttachmentFactory before being
        // handed to the helper.
        attachmentManager.updateAttachments(conversations, new AttachmentHelper.AttachmentConverter<ConversationInfo>() {
            @Override
            public List<Attachment> convert(ConversationInfo source) {
                Attachment attachment = AttachmentFactory.conversationAttachment(source);
                List<Attachment> result = new ArrayList<>();
                result.add(attachment);
                return result;
            }

            @Override
            public Class<ConversationInfo> getItemClass() {
                return ConversationInfo.class;
            }
        });
    }

    private void attachSingle(Attachment attachment) {
        if (attachment == null) {
            return;
        }

        attachmentManager.addAttachment(attachment, new AttachmentHelper.AttachmentConverter<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment source) {
                List<Attachment> result = new ArrayList<>();
                result.add(source);
                return result;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
    }

    /**
     * Returns null when nothing is selected or JSON building fails, and the caller then skips the
     * request. For notice 12 the result looks like
     * {"noticeid":"12","activeids":[{"activeid":...}]}, with the id sent as a string.
     */
    private String buildAttachmentIds(int noticeId) {
        ArrayList<Attachment> temp = getSelectedAttachments();
        if (temp.isEmpty()) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("noticeid", noticeId + "");
            JSONArray jsonArray = new JSONArray();
            for (Attachment item : temp) {
                JSONObject itemObject = new JSONObject();
                itemObject.put("activeid", AttachmentText.getAttachmentId(item));
                jsonArray.put(itemObject);
            }
            jsonObject.put("activeids", jsonArray);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void saveLastPictureTime(long time) {
        preferences.edit().putLong("last_picture_time", time).apply();
    }

    /**
     * Caps the shorter side at 1080px. A 4000x3000 bitmap is scaled by height to 1080. A square or
     * portrait bitmap is scaled by width. Bitmaps already at or below 1080 on that side are
     * returned as is.
     */
    private Bitmap limitBitmapSize(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (height < width) {
            if (height > 1080) {
                return BitmapScaler.scaleByHeight(bitmap, 1080);
            }
        } else {
            if (width > 1080) {
                return BitmapScaler.scaleByWidth(bitmap, 1080);
            }
        }
        return bitmap;
    }
}
