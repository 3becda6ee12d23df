package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.RemindBean;
import com.elnoren.mobile.attachment.model.AttRemind;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.widget.TopicGridView;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.NoticeRemindInfo;
import com.elnoren.mobile.notify.viewmodel.NoticeViewModel;
import com.elnoren.mobile.notify.widget.ViewNoticeReceiver;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.fanzhou.common.AlbumItem;
import app.util2.ImageLoader2;
import app.widget.ToastUtils2;
import app.attachment.popup.AttachmentHelper;
import app.search.ui.BaseChatActivity;
import app.iclass.sync.TempDataCache;
import app.chat.adapter.ExpressionInputCallback;
import app.cloud.upload.DalneTiaUtils;
import app.base2.Codes;
import app.attachment.parse.GsonHelper;
import app.forward.AttachmentFactory;
import app.util2.SharedPrefs;
import app.media.VideoUploadHelper;
import app.group.AttachmentConverter;
import notice.db.NotifyHistoryDao;
import app.core.editor.record.VoiceRecordFragment;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CreateNoticeActivity2 extends BaseChatActivity implements View.OnClickListener, ExpressionInputCallback, VoiceRecordFragment.RecordCallback {

    /**
     * This count is static, so it is shared by every instance of this screen. It is kept in step
     * with selectedAlbums in the image branches.
     */
    public static int imageCount = 0;
    public static final int MAX_IMAGE_SIZE = 1080;
    public static final int REQUEST_CODE_PERSON = 65300;
    public static final int REQUEST_CODE_SELECT_BITMAP = 65314;
    public static final int REQUEST_CODE_PREVIEW_BITMAP = 65315;

    public boolean isSending = false;
    public boolean isDraftSaving = false;

    public Context context;

    public String draftNoticeId;

    /**
     * This field is the limit shown in the too-many-images toast.
     */
    public int maxImageCount = 9;
    public NotifyHistoryDao presenter;
    public NoticeInfo notice;

    public List<AlbumItem> selectedAlbums;
    public List<AlbumItem> albumItems;
    public SelPersonInfo receiverInfo = new SelPersonInfo();
    public SelPersonInfo ccInfo = new SelPersonInfo();
    public String courseName;
    public String courseId;
    public boolean canChangeReceiver = true;

    public EditText titleEdit;
    public EditText contentEdit;
    public TextView sendButton;
    public TextView backView;
    public View loadingView;
    public String initialContent;

    public int noticeType, allowComments;
    public List<ContactPersonInfo> contacts = new ArrayList<>();
    public List<Clazz> clazzes = new ArrayList<>();
    public TopicGridView imageGrid;
    public AttachmentHelper attachmentManager;
    public AttachmentViewLayout attachmentLayout;
    public ViewNoticeReceiver noticeReceiver;
    public NoticeViewModel viewModel;
    public boolean isHasAttachment = false;
    public boolean isAttachmentLoaded = false;
    public NoticeRemindInfo remindInfo;

    public boolean fromDraft;

    public Handler delayHandler = new Handler();
    /**
     * This is the default reply mode. A draft whose stored letter mode is null counts as unchanged
     * whatever this value is.
     */
    public String sendMode = "1";

    /**
     * The dialog text depends on whether the attachment has loaded. Confirming gives up the
     * recording, and cancelling keeps it.
     */
    public void showRecordUnfinishedDialog() {
        CustomerDialog dialog = new CustomerDialog(this);
        if (isAttachmentLoaded) {
            dialog.setMessage("录音未上传，是否放弃上传？");
        } else {
            dialog.setMessageRes(com.elnoren.mobile.R.string.recode_not_finish_message);
        }
        dialog.setNegativeButton(com.elnoren.mobile.R.string.cancel, null)
                .setPositiveButton(com.elnoren.mobile.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        CreateNoticeActivity2.this.giveUpRecording();
                    }
                });
        dialog.show();
    }

    @RequiresApi(api = 19)
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean needRefreshImageGrid = false;
        if(requestCode==65313 && resultCode==RESULT_OK){
            JCameraResult result = data.getParcelableExtra("data");
            if(result!=null){
                // Camera mode 1 returns images and mode 2 returns a video. Any other mode falls
                // through, and nothing is added.
                switch (result.getOptMode()){
                    case 1:
                        List<Uri> uriList = result.getImageUris();
                        if(uriList==null || uriList.isEmpty()){
                            return;
                        }
                        for (Uri uri : uriList){
                            String path = uri.getSchemeSpecificPart();
                            AlbumItem item = new AlbumItem();
                            item.setMediaPath(path);
                            selectedAlbums.add(item);
                        }
                        // All captured URIs are added to selectedAlbums. Only the last one is
                        // passed on as a file, and imageCount grows by exactly one whatever the
                        // list size.
                        File file = new File(uriList.get(uriList.size() - 1).getSchemeSpecificPart());
                        imageCount++;
                        updateSendButtonState();
                        handleCapturedImage(file);
                        needRefreshImageGrid = true;
                        break;
                    case 2:
                        Uri videoUri = result.getVideoUri();
                        handleVideoUri(videoUri);
                        break;
                }
            }
        }else
        if (requestCode == REQUEST_CODE_SELECT_BITMAP) {
            if (resultCode == RESULT_OK) {
                // The picker sends back the full selection, so the list is replaced, not merged.
                // imageCount follows its size.
                selectedAlbums = (List<AlbumItem>) data.getSerializableExtra("selectedBmp");
                updateSendButtonState();
                imageCount = selectedAlbums.size();
                needRefreshImageGrid = true;
            }
        } else if (requestCode == REQUEST_CODE_PERSON && data != null) {
            if (resultCode == RESULT_OK) {
                ArrayList selectedItems = data.getParcelableArrayListExtra("selectedItems");
                ArrayList selectedClazzItems = data.getParcelableArrayListExtra("selectedClazzItems");

                // A missing extra leaves the earlier selection in place. The clazzes and contacts
                // lists are shared by the receiver and cc pickers, so they hold whichever picker
                // returned last.
                if (selectedClazzItems != null) {
                    receiverInfo.list_clazz.clear();
                    receiverInfo.list_clazz.addAll(selectedClazzItems);
                    clazzes.clear();
                    clazzes.addAll(selectedClazzItems);
                }
                if (selectedItems != null) {
                    // The receiver selection is stored with the person-list type 7. The cc branch
                    // below uses the same value.
                    receiverInfo.setPersonList(selectedItems, 7);
                    contacts.clear();
                    contacts.addAll(selectedItems);
                }
            }

        } else if (requestCode == 65366 && data != null) {
            if (resultCode == RESULT_OK) {
                ArrayList selectedItems = data.getParcelableArrayListExtra("selectedItems");
                ArrayList selectedClazzItems = data.getParcelableArrayListExtra("selectedClazzItems");
                if (selectedClazzItems != null) {
                    ccInfo.list_clazz.clear();
                    ccInfo.list_clazz.addAll(selectedClazzItems);
                    clazzes.clear();
                    clazzes.addAll(selectedClazzItems);
                }
                if (selectedItems != null) {
                    ccInfo.setPersonList(selectedItems, 7);
                    contacts.clear();
                    contacts.addAll(selectedItems);
                }
            }
        } else if (requestCode == 65317) {
            if (data != null) {
                if (resultCode == RESULT_OK) {
                    // The selection travels through TempDataCache, not the intent. It is removed
                    // right after being read so a later result cannot pick it up again.
                    ArrayList selectList = (ArrayList) TempDataCache.getInstance().get("listSelected");
                    TempDataCache.getInstance().remove("listSelected");
                    if (selectList == null || selectList.isEmpty()) return;
                    ArrayList<Attachment> list = new ArrayList<>();
                    for (Object object : selectList) {
                        if (object instanceof NoteBook) {
                            Attachment attachment = AttachmentConverter.attachmentFromNoteBook((NoteBook) object);
                            if (attachment != null) list.add(attachment);
                        } else if (object instanceof Note || object instanceof NoteInfo) {
                            list.add(AttachmentFactory.noteAttachment(this, (Note) object, AccountManager.getInstance().getUid()));
                        }
                    }
                    addAttachmentItems(list);
                    adjustListHeight();
                    setupUploadListener();
                    updateSendButtonState();
                }
            }
        } else if (requestCode == 65348) {
            if (data != null) {
                if (resultCode == RESULT_OK) {
                    ArrayList list = data
                            .getParcelableArrayListExtra("selectedItems");
                    if (list != null) {
                        addConversationList(list);
                    }
                    adjustListHeight();
                    setupUploadListener();
                }
            }
        } else if (requestCode == 65320) {
            if (data != null) {
                ArrayList<Attachment> attachmentList = data.getParcelableArrayListExtra("attachmentList");
                if (attachmentList != null) {
                    addSelectedAttachments(attachmentList);
                    adjustListHeight();
                    setupUploadListener();
                    updateSendButtonState();
                }
            }
        } else if (requestCode == 65346) {
            if (resultCode == RESULT_OK && data != null) {
                // One attachment per result. After adding it, the list height, upload listener and
                // send button are refreshed in that order, as in the other attachment branches.
                addSingleAttachment((Attachment) data.getParcelableExtra("attachment"));
                adjustListHeight();
                setupUploadListener();
                updateSendButtonState();
            }
        } else if (requestCode == 65320) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<Attachment> attachmentList = data.getParcelableArrayListExtra("attachmentList");
                if (attachmentList != null) {
                    addAttachmentItems(attachmentList);
                    adjustListHeight();
                    setupUploadListener();
                }
            }
        } else if (requestCode == 62247) {
            if (resultCode == RESULT_OK && data != null) {
                RemindBean bean = data.getParcelableExtra("reminder");
                if (bean != null) {
                    AttRemind remind = new AttRemind();
                    remind.setHappenTime(bean.happenTime);
                    remind.setRemindContent(bean.remindContent);
                    remind.setCreatTime(bean.getCreatTime());
                    remind.setRemindId(bean.getId());
                    remind.setRemindTime(bean.getRemindTime());
                    remind.setRemindBean(bean);
                    Attachment attachment = new Attachment();
                    // A picked reminder is wrapped as an attachment of type 27. Its times, id and
                    // content are copied from the bean into an AttRemind.
                    attachment.setAttachmentType(27);
                    attachment.setAtt_remind(remind);
                    addAttachmentItem(attachment);
                    setupUploadListener();
                }
            }
        } else if (requestCode == 1) {
            // This request signals success with result code 101 rather than RESULT_OK. A null
            // remindInfo still replaces the previous value.
            if (resultCode == 101) {
                remindInfo = data.getParcelableExtra("noticeRemindInfo");
                if (remindInfo != null) {
                    updateSendButtonState();
                }
            }
        }else if(requestCode== 61222 && resultCode==RESULT_OK){
            // The limit is checked against the count before this result is applied. Once the limit
            // is reached, the whole new selection is dropped.
            if(imageCount >= maxImageCount){
                ToastUtils2.show(CreateNoticeActivity2.this, String.format(getString(com.elnoren.mobile.R.string.choose_pic_max_count), maxImageCount));
                return;
            }
            List<AlbumItem> albumItems = (ArrayList<AlbumItem>) data.getSerializableExtra("selectedImages");
            if(albumItems!=null){
                selectedAlbums.clear();
                selectedAlbums.addAll(albumItems);
                // The new selection replaces the old one and is cut to its first 9 items. For
                // example, 12 picked images keep items 0 to 8 and set imageCount to 9. This cut
                // uses the fixed 9, not maxImageCount.
                if(selectedAlbums.size()>9){
                    List<AlbumItem> temp = new ArrayList<>();
                    temp.addAll(albumItems.subList(0,9));
                    selectedAlbums.clear();
                    selectedAlbums.addAll(temp);
                }
                imageCount = selectedAlbums.size();
                needRefreshImageGrid = true;
            }
            adjustListHeight();
        } else if (requestCode == 65331) {
            if (resultCode == RESULT_OK) {
                handleVideoUri(data.getData());
                adjustListHeight();
            }
        } else if (requestCode == 65332) {
            if (resultCode == RESULT_OK) {
                String videoUri = data.getStringExtra("video_uri");
                handleVideoUri(Uri.parse(videoUri));
            }
        } else if (requestCode == 61252) {
            if (resultCode == RESULT_OK) {
                // A missing intent returns before the grid refresh. An empty cloud disk selection
                // shows a failure toast instead of adding anything.
                if (data == null) return;
                ArrayList<Parcelable> attachments
                        = data.getParcelableArrayListExtra("data");
                if (attachments != null && !attachments.isEmpty()) {
                    addAttachments(DalneTiaUtils.toAttachments(attachments));
                    adjustListHeight();
                    setupUploadListener();
                } else {
                    ToastUtils2.show(this,"选择文件失败!");
                }
            }
        }else if (requestCode == REQUEST_CODE_PREVIEW_BITMAP) {
            if (resultCode == RESULT_OK) {

                selectedAlbums = (List<AlbumItem>) data.getSerializableExtra("selectedBmp");
                updateSendButtonState();
                imageCount = selectedAlbums.size();
                needRefreshImageGrid = true;
            }
        }else if (requestCode == 65299) {
            if (resultCode == RESULT_OK && data != null) {
                Parcelable parcelableExtra = data.getParcelableExtra("selPersonInfo");
                if (parcelableExtra instanceof SelPersonInfo) {
                    receiverInfo = (SelPersonInfo) parcelableExtra;
                    setReceiverInfo(receiverInfo);
                }
            }
            // The keyboard is reopened on the receiver input after 200 ms, even when the picker
            // was cancelled, so the view has time to settle after returning.
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ImageLoader2.showKeyboard(context, noticeReceiver.leftReceiverView.inputField);
                }
            }, 200);
        } else if (requestCode == 65367) {
            if (resultCode == RESULT_OK && data != null) {
                Parcelable parcelableExtra = data.getParcelableExtra("selPersonInfoCs");
                if (parcelableExtra instanceof SelPersonInfo) {
                    ccInfo = (SelPersonInfo) parcelableExtra;
                    setCcInfo(ccInfo);
                }
            }
            // The same delayed reopen applies to the cc input on the right-hand view.
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ImageLoader2.showKeyboard(context, noticeReceiver.rightReceiverView.inputField);
                }
            }, 200);
        } else if (requestCode == 65360) {
            if (data != null) {
                if (resultCode == RESULT_OK) {
                    ArrayList<Attachment> attachmentList = data.getParcelableArrayListExtra("attachmentList");
                    if (attachmentList == null || attachmentList.isEmpty()) {
                        return;
                    }
                    // Each attachment is added on its own. The list height and upload listener are
                    // refreshed after every item, not once per batch.
                    for (Attachment attachment : attachmentList) {
                        appendAttachment(attachment);
                        adjustListHeight();
                        setupUploadListener();
                    }
                }
            }
        } else if (requestCode == 65361) {
            if (data != null) {
                if (resultCode == RESULT_OK) {
                    ArrayList<Attachment> attachmentList = data.getParcelableArrayListExtra("attachmentList");
                    if (attachmentList == null || attachmentList.isEmpty()) {
                        return;
                    }
                    // Same per-item loop as above, but each attachment is inserted rather than
                    // appended.
                    for (Attachment attachment : attachmentList) {
                        insertAttachment(attachment);
                        adjustListHeight();
                        setupUploadListener();
                    }
                }
            }
        } else if (requestCode == 65376) {
            if (data != null) {
                if (resultCode == RESULT_OK) {
                    Note note = data.getParcelableExtra("note");
                    if (note != null) {
                        // The single returned note is wrapped in a one-item list so it uses the
                        // list-based add path.
                        ArrayList<Note> noteList = new ArrayList<>();
                        noteList.add(note);
                        addNoteList(noteList);
                    }
                    setupUploadListener();
                }
            }
        } else if (requestCode == 65381) {
            if (resultCode == RESULT_OK) {
                // Reply mode, comment permission and reminder all come from the settings result. A
                // missing extra replaces the current value with null or 0.
                sendMode = data.getStringExtra("replyMode");
                allowComments = data.getIntExtra("allowComments", 0);
                remindInfo = data.getParcelableExtra("noticeRemindInfo");
                updateSendButtonState();
            }
        } else if (requestCode == 61224) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    this.handleLocationResult(data);
                }
            }
        }

        // The grid is refreshed once, after all branches. Branches that return early (empty camera
        // list, empty note selection, the image limit) skip this refresh.
        if (needRefreshImageGrid) {
            imageGrid.refresh();
            updateSendButtonState();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a send or draft save is in flight, so the notice is not saved,
        // deleted or finished twice.
        if (isSending || isDraftSaving) return;
        // A running upload is tracked by the "UPLOADTASKSTATE" preference with a default of false.
        // While it is true, back only shows the upload progress and the screen stays open.
        final Object o = SharedPrefs.get(this, "UPLOADTASKSTATE", false);
        if ((Boolean) o) {// 如果当前有上传任务在进行
            VideoUploadHelper.initProgressView(this, sendButton);
            return;
        }else if (isHasAttachment && !isAttachmentLoaded) {//录音尚未完成
            CustomerDialog customerDialog = new CustomerDialog(this);
            customerDialog.setMessage("录音未完成，确定要退出编辑吗？")
                    .setNegativeButton(com.elnoren.mobile.R.string.cancel, null)
                    .setPositiveButton(com.elnoren.mobile.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming the exit while a recording is unfinished keeps a CODE_51
                            // target by saving it. Any other target is deleted before the screen
                            // closes.
                            if (getTargetType(CreateNoticeActivity2.this) == Codes.CODE_51) {
                                saveNoticeNow(CreateNoticeActivity2.this);
                            } else {
                                deleteNoticeNow(CreateNoticeActivity2.this);
                            }
                            CreateNoticeActivity2.this.finish();
                        }
                    }).show();
            return;
        } else if (notice != null) {
            // Empty title and content are turned into "" so the equals() checks below compare the
            // edited text against "" and not against null.
            if (TextUtils.isEmpty(notice.getTitle())) {
                notice.setTitle("");
            }
            if (TextUtils.isEmpty(notice.getContent())) {
                notice.setContent("");
            }
            // A CODE_51 notice has four outcomes. If everything is blank, it is saved and the
            // screen closes. If it is unchanged apart from the receiver comparison, it is saved
            // and the screen closes. If the receiver or cc comparison matches, it is saved
            // asynchronously and the screen is left open. Anything else asks the user through the
            // exit dialog.
            if (noticeType == Codes.CODE_51) {
                SelPersonInfo send = GsonHelper.getGson().fromJson(notice.getSelPersonInfo(), SelPersonInfo.class);
                SelPersonInfo cc = GsonHelper.getGson().fromJson(notice.getSelPersonInfoCs(), SelPersonInfo.class);
                if (isBlankText(titleEdit.getText().toString())
                        && isBlankText(contentEdit.getText().toString())
                        && selectedAlbums.size() == 0 && attachmentManager.getAttachments().size() == 0
                        && isRemindSettled()) {
                    saveNotice();
                    finish();
                } else if (titleEdit.getText().toString().equals(notice.getTitle())
                        && contentEdit.getText().toString().equals(notice.getContent())
                        && isSameAlbums(selectedAlbums, albumItems)
                        && !attachmentManager.isChanged()
                        && (notice.getLetterMode() == null || sendMode.equals(notice.getLetterMode()))
                        && isRemindSettled()
                        && !isSameReceiver(send, receiverInfo)
                        && !isSameReceiver(cc, ccInfo)
                        ) {
                    saveNotice();
                    finish();
                } else if (titleEdit.getText().toString().equals(notice.getTitle())
                        && contentEdit.getText().toString().equals(notice.getContent())
                        && isSameAlbums(selectedAlbums, albumItems)
                        && !attachmentManager.isChanged()
                        && (notice.getLetterMode() == null || sendMode.equals(notice.getLetterMode()))
                        && isRemindSettled()
                        && (isSameReceiver(send, receiverInfo) || isSameReceiver(cc, ccInfo))) {
                    // The true flag is passed to the async save. This branch itself does not call
                    // finish().
                    saveNoticeAsync(true);
                } else {
                    showExitDialog();
                }
            } else if (fromDraft) {
                showPopupWindow();
            } else if (notice.getSourceType() != 0
                    && notice.getSourceType() != 1000
                    && notice.getSourceType() != 14) {
                if (isBlankText(titleEdit.getText().toString())
                        && isBlankText(contentEdit.getText().toString())
                        && selectedAlbums.size() == 0 && attachmentManager.getAttachments().size() == 0
                        && isRemindSettled()) {
                    deleteNotice();
                    finish();
                } else {
                    showPopupWindow();
                }
            } else if (titleEdit.getText().toString().equals(notice.getTitle())
                    && contentEdit.getText().toString().equals(notice.getContent())
                    && isSameAlbums(selectedAlbums, albumItems)
                    && !attachmentManager.isChanged()
                    && (notice.getLetterMode() == null || sendMode.equals(notice.getLetterMode()))
                    && isRemindSettled()) {
                deleteNotice();
                finish();
            } else {
                showPopupWindow();
            }
        } else {
            // These three types are checked by content alone, so a title without content still
            // counts as empty here.
            if (noticeType== Codes.CODE_45 || noticeType== Codes.CODE_46 || noticeType==Codes.CODE_48) {
                if (isBlankText(contentEdit.getText().toString())
                        && selectedAlbums.size() == 0 && attachmentManager.getAttachments().size() == 0
                        && isRemindSettled()) {
                    deleteNotice();
                    finish();
                } else {
                    showPopupWindow();
                }
            } else {
                if (isBlankText(titleEdit.getText().toString())
                        && isBlankText(contentEdit.getText().toString())
                        && selectedAlbums.size() == 0 && attachmentManager.getAttachments().size() == 0
                        && isRemindSettled()) {
                    deleteNotice();
                    finish();
                } else {
                    showPopupWindow();
                }
            }

        }

    }


}
