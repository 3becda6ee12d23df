/*
 * Hosts a note editor in a web view and routes attachments, images, uploads, live status and
 * speech audio into it through jsBridge. Picked resources, forwarded items and cloud files end in
 * resolveAttachments or the base class's insert methods. resolveAttachments looks up image and
 * video cloud files on a background task and posts each insertion back through uiHandler, calling
 * the done callback once per insertion. Upload callbacks are filtered by editorData's id and image
 * callbacks are keyed by image code, then turned into progress or URL updates in the editor. Audio
 * buffers reach the speech recognizer only while isLocked is set, and a speech error clears it and
 * stops recording. setEditorData has to run before uploads are expected, since upload callbacks
 * are ignored while editorData is null, and fetchTokenAndResolve supplies the token for
 * resolveAttachments, or null when it cannot get one.
 */
package app.core.editor.note;

import app.note.editor.NoteEditorFragment;
import app.note.editor.EditorCallback;
import app.note.editor.HtmlEditorBridge;
import app.note.editor.OperationBottomFragment;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.libhtmleditor.widget.EditorWebView;
import com.elnoren.libhtmleditor.widget.RecordBarView;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.UserToken;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.record.view.RecordRecognizeView;
import com.fanzhou.common.AlbumItem;
import com.iflytek.cloud.SpeechError;

import json.JsonParser;
import app.net.http2.DisplayUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.core.util.KeyboardUtils;
import app.network.Resource2;
import app.net.util.HttpHelper;
import app.core.task.BackgroundTask;
import e.g.i.e.e.c.TaskExecutor;
import app.cache.RequestTask;
import app.bridge.api.EditorController;
import app.editor.html.ForwardSelectionHolder;
import app.editor.html.LiveStatusManager;
import app.misavio.settings.ApiUrls;
import app.base2.Codes;
import app.base2.ThreadPools;
import app.cache2.NoteImageDao;
import app.registry.ServiceRegistry;
import app.callback.ChooserCallback;
import app.base.BaseFragment;
import app.attachment.NoteImageListener;
import app.attachment.UploadCallback;
import app.media.ParcelUtils;
import app.media.VideoAttachmentHelper;
import app.base.ResourceUtils;
import app.speech.SpeechRecognizerHelper;
import app.voice.AudioRecordManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteEditFragment extends NoteEditorFragment implements UploadCallback, EditorCallback, OperationBottomFragment.OperationListener, LiveStatusManager.LiveStatusListener, View.OnClickListener, RecordRecognizeView.RecognizeListener, NoteImageListener, ForwardSelectionHolder.ForwardSelectionCallback {
    /**
     * uiHandler reacts only to this what value, calling setActive(this, true); any other message
     * is ignored.
     */
    public static final int MSG_AUTO_SAVE = 65368;
    public static final String KEY_RELEASE_ID = "releateId";
    public static final String IS_READ_NOTE_DRAFT = "isReadNoteDraft";
    public static final String KEY_USE_NEW_EDITOR = "useNewEditor";
    public static final String KEY_PICTURE_LIST = "pictureList";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_NOTE_ID = "noteId";
    public static final String KEY_PREVIEW_MODE = "previewMode";
    public static final String KEY_IMG_MAX_SIZE = "imgMaxSize";
    public static final String KEY_TEACH_PLAN_ID = "teachPlanId";
    public static final String FOLDER_ID = "folderId";
    public static final String KEY_OTHER = "other";
    /**
     * Both executors are static, so every instance of the fragment shares them; ioExecutor runs
     * the blocking upload-attachment build in addUriAttachment.
     */
    public static Executor ioExecutor = ThreadPools.newExecutor();
    public static Executor backgroundExecutor = ThreadPools.newExecutor();

    /** Id of the editor data that was set last. */
    public static String currentDataId = null;

    public RecordBarView recordBar;
    /**
     * Reset to false by setEditorData each time new data is set, before the bridge reloads.
     */
    public boolean isDataLoaded;
    /**
     * Chooses the path in resolveAttachments: Codes.SOURCE_DIRECT sends the list to
     * splitAndUpload, and any other value resolves each attachment on a background task.
     */
    public int sourceType;
    /**
     * Sent to the bridge together with the flattened content by saveEditorContent; when both it
     * and the content are empty, nothing is sent.
     */
    public String contentHtml;
    public String dataId;
    public EditorWebView editorWebView;
    public View rootView;
    /**
     * Every editor update goes through this bridge; most callers skip their work while it is null,
     * so events that arrive before it exists are dropped.
     */
    public HtmlEditorBridge jsBridge;
    public EditorController editorController;
    /**
     * Its isRecording flag counts as unsaved work in onEditingChanged, and onSpeechError disables
     * its record panel.
     */
    public OperationBottomFragment attachmentHelper;
    public int cursorPos;
    /**
     * Acts as the id filter for upload callbacks: while it is null, or for an upload whose id
     * differs from its id, onUploadStart and onUploadProgress do nothing.
     */
    public EditorData editorData;
    public EditorListener listener;
    public ToolbarState toolbarState;
    public TextView titleView;
    public View emptyView;
    public LinearLayout toolbarLayout;
    public LiveStatusManager liveStatusManager;
    /**
     * Serialized to JSON by saveEditorContent and sent along with the content; null or empty sends
     * an empty string.
     */
    public List<? extends TopicImage> topicImages;
    public CustomerDialog progressDialog;
    public String courseId;
    public String folderId;
    public boolean hasDraft = false;
    /**
     * While true, onAudioData passes each non-empty audio buffer to the speech recognizer;
     * onSpeechError clears it.
     */
    public boolean isLocked = false;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs the fragment; background work in resolveAttachments and addUriAttachment posts
     * back through it so that editor calls happen on that thread.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_AUTO_SAVE) {
                setActive(NoteEditFragment.this, true);
            }
        }
    };

    public WindowManager.LayoutParams layoutParams = null;
    /**
     * Rejects a pick of more than 10 resources with a toast and adds none of them; a null list
     * counts as 0 and is passed on to attachResources with no done callback.
     */
    public ChooserCallback mPictureCallback = new ChooserCallback() {

        @Override
        public void onResourcesChosen(List<Resource> resources) {
            int size = resources == null ? 0 : resources.size();
            if (size > 10) {
                ToastUtils2.show(getContext(), "选择数量最多为10");
                return;
            }
            attachResources(resources, null);
        }
    };
    public int currentIndex = -1;


    @Override
    public void onImageClicked(NoteImage image) {
        // Resets the clicked image's progress in the editor to 0 of 1, with the same flag value 1
        // that onImageProgress sends.
        if (jsBridge != null){
            jsBridge.updateImageProgress(image.getCode(), 0L, 1L, 1);
        }
    }

    @Override
    public void onEditingChanged(boolean isEditing) {
        if (listener == null) {
            return;
        }
        // Reports a draft while either the text is being edited or the attachment helper is
        // recording, so a running recording keeps the draft flag on after editing stops.
        listener.onDraftChanged(isEditing || attachmentHelper.isRecording);
    }

    public void addAttachments(List<Attachment> attachments) {
        // Delegates with false as the second argument of insertAttachments.
        insertAttachments(attachments, false);
    }

    protected void addAttachmentAndRefresh(Attachment attachment, boolean refreshImage) {
        // A null attachment skips the live-status request and the bridge insert but still
        // schedules delayedSave, so the save is scheduled on every call.
        if (attachment != null) {
            attachmentHelper2.requestLiveStatus(attachment);
            jsBridge.sendAttachment(attachment, refreshImage);
        }
        delayedSave();
    }

    protected void addResource(Resource resource, DoneCallback done) {
        // Wraps the single resource in a one-element list so it takes the same path as a
        // multi-resource pick.
        List<Resource> list = new ArrayList<>();
        list.add(resource);
        attachResources(list, done);
    }

    protected void addDalneTiaFile(DalneTiaFile1 file, DoneCallback done) {
        // Wraps the single cloud file in a one-element list for addDalneTiaFiles, passing the done
        // callback through.
        List<DalneTiaFile1> list = new ArrayList<>();
        list.add(file);
        addDalneTiaFiles(list, done);
    }

    /**
     * Narrows the base editor's callback type; resolveAttachments calls onDone once for each
     * editor insertion it posts, and not at all when the list is null or empty.
     */
    public interface DoneCallback extends NoteEditorFragment.DoneCallback {
        void onDone();
    }

    /**
     * Inserts attachments into the editor, replacing image and video cloud files by versions built
     * from the server's file info. Null or empty input returns without calling done. For
     * Codes.SOURCE_DIRECT the whole list goes to splitAndUpload instead. The lookup's failure
     * paths below insert the original attachment.
     */
    protected void resolveAttachments(ArrayList<Attachment> attachments, String token, DoneCallback done) {
        if (attachments == null || attachments.isEmpty()) return;
        if (sourceType == Codes.SOURCE_DIRECT) {
            splitAndUpload(attachments, done);
        } else {
            // The list is walked sequentially on one background task, so cloud-info requests run
            // one at a time and the posted insertions reach uiHandler in list order.
            TaskExecutor.getInstance().create(new BackgroundTask<Void>() {
                @Override
                public Void doInBackground() {
                    for (int i = 0; i < attachments.size(); i++) {
                        Attachment attachment = attachments.get(i);
                        // Attachments whose type is not 18, and type-18 ones whose cloud file is
                        // neither image nor video, are inserted unchanged with no network call.
                        if (attachment.getAttachmentType() != 18) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    attachOne(attachment);
                                    if (done != null) {
                                        done.onDone();
                                    }
                                }
                            });
                        } else if (!ServiceRegistry.dalneTia().isImage(attachment.getAtt_dalnetia())
                                && !ServiceRegistry.dalneTia().isVideo(attachment.getAtt_dalnetia())) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    attachOne(attachment);
                                    if (done != null) {
                                        done.onDone();
                                    }
                                }
                            });
                        } else {
                            // Only image and video cloud files reach this request; the token may
                            // be null when fetchTokenAndResolve could not get one. A thrown
                            // request error leaves response null, which takes the fallback below.
                            String url = ApiUrls.getCloudFileInfoUrl(attachment.getAtt_dalnetia().getResid(), token);
                            String response = null;
                            try {
                                response = HttpHelper.get(url);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (StringUtils3.isEmpty(response)) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        attachOne(attachment);
                                        if (done != null) {
                                            done.onDone();
                                        }
                                    }
                                });
                            } else {
                                try {
                                    JSONObject json = new JSONObject(response);
                                    boolean result = json.optBoolean("result");
                                    // A response whose "result" is false also falls back to the
                                    // original attachment, as does a true "result" with an
                                    // empty "data".
                                    if (result) {
                                        String data = json.optString("data");
                                        if (!StringUtils3.isEmpty(data)) {
                                            JSONArray jsonArray = new JSONArray(data);
                                            // An empty array also falls back to the original
                                            // attachment.
                                            if (jsonArray.length() <= 0) {
                                                uiHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        attachOne(attachment);
                                                        if (done != null) {
                                                            done.onDone();
                                                        }
                                                    }
                                                });
                                            } else {
                                                // Each array element is handled and posted on its
                                                // own, so an array with three entries inserts three
                                                // items and calls done three times for this one
                                                // attachment.
                                                for (int j = 0; j < jsonArray.length(); j++) {
                                                    String info = jsonArray.getString(j);
                                                    JSONObject jsonObject = new JSONObject(info);
                                                    // addVideoAttachment replaces the cloud-file
                                                    // attachment with a new one built from the duration
                                                    // and screenshot read here.
                                                    if (ServiceRegistry.dalneTia().isVideo(attachment.getAtt_dalnetia())) {
                                                        //视频，需要获取截图和时长
                                                        long duration = jsonObject.optLong("duration");
                                                        String screenshot = jsonObject.optString("screenshot");
                                                        uiHandler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                addVideoAttachment(attachment, duration, screenshot);
                                                                if (done != null) {
                                                                    done.onDone();
                                                                }
                                                            }
                                                        });
                                                    } else if (ServiceRegistry.dalneTia().isImage(attachment.getAtt_dalnetia())) {
                                                        //图片
                                                        String http = jsonObject.optString("http");
                                                        int width = 0;
                                                        int height = 0;
                                                        // Size is read as width, x, height: "640x480" gives
                                                        // width 640 and height 480; an empty value or one
                                                        // without an x leaves both at 0.
                                                        String size = jsonObject.optString("size");
                                                        if (!StringUtils3.isEmpty(size) && size.contains("x")) {
                                                            String[] split = size.split("x");
                                                            width = Integer.parseInt(split[0]);
                                                            height = Integer.parseInt(split[1]);
                                                        }
                                                        // Reuses a stored image with the same URL so its
                                                        // code and local path carry over; otherwise a new
                                                        // record with a random UUID code and the parsed size
                                                        // is saved first.
                                                        NoteImage image = NoteImageDao.getInstance(hostActivityOf(NoteEditFragment.this)).findByUrl(http);
                                                        if (image == null) {
                                                            image = new NoteImage();
                                                            image.setImgUrl(http);
                                                            image.setWidth(width);
                                                            image.setCode(UUID.randomUUID().toString());
                                                            image.setHeight(height);
                                                            NoteImageDao.getInstance(getContext()).save(image);
                                                        }
                                                        // Parallel one-element arrays of URL, code, width
                                                        // and height, passed to the bridge as JSON text.
                                                        final JSONArray urlArr = new JSONArray();
                                                        final JSONArray codeArr = new JSONArray();
                                                        final JSONArray widthArr = new JSONArray();
                                                        final JSONArray heightArr = new JSONArray();
                                                        // A local file is preferred, as a file URI, when the
                                                        // stored path names an existing file; an empty path
                                                        // or a path that is not a file uses the server URL.
                                                        if (StringUtils3.isEmpty(image.getLocalPath())) {
                                                            urlArr.put(image.getImgUrl());
                                                        } else {
                                                            File file = new File(image.getLocalPath());
                                                            if (file.isFile()) {
                                                                urlArr.put(Uri.fromFile(file).toString());
                                                            } else {
                                                                urlArr.put(image.getImgUrl());
                                                            }
                                                        }
                                                        codeArr.put(image.getCode());
                                                        widthArr.put(image.getWidth());
                                                        heightArr.put(image.getHeight());
                                                        uiHandler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                jsBridge.insertImages(urlArr.toString(),codeArr.toString(), widthArr.toString(), heightArr.toString(), 50);
                                                                if (done != null) {
                                                                    done.onDone();
                                                                }
                                                            }
                                                        });
                                                    } else {
                                                        // An element for a file that is neither video nor
                                                        // image falls back to the original attachment.
                                                        uiHandler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                attachOne(attachment);
                                                                if (done != null) {
                                                                    done.onDone();
                                                                }
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        } else {
                                            uiHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    attachOne(attachment);
                                                    if (done != null) {
                                                        done.onDone();
                                                    }
                                                }
                                            });
                                        }
                                    } else {
                                        uiHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                attachOne(attachment);
                                                if (done != null) {
                                                    done.onDone();
                                                }
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    // Malformed JSON anywhere in the response falls back to
                                    // inserting the original attachment; entries already posted
                                    // from the same array stay inserted, so done may then run more
                                    // than once for this attachment.
                                    e.printStackTrace();
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            attachOne(attachment);
                                            if (done != null) {
                                                done.onDone();
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                    return null;
                }
            }).execute();
        }

    }

    /**
     * Fetches the user token first, then resolves the attachments with it; a failed fetch still
     * resolves them, with a null token.
     */
    protected void fetchTokenAndResolve(Context context, ArrayList<Attachment> attachments, DoneCallback done) {
        ServiceRegistry.dalneTia().fetchUserToken(context, new Observer<Resource2<UserToken>>() {
            @Override
            public void onChanged(@Nullable Resource2<UserToken> tokenResource) {
                // Loading emissions are ignored; each later success or error emission starts a
                // resolution, with a null token when the fetch failed or returned no data. An
                // emission that is neither success nor error does nothing.
                if (!tokenResource.isLoading()) {
                    if (tokenResource.isSuccess()) {
                        UserToken token = tokenResource.data;
                        if (token != null) {
                            resolveAttachments(attachments, token.get_token(), done);
                        } else {
                            resolveAttachments(attachments, null, done);
                        }
                    } else if (tokenResource.isError()) {
                        resolveAttachments(attachments, null, done);
                    }
                }
            }
        });
    }

    /**
     * Builds a replacement attachment of type 29 whose video fields come from the cloud file
     * (resid, file id, name, suffix) plus the server's cover and duration, then inserts it; the
     * source attachment itself is not inserted. File length is parsed from the size text only when
     * that text is non-empty.
     */
    private void addVideoAttachment(Attachment attachment, long duration, String cover) {
        Attachment attachment1 = new Attachment();
        attachment1.setAttachmentType(29);

        AttVideo video = new AttVideo();
        AttDalneTiaFile dalneTiaFile = attachment.getAtt_dalnetia();
        video.setResid(dalneTiaFile.getResid());
        video.setObjectId2(dalneTiaFile.getFileId());
        video.setFileTitle(dalneTiaFile.getName());
        video.setType(dalneTiaFile.getSuffix());
        if (!StringUtils3.isEmpty(dalneTiaFile.getSize())) video.setFileLength(Long.parseLong(dalneTiaFile.getSize()));
        video.setCoverUrl(cover);
        video.setVideoLength(duration);
        attachment1.setAtt_video(video);

        attachOne(attachment1);
    }

    /**
     * For each folder, finds the group whose id equals the folder's circle id as text; if several
     * groups match, the last one wins. Folders with no matching group, and all folders when the
     * group list is null or empty, are skipped without notice.
     */
    private void addTopicFolders(ArrayList<TopicFolder> folders, List<Group> groupList) {
        if (folders != null && !folders.isEmpty()) {
            for (int i = 0; i < folders.size(); i++) {
                TopicFolder topicFolder = folders.get(i);
                Group group = null;
                if (groupList != null && groupList.size() > 0) {
                    for (int j = 0; j < groupList.size(); j++) {
                        if (groupList.get(j).getId().equals(String.valueOf(topicFolder.getCircleId()))) {
                            group = groupList.get(j);
                        }
                    }
                }
                if (group != null) {
                    Attachment attachment = ServiceRegistry.topics().createAttachment(topicFolder, group);
                    attachOne(attachment);
                }
            }
        }
    }

    /**
     * Whitespace-only content is treated like empty content and leaves the text as an empty
     * string.
     */
    private void saveEditorContent(EditorData data, ValueCallback<String> callback) {
        String content = "";
        if (!StringUtils3.isBlank(data.getContent())) {
            // Flattens line breaks: literal backslash-n and backslash-r sequences and real newline
            // and carriage-return characters all become spaces, so the escaped text a\nb and a
            // two-line a and b both end as "a b".
            content = data.getContent().replaceAll("\\\\n", " ").replaceAll("\n", " ").replaceAll("\\\\r", " ").replaceAll("\r", " ");
            // Each &quot; gets a leading backslash and each single quote becomes &apos;, so it's
            // becomes it&apos;s.
            content = content.replaceAll("\\&quot;", "\\\\&quot;");
            content = content.replaceAll("'", "&apos;");
        }

        String imageTopic = "";
        if (topicImages != null && !topicImages.isEmpty()) {
            try {
                imageTopic = JsonParser.getInstance().toJson(topicImages);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // With no text and no HTML the bridge is not called, but the callback still fires, with
        // null.
        if (StringUtils3.isEmpty(content) && StringUtils3.isEmpty(contentHtml)) {
            if (callback != null) {
                callback.onReceiveValue(null);
            }
        } else {
            jsBridge.setContent(content, imageTopic, contentHtml, callback);
        }
    }

    public void dispatchAttachment(String response, RequestTask requestTask) {
        // Hands a server response and its request task to the bridge for script execution; dropped
        // while the bridge is absent.
        if (jsBridge != null) {
            jsBridge.executeJsForResult(response, requestTask);
        }
    }

    public void setListener(EditorListener listener) {
        this.listener = listener;
    }


    @Override
    public void onAudioData(byte[] voiceData, double volume) {
        // The bar is shown and its volume meter updated for every buffer, even an empty one; only
        // non-empty buffers reach the recognizer, and only while isLocked is set.
        recordBar.setVisibility(View.VISIBLE);
        recordBar.volumeView.setVolume(volume);
        if (voiceData.length <= 0) {
            return;
        }

        if (isLocked) {
            SpeechRecognizerHelper.getInstance().writeAudio(voiceData);
        }
    }

    @Override
    public void onRecordError(Throwable e) {
        // Any recording error ends audio capture through stopAudio.
        stopAudio();
    }

    public void uploadFile(String uploadOptions, long value, int editorFlag) {
        // Forwards the upload state to the bridge unchanged; nothing happens before the bridge
        // exists.
        if (jsBridge != null) {
            jsBridge.updateFileState(uploadOptions, value, editorFlag);
        }
    }

    private void addUriAttachment(Uri uri) {
        // A null URI is ignored. The upload attachment is built on ioExecutor and tagged with the
        // current editor data's id, the id that onUploadStart and onUploadProgress later compare
        // against editorData, then handed to addUploadedAttachment on uiHandler's thread.
        if (uri == null) return;
        ioExecutor.execute(new Runnable() {
            @Override
            public void run() {
                UploadAttachment uploadAttachment = VideoAttachmentHelper.createUploadAttachment(getContext(), uri, editorDataOf(NoteEditFragment.this).getId(), Codes.UPLOAD_SOURCE_NOTE);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        addUploadedAttachment(uploadAttachment);
                    }
                });
            }
        });
    }

    @Override
    public void onUploadStart(UploadAttachment uploadAttachment) {
        // Events for another editor data set, or any event before one is set, are ignored.
        if (editorData == null || !StringUtils3.isEqual(uploadAttachment.getId(), editorData.getId())) {
            return;
        }

        String oldUrl = uploadAttachment.getAttachment().getCid();
        // File length comes from the video part if present, else from the voice part, else stays
        // 0; progress starts at 0 of 1 for the attachment's cid.
        long fileLength =0;
        if(uploadAttachment.getAttachment().getAtt_video()!=null){
            fileLength=uploadAttachment.getAttachment().getAtt_video().getFileLength();
        }else{
            if(uploadAttachment.getAttachment().getAtt_voice()!=null){
                fileLength=uploadAttachment.getAttachment().getAtt_voice().getFileLength();
            }
        }
        jsBridge.updateUploadProgress(oldUrl, 0, 1, 0,fileLength);

    }

    @Override
    public void onUploadProgress(UploadAttachment uploadAttachment, int progress, int total) {
        if (editorData == null || !StringUtils3.isEqual(uploadAttachment.getId(), editorData.getId())) {
            return;
        }
        // Progress is keyed by the attachment's cid, the same key onUploadStart used.
        updateProgress(uploadAttachment.getAttachment().getCid(), progress, total);
    }


    @Override
    public void onLiveStatusChanged(String liveId, LiveStatus liveStatus) {
        String json = "";
        // A serialization failure leaves the string empty, and then nothing is sent, so an
        // unserializable status never reaches the editor.
        try {
            json = JsonParser.getInstance().toJson(liveStatus);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!StringUtils3.isEmpty(json)) {
            jsBridge.setLiveStatus(liveId, json);
        }
    }

    private void onSpeechError(SpeechError speechError) {
        // Clears isLocked first so that audio buffers still arriving stop going to the recognizer,
        // then stops recognition, disables the record panel, sets bar status 1001 when the
        // recorder reports state 1, refreshes the editor and finally stops audio.
        isLocked = false;
        SpeechRecognizerHelper.getInstance().stopListening();
        attachmentHelper.setRecordPanelEnabled(false);
        if (AudioRecordManager.getInstance() != null && AudioRecordManager.getInstance().getRecordState() == 1) {
            recordBar.setRecordStatus(1001);
        }
        refreshEditor();
        stopAudio();
    }


    @Override
    public void onImageProgress(NoteImage image, long uploaded, long total) {
        if (jsBridge != null) {
            // Reports upload progress for the image under its code, which the editor uses to find
            // the image.
            jsBridge.updateImageProgress(image.getCode(), uploaded, total, 1);
        }
    }

    @Override
    public void onImageSaved(NoteImage image, String serverUrl) {

        // Skips images without a code or a server URL, since the code is the key for both the
        // store lookup and the bridge update.
        if (StringUtils3.isEmpty(serverUrl) || StringUtils3.isEmpty(image.getCode())) {
            return;
        }

        // The stored record is found by the image's code; when none exists the passed image is
        // saved instead, now carrying the server URL.
        NoteImage storedImage = NoteImageDao.getInstance(activity).findById(image.getCode());
        if (storedImage == null) {
            storedImage = image;
        }
        storedImage.setImgUrl(serverUrl);
        NoteImageDao.getInstance(activity).save(storedImage);

        if (jsBridge != null) {
            // Tells the editor which server URL now belongs to the image with this code.
            jsBridge.updateImageObjectId(serverUrl, image.getCode());
        }
    }




    @Override
    public void onForwardSelected(ArrayList<ForwardPictureInfo> forwardPictures, ArrayList<Attachment> attachments) {
        // The base class's lists are used, as its insert and collect steps read them; they are
        // null until the arguments or a forward fill them.
        if (this.forwardPictures == null) {
            this.forwardPictures = new ArrayList<>();
        }
        if (this.attachments == null) {
            this.attachments = new ArrayList<>();
        }
        // Appends to the base lists rather than replacing them, so several forwards accumulate.
        this.forwardPictures.addAll(forwardPictures);
        this.attachments.addAll(attachments);
        // Without pictures the attachments are inserted at once; with pictures they are collected
        // first, and refreshAfterDelay runs 100 ms later on uiHandler.
        if (this.forwardPictures == null || this.forwardPictures.isEmpty()) {
            insertForwardAttachments();
        } else {
            collectForwardPictures(this);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshAfterDelay(NoteEditFragment.this);
                }
            }, 100L);
        }
    }



    public void previewPictures(int index, List<String> selectedBmp) {
        // Returns at once for a null list. Each URL becomes a picture item marked as coming from
        // the server, with an empty local path and original upload set.
        if (selectedBmp == null) {
            return;
        }
        ArrayList<AlbumItem> previewImageList = new ArrayList<>();
        for (int i = 0; i < selectedBmp.size(); i++) {
            String imageUrl = selectedBmp.get(i);
            AlbumItem albumItem = new AlbumItem();
            albumItem.setMediaUrl(imageUrl);
            albumItem.setMediaPath("");
            if (TextUtils.isEmpty("")) {
                albumItem.setFromServer(true);
            }
            albumItem.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());
            albumItem.setUploadOriginal(true);
            previewImageList.add(albumItem);
        }

        // A negative index becomes 0; an index past the end is passed on unchanged.
        if (index < 0) {
            index = 0;
        }
        setPreviewConfigs(previewImageList);

        Bundle bundle = new Bundle();
        bundle.putSerializable("selectedBmp", previewImageList);
        bundle.putInt("position", index);
        bundle.putInt("previewMode", 1);
        // The preview opens with request code 65315, and the soft keyboard is hidden after the
        // open call.
        ServiceRegistry.imagePreview().open(activity, this, bundle, 65315);
        KeyboardUtils.hideSoftInput(getActivity().getCurrentFocus());
    }

    @Override
    public void onAttachmentAction(Attachment attachment, String action) {
        // The action string is not used; every action opens the attachment.
        ServiceRegistry.getAttachmentService().openAttachment(getActivity(), attachment);
    }

    @Override
    public void onImagesClicked(List<String> urls, int index) {
        // Argument order is swapped to match previewPictures.
        previewPictures(index, urls);
    }

    @Override
    public void onTitleChanged(int level, String text) {
        // Heading changes go to the listener as a text insertion with their level; they are
        // dropped while no listener is set.
        if (listener != null) {
            listener.insertText(level, text);
        }
    }

    @Override
    public void onAlbumItemSelected(AlbumItem item) {
        // A single album item is wrapped in a one-element list and inserted as a picture.
        ArrayList<AlbumItem> list = new ArrayList<>();
        list.add(item);
        insertPictures(true, list, false);

    }

    /**
     * Builds a short toast with a custom white, 14sp, centered text view over the bg_toast
     * drawable, 100 px above the bottom, padded 12 by 10 dp and no wider than the screen width
     * less 40 dp.
     */
    private Toast createToast(Context context, String message) {
        final Toast toast = new Toast(context);
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        TextView tv = new TextView(context);
        tv.setText(message);
        tv.setBackgroundResource(ResourceUtils.getResId(context, "drawable", "bg_toast"));
        tv.setTextSize(14);
        tv.setPadding(DisplayUtils.dp2px(context, 12), DisplayUtils.dp2px(context, 10), DisplayUtils.dp2px(context, 12), DisplayUtils.dp2px(context, 10));
        tv.setTextColor(Color.WHITE);
        tv.setMaxWidth(DisplayUtils.getScreenWidth(context) - DisplayUtils.dp2px(context, 40));
        tv.setGravity(Gravity.CENTER);
        toast.setView(tv);
        toast.setDuration(Toast.LENGTH_SHORT);
        return toast;
    }

    public void setToolbarState(ToolbarState toolbarState) {
        this.toolbarState = toolbarState;
    }

    public void setEditorData(EditorData data) {
        // Stores the result of ParcelUtils.copyParcelable instead of the passed object and records
        // the id in the static currentDataId, so the last instance to call this sets it for all.
        // The bridge reloads when present; without a bridge only the fields change.
        editorData = (EditorData) ParcelUtils.copyParcelable(data);
        currentDataId = data.getId();
        isDataLoaded = false;
        if (jsBridge != null) {
            jsBridge.reload();
        }
    }

    @Override
    public int getCurrentPosition() {
        // Always reports position 0.
        return 0;
    }

    /**
     * This and the following callbacks down to onContentChanged have empty bodies, so those editor
     * events have no effect in this class.
     */
    @Override
    public void onAttachmentSelected(Attachment attachment, int status) {

    }

    @Override
    public void onAttachmentSizeChanged(Attachment attachment, long size) {

    }

    @Override
    public void onImageSelected(NoteImage image) {

    }

    @Override
    public void onRangeChanged(String state, int start, int length) {

    }

    @Override
    public void onJsEvent(String name, int type, String value) {

    }

    @Override
    public void onEmbedClicked(String type, String code) {

    }

    @Override
    public void onReplyOpened(String courseId, String content, String isEncourage) {

    }

    @Override
    public void onUrlReceived(String url, String title) {

    }

    @Override
    public void onScrollToPosition(int prevOffset, int scrollPos) {

    }

    @Override
    public void onSelectionUpdated(int length, int index) {

    }

    @Override
    public void onHeightUpdated(int height) {

    }

    @Override
    public void onRefreshRequested() {

    }

    @Override
    public void onFocusChanged(boolean focused) {

    }

    public void onEditorHidden() {

    }

    public void onEditorShown() {

    }

    @Override
    public void onProgressChanged(int progress) {

    }

    @Override
    public void onContentLoaded() {

    }

    @Override
    public void onWordCountChanged(int count) {

    }

    @Override
    public void onContentChanged(String content) {

    }

    /**
     * Stored by setToolbarState; three yes-or-no queries for recording, saving and previewing.
     */
    public interface ToolbarState {
        boolean canRecord();

        boolean canSave();

        boolean canPreview();
    }

    /**
     * Host callbacks; here onDraftChanged is fed by onEditingChanged and insertText by
     * onTitleChanged, and both uses check the listener for null first.
     */
    public interface EditorListener {
        void insertText(int level, String text);

        void onUploadAttachment(UploadAttachment uploadAttachment);

        void loadEditorData(EditorData editorData, boolean isAuto, int dataType);

        void onPictureSelected(boolean isCamera, int maxNum);

        void addAttachment(Attachment attachment);

        void onDraftChanged(boolean hasDraft);

        void onEditableChanged(boolean editable);

        void hideToolbar();

        void onClose();

        void clearContent();

        void onStop();

        boolean canLeave();

        void onSubmit();
    }

}
