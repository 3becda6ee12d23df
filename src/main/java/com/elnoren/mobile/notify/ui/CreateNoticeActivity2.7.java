package com.elnoren.mobile.notify.ui;

import android.arch.lifecycle.Observer;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttRedPacket;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.widget.TopicGridView;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.NoticeRemindInfo;
import com.elnoren.mobile.notify.viewmodel.NoticeViewModel;
import com.elnoren.mobile.torvilin.TorviLinParam;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.loader.Result;
import app.network.Resource2;
import app.voice.AudioRecordManager;
import app.core.editor.record.VoiceRecordFragment;
import app.log.Logger;
import app.api.ApiUrls2;
import app.attachment.popup.AttachmentHelper;
import app.group.dynamic.request.NoteGroupRequests;
import app.search.ui.BaseChatActivity;
import app.cloud.upload.DalneTiaUtils;
import app.base2.Codes;
import app.base2.ThreadPools;
import app.attachment.parse.GsonHelper;
import app.forward.AttachmentFactory;
import e.g.u.chat.model2.IntHolder;
import app.chat.adapter.ExpressionInputCallback;
import app.contacts.select2.NoticeDraftSync;
import notice.db.DraftNoticeDao;
import notice.db.NotifyHistoryDao;
import notice.model.PlaceholderHolder;
import app.media.ParcelUtils;
import app.util2.SharedPrefs;
import json.JsonParser;
import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateNoticeActivity2 extends BaseChatActivity implements View.OnClickListener,
        ExpressionInputCallback, VoiceRecordFragment.RecordCallback {
    public static final int REQUEST_CODE_PICK_ALBUM = 0xFF21;
    public static final int REQUEST_CODE_ATTACHMENT = 0xFF27;
    public AttachmentHelper attachmentManager;
    public View coverView;
    public View bottomView;
    public static String FRAGMENT_TAG_VOICE = "voice";
    public NoticeViewModel viewModel;
    public boolean isDraftSaving = false;
    public View loadingView;
    public NoticeInfo notice, replyNotice;
    public ArrayList<NoticeInfo> replyNotices;
    public NotifyHistoryDao presenter;
    public EditText titleEdit;
    public EditText contentEdit;
    public AttachmentViewLayout attachmentLayout;
    public String cacheKey;
    public int noticeType;
    public Bundle bundle;
    public boolean fromDraft, isDraft;
    public boolean allowSend = true;
    public boolean isSending = false;
    public boolean isAttachmentLoaded = false;
    public int allowComments;
    public String tag, courseId, courseName;
    public int maxImageCount = 9;
    public int sourceMode;
    public List<AlbumItem> albumItems;
    public List<AlbumItem> selectedAlbums;
    public SelPersonInfo receiverInfo = new SelPersonInfo();
    public SelPersonInfo ccInfo = new SelPersonInfo();
    public NoticeRemindInfo remindInfo;

    public String pCode = "";

    public boolean canChangeReceiver = true;

    public TextView countView;
    public TextView hintView;
    public Executor executor = ThreadPools.getFixedPool(2);
    public List<ContactPersonInfo> contacts = new ArrayList<>();
    public List<Clazz> clazzes = new ArrayList<>();

    public boolean isVoiceShowing = false;

    public TextView sendButton;
    public static int imageCount;
    public TextView counterView;
    public TextView backView;
    public TopicGridView imageGrid;
    public String draftUuid;
    public Timer timer;
    public int courseType = 0;
    public String letterMode = "1";

    public DraftNoticeDao draftDao;

    public class MisavioNoticeMissionItemModle implements Serializable {
        public String cid;
        public String stuid;

        public MisavioNoticeMissionItemModle(String cid, String stuid) {
            this.cid = cid;
            this.stuid = stuid;
        }
    }

    /**
     * The request body has the form {"classes":[{cid,stuid},...],"message":{...}}. Contacts are
     * grouped by class id with their puids joined by commas. Example: two contacts in class A with
     * puids 1 and 2 give cid "A", stuid "1,2". Contacts with no class id are left out. Each whole
     * class in clazzes is added with an empty stuid. Returns null if message is not valid JSON,
     * and the send is then skipped.
     */
    private String buildSendPayload(String message) {
        Map<String,String> map = new HashMap<>();

        List<MisavioNoticeMissionItemModle> itemArray = new ArrayList<>();
        for (int i = 0; contacts.size() > i; i++) {
            ContactPersonInfo c = contacts.get(i);
            String classId = c.getClassId();
            if(!TextUtils.isEmpty(classId)){
                if(map.containsKey(classId)){
                    String stuid = map.get(classId);
                    String puid = c.getPuid();
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(stuid).append(",").append(puid);
                    map.put(classId,stringBuilder.toString());
                }else{
                    map.put(classId,c.getPuid());
                }
            }
        }
        // The order of entries follows HashMap iteration, not the order of the contacts.
        Iterator iterator = map.entrySet().iterator();

        while (iterator.hasNext()){
            Map.Entry entry = (Map.Entry) iterator.next();
            itemArray.add(new MisavioNoticeMissionItemModle((String)entry.getKey(),(String)entry.getValue()));
        }
        for (Clazz clazz: clazzes) {
            itemArray.add(new MisavioNoticeMissionItemModle(clazz.id,""));
        }

        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray classArray = new JSONArray(JsonParser.getGson().toJson(itemArray));
            jsonObject.put("classes",classArray);
            JSONObject o = new JSONObject(message);
            jsonObject.put("message",o);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void sendNotice(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // This event is posted before the payload is built, so it goes out even when the message
        // then fails to parse and nothing is sent.
        EventBus.getDefault().post(new IntHolder(-4));

        final String payload = buildSendPayload(message);
        if (payload != null) {
            viewModel.getResultString(payload).observe(this,
                    new Observer<Resource2<Result<String>>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<Result<String>> resource) {

                        }
                    });
        }
    }


    private void addImagePath(String path) {
        AlbumItem item = new AlbumItem();
        item.setMediaPath(path);
        selectedAlbums.add(item);
        imageCount = selectedAlbums.size();
        imageGrid.refresh();
    }

    private ContentBody createStringBody(String value) {
        ContentBody body = null;
        try {
            body = new StringBody(value, Charset.forName("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * Attaches the notice's puuid and summary, with stype "5", to every red packet attachment and
     * sends them all in one request. It returns early when there are none.
     */
    private void uploadRedPacketAttachments(final String puuid) {
        // type 19 holds the red packet attachments
        ArrayList<Attachment> attachments = attachmentManager.getAttachmentsOfType(Attachment.class, 19);
        if (attachments == null || attachments.isEmpty()) return;
        TorviLinParam param = new TorviLinParam();
        param.setSid(puuid);
        param.setName(buildNoticeSummary());
        param.setStype("5");
        JSONArray array = new JSONArray();
        try {
            for (Attachment att : attachments) {
                AttRedPacket redPacket = att.getAtt_red_packet();
                JSONObject object = new JSONObject();
                object.put("id", redPacket.getId());
                // "attachs" holds the TorviLinParam as a JSON string nested inside the object, not
                // as a nested object. It is the same for every red packet.
                object.put("attachs", JsonParser.getGson().toJson(param));
                array.put(object);
            }
            if (array.length() > 0) {
                String url = ApiUrls2.updateAttachs();
                HashMap<String, String> params = new HashMap<>();
                params.put("redpacketAttach", array.toString());
                NoteGroupRequests.queryNoteWithParams(this, url, params, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void addAttachments(List<Attachment> attachments) {
        attachmentManager.addAttachments(attachments, new AttachmentHelper.AttachmentConverter<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment item) {
                List<Attachment> result = new ArrayList<>();
                result.add(item);
                return result;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
    }

    /**
     * Static accessors like this one let other classes read and set private state and call private
     * methods. The setters return the value they were given.
     */
    public static void setViewVisibility(CreateNoticeActivity2 activity, View view, int visibility) {
        activity.applyVisibility(view, visibility);
    }

    public static boolean setChanged(CreateNoticeActivity2 activity, boolean value) {
        activity.isAttachmentLoaded = value;
        return value;
    }

    public static boolean setDraftSaving(CreateNoticeActivity2 activity, boolean value) {
        activity.isDraftSaving = value;
        return value;
    }

    public static boolean setAllowSend(CreateNoticeActivity2 activity, boolean value) {
        activity.allowSend = value;
        return value;
    }

    private void saveNoticeAsync(final boolean isExit) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                saveNotice(isExit);
            }
        });
    }

    public static void saveNoticeInBackground(CreateNoticeActivity2 activity, boolean value) {
        activity.saveNoticeAsync(value);
    }

    public static void saveNoticeNow(CreateNoticeActivity2 activity, boolean value) {
        activity.saveNotice(value);
    }

    /**
     * Builds a NoticeInfo from the editor state and writes it through draftDao.saveDraft. Through
     * saveNoticeAsync this runs on the executor pool, so only the final runOnUiThread block
     * touches the UI. With isExit true it also cancels the timer, syncs the draft by its uuid and
     * finishes the activity; the draft is already stored by then, so the sync sees the saved row.
     */
    private void saveNotice(final boolean isExit) {
        final NoticeInfo noticeInfo = new NoticeInfo();
        noticeInfo.setTitle(titleEdit.getText().toString());
        noticeInfo.setContent(contentEdit.getText().toString());
        noticeInfo.setAttachment(JsonParser.getGson().toJson(attachmentManager.getAttachments()));
        List<TopicImage> imgList = new ArrayList<>();
        // The loop bound is the static imageCount, not selectedAlbums.size(). addImagePath keeps
        // the two equal, and any other path that changes selectedAlbums has to update imageCount
        // too, or get(i) can run past the list.
        for (int i = 0; i < imageCount; i++) {
            AlbumItem albumItem = selectedAlbums.get(i);
            TopicImage topicImage = new TopicImage();
            topicImage.setConfig(albumItem.getConfig());
            topicImage.setHeight(albumItem.getHeight());
            topicImage.setImgUrl(albumItem.getMediaUrl());
            topicImage.setLitimg(albumItem.getMediaPath());
            topicImage.setWidth(albumItem.getWidth());
            imgList.add(topicImage);
        }
        noticeInfo.setImgStr(JsonParser.getGson().toJson(imgList));
        noticeInfo.setCreaterName(AccountManager.F().g().getName());
        // Integer.parseInt throws NumberFormatException if the account puid is empty or not
        // numeric, and the draft is then never saved.
        noticeInfo.setCreaterPuid(Integer.parseInt(AccountManager.F().g().getPuid()));
        // Tag precedence: an explicit tag first, then one built from courseId, with a "fyjx"
        // prefix when courseType is 1. Failing both, the tag of the notice being edited is used.
        // If none of these is set, no tag is stored.
        if (!TextUtils.isEmpty(tag)) {
            noticeInfo.setTag(tag);
        } else if (!TextUtils.isEmpty(courseId)) {
            if (courseType == 1) {
                noticeInfo.setTag("fyjx" + "courseId" + courseId);
            } else {
                noticeInfo.setTag("courseId" + courseId);
            }
        } else if (notice != null) {
            noticeInfo.setTag(notice.getTag());
        }
        if (!TextUtils.isEmpty(courseName)) {
            noticeInfo.setCourse_name(courseName);
        }

        if (remindInfo != null) {
            noticeInfo.setRemindInfo(GsonHelper.getGson().toJson(remindInfo));
        }
        // When editing, the uuid of the existing notice is kept. Otherwise an earlier draft row
        // with the same id supplies it, so saving again overwrites that draft rather than adding a
        // second one.
        if (notice != null) {
            if (noticeType == Codes.FROM_EDIT_NOTICE) {
                noticeInfo.setUu_id(notice.getUu_id());
            } else if (notice.getId() != 0) {
                final NoticeInfo userNotice = draftDao.getDraftById(String.valueOf(notice.getId()));
                if (userNotice != null) {
                    noticeInfo.setUu_id(userNotice.getUu_id());
                }
            }
            if (!fromDraft) {
                noticeInfo.setId(notice.getId());
                noticeInfo.setIdCode(notice.getIdCode());
            }
        }

        // When nothing above supplied a uuid, one is made once and kept in draftUuid. Repeated
        // saves, such as timer autosaves, then reuse it for the same draft.
        if (TextUtils.isEmpty(noticeInfo.getUu_id())) {
            if (TextUtils.isEmpty(draftUuid)) {
                draftUuid = UUID.randomUUID().toString();
            }
            noticeInfo.setUu_id(draftUuid);
        }
        if (noticeType == Codes.FROM_EDIT_NOTICE) {
            noticeInfo.setType_notice(notice.getType_notice());
        } else if (noticeType == Codes.FROM_TYPE3_NOTICE) {
            noticeInfo.setType_notice("3");
        } else if (noticeType == Codes.FROM_TYPE2_FIRST || noticeType == Codes.FROM_TYPE2_SECOND || noticeType == Codes.FROM_TYPE2_THIRD) {
            noticeInfo.setType_notice("2");
        } else if (noticeType == Codes.FROM_TYPE1_NOTICE) {
            if (fromDraft) {
                noticeInfo.setType_notice("0");
            } else {
                noticeInfo.setType_notice("1");
            }
        } else {
            noticeInfo.setType_notice("0");
        }

        // With the default "100" a new notice gets source type 1000 whatever sourceMode is.
        // sourceMode only counts when that preference holds some other value.
        String sendCandidate = SharedPrefs.getString(this, "sendCandidate_xr", "100");

        if (notice != null) {
            noticeInfo.setSourceType(notice.getSourceType());
        } else if ("100".equals(sendCandidate)) {
            noticeInfo.setSourceType(1000);
        } else if (sourceMode == 1) {
            noticeInfo.setSourceType(0);
        } else {
            noticeInfo.setSourceType(14);
        }
        noticeInfo.setToNameStr(joinReceiverNames(receiverInfo.getSelDataInfo()));
        noticeInfo.setInsertTime(System.currentTimeMillis());
        noticeInfo.setSelPersonInfo(GsonHelper.getGson().toJson(receiverInfo));
        noticeInfo.setSelPersonInfoCs(GsonHelper.getGson().toJson(ccInfo));
        // The first entry of replyNotices is dropped and the rest is attached as the reply chain
        // of a parcel copy of replyNotice, so the live replyNotice is not changed. The size check
        // only covers empty; a null replyNotices with a non-null replyNotice would throw.
        if (replyNotice != null && replyNotices.size() > 0) {
            ArrayList<NoticeInfo> noteAsList = new ArrayList(replyNotices);
            noteAsList.remove(0);
            NoticeInfo copyReply = (NoticeInfo) ParcelUtils.copyParcelable(replyNotice);
            copyReply.setReply(noteAsList);
            noticeInfo.setReplyStr(JsonParser.getGson().toJson(copyReply));
        }
        noticeInfo.setLetterMode(letterMode);
        noticeInfo.setAllowComments(allowComments);
        noticeInfo.setDraft_type(isDraft ? 1 : 0);
        // The flag is inverted: an exit save is stored as 0 and an in-place save as 1.
        noticeInfo.setIsNormalSave(isExit ? 0 : 1);
        draftDao.saveDraft(noticeInfo);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new PlaceholderHolder());
                if (isExit) {
                    if (timer != null) {
                        timer.cancel();
                    }
                    NoticeDraftSync.getInstance(CreateNoticeActivity2.this).syncDraft(noticeInfo.getUu_id());
                    finish();
                }
            }
        });
    }

    /**
     * The bottom panel and the cover view are always in opposite states.
     */
    private void setEditorPanelVisible(boolean isShow) {
        bottomView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        coverView.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }

    public static void setPanelVisible(CreateNoticeActivity2 activity, boolean visible) {
        activity.setEditorPanelVisible(visible);
    }

    public static boolean setSending(CreateNoticeActivity2 activity, boolean isSending) {
        activity.isSending = isSending;
        return isSending;
    }

    /**
     * Returns null if decoding runs out of memory or scaling gives null. If writing fails, the
     * exception is only printed and the File is still returned, possibly empty or missing. The
     * name is the current time in milliseconds, so two calls in the same millisecond share a file.
     */
    private File saveCompressedImage(String mediaPath) {
        Bitmap bitmap = null;
        try {
            bitmap = decodeScaledBitmap(mediaPath);
        } catch (OutOfMemoryError e) {
            Logger.error("TopicUploadTask", "out of memory");
            System.gc();
            return null;
        }
        bitmap = scaleBitmap(bitmap);
        if (bitmap == null) {
            return null;
        }
        final Bitmap lowBitmap = bitmap;

        File file = new File(getExternalCacheDir(), "image");
        if (!file.exists()) {
            file.mkdirs();
        }
        File chosenFile = new File(file.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream stream = new FileOutputStream(chosenFile);
            // JPEG quality 80. The bitmap is recycled right after this, so it must not be used
            // once the method returns.
            lowBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        lowBitmap.recycle();
        return chosenFile;
    }

    public static File compressImage(CreateNoticeActivity2 activity, String mediaPath) {
        return activity.saveCompressedImage(mediaPath);
    }

    /**
     * True for an empty string or one made only of whitespace, because \S finds no non-space
     * character. A null argument throws.
     */
    private boolean isBlankText(String content) {
        if (content.length() == 0)
            return true;
        Pattern pattern = Pattern.compile("\\S");
        Matcher matcher = pattern.matcher(content);
        return !matcher.find();
    }

    public static boolean checkBlankText(CreateNoticeActivity2 activity, String content) {
        return activity.isBlankText(content);
    }

    private void addGroups(List<Group> groupList) {
        attachmentManager.addAttachments(groupList, new AttachmentHelper.AttachmentConverter<Group>() {
            @Override
            public List<Attachment> convert(Group item) {
                Attachment attachment = AttachmentFactory.groupAttachment(item);
                List<Attachment> attachments = new ArrayList<>();
                attachments.add(attachment);
                return attachments;
            }

            @Override
            public Class<Group> getItemClass() {
                return Group.class;
            }
        });
    }

    public static void addGroupList(CreateNoticeActivity2 activity, List groupList) {
        activity.addGroups((List<Group>) groupList);
    }

    private void addDalneTiaFiles(List<DalneTiaFile1> files) {
        if (files == null) {
            return;
        }
        attachmentManager.addAttachments(files, new AttachmentHelper.AttachmentConverter<DalneTiaFile1>() {
            @Override
            public List<Attachment> convert(DalneTiaFile1 item) {
                // The converter ignores item and converts the whole files list each time it is
                // called.
                List<Attachment> result = DalneTiaUtils.toAttachments(files);
                return result;
            }

            @Override
            public Class<DalneTiaFile1> getItemClass() {
                return DalneTiaFile1.class;
            }
        });
    }

    public static void addDalneTiaFileList(CreateNoticeActivity2 activity, List dalneTiaFile1s) {
        activity.addDalneTiaFiles(dalneTiaFile1s);
    }

    private void addResources(List<Resource> list) {
        attachmentManager.addAttachments(list, new AttachmentHelper.AttachmentConverter<Resource>() {
            @Override
            public List<Attachment> convert(Resource item) {
                // Resources that give no attachment become an empty list, so they are skipped and
                // not added as nulls.
                Attachment attachment = AttachmentFactory.resourceAttachment(item, AccountManager.F().g());
                List<Attachment> attachments = new ArrayList<>();
                if (attachment != null) {
                    attachments.add(attachment);
                }
                return attachments;
            }

            @Override
            public Class<Resource> getItemClass() {
                return Resource.class;
            }
        });
    }

    public static void addResourceList(CreateNoticeActivity2 activity, List resources) {
        activity.addResources((List<Resource>) resources);
    }

    private void addAttachmentItems(List<Attachment> list) {
        attachmentManager.addAttachments(list, new AttachmentHelper.AttachmentConverter<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment item) {
                List<Attachment> result = new ArrayList<>();
                result.add(item);
                return result;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
    }

    public static void addAttachmentList(CreateNoticeActivity2 activity, List list) {
        activity.addAttachmentItems((List<Attachment>) list);
    }

    public static void addImagePathFromActivity(CreateNoticeActivity2 activity, String path) {
        activity.addImagePath(path);
    }

    public static void addTopicList(CreateNoticeActivity2 activity, List topicList) {
        activity.addTopics(topicList);
    }

    public static boolean setVoiceShowing(CreateNoticeActivity2 activity, boolean showing) {
        activity.isVoiceShowing = showing;
        return showing;
    }

    @Override
    public void onRecordConfirm() {
        // The remove transaction is begun but not committed here, so the voice fragment stays
        // attached. Only the flag and the tool panel change.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_VOICE);
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(fragment);
        }
        isVoiceShowing = false;
        hideToolPanel();
    }

    @Override
    public void onRecordStopped() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_VOICE);
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(fragment);
        }
        isVoiceShowing = false;
        // Recording is stopped only when the active recording matches this screen's cacheKey.
        AudioRecordManager.stopIfSameKey(cacheKey);
        hideToolPanel();
    }

    @Override
    public void onReset() {
        isAttachmentLoaded = true;
    }

    public Bitmap decodeScaledBitmap(String filePath) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        // Calculate inSampleSize
        int sampleSize = 1;
        int origHeight = options.outHeight;
        int origWidth = options.outWidth;
        // The shorter side is compared with 1080 and the divisor is truncated, so the short side
        // is only brought down to at least about 1080. Example: 4000x3000 gives 3000/1080 = 2, so
        // the decode is roughly 2000x1500. For 2000x1500, 1500/1080 = 1, so nothing is subsampled.
        // Images of 1080 or less on the short side keep sampleSize 1.
        if (origHeight < origWidth) {
            if (origHeight > 1080) {
                sampleSize = origHeight / 1080;
            }
        } else if (origWidth > 1080) {
            sampleSize = origWidth / 1080;
        }
        // Clearing the flag is what makes the second decodeFile return real pixels; the same
        // Options object carries the sample size into that call.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPurgeable = true;
        options.inInputShareable = true;

        return BitmapFactory.decodeFile(filePath, options);
    }
}
