/*
 * Collects chat messages a user selects for forwarding into a capped list, then sends them on
 * either as attachments, pictures and text or as one uploaded transcript page. Each selected
 * message becomes a MessageForwardInfo: one whose attachment passes isForwardable keeps that
 * attachment, and any other gets a MessageForwardItem of type 1 (text), 2 (image) or 3 (voice)
 * with a local file where one exists. forward walks the list, and voice items are first uploaded
 * through uploadVoices, whose last success calls forward again with those items turned into
 * attachments. Otherwise forward either posts all items as multipart data and wraps the returned
 * link in a web-page attachment, or hands attachments, picture paths and text straight to
 * AttachmentFactory. The selection and listener are held by the static INSTANCE from getInstance,
 * so they persist until clearForwards or removeByMsgId.
 */
package app.video.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttVoice;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.chat.bean.MessageForwardInfo;
import com.elnoren.mobile.chat.bean.MessageForwardItem;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.to.TData;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;

import app.base.AppContext;
import app.base2.Codes;
import app.base2.ThreadPools;
import app.api.ApiUrls2;
import app.attachment.AttachmentText;
import app.attachment.UploadCallback;
import app.contacts.dao.ContactPersonInfoDao;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.forward.AttachmentFactory;
import app.net.http2.HttpHelper;
import app.common.storage.PathUtils;
import json.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * ForwardManager 转发消息管理
 */

public class ForwardManager {
    /**
     * Upper bound on selected messages; addForward refuses once the list size equals it, so
     * entries added through addForward alone never exceed 20.
     */
    public static final int MAX_FORWARD_COUNT = 20;


    /**
     * Selected messages in the order they were added; forward, getAttachments and the id lookups
     * all read this list, and getForwardInfos hands out this same list rather than a copy.
     */
    public List<MessageForwardInfo> messages = new ArrayList<>();

    /**
     * Runs both the background voice download in buildMessageItem and the transcript POST in
     * sendWithFiles.
     */
    public Executor executor = ThreadPools.getExecutor();

    /**
     * Created eagerly when the class loads; getInstance always returns this field.
     */
    public static ForwardManager INSTANCE = new ForwardManager();

    public static ForwardManager getInstance() {
        return INSTANCE;
    }

    /**
     * Optional and may be null, which every notification checks; addForward and removeByMsgId
     * notify it, clearForwards does not.
     */
    public ForwardListener listener;


    /**
     * Decides whether an attachment can be forwarded as it is. Null and types 19, 17, 21 and 40
     * are rejected outright, type 15 goes through the course checks below, and anything tagged
     * homework in its notice is rejected last.
     */
    public boolean isForwardable(Attachment attachment) {
        if (attachment == null) {
            return false;
        }
        int type = attachment.getAttachmentType();
        if (type == 19 || type == 17 || type == 21 || type == 40) {
            return false;
        }
        //直播只有在允许转发时才可转发
        if (type == 15) {
            AttChatCourse course = attachment.getAtt_chat_course();
            // Type 15 passes this gate only when its course has type 4 or atype 14; a missing
            // course is rejected.
            if (course == null ||
                    (course.getType() != 4 &&
                            course.getAtype() != 14)) {
                return false;
            }
            // A type 4 course returns here with the live-status result and skips the homework
            // check; for example type 4 with forward 0 gives false, while atype 14 without type 4
            // falls through.
            if (course.getType() == 4) {
                LiveStatus status = course.getLiveStatus(LiveStatus.class);
                return status != null && status.getForward() == 1;
            }
        }
        //过滤掉作业转发
        if (attachment.getAtt_notice() != null &&
                "homework".equals(attachment.getAtt_notice().getTag())) {
            return false;
        }
        return true;
    }

    /**
     * Linear scan; TextUtils.equals treats two nulls as equal, so a null id matches an entry whose
     * id is also null.
     */
    public boolean containsMsgId(String msgId) {
        for (MessageForwardInfo item : messages) {
            if (TextUtils.equals(msgId, item.getMsgId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends a forward entry and returns whether it was added; the same message id is not checked
     * for here, containsMsgId provides that lookup.
     */
    public boolean addForward(EMMessage msg, Attachment attachment) {
        // An equality test: at 20 entries the listener gets onLimitReached(20), nothing is added
        // and false is returned.
        if (messages.size() == MAX_FORWARD_COUNT) {
            if (listener != null) {
                listener.onLimitReached(MAX_FORWARD_COUNT);
            }
            return false;
        }
        messages.add(buildForwardInfo(msg, attachment));
        if (listener != null) {
            listener.onCountChanged(messages.size());
        }
        return true;
    }


    /**
     * A forwardable attachment is stored on the info so forward sends it directly, along with an
     * item holding its bracketed type name and a one-element attachment list; otherwise only an
     * item describing the raw message is built and no attach is set here.
     */
    private MessageForwardInfo buildForwardInfo(EMMessage msg, Attachment attachment) {
        MessageForwardInfo forwardInfo = new MessageForwardInfo();
        forwardInfo.setMsgId(msg.getMsgId());
        if (isForwardable(attachment)) {
            //当前可发送的话, 直接使用原有的
            forwardInfo.setAttach(attachment);
            MessageForwardItem item = buildAttachmentItem(msg, attachment);
            List<Attachment> attachments = new ArrayList<>();
            attachments.add(attachment);
            item.setAttachment(attachments);
            forwardInfo.setMessageForwardItem(item);
        } else {
            forwardInfo.setMessageForwardItem(buildMessageItem(msg, attachment));
        }
        return forwardInfo;
    }


    /**
     * Maps the chat message type to an item type: image gives 2 with a local file, voice gives 3
     * with file and duration, and anything else gives 1 with a text description.
     */
    private MessageForwardItem buildMessageItem(EMMessage msg, Attachment attachment) {
        MessageForwardItem item = new MessageForwardItem();
        item.setMsgId(msg.getMsgId());
        item.setSend_time(msg.getMsgTime());
        item.setUid(msg.getFrom());
        if (msg.getType() == EMMessage.Type.IMAGE) {
            item.setType(2);
            item.setFile(getLocalImageFile(msg));
        } else if (msg.getType() == EMMessage.Type.VOICE) {
            item.setType(3);
            File localFile = getLocalVoiceFile(msg);
            item.setFile(localFile);
            item.setVoiceLength(((EMVoiceMessageBody) msg.getBody()).getLength());
            //下载语音文件
            if (localFile == null) {
                // When the voice file is not on disk, it is downloaded on the executor and the
                // file is set afterwards; the item is returned at once, so its file stays null
                // until that task finishes.
                TaskExecutor.getInstance().newTask(new BackgroundTask<Void>() {
                    @Override
                    public Void doInBackground() {
                        EMClient.getInstance().chatManager().downloadAttachment(msg);
                        item.setFile(getLocalVoiceFile(msg));
                        return null;
                    }
                }, executor).execute();
            }
        } else {
            item.setType(1);
            item.setContent(describeMessage(msg, attachment));
            // Text is copied only for TXT messages not flagged attChatCall; forward later collects
            // only non-empty text for the direct send path.
            if (msg.getType() == EMMessage.Type.TXT
                    && !msg.getBooleanAttribute("attChatCall", false)) {
                item.setText(item.getContent());
            }
            // 通话录音没有text
        }
        return item;
    }

    //为附件消息创建一个转发条目
    private MessageForwardItem buildAttachmentItem(EMMessage msg, Attachment attachment) {
        // Only a placeholder content such as the bracketed type name is filled here;
        // buildForwardInfo attaches the actual attachment list afterwards.
        MessageForwardItem item = new MessageForwardItem();
        item.setMsgId(msg.getMsgId());
        item.setSend_time(msg.getMsgTime());
        item.setUid(msg.getFrom());
        item.setType(1);
        item.setContent("[" + AttachmentText.getAttachmentTypeName(attachment) + "]");
        return item;
    }

    /**
     * Checks in a fixed order: an attachment wins, then voice, then the attChatCall flag, then TXT
     * body text; any other case gives an empty string.
     */
    private String describeMessage(EMMessage msg, Attachment attachment) {
        if (attachment != null) {
            return "[" + AttachmentText.getAttachmentTypeName(attachment) + "]";
        }
        if (msg.getType() == EMMessage.Type.VOICE) {
            return AppContext.getString(R.string.pcenter_replyme_voice);
        } else if (msg.getBooleanAttribute("attChatCall", false)) {
            return "[" + AppContext.getString(R.string.attach_voice_call) + "]";
        } else if (msg.getType() == EMMessage.Type.TXT) {
            return ((EMTextMessageBody) msg.getBody()).getMessage();
        }
        return "";
    }

    /**
     * Returns the voice file only when the body's local path names an existing regular file;
     * otherwise null, which buildMessageItem uses as the trigger to download.
     */
    private File getLocalVoiceFile(EMMessage emm) {
        if (emm.getType() != EMMessage.Type.VOICE) {
            return null;
        }
        EMFileMessageBody fileMessageBody = (EMVoiceMessageBody) emm.getBody();
        if (!TextUtils.isEmpty(fileMessageBody.getLocalUrl())) {
            File local = new File(fileMessageBody.getLocalUrl());
            if (local.isFile()) {
                return local;
            }
        }
        return null;
    }

    /**
     * Tries three sources in order: the full-size local path, the cache file PathUtils.pathForUrl
     * derives from the remote URL, then the thumbnail path. The first that is an existing regular
     * file wins, else null, and forward and sendWithFiles then substitute the default image.
     */
    private File getLocalImageFile(EMMessage emm) {
        if (emm.getType() != EMMessage.Type.IMAGE) {
            return null;
        }
        EMImageMessageBody fileMessageBody = (EMImageMessageBody) emm.getBody();
        if (!TextUtils.isEmpty(fileMessageBody.getLocalUrl())) {
            File local = new File(fileMessageBody.getLocalUrl());
            if (local.isFile()) {
                return local;
            }
        }
        File cached = new File(PathUtils.pathForUrl(fileMessageBody.getRemoteUrl()));
        if (cached.isFile()) {
            return cached;
        }
        if (!TextUtils.isEmpty(fileMessageBody.thumbnailLocalPath())) {
            File local = new File(fileMessageBody.thumbnailLocalPath());
            if (local.isFile()) {
                return local;
            }
        }
        return null;
    }


    /**
     * Builds a type 26 voice attachment for a local file not yet uploaded: empty URL and object
     * ids, title marked as edited, local path and sizes from the file. Returns null when the file
     * is null or does not exist.
     */
    public Attachment createVoiceAttachment(File file, long length, String title) {
        if (file != null && file.exists()) {
            AttVoice att = new AttVoice();
            att.setCreateTime(file.lastModified());
            att.setFileLength(file.length());
            att.setVoiceLength(length);
            att.setUrl("");
            att.setObjectId("");
            att.setObjectId2("");
            att.setTitleEdited(1);
            att.setFileTitle(title);
            att.setLocal_Path(file.getAbsolutePath());
            Attachment voiceAttchment = new Attachment();
            voiceAttchment.setAttachmentType(26);
            voiceAttchment.setAtt_voice(att);
            return voiceAttchment;
        }
        return null;
    }

    /**
     * Wraps the page from postPages in a type 25 attachment; the title is written onto the given
     * page object itself.
     */
    private Attachment createWebAttachment(AttWebPage webPage, String title) {
        Attachment webPageAttachment = new Attachment();
        webPageAttachment.setAttachmentType(25);
        webPageAttachment.setAtt_web(webPage);
        webPage.setTitle(title);
        return webPageAttachment;
    }

    /**
     * Synchronous multipart POST carrying the WebView cookies for url and the app user agent, so
     * it must run off the main thread, as sendWithFiles arranges. Exceptions are printed and
     * swallowed, and the client's connections are shut down whether or not the request succeeds.
     */
    public TData<AttWebPage> postPages(Context context, String url, MultipartEntity mEntity) {
        DefaultHttpClient mHttpClient = new DefaultHttpClient();
        HttpPost mPost = new HttpPost(url);
        mPost.setEntity(mEntity);

        HttpParams params = mHttpClient.getParams();
        params.setParameter(HttpProtocolParams.HTTP_CONTENT_CHARSET, Charset.forName("UTF-8"));
        HttpProtocolParams.setUserAgent(params, HttpHelper.userAgent);
        mPost.addHeader("Cookie", CookieManager.getInstance().getCookie(url));
        mPost.addHeader("User-agent", HttpHelper.userAgent);
        HttpResponse response;
        String json;
        TData<AttWebPage> result = new TData<>();
        try {
            response = mHttpClient.execute(mPost);
            // Any status other than 200, or an exception, returns the TData as freshly
            // constructed, without a result or data set here.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                json = EntityUtils.toString(response.getEntity());

                TData<Map<String, String>> data =
                        JsonParser.getInstance().fromJson(json,
                                new TypeToken<TData<Map<String, String>>>() {
                                }.getType());
                result.setResult(data.getResult());
                // The server result is copied first, then forced to 0 when data or its url is
                // missing; for example result 1 with an empty url ends as result 0 without data,
                // and sendWithFiles reports failure.
                if (result.getResult() == 1) {
                    Map<String, String> map = data.getData();
                    if (map == null) {
                        result.setResult(0);
                    } else {
                        String purl = map.get("url");
                        if (TextUtils.isEmpty(purl)) {
                            result.setResult(0);
                        } else {
                            AttWebPage webPage = new AttWebPage();
                            webPage.setUrl(purl);
                            String logo = map.get("logo");
                            webPage.setLogo(logo);
                            result.setData(webPage);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mHttpClient.getConnectionManager().shutdown();
        }
        return result;
    }

    /**
     * Supplies a placeholder file for pictures with no local copy. The bundled drawable is written
     * once as PNG to a cache path and reused afterwards; PNG ignores the quality argument of 20.
     */
    private File getDefaultImageFile(Context context) {
        String cache_path = PathUtils.pathForName("default_chat_image");
        File default_img = new File(cache_path);
        if (default_img.isFile()) {
            return default_img;
        }
        Bitmap bitmap = BitmapFactory
                .decodeResource(context.getResources(),
                        R.drawable.ic_default_chat_image);
        // A failed write is only printed, and the file object is still returned even if it is
        // empty or was never created.
        try {
            default_img.createNewFile();
            try (FileOutputStream fos = new FileOutputStream(default_img)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 20, fos);
                fos.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return default_img;
    }

    /**
     * Packs picture paths and text into a SourceData, leaving null or empty lists unset, and
     * passes it with the attachments to AttachmentFactory.forward.
     */
    private void sendSourceData(Context context, ArrayList<Attachment> attachments,
                                List<ForwardPictureInfo> pictureInfo, List<String> textSource,
                                int sourceType, int sendMsgType) {
        SourceData source = new SourceData();
        source.setSourceType(sourceType);
        if (pictureInfo != null && !pictureInfo.isEmpty()) {
            source.setPictureInfoList(pictureInfo);
        }
        if (textSource != null && !textSource.isEmpty()) {
            source.setTextContent(textSource);
        }
        AttachmentFactory.forward(context, 0,
                source, attachments, sendMsgType);
    }

    /**
     * Builds one multipart request from all items, posts it in the background, and on success
     * forwards the returned page as a single web attachment titled with the given title.
     */
    private void sendWithFiles(final Context context, final EMConversation emConversation, String title, int sourceType, int sendMsgType, List<MessageForwardItem> forwardItems, ForwardCallback forwardCallback) {
        final MultipartEntity entity = new MultipartEntity();
        // Sorting in place before both the file loop and the JSON keeps the files parts in the
        // same order as the image items inside trans_info; the order comes from how
        // MessageForwardItem compares.
        Collections.sort(forwardItems);
        for (MessageForwardItem forwardItem : forwardItems) {
            if (forwardItem.getType() == 2) {
                File file = forwardItem.getFile();
                if (file == null) {
                    // Every image item contributes exactly one file part, using the default image
                    // when its own file is missing.
                    file = getDefaultImageFile(context);
                }
                FileBody fileBody = new FileBody(file);
                entity.addPart("files", fileBody);
            }
        }
        String json = JsonParser.getInstance().toJson(forwardItems);
        try {
            StringBody stringBody = new StringBody(json, Charset.forName("UTF-8"));
            entity.addPart("trans_info", stringBody);
            StringBody titleBody = new StringBody(title, Charset.forName("UTF-8"));
            entity.addPart("title", titleBody);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The second argument is 1 for group chats and 0 for any other conversation type.
        final String url = ApiUrls2.addMessageTransInfoUrl(
                emConversation.conversationId(), emConversation.getType() == EMConversation.EMConversationType.GroupChat ? 1 : 0);
        TaskExecutor.getInstance().newTask(new BackgroundTask<TData<AttWebPage>>() {
            @Override
            public TData<AttWebPage> doInBackground() {
                return postPages(context, url, entity);
            }
        }, executor).execute(new TaskCallback<TData<AttWebPage>>() {
            @Override
            public void onComplete(TData<AttWebPage> result) {
                // Any result other than 1, including a TData left unset by a failed POST, reports
                // onFailure with its error message; success forwards the page and then reports the
                // one-element list.
                if (result.getResult() != 1) {
                    if (forwardCallback != null) {
                        forwardCallback.onFailure(result.getErrorMsg());
                    }
                } else {
                    AttWebPage webPage = result.getData();
                    Attachment attachment = createWebAttachment(webPage, title);
                    ArrayList<Attachment> attachments = new ArrayList<>();
                    attachments.add(attachment);
                    sendSourceData(context, attachments, null, null, sourceType, sendMsgType);
                    if (forwardCallback != null) {
                        forwardCallback.onSuccess(attachments);
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (forwardCallback != null) {
                    forwardCallback.onFailure("");
                }
            }
        });
    }

    /**
     * Uploads each voice item's file as a new voice attachment and calls forward again once every
     * upload started here has succeeded. The infos are the same MessageForwardInfo objects held in
     * messages, so converting them here makes the next forward pass treat them as ready
     * attachments.
     */
    public void uploadVoices(final Context context, final boolean sendToConversation, final EMConversation emConversation, final String title,
                             final int sourceType, final int sendMsgType, final List<MessageForwardInfo> infos, final ForwardCallback forwardCallback) {
        final List<UploadAttachment> uploadAttachments = new ArrayList<>();
        for (int i = 0; i < infos.size(); i++) {
            final MessageForwardInfo info = infos.get(i);
            final MessageForwardItem item = info.getMessageForwardItem();
            if (item != null && item.getFile() != null) {
                //添加一个用户名
                String userName = "未命名";
                ContactPersonInfo personInfo = null;
                try {
                    personInfo = ContactPersonInfoDao.getInstance(context).resolveByUid(item.getUid());
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                if (personInfo != null) {
                    userName = personInfo.getName();
                }
                // The title is the sender's name followed by a fixed suffix meaning voice message.
                Attachment attachment = createVoiceAttachment(item.getFile(), item.getVoiceLength(), userName + "的语音消息");
                UploadAttachment uploadAttachment = new UploadAttachment();
                uploadAttachment.setAttachment(attachment);
                uploadAttachment.setAttachmentType(26);
                uploadAttachment.setFrom(Codes.CODE_15);
                // The message id tags the upload so onUploadSuccess can find its info again.
                uploadAttachment.setId(info.getMsgId());
                uploadAttachments.add(uploadAttachment);
                VoiceUploadManager.getInstance(context).uploadWithCallback(uploadAttachment, new UploadCallback() {
                    @Override
                    public void onUploadStart(UploadAttachment uploadAttachment) {

                    }

                    @Override
                    public void onUploadProgress(UploadAttachment uploadAttachment, int progress, int status) {

                    }

                    @Override
                    public void onUploadFailed(UploadAttachment uploadAttachment) {
                        // Each failed upload reports its own onFailure and leaves the pending list
                        // unchanged, so forward is not called again.
                        if (forwardCallback != null) {
                            forwardCallback.onFailure((String) null);
                        }
                    }

                    @Override
                    public void onUploadSuccess(UploadAttachment uploadAttachment) {
                        // Shrinks the pending list; once it is empty, every upload started in this
                        // call has succeeded.
                        uploadAttachments.remove(uploadAttachment);
                        for (int index = 0; index < infos.size(); index++) {
                            MessageForwardInfo matchingInfo = infos.get(index);
                            if (TextUtils.equals(matchingInfo.getMsgId(), uploadAttachment.getId())) {
                                // setAttach makes the next forward pass put this message among the
                                // ready attachments; type 1 and the attachment list also change
                                // how the item appears in trans_info.
                                matchingInfo.setAttach(uploadAttachment.getAttachment());
                                matchingInfo.getMessageForwardItem().setType(1);
                                matchingInfo.getMessageForwardItem().setContent("[语音消息]");
                                List<Attachment> attachments = new ArrayList<>();
                                attachments.add(uploadAttachment.getAttachment());
                                matchingInfo.getMessageForwardItem().setAttachment(attachments);
                            }
                        }
                        // Example: with two voice items, the first success leaves one pending and
                        // the second empties the list and runs forward.
                        if (uploadAttachments.isEmpty()) {
                            forward(context, sendToConversation, emConversation, title, sourceType, sendMsgType, forwardCallback);
                        }
                    }

                    @Override
                    public void onUploadCancel(UploadAttachment uploadAttachment) {

                    }
                });
            } else {
                // An item without a file reports failure and stops the loop, while uploads already
                // started for earlier items keep running.
                if (forwardCallback != null) {
                    forwardCallback.onFailure((String) null);
                }
                return;
            }
        }
    }

    /**
     * 转发已选中的消息; 没有选中的消息时回调失败
     */
    public void forward(Context context, boolean sendToConversation, EMConversation emConversation, String title, int sourceType, int sendMsgType, ForwardCallback forwardCallback) {
        if (messages.isEmpty()) {
            if (forwardCallback != null) {
                forwardCallback.onFailure((String) null);
            }
            return;
        }
        // Sorts each selected message into ready attachments, pictures, text or voice needing
        // upload; every item, whatever its kind, also goes into forwardItems for the server path.
        ArrayList<Attachment> attachments = new ArrayList<>();
        List<MessageForwardItem> forwardItems = new ArrayList<>();
        List<MessageForwardInfo> needDownloadInfos = new ArrayList<>();
        List<ForwardPictureInfo> pictureInfoList = new ArrayList<>();
        List<String> textList = new ArrayList<>();
        for (MessageForwardInfo forwardInfo : messages) {
            //当前可以直接发送的附件
            if (forwardInfo.getAttach() != null) {
                attachments.add(forwardInfo.getAttach());
            } else {
                //message 需要重新处理.

                MessageForwardItem item = forwardInfo.getMessageForwardItem();
                // A type 3 item has no attachment yet, so its voice must be uploaded before
                // anything is sent.
                if (item != null && item.getType() == 3) {
                    //需要重新上传语音
                    needDownloadInfos.add(forwardInfo);
                } else if (item != null && item.getType() == 2) {
                    // A missing image file falls back to the shared default image, so each image
                    // item yields one picture path.
                    File file = item.getFile();
                    if (file == null) {
                        file = getDefaultImageFile(context);
                    }
                    ForwardPictureInfo pictureInfo = new ForwardPictureInfo();
                    pictureInfo.setLocalPath(file.getPath());
                    pictureInfoList.add(pictureInfo);
                } else if (item != null && item.getType() == 1) {
                    if (!TextUtils.isEmpty(item.getText())) {
                        textList.add(item.getText());
                    }
                }
            }
            forwardItems.add(forwardInfo.getMessageForwardItem());
        }
        // Pending voice uploads take priority and this pass sends nothing. Otherwise
        // sendToConversation chooses the server transcript path, and the direct path reports
        // success at once with only the attachments list, not the pictures or text.
        if (needDownloadInfos.size() > 0) {
            uploadVoices(context, sendToConversation, emConversation, title, sourceType, sendMsgType, needDownloadInfos, forwardCallback);
        } else if (sendToConversation) {
            sendWithFiles(context, emConversation, title, sourceType, sendMsgType, forwardItems, forwardCallback);
        } else {
            sendSourceData(context, attachments, pictureInfoList, textList, sourceType, sendMsgType);
            if (forwardCallback != null) {
                forwardCallback.onSuccess(attachments);
            }
        }
    }

    public void setForwardListener(ForwardListener listener) {
        this.listener = listener;
    }

    /**
     * Empties the selection without notifying the listener.
     */
    public void clearForwards() {
        messages.clear();
    }

    /**
     * Returns the list itself, so changes made by callers affect later forward calls.
     */
    public List<MessageForwardInfo> getForwardInfos() {
        return messages;
    }

    /**
     * Removes only the first matching entry and then reports the new count; an id not present
     * changes nothing and sends no notification.
     */
    public void removeByMsgId(String msgId) {
        for (int index = 0; index < messages.size(); index++) {
            if (TextUtils.equals(msgId, messages.get(index).getMsgId())) {
                messages.remove(index);
                if (listener != null) {
                    listener.onCountChanged(messages.size());
                }
                return;
            }
        }
    }

    /**
     * Receives selection changes: the limit when addForward refuses, and the new size after an add
     * or a removal.
     */
    public interface ForwardListener {
        void onLimitReached(int limit);

        void onCountChanged(int count);
    }

    /**
     * onFailure may receive null or an empty string when no message text is available.
     */
    public interface ForwardCallback {
        void onSuccess(List<Attachment> attachments);

        void onFailure(String msg);
    }

    /**
     * Builds a new list holding getAttach() of each selected message in order, including entries
     * whose attachment was never set, so its size matches getForwardInfos.
     */
    public ArrayList<Attachment> getAttachments() {
        ArrayList<Attachment> attachments = new ArrayList<>();
        for (MessageForwardInfo item : messages) {
            attachments.add(item.getAttach());
        }
        return attachments;
    }
}
