/*
 * Keeps the signed-in account's notice drafts in the local DraftNoticeDao in step with the server.
 * pullDrafts pages through server changes from a stored cursor, writing or deleting local rows,
 * and then hands each unsynced local draft to syncDraft. syncDraft handles one draft at a time
 * under the busy flag and queues other uuids in pendingUuids. A draft marked for deletion is
 * deleted remotely; any other draft goes through rich text conversion and then
 * DraftUploadCallback. The request observers and DraftUploadCallback clear busy and pop the next
 * queued uuid, and the voice and video result methods rewrite the stored draft and post syncDraft
 * again.
 */
package app.contacts.select2;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.attachment.model.AttVoice;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupImage;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.NoticeDraft;
import com.elnoren.mobile.notify.bean.NoticePersonnelInfo;
import com.elnoren.mobile.notify.bean.NoticeRemindInfo;
import com.elnoren.mobile.notify.bean.SelReceiverInfo;
import com.elnoren.mobile.notify.bean.TListDraft;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelDataInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.fanzhou.to.TData;

import app.network.ApiClients;
import app.network.Resource2;
import app.media.ImageUploadUtil;
import app.media.ImageUtils;
import app.util2.SharedPrefs;
import app.net.http2.BitmapScaler;
import app.net.http2.StringUtils3;
import app.attachment.parse.GsonHelper;
import app.util2.CommonUtils2;
import app.editor.html.CommonHtmlEditorManager;
import app.cache2.NoteImageDao;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.core.task.BackgroundTask;
import notice.db.DraftNoticeDao;
import notice.model.FlagHolder;
import json.JsonParser;
import app.common.storage.PathUtils;
import com.google.gson.reflect.TypeToken;
import app.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 草稿通知同步管理器
 * 负责本地草稿与服务器之间的同步，包括拉取、上传、删除等操作
 */
public class NoticeDraftSync {

    // ==================== 常量定义 ====================

    public static NoticeDraftSync instance;

    /** 本地最后更新时间的存储key前缀 */
    public static final String lastUpdateTimeKey = "notice_draft_last_update_time_";

    /** 标签时间的存储key前缀 */
    public static final String tagTimeKey = "notice_draft_tag_time_";

    /** 上传字段最大字符串长度限制 */
    public static final int MAX_STRING_LENGTH = 65535;

    /** 图片压缩最大宽度/高度 */
    public static final int MAX_IMAGE_SIZE = 1920;

    // ==================== 成员变量 ====================

    public Context context;
    /**
     * This is the local draft store. Every lookup, save and delete in this class goes through it
     * by uuid.
     */
    public DraftNoticeDao draftDb;

    /** 待同步的草稿UUID队列 */
    public List<String> pendingUuids = new ArrayList<>();

    /** 是否正在加载（分页拉取中） */
    public boolean loading = false;

    /** 是否正在上传 */
    public boolean busy = false;

    /**
     * The Handler is created with no Looper argument, so it posts to the looper of the thread that
     * constructs the singleton. The upload result methods use it to defer their follow-up
     * syncDraft.
     */
    public Handler handler = new Handler();

    public boolean pausedFlag = false;

    // ==================== 单例获取 ====================

    /**
     * 获取单例实例
     *
     * @param context 应用上下文
     * @return NoticeDraftSync实例
     */
    public static NoticeDraftSync getInstance(Context context) {
        // The instance is created lazily and never replaced. It keeps the application context, so
        // the singleton does not hold on to the caller's screen.
        if (instance == null) {
            instance = new NoticeDraftSync(context.getApplicationContext());
        }
        return instance;
    }

    // ==================== 构造方法 ====================

    public NoticeDraftSync(Context context) {
        this.context = context;
        this.draftDb = DraftNoticeDao.getInstance(context);
    }

    // ==================== 供回调类访问的方法 ====================

    public static Context getContext(NoticeDraftSync sync) {
        return sync.context;
    }

    /**
     * This returns the live queue itself. Callers remove(0) from it directly, so it stays the one
     * shared FIFO of waiting uuids.
     */
    public static List<String> getPendingUuids(NoticeDraftSync sync) {
        return sync.pendingUuids;
    }

    /**
     * Returns the value it was given, not the previous state.
     */
    public static boolean setBusy(NoticeDraftSync sync, boolean busy) {
        sync.busy = busy;
        return busy;
    }

    /**
     * These static bridges forward to private instance methods, so classes outside this one can
     * drive the upload steps.
     */
    public static void uploadDraft(NoticeDraftSync sync, NoticeInfo noticeInfo, String attachment,
                                   String imgStr, String rtfContent) {
        sync.uploadDraft(noticeInfo, attachment, imgStr, rtfContent);
    }

    public static void checkAndUploadImages(NoticeDraftSync sync, NoticeInfo noticeInfo,
                                            TaskCallback<Boolean> callback) {
        sync.checkAndUploadImages(noticeInfo, callback);
    }

    public static void applyVoiceResult(NoticeDraftSync sync, NoticeInfo noticeInfo,
                                        UploadAttachment uploadAttachment) {
        sync.applyVoiceResult(noticeInfo, uploadAttachment);
    }

    public static void markVoiceFailed(NoticeDraftSync sync, NoticeInfo noticeInfo,
                                       UploadAttachment uploadAttachment) {
        sync.markVoiceFailed(noticeInfo, uploadAttachment);
    }

    public static void applyVideoResult(NoticeDraftSync sync, NoticeInfo noticeInfo,
                                        UploadAttachment uploadAttachment) {
        sync.applyVideoResult(noticeInfo, uploadAttachment);
    }

    public static void markVideoFailed(NoticeDraftSync sync, NoticeInfo noticeInfo,
                                       UploadAttachment uploadAttachment) {
        sync.markVideoFailed(noticeInfo, uploadAttachment);
    }

    // ==================== 核心同步功能 ====================

    /**
     * 从服务器拉取草稿列表
     * 支持分页拉取，直到最后一页为止
     */
    public void pullDrafts() {
        // Only one pull chain runs at a time. A call made while a page is in flight is dropped.
        if (loading) {
            return;
        }

        // The account id is read once, for the cursor key. The tag-time key below reads the
        // account again.
        final String puid = AccountManager.getInstance().getAccount().getPuid();
        loading = true;

        // 获取本地最后更新时间
        long timestamp = 0;
        // The cursor is stored as a string. An unparsable value is removed and the pull starts
        // from 0, which asks for a full pull.
        try {
            String val = SharedPrefs.get(context, lastUpdateTimeKey + puid, "");
            if (!StringUtils3.isEmpty(val)) {
                timestamp = Long.parseLong(val);
            }
        } catch (Exception e) {
            SharedPrefs.remove(context, lastUpdateTimeKey + puid);
        }
        final long baseTime = timestamp;

        LiveData<Resource2<TData<TListDraft>>> liveData = ApiClients.forUrl("https://api.service.example/")
                .create(NoticeApi2.class)
                .getNoticeDrafts(buildPullParams(baseTime));

        // observeForever needs no lifecycle owner, so each page is processed even when no screen
        // is open.
        liveData.observeForever(new Observer<Resource2<TData<TListDraft>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<TListDraft>> result) {
                if (result.isSuccess()) {
                    TData<TListDraft> data = result.data;
                    if (data != null && data.getResult() == 1) {
                        TListDraft listDraft = data.getData();
                        if (listDraft != null) {
                            // 保存标签时间戳
                            if (baseTime == 0) {
                                long tagTime = listDraft.getsTagTime();
                                if (tagTime > 0) {
                                    SharedPrefs.put(context, tagTimeKey + AccountManager.getInstance().getAccount().getPuid(), tagTime);
                                }
                            }

                            // A lastPage of 1 means this page is the final one; any other value
                            // means more pages follow.
                            int lastPage = listDraft.getLastPage();
                            String lastUpdateTime = listDraft.getLastValue();
                            List<NoticeDraft> listDrafts = listDraft.getList();

                            // 处理拉取到的草稿列表
                            if (listDrafts != null && !listDrafts.isEmpty()) {
                                for (NoticeDraft noticeDraft : listDrafts) {
                                    // 跳过uuid为空的数据
                                    if (StringUtils3.isEmpty(noticeDraft.getUuid())) {
                                        continue;
                                    }

                                    // 处理已删除的草稿
                                    if (noticeDraft.getDeleted() == 1) {
                                        if (draftDb.exist(noticeDraft.getUuid())) {
                                            draftDb.deleteDraft(noticeDraft.getUuid());
                                        }
                                        continue;
                                    }

                                    // 同步到本地数据库
                                    NoticeInfo localDraft = draftDb.getDraftByUuid(noticeDraft.getUuid());
                                    NoticeInfo serverDraft = buildNoticeInfo(noticeDraft);

                                    // A local draft marked delete == 1 is left as it is, so the
                                    // server copy does not overwrite its pending remote deletion.
                                    if (localDraft != null) {
                                        // 本地草稿存在，如果状态不是待删除则更新
                                        if (localDraft.getDelete() != 1) {
                                            draftDb.saveDraft(serverDraft);
                                        }
                                    } else {
                                        draftDb.saveDraft(serverDraft);
                                    }
                                }
                            }

                            // 通知拉取完成
                            EventBus.getDefault().post(new FlagHolder(lastPage != 1));

                            // Cleared before the recursive call so that its loading guard lets the
                            // next page through.
                            loading = false;
                            if (!StringUtils3.isEmpty(lastUpdateTime)) {
                                // The server's lastValue becomes the next request's updateTime.
                                // For example, a page returning "5000" makes the next pullDrafts
                                // read 5000 as baseTime.
                                SharedPrefs.put(context, lastUpdateTimeKey + puid, lastUpdateTime);
                            }

                            // 继续拉取下一页或处理同步队列
                            if (lastPage != 1) {
                                pullDrafts();
                                return;
                            } else {
                                // 拉取完成，同步本地未同步的草稿
                                List<NoticeInfo> unsyncedDrafts = draftDb.getUnsyncedDrafts();
                                if (unsyncedDrafts != null && !unsyncedDrafts.isEmpty()) {
                                    for (NoticeInfo draft : unsyncedDrafts) {
                                        syncDraft(draft.getUu_id());
                                    }
                                }
                            }
                        }
                    }
                    // Also reached when the result code is not 1 or the body is empty, so a
                    // rejected page ends the chain without posting a FlagHolder.
                    loading = false;
                } else if (result.isError()) {
                    // On a network error the chain stops and listeners receive false.
                    loading = false;
                    EventBus.getDefault().post(new FlagHolder(false));
                }
            }
        });
    }

    /**
     * 同步指定草稿到服务器
     *
     * @param uuid 草稿UUID
     */
    public void syncDraft(String uuid) {
        // An empty uuid is not synced, but it still advances the queue.
        if (StringUtils3.isEmpty(uuid)) {
            if (!pendingUuids.isEmpty()) {
                syncDraft(pendingUuids.remove(0));
            }
            return;
        }

        // While another draft is in flight, the uuid is queued once; a duplicate request is
        // dropped.
        if (busy) {
            if (!pendingUuids.contains(uuid)) {
                pendingUuids.add(uuid);
            }
            return;
        }

        // The draft is read fresh from the store, so changes saved by the upload result methods
        // are picked up.
        final NoticeInfo noticeInfo = draftDb.getDraftByUuid(uuid);
        // Missing drafts and drafts with isNormalSave == 1 are skipped, and the queue moves on.
        if (noticeInfo == null || noticeInfo.getIsNormalSave() == 1) {
            busy = false;
            if (!pendingUuids.isEmpty()) {
                syncDraft(pendingUuids.remove(0));
            }
            return;
        }

        // Busy stays set until an observer or DraftUploadCallback releases it.
        busy = true;
        // A draft with delete == 0 goes through rich text conversion and DraftUploadCallback; any
        // other value removes the draft remotely.
        if (noticeInfo.getDelete() == 0) {
            // 处理富文本内容
            processRtfContent(noticeInfo, new DraftUploadCallback(this, noticeInfo));
        } else {
            // 删除远程草稿
            deleteDraftRemote(noticeInfo);
        }
    }

    /**
     * 搜索远程草稿
     *
     * @param context       Lifecycle上下文
     * @param sourceType    来源类型
     * @param tag           标签
     * @param callback      回调
     */
    public void queryDrafts(Context context, String sourceType, String tag,
                            final Observer<Resource2<TData<String>>> callback) {
        // Sends the search params built from sourceType and tag, and relays every result to the
        // caller's observer.
        LiveData<Resource2<TData<String>>> liveData = ApiClients.forUrl("https://api.service.example/")
                .create(NoticeApi2.class)
                .deleteNoticeDraft(buildSearchParams(sourceType, tag));

        // The context parameter shadows the field and must be a LifecycleOwner, otherwise the cast
        // throws ClassCastException. The observer then follows that owner's lifecycle.
        liveData.observe((LifecycleOwner) context, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> result) {
                if (callback != null) {
                    callback.onChanged(result);
                }
            }
        });
    }

    // ==================== 辅助方法 ====================

    /**
     * 构建拉取草稿请求参数
     */
    private HashMap<String, String> buildPullParams(long timestamp) {
        // Every request asks for 100 drafts changed after the timestamp; a timestamp of 0 asks
        // from the start.
        HashMap<String, String> params = new HashMap<>();
        params.put("puid", AccountManager.getInstance().getAccount().getPuid());
        params.put("pageSize", "100");
        params.put("updateTime", timestamp + "");

        // The tag time saved by a full pull is sent only when it is positive.
        long tagTime = (Long) SharedPrefs.get(context, tagTimeKey + AccountManager.getInstance().getAccount().getPuid(), 0L);
        if (tagTime > 0) {
            params.put("tagTime", tagTime + "");
        }
        return params;
    }

    /**
     * 构建上传草稿请求参数
     */
    private HashMap<String, String> buildUploadParams(NoticeInfo noticeInfo, String attachment,
                                                      String imgStr, String rtfContent) {
        // Optional text fields are sent only when non-empty. Receivers, copy receivers, isRtf,
        // source_type and the parameter JSON are always sent.
        HashMap<String, String> params = new HashMap<>();
        params.put("puid", AccountManager.getInstance().getAccount().getPuid());

        if (!StringUtils3.isEmpty(noticeInfo.getUu_id())) {
            params.put("uuid", noticeInfo.getUu_id() + "");
        }
        if (!StringUtils3.isEmpty(noticeInfo.getIssuingId())) {
            params.put("issuingPuid", noticeInfo.getIssuingId() + "");
        }
        if (!StringUtils3.isEmpty(noticeInfo.getIdCode())) {
            params.put("noticeIdCode", noticeInfo.getIdCode() + "");
        }
        if (!StringUtils3.isEmpty(noticeInfo.getTitle())) {
            params.put("title", noticeInfo.getTitle() + "");
        }
        if (!StringUtils3.isEmpty(noticeInfo.getContent())) {
            params.put("content", noticeInfo.getContent() + "");
        }
        // toPersonnelJson yields an empty string when nothing is selected, so the key is present
        // with an empty value.
        params.put("toreceiver", toPersonnelJson(noticeInfo.getSelPersonInfo()) + "");
        params.put("tocc", toPersonnelJson(noticeInfo.getSelPersonInfoCs()) + "");
        if (!StringUtils3.isEmpty(attachment)) {
            params.put("attachment", attachment + "");
        }
        if (!StringUtils3.isEmpty(noticeInfo.getImgStr())) {
            // Images are sent as a ';'-joined URL list; for example, images a and b become "a;b;".
            params.put("imgs", imageJsonToUrls(noticeInfo.getImgStr()) + "");
        }
        params.put("isRtf", noticeInfo.getIsRtf() + "");
        if (!StringUtils3.isEmpty(rtfContent)) {
            params.put("rtf_content", rtfContent + "");
        }
        params.put("source_type", noticeInfo.getSourceType() + "");
        params.put("noticeDraftParamVo", buildParamJson(noticeInfo));

        // The reply is stored as NoticeInfo JSON. Its idCode, when present, is sent as replyFloor.
        NoticeInfo replyInfo = GsonHelper.getGson().fromJson(noticeInfo.getReplyStr(), new TypeToken<NoticeInfo>() {
        }.getType());
        if (replyInfo != null && !StringUtils3.isEmpty(replyInfo.getIdCode())) {
            params.put("replyFloor", replyInfo.getIdCode() + "");
        }
        if (!StringUtils3.isEmpty(noticeInfo.getTag())) {
            params.put("tag", noticeInfo.getTag() + "");
        }
        // For type_notice "1" the notice id is added, and noticeIdCode is put again with the same
        // value it got above.
        if (StringUtils3.isEqual(noticeInfo.getType_notice(), "1")) {
            params.put("noticeId", noticeInfo.getId() + "");
            if (!StringUtils3.isEmpty(noticeInfo.getIdCode())) {
                params.put("noticeIdCode", noticeInfo.getIdCode() + "");
            }
        }
        // opType 0 marks an upload; buildDeleteParams uses 1.
        params.put("opType", "0");
        return params;
    }

    /**
     * 构建删除草稿请求参数
     */
    private HashMap<String, String> buildDeleteParams(NoticeInfo noticeInfo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("puid", AccountManager.getInstance().getAccount().getPuid());
        // Only this draft's uuid is sent under uuids.
        params.put("uuids", noticeInfo.getUu_id() + "");
        params.put("opType", "1");
        return params;
    }

    /**
     * 构建搜索草稿请求参数
     */
    private HashMap<String, String> buildSearchParams(String sourceType, String tag) {
        HashMap<String, String> params = new HashMap<>();
        params.put("puid", AccountManager.getInstance().getAccount().getPuid());
        params.put("opType", "0");
        if (!StringUtils3.isEmpty(sourceType)) {
            params.put("sourceType", sourceType + "");
        }
        if (!StringUtils3.isEmpty(tag)) {
            params.put("tag", tag + "");
        }
        return params;
    }

    /**
     * 构建服务器草稿POJO
     */
    private NoticeInfo buildNoticeInfo(NoticeDraft noticeDraft) {
        // Maps a server draft into the local model, reversing the conversions that
        // buildUploadParams and buildParamJson apply.
        NoticeInfo noticeInfo = new NoticeInfo();
        noticeInfo.setUu_id(noticeDraft.getUuid());
        noticeInfo.setId(noticeDraft.getNoticeId());
        noticeInfo.setIdCode(noticeDraft.getNoticeIdCode());
        noticeInfo.setLogo(noticeDraft.getLogo());
        noticeInfo.setTitle(noticeDraft.getTitle());
        noticeInfo.setContent(noticeDraft.getContent());
        // Integer.parseInt throws NumberFormatException for a null or non-numeric puid, and
        // nothing in this method catches it.
        noticeInfo.setCreaterPuid(Integer.parseInt(noticeDraft.getPuid()));
        noticeInfo.setInsertTime(noticeDraft.getUpdateTime());
        // The creator name comes from the signed-in account, not from the server draft.
        noticeInfo.setCreaterName(AccountManager.getInstance().getAccount().getName());
        noticeInfo.setAttachment(noticeDraft.getAttachment());
        noticeInfo.setSourceType(noticeDraft.getSourceType());
        noticeInfo.setTag(noticeDraft.getTag());

        // The first reply becomes the stored reply, with the rest as its nested list; for example,
        // [A, B, C] gives A with replies [B, C]. This removes A from the server object's list, and
        // any exception leaves replyStr unset.
        try {
            ArrayList<NoticeInfo> replyList = noticeDraft.getReply();
            if (replyList != null && replyList.size() > 0) {
                NoticeInfo replyInfo = replyList.remove(0);
                replyInfo.setReply(replyList);
                noticeInfo.setReplyStr(GsonHelper.getGson().toJson(replyInfo));
            }
        } catch (Exception e) {
        }

        // parseReceivers never returns null, so the name join below always has a SelPersonInfo to
        // read.
        SelPersonInfo receivers = parseReceivers(noticeDraft.getToreceiver());
        noticeInfo.setSelPersonInfo(JsonParser.getInstance().toJson(receivers));
        String toNameStr = joinReceiverNames(receivers.getSelDataInfo());
        noticeInfo.setToNameStr(toNameStr);
        noticeInfo.setSelPersonInfoCs(JsonParser.getInstance().toJson(parseReceivers(noticeDraft.getTocc())));
        // The ';'-joined URLs become a TopicImage JSON array, or null when there are none.
        noticeInfo.setImgStr(urlsToImageJson(noticeDraft.getContent_imgs()));
        noticeInfo.setDraft_type(0);
        // isNormalSave 0 keeps the draft eligible for syncDraft, and isSync 1 below marks it as
        // matching the server.
        noticeInfo.setIsNormalSave(0);
        noticeInfo.setIsRtf(noticeDraft.getIsRtf());
        noticeInfo.setRtf_content(noticeDraft.getRtf_content());
        noticeInfo.setIsSync(1);

        String paramJson = noticeDraft.getNoticeDraftParamVo();
        if (!StringUtils3.isEmpty(paramJson)) {
            try {
                JSONObject paramObj = new JSONObject(paramJson);
                noticeInfo.setCourse_name(paramObj.optString("course_name"));
                // letterMode defaults to 1 when the key is missing; the other numeric fields
                // default to 0.
                noticeInfo.setLetterMode(paramObj.optInt("letterMode", 1) + "");
                noticeInfo.setAllowComments(paramObj.optInt("allowComments"));

                NoticeRemindInfo remindInfo = new NoticeRemindInfo();
                remindInfo.setSend_msg_email(paramObj.optInt("send_msg_email"));
                remindInfo.setSend_email_time(paramObj.optLong("send_email_time"));
                remindInfo.setSend_msg_sms(paramObj.optInt("send_msg_sms"));
                remindInfo.setSend_msg_time(paramObj.optLong("send_msg_time"));
                remindInfo.setSend_msg_voice(paramObj.optInt("send_msg_voice"));
                remindInfo.setSend_voice_time(paramObj.optLong("send_voice_time"));
                remindInfo.setSend_msg_app(paramObj.optInt("send_msg_app"));
                remindInfo.setSend_app_time(paramObj.optLong("send_app_time"));
                remindInfo.setSend_msg_wx(paramObj.optInt("send_msg_wx"));
                remindInfo.setSend_wx_time(paramObj.optLong("send_wx_time"));
                noticeInfo.setRemindInfo(GsonHelper.getGson().toJson(remindInfo));

                // Reverses buildParamJson. operType 1, 12 and 2 give type_notice "0"; 13 and 21
                // give "1"; 22 gives "2". Any other value leaves type_notice unset.
                String operType = paramObj.optString("operType");
                if (!StringUtils3.isEmpty(operType)) {
                    if (StringUtils3.isEqual("1", operType)) {
                        noticeInfo.setType_notice("0");
                    } else if (StringUtils3.isEqual("12", operType)) {
                        noticeInfo.setType_notice("0");
                    } else if (StringUtils3.isEqual("13", operType)) {
                        noticeInfo.setType_notice("1");
                    } else if (StringUtils3.isEqual("2", operType)) {
                        noticeInfo.setType_notice("0");
                    } else if (StringUtils3.isEqual("21", operType)) {
                        noticeInfo.setType_notice("1");
                    } else if (StringUtils3.isEqual("22", operType)) {
                        noticeInfo.setType_notice("2");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return noticeInfo;
    }

    /**
     * 构建草稿参数JSON字符串
     */
    private String buildParamJson(NoticeInfo noticeInfo) {
        // Builds noticeDraftParamVo. Every value is put as a string, including allowComments and
        // the reminder fields.
        JSONObject paramObj = new JSONObject();
        try {
            String tag = noticeInfo.getTag();
            if (!StringUtils3.isEmpty(tag)) {
                // The prefix is cut off by its length, 12 or 8 characters; for example,
                // "courseId42" gives course_id "42". A tag with neither prefix adds no course_id.
                if (tag.startsWith("fyjxcourseId")) {
                    paramObj.put("course_id", "" + tag.substring(12));
                } else if (tag.startsWith("courseId")) {
                    paramObj.put("course_id", "" + tag.substring(8));
                }
            }
            if (!StringUtils3.isEmpty(noticeInfo.getCourse_name())) {
                paramObj.put("course_name", "" + noticeInfo.getCourse_name());
            }
            if (!StringUtils3.isEmpty(noticeInfo.getLetterMode())) {
                paramObj.put("letterMode", "" + noticeInfo.getLetterMode());
            }
            paramObj.put("allowComments", "" + noticeInfo.getAllowComments());

            // When the remind string parses to null, the reminder keys are left out.
            NoticeRemindInfo remindInfo = GsonHelper.getGson().fromJson(noticeInfo.getRemindInfo(),
                    NoticeRemindInfo.class);
            if (remindInfo != null) {
                paramObj.put("send_msg_email", remindInfo.getSend_msg_email() + "");
                paramObj.put("send_email_time", remindInfo.getSend_email_time() + "");
                paramObj.put("send_msg_sms", remindInfo.getSend_msg_sms() + "");
                paramObj.put("send_msg_time", remindInfo.getSend_msg_time() + "");
                paramObj.put("send_msg_voice", remindInfo.getSend_msg_voice() + "");
                paramObj.put("send_voice_time", remindInfo.getSend_voice_time() + "");
                paramObj.put("send_msg_app", remindInfo.getSend_msg_app() + "");
                paramObj.put("send_app_time", remindInfo.getSend_app_time() + "");
                paramObj.put("send_msg_wx", remindInfo.getSend_msg_wx() + "");
                paramObj.put("send_wx_time", remindInfo.getSend_wx_time() + "");
            }

            // operType depends on sourceType and type_notice. Source 1000 gives 21, 22 or 2;
            // source 14 gives 13 or 12; any other source gives 13 or 1. For example, source 14
            // with type_notice "0" sends 12, which buildNoticeInfo maps back to "0".
            if (noticeInfo.getSourceType() == 1000) {
                if (StringUtils3.isEqual("1", noticeInfo.getType_notice())) {
                    paramObj.put("operType", "21");
                } else if (StringUtils3.isEqual("2", noticeInfo.getType_notice())) {
                    paramObj.put("operType", "22");
                } else {
                    paramObj.put("operType", "2");
                }
            } else if (noticeInfo.getSourceType() == 14) {
                if (StringUtils3.isEqual("1", noticeInfo.getType_notice())) {
                    paramObj.put("operType", "13");
                } else {
                    paramObj.put("operType", "12");
                }
            } else if (StringUtils3.isEqual("1", noticeInfo.getType_notice())) {
                paramObj.put("operType", "13");
            } else {
                paramObj.put("operType", "1");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return paramObj.toString();
    }

    /**
     * 获取图片格式扩展名
     */
    private String getImageExtension(String path) {
        // Decodes bounds only, so no pixels are loaded. The mime type's first six characters are
        // dropped, so "image/png" gives "png"; a missing mime type gives an empty string.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        String mimetype = options.outMimeType;

        return TextUtils.isEmpty(mimetype) ? "" : mimetype.substring(6, mimetype.length());
    }

    /**
     * 获取EXIF旋转角度
     */
    public static int getExifRotation(String filepath) {
        // Missing files, read errors and mirrored or transposed orientations all give 0. Only the
        // three plain rotations give 90, 180 or 270.
        int degree = 0;
        ExifInterface exif = null;
        try {
            File f = new File(filepath);
            if (f.isFile() && f.exists()) {
                exif = new ExifInterface(filepath);
                int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                switch (ori) {
                    case ExifInterface.ORIENTATION_NORMAL:
                        degree = 0;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                    default:
                        break;
                }

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 解析接收人JSON字符串
     */
    private SelPersonInfo parseReceivers(String json) {
        // Rebuilds the selections from server receiver entries by type: 1 person, 2 group, 3
        // department, 4 class, 6 chat group. Entries of any other type are dropped. The result is
        // never null, and an empty list gives an empty SelPersonInfo.
        ArrayList<NoticePersonnelInfo> list = JsonParser.getInstance().fromJson(json,
                new TypeToken<ArrayList<NoticePersonnelInfo>>() {
                }.getType());
        SelPersonInfo selPersonInfo = new SelPersonInfo();
        if (!CommonUtils2.isAnyCollectionEmpty(list)) {
            for (NoticePersonnelInfo temp : list) {
                int type = temp.getType();
                String name = temp.getName();
                String puid = temp.getPuid();
                String circleId = temp.getCircleId();
                String deptId = temp.getDeptId();
                String clazzId = temp.getClazzId();
                String chatId = temp.getChatId();
                String pic = temp.getPic();
                if (type == 1) {
                    ContactPersonInfo person = new ContactPersonInfo();
                    person.setName(name);
                    person.setPuid(puid);
                    person.setPic(pic);
                    selPersonInfo.list_person.add(person);
                } else if (type == 2) {
                    Group group = new Group();
                    group.setName(name);
                    group.setId(circleId);
                    GroupImage img = new GroupImage();
                    img.setLitimg(pic);
                    group.setLogo_img(img);
                    selPersonInfo.list_group.add(group);
                } else if (type == 3) {
                    ContactsDepartmentInfo dept = new ContactsDepartmentInfo();
                    dept.setName(name);
                    dept.setId(deptId);
                    selPersonInfo.list_dept.add(dept);
                } else if (type == 4) {
                    Clazz clazz = new Clazz();
                    clazz.name = name;
                    clazz.id = clazzId;
                    selPersonInfo.list_clazz.add(clazz);
                } else if (type == 6) {
                    AttChatGroup attChatGroup = new AttChatGroup();
                    attChatGroup.setGroupName(name);
                    attChatGroup.setGroupId(chatId);
                    selPersonInfo.list_chat_group.add(attChatGroup);
                }
            }
        }
        return selPersonInfo;
    }

    /**
     * 将SelDataInfo转换为NoticePersonnelInfo的JSON字符串
     */
    private String toPersonnelJson(String selPersonInfo) {
        // Reverses parseReceivers: each selected object becomes a typed entry, and an object of
        // any other class still adds an entry with only default fields. Returns an empty string
        // when the input parses to null or has no selections.
        SelPersonInfo selPersonInfo1 = GsonHelper.getGson().fromJson(selPersonInfo, SelPersonInfo.class);
        if (selPersonInfo1 == null) {
            return "";
        }
        ArrayList<SelReceiverInfo> selList = selPersonInfo1.getSelDataInfo();
        if (CommonUtils2.isAnyCollectionEmpty(selList)) {
            return "";
        }
        ArrayList<NoticePersonnelInfo> list = new ArrayList<>();
        for (int i = 0; i < selList.size(); i++) {
            SelReceiverInfo temp = selList.get(i);
            Object receiver = temp.getObj();
            NoticePersonnelInfo noticePersonnelInfo = new NoticePersonnelInfo();
            if (receiver instanceof ContactPersonInfo) {
                ContactPersonInfo person = (ContactPersonInfo) receiver;
                noticePersonnelInfo.setType(1);
                noticePersonnelInfo.setName(person.getName());
                noticePersonnelInfo.setPuid(person.getPuid());
                noticePersonnelInfo.setPic(person.getPic());
            } else if (receiver instanceof Group) {
                Group group = (Group) receiver;
                noticePersonnelInfo.setType(2);
                noticePersonnelInfo.setName(group.getName());
                noticePersonnelInfo.setCircleId(group.getId());
                if (group.getLogo_img() != null) {
                    noticePersonnelInfo.setPic(group.getLogo_img().getLitimg());
                }
            } else if (receiver instanceof ContactsDepartmentInfo) {
                ContactsDepartmentInfo dept = (ContactsDepartmentInfo) receiver;
                noticePersonnelInfo.setType(3);
                noticePersonnelInfo.setName(dept.getName());
                noticePersonnelInfo.setDeptId(dept.getId());
            } else if (receiver instanceof Clazz) {
                Clazz clazz = (Clazz) receiver;
                noticePersonnelInfo.setType(4);
                noticePersonnelInfo.setName(clazz.name);
                noticePersonnelInfo.setClazzId(clazz.id);
            } else if (receiver instanceof AttChatGroup) {
                AttChatGroup chatGroup = (AttChatGroup) receiver;
                noticePersonnelInfo.setType(6);
                noticePersonnelInfo.setName(chatGroup.getGroupName());
                noticePersonnelInfo.setChatId(chatGroup.getGroupId());
            }
            list.add(noticePersonnelInfo);
        }
        return JsonParser.getInstance().toJson(list);
    }

    /**
     * 构建上传参数并上传草稿
     */
    private void uploadDraft(NoticeInfo noticeInfo, String attachment,
                             String imgStr, String rtfContent) {
        // Only a success with result 1 marks the draft synced and saves it. Any success or error
        // frees busy and starts the next queued uuid; other states, such as loading, are ignored.
        Observer<Resource2<TData<String>>> obs =
                new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> result) {
                        if (result.isSuccess()) {
                            TData<String> data = result.data;
                            if (data != null && data.getResult() == 1) {
                                noticeInfo.setIsSync(1);
                                draftDb.saveDraft(noticeInfo);
                            }
                            busy = false;
                            if (!pendingUuids.isEmpty()) {
                                syncDraft(pendingUuids.remove(0));
                            }
                        } else if (result.isError()) {
                            busy = false;
                            if (!pendingUuids.isEmpty()) {
                                syncDraft(pendingUuids.remove(0));
                            }
                        }
                    }
                };

        LiveData<Resource2<TData<String>>> liveData =
                ApiClients.forUrl("https://api.service.example/")
                        .create(NoticeApi2.class)
                        .uploadNoticeDraft(buildUploadParams(noticeInfo, attachment, imgStr, rtfContent));
        liveData.observeForever(obs);
    }

    /**
     * 检查并上传富文本图片
     */
    private void checkAndUploadImages(NoticeInfo noticeInfo,
                                      TaskCallback<Boolean> callback) {
        // Runs on TaskExecutor. It uploads the inline images in the rich text that have no URL but
        // do have a local file, and reports true only when no upload failed. Drafts marked for
        // deletion and drafts with nothing to upload report true; a task error reports false.
        TaskExecutor.get().submit(
                new BackgroundTask<Boolean>() {
                    @Override
                    public Boolean doInBackground() {
                        ContentItems contentItems = new ContentItems(context);
                        // The rich text is parsed to find its NoteImage entries, and only those
                        // with no URL yet are collected below.
                        contentItems.setContentText(noticeInfo.getRtf_content());
                        List<NoteImage> noteImages = contentItems.getNoteImages();
                        if (noteImages.isEmpty()) {
                            return true;
                        }

                        if (noticeInfo.getDelete() != 1) {
                            List<NoteImage> imgList = new ArrayList<>();
                            if (noteImages != null && noteImages.size() > 0) {
                                for (NoteImage noteImage : noteImages) {
                                    if (StringUtils3.isEmpty(noteImage.getImgUrl())) {
                                        imgList.add(noteImage);
                                    }
                                }
                            }

                            if (imgList.isEmpty()) {
                                return true;
                            }

                            boolean result = true;
                            // Images are taken from the front one at a time. An entry with no
                            // local path is dropped without affecting the result.
                            while (imgList.size() > 0) {
                                NoteImage noteImage = imgList.remove(0);
                                if (!StringUtils3.isEmpty(noteImage.getLocalPath())) {
                                    try {
                                        File file = new File(noteImage.getLocalPath());
                                        // A missing file is skipped and does not count as a
                                        // failure.
                                        if (!file.exists()) {
                                            continue;
                                        }

                                        boolean isOriginal = noteImage.isUploadOriginal();
                                        // A file over 204800 bytes that is not flagged original,
                                        // such as a 300 KB photo, is compressed to JPEG first. An
                                        // empty compress path skips the image, and a path with no
                                        // file behind it fails it.
                                        if (!isOriginal && file.length() > 200 * 1024) {
                                            String compressPath = ImageUtils
                                                    .compressToJpgFile(
                                                            noteImage.getLocalPath());
                                            if (TextUtils.isEmpty(compressPath)) {
                                                continue;
                                            } else if (!new File(compressPath).exists()) {
                                                result = false;
                                                continue;
                                            }
                                            noteImage.setLocalPath(compressPath);
                                        }

                                        // An empty URL from the upload counts as a failure, but
                                        // the loop still tries the remaining images.
                                        String imgUrl = ImageUploadUtil
                                                .uploadEditorImage(context, noteImage,
                                                        null);
                                        if (!TextUtils.isEmpty(imgUrl)) {
                                            continue;
                                        } else {
                                            result = false;
                                        }
                                    } catch (Exception e) {
                                        // An exception fails this image only; the rest are still
                                        // attempted.
                                        e.printStackTrace();
                                        result = false;
                                    }
                                }
                            }
                            return result;
                        }
                        return true;
                    }
                }).setCallback(new TaskCallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean result) {
                        if (callback != null) {
                            callback.onComplete(result);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onComplete(false);
                        }
                    }
                });
    }

    /**
     * 处理富文本内容
     */
    private void processRtfContent(NoticeInfo noticeInfo,
                                   TaskCallback<NoticeInfo> callback) {
        // Converts the rich text to server form in the background, changing and returning the same
        // NoticeInfo. A draft with no rich text is returned unchanged; an empty conversion or a
        // task error gives null.
        TaskExecutor.get().submit(
                new BackgroundTask<NoticeInfo>() {
                    @Override
                    public NoticeInfo doInBackground() {
                        if (!StringUtils3.isEmpty(noticeInfo.getRtf_content())) {
                            String rtf = CommonHtmlEditorManager.getInstance(context)
                                    .convertToServerDataNew(noticeInfo.getRtf_content());
                            if (StringUtils3.isEmpty(rtf)) {
                                return null;
                            }
                            noticeInfo.setRtf_content(rtf);
                        }
                        return noticeInfo;
                    }
                }).setCallback(new TaskCallback<NoticeInfo>() {
                    @Override
                    public void onComplete(NoticeInfo result) {
                        if (callback != null) {
                            callback.onComplete(result);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onComplete(null);
                        }
                    }
                });
    }

    /**
     * 删除远程草稿
     */
    private void deleteDraftRemote(final NoticeInfo noticeInfo) {
        // Result 1 deletes the local row. Any success or error frees busy and advances the queue,
        // so after a failed request the row keeps its delete mark.
        Observer<Resource2<TData<String>>> obs =
                new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> result) {
                        if (result.isSuccess()) {
                            TData<String> data = result.data;
                            if (data != null && data.getResult() == 1) {
                                draftDb.deleteDraft(noticeInfo.getUu_id());
                            }
                            busy = false;
                            if (!pendingUuids.isEmpty()) {
                                syncDraft(pendingUuids.remove(0));
                            }
                        } else if (result.isError()) {
                            busy = false;
                            if (!pendingUuids.isEmpty()) {
                                syncDraft(pendingUuids.remove(0));
                            }
                        }
                    }
                };

        LiveData<Resource2<TData<String>>> liveData =
                ApiClients.forUrl("https://api.service.example/")
                        .create(NoticeApi2.class)
                        .deleteNoticeDraft(buildDeleteParams(noticeInfo));
        liveData.observeForever(obs);
    }

    /**
     * 标记视频上传失败
     */
    private void markVideoFailed(NoticeInfo noticeInfo, UploadAttachment uploadAttachment) {
        // Reloads the stored draft and gives status 2 to the first type-29 attachment whose file
        // path matches the upload, then saves and syncs again. DraftUploadCallback skips status 2,
        // so that attachment is not started again.
        final NoticeInfo storedDraft = draftDb.getDraftByUuid(noticeInfo.getUu_id());
        if (storedDraft != null) {
            ArrayList<Attachment> attachments = storedDraft.getList_attachment();
            if (attachments != null && !attachments.isEmpty()) {
                for (Attachment attachment : attachments) {
                    if (attachment.getAttachmentType() == 29) {
                        AttVideo attVideo = attachment.getAtt_video();
                        AttVideo uploadedVideo = uploadAttachment.getAttachment().getAtt_video();
                        if (attVideo != null && StringUtils3.isEqual(attVideo.getFile_path(), uploadedVideo.getFile_path())) {
                            attVideo.setStatus(2);
                            storedDraft.setList_attachment(attachments);
                            draftDb.saveDraft(storedDraft);
                            // Posting defers the new sync to the handler's thread instead of
                            // running it inside the upload callback.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    syncDraft(storedDraft.getUu_id());
                                }
                            });
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * 应用视频上传结果
     */
    private void applyVideoResult(NoticeInfo noticeInfo, UploadAttachment uploadAttachment) {
        // Also stops when the stored draft has no attachment string. The matching entry takes the
        // server ids, cover, sizes and time, while url, objectId and file_path are cleared. With
        // objectId2 set, DraftUploadCallback no longer starts an upload for it.
        final NoticeInfo storedDraft = draftDb.getDraftByUuid(noticeInfo.getUu_id());
        if (storedDraft == null || storedDraft.getAttachment() == null) {
            return;
        }

        ArrayList<Attachment> attachments = storedDraft.getList_attachment();
        if (attachments == null || attachments.isEmpty()) {
            return;
        }

        for (Attachment attachment : attachments) {
            if (attachment.getAttachmentType() == 29) {
                AttVideo attVideo = attachment.getAtt_video();
                AttVideo uploadedVideo = uploadAttachment.getAttachment().getAtt_video();
                if (attVideo != null && StringUtils3.isEqual(attachment.getAtt_video().getFile_path(), uploadedVideo.getFile_path())) {
                    attVideo.setResid(uploadedVideo.getResid());
                    attVideo.setUrl(null);
                    attVideo.setObjectId(null);
                    attVideo.setObjectId2(uploadedVideo.getObjectId2());
                    attVideo.setFile_path(null);
                    attVideo.setCoverUrl(uploadedVideo.getCoverUrl());
                    attVideo.setFileLength(uploadedVideo.getFileLength());
                    attVideo.setVideoLength(uploadedVideo.getVideoLength());
                    attVideo.setCreateTime(uploadedVideo.getCreateTime());
                    attachment.setAtt_video(attVideo);
                    storedDraft.setList_attachment(attachments);
                    draftDb.saveDraft(storedDraft);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            syncDraft(storedDraft.getUu_id());
                        }
                    });
                    return;
                }
            }
        }
    }

    /**
     * 标记语音上传失败
     */
    private void markVoiceFailed(NoticeInfo noticeInfo, UploadAttachment uploadAttachment) {
        // Works like markVideoFailed, but for type-26 entries, matched by local path.
        final NoticeInfo storedDraft = draftDb.getDraftByUuid(noticeInfo.getUu_id());
        if (storedDraft != null) {
            ArrayList<Attachment> attachments = storedDraft.getList_attachment();
            if (attachments != null && !attachments.isEmpty()) {
                for (Attachment attachment : attachments) {
                    if (attachment.getAttachmentType() == 26) {
                        AttVoice attVoice = attachment.getAtt_voice();
                        AttVoice uploadedVoice = uploadAttachment.getAttachment().getAtt_voice();
                        if (attVoice != null && StringUtils3.isEqual(attachment.getAtt_voice().getLocal_Path(), uploadedVoice.getLocal_Path())) {
                            attachment.getAtt_voice().setStatus(2);
                            storedDraft.setList_attachment(attachments);
                            draftDb.saveDraft(storedDraft);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    syncDraft(storedDraft.getUu_id());
                                }
                            });
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * 应用语音上传结果
     */
    private void applyVoiceResult(NoticeInfo noticeInfo, UploadAttachment uploadAttachment) {
        // Copies objectId2 and type from the upload into the matching type-26 entry and clears
        // url, objectId and local path. The next DraftUploadCallback pass then treats the entry as
        // uploaded; the draft is saved and synced again.
        final NoticeInfo storedDraft = draftDb.getDraftByUuid(noticeInfo.getUu_id());
        if (storedDraft == null) {
            return;
        }

        ArrayList<Attachment> attachments = storedDraft.getList_attachment();
        if (attachments == null || attachments.isEmpty()) {
            return;
        }

        for (Attachment attachment : attachments) {
            if (attachment.getAttachmentType() == 26) {
                AttVoice attVoice = attachment.getAtt_voice();
                AttVoice uploadedVoice = uploadAttachment.getAttachment().getAtt_voice();
                if (attVoice != null && StringUtils3.isEqual(attachment.getAtt_voice().getLocal_Path(), uploadedVoice.getLocal_Path())) {
                    attVoice.setUrl(null);
                    attVoice.setObjectId(null);
                    attVoice.setObjectId2(uploadedVoice.getObjectId2());
                    attVoice.setType(uploadedVoice.getType());
                    attVoice.setLocal_Path(null);
                    attachment.setAtt_voice(attVoice);
                    storedDraft.setList_attachment(attachments);
                    draftDb.saveDraft(storedDraft);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            syncDraft(storedDraft.getUu_id());
                        }
                    });
                    return;
                }
            }
        }
    }

    /**
     * 将服务器imgs字符串转换为json数组字符串
     */
    private String urlsToImageJson(String urls) {
        // Splits on ';' and sets each URL as both imgUrl and litimg; for example, "a;b" gives two
        // images. Empty input gives null.
        if (StringUtils3.isEmpty(urls)) {
            return null;
        }
        String[] array = urls.split(";");
        if (CommonUtils2.isAnyEmpty(array)) {
            return null;
        }
        List<TopicImage> list = new ArrayList<>();
        for (String url : array) {
            TopicImage image = new TopicImage();
            image.setImgUrl(url);
            image.setLitimg(url);
            list.add(image);
        }
        return GsonHelper.getGson().toJson(list);
    }

    /**
     * 将json数组字符串转换为imgs
     */
    private String imageJsonToUrls(String json) {
        // Every URL gets a trailing ';', so a and b give "a;b;". String.split drops the trailing
        // empty piece, so urlsToImageJson reads it back as two images.
        if (StringUtils3.isEmpty(json)) {
            return "";
        }
        List<TopicImage> list = GsonHelper
                .getGson()
                .fromJson(json, new TypeToken<List<TopicImage>>() {
                }.getType());
        if (CommonUtils2.isEmpty(json)) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (TopicImage image : list) {
            String url = image.getImgUrl();
            builder.append(url).append(";");
        }
        return builder.toString();
    }

    /**
     * 拼接接收人名称字符串
     */
    private String joinReceiverNames(SelDataInfo selDataInfos) {
        // Joins the names with '、' and deletes the final one-character separator, so A and B give
        // "A、B". Receivers of other classes are left out.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < selDataInfos.size(); i++) {
            SelReceiverInfo receiverInfo = selDataInfos.get(i);
            Object receiver = receiverInfo.getObj();
            if (receiver instanceof ContactPersonInfo) {
                builder.append(((ContactPersonInfo) receiver).getName()).append("、");
            } else if (receiver instanceof Group) {
                builder.append(((Group) receiver).getName()).append("、");
            } else if (receiver instanceof ContactsDepartmentInfo) {
                builder.append(((ContactsDepartmentInfo) receiver).getName()).append("、");
            } else if (receiver instanceof Clazz) {
                builder.append(((Clazz) receiver).name).append("、");
            } else if (receiver instanceof AttChatGroup) {
                builder.append(((AttChatGroup) receiver).getGroupName()).append("、");
            }
        }
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    // ==================== 图片处理方法 ====================

    /**
     * 构建图片部分（用于上传）
     */
    private ContentBody buildImagePart(String filename, String path) {
        // Decodes a downsampled bitmap, limits the short side to MAX_IMAGE_SIZE, applies the EXIF
        // rotation, then compresses it and wraps the bytes under filename. Running out of memory
        // during decoding, or a failed decode, returns null.
        Bitmap bitmap = null;
        try {
            bitmap = decodeSampledBitmap(path);
        } catch (OutOfMemoryError e) {
            Logger.log("TopicUploadTask", "out of memory");
            System.gc();
            return null;
        }
        bitmap = scaleBitmap(bitmap);
        if (bitmap == null) {
            return null;
        }
        int rotation = getExifRotation(path);
        if (rotation > 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            // The rotated copy replaces the original, which is recycled to release its pixels.
            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            bitmap = newBitmap;
        }
        ByteArrayOutputStream os = compressBitmap(bitmap, path);
        // The compressed bytes are copied into the body before the bitmap is recycled.
        ByteArrayBody body = new ByteArrayBody(os.toByteArray(), filename);
        bitmap.recycle();
        try {
            os.flush();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.gc();
        return body;
    }

    /**
     * 压缩位图
     */
    private ByteArrayOutputStream compressBitmap(Bitmap bitmap, String path) {
        // PNG stays PNG, and every other type, jpeg included, is written as JPEG at quality 80.
        // Android ignores the quality value for PNG.
        String ext = getImageExtension(path);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        if (TextUtils.equals(ext, "png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, os);
        } else if (TextUtils.equals(ext, "jpeg")) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
        } else {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
        }
        return os;
    }

    /**
     * 缩放位图
     */
    private Bitmap scaleBitmap(Bitmap bitmap) {
        // Limits the shorter side to 1920; for example, 4000x3000 is scaled to a height of 1920. A
        // square image is scaled by width, and a short side of 1920 or less is left alone.
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (height < width) {
            if (height > MAX_IMAGE_SIZE) {
                bitmap = BitmapScaler.scaleToHeight(bitmap, MAX_IMAGE_SIZE);
            }
        } else {
            if (width > MAX_IMAGE_SIZE) {
                bitmap = BitmapScaler.scaleToWidth(bitmap, MAX_IMAGE_SIZE);
            }
        }
        return bitmap;
    }

    /**
     * 解码采样位图
     */
    public Bitmap decodeSampledBitmap(String filePath) {
        // The first pass reads only the dimensions. inSampleSize is the short side divided by
        // 1920, rounded down: 8000x6000 gives 3, while 4000x3000 gives 1 and decodes at full size
        // for scaleBitmap to finish. BitmapFactory rounds the sample size down to a power of two,
        // so 3 decodes as 2.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;
        if (height < width) {
            if (height > MAX_IMAGE_SIZE) {
                inSampleSize = height / MAX_IMAGE_SIZE;
            }
        } else {
            if (width > MAX_IMAGE_SIZE) {
                inSampleSize = width / MAX_IMAGE_SIZE;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * 保存笔记图片列表
     */
    private void saveNoteImages(JSONArray jsonArray) {
        // Parses each array element as a NoteImage and stores it through saveNoteImage. A null or
        // empty array does nothing.
        if (jsonArray == null || jsonArray.length() == 0) {
            return;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject imageJson = jsonArray.optJSONObject(i);
            NoteImage noteImage = JsonParser.getInstance().fromJson(imageJson.toString(), NoteImage.class);
            saveNoteImage(noteImage);
        }
    }

    /**
     * 保存单张笔记图片
     */
    private void saveNoteImage(NoteImage noteImage) {
        // Images without a code are ignored. For a known code, a changed URL is saved with the old
        // local path kept, an unchanged URL reuses the stored record, and an existing local file
        // ends the work. Otherwise the local path becomes the one PathUtils derives from the URL,
        // and the record is saved.
        if (noteImage == null || StringUtils3.isEmpty(noteImage.getCode())) {
            return;
        }
        NoteImage dbNoteImage = NoteImageDao.getInstance(context).findById(noteImage.getCode());
        if (dbNoteImage != null) {
            if (!StringUtils3.isEqual(noteImage.getImgUrl(), dbNoteImage.getImgUrl())) {
                noteImage.setLocalPath(dbNoteImage.getLocalPath());
                NoteImageDao.getInstance(context).save(noteImage);
            } else {
                noteImage = dbNoteImage;
            }
            String localPath = noteImage.getLocalPath();
            if (!StringUtils3.isEmpty(localPath)) {
                File file = new File(localPath);
                if (file.isFile()) {
                    return;
                }
            }
        }
        noteImage.setLocalPath(PathUtils.getImagePath(noteImage.getImgUrl()));
        NoteImageDao.getInstance(context).save(noteImage);
    }
}
