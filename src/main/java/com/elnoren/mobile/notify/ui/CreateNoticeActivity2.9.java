package com.elnoren.mobile.notify.ui;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.elnoren.misavio.common.model.Card;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.Knowledge;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.CourseList;
import com.elnoren.mobile.attachment.bean.ForwardCourse;
import com.elnoren.mobile.attachment.bean.ForwardSetting;
import com.elnoren.mobile.attachment.bean.RemindBean;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.attachment.model.AttCourse;
import com.elnoren.mobile.attachment.model.AttRemind;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.NotifyHistory;
import com.elnoren.mobile.notify.bean.SelReceiverInfo;
import com.elnoren.mobile.notify.viewmodel.NoticeViewModel;
import com.elnoren.mobile.notify.widget.ViewNoticeReceiver;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelDataInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.to.TData;
import com.fanzhou.to.TMsg;

import app.misavio.ServerUrls;
import app.network.Resource2;
import app.network.ApiClients;
import app.chat.adapter.ExpressionInputCallback;
import notice.db.NotifyHistoryDao;
import notice.db.DraftNoticeDao;
import app.notice.popup.VerifyPwdPopup;
import app.media.AlbumDataManager;
import app.media.VideoUploadHelper;
import app.search.ui.BaseChatActivity;
import app.util2.ImageLoader2;
import app.widget.ToastUtils2;
import app.attachment.popup.AttachmentHelper;
import app.forward.AttachmentFactory;
import app.group.AttachmentConverter;
import app.base2.Codes;
import app.contacts.select2.NoticeApi;
import cloud.belrafen.upload.ProgressListener;
import cloud.belrafen.upload.ProgressRequestBody;
import app.remind.ReminderHelper;
import app.core.editor.record.VoiceRecordFragment;
import json.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

/**
 * 创建通知
 */
public class CreateNoticeActivity2 extends BaseChatActivity implements View.OnClickListener,
        ExpressionInputCallback, VoiceRecordFragment.RecordCallback {
    public EditText etContent;
    public AttachmentViewLayout attachmentLayout;
    public boolean isSending = false;
    public static final int MODE_EDIT = 1;
    public int maxAttachmentCount = 9;
    public int noticeType;
    public int fromType;
    public NoticeViewModel viewModel;
    public NoticeInfo noticeInfo;
    public static final int REQUEST_CODE_PICK = 101;
    public static final int REQUEST_CODE_ANSWER = 65348;
    public static final int REQUEST_CODE_EDIT = 65361;
    public DraftNoticeDao draftStore;
    public View loadingView;
    public ViewNoticeReceiver noticeReceiver;
    public SelPersonInfo receiverInfo = new SelPersonInfo();
    public SelPersonInfo ccInfo = new SelPersonInfo();
    public boolean isDraft;
    public boolean canChangeReceiver = true;
    public ExecutorService executorService = Executors.newSingleThreadExecutor();
    public Bundle bundle;
    public String initialContent;
    public List<ContactPersonInfo> contacts = new ArrayList<>();
    public String courseName;
    public AttachmentHelper attachmentPresenter;
    public boolean isHasAttachment = false;
    public TextView tvVideoStatus;
    public NotifyHistoryDao notifyHistoryManager;
    public TextView tvLoadingTip;
    public Timer countdownTimer;

    /**
     * 将分享过来的网页作为附件添加
     */
    private void addSharedWebPage(Intent intent) {
        // Each extra may be absent; the page is added with whatever fields are present, and it is
        // shown and reported only after it has been appended.
        String title = intent.getStringExtra("title");
        String text = intent.getStringExtra("text");
        String img = intent.getStringExtra("img");
        String url = intent.getStringExtra("linker_url");
        AttWebPage page = new AttWebPage();
        page.setTitle(title);
        page.setContent(text);
        page.setLogo(img);
        page.setUrl(url);
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(25);
        attachment.setAtt_web(page);
        appendAttachment(attachment);
        refreshAttachments();
        onAttachmentsChanged();
    }

    @RequiresApi(api = 19)
    private void handlePickedUri(Uri uri) {
        // The loading view is hidden before the upload starts and again in both callbacks, so
        // neither outcome can leave it on screen.
        loadingView.setVisibility(View.GONE);
        VideoUploadHelper.uploadVideoWithNetworkCheck(this, uri, new VideoUploadHelper.AttachmentCallback() {
            @Override
            public void onAttachmentReady(Attachment attachment) {
                loadingView.setVisibility(View.GONE);
                addAttachmentItemTo(CreateNoticeActivity2.this, attachment);
                triggerListHeightAdjust(CreateNoticeActivity2.this);
                triggerUploadSetup(CreateNoticeActivity2.this);
            }

            @Override
            public void onError(String errorMsg) {
                loadingView.setVisibility(View.GONE);
                // An empty error message gives no toast; the loading view is still hidden.
                if (!TextUtils.isEmpty(errorMsg)) {
                    ToastUtils2.showToast(CreateNoticeActivity2.this, errorMsg);
                }
            }
        }, tvVideoStatus, true);
    }

    private void postNotice(MultipartBody body) {
        ApiClients.createInterceptedRequest("https://notice.service.example/").create(NoticeApi.class).createNotice(body)
                .observe(this, new Observer<Resource2<TData<NoticeInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<NoticeInfo>> resource) {
                // Both outcomes clear the sending flag. Any other state, such as in progress,
                // changes nothing.
                if (resource.isSuccess()) {
                    setSendingState(CreateNoticeActivity2.this, false);
                    dispatchSaveResult(CreateNoticeActivity2.this, resource.data);
                } else if (resource.isError()) {
                    setSendingState(CreateNoticeActivity2.this, false);
                    loadingView.setVisibility(View.GONE);
                    triggerSendFailedDialog(CreateNoticeActivity2.this);
                }
            }
        });
    }

    /**
     * A finished activity is left alone, so no dialog or popup is shown after the screen has
     * closed.
     */
    private void handleSaveResult(TData<NoticeInfo> data) {
        if (ImageLoader2.isActivityFinished(this)) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        if (data == null) {
            showSendFailedDialog();
            return;
        }
        int result = data.getResult();
        // A result of 1 is the only success. -1 and -2 ask for the password, and any other value
        // shows the server message and the failure dialog.
        if (result != 1) {//发送失败
            String errorMsg = data.getErrorMsg();
            if (result == -1 || result == -2) {
                VerifyPwdPopup verifyPwdPopup = new VerifyPwdPopup(this);
                verifyPwdPopup.clearInput();
                verifyPwdPopup.showMessage(errorMsg);
                // -2 opens the same popup but also starts it in its error state.
                if (result == -2) {
                    verifyPwdPopup.showErrorState();
                }
                verifyPwdPopup.setListener(new VerifyPwdPopup.VerifyPwdListener() {
                    @Override
                    public void onPasswordComplete(String remindPassword) {
                        // The password is stored and the submit is started before the popup is
                        // dismissed, because the dismiss listener clears the stored text again.
                        applyRemindText(CreateNoticeActivity2.this, remindPassword);
                        triggerSubmit(CreateNoticeActivity2.this);
                        verifyPwdPopup.dismiss();
                    }
                });
                verifyPwdPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // This runs on every dismissal, including after a successful entry, so a
                        // stored password never outlives the popup.
                        applyRemindText(CreateNoticeActivity2.this, "");
                    }
                });
                verifyPwdPopup.show();
            } else {//其他错误提示
                ToastUtils2.showToast(this, errorMsg);
                showSendFailedDialog();
            }
            return;
        }
        NoticeInfo noticeInfo = data.getData();
        int noticeId = noticeInfo.getId();
        String uuid = noticeInfo.getIdCode();
        int emailStatus = 0;

        // The id is passed as a string, for example 42 becomes "42".
        uploadRedPacketAttachments("" + noticeId);

        // Publishing a notice of this type also removes the draft it came from, matched by its
        // uu_id.
        if (noticeType == Codes.CODE_51) {// 发布后删除对应草稿
            draftStore.delete(this.noticeInfo.getUu_id());
        }

        // Notices of this type skip both the course send and the email flag, so emailStatus stays
        // 0.
        if (noticeType != Codes.CODE_39) {
            if (fromType == 1) {
                String courseStudentsIdString = JsonParser.getInstance().toJson(noticeInfo);
                sendNotice(courseStudentsIdString);
            }
            // The flag is 1 only when the id is nonzero and there is at least one receiver class,
            // cc class or selected attachment. An id of 0 always gives 0.
            boolean isReceiverUser = noticeId != 0 && !(receiverInfo.list_clazz.isEmpty() && ccInfo.list_clazz.isEmpty() && getSelectedAttachments().isEmpty());
            emailStatus = isReceiverUser ? 1 : 0;

        }
        List<Attachment> remindAttachments = getRemindAttachments();
        // The extra message fetch happens only when email is flagged or reminders exist. Otherwise
        // the send finishes at once.
        if (emailStatus == 1 || !remindAttachments.isEmpty()) {
            saveNoticeWithRemind(noticeId, uuid, remindAttachments);
        } else {
            finishSendNotice(noticeId, uuid);
        }
    }

    /**
     * The notice is fetched again to build the reminder payload. The saved id is recorded only
     * when that fetch returns result 1. finishSendNotice still runs on any successful response
     * whose body is not null.
     */
    private void saveNoticeWithRemind(final int noticeId, String uuid, final List<Attachment> remindAttachments) {
        loadingView.setVisibility(View.VISIBLE);
        viewModel.getNoticeMsgDefault("" + noticeId, uuid, null, "1").observe(this, new Observer<Resource2<TMsg<NoticeInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TMsg<NoticeInfo>> resource) {
                if (resource.isSuccess()) {
                    TMsg<NoticeInfo> msg = resource.data;
                    // A missing body stops here, without finishing the send.
                    if (msg == null) return;
                    if (msg.getResult() == 1) {
                        setSavedId(CreateNoticeActivity2.this, noticeId);
                        NoticeInfo noticeInfo = msg.getMsg();
                        if (!remindAttachments.isEmpty()) {
                            List<RemindBean> remindBeans = new ArrayList<>();
                            List<Attachment> newRemindAttachments = new ArrayList<>();
                            String noticeAttachmentJson = null;
                            for (Attachment attachment : remindAttachments) {
                                // The notice JSON is built once, on the first pass, even if that
                                // attachment is skipped below. All reminders then share the same
                                // payload.
                                if (noticeAttachmentJson == null) {
                                    Attachment noticeAttachment = AttachmentFactory.noticeAttachment(noticeInfo);
                                    noticeAttachmentJson = JsonParser.getInstance().toJson(noticeAttachment);
                                }
                                AttRemind attRemind = attachment.getAtt_remind();
                                if (attRemind == null) {
                                    continue;
                                }
                                // A remind id of 0 means the reminder is not stored yet, so it is
                                // created in one batch below. A nonzero id updates the existing
                                // reminder, keyed by its creation time.
                                if (attRemind.getRemindId() == 0) {
                                    if (attRemind.getRemindBean() != null) {
                                        newRemindAttachments.add(attachment);
                                        remindBeans.add(attRemind.getRemindBean());
                                    }
                                } else {
                                    ReminderHelper.updateRemind(CreateNoticeActivity2.this, attachment.getAtt_remind().getCreatTime(), noticeAttachmentJson);
                                }
                            }
                            if (!remindBeans.isEmpty()) {
                                List<RemindBean> noticeRemind = ReminderHelper.addReminds(CreateNoticeActivity2.this, remindBeans, noticeAttachmentJson);
                                for (Attachment attachment : newRemindAttachments) {
                                    AttRemind attRemind = attachment.getAtt_remind();
                                    for (RemindBean remindBean : noticeRemind) {
                                        // Returned beans are matched by reference, not by value.
                                        // The id is copied only when addReminds hands back the
                                        // same objects it was given. The bean is then cleared so
                                        // the reminder counts as stored.
                                        if (remindBean == attRemind.getRemindBean()) {
                                            attRemind.setRemindId(remindBean.getId());
                                            attRemind.setRemindBean(null);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    finishSendNotice(noticeId, uuid);
                } else if (resource.isError()) {
                    triggerSendFailedDialog(CreateNoticeActivity2.this);
                }
            }
        });
    }

    /**
     * This is true when the history entry is not stored, or when the stored entry's use type is
     * anything other than 1.
     */
    private boolean isHistoryChanged(final String uuid, NotifyHistory notifyHistory) {
        return !notifyHistoryManager.exists(notifyHistory) || notifyHistoryManager.findOne(uuid, notifyHistory.getId(), notifyHistory.getTargetType(), notifyHistory.getNotifyType()).getUseType() != 1;
    }

    private void appendAlbumParts(MultipartBody.Builder builder, List<AlbumItem> albumItems) {
        // A null or empty list adds no parts.
        if (albumItems != null && albumItems.size() > 0) {
            StringBuilder urlBuilder = new StringBuilder();
            File imageFile;
            for (AlbumItem albumItem : albumItems) {
                // Server images are sent by URL, not re-uploaded. Each URL ends with ";", so two
                // URLs a and b give "a;b;".
                if (albumItem.isFromServer()) {
                    urlBuilder.append(albumItem.getMediaUrl());
                    urlBuilder.append(";");
                } else {
                    // A local item with no path is skipped silently.
                    if (TextUtils.isEmpty(albumItem.getMediaPath())) {
                        continue;
                    }
                    // The file is uploaded as is when the original was chosen or the size is at
                    // most 200. Larger images are replaced by a compressed copy.
                    if (albumItem.isUploadOriginal() || albumItem.getSize() <= 200) {//选择了原图或者尺寸不超过200
                        imageFile = new File(albumItem.getMediaPath());
                    } else {
                        imageFile = saveCompressedImage(albumItem.getMediaPath());
                    }
                    // The compressed copy may be null or missing. Such an image is dropped without
                    // an error.
                    if (imageFile != null && imageFile.exists()) {
                        ProgressRequestBody fileBody = new ProgressRequestBody(imageFile, new ProgressListener() {
                            @Override
                            public void onProgress(long current, long total, boolean done) {
                            }
                        });
                        // Every local image goes under the same part name, "files", so the server
                        // receives them as a repeated field.
                        builder.addFormDataPart("files", imageFile.getName(), fileBody);
                    }
                }
            }
            if (urlBuilder.length() > 0) {
                builder.addFormDataPart("files_url", urlBuilder.toString());
            }
        }
    }

    @Override
    public void onRecordError() {
        // A failed recording clears the attachment flag and hides the loading view.
        isHasAttachment = false;
        loadingView.setVisibility(View.GONE);
    }

    /**
     * 移除联系人
     *
     * @param personInfo
     */
    private void removeContact(ContactPersonInfo personInfo) {
        // The contact list is kept only when fromType is 1. Calls in other modes do nothing.
        if (fromType != 1) {
            return;
        }
        for (int i = 0; i < contacts.size(); i++) {
            ContactPersonInfo info = contacts.get(i);
            if (info.equals(personInfo.getPuid())) {
                contacts.remove(info);
                // Only the first match is removed.
                break;
            }
        }
    }

    /**
     * 根据课程和章节生成课程附件
     *
     * @param course    课程
     * @param knowledge 章节
     */
    private Attachment addKnowledge(Course course, Knowledge knowledge) {
        Attachment att = new Attachment();
        att.setAttachmentType(17);
        List<ForwardCourse> list = new ArrayList<>();
        ForwardCourse forwardCourse = new ForwardCourse();
        forwardCourse.setId(course.id);
        forwardCourse.setName(course.name);
        forwardCourse.setImageurl(course.imageurl);
        forwardCourse.setTeacherfactor(course.teacherfactor);
        list.add(forwardCourse);
        CourseList courseList = new CourseList();
        courseList.setData(list);
        ForwardSetting forwardSetting = new ForwardSetting();
        forwardSetting.setCourse(courseList);
        forwardSetting.setChapterid(knowledge.id);
        AttCourse attCourse = new AttCourse();
        attCourse.setforwardCourse(forwardSetting);
        attCourse.setKnowledgeId(knowledge.id);
        attCourse.setKnowledgeLogo(course.imageurl);
        // The label and the name are joined with no separator.
        attCourse.setKnowledgeLabel(knowledge.label + knowledge.name);
        List<Card> cards = knowledge.cardList;
        // The card id comes from the first card only. A chapter with no cards leaves the card id
        // unset.
        if (cards != null && !cards.isEmpty()) {
            attCourse.setCardId(knowledge.cardList.get(0).id);
        }
        // The URL is built from the mooc API base with the course id and the chapter id as query
        // values.
        attCourse.setKnowledgeUrl(String.format(ServerUrls.mooc1ApiUrl + "phone/nodedetailcontroller/visitnodedetail?" +
                "courseId=%s&knowledgeId=%s", course.id, knowledge.id));
        attCourse.setCourseName(course.name);
        att.setAtt_course(attCourse);
        return att;
    }

    private void addAttachmentItem(Attachment att) {
        if (att == null) {
            return;
        }
        attachmentPresenter.addAttachment(att, new AttachmentHelper.ItemConverter<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment item) {
                List<Attachment> list = new ArrayList<>();
                list.add(item);
                return list;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
    }

    private void addTopicFolders(List<TopicFolder> folders, final List<Group> groups) {
        attachmentPresenter.addAttachments(folders, new AttachmentHelper.ItemConverter<TopicFolder>() {
            @Override
            public List<Attachment> convert(TopicFolder folder) {
                Group group = null;
                // The loop does not stop at a match, so with duplicate ids the last matching group
                // is used.
                for (int i = 0; i < groups.size(); i++) {
                    if (groups.get(i).getId().equals(String.valueOf(folder.getCircleId()))) {
                        group = groups.get(i);
                    }
                }
                // A folder whose circle id matches no group yields null instead of a list.
                if (group == null) {
                    return null;
                }
                Attachment att = AttachmentFactory.topicFolderAttachment(folder, group);
                List<Attachment> list = new ArrayList<>();
                list.add(att);
                return list;
            }

            @Override
            public Class<TopicFolder> getItemClass() {
                return TopicFolder.class;
            }
        });
    }

    private void addNoteBooks(ArrayList<NoteBook> noteBooks) {
        // Notebooks use updateAttachments, not addAttachments.
        attachmentPresenter.updateAttachments(noteBooks, new AttachmentHelper.ItemConverter<NoteBook>() {
            @Override
            public List<Attachment> convert(NoteBook item) {
                Attachment attachment = AttachmentFactory.notebookAttachment(item);
                List<Attachment> list = new ArrayList<>();
                list.add(attachment);
                return list;
            }

            @Override
            public Class<NoteBook> getItemClass() {
                return NoteBook.class;
            }
        });
    }


    private ByteArrayOutputStream toJpegStream(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The bitmap is written as JPEG at quality 60 into memory. The caller owns the returned
        // stream.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);//压缩成JPEG格式，保存到输出流
        return baos;
    }

    private void removeReceiver(SelPersonInfo selPersonInfo) {
        noticeReceiver.setPersonInfo(false, selPersonInfo);
    }

    private void addReceiver(SelPersonInfo selPersonInfo) {
        noticeReceiver.setPersonInfo(true, selPersonInfo);
    }

    private void addNotes(ArrayList<Note> noteBooks) {
        attachmentPresenter.updateAttachments(noteBooks, new AttachmentHelper.ItemConverter<Note>() {
            @Override
            public List<Attachment> convert(Note item) {
                // One note may expand into several attachments.
                return AttachmentConverter.attachmentsFromNote(CreateNoticeActivity2.this, item, true);
            }

            @Override
            public Class<Note> getItemClass() {
                return Note.class;
            }
        });
    }

    /**
     * Lists match when they have the same size and every URL in the first also appears in the
     * second. Order is ignored. Duplicates are not counted, so [a, a] and [a, b] compare equal.
     */
    public boolean isSameAlbumList(List<AlbumItem> list1, List<AlbumItem> list2) {
        if (list1.size() != list2.size()) {
            return false;
        }
        Boolean isSame = true;
        for (int i = 0; i < list1.size(); i++) {
            String url1 = list1.get(i).getMediaUrl();
            Boolean isContains = false;
            for (int j = 0; j < list2.size(); j++) {
                if (TextUtils.equals(url1, list2.get(j).getMediaUrl())) {
                    isContains = true;
                    break;
                }
            }
            isSame &= isContains;
        }
        return isSame;
    }

    /**
     * The comparison is positional, so the same receivers in a different order count as a change.
     */
    private boolean isReceiverChanged(SelPersonInfo receivers, SelPersonInfo receiverInfo) {
        ArrayList<SelReceiverInfo> receivers1 = receivers.getSelDataInfo();
        ArrayList<SelReceiverInfo> receivers2 = receiverInfo.getSelDataInfo();
        if (receivers1.size() != receivers2.size()) {
            return true;
        }
        for (int i = 0; i < receivers1.size(); i++) {
            if (!receivers1.get(i).equals(receivers2.get(i))) {
                return true;
            }
        }
        return false;
    }

    private void notifyMediaScan(File file) {
        // The single thread executor runs scans one after another, off the main thread.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                if (file != null && file.exists()) {
                    try {
                        // 通知图库更新
                        AlbumDataManager albumDataManager = new AlbumDataManager(getApplicationContext());
                        albumDataManager.insertImage(CreateNoticeActivity2.this, file.getName(), file.getAbsolutePath());
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private String joinReceiverNames(SelDataInfo selDataInfo) {
        StringBuilder nameBuilder = new StringBuilder();
        for (int i = 0; i < selDataInfo.size(); i++) {
            Parcelable receiverObj = selDataInfo.get(i).getObj();
            // Only these five receiver types add a name. Objects of any other type are skipped.
            if (receiverObj instanceof ContactPersonInfo) {
                ContactPersonInfo person = (ContactPersonInfo) receiverObj;
                nameBuilder.append(person.getName()).append("、");
            } else if (receiverObj instanceof Group) {
                Group group = (Group) receiverObj;
                nameBuilder.append(group.getName()).append("、");
            } else if (receiverObj instanceof ContactsDepartmentInfo) {
                ContactsDepartmentInfo department = (ContactsDepartmentInfo) receiverObj;
                nameBuilder.append(department.getName()).append("、");
            } else if (receiverObj instanceof Clazz) {
                Clazz clazz = (Clazz) receiverObj;
                nameBuilder.append(clazz.name).append("、");
            } else if (receiverObj instanceof AttChatGroup) {
                AttChatGroup chatGroup = (AttChatGroup) receiverObj;
                nameBuilder.append(chatGroup.getGroupName()).append("、");
            }
        }
        // Only the final "、" is removed, so A and B give "A、B", and an empty selection gives "".
        if (nameBuilder.length() > 0) {
            nameBuilder.deleteCharAt(nameBuilder.length() - 1);
        }
        return nameBuilder.toString();
    }

    private void addAttachmentEntry(Attachment att) {
        if (att == null) {
            return;
        }
        attachmentPresenter.addAttachment(att, new AttachmentHelper.ItemConverter<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment item) {
                List<Attachment> list = new ArrayList<>();
                list.add(item);
                return list;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
    }

    private void addAttachmentArrayList(ArrayList<Attachment> attachments) {
        // A null list is ignored. Each item becomes a single attachment without conversion.
        if (attachments == null) {
            return;
        }
        attachmentPresenter.addAttachments(attachments, new AttachmentHelper.ItemConverter<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment item) {
                List<Attachment> list = new ArrayList<>();
                list.add(item);
                return list;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
    }

    private void addTopics(List<Topic> topics) {
        // Each topic becomes exactly one attachment.
        attachmentPresenter.addAttachments(topics, new AttachmentHelper.ItemConverter<Topic>() {
            @Override
            public List<Attachment> convert(Topic item) {
                Attachment att = AttachmentFactory.topicAttachment(item);
                List<Attachment> list = new ArrayList<>();
                list.add(att);
                return list;
            }

            @Override
            public Class<Topic> getItemClass() {
                return Topic.class;
            }
        });
    }

}
