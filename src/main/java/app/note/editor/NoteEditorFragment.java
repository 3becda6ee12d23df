/*
 * Hosts a WebView-based rich-text note editor and fills it with text, pictures, videos, voice
 * recordings, cloud files and course attachments picked in other screens. Picker results arrive in
 * onActivityResult, the MessageBus receiver or callback objects. They are turned into Attachment
 * or AlbumItem values and pushed into the page through the HtmlEditorBridge in jsBridge. Most
 * insert paths end in delayedSave, which reads all editor data back and hands it to the
 * EditorListener. Uploads go through the shared upload manager, and the upload callbacks ignore
 * any upload whose id differs from editorData's id. Recording state comes from AudioRecordManager
 * and is mirrored in isLocked, recordBar and a floating record bubble.
 */
package app.note.editor;

import android.annotation.SuppressLint;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import app.api.ApiUrls2;
import app.attachment.AttachmentParser;
import app.attachment.NoteImageListener;
import app.attachment.UploadCallback;
import app.attachment.popup.event.CopyExistEvent;
import app.audio.AudioStateCallback;
import app.base.BaseFragment;
import app.base.ResourceUtils;
import app.base2.Codes;
import app.base2.ThreadPools;
import app.cache.MemoryCache;
import app.cache.RequestTask;
import app.cache2.NoteImageDao;
import app.callback.ChooserCallback;
import app.callback.CourseChapterCallback;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import app.core.util.KeyboardUtils;
import app.editor.html.CommonHtmlEditorManager;
import app.editor.html.DraftManager;
import app.editor.html.EditorUpdateManager;
import app.editor.html.ForwardSelectionHolder;
import app.editor.html.LiveStatusManager;
import app.editor.html.PptActiveNumLoader;
import app.lifecycle.MessageBus;
import app.log.Logger;
import app.media.AlbumDataManager;
import app.media.ImageUtils;
import app.media.ParcelUtils;
import app.media.VideoAttachmentHelper;
import app.misavio.AppConstants;
import app.misavio.ServerUrls;
import app.misavio.settings.ApiUrls;
import app.net.http2.DisplayUtils;
import app.net.http2.StringUtils3;
import app.net.util.HttpHelper;
import app.network.Resource2;
import app.note.HtmlValueCallback;
import app.reader.net.ActivityUtils;
import app.registry.ServiceRegistry;
import app.search.ui.BaseFragment2;
import android.app.Activity;
import app.chat.message.AttachmentCache;
import app.cloud.upload.DalneTiaUtils;
import app.group.select.GroupSelectorHelper;
import app.lifecycle.MessageReceiver;
import app.editor.GroupMissionEditFragment;
import app.group.dynamic.request.NoteLauncher;
import app.note.detail2.MicroCourseListFragment;
import course.api.CourseUrls;
import com.elnoren.mobile.chat.ui.MyLocationMapActivity;
import com.elnoren.mobile.note.ui.NoteLinkerActivity;
import app.speech.SpeechRecognizerHelper;
import app.util2.CommonUtils2;
import app.util2.ImageLoader2;
import app.voice.AudioRecordManager;
import app.web.view.FileChooserClient;
import app.web.view.ReportingWebViewClient;
import app.widget.ToastUtils2;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.libhtmleditor.R;
import com.elnoren.libhtmleditor.bean.CreatePptActiveResponse;
import com.elnoren.libhtmleditor.bean.EditingItemStatus;
import com.elnoren.libhtmleditor.widget.EditorWebView;
import com.elnoren.libhtmleditor.widget.RecordBarView;
import com.elnoren.misavio.common.model.Card;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.Knowledge;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.CourseList;
import com.elnoren.mobile.attachment.bean.ForwardCourse;
import com.elnoren.mobile.attachment.bean.ForwardSetting;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.attachment.model.AttCourse;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.attachment.model.AttRedPacket;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.RedPacketForPay;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.UserToken;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.torvilin.TorviLinParam;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.record.view.FloatRecordView;
import com.elnoren.record.view.RecordRecognizeView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.common.PreviewConfig;
import com.fanzhou.common.PreviewConfig;
import com.fanzhou.to.TData;
import com.google.gson.reflect.TypeToken;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import e.g.i.e.e.c.TaskExecutor;
import editor.cache.EditorDataStore;
import editor.holder.NoteImageHolder;
import editor.holder.NoteImagePositionHolder;
import java.io.File;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executor;
import json.JsonParser;
import json.gson.GsonProvider;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import ppt.active.PptActiveRepository;
import reader.bitmap.FileUtils;
import special.chapter.ConfirmDialog;

/**
 * Implements many listener interfaces so that the toolbar fragment, the JavaScript bridge, the
 * upload manager, the live-status manager and the image handler can all call back into this one
 * object. The static helpers further down each take the fragment as an argument and either read or
 * write one field or forward to one private method; the anonymous callbacks inside the class reach
 * the fragment's state through them.
 */
public class NoteEditorFragment extends BaseFragment2 implements UploadCallback, EditorCallback,
        OperationBottomFragment.OperationListener, LiveStatusManager.LiveStatusListener,
        View.OnClickListener, RecordRecognizeView.RecognizeListener, NoteImageListener, ForwardSelectionHolder.ForwardSelectionCallback {
    /**
     * Passed to the course router's file picker by openVideoPicker and openDalneTia together with
     * mPictureCallback. The chosen resources reach the fragment through that callback, not through
     * a branch of onActivityResult.
     */
    public static final int CLOUD_REQUEST = 65319;
    /**
     * Request code for screens that answer with an "attachmentList" extra: the course list, the
     * web-viewer task pages, the micro-course list and the mission editor all use it, and
     * onActivityResult adds the returned list with addAttachments.
     */
    public static final int ATTACH_LIST_REQUEST = 65320;
    public static final String KEY_RELEASE_ID = "releateId";

    //已读草稿
    public static final String KEY_IS_READ_NOTE_DRAFT = "isReadNoteDraft";

    public static final String KEY_USE_NEW_EDITOR = "useNewEditor";
    public static final String KEY_PICTURE_LIST = "pictureList";
    public static final String KEY_CONTENT = "content";

    public static final String KEY_TEACH_PLAN_ID = "teachPlanId";
    public static final int NOTE_REQUEST = 65318;
    /**
     * Message id handled by uiHandler, where delivery sets isActive back to true. onPause and a
     * recognised tap remove any pending one, and a touch-down clears isActive first.
     */
    public static final int MSG_AUTO_SAVE = 65368;
    public static final int MSG_RESTORE_FOCUS = 65369;
    /**
     * These executors are static, so every instance of this fragment in the process shares the
     * same threads.
     */
    public static Executor defaultExecutor = ThreadPools.createExecutor();
    public static Executor secondaryExecutor = ThreadPools.createExecutor();
    /**
     * Static, so it is shared by all instances: onActivityCreated stores the id of the current
     * editorData here and onDetach sets it back to null, and a second editor overwrites the value
     * of the first.
     */
    public static String cachedFolder = null;
    /**
     * Upper limit on pictures for camera and album results when limitPictureCount is on.
     * maxImageCount plays the same role for forwarded pictures, single picked pictures and the
     * media chooser limit.
     */
    public static int maxPictureCount = 20;
    public static int SHARE_REQUEST = 65335;

    public String courseId;
    public String classId;
    /**
     * Filled from the "folderId" argument and sent as "parentFolderId" when createPpt asks the
     * server to create PPT activities.
     */
    public Long draftId;

    /**
     * Recording header bar. initViews hides it, onActivityCreated shows it only when the editor
     * was opened from the floating bubble, and onRecordingState shows or hides it as recording
     * starts and stops.
     */
    public RecordBarView recordBar;
    public EditorJsInterface jsInterface;
    public View contentView;
    /**
     * When this equals "voice", onResume starts the toolbar's voice mode 500 ms after the fragment
     * resumes.
     */
    public String pendingMode;
    public float density;
    public float lastTouchY;
    /**
     * When true, camera and album results are checked against the number of images already in the
     * page before they are inserted.
     */
    public boolean limitPictureCount;
    /**
     * When true, onDestroy also releases the shared media service. onDetach releases it in every
     * case.
     */
    public boolean releaseMediaService;
    /**
     * Set when this fragment registered itself with ForwardSelectionHolder; onDetach then clears
     * the holder's callback, and only then.
     */
    public boolean forwardCallbackSet;
    public String audioPath;
    public String mTeachPlanId;

    public EditorWebView editorWebView;
    public View rootView;
    /**
     * Java side of the page's editor API. It is created in onActivityCreated, so calls made before
     * that find it null, and many callers check for that first.
     */
    public HtmlEditorBridge jsBridge;
    public EditorDataStore attachmentLoader;
    public OperationBottomFragment attachmentHelper;
    public int cursorPos;

    /**
     * The note being edited. Its id tags every UploadAttachment built here, and the upload
     * callbacks compare against it so uploads of other editors are ignored.
     */
    public EditorData editorData;
    public EditorListener listener;
    public ToolbarState toolbarState;
    public TextView titleView;
    public View emptyView;
    public LinearLayout bottomBar;
    public LiveStatusManager attachmentHelper2;
    public CustomerDialog progressDialog;
    private TextWatcher renameWatcher;
    public String draftContent;
    /**
     * Set to bottom minus top of the last layout change in onLayoutChange. onLayoutReady reads it
     * through getAvailableHeight to size the bottom panel.
     */
    public int keyboardHeight = 0;

    /**
     * Position passed to the last startVoiceRecognition call; each automatic restart of
     * recognition passes it again.
     */
    public int lastPlayPosition = -1;
    /**
     * True while continuous speech recognition runs. startVoiceRecognition sets it, and onRelease,
     * onLayoutChanged and onSpeechError clear it. While it is set, onAudioData forwards audio to
     * the recognizer, delayedSave does nothing, and each final result restarts recognition.
     */
    public boolean isLocked = false;
    public boolean isActive = true;

    /**
     * Flags supplied by the host and read in onAttachRequested. When canPreview, canRecord or
     * canSave returns true, the examination, sign-in or punch-card action returns without opening
     * anything.
     */
    public interface ToolbarState {
        boolean canSave();

        boolean canRecord();

        boolean canPreview();
    }

    /**
     * Registered with the audio router in onActivityCreated. Each playback state change re-syncs
     * the voice animation in the page through syncVoiceState.
     */
    public AudioStateCallback recordListener = new AudioStateCallback() {
        @Override
        public void onProgressChanged(int duration, int currentPosition) {

        }

        @Override
        public void onStateChanged() {
            syncVoiceState(NoteEditorFragment.this);

        }
    };


    /**
     * Host callbacks. loadEditorData receives editorData freshly read from the page, the toolbar's
     * recording flag and the mode given to fetchAndSaveEditorData. onDraftChanged reports whether
     * there is unsaved editing or an active recording.
     */
    public interface EditorListener {
        boolean canLeave();

        void onClose();

        void onUploadAttachment(UploadAttachment attachment);

        void onPictureSelected(boolean multiSelect, int maxCount);

        void addAttachment(Attachment attachment);

        void onDraftChanged(boolean hasDraft);

        void clearContent();

        void onEditableChanged(boolean b);

        void loadEditorData(EditorData editorData, boolean b, int progress);

        void hideToolbar();

        void onStop();

        void onSubmit();

        void insertText(int language, String text);
    }

    /**
     * Used for nearly every delayed step in this class. A Handler built without a Looper binds to
     * the looper of the thread that constructs it.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AUTO_SAVE:
                    isActive = true;
                    break;
            }
        }
    };

    public int pendingIndex = -1;

    /**
     * Drives the serial queue in mPendingItems. Each onDone or execute2 removes the first waiting
     * item and adds it with this same callback, so items are added one after another until the
     * list is empty.
     */
    public DoneCallback mAttachCallback = new DoneCallback() {
        @Override
        public void execute2() {
            if ((getPendingItems(NoteEditorFragment.this) != null) && (!getPendingItems(NoteEditorFragment.this).isEmpty())) {
                NoteEditorFragment.this.addPickedItem(getPendingItems(NoteEditorFragment.this).remove(0), getNextUploadCallback(NoteEditorFragment.this));
            }
        }

        @Override
        public void onDone() {
            execute2();
        }
    };

    /**
     * Together with floatViewX, a value of -1 means no position has been chosen yet.
     * showFloatRecordView then computes a default position, and removeFloatView stores the
     * bubble's last position here.
     */
    public int floatViewY = -1;

    /**
     * In mAttachCallback both methods do the same thing. attachResources calls execute2, while the
     * resolve and upload paths call onDone.
     */
    public interface DoneCallback {
        void execute2();

        void onDone();
    }

    /**
     * Dispatches picker results by request code. Camera (62241) and album (62242) results gather
     * AlbumItems into list and share the insertion code at the end; every other code has its own
     * branch. refreshAttachmentViews hides the panels afterwards, except when one of the two early
     * returns is taken.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        List list = new ArrayList<>();
        if (requestCode != 62241 && requestCode != 62242) {
            // Cloud-disk files come back inside a "data" bundle as "selectedCloudList" and are
            // added with no completion callback.
            if (requestCode == 62244) {
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    Bundle bundleExtra = intent.getBundleExtra("data");
                    if (bundleExtra != null) {
                        addDalneTiaFiles((List) bundleExtra.getParcelableArrayList("selectedCloudList"), (DoneCallback) null);
                    }
                }
            } else if (requestCode == 62247) {
                // The upload manager converts the returned items into attachments. A missing or
                // empty list only shows a toast.
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    ArrayList parcelableArrayListExtra = intent.getParcelableArrayListExtra("data");
                    if (parcelableArrayListExtra != null && !parcelableArrayListExtra.isEmpty()) {
                        addAttachments(ServiceRegistry.getUploadManager().toAttachments(parcelableArrayListExtra));
                    } else {
                        ToastUtils2.showToast(getContext(), "\u9009\u62e9\u6587\u4ef6\u5931\u8d25!");
                    }
                }
            } else if (requestCode == 65317) {
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    // The conversation picker passes its selection through the key-value store
                    // rather than the intent. The entry is removed at once, so a later result
                    // cannot pick up the same selection again.
                    ArrayList selectedList = (ArrayList) ServiceRegistry.getKeyValueStore().get("listSelected");
                    ServiceRegistry.getKeyValueStore().remove("listSelected");
                    if (selectedList == null || selectedList.isEmpty()) {
                        return;
                    }
                    addConversations(selectedList);
                }
            } else if (requestCode == ATTACH_LIST_REQUEST) {
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    addAttachments(intent.getParcelableArrayListExtra("attachmentList"));
                }
            } else if (requestCode == 65346) {
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    // The red packet's params arrive URL-encoded and are decoded once before the
                    // attachment is inserted. If decoding fails, the params stay as they were and
                    // the attachment is still inserted.
                    Attachment parcelableExtra = (Attachment) intent.getParcelableExtra("attachment");
                    if (parcelableExtra != null) {
                        AttRedPacket attRedPacket = parcelableExtra.getAtt_red_packet();
                        if (attRedPacket != null && attRedPacket instanceof RedPacketForPay) {
                            RedPacketForPay pay = (RedPacketForPay) attRedPacket;
                            try {
                                pay.setParams(URLDecoder.decode(pay.getParams(), "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        attachOne(parcelableExtra);
                    }
                }
            } else if (requestCode == 65348 && intent != null) {
                // Picked cloud files and resources are queued and added one at a time through
                // enqueueAttachments and mAttachCallback.
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList parcelableArrayListExtra = intent.getParcelableArrayListExtra("selectedItems");
                    if (parcelableArrayListExtra != null) {
                        enqueueAttachments((List) parcelableArrayListExtra);
                    }
                }
            } else if (requestCode == 65331) {
                if (resultCode == Activity.RESULT_OK) {
                    // 65331 passes the result URI on as it is; 65332, the request used by
                    // openAudioTask, carries the URI as a "video_uri" string. Both go through
                    // addUriAttachment, and addUploadedAttachment then accepts only video uploads.
                    addUriAttachment(intent.getData());
                }
            } else if (requestCode == 65332) {
                if (resultCode == Activity.RESULT_OK) {
                    addUriAttachment(Uri.parse(intent.getStringExtra("video_uri")));
                }
            } else if (requestCode == 62246) {
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    attachOne((Attachment) intent.getParcelableExtra("attachment"));
                }
            } else if (requestCode == 65360) {
                // 65360 is the location screen opened by openLocationTask. 65361 further down is
                // the picker opened by openChoiceModel. Each returned attachment is inserted on
                // its own through attachOne.
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    ArrayList parcelableArrayListExtra = intent.getParcelableArrayListExtra("attachmentList");
                    if (parcelableArrayListExtra != null && !parcelableArrayListExtra.isEmpty()) {
                        for (Attachment attachment : (ArrayList<Attachment>) parcelableArrayListExtra) {
                            attachOne(attachment);
                        }
                    }
                }
            } else if (requestCode == SHARE_REQUEST) {
                // Result of the linker screen opened by openLinkerTask; its extras become one
                // web-page attachment.
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    addSharedWebPage(intent);
                }
            } else if (requestCode == 65361) {
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    ArrayList parcelableArrayListExtra = intent.getParcelableArrayListExtra("attachmentList");
                    if (parcelableArrayListExtra != null && !parcelableArrayListExtra.isEmpty()) {
                        for (Attachment attachment : (ArrayList<Attachment>) parcelableArrayListExtra) {
                            attachOne(attachment);
                        }
                    }
                }
            } else if (requestCode == 65315) {
                if (resultCode == Activity.RESULT_OK) {
                    // Result of the picture preview opened by previewPictures. The returned items
                    // carry remove or replace results, which addAlbumItems applies to the page.
                    List serializableExtra = (List) intent.getSerializableExtra("selectedBmp");
                    if (serializableExtra != null && !serializableExtra.isEmpty()) {
                        addAlbumItems(serializableExtra);
                    }
                }
            } else if (requestCode == NOTE_REQUEST && intent != null) {
                // A single picked note is wrapped into a one-element list for addNotes.
                if (resultCode == Activity.RESULT_OK) {
                    Note parcelableExtra = (Note) intent.getParcelableExtra("note");
                    if (parcelableExtra != null) {
                        ArrayList<Note> notes = new ArrayList<>();
                        notes.add(parcelableExtra);
                        addNotes((ArrayList) null, notes);
                    }
                }
            } else if (requestCode == 61217 && resultCode == Activity.RESULT_OK && intent != null) {
                // The value is a JSON string. Only payloads whose typeflag names attachments are
                // read, and their "info" is parsed as an Attachment list. Any parse failure is
                // printed and otherwise ignored.
                try {
                    String stringExtra = intent.getStringExtra("value");
                    JSONObject object = new JSONObject(stringExtra);
                    if (StringUtils3.equals(object.optString("typeflag"), "CXWEB_DATA_TYPE_ATTACHMENT")) {
                        Type type = new TypeToken<ArrayList<Attachment>>() {}.getType();
                        ArrayList attachments = (ArrayList) JsonParser.fromJson(object.optString("info"), type);
                        if (attachments != null) {
                            addAttachments(attachments);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (requestCode == 62241) {
                if (resultCode == Activity.RESULT_OK) {
                    // optMode 1 returns pictures as URIs that become picture AlbumItems in list.
                    // optMode 2 returns one video that is added directly. resetAlbumItems runs in
                    // both cases.
                    JCameraResult parcelableExtra = (JCameraResult) intent.getParcelableExtra("data");
                    if (parcelableExtra != null) {
                        int optMode = parcelableExtra.getOptMode();
                        if (optMode == 1) {
                            List<Uri> imageUris = parcelableExtra.getImageUris();
                            if (imageUris == null || imageUris.isEmpty()) {
                                return;
                            }
                            for (Uri uri : imageUris) {
                                String path = uri.getPath();
                                AlbumItem item = new AlbumItem();
                                item.setMediaPath(path);
                                item.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());
                                list.add(item);
                            }
                            resetAlbumItems();
                            // Only the last captured picture is saved to the album and announced
                            // to the media scanner.
                            saveAndScanFile(new File(imageUris.get(imageUris.size() - 1).getSchemeSpecificPart()));
                        } else if (optMode == 2) {
                            Uri videoUri = parcelableExtra.getVideoUri();
                            resetAlbumItems();
                            addUriAttachment(videoUri);
                        }
                    }
                }
            } else if (requestCode == 62242 && resultCode == Activity.RESULT_OK) {
                // The album chooser returns its picks as a serializable list that goes through the
                // same insertion code as camera pictures.
                list = (List) intent.getSerializableExtra("selectedBmp");
            }
            if (list != null && !list.isEmpty()) {
                // With the limit on, the page is first asked for its image list as a JSON array of
                // strings. Insertion happens only when that LiveData delivers a non-empty string,
                // so a blank answer inserts nothing.
                if (limitPictureCount) {
                    List selectedItems = new ArrayList<>(list);
                    jsBridge.getImageList().observe(this, new Observer<String>() {
                        @Override
                        public void onChanged(@Nullable String json) {
                            if (!StringUtils3.isEmpty(json)) {
                                int size = ((ArrayList) GsonProvider.getGson().fromJson(json, new TypeToken<ArrayList<String>>() {}.getType()))
                                        .size();
                                List<AlbumItem> items = new ArrayList<>();
                                List pending = selectedItems;
                                int pictureCount;
                                // Videos always pass; pictures only while the editor stays under the limit
                                if (pending != null && !pending.isEmpty()) {
                                    pictureCount = 0;
                                    for (AlbumItem albumItem : (List<AlbumItem>) selectedItems) {
                                        if (albumItem.getMediaType() == AlbumItem.MEDIATYPE.TYPE_VIDEO.ordinal()) {
                                            items.add(albumItem);
                                            continue;
                                        }
                                        // Worked example with maxPictureCount 20, 18 images
                                        // already in the page, and three pictures plus one video
                                        // picked. The first picture passes (18+0 < 20), the second
                                        // passes (18+1 < 20), the third fails at 18+2, and the
                                        // video is kept regardless. pictureCount ends at 3.
                                        if (size + pictureCount < NoteEditorFragment.maxPictureCount) {
                                            items.add(albumItem);
                                        }
                                        pictureCount++;
                                    }
                                } else {
                                    pictureCount = 0;
                                }
                                // Continuing the example, 18+3 exceeds 20, so the limit toast
                                // appears. Both branches then insert the same filtered items, so
                                // the toast is the only difference.
                                if (size + pictureCount > NoteEditorFragment.maxPictureCount) {
                                    ToastUtils2.showToastRes(getActivityForNote(NoteEditorFragment.this), R.string.choose_pic_max_count_tip);
                                    insertAlbumItems(items, false);
                                } else {
                                    insertAlbumItems(items, false);
                                }
                            }
                        }
                    });
                } else {
                    insertAlbumItems(list, false);
                }
            }
        }
        refreshAttachmentViews();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        attachmentHelper2 = new LiveStatusManager(context);
        attachmentHelper2.setListener(this);
        EventBus.getDefault().register(this);

    }

    @Override
    public void onRecordResume() {
        if (attachmentHelper != null) {
            attachmentHelper.stopVoiceRecording();
        }
    }

    @Override
    public void onTap() {
        if (isLocked) {
            onRelease();
        } else {
            onLongPress();

        }
    }

    @Override
    public void onUndoClicked() {
        if (jsBridge != null) {
            jsBridge.undo();
        }
    }

    @Override
    public void onLayoutChanged() {
        isLocked = false;
        updateToolbarState();
        attachmentHelper.setRecordPanelEnabled(false);
        removeFloatView();
        stopAudio();
        recordBar.reset();

    }


    @Override
    public void onContentLoaded() {
        onEditorContentReady();

    }

    @Override
    public void onVoiceSessionReady() {
        if (jsBridge != null) {
            jsBridge.markVoiceBefore();
        }
        if (listener != null) {
            listener.hideToolbar();
        }
        recordBar.setRecordStatus(1001);
        showFloatRecordView();
        onRecordingState(true);
    }

    @Override
    public void onPasteRequested() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                jsBridge.getContent(new RequestTask(){
                    @Override
                    public void run(String param) {
                        CommonHtmlEditorManager editorManager = CommonHtmlEditorManager.getInstance(getContext());
                        editorManager.cacheImagesAndGetHtml(null, param);

                    }
                });
            }
        });
    }

    @Override
    public void onFooterVisibility(int visibility) {
        titleView.setVisibility(visibility);

    }

    @Override
    public void onLongPress() {
        if (AudioRecordManager.getInstance() != null) {
            if (attachmentHelper != null && !StringUtils3.equals(attachmentHelper.sessionId, AudioRecordManager.getRecordKey())) {
                ToastUtils2.showToast(activity, "有其他录音正在进行");
                return;
            }
        }
        if (AudioRecordManager.getInstance() != null && AudioRecordManager.getInstance().getRecordState() == 1) {
            startVoiceRecognition(1);
        }
    }

    @Override
    public void onClick(View v) {

        if (v == recordBar) {
            if (AudioRecordManager.getInstance() != null && AudioRecordManager.getInstance().getRecordState() == 1) {
                AudioRecordManager.getInstance().stopRecording();
            } else if (AudioRecordManager.getInstance() != null && AudioRecordManager.getInstance().getRecordState() == 4) {
                if (attachmentHelper != null)
                    attachmentHelper.startRecording2();
            }

        } else if (v == recordBar.stopButton) {
            onTap();
        } else if (v == recordBar.resumeButton) {
            onRecordResume();
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without a parent and wires the views. The WebView, bridge and arguments are set
        // up later in onActivityCreated.
        emptyView = inflater.inflate(R.layout.fragment_common_html_editor, null);
        initViews(emptyView);
        return emptyView;
    }

    @Override
    public void onDestroy() {
        ImageLoader2.hideKeyboard(activity, editorWebView);
        if (jsBridge != null && jsBridge.isPlayingVoice()) {
            Attachment audio = ServiceRegistry.getAudioPlayer().getCurrentAttachment();
            if (audio != null) {
                ServiceRegistry.getAudioPlayer().stop(audio);
            }
        }
        if (releaseMediaService) {
            ServiceRegistry.getMediaService().release();
        }
        removeFloatView();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (getActivity() instanceof MessageBus)
            if (activityResultListener != null) {
                ((MessageBus) getActivity()).removeMessageReceiver(activityResultListener);
            }
        editorHelper.clear();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ServiceRegistry.getUploadManager().removeUploadCallback(this);
        ServiceRegistry.getUploadManager().removeListener(this);
        ServiceRegistry.getMediaService().setImageListener((NoteImageListener) null);
        ServiceRegistry.getMediaService().release();
        ServiceRegistry.getAudioPlayer().removeStateCallback(recordListener);
        ServiceRegistry.getAudioPlayer().removeCallback(this);
        cachedFolder = null;
        attachmentHelper2.clear();
        attachmentHelper2.setListener((LiveStatusManager.LiveStatusListener) null);
        if (forwardCallbackSet) {
            ForwardSelectionHolder.getInstance().setCallback(null);
        }
        DraftManager.getInstance(getContext()).clear();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Stores the laid-out height before the base class handles the change, so later reads of
        // getAvailableHeight see the new value.
        keyboardHeight = bottom - top;
        super.onLayoutChange(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
    }


    @Override
    public void onPause() {
        super.onPause();
        removeFloatView();
        KeyboardUtils.hideSoftInput(getActivity().getCurrentFocus());

        isActive = false;
        uiHandler.removeMessages(MSG_AUTO_SAVE);
    }

    @Override
    public void onResume() {
        super.onResume();
        showFloatRecordView();
        if (listener != null && listener.canLeave()) {
            delayedSave();
        }
        updateToolbarState();
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (StringUtils3.equals(getPendingMode(NoteEditorFragment.this), "voice")) {
                    if (attachmentHelper != null) {
                        attachmentHelper.checkAndStartVoice();
                    }
                    setLastContent(NoteEditorFragment.this, null);
                }
            }
        }, 500);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateImageCode(NoteImageHolder editorImageHolder) {
        TopicImage image = editorImageHolder.getImage();
        if (image == null) {
            return;
        }
        jsBridge.updateImageObjectId(image.getImgUrl(), image.getCode());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateImageFailed(NoteImagePositionHolder failImageHolder) {
        TopicImage image = failImageHolder.getImage();
        int index = failImageHolder.getPosition();
        String imagePath = image != null ? image.getCode() : "";
        jsBridge.updateFailImage(imagePath, index);
    }

    @Override
    public void onRelease() {
        isLocked = false;
        attachmentHelper.setRecordPanelEnabled(false);
        if (AudioRecordManager.getInstance() != null && AudioRecordManager.getInstance().getRecordState() == 1) {
            recordBar.setRecordStatus(1001);
        }
        refreshEditor();
        stopAudio();
    }

    @Override
    public void onCleared() {
        if (isResumed()) {
            delayedSave();
        }
    }

    protected void addImagePath(String imagePath) {
        // Builds a single picture item and passes original as true. insertAlbumItems then goes
        // straight to insertPictures, which inserts it with insertRecentImage.
        AlbumItem mediaItem = new AlbumItem();
        mediaItem.setMediaPath(imagePath);
        mediaItem.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());

        List<AlbumItem> list = new ArrayList<>();
        list.add(mediaItem);
        insertAlbumItems(list, true);
    }

    /**
     * These static setters assign the field and return the value just written.
     */
    public static boolean setActive(NoteEditorFragment note, boolean active) {
        return note.isActive = active;
    }

    public static void addTopicsTo(NoteEditorFragment note, ArrayList topics) {
        note.addTopics(topics);
    }

    public static float setLastTouchX(NoteEditorFragment note, float x) {
        return note.lastTouchX = x;
    }

    public static float setLastTouchY(NoteEditorFragment note, float y) {
        return note.lastTouchY = y;
    }

    /**
     * Writes classId and returns the value written.
     */
    public static String setSavedUrl(NoteEditorFragment note, String str) {
        return note.classId = str;
    }

    private void submitAttachment(Attachment attachment) {
        // Wraps the attachment in an UploadAttachment tagged with this editor's id and
        // FROM_EDITOR. addUploadedAttachment then goes on only for videos.
        if (attachment == null) {
            return;
        }

        UploadAttachment uploadAttachment = new UploadAttachment();
        uploadAttachment.setAttachment(attachment);
        uploadAttachment.setAttachmentType(attachment.getAttachmentType());
        uploadAttachment.setId(editorData.getId());
        uploadAttachment.setFrom(Codes.FROM_EDITOR);
        addUploadedAttachment(uploadAttachment);
    }

    private void startVoiceRecognition(int position) {
        // Starts one recognizer session: locks, enables the record panel, sets bar status 1000 and
        // hides the keyboard. Audio reaches the recognizer through onAudioData while isLocked is
        // set. Does nothing when the context is finishing.
        if (ImageLoader2.isFinishing(getContext())) {
            return;
        }
        lastPlayPosition = position;
        isLocked = true;
        attachmentHelper.setRecordPanelEnabled(true);
        recordBar.setRecordStatus(1000);
        ImageLoader2.hideKeyboard(getActivity(), editorWebView);
        SpeechRecognizerHelper.getInstance().startListening(getContext(), new RecognizerListener() {
            @Override
            public void onVolumeChanged(int i, byte[] bArr) {

            }

            @Override
            public void onBeginOfSpeech() {

            }

            @Override
            public void onEndOfSpeech() {

            }

            @Override
            public void onResult(RecognizerResult result, boolean b) {

                if (result == null) {
                    return;
                }

                // Each result is inserted as HTML at the cursor, and an undo point is saved after
                // it.
                if (jsBridge != null) {
                    jsBridge.insertHtml(result.getResultString());
                    jsBridge.saveUndo();
                }

                // On the last result of a session, a still-locked editor starts a new session at
                // the same position, which gives continuous dictation. An unlocked one stops
                // listening and releases.
                if (b) {
                    if (isContinuousRecognition(NoteEditorFragment.this)) {
                        SpeechRecognizerHelper.getInstance().stopListening();
                        restartRecognition(NoteEditorFragment.this, lastPlayPosition);
                    } else {
                        continueRecognition(NoteEditorFragment.this);
                    }
                }
            }

            @Override
            public void onEvent(int i, int i1, int i2, Bundle bundle) {

            }

            @Override
            public void onError(SpeechError speechError) {
                // While locked, error 11201 ends recognition through onSpeechError and shows a
                // toast; any other error restarts recognition. When not locked, every error goes
                // to onSpeechError.
                if (isContinuousRecognition(NoteEditorFragment.this)) {
                    if (speechError.getErrorCode() == 11201) {
                        handleSpeechError(NoteEditorFragment.this, speechError);
                        ToastUtils2.showToast(getActivityForToast(NoteEditorFragment.this), "使用次数已达上限，暂时无法识别");
                    } else {
                        SpeechRecognizerHelper.getInstance().stopListening();
                        restartRecognition(NoteEditorFragment.this, lastPlayPosition);
                    }
                } else {
                    handleSpeechError(NoteEditorFragment.this, speechError);
                }
            }
        });
        if (attachmentHelper != null) {
            attachmentHelper.initRecorder();
        }
    }

    @Override
    public void onPanelsHidden() {
        // When voice cannot start and panelMode is 0, the icon is first set with false and then
        // refreshed from isKeyboardShown through updateToolbarState. Otherwise it is set with
        // true.
        if (!canStartVoice() && attachmentHelper.panelMode == 0) {
            attachmentHelper.updateKeyboardIcon(false);
            updateToolbarState();
        } else {
            attachmentHelper.updateKeyboardIcon(true);
        }
    }

    private void loadPptActiveData(String courseId) {
        // Asks the server for PPT activity counts of the course. When the response's result is 1
        // and its data JSON has a pptActiveData array, that array's text goes to the page 500 ms
        // later. An empty course id, a finishing activity, empty data or a JSON error all end
        // without touching the page.
        if (StringUtils3.isEmpty(courseId)) {
            return;
        }
        PptActiveNumLoader.loadPptActiveNum(activity, courseId, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable final Resource2<TData<String>> dataResource) {
                if (dataResource.isSuccess()) {
                    if (ImageLoader2.isFinishing(getActivityForPicker(NoteEditorFragment.this))) {
                        return;
                    }
                    //获取数据
                    TData<String> datas = dataResource.data;
                    if (datas == null || datas.getResult() != 1) {
                        return;
                    }

                    String data = datas.getData();
                    if (StringUtils3.isEmpty(data)) {
                        return;
                    }

                    //解析data
                    try {
                        JSONObject dataJson = new JSONObject(data);
                        final JSONArray pptActive = dataJson.optJSONArray("pptActiveData");
                        if (pptActive != null) {
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (jsBridge != null) {
                                        jsBridge.changeCourseActivityNumberArr(pptActive.toString());
                                    }
                                }
                            }, 500);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    /**
     * Sent as "from" when openClassCourse opens the course list.
     */
    public static final int FROM_CALENDAR = 0x3333;
    /**
     * Runs file work off the main thread: saving camera pictures to the album and building upload
     * attachments from URIs.
     */
    public static Executor ioExecutor = ThreadPools.getExecutor();
    public static int maxImageCount = 20;
    public String dataId;
    public int attachmentCount;
    public int mirrorFlag;
    public int[] mToolIds;
    public Attachment currentAttachment;
    public View floatView;
    public float downX;
    public float downY;
    public int sourceType;
    public String mTemplateType;
    public boolean canChooseOriginal;
    public int mSelectedCount;
    public boolean coEditEnabled;
    /**
     * Groups of tool ids read from the page in loadData for source CODE_57. onOpenUrl applies
     * index 0, 1 or 2 for "classBefore", "classCenter" or "classAfter".
     */
    public int[][] classRanges;
    public List<? extends TopicImage> topicImages;
    /**
     * HTML that insertPendingContent puts into the page once the content has loaded, then sets to
     * null so it goes in only once.
     */
    public String pendingHtml;
    /**
     * The floating record bubble. It is non-null only while it is attached to windowManager.
     */
    public FloatRecordView markRecordView;
    public boolean hasDraft = false;
    /**
     * Pictures forwarded into the editor, from the arguments or onForwardSelected.
     * collectForwardPictures empties the list once the pictures are handed to insertion.
     */
    public ArrayList<ForwardPictureInfo> forwardPictures = null;
    /**
     * Attachments forwarded into the editor. insertForwardAttachments removes those already
     * present, inserts the rest and then clears the list.
     */
    public ArrayList<Attachment> attachments = null;
    /**
     * Holds the cid of the voice whose animation syncCurrentVoice last started, or null.
     */
    public String errorMessage = null;
    public String lastContent = "";
    public WindowManager windowManager = null;
    public WindowManager.LayoutParams layoutParams = null;
    public int floatViewX = -1;
    /**
     * Queue of batches, each a list of UploadAttachment or Attachment items. queueCallback uploads
     * the batches from front to back.
     */
    public ArrayList<Object> pendingUploadQueue = new ArrayList<>();
    /**
     * While true, delayedSave skips restoreRange before it saves.
     */
    public boolean firstResume = true;
    /**
     * Each onNext removes the first batch and uploads it. uploadQueued then calls onNext again, so
     * one call drains the whole queue in a single chain of calls.
     */
    public QueueCallback queueCallback = new QueueCallback() {
        @Override
        public void onNext() {
            if (NoteEditorFragment.getPendingUploadQueue(NoteEditorFragment.this) != null
                    && !NoteEditorFragment.getPendingUploadQueue(NoteEditorFragment.this).isEmpty()) {
                NoteEditorFragment fragment = NoteEditorFragment.this;
                NoteEditorFragment.uploadQueued(fragment, (List) NoteEditorFragment.getPendingUploadQueue(fragment).remove(0),
                        NoteEditorFragment.getQueueCallback(NoteEditorFragment.this));
            }
        }
    };

    public interface QueueCallback {
        void onNext();
    }

    /**
     * Like the many other FragmentActivity getters below, this returns the activity stored in
     * onAttach. The inner callbacks use these getters instead of reading the field themselves.
     */
    public static FragmentActivity getHostActivity(NoteEditorFragment fragment) {
        return fragment.activity;
    }

    public static FloatRecordView getMarkRecordView(NoteEditorFragment fragment) {
        return fragment.markRecordView;
    }

    private void configureWebView() {
        // Turns JavaScript and DOM storage on, and password saving and file access from file URLs
        // off. JavaScript alert and confirm calls are shown as native dialogs instead of the
        // WebView defaults.
        WebSettings webSettings = editorWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setDomStorageEnabled(true);
        editorWebView.setWebChromeClient(new FileChooserClient(getActivity()) {

            // Returning true tells the WebView this class handles the alert; the script waits
            // until result.confirm() is called from the OK button. Touches outside do not dismiss
            // the dialog.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                CustomerDialog dialog = new CustomerDialog(NoteEditorFragment.this.getContext());
                dialog.setMessage(message).setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                        dialog.dismiss();
                    }
                }).show();
                dialog.setCanceledOnTouchOutside(false);

                return true;
            }

            // The message may be a JSON object with message, btnOk and btnCancel; plain text fails
            // to parse and is shown as it is. optString returns an empty string for a missing key,
            // so a missing label falls back to the OK or cancel resource. Example:
            // {"message":"Delete?","btnOk":"Yes"} shows Delete? with a Yes button and the default
            // cancel label.
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                String btnCancel = null;
                String btnOk = null;
                try {
                    JSONObject object = new JSONObject(message);
                    message = object.optString("message");
                    btnOk = object.optString("btnOk");
                    btnCancel = object.optString("btnCancel");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String okText = StringUtils3.isEmptyOrNull(btnOk) ? NoteEditorFragment.this.getString(R.string.ok_button) : btnOk;
                String cancelText = StringUtils3.isEmptyOrNull(btnCancel) ? NoteEditorFragment.this.getString(R.string.cancel) : btnCancel;

                CustomerDialog dialog = new CustomerDialog(NoteEditorFragment.this.getContext());
                dialog.setMessage(message).setPositiveButton(okText, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                        dialog.dismiss();
                    }
                }).setNegativeButton(cancelText, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                        dialog.dismiss();
                    }
                }).show();
                dialog.setCanceledOnTouchOutside(false);

                return true;
            }

        });
    }

    public static FragmentActivity getOwnerActivity(NoteEditorFragment fragment) {
        return fragment.activity;
    }

    public static WindowManager getWindowManager(NoteEditorFragment fragment) {
        return fragment.windowManager;
    }

    public static FragmentActivity getAttachedActivity(NoteEditorFragment fragment) {
        return fragment.activity;
    }

    protected void resetContainerHeight() {
        // Lets the bottom container fill its parent again. It is used when no panel shows during
        // recording changes and after the keyboard closes.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bottomBar.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        bottomBar.setLayoutParams(params);
    }

    public static WindowManager.LayoutParams getWindowLayoutParams(NoteEditorFragment fragment) {
        return fragment.layoutParams;
    }

    private void shrinkContentArea() {
        // Zero height with weight 1 makes the web content take whatever space the other children
        // of the LinearLayout leave.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        params.height = 0;
        params.weight = 1.0F;
        contentView.setLayoutParams(params);
    }

    public static int getFloatViewX(NoteEditorFragment fragment) {
        return fragment.floatViewX;
    }

    private void syncCurrentVoice() {
        // Acts only while resumed and while a voice is playing. With exactly one item in the voice
        // player, it stops the animation and time mark of the earlier cid when that cid differs,
        // then animates the current cid and remembers it in errorMessage. With any other count it
        // stops the current cid and clears errorMessage. Example: A is animated and B starts
        // alone; A closes, B animates, and errorMessage becomes B.
        if (!isResumed()) {
            return;
        }

        Attachment attachment = ServiceRegistry.getVoicePlayer().getCurrent();
        if (attachment == null) {
            return;
        }

        String id = attachment.getCid();
        if (ServiceRegistry.getVoicePlayer().getCount() == 1) {
            if (!StringUtils3.isBlank(errorMessage) && !StringUtils3.isSame(errorMessage, id)) {
                // 正在播放的不是当前语音，通知前一个语音进行终止处理
                HtmlEditorBridge bridge = jsBridge;
                if (bridge != null) {
                    bridge.closeVoiceAnimation(errorMessage);
                    jsBridge.cancelMarkTime(errorMessage);
                }
            }

            HtmlEditorBridge bridge = jsBridge;
            if (bridge != null) {
                bridge.startVoiceAnimation(id);
            }
            errorMessage = id;
        } else {
            HtmlEditorBridge bridge = jsBridge;
            if (bridge != null) {
                bridge.closeVoiceAnimation(id);
                jsBridge.cancelMarkTime(id);
            }
            errorMessage = null;
        }
    }

    public static int getFloatViewY(NoteEditorFragment fragment) {
        return fragment.floatViewY;
    }

    public static FragmentActivity getCurrentActivity(NoteEditorFragment fragment) {
        return fragment.activity;
    }

    protected void openCamera() {
        // Needs mounted external storage and only shows a toast otherwise. Up to 9 pictures may be
        // taken and videos are compressed. During a call, camera id 257 and a single-option
        // message are set. The result returns as request 62241.
        if (!Environment.getExternalStorageState().equals("mounted")) {
            ToastUtils2.showToast(getActivity(), R.string.msg_no_sdcard);
            return;
        }
        KeyboardUtils.hideSoftInput(getActivity().getCurrentFocus());
        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        builder.maxImage(9);
        builder.videoNeedCompress(true);
        if (ServiceRegistry.getCallManager().isInCall()) {
            builder.cameraId(257);
            builder.singleOptMessage("正在语音通话，请稍后再试");
        }
        builder.recordType(2);
        builder.captureType(1);
        ServiceRegistry.getSlotN().launchCamera(activity, this, builder.build(), 62241);
    }

    public static boolean isActive(NoteEditorFragment fragment) {
        return fragment.isActive;
    }

    public static FragmentActivity getParentActivity(NoteEditorFragment fragment) {
        return fragment.activity;
    }

    public static float getDownX(NoteEditorFragment fragment) {
        return fragment.downX;
    }

    public static View getFloatView(NoteEditorFragment fragment) {
        return fragment.floatView;
    }

    public static FragmentActivity getContextActivity(NoteEditorFragment fragment) {
        return fragment.activity;
    }

    public static FragmentActivity getDialogActivity(NoteEditorFragment fragment) {
        return fragment.activity;
    }

    public static FragmentActivity getToastActivity(NoteEditorFragment fragment) {
        return fragment.activity;
    }

    public static int getCursorPos(NoteEditorFragment fragment) {
        return fragment.cursorPos;
    }

    public static EditorListener getEditorListener(NoteEditorFragment fragment) {
        return fragment.listener;
    }

    public static FragmentActivity getStartActivity(NoteEditorFragment fragment) {
        return fragment.activity;
    }

    public static FragmentActivity getResultActivity(NoteEditorFragment fragment) {
        return fragment.activity;
    }

    public static FragmentActivity getPickerActivity(NoteEditorFragment fragment) {
        return fragment.activity;
    }

    public static void shrinkContent(NoteEditorFragment fragment) {
        fragment.shrinkContentArea();
    }

    public static FragmentActivity getCameraActivity(NoteEditorFragment fragment) {
        return fragment.activity;
    }

    public static float getDownY(NoteEditorFragment fragment) {
        return fragment.downY;
    }

    public static FragmentActivity getRecordActivity(NoteEditorFragment fragment) {
        return fragment.activity;
    }

    public static ArrayList getPendingUploadQueue(NoteEditorFragment fragment) {
        return fragment.pendingUploadQueue;
    }

    public static int getHostFlag(NoteEditorFragment fragment) {
        return fragment.hostFlag;
    }

    public static QueueCallback getQueueCallback(NoteEditorFragment fragment) {
        return fragment.queueCallback;
    }

    public static FragmentActivity getUploadActivity(NoteEditorFragment fragment) {
        return fragment.activity;
    }

    public static FragmentActivity getShareActivity(NoteEditorFragment fragment) {
        return fragment.activity;
    }

    public static FragmentActivity getWindowActivity(NoteEditorFragment fragment) {
        return fragment.activity;
    }

    public static FragmentActivity getLoadActivity(NoteEditorFragment fragment) {
        return fragment.activity;
    }

    public static FragmentActivity getPreviewActivity(NoteEditorFragment fragment) {
        return fragment.activity;
    }

    public static FragmentActivity getEditActivity(NoteEditorFragment fragment) {
        return fragment.activity;
    }

    public static String getClassId(NoteEditorFragment fragment) {
        return fragment.classId;
    }

    public static boolean isCoEditEnabled(NoteEditorFragment fragment) {
        return fragment.coEditEnabled;
    }

    public static void syncVoiceState(NoteEditorFragment fragment) {
        fragment.syncCurrentVoice();
    }

    private void insertPendingContent() {
        // Runs after the content has loaded. Pending HTML goes in first and is cleared. If
        // pictures were forwarded, they are inserted and this method runs again after 100 ms; by
        // then forwardPictures is empty, so the second pass reaches the forwarded attachments and
        // currentAttachment.
        if (!StringUtils3.isBlank(pendingHtml)) {
            HtmlEditorBridge bridge = jsBridge;
            if (bridge != null) {
                bridge.insertHtml(pendingHtml);
                pendingHtml = null;
            }
        }
        ArrayList<ForwardPictureInfo> pictures = this.forwardPictures;
        if (pictures != null && !pictures.isEmpty()) {
            collectForwardPictures();
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NoteEditorFragment.afterForwardPictures(NoteEditorFragment.this);
                }
            }, 100L);
            return;
        }
        insertForwardAttachments();
        Attachment attachment = currentAttachment;
        if (attachment != null) {
            attachment.getCid();
            // currentAttachment is sent to the page at once, and its upload starts 500 ms later,
            // tagged with this editor's id.
            jsBridge.sendAttachment(currentAttachment, false);
            UploadAttachment uploadAttachment = createUploadAttachment(currentAttachment);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ServiceRegistry.getUploadManager().upload(uploadAttachment);
                }
            }, 500L);
        }
    }

    public static float getDensity(NoteEditorFragment fragment) {
        return fragment.density;
    }

    protected void insertForwardAttachments() {
        // The page returns its attachments as comma-joined JSON objects, so the text is wrapped in
        // brackets before it is parsed as an array.
        ArrayList<Attachment> forwardAttachments = this.attachments;
        if (forwardAttachments != null && !forwardAttachments.isEmpty()) {
            HtmlEditorBridge bridge = jsBridge;
            if (bridge != null) {
                bridge.getAllAnnex(new HtmlValueCallback() {
                    @Override
                    public void onValue(String value) {
                        try {
                            List list = AttachmentParser.parseAttachmentList("[" + value + "]");
                            // The dedupe loop walks from the end, so removing an item never shifts
                            // the indexes still to be visited. Example: forwarded [X, Y, Z] with Y
                            // already in the page: Z stays, Y is removed, and X is then checked at
                            // index 0.
                            if (list != null && !list.isEmpty()) {
                                // drop forwarded attachments that are already in the editor
                                for (int size = NoteEditorFragment.getForwardAttachments(NoteEditorFragment.this).size(); size > 0; size--) {
                                    Attachment attachment = NoteEditorFragment.getForwardAttachments(NoteEditorFragment.this).get(size - 1);
                                    for (Attachment existing : (List<Attachment>) list) {
                                        if (attachment.compareTo(existing)) {
                                            NoteEditorFragment.getForwardAttachments(NoteEditorFragment.this).remove(attachment);
                                            break;
                                        }
                                    }
                                }
                                // Any video (type 29) already in the editor whose getObjectId and
                                // getObjectId2 are blank, or voice (type 26) whose getObjectId2 is
                                // blank, is queued for upload on the UI
                                // thread. After a video is queued the loop continues, so that item
                                // never reaches the voice check.
                                for (Attachment item : (List<Attachment>) list) {
                                    if (item.getAttachmentType() == 29 && item.getAtt_video() != null
                                            && StringUtils3.isBlank(item.getAtt_video().getObjectId())
                                            && StringUtils3.isBlank(item.getAtt_video().getObjectId2())) {
                                        NoteEditorFragment.this.uiHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                NoteEditorFragment.uploadVideo(NoteEditorFragment.this, item);
                                            }
                                        });
                                        continue;
                                    }
                                    if (item.getAttachmentType() == 26 && item.getAtt_voice() != null
                                            && StringUtils3.isBlank(item.getAtt_voice().getObjectId2())
                                            && StringUtils3.isBlank(item.getAtt_voice().getObjectId2())) {
                                        UploadAttachment uploadAttachment = NoteEditorFragment.toUploadAttachment(NoteEditorFragment.this, item);
                                        NoteEditorFragment.this.uiHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                ServiceRegistry.getUploadManager().upload(uploadAttachment);
                                            }
                                        });
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                        // Whatever is left is new to the page. Its cids and the attachments
                        // themselves go to the page as two JSON arrays, are saved in
                        // AttachmentCache, and the list is cleared so a later call does not insert
                        // them again. A parse failure above is swallowed, and then the forwarded
                        // items are inserted without the dedupe step.
                        if (NoteEditorFragment.getForwardAttachments(NoteEditorFragment.this) != null
                                && !NoteEditorFragment.getForwardAttachments(NoteEditorFragment.this).isEmpty()) {
                            List cids = new ArrayList<>();
                            for (Attachment attachment : NoteEditorFragment.getForwardAttachments(NoteEditorFragment.this)) {
                                attachment.getCid();
                                cids.add(attachment.getCid());
                                // For forwarded items this test checks both getObjectId and
                                // getObjectId2, as the editor scan above does for videos.
                                if (attachment.getAttachmentType() == 29 && attachment.getAtt_video() != null
                                        && StringUtils3.isBlank(attachment.getAtt_video().getObjectId())
                                        && StringUtils3.isBlank(attachment.getAtt_video().getObjectId2())) {
                                    NoteEditorFragment.uploadVideo(NoteEditorFragment.this, attachment);
                                }
                            }
                            String attachmentsJson = JsonParser.getInstance().toJson(NoteEditorFragment.getForwardAttachments(NoteEditorFragment.this));
                            String cidsJson = JsonParser.getInstance().toJson(cids);
                            HtmlEditorBridge editorBridge = NoteEditorFragment.this.jsBridge;
                            if (editorBridge != null) {
                                editorBridge.insertAttachments(cidsJson, attachmentsJson);
                            }
                            NoteEditorFragment.getAttachmentCache(NoteEditorFragment.this).saveAll(NoteEditorFragment.getForwardAttachments(NoteEditorFragment.this));
                            NoteEditorFragment.getForwardAttachments(NoteEditorFragment.this).clear();
                        }
                    }
                });
            }
        } else {
            // With nothing forwarded, only the upload scan over the page's existing attachments
            // runs.
            HtmlEditorBridge bridge = jsBridge;
            if (bridge != null) {
                bridge.getAllAnnex(new HtmlValueCallback() {
                    @Override
                    public void onValue(String value) {
                        try {
                            List list = AttachmentParser.parseAttachmentList("[" + value + "]");
                            if (list != null && !list.isEmpty()) {
                                for (Attachment item : (List<Attachment>) list) {
                                    if (item.getAttachmentType() == 29 && item.getAtt_video() != null
                                            && StringUtils3.isBlank(item.getAtt_video().getObjectId())
                                            && StringUtils3.isBlank(item.getAtt_video().getObjectId2())) {
                                        NoteEditorFragment.this.uiHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                NoteEditorFragment.uploadVideo(NoteEditorFragment.this, item);
                                            }
                                        });
                                        continue;
                                    }
                                    if (item.getAttachmentType() == 26 && item.getAtt_voice() != null
                                            && StringUtils3.isBlank(item.getAtt_voice().getObjectId2())
                                            && StringUtils3.isBlank(item.getAtt_voice().getObjectId2())) {
                                        UploadAttachment uploadAttachment = NoteEditorFragment.toUploadAttachment(NoteEditorFragment.this, item);
                                        NoteEditorFragment.this.uiHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                ServiceRegistry.getUploadManager().upload(uploadAttachment);
                                            }
                                        });
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }
    }

    public static EditorData getEditorData(NoteEditorFragment fragment) {
        return fragment.editorData;
    }

    public static void collectForwardPictures(NoteEditorFragment fragment) {
        fragment.collectForwardPictures();
    }

    private void collectForwardPictures() {
        // Only forwarded pictures with a local path become AlbumItems. They are marked
        // non-original, so insertPictures re-encodes those of 200 KB or more. The list is cleared
        // right after, while insertion may still be waiting for the image-id LiveData; items
        // already holds its own entries.
        final List<AlbumItem> items = new ArrayList<>();
        for (int i = 0; i < forwardPictures.size(); i++) {
            ForwardPictureInfo pictureInfo = forwardPictures.get(i);
            if (!TextUtils.isEmpty(pictureInfo.getLocalPath())) {
                String path = pictureInfo.getLocalPath();
                AlbumItem item = new AlbumItem();
                item.setMediaPath(path);
                item.setUploadOriginal(false);
                item.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());
                items.add(item);
            }
        }
        if (canChooseOriginal) {
            jsBridge.getAllImageIds().observe(this, (@Nullable String imageIds) -> {
                if (!StringUtils3.isBlank(imageIds)) {
                    int imageCount = ((ArrayList) JsonParser.getInstance().fromJson(imageIds, new TypeToken<ArrayList<String>>() {
                    }.getType())).size();
                    // Example with maxImageCount 20: 18 images in the page plus 5 forwarded
                    // pictures exceed the limit, so subCount is 2 and only the first two pictures
                    // are inserted. If the page already holds more than 20 images, subCount is
                    // negative, the loop adds nothing, and insertAlbumItems only hides the panels.
                    if (items.size() + imageCount > NoteEditorFragment.maxImageCount) {
                        ToastUtils2.showToast(NoteEditorFragment.getActivityForTip(NoteEditorFragment.this), R.string.choose_pic_max_count_tip);
                        int subCount = NoteEditorFragment.maxImageCount - imageCount;
                        List<AlbumItem> subItems = new ArrayList<>();
                        for (int i = 0; i < subCount; i++) {
                            subItems.add(items.get(i));
                        }
                        NoteEditorFragment.this.insertAlbumItems(subItems, false);
                    } else {
                        NoteEditorFragment.this.insertAlbumItems(items, false);
                    }
                }
            });
        } else {
            insertAlbumItems(items, false);
        }

        forwardPictures.clear();
    }

    public static FragmentActivity getPermissionActivity(NoteEditorFragment fragment) {
        return fragment.activity;
    }

    private void selectKnowledge() {
        // Opens the chapter picker for this course and class with the mirror flag. The chosen
        // knowledge entries become course attachments through createCourseAttachment.
        Bundle args = new Bundle();
        args.putInt("isMirror", mirrorFlag);
        ServiceRegistry.getSlotN().launchGroupWithCallback(getActivity(), this, courseId, classId, args, new CourseChapterCallback() {
            @Override
            public void onChapterSelected(Course course, ArrayList<Knowledge> knowledgeList) {
                List<Attachment> attachments = new ArrayList<>();
                // Knowledge entries at layer 1 are skipped. addAttachments is called once after
                // the loop with the collected list.
                for (Knowledge knowledge : knowledgeList) {
                    if (knowledge.layer == 1) {
                        continue;
                    }
                    attachments.add(NoteEditorFragment.this.createCourseAttachment(course, knowledge));
                }
                if (!attachments.isEmpty()) {
                    NoteEditorFragment.this.addAttachments(attachments);
                }
            }
        });
    }

    public static FragmentActivity getKeyboardActivity(NoteEditorFragment fragment) {
        return fragment.activity;
    }

    public static String getTemplateType(NoteEditorFragment fragment) {
        return fragment.mTemplateType;
    }

    public static int[][] getClassRanges(NoteEditorFragment fragment) {
        return fragment.classRanges;
    }

    private void openClassCourse() {
        // Course and class objects are put in the arguments only for non-blank ids. The course
        // list answers through request 65320 with an attachment list.
        Bundle args = new Bundle();
        if (!StringUtils3.isBlank(courseId)) {
            Course course = new Course();
            course.id = courseId;
            args.putParcelable("course", course);
        }

        if (!StringUtils3.isBlank(classId)) {
            Clazz clazz = new Clazz();
            clazz.id = classId;
            args.putParcelable("curClazz", clazz);
        }

        args.putInt("from", FROM_CALENDAR);
        ServiceRegistry.getCourseRouter().openCourseList(getActivity(), this, courseId, classId, args, 65320);
    }
    public static final String IS_SAVE_DRAFT = "isSaveDraft";
    public String draftName;
    public String draftPath;
    public boolean isPaused;
    public String draftId2;
    public static final int REQUEST_PICTURE = 0xff25;
    public static final int ONE = 1;
    public View footerView;
    public View coverView;
    public CustomerDialog customerDialog;
    public EditorJsInterface editorHelper;
    public boolean isKeyboardShown;

    public float touchX;
    public float touchY;
    public float lastTouchX;

    public SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm:ss");

    public static final int REQUEST_CAMERA_ALT = 62246;
    public static Executor ioExecutor2 = ThreadPools.getExecutor();
    public String contentHtml;
    public boolean canRecord = true;
    public boolean isTitleDiv = false;

    public static float getLastTouchY(NoteEditorFragment fragment) {
        return fragment.lastTouchY;
    }

    private void openQuizWebView() {
        // Returns only when both ids are empty. String.format writes a single missing id into the
        // URL as the text null.
        if (StringUtils3.isEmpty(courseId) && StringUtils3.isEmpty(classId)) {
            return;
        }
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUrl(String.format("https://courses.example/pptTestPaper/preAddQuestion2quiz?courseId=%s&classId=%s&uid=%s&appType=15&source=1&showSaveBtn=0&hideBeginButton=1&isTeachingCalendar=1", courseId, classId, AccountManager.getInstance().getCurrentAccount().getPuid()));
        webViewerParams.setUseClientTool(1);
        webViewerParams.setToolbarType(2);
        Bundle bundle = new Bundle();
        bundle.putParcelable("webViewerParams", webViewerParams);
        ServiceRegistry.getWebRouter().openWebViewer(getActivity(), this, bundle, 65320);
    }

    public static String getDraftId2(NoteEditorFragment fragment) {
        return fragment.draftId2;
    }

    private void openChoiceModel() {
        // Opens the resource picker in choice mode with empty preselected lists. The picked
        // attachments return as request 65361.
        Bundle bundle = new Bundle();
        bundle.putBoolean("choiceModel", true);
        ArrayList<Attachment> selectedFixedItemList = new ArrayList<>();
        ArrayList<Attachment> selectedItems = new ArrayList<>();
        bundle.putParcelableArrayList("mSelectedFixedItemList", selectedFixedItemList);
        bundle.putParcelableArrayList("selectedItems", selectedItems);
        ServiceRegistry.getResourceRouter().openPicker(getActivity(), this, bundle, 65361);
    }

    public static void requestSaveStateUpdate(NoteEditorFragment fragment) {
        fragment.updateSaveState();
    }

    protected void openCreateTaskAnswer() {
        // Same guard as openQuizWebView: returns only when both courseId and classId are empty.
        if (StringUtils3.isEmpty(courseId) && StringUtils3.isEmpty(classId)) {
            return;
        }
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUrl(String.format("https://courses.example/pptAnswer/createTaskAnswer?courseId=%s&classId=%s&puid=%s&source=1&isTeachingCalendar=1", courseId, classId, AccountManager.getInstance().getCurrentAccount().getPuid()));
        webViewerParams.setUseClientTool(1);
        Bundle bundle = new Bundle();
        bundle.putParcelable("webViewerParams", webViewerParams);
        ServiceRegistry.getWebRouter().openWebViewer(getActivity(), this, bundle, 65320);
    }

    public static void requestToolbarUpdate(NoteEditorFragment fragment) {
        fragment.updateToolbarState();
    }

    protected void openMarkTask() {
        // The course router page receives "&isTeachingCalendar=1" as url_append and answers
        // through request 65320.
        Bundle bundle = new Bundle();
        bundle.putString("url_append",
                "&isTeachingCalendar=1");
        ServiceRegistry.getCourseRouter().openClassCourse(this.getActivity(),
                this, courseId, classId, bundle, 65320);
    }

    public static void requestContentRefresh(NoteEditorFragment fragment) {
        fragment.refreshContent();
    }

    protected void openRecordTask() {
        // Same arguments and request code as openMarkTask, for the record page.
        Bundle bundle = new Bundle();
        bundle.putString("url_append",
                "&isTeachingCalendar=1");

        ServiceRegistry.getCourseRouter().openRecordPage(this.getActivity(),
                this, courseId, classId, bundle, 65320);
    }

    public static void requestContentCheck(NoteEditorFragment fragment) {
        fragment.checkContentChanged();
    }

    protected void openCameraTask() {
        // Same arguments and request code as openMarkTask, for the camera page.
        Bundle bundle = new Bundle();
        bundle.putString("url_append",
                "&isTeachingCalendar=1");
        ServiceRegistry.getCourseRouter().openCameraPage(this.getActivity(),
                this, courseId, classId, bundle, 65320);
    }

    @Override
    public void onRedoClicked() {
        HtmlEditorBridge bridge = jsBridge;
        if (bridge != null) {
            bridge.redo();
        }
    }

    @Override
    public void onStartCallback() {
        super.onStartCallback();

        if (listener != null) {
            listener.onSubmit();
        }

        attachmentHelper.updateVoiceLayout(false);
        releaseEditor();
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                NoteEditorFragment.afterStopCallback(NoteEditorFragment.this);
            }
        }, 300);
    }

    @Override
    public void onLayoutReady() {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int minHeight = DisplayUtils.dpToPx(getContext(), 213);
                int maxHeight = DisplayUtils.dpToPx(getContext(), 310);
                int availableHeight = NoteEditorFragment.getAvailableHeight(NoteEditorFragment.this);

                int targetHeight = minHeight;
                if (availableHeight >= minHeight) {
                    if (availableHeight > maxHeight) {
                        targetHeight = maxHeight;
                    } else {
                        targetHeight = availableHeight;
                    }
                }
                attachmentHelper.setPanelHeight(targetHeight);
            }
        }, 20);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                attachmentHelper.hideAllPanels();
                attachmentHelper.updateVoiceLayout(true);

                NoteEditorFragment.updateLayout(NoteEditorFragment.this);

            }
        }, 50);

        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                NoteEditorFragment.restoreFocus(NoteEditorFragment.this);

                jsBridge.scrollToCursor();

                if (NoteEditorFragment.isEditorFocused(NoteEditorFragment.this)) {
                    KeyboardUtils.hideKeyboard(editorWebView);
                }
            }
        }, 200);
    }

    public void openTorviLin() {
        // Opens the red-packet screen with stype "4"; the result is handled as request 65346,
        // where the packet params are URL-decoded.
        TorviLinParam torviLinParam = new TorviLinParam();
        torviLinParam.setStype("4");
        Bundle bundle = new Bundle();
        bundle.putParcelable("attachs", torviLinParam);
        bundle.putInt(Codes.EXTRA_FROM, Codes.FROM_RED_PAPER);
        ServiceRegistry.getCourseRouter().openTorviLin(activity, this,
                bundle, 65346);
    }

    public void openRecordSelector() {
        // Opens the recording list in choice mode. The chosen items return as request 65348 and
        // are queued by enqueueAttachments.
        Bundle bundle = new Bundle();
        bundle.putInt(Codes.EXTRA_FROM, Codes.FROM_RECORD_NOTE);
        bundle.putBoolean("choiceModel", true);
        ServiceRegistry.getVoiceRouter().openSelector(getActivity(), this,
                bundle, 65348);
    }

    public void openQuickVote() {
        // Courses and classes go into the vote page URL as given; the page answers through request
        // 65320.
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUrl(String.format("https://courses.example/widget/quickvote/goQVote?courseId=%s&classId=%s&hideBeginButton=1&isTeachingCalendar=1", courseId, classId));
        webViewerParams.setUseClientTool(1);
        Bundle bundle = new Bundle();
        bundle.putParcelable("webViewerParams", webViewerParams);
        ServiceRegistry.getWebRouter().openWebViewer(getActivity(), this, bundle, 65320);
    }

    public void openCoursePicker() {
        ServiceRegistry.getCourseRouter().openCourseList(getActivity(), this, courseId, classId, null, 65320);
    }

    public void openSharePicker() {
        // The group selector answers through groupSelectListener, not through onActivityResult.
        ServiceRegistry.getCourseRouter().openGroupSelect(activity, groupSelectListener);
    }

    public void openMoreAttachments() {
        // Does nothing while the live router reports busy. During a voice call it only shows a
        // toast.
        if (ServiceRegistry.getLiveRouter().isBusy(true)) {
            return;
        }
        if (ServiceRegistry.getVoiceRouter().isVoiceCalling()) {
            ToastUtils2.d(getContext(), "正在语音通话，请稍后再试");
            return;
        }
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUrl(ApiUrls2.noteLiveUrl(activity, 2));
        webViewerParams.setUseClientTool(1);
        Bundle bundle = new Bundle();
        bundle.putParcelable("webViewerParams", webViewerParams);
        ServiceRegistry.getWebRouter().openWebViewer(getActivity(), this, bundle, 65320);
    }

    public void openImagePicker() {
        ServiceRegistry.getCourseRouter().openImagePicker(activity, this,
                NOTE_REQUEST, REQUEST_PICTURE,
                null, 0, 0);
    }

    public void openFilePicker() {
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUrl(ApiUrls2.preAddQuestionUrl(activity, 5));
        webViewerParams.setUseClientTool(1);
        Bundle bundle = new Bundle();
        bundle.putParcelable("webViewerParams", webViewerParams);
        ServiceRegistry.getWebRouter().openWebViewer(getActivity(), this, bundle, 65320);
    }

    public void openVideoPicker() {
        // Resources chosen in the picker arrive through mPictureCallback, which rejects more than
        // 10.
        ServiceRegistry.getCourseRouter().openFilePicker(activity, this,
                CLOUD_REQUEST, mPictureCallback);
    }

    public void openSignTask() {
        // Besides the URL, the page receives the form fields from buildPostFields.
        WebViewerParams webViewerParams = new WebViewerParams();
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        webViewerParams.setUrl(String.format("https://courses.example/pptSign/gotasksign?courseId=%s&classId=%s&puid=%s&source=1&showSaveBtn=0&hideBeginButton=1&isTeachingCalendar=1", courseId, classId, puid));
        webViewerParams.setUseClientTool(1);
        webViewerParams.setPostFields(buildPostFields());
        Bundle bundle = new Bundle();
        bundle.putParcelable("webViewerParams", webViewerParams);
        ServiceRegistry.getWebRouter().openWebViewer(getActivity(), this, bundle, 65320);
    }

    public void openAudioTask() {
        // The chosen audio returns as request 65332 with a "video_uri" string.
        ServiceRegistry.getCourseRouter().openAudioPicker(activity, this,
                null, 65332);
    }

    public boolean cancelFloatView;
    public boolean isCooperateNote;
    public boolean isLiveNote;


    public void stopWebViewer() {
        // Deletes every entry held by the EditorDataStore in attachmentLoader.
        attachmentLoader.deleteAll();
    }

    public void showFloatRecordView() {
        // Shows the bubble only when it is not cancelled, the recorder is in state 1, and the
        // recording belongs to this toolbar's session. The view is built 500 ms later and only if
        // the activity still exists; any previous bubble is removed first, so at most one is
        // attached.
        if (!cancelFloatView && AudioRecordManager.getInstance() != null
                && AudioRecordManager.getInstance().getRecordState() == 1
                && StringUtils3.isSame(attachmentHelper.sessionId, AudioRecordManager.getRecordKey())) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ActivityUtils.isDestroyed(NoteEditorFragment.getOwnerActivity(NoteEditorFragment.this))) {
                        return;
                    }
                    NoteEditorFragment.this.removeFloatView();
                    NoteEditorFragment fragment = NoteEditorFragment.this;
                    NoteEditorFragment.setMarkRecordView(fragment, new FloatRecordView(NoteEditorFragment.getRecordViewContext(fragment)));
                    NoteEditorFragment.getMarkRecordView(fragment).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            NoteEditorFragment.this.onRecordViewClicked(AudioRecordManager.getRecordId());
                        }
                    });
                    NoteEditorFragment.setWindowManager(fragment,
                            (WindowManager) NoteEditorFragment.getServiceContext(fragment).getSystemService(Context.WINDOW_SERVICE));
                    NoteEditorFragment.setFloatLayoutParams(fragment, ServiceRegistry.getWindowRouter().createLayoutParams());
                    if (NoteEditorFragment.getFloatLayoutParams(fragment) == null) {
                        NoteEditorFragment.setFloatLayoutParams(fragment, new WindowManager.LayoutParams());
                    }
                    // overlay window type, older systems use the legacy type
                    NoteEditorFragment.getFloatLayoutParams(fragment).type = 2038;
                    if (Build.VERSION.SDK_INT < 26) {
                        NoteEditorFragment.getFloatLayoutParams(fragment).type = 2002;
                    }
                    NoteEditorFragment.getFloatLayoutParams(fragment).format = 1;
                    NoteEditorFragment.getFloatLayoutParams(fragment).flags = 40;
                    NoteEditorFragment.getFloatLayoutParams(fragment).gravity = 51;
                    // With no stored position the bubble goes 60 dp from the right edge; for
                    // example a 1080 px wide screen at density 3 gives x = 900. y is the root
                    // height plus the status bar, minus 45 dp and 40 dp, and minus the footer
                    // height as well when the footer is visible.
                    if (NoteEditorFragment.getFloatViewX(fragment) < 0 && NoteEditorFragment.getFloatViewY(fragment) < 0) {
                        NoteEditorFragment.setFloatViewX(fragment,
                                DisplayUtils.getScreenWidth(NoteEditorFragment.getScreenContext(fragment))
                                        - DisplayUtils.dpToPx(NoteEditorFragment.getMarginContext(fragment), 60.0F));
                        if (NoteEditorFragment.this.isFooterHidden()) {
                            NoteEditorFragment.setFloatViewY(fragment, NoteEditorFragment.getEditorRootView(fragment).getHeight()
                                    + DisplayUtils.getStatusBarHeight(NoteEditorFragment.getStatusBarContext(fragment))
                                    - DisplayUtils.dpToPx(NoteEditorFragment.getHostActivity(fragment), 45.0F)
                                    - DisplayUtils.dpToPx(NoteEditorFragment.getBottomOffsetContext(fragment), 40.0F));
                        } else {
                            NoteEditorFragment.setFloatViewY(fragment, NoteEditorFragment.getEditorRootView(fragment).getHeight()
                                    + DisplayUtils.getStatusBarHeight(NoteEditorFragment.getStatusContext(fragment))
                                    - DisplayUtils.dpToPx(NoteEditorFragment.getTopOffsetContext(fragment), 45.0F)
                                    - NoteEditorFragment.getFooterHeight(fragment)
                                    - DisplayUtils.dpToPx(NoteEditorFragment.getBottomContext(fragment), 40.0F));
                        }
                    }
                    // The stored or default position is applied, and the bubble is 50 dp square.
                    NoteEditorFragment.getFloatLayoutParams(fragment).x = NoteEditorFragment.getFloatViewX(fragment);
                    NoteEditorFragment.getFloatLayoutParams(fragment).y = NoteEditorFragment.getFloatViewY(fragment);
                    NoteEditorFragment.getFloatLayoutParams(fragment).width =
                            DisplayUtils.dpToPx(NoteEditorFragment.getWidthContext(fragment), 50.0F);
                    NoteEditorFragment.getFloatLayoutParams(fragment).height =
                            DisplayUtils.dpToPx(NoteEditorFragment.getHeightContext(fragment), 50.0F);
                    NoteEditorFragment.getFloatWindowManager(fragment).addView(
                            NoteEditorFragment.getMarkRecordView(fragment), NoteEditorFragment.getFloatLayoutParams(fragment));
                }
            }, 500);
        }
    }

    public void stopFloatRecord() {
        // Stops the recorder only when its key matches this toolbar's session, so a recording
        // started elsewhere keeps running.
        if (StringUtils3.isSame(attachmentHelper.sessionId, AudioRecordManager.getRecordKey())) {
            AudioRecordManager.getInstance().stopRecording();
        }
    }

    public String getContentUrl() {
        // A page without a title area is loaded when the "titleDiv" argument was true.
        if (isTitleDiv) {
            return EditorUpdateManager.getInstance(getContext()).getEditorNoTitleUrl();
        }
        return EditorUpdateManager.getInstance(getContext()).getEditorUrl();
    }

    /*
消息回调
 */
    @Subscribe
    public void existCopy(CopyExistEvent event) {
        // EventBus subscriber on the posting thread; it saves a draft only while the fragment is
        // resumed.
        if (isResumed()) {
            delayedSave();
        }
    }

    public HashMap<String, String> buildPostFields() {
        // Always has one entry: "data" holding the JSON text {"general":0}. A LinkedHashMap keeps
        // insertion order.
        HashMap<String, String> map = new LinkedHashMap<>();
        try {
            JSONObject object = new JSONObject();
            object.put("general", 0);
            map.put("data", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    public void hidePanels() {
        if (attachmentHelper != null) {
            attachmentHelper.hideAllPanels();
        }
    }

    public void initToolbar() {
        attachmentHelper = new OperationBottomFragment();
    }

    public void removeFloatView() {
        // Stores the bubble's window position first, so the next showFloatRecordView reuses it,
        // then detaches the view. A second call does nothing because markRecordView is already
        // null.
        if (markRecordView != null) {
            if (layoutParams != null) {
                floatViewX = layoutParams.x;
                floatViewY = layoutParams.y;
            }
            windowManager.removeView(markRecordView);
            markRecordView = null;
        }
    }

    public void delayedSave() {
        // Schedules a draft save 100 ms later unless continuous recognition holds the editor. The
        // save restores the page selection first, skipped while firstResume is true, then reads
        // all page data with mode 2.
        if (isLocked) {
            return;
        }

        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!firstResume) {
                    jsBridge.restoreRange();
                }

                restoreState();
            }
        }, 100);
    }

    public void requestRelease() {
        releaseEditor();
    }

    public ChooserCallback mPictureCallback = new ChooserCallback() {
        @Override
        public void onResourcesChosen(List<Resource> resources) {
            // Null counts as zero resources and passes on to attachResources, which returns on an
            // empty list. More than 10 are rejected entirely with a toast.
            int count = resources == null ? 0 : resources.size();
            if (count > 10) {
                ToastUtils2.d(getContext(), "选择数量最多为10");
                return;
            }
            NoteEditorFragment.this.attachResources(resources, null);
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() instanceof MessageBus) {
            ((MessageBus) getActivity()).addMessageReceiver(activityResultListener);
        }
        // bind touch events
        editorWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                NoteEditorFragment.setTouchX(NoteEditorFragment.this, event.getRawX());
                NoteEditorFragment.setTouchY(NoteEditorFragment.this, event.getRawY());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        NoteEditorFragment.setLastTouchX(NoteEditorFragment.this, NoteEditorFragment.getTouchX(NoteEditorFragment.this));
                        NoteEditorFragment.setLastTouchY(NoteEditorFragment.this, NoteEditorFragment.getTouchY(NoteEditorFragment.this));
                        // A new touch marks the fragment inactive. A delivered MSG_AUTO_SAVE makes
                        // it active again.
                        NoteEditorFragment.setActive(NoteEditorFragment.this, false);
                        NoteEditorFragment.resetDragState(NoteEditorFragment.this);
                        break;
                    case MotionEvent.ACTION_UP:
                        // 若未滚动，认为是点击操作
                        if (Math.abs(NoteEditorFragment.getTouchX(NoteEditorFragment.this) - NoteEditorFragment.getLastTouchX(NoteEditorFragment.this)) < 5.0f
                                && Math.abs(NoteEditorFragment.getTouchY(NoteEditorFragment.this) - NoteEditorFragment.getLastTouchY(NoteEditorFragment.this)) < 5.0f
                                && NoteEditorFragment.isEditorFocused(NoteEditorFragment.this)) {
                            // Reached when the touch moved less than 5 px on both axes and the
                            // editor has focus; for example down at (100, 200) and up at (103,
                            // 202). Up at (100, 210) counts as a scroll. The event is consumed and
                            // handled as onTap.
                            NoteEditorFragment.setActive(NoteEditorFragment.this, false);
                            uiHandler.removeMessages(MSG_AUTO_SAVE);
                            onTap();
                            return true;
                        }
                        break;
                }
                return false;
            }
        });

        // JavaScript interfaces take effect for the next page load, so the interface is added and
        // the WebView configured before loadUrl runs further down.
        configureWebView();

        editorHelper = new EditorJsInterface("javaJs");
        editorWebView.addJavascriptInterface(editorHelper, "javaJs");
        // The bridge drives the page and listens to it. editorHelper reports to it, so JavaScript
        // calls arriving through "javaJs" reach the bridge.
        jsBridge = new HtmlEditorBridge(editorWebView, getWeakHandler());
        jsBridge.configureWebSettings();
        jsBridge.setListener(this);

        jsBridge.setNoClassIdMode(true);
        editorHelper.setListener(jsBridge);

        attachmentLoader = EditorDataStore.getInstance(getContext());
        // Set to GMT so that formatting a duration does not add the device's time-zone offset.
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        Bundle arguments = getArguments();
        EditorData passedData = null;
        // Without an "editorData" argument, a new EditorData with a random UUID id is made, and
        // the upload callbacks match on this id. passedData keeps only what was passed in, so only
        // passed data is loaded into the page.
        if (arguments != null) {
            passedData = editorData = arguments.getParcelable("editorData");
            if (editorData == null) {
                editorData = new EditorData();
                editorData.setId(UUID.randomUUID().toString());
            }
            this.draftName = arguments.getString("contentPlaceholder", "");
            this.draftPath = arguments.getString("titleplaceholder", "");
            this.isTitleDiv = arguments.getBoolean("titleDiv", false);
            this.attachments = arguments.getParcelableArrayList("listAttachment");
            this.forwardPictures = arguments.getParcelableArrayList(KEY_PICTURE_LIST);
            this.dataId = arguments.getString("content");
            this.courseId = arguments.getString("courseId");
            // The "role" argument is stored in attachmentCount and sent to the page as its role
            // type.
            attachmentCount = arguments.getInt("role");
            this.mirrorFlag = arguments.getInt("isMirror");
            this.classId = arguments.getString("classId");
            this.mTeachPlanId = arguments.getString(KEY_TEACH_PLAN_ID);
            this.draftId = arguments.getLong("folderId");
            this.audioPath = arguments.getString("other", null);
            this.draftId2 = arguments.getString("classtime", "");
            jsBridge.setClassId(classId);
            jsBridge.setCourseId(courseId);
            jsBridge.setRoleType(attachmentCount);
            this.mToolIds = arguments.getIntArray("list_tools");
            this.topicImages = arguments.getParcelableArrayList("listImg");
            this.draftContent = arguments.getString("focusPosition");
            this.lastContent = arguments.getString("action");
            this.currentAttachment = arguments.getParcelable("tempAttachment");
            this.isKeyboardShown = arguments.getBoolean("isFromFloatView", false);
            this.mTemplateType = arguments.getString("templateType");
            this.sourceType = arguments.getInt(Codes.EXTRA_FROM);
            this.canRecord = arguments.getBoolean("canRecord", true);
            isPaused = arguments.getBoolean("isMyNote", true);
            // Reply-notice HTML is taken from the memory cache and removed, so only the first
            // editor opened after it was stored receives it.
            this.contentHtml = (String) MemoryCache.getInstance().get("replyNotice");
            this.isCooperateNote = arguments.getBoolean("isCooperateNote", false);
            this.isLiveNote = arguments.getBoolean("isLiveNote", false);
            if (contentHtml != null) {
                MemoryCache.getInstance().remove("replyNotice");
            }
            cancelFloatView = arguments.getBoolean("cancelFloatView", false);
        } else {
            editorData = new EditorData();
            editorData.setId(UUID.randomUUID().toString());
        }

        // When opened from the floating bubble, the record bar shows at once with the elapsed
        // time, and its status follows the recorder's state 1 or 4.
        if (isKeyboardShown) {
            recordBar.setVisibility(View.VISIBLE);
            if (AudioRecordManager.getInstance() != null) {
                recordBar.timeText.setText(formatDuration(AudioRecordManager.getInstance().getElapsedMillis()));
                if (AudioRecordManager.getInstance().getRecordState() == 1) {
                    recordBar.setRecordStatus(1001);
                } else if (AudioRecordManager.getInstance().getRecordState() == 4) {
                    recordBar.refreshStatus();
                }
            }
        } else {
            recordBar.setVisibility(View.GONE);
        }
        // Stores this note's id in the static field; it is also handed to the toolbar below as its
        // font name.
        cachedFolder = editorData.getId();

        // The toolbar fragment gets the tool list and flags, then is added into fl_footer with
        // commitAllowingStateLoss, which lets the commit go ahead even after state has been saved.
        initToolbar();

        Bundle bundle = new Bundle();
        bundle.putIntArray("list_tools", mToolIds);
        bundle.putBoolean("isFromFloatView", isKeyboardShown);
        bundle.putBoolean("canRecord", canRecord);
        bundle.putInt(Codes.EXTRA_FROM, sourceType);
        attachmentHelper.setArguments(bundle);
        attachmentHelper.setOperationListener(this);

        getChildFragmentManager()
                .beginTransaction()
                .add(R.id.fl_footer, attachmentHelper)
                .commitAllowingStateLoss();

        attachmentHelper.setFontName(cachedFolder);

        final EditorData initialData = passedData;
        // Loads passed data only once the editor page has finished loading; a new note leaves the
        // page empty.
        editorWebView.setWebViewClient(new ReportingWebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                onEditorPageLoaded();
                if (initialData != null) {
                    NoteEditorFragment.this.loadEditorData(initialData);
                }
            }
        });

        editorWebView.loadUrl(getContentUrl());
        ServiceRegistry.getAttachmentRouter().addUploadListener(this);
        ServiceRegistry.getAttachmentRouter().addRecordListener(NoteEditorFragment.this);
        ServiceRegistry.getAudioRouter().addAudioStateCallback(recordListener);
        ServiceRegistry.getNoteRouter().addNoteListener(this);
        // Called once directly, so the voice animation matches whatever is already playing.
        recordListener.onStateChanged();

        ServiceRegistry.getAudioRouter().addListener(this, buildPostFields());
    }

    /**
     * Picked cloud files and resources that wait to be added. enqueueAttachments starts the queue
     * and mAttachCallback pulls the rest.
     */
    public ArrayList<Object> mPendingItems = new ArrayList<>();

    /**
     * Last percentage sent by updateProgress, kept so that repeated equal updates can be skipped.
     */
    public int currentIndex = -1;//线程池执行器
    public static final String KEY_NOTE_ID = "noteId";
    public static final String NEED_RETURN_DATA = "needReturnData";
    public static final String IS_READ_NOTE_DRAFT = "isReadNoteDraft";
    public String pendingContent;
    public int lastPosition = -1;

    /**
     * Sets the note and then fills the page in order: tool ranges for source CODE_57,
     * placeholders, title and content. Once the content is set, onEditorLoaded runs 100 ms later
     * and inserts pending and forwarded items.
     */
    public void loadData(EditorData editorData) {
        this.editorData = editorData;
        if (sourceType == Codes.CODE_57) {
            jsBridge.sendPanelStatus(new RequestTask() {
                @Override
                public void run(String result) {
                    Logger.info("------sendPanelStatus-------onGetJsResult===" + result);
                    if (!StringUtils3.isEmpty(result)) {
                        try {
                            // Example: [[1,2],[3],[]] gives classRanges {{1,2},{3},null}, since an
                            // empty inner array leaves its slot null.
                            JSONArray array = new JSONArray(result);
                            if (array.length() > 0) {
                                setCropRegions(NoteEditorFragment.this, new int[array.length()][]);
                                for (int i = 0; i < array.length(); i++) {
                                    JSONArray arr = array.getJSONArray(i);
                                    if (arr != null && arr.length() > 0) {
                                        getCropRegions(NoteEditorFragment.this)[i] = new int[arr.length()];
                                        for (int j = 0; j < arr.length(); j++) {
                                            getCropRegions(NoteEditorFragment.this)[i][j] = arr.optInt(j);
                                        }
                                    }
                                }
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                       // With no pending section name, "classBefore" is chosen, so
                                       // onOpenUrl applies the first tool group.
                                       if (StringUtils3.isEmpty(getEditableText(NoteEditorFragment.this))){
                                           setPendingContent(NoteEditorFragment.this, "classBefore");
                                       }
                                       onOpenUrl(getEditableText(NoteEditorFragment.this));
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        jsBridge.setPlaceHolder(draftPath, draftName);
        fillTitle(editorData);

        saveEditorContent(editorData, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NoteEditorFragment.onEditorLoaded(NoteEditorFragment.this);
                    }
                }, 100);
            }
        });
    }

    @Override
    public void onUploadSuccess(UploadAttachment upload) {
        if (editorData == null || !StringUtils3.isEqual(upload.getId(), editorData.getId())) {
            return;
        }
        long fileLength = 0;
        if (upload.getAttachment().getAtt_video() != null) {
            fileLength = upload.getAttachment().getAtt_video().getFileLength();
        } else if (upload.getAttachment().getAtt_voice() != null) {
            fileLength = upload.getAttachment().getAtt_voice().getFileLength();
        }
        int progress = (int) (fileLength == 0 ? 1 : fileLength);
        onUploadProgress(upload, progress, progress);

        Attachment attObj = upload.getAttachment();
        if (attObj != null) {
            // Local paths are cleared before the JSON is built, so the attachment the page
            // receives has no local file path. Videos also get changeAnnexImg.
            if (attObj.getAttachmentType() == 26) {
                if (attObj.getAtt_voice() != null)
                    attObj.getAtt_voice().setLocal_Path(null);
            } else if (attObj.getAttachmentType() == 29) {
                if (attObj.getAtt_video() != null)
                    attObj.getAtt_video().setFile_path(null);
            }
            String attJson = null;
            try {
                attJson = JsonParser.getInstance().toJson(attObj);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!StringUtils3.isEmpty(attJson)) {
                jsBridge.changeAnnex(attJson, upload.getAttachment().getCid());
                if (upload.getAttachment().getAttachmentType() == 29)
                    jsBridge.changeAnnexImg(attJson, upload.getAttachment().getCid());
            }
        }
    }

    private void saveAndScanFile(final File file) {
        // Runs on ioExecutor. A missing file ends silently; otherwise the file is copied into the
        // album and the media scanner is told about it, and failures are only printed.
        ioExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (file == null || !file.exists()) {
                    return;
                }
                try {
                    AlbumDataManager mgr = new AlbumDataManager(getContext());
                    mgr.saveToAlbum(getActivityForSend(NoteEditorFragment.this), file.getName(), file.getAbsolutePath());
                    getActivityForFile(NoteEditorFragment.this).sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void insertAlbumItems(List<AlbumItem> items, boolean uploadOriginal) {
        // Panels hide even when the list is empty. Original uploads, several items, or a single
        // video go straight to insertPictures with swipeAvailable set to true. A single picture
        // first asks the page whether it has content, and the answer arrives through
        // BooleanResultCallback.
        attachmentHelper.hideAllPanels();
        if (items == null || items.isEmpty()) {
            return;
        }
        if (uploadOriginal || items.size() > 1) {
            insertPictures(true, items, uploadOriginal);
        } else {
            if (items.get(0).getMediaType() == AlbumItem.MEDIATYPE.TYPE_VIDEO.ordinal()) {
                insertPictures(true, items, uploadOriginal);
            } else {
                jsBridge.hasEditorContent(new BooleanResultCallback(this, items, uploadOriginal));
            }
        }
    }

    @Override
    public void onTextStyleChanged(int styleButtonType) {
        // Restores the page's text selection first, and the style is applied in ResultCallback2.
        jsBridge.restoreRangeText(new ResultCallback2(this, styleButtonType));
    }

    private void enqueueAttachments(List<Object> attachments) {
        // Appends to mPendingItems and starts work only when the queue was empty before this call.
        // Example: 3 items added to an empty queue make its size 3, equal to the batch, so the
        // first is taken. 2 items added while 1 still waits give 3 against 2, and the chain
        // already running picks them up.
        if (attachments == null || attachments.isEmpty()) {
            return;
        }
        mPendingItems.addAll(attachments);
        if (mPendingItems.size() == attachments.size()) {
            addPickedItem(mPendingItems.remove(0), mAttachCallback);
        }
    }

    protected void insertPictures(boolean swipeAvailable, List<AlbumItem> items, boolean original) {
        // Prepares pictures and videos in a background task, then inserts the results into the
        // page in list order on completion.
        final boolean mSwipeAvailable = swipeAvailable;
        final boolean mOriginal = original;
        TaskExecutor.getInstance().submit(new BackgroundTask<List<Parcelable>>() {
            @Override
            public List<Parcelable> doInBackground() {
                List<Parcelable> results = new ArrayList<>();
                for (AlbumItem item : items) {
                    if (item.getMediaType() == AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal()) {
                        String localPath = item.getMediaPath();
                        if (!StringUtils3.isEmpty(localPath)) {
                            if (localPath.startsWith("file://")) {
                                localPath = Uri.decode(Uri.parse(localPath).getEncodedPath());
                            }
                            // A non-original picture under 200 KB, such as a 150 KB photo, is only
                            // rotated. A 2 MB one is re-encoded as JPEG. Originals are only
                            // rotated.
                            if (!item.isUploadOriginal()) {
                                File img = new File(localPath);
                                // files under 200 KB are only rotated, others are compressed
                                if (img.isFile() && img.length() < 200 * 1024) {
                                    localPath = ImageUtils.rotateImageFile(localPath);
                                } else {
                                    localPath = ImageUtils.compressToJpgFile(localPath);
                                }
                            } else {
                                localPath = ImageUtils.rotateImageFile(localPath);
                            }
                        }

                        if (!StringUtils3.isEmpty(localPath)) {
                            // Image records are looked up by local path and reused, so the same
                            // file keeps the same code. Dimensions are read from the file only
                            // when the stored record lacks them, and the record is saved again.
                            NoteImage local = NoteImageDao.getInstance(getContext()).findByLocalPath(localPath);
                            File imgFile = new File(localPath);
                            if (local == null) {
                                local = new NoteImage();
                                String code = UUID.randomUUID().toString();
                                local.setCode(code);
                                local.setLocalPath(localPath);
                                NoteImageDao.getInstance(getContext()).save(local);
                            }
                            if ((local.getWidth() == 0 || local.getHeight() == 0) && imgFile.isFile()) {
                                int[] size = ImageUtils.getImageDimensions(localPath);
                                local.setWidth(size[0]);
                                local.setHeight(size[1]);
                                NoteImageDao.getInstance(getContext()).save(local);
                            }
                            results.add(local);
                        } else if (!StringUtils3.isEmpty(item.getMediaUrl())) {
                            // A picture with no usable local path but with a URL gets a record
                            // keyed by URL, sized from the AlbumItem.
                            NoteImage picRes = NoteImageDao.getInstance(getContext()).findByUrl(item.getMediaUrl());
                            if (picRes == null) {
                                picRes = new NoteImage();
                                String code = UUID.randomUUID().toString();
                                picRes.setCode(code);
                                picRes.setImgUrl(item.getMediaUrl());
                                picRes.setWidth(item.getWidth());
                                picRes.setHeight(item.getHeight());
                                NoteImageDao.getInstance(getContext()).save(picRes);
                            }
                            results.add(picRes);
                        }
                    } else if (item.getMediaType() == AlbumItem.MEDIATYPE.TYPE_VIDEO.ordinal()) {
                        // Videos become UploadAttachments tagged with this editor's id. A null
                        // result from the helper is left out.
                        String path = item.getMediaPath();
                        if (!StringUtils3.isEmpty(path)) {
                            Uri videoPath = Uri.parse(path);
                            UploadAttachment upload = VideoAttachmentHelper.createUploadAttachment(getContext(), videoPath, getEditorData2(NoteEditorFragment.this).getId(), Codes.CODE_47);
                            if (upload != null) {
                                results.add(upload);
                            }
                        }
                    }
                }
                return results;
            }
        }).execute(this, new TaskCallback<List<Parcelable>>() {
            @Override
            public void onComplete(List<Parcelable> parcelableList) {
                if (parcelableList == null || parcelableList.isEmpty()) {
                    return;
                }
                for (Parcelable p : parcelableList) {
                    if (p instanceof NoteImage) {
                        NoteImage picRes = (NoteImage) p;
                        String path;
                        // Source order for the page: the local file URI when that file exists,
                        // otherwise the server URL, and the local URI again when there is no URL
                        // either.
                        if (StringUtils3.isEmpty(picRes.getLocalPath())) {
                            path = picRes.getImgUrl();
                        } else {
                            String imgPath = picRes.getLocalPath();
                            File imgFile = new File(imgPath);
                            if (imgFile.isFile()) {
                                path = Uri.fromFile(new File(picRes.getLocalPath())).toString();
                            } else if (!StringUtils3.isEmpty(picRes.getImgUrl())) {
                                path = picRes.getImgUrl();
                            } else {
                                path = Uri.fromFile(new File(picRes.getLocalPath())).toString();
                            }
                        }
                        // insertRecentImage is used for originals or when swipeAvailable is false;
                        // otherwise insertImage. With an account present, images without a URL go
                        // to the image handler for upload, and images that already have one get
                        // that URL set in the page.
                        if (mOriginal) {
                            jsBridge.insertRecentImage(path, picRes.getCode(), picRes.getWidth() + "", picRes.getHeight() + "");
                        } else {
                            if (!mSwipeAvailable) {
                                jsBridge.insertRecentImage(path, picRes.getCode(), picRes.getWidth() + "", picRes.getHeight() + "");
                            } else {
                                jsBridge.insertImage(path, picRes.getCode(), picRes.getWidth(), picRes.getHeight());
                            }
                        }
                        if (isAccountReady(NoteEditorFragment.this)) {
                            if (StringUtils3.isEmpty(picRes.getImgUrl())) {
                                ServiceRegistry.getNoteImageHandler().addImage(picRes);
                            } else {
                                jsBridge.updateImageUrl(picRes.getImgUrl(), picRes.getCode());
                            }
                        }
                    } else if (p instanceof UploadAttachment) {
                        final UploadAttachment upload = (UploadAttachment) p;
                        attachOne(upload.getAttachment());
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ServiceRegistry.getUploadManager().upload(upload);
                            }
                        }, 500);
                    }
                    // Pauses 50 ms after each item before handling the next.
                    SystemClock.sleep(50);
                }
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        jsBridge.scrollToCursor();
                    }
                }, 200);
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    protected void addUploadedAttachment(final UploadAttachment upload) {
        // Accepts only videos (type 29); anything else, including null, shows a toast. On a
        // connected network that is not Wi-Fi, videos up to 5 MB (5,242,880 bytes) are inserted
        // and uploaded 500 ms later, and larger ones first ask for confirmation showing the size,
        // e.g. 12,582,912 bytes as 12.0MB. On Wi-Fi or with no network, the video is inserted and
        // uploaded directly.
        if (upload == null || upload.getAttachmentType() != 29) {
            ToastUtils2.showToast(activity, "无效视频文件");
            return;
        }
        long allLength = upload.getAttachment().getAtt_video().getFileLength();
        /**
         *是否移动网络
         */
        if (!CommonUtils2.isWifi(activity) && CommonUtils2.isNetworkConnected(activity)) {
            if (allLength <= 5 * 1024 * 1024) {
                attachOne(upload.getAttachment());
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ServiceRegistry.getUploadManager().upload(upload);
                    }
                }, 500);
            } else {
                String tips = "正在使用非WiFi环境，上传将消耗" + formatFileSize(allLength) + "流量，是否继续";
                ConfirmDialog dialog = new ConfirmDialog(activity);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage(tips).setConfirmButton(activity.getString(R.string.record_upload), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        attachOne(upload.getAttachment());
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ServiceRegistry.getUploadManager().upload(upload);
                            }
                        }, 500);
                    }
                }).setCancelButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();

            }
        } else {
            attachOne(upload.getAttachment());
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ServiceRegistry.getUploadManager().upload(upload);
                }
            }, 500);
        }
    }

    protected void splitAndUpload(final List<Attachment> attachments, DoneCallback callback) {
        // Moves type-18 files that the attachment service can convert out of the given list into a
        // separate list for PPT creation. The caller's list is changed in place through the
        // iterator, and the rest are sent by createPpt.
        List<Attachment> pendingAttachments = new ArrayList<>();
        for (Iterator<Attachment> it = attachments.iterator(); it.hasNext(); ) {
            Attachment att = it.next();
            if (att.getAttachmentType() == 18 && ServiceRegistry.getAttachmentService().isConvertible(att.getAtt_dalnetia())) {
                pendingAttachments.add(att);
                it.remove();
            }
        }
        createPpt(pendingAttachments, attachments, callback);
    }

    private void uploadNext(List<Attachment> pendingAttachments, DoneCallback callback) {
        // Sends each attachment to the page without an image refresh and calls onDone once per
        // attachment, then schedules one draft save.
        for (Attachment att : pendingAttachments) {
            jsBridge.sendAttachment(att, false);
            if (callback != null) {
                callback.onDone();
            }
        }
        delayedSave();
    }

    private void createPpt(final List<Attachment> pptList, final List<Attachment> attList, final DoneCallback callback) {
        // The convertible files go to the server as JSON, with course, class, the account's fid
        // and draftId as the parent folder. The observer waits past the loading state. On success
        // handleCreatePptResponse adds the returned attachments; on error the other attachments
        // are still inserted.
        if (!pptList.isEmpty()) {
            List<DalneTiaFile1> dalneTiaFiles = DalneTiaUtils.toDalneTiaFiles(pptList);
            String jsonPpt = JsonParser.getInstance().toJson(dalneTiaFiles);
            Map queries = new HashMap<>();
            queries.put("courseId", courseId);
            queries.put("classId", classId);
            queries.put("pptData", jsonPpt);
            queries.put("fid", AccountManager.getInstance().getCurrentAccount().getFid());
            queries.put("parentFolderId", "" + draftId);
            queries.put("isTeachingCalendar", "1");
            queries.put("hiddenTeachPlan", "1");
            PptActiveRepository.getInstance().queryActive(queries).observe(this, new Observer<Resource2<CreatePptActiveResponse>>() {
                @Override
                public void onChanged(@Nullable Resource2<CreatePptActiveResponse> response) {
                    if (response.isLoading()) {
                        return;
                    }
                    if (response.isSuccess()) {
                        if (response != null && response.data != null) {
                            handleCreatePptResponse(response.data, attList, callback);
                        }
                    } else if (response.isError()) {
                        uploadNext(attList, callback);
                    }
                }
            });
        } else {
            uploadNext(attList, callback);
        }
    }

    private void handleCreatePptResponse(CreatePptActiveResponse response, List<Attachment> attList, DoneCallback callback) {
        // Result 1 with data appends the server's attachments and inserts everything; result 1
        // without data inserts nothing. Any other result inserts nothing, calls onDone once and
        // shows the server's message.
        if (response.getResult() == 1) {
            if (response.getData() != null) {
                List<Attachment> attachments = response.getData().getMessage();
                if (attachments != null) {
                    attList.addAll(attachments);
                }
                uploadNext(attList, callback);
            }
        } else {
            if (callback != null)
                callback.onDone();
            ToastUtils2.show(getContext(), response.getMsg());
        }
    }

    protected void updateProgress(String cid, int total, int process) {
        // Callers pass the progress second and the total third, so index is progress times 100
        // divided by total; 512,000 of 1,024,000 gives 50. A percentage equal to the previous one
        // is not sent again, and the page always receives 100 as the maximum.
        int index = total * 100 / process;
        if (currentIndex == index) {
            return;
        }
        currentIndex = index;
        jsBridge.openProgress(cid, index, 100, 1, process);
    }

    private void insertNotes(ArrayList<Parcelable> parcelables) {
        // Notebooks and notes become attachments. Note and NoteInfo parcelables both take the Note
        // conversion with the current account.
        attachmentHelper.hideAllPanels();
        if (parcelables == null || parcelables.isEmpty()) {
            return;
        }
        for (Parcelable p : parcelables) {
            if (p instanceof NoteBook) {
                NoteBook noteBook = (NoteBook) p;
                Attachment attachment = ServiceRegistry.getAttachmentService().toAttachment(noteBook);
                attachOne(attachment);
            } else if (p instanceof Note || p instanceof NoteInfo) {
                Account account = AccountManager.getInstance().getCurrentAccount();
                Attachment attachment = ServiceRegistry.getAttachmentService().toAttachment(getActivity(), (Note) p, account);
                attachOne(attachment);
            }
        }
    }

    @Override
    public void onImageDeleted(NoteImage picRes) {
        if (jsBridge != null) {
            jsBridge.updateImgProgress(picRes.getCode(), 0L, 1L, 0);
        }
    }

    @Override
    public void onReplyImagesClicked(List<String> attachments, int position) {
        previewPictures(position, attachments);
    }

    private void showRenameDialog(Attachment attachment, String title) {
        // Reuses one dialog. For voice and video attachments whose title was never edited, the
        // input starts empty and OK stays disabled until some text is typed.
        if (attachment == null)
            return;
        String hint = null;
        String text = title;
        if (attachment.getAttachmentType() == 26) {
            if (attachment.getAtt_voice().getTitleEdited() == 0) {
                text = "";
            }
            hint = getString(R.string.voiceattachment_update_title);
        } else if (attachment.getAttachmentType() == 29) {
            if (attachment.getAtt_video().getTitleEdited() == 0) {
                text = "";
            }
            hint = getString(R.string.videoattachment_update_title);
        }
        if (progressDialog == null)
            progressDialog = new CustomerDialog(getContext());
        progressDialog.setAutoDismiss(false);
        progressDialog.setTitleText(hint).
                setInputText(text).
                setConfirmButton(R.string.ok_button, new ConfirmClickListener(this, title, attachment)).
                setCancelButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delayedSave();
                    }
                });
        /**
         * 每次在修改标题的时候，默认不可以上传，如果有文字则改成可以上传
         */
        if (attachment.getAttachmentType() == 26) {
            if (attachment.getAtt_voice().getTitleEdited() == 0) {
                progressDialog.getConfirmButton().setClickable(false);
                progressDialog.getConfirmButton().setTextColor(getResources().getColor(R.color.normal_gray));
            }
        } else if (attachment.getAttachmentType() == 29) {
            if (attachment.getAtt_video().getTitleEdited() == 0) {
                progressDialog.getConfirmButton().setClickable(false);
                progressDialog.getConfirmButton().setTextColor(getResources().getColor(R.color.normal_gray));
            }
        }
        /**
         * 限制输入字数为16个字
         */
        if (renameWatcher != null) {
            // The dialog object is reused, so the previous watcher is removed first and only one
            // watcher is ever attached.
            progressDialog.getInputView().removeTextChangedListener(renameWatcher);
        }
        renameWatcher = new TextWatcher() {
            private int start;
            private int count;
            static final int MAX_LENGTH = 16;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                this.start = start;
                this.count = count;
            }

            @Override
            public void afterTextChanged(Editable s) {
                String editable = s.toString();
                if (s == null || StringUtils3.isEmpty(s.toString())) {
                    progressDialog.getConfirmButton().setClickable(false);
                    progressDialog.getConfirmButton().setTextColor(getResources().getColor(R.color.normal_gray));
                } else {
                    progressDialog.getConfirmButton().setClickable(true);
                    progressDialog.getConfirmButton().setTextColor(getResources().getColor(R.color.normal_blue));
                }
                // Example: 15 characters "abcdefghijklmno" with "XYZ" pasted at index 5 give 18
                // characters. start+count is 8, below 16, so the tail is the 10 characters after
                // the paste; the head is cut to 16-10 = 6 characters, "abcdeX". The field becomes
                // "abcdeXfghijklmno" with the cursor at 6. A paste at the end keeps no tail and
                // simply cuts to 16.
                if (editable.length() > MAX_LENGTH) {
                    String tail = "";
                    if (start + count < MAX_LENGTH) {
                        tail = editable.substring(start + count);
                    }
                    editable = editable.substring(0, MAX_LENGTH - tail.length());
                    progressDialog.getInputView().setText(editable + tail);
                    progressDialog.getInputView().setSelection(editable.length());
                    Toast toast = createToast(getContext(), "最多输入" + MAX_LENGTH + "个字");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        };
        progressDialog.getInputView().addTextChangedListener(renameWatcher);
        progressDialog.show();
        progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                progressDialog.getInputView().requestFocus();
                if (!isPanelShowing()) {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            KeyboardUtils.showKeyboard(progressDialog.getInputView());
                        }
                    }, 100);
                }
            }
        });
    }

    @Override
    public void onRecordDuration(long ts) {
        recordBar.durationView.setText(formatDuration(ts));
    }

    @Override
    public void onUploadFailed(final UploadAttachment upload) {
        if (editorData == null || !StringUtils3.isEqual(upload.getId(), editorData.getId())) {
            return;
        }
        long allLength = 0;
        if (upload.getAttachment().getAtt_video() != null) {
            allLength = upload.getAttachment().getAtt_video().getFileLength();
        } else if (upload.getAttachment().getAtt_voice() != null) {
            allLength = upload.getAttachment().getAtt_voice().getFileLength();
        }
        jsBridge.openProgress(upload.getAttachment().getCid(), 0, 1, 2, allLength);
    }
    /** Id of the editor data that was set last. */
    public static String currentDataId = null;
    public boolean isDataLoaded;
    public LiveStatusManager liveStatusManager;

    @Override
    public void onImageClicked(NoteImage image) {
        if (jsBridge != null){
            jsBridge.updateImageProgress(image.getCode(), 0L, 1L, 1);
        }
    }

    @Override
    public void onEditingChanged(boolean isEditing) {
        if (listener == null) {
            return;
        }
        listener.onDraftChanged(isEditing || attachmentHelper.isRecording);
    }

    public void addAttachments(List<Attachment> attachments) {
        // Sends the attachments directly, without the image-refresh flag, and schedules a save; in
        // question-source mode they take the PPT split instead.
        insertAttachments(attachments, false);
    }

    protected void addAttachmentAndRefresh(Attachment attachment, boolean refreshImage) {
        // The live-status manager is asked about the attachment before it is sent to the page. A
        // draft save is scheduled even when the attachment is null.
        if (attachment != null) {
            attachmentHelper2.requestLiveStatus(attachment);
            jsBridge.sendAttachment(attachment, refreshImage);
        }
        delayedSave();
    }

    protected void addResource(Resource resource, DoneCallback done) {
        List<Resource> list = new ArrayList<>();
        list.add(resource);
        attachResources(list, done);
    }

    protected void addDalneTiaFile(DalneTiaFile1 file, DoneCallback done) {
        List<DalneTiaFile1> list = new ArrayList<>();
        list.add(file);
        addDalneTiaFiles(list, done);
    }

    protected void resolveAttachments(ArrayList<Attachment> attachments, String token, DoneCallback done) {
        // For SOURCE_DIRECT the list goes to splitAndUpload. Otherwise a background task handles
        // the items in order, posting each outcome to uiHandler so that page calls run on its
        // thread; done.onDone follows each posted insert.
        if (attachments == null || attachments.isEmpty()) return;
        if (sourceType == Codes.SOURCE_DIRECT) {
            splitAndUpload(attachments, done);
        } else {
            TaskExecutor.getInstance().create(new BackgroundTask<Void>() {
                @Override
                public Void doInBackground() {
                    for (int i = 0; i < attachments.size(); i++) {
                        Attachment attachment = attachments.get(i);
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
                            // Cloud images and videos need file info. The info URL is built from
                            // the resource id and the token, which is null when none was fetched,
                            // and is fetched synchronously on this background thread. An empty
                            // answer falls back to inserting the attachment as it is.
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
                                                // Each entry of the data array produces its own
                                                // insert and its own done.onDone call.
                                                for (int j = 0; j < jsonArray.length(); j++) {
                                                    String info = jsonArray.getString(j);
                                                    JSONObject jsonObject = new JSONObject(info);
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
                                                        // size is read as WIDTHxHEIGHT; "1920x1080" gives
                                                        // width 1920 and height 1080. Without an x, both
                                                        // stay 0.
                                                        String size = jsonObject.optString("size");
                                                        if (!StringUtils3.isEmpty(size) && size.contains("x")) {
                                                            String[] split = size.split("x");
                                                            width = Integer.parseInt(split[0]);
                                                            height = Integer.parseInt(split[1]);
                                                        }
                                                        NoteImage image = NoteImageDao.getInstance(hostActivityOf(NoteEditorFragment.this)).findByUrl(http);
                                                        if (image == null) {
                                                            image = new NoteImage();
                                                            image.setImgUrl(http);
                                                            image.setWidth(width);
                                                            image.setCode(UUID.randomUUID().toString());
                                                            image.setHeight(height);
                                                            NoteImageDao.getInstance(getContext()).save(image);
                                                        }
                                                        // insertImages takes JSON arrays of URLs, codes,
                                                        // widths and heights, so one-element arrays are
                                                        // built. A local file URI is preferred when the
                                                        // record's local file still exists.
                                                        final JSONArray urlArr = new JSONArray();
                                                        final JSONArray codeArr = new JSONArray();
                                                        final JSONArray widthArr = new JSONArray();
                                                        final JSONArray heightArr = new JSONArray();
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

    protected void fetchTokenAndResolve(Context context, ArrayList<Attachment> attachments, DoneCallback done) {
        // Waits until the token request leaves the loading state. Success without a token, and
        // errors, both resolve with a null token, so the attachments are still inserted.
        ServiceRegistry.dalneTia().fetchUserToken(context, new Observer<Resource2<UserToken>>() {
            @Override
            public void onChanged(@Nullable Resource2<UserToken> tokenResource) {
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

    private void addVideoAttachment(Attachment attachment, long duration, String cover) {
        // Builds a new video attachment (type 29) from the cloud file. The file id goes to
        // objectId2, the size is parsed only when present, and cover and duration come from the
        // file info.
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

    private void addTopicFolders(ArrayList<TopicFolder> folders, List<Group> groupList) {
        // A folder is attached only when groupList has a group whose id equals the folder's circle
        // id as a string; with several matches the last one wins.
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

    private void saveEditorContent(EditorData data, ValueCallback<String> callback) {
        // Flattens the content before setContent. The two-character sequences backslash-n and
        // backslash-r, and real newline and carriage-return characters, become spaces; each &quot;
        // gets a backslash in front, and each apostrophe becomes &apos;. Example: a newline b's
        // becomes a b&apos;s. With no content and no reply HTML, the page is untouched and
        // callback receives null at once.
        String content = "";
        if (!StringUtils3.isBlank(data.getContent())) {
            content = data.getContent().replaceAll("\\\\n", " ").replaceAll("\n", " ").replaceAll("\\\\r", " ").replaceAll("\r", " ");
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
        if (StringUtils3.isEmpty(content) && StringUtils3.isEmpty(contentHtml)) {
            if (callback != null) {
                callback.onReceiveValue(null);
            }
        } else {
            jsBridge.setContent(content, imageTopic, contentHtml, callback);
        }
    }

    public void dispatchAttachment(String response, RequestTask requestTask) {
        // Runs the script through the bridge and passes the answer to requestTask; nothing happens
        // before the bridge exists.
        if (jsBridge != null) {
            jsBridge.executeJsForResult(response, requestTask);
        }
    }

    public void setListener(EditorListener listener) {
        this.listener = listener;
    }


    @Override
    public void onAudioData(byte[] voiceData, double volume) {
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
        stopAudio();
    }

    public void uploadFile(String uploadOptions, long value, int editorFlag) {
        if (jsBridge != null) {
            jsBridge.updateFileState(uploadOptions, value, editorFlag);
        }
    }

    private void addUriAttachment(Uri uri) {
        // The UploadAttachment is built on ioExecutor from the URI. The result goes back through
        // uiHandler to addUploadedAttachment, which also answers a null result with a toast.
        if (uri == null) return;
        ioExecutor.execute(new Runnable() {
            @Override
            public void run() {
                UploadAttachment uploadAttachment = VideoAttachmentHelper.createUploadAttachment(getContext(), uri, editorDataOf(NoteEditorFragment.this).getId(), Codes.UPLOAD_SOURCE_NOTE);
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
        if (editorData == null || !StringUtils3.isEqual(uploadAttachment.getId(), editorData.getId())) {
            return;
        }

        String oldUrl = uploadAttachment.getAttachment().getCid();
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
        updateProgress(uploadAttachment.getAttachment().getCid(), progress, total);
    }


    @Override
    public void onLiveStatusChanged(String liveId, LiveStatus liveStatus) {
        String json = "";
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
        // Same reset as onRelease, plus stopping the recognizer first.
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
            jsBridge.updateImageProgress(image.getCode(), uploaded, total, 1);
        }
    }

    @Override
    public void onImageSaved(NoteImage image, String serverUrl) {

        if (StringUtils3.isEmpty(serverUrl) || StringUtils3.isEmpty(image.getCode())) {
            return;
        }

        NoteImage storedImage = NoteImageDao.getInstance(activity).findById(image.getCode());
        if (storedImage == null) {
            storedImage = image;
        }
        storedImage.setImgUrl(serverUrl);
        NoteImageDao.getInstance(activity).save(storedImage);

        if (jsBridge != null) {
            jsBridge.updateImageObjectId(serverUrl, image.getCode());
        }
    }




    @Override
    public void onForwardSelected(ArrayList<ForwardPictureInfo> forwardPictures, ArrayList<Attachment> attachments) {
        // The lists are null until the arguments or a forward fill them.
        if (this.forwardPictures == null) {
            this.forwardPictures = new ArrayList<>();
        }
        if (this.attachments == null) {
            this.attachments = new ArrayList<>();
        }
        this.forwardPictures.addAll(forwardPictures);
        this.attachments.addAll(attachments);
        // When no pictures were forwarded, attachments go in at once. Otherwise the pictures are
        // collected first and the attachments follow 100 ms later.
        if (this.forwardPictures == null || this.forwardPictures.isEmpty()) {
            insertForwardAttachments();
        } else {
            collectForwardPictures();
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshAfterDelay(NoteEditorFragment.this);
                }
            }, 100L);
        }
    }



    public void previewPictures(int index, List<String> selectedBmp) {
        // Each URL becomes a server picture item marked original, with editing and extra options
        // turned off. A negative index becomes 0. The preview's result returns as request 65315
        // and is applied by addAlbumItems.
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

        if (index < 0) {
            index = 0;
        }
        setPreviewConfigs(previewImageList);

        Bundle bundle = new Bundle();
        bundle.putSerializable("selectedBmp", previewImageList);
        bundle.putInt("position", index);
        bundle.putInt("previewMode", 1);
        ServiceRegistry.imagePreview().open(activity, this, bundle, 65315);
        KeyboardUtils.hideSoftInput(getActivity().getCurrentFocus());
    }

    @Override
    public void onAttachmentAction(Attachment attachment, String action) {
        ServiceRegistry.getAttachmentService().openAttachment(getActivity(), attachment);
    }

    @Override
    public void onImagesClicked(List<String> urls, int index) {
        previewPictures(index, urls);
    }

    @Override
    public void onTitleChanged(int level, String text) {
        if (listener != null) {
            listener.insertText(level, text);
        }
    }

    @Override
    public void onAlbumItemSelected(AlbumItem item) {
        ArrayList<AlbumItem> list = new ArrayList<>();
        list.add(item);
        insertPictures(true, list, false);

    }

    private Toast createToast(Context context, String message) {
        // Builds a custom toast: white 14 sp text on the bg_toast drawable, padded 12 dp by 10 dp,
        // at most the screen width minus 40 dp wide, shown 100 px above the bottom.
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
        // Stores what ParcelUtils.copyParcelable returns, records the id in the static
        // currentDataId, marks the data as not loaded and reloads the page.
        editorData = (EditorData) ParcelUtils.copyParcelable(data);
        currentDataId = data.getId();
        isDataLoaded = false;
        if (jsBridge != null) {
            jsBridge.reload();
        }
    }

    @Override
    public int getCurrentPosition() {
        return 0;
    }

    public void onAttachmentSelected(Attachment attachment, int status) {

    }

    public void onAttachmentSizeChanged(Attachment attachment, long size) {

    }

    @Override
    public void onImageSelected(NoteImage image) {

    }

    @Override
    public void onRangeChanged(String state, int start, int length) {

    }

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

    public void onFocusChanged(boolean focused) {

    }

    @Override
    public void onProgressChanged(int progress) {

    }

    public void onWordCountChanged(int count) {

    }

    public void onContentChanged(String content) {

    }
    public float lastX;
    public float lastY;

    public boolean keepKeyboardHidden = false;
    public TextView tvLoadingTip;
    public boolean loadingShown;
    public boolean editable;

    @Override
    public void onRecordingState(boolean recording) {
        if (ImageLoader2.isDestroyed(activity)) {
            return;
        }

        if (!isPanelShowing()) {
            resetContainerHeight();
        }

        recordBar.pauseView.setVisibility(View.GONE);
        if (recording) {
            if (recordBar.getVisibility() == View.GONE) {

                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ImageLoader2.isDestroyed(getLoadingActivity(NoteEditorFragment.this))) {
                            return;
                        }
                        if (NoteEditorFragment.this.jsBridge != null) {
                            NoteEditorFragment.this.jsBridge.scrollToCursor();
                        }
                    }
                }, 500);
            }

            if (AudioRecordManager.getInstance() != null) {
                int recordState = AudioRecordManager.getInstance().getRecordState();

                if (recordState == 1) {
                    recordBar.pauseView.setVisibility(View.GONE);
                    recordBar.recordingView.setVisibility(View.VISIBLE);
                } else if (recordState == 4) {
                    recordBar.pauseView.setVisibility(View.VISIBLE);
                    recordBar.recordingView.setVisibility(View.GONE);
                }

                if (attachmentHelper != null) {
                    attachmentHelper.setVoiceIcon(R.drawable.note_richtext_pic_voice_gray);
                }
                recordBar.setVisibility(View.VISIBLE);
            } else {
                recordBar.setVisibility(View.GONE);
                recordBar.recordingView.reset();
                if (attachmentHelper != null) {
                    attachmentHelper.setVoiceIcon(R.drawable.note_richtext_pic_voice);
                }
            }

        } else {
            recordBar.setVisibility(View.GONE);
            recordBar.recordingView.reset();
            if (attachmentHelper != null) {
                attachmentHelper.setVoiceIcon(R.drawable.note_richtext_pic_voice);
            }
        }
    }


    @Override
    public void onAttachmentAdded(Attachment attachment) {
        if (tvLoadingTip != null) {
            tvLoadingTip.setVisibility(View.GONE);
        }
        UploadAttachment attachment2 = new UploadAttachment();
        attachment2.setAttachment(attachment);
        attachment2.setAttachmentType(26);
        attachment2.setId(editorData.getId());
        attachment2.setFrom(Codes.FROM_NOTE_RECORD);
        onRecordingState(false);

        if (attachment != null) {
            ArrayList<Attachment> attachmentArrayList = new ArrayList<>();
            attachmentArrayList.add(attachment);
            editorData.setAttachmentList(attachmentArrayList);

            attachOne(attachment);
        }
        handleUploadResult(attachment, attachment2);

    }

    @Override
    public void onKeyboardShown() {
        if (listener != null) {
            listener.onStop();
        }
    }

    @Override
    public void onStyleToggled(boolean flag) {
        if (jsBridge != null) {
            jsBridge.executeJs("zss_editor.setOrderedList()");
        }
    }

    @Override
    public void onPanelClosed() {
        if (keepKeyboardHidden) {
            return;
        }

        ImageLoader2.showSoftInput(getActivity(), editorWebView);
    }

    @Override
    public void onKeyboardClicked() {
        if (isPanelShowing()) {
            KeyboardUtils.hideKeyboard(activity.getCurrentFocus());
        } else {
            if (attachmentHelper.panelMode == 0) {
                KeyboardUtils.showKeyboard(activity.getCurrentFocus());
            } else {
                attachmentHelper.hideAllPanels();
                attachmentHelper.updateVoiceLayout(false);
            }
        }
    }

    @Override
    public void onHintShown(String url) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setCanLandscape(false);
        params.setShowCloseBtnOnForwardPage(ONE);
        Bundle bundle = new Bundle();
        bundle.putParcelable("webViewerParams", params);
        ServiceRegistry.webViewer().open(activity, this, bundle, 0);
    }


    @Override
    public void onRecordingEnd() {
        if (listener != null) {
            listener.onClose();
            if (jsBridge != null) {
                jsBridge.getAllData(new RequestTask() {
                    @Override
                    public void runWith(String... params) {
                        if (params != null && (!StringUtils3.isEmpty(params[0]) || !StringUtils3.isEmpty(params[1]))) {
                            listener.onEditableChanged(true);
                        } else {
                            listener.onEditableChanged(false);
                        }
                    }

                    @Override
                    public void run(String data) {

                    }

                    @Override
                    public boolean isActive() {
                        return true;
                    }
                });
            }

        }
    }

    @Override
    public void onDataPasted(String text) {
        ToastUtils2.show(activity, text);
    }


    /**
     * 打开多媒体选择器
     */
    public void openMediaChooser(final int mediaType) {
        // The image limit is set only when original pictures may be chosen and mediaType is 2. For
        // example, maxImageCount 20 with 5 already selected allows 15. The chooser always caps at
        // 9 per pick, and the result returns as request 62242.
        Bundle bundle = new Bundle();
        bundle.putInt("canChooseOriginalImg", 1);
        bundle.putSerializable("selectedBmp", new ArrayList<String>());
        if (canChooseOriginal && mediaType == 2) {
            final int totalCount = maxImageCount - mSelectedCount;
            bundle.putString("from", "from_notice");
            bundle.putInt("imgLimitCount", totalCount); //可供用户选择的图片数量限制
        }
        bundle.putInt("imgMaxSize", 9);
        bundle.putInt("chooseMediaType", mediaType);
        ServiceRegistry.mediaChooser().open(activity, this, bundle, 62242);
    }

    public void fetchAndSaveEditorData(final int mode) {
        // The page returns values in a fixed order: 0 title, 1 content, 2 describe, 3 comma-joined
        // attachments, 4 note content, and optionally 5 text. Attachments are wrapped in brackets
        // to form a JSON array, or set to null when empty. A null params array only resets
        // loadingShown.
        jsBridge.getAllData(new RequestTask() {
            @Override
            public void runWith(String... params) {
                if (params != null) {
                    NoteEditorFragment.this.writeNoteLog("------getAllData--------result===" + params.toString());
                    Logger.debug("CommonHtmlEditor", "getContents:" + params[0] + "          " + params[1]);
                    editorData.setTitle(params[0]);
                    editorData.setContent(params[1]);
                    editorData.setDescribe(params[2]);

                    if (!StringUtils3.isEmpty(params[3])) {
                        editorData.setAttachmentListStr("[" + params[3] + "]");
                    } else {
                        editorData.setAttachmentListStr(null);
                    }

                    editorData.setNoteContent(params[4]);
                    if (params.length >= 6) {
                        editorData.setText(params[5]);
                    }


                    if (listener != null) {
                        listener.loadEditorData(editorData, NoteEditorFragment.this.attachmentHelper.isRecording, mode);
                    }
                } else {
                    resetLoadingState(NoteEditorFragment.this);
                }
            }

            @Override
            public void run(String data) {
                Logger.debug("CommonHtmlEditor", "getContent:" + data);
            }

            @Override
            public boolean isActive() {
                return true;
            }
        });
    }


    public void attachByType(int type) {
        // Checks whether the page changed, without forcing a save, and lets checkContentChange
        // decide by action type.
        checkContentChange(type, false);
    }

    public void sendRecordResult(String itemData) {
        //执行js,云识云录的录音同步
        if (jsBridge != null && AudioRecordManager.getInstance() != null && AudioRecordManager.getInstance().getRecordState() == 1) {
            jsBridge.mark(itemData, AudioRecordManager.getInstance().getElapsedMillis() / 1000L);
        }
    }

    /**
     * 打印log 到本地文件
     *
     * @param data
     */
    public void writeNoteLog(String data) {
        //写日志
        String fileName = new SimpleDateFormat("yyyyMMdd").format(new Date()) + "_" + AccountManager.getInstance().getAccount().getPuid() + "_note.log";
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // Appends to one file per day and account under the base directory's log/temp folder. Each
        // entry is a timestamp line, the literal text msg and then the data on its own line.
        File dirFile = new File(AppConstants.baseDir + File.separator + "log/temp", fileName);
        StringWriter writer = new StringWriter();
        writer.append(time).append('\n');
        try {
            writer.append("msg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        writer.append(data).append("\n");
        Logger.appendToFile(dirFile, writer.toString());
    }

    private void applyRichTextAction(int id, boolean apply) {
        // Toggle styles flip the state from the draft manager's status and return a script, which
        // runs only when apply is true and the script is non-empty. Alignment, indent, checkbox,
        // undo and redo act on the page directly. Font sizes 0 to 3 and colors 0 to 5 go to the
        // draft manager. The toolbar's extra panel is refreshed after every action.
        DraftManager draftManager = DraftManager.getInstance(getContext());
        EditingItemStatus editingItemStatus = draftManager.getStatus();
        String result = null;
        if (id == R.string.note_richtext_bold) {
            result = draftManager.setBold(!editingItemStatus.isBold());
        } else if (id == R.string.note_richtext_underline) {
            result = draftManager.setUnderline(!editingItemStatus.isUnderline());
        } else if (id == R.string.note_richtext_italic) {
            result = draftManager.setItalic(!editingItemStatus.isItalic());
        } else if (id == R.string.note_richtext_line_middleline) {
            result = draftManager.setStrikeThrough(!editingItemStatus.isStrikeThrough());
        } else if (id == R.string.note_richtext_highlight) {
            result = draftManager.setHighlight(!editingItemStatus.isHighlight());

        } else if (id == R.string.note_richtext_checkbox) {
            jsBridge.executeJs("zss_editor.todo()");
        } else if (id == R.string.note_richtext_toleft) {
            draftManager.setAlignment(0);
            jsBridge.executeJs("zss_editor.setJustifyLeft()");
        } else if (id == R.string.note_richtext_middle) {
            draftManager.setAlignment(1);
            jsBridge.executeJs("zss_editor.setJustifyCenter()");
        } else if (id == R.string.note_richtext_toright) {
            draftManager.setAlignment(2);
            jsBridge.executeJs("zss_editor.setJustifyRight()");

        } else if (id == R.string.note_richtext_line_toright) {
            jsBridge.executeJs("zss_editor.setIndent()");
        } else if (id == R.string.note_richtext_line_toleft) {
            jsBridge.executeJs("zss_editor.setOutdent()");
        } else if (id == R.string.note_richtext_font_a1) {
            result = draftManager.setFontSize(0);
        } else if (id == R.string.note_richtext_font_a2) {
            result = draftManager.setFontSize(1);

        } else if (id == R.string.note_richtext_font_a3) {
            result = draftManager.setFontSize(2);

        } else if (id == R.string.note_richtext_font_a4) {
            result = draftManager.setFontSize(3);

        } else if (id == R.string.note_richtext_red) {
            result = draftManager.setFontColor(1);

        } else if (id == R.string.note_richtext_yellow) {
            result = draftManager.setFontColor(2);

        } else if (id == R.string.note_richtext_green) {
            result = draftManager.setFontColor(3);

        } else if (id == R.string.note_richtext_purple) {
            result = draftManager.setFontColor(4);

        } else if (id == R.string.note_richtext_gray) {
            result = draftManager.setFontColor(5);

        } else if (id == R.string.note_richtext_black) {
            result = draftManager.setFontColor(0);

        } else if (id == R.string.note_richtext_redo) {
            jsBridge.redo();
        } else if (id == R.string.note_richtext_undo) {
            jsBridge.undo();
        } else if (id == R.string.note_richtext_no_order) {
            onOrderedListToggled(true);
        }

        if (apply && !StringUtils3.isEmpty(result)) {
            jsBridge.executeJs(result);
        }
        if (attachmentHelper != null) {
            attachmentHelper.refreshExtraPanel();
        }
    }

    /**
     *
     * @param size 文件b大小
     * @return 转换 kb mb大小
     */
    public String formatFileSize(long size) {
        // Uses one truncated decimal digit. 1,572,864 bytes give 1.5MB, 1,536 bytes give 1.5KB,
        // and 500 bytes give 500B.
        long kb = size / 1024;
        long mb = kb > 0 ? (size / (1024 * 1024)) : 0;
        long other = 0L;
        if (mb > 0) {
            other = (size % (1024 * 1024)) * 10 / (1024 * 1024);
            return mb + "." + other + "MB";
        }
        if (kb > 0) {
            other = (size % 1024) * 10 / 1024;
            return kb + "." + other + "KB";
        }
        other = size;
        return other + "B";

    }

    @Override
    public void onOpenUrl(String url) {
        // Picks the tool group for a class section: index 0, 1 or 2 of classRanges. The group is
        // applied only when that index exists.
        if (StringUtils3.isEqual(url, "classBefore")) {
            //课前
            if (classRanges != null && classRanges.length > 0) {
                attachmentHelper.setToolMenuIds(classRanges[0]);
            }


        } else if (StringUtils3.isEqual(url, "classCenter")) {
            //课中
            if (classRanges != null && classRanges.length > 1) {
                attachmentHelper.setToolMenuIds(classRanges[1]);
            }
        } else if (StringUtils3.isEqual(url, "classAfter")) {
            //课后
            if (classRanges != null && classRanges.length > 2) {
                attachmentHelper.setToolMenuIds(classRanges[2]);

            }
        }
    }

    @Override
    public LiveStatus getLiveStatus(Attachment data) {

        return liveStatusManager.getLiveStatus(data.getCid());

    }

    public void attachOne(Attachment attachment) {
        // For SOURCE_COURSE_PPT even a single attachment goes through the PPT split. Otherwise it
        // is sent directly and a draft save follows.
        if (sourceType == Codes.SOURCE_COURSE_PPT) {
            List<Attachment> attachmentList = new ArrayList<>();
            attachmentList.add(attachment);
            splitAndUpload(attachmentList, null);
        } else {
            addAttachmentAndRefresh(attachment, false);
        }
    }

    // 资源转化
    protected void attachResources(List<Resource> resources, DoneCallback doneCallback) {
        // Resources are converted with the current account, and ones that do not convert are
        // dropped. In PPT source mode the callback is driven by uploadNext; otherwise execute2 is
        // called once after all are added.
        if (resources == null || resources.isEmpty()) {
            return;
        }
        ArrayList<Attachment> attachmentList = new ArrayList<>();
        for (Resource resource : resources) {
            Account account = AccountManager.getInstance().getAccount();
            Attachment attachment = ServiceRegistry.attachmentConverter().convert(resource, account);
            if (attachment != null) {
                attachmentList.add(attachment);
            }
        }

        if (sourceType == Codes.SOURCE_COURSE_PPT) {
            splitAndUpload(attachmentList, doneCallback);
        } else {
            addAttachments(attachmentList);
            if (doneCallback != null) {
                doneCallback.execute2();
            }
        }

    }

    /**
     * 加载数据到编辑器
     *
     * @param data
     */
    private void loadEditorData(final EditorData data) {
        // Content conversion runs off the main thread. An empty conversion result keeps the
        // original content. The editor is filled only on completion, observed against this
        // fragment's lifecycle, and on error the original content is loaded.
        TaskExecutor.getInstance().submit(new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                if (data != null) {
                    String convert = CommonHtmlEditorManager.getInstance(getContext()).convertContentToServer(data);
                    if (!StringUtils3.isEmpty(convert)) {
                        data.setContent(convert);
                    }
                }
                return null;
            }
        }).observe(this, new TaskCallback<Void>() {
            @Override
            public void onComplete(Void aVoid) {
                if (data != null) {
                    NoteEditorFragment.this.loadData(data);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (data != null) {
                    NoteEditorFragment.this.loadData(data);
                }
            }
        });
    }

    /**
     * 云识云录 打点同步
     *
     * @param data
     */
    @Override
    public void onCourseDataReceived(String data) {

        if (StringUtils3.isEmpty(data)) {
            return;
        }

        // Acts only while this editor's own recording is in state 1. The page is marked with the
        // record id, the elapsed seconds, the cover and the page. isCurrentActivity is 1 only when
        // the editor is editable, no panel shows, and panelMode is 0 or 4.
        if (AudioRecordManager.getInstance() == null || AudioRecordManager.getInstance().getRecordState() != 1 || !StringUtils3.isEqual(attachmentHelper.sessionId, AudioRecordManager.getRecordKey())) {
            return;
        }

        try {
            JSONObject response = new JSONObject(data);
            // 封面
            String cover = response.optString("cover");
            int classId = response.optInt("classId");
            String name = response.optString("name");
            final int page = response.optInt("page");
            String suffix = response.optString("suffix");
            String objectId = response.optString("objectId");

            // 录音资源id
            final String audioId = AudioRecordManager.getRecordId();

            int duration = 0;
            if (AudioRecordManager.getInstance() != null) {
                duration = (int) (AudioRecordManager.getInstance().getElapsedMillis() / 1000L);
            }

            final int fDuration = duration;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    int isCurrentActivity = 0;
                    if (isEditable(NoteEditorFragment.this) && !NoteEditorFragment.this.isPanelShowing()) {
                        if (attachmentHelper.panelMode == 0
                                || attachmentHelper.panelMode == 4) {
                            isCurrentActivity = 1;
                        }
                    }
                    if (jsBridge != null) {
                        jsBridge.markCourse(audioId, fDuration, cover, page, isCurrentActivity);

                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRecordPause() {
        sendRecordResult(AudioRecordManager.getRecordId());
    }

    @Override
    public void onAttachRequested(int actionId, boolean noAddOnly) {
        // Maps each toolbar action id to its opener. The picture action opens the chooser with
        // media type 0; the album action uses type 2, which is the type that gets the image limit
        // in openMediaChooser.
        if (actionId == R.string.attach_take_pic) {
            openCamera();
        } else if (actionId == R.string.attach_picture) {
            openMediaChooser(0);
        } else if (actionId == R.string.attach_note) {
            openNoteTask();
        } else if (actionId == R.string.attach_grouplist) {
            openGroupList();
        } else if (actionId == R.string.attach_video) {
            openVideoPicker();
        } else if (actionId == R.string.attach_qa) {
            openQaTask();
        } else if (actionId == R.string.attach_my) {
            openMyTask();
        } else if (actionId == R.string.attach_red_packet) {
            openTorviLin();
        } else if (actionId == R.string.attach_chat_group) {
            openChatGroup();
        } else if (actionId == R.string.attach_yun_pan) {
            openDalneTia();
        } else if (actionId == R.string.attach_file) {
            openFilePicker();
        } else if (actionId == R.string.attach_live) {
            openLiveTask();
        } else if (actionId == R.string.attach_location) {
            openLocationTask();
        } else if (actionId == R.string.attach_linker) {
            openLinkerTask();
        } else if (actionId == R.string.attach_microcourse) {
            openMicroCourse();
        } else if (actionId == R.string.attach_grade) {
            openGradeTask();
        } else if (actionId == R.string.attach_examination) {
            if (toolbarState != null && toolbarState.canPreview()) {
                return;
            }
            openExaminationTask();
        } else if (actionId == R.string.attach_vote) {
            openVoteTask();
        } else if (actionId == R.string.attach_sign_in) {
            if (toolbarState != null && toolbarState.canRecord()) {
                return;
            }
            openSignTask();
        } else if (actionId == R.string.attach_punchcard) {
            if (toolbarState != null && toolbarState.canSave()) {
                return;
            }
        } else if (actionId == R.string.attach_preemptive_answer) {
            openPreemptiveAnswer();
        } else if (actionId == R.string.attach_student_feed_back) {
            openStudentFeedback();
        } else if (actionId == R.string.att_class_task_timer) {
            openClassTimer();
        } else if (actionId == R.string.attach_sel_person) {
            openPersonPicker();
        } else if (actionId == R.string.attach_discuss_mission) {
            openDiscussTask();
        } else if (actionId == R.string.attach_vote_question) {
            openVoteQuestion();
        } else if (actionId == R.string.attach_missions) {
            openMissions();
        }
        // 选章节
        else if (actionId == R.string.attach_select_chapter) {
            openChapterPicker();
        }
        // 资料任务
        else if (actionId == R.string.attach_datum) {
            openDatumTask();
        } else if (actionId == R.string.attach_homework) {
            openHomeworkTask();
            // 作业任务
        } else if (actionId == R.string.attach_white_board) {
            openWhiteBoardTask();
            // 白板任务
        } else if (actionId == R.string.attach_notice) {
            openNoticeTask();
            // 消息任务
        } else if (actionId == R.string.attach_aubum) {
            openMediaChooser(2);
        } else if (actionId == R.string.course_teach_res_lib) {
            openTeachResLib();
        } else if (actionId == R.string.attach_test_mission) {
            openTestMission();
        }
    }

    @Override
    public void onDirtyChanged(final boolean dirty) {
        // Posted so the toolbar icons change on uiHandler's thread, whichever thread reported the
        // change.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                NoteEditorFragment.this.attachmentHelper.updatePanelIcons(dirty);
            }
        });
    }
    public RecordRecognizeView recognizeView;
    public SimpleDateFormat format = new SimpleDateFormat("H:mm:ss");
    /**
     * The system re-creates fragments with this empty constructor and restores their saved
     * arguments.
     */
    public NoteEditorFragment() {
    }

    @SuppressLint("ValidFragment")
    public NoteEditorFragment(Bundle bundle) {
        // Stores the arguments, substituting an empty Bundle for null so getArguments is non-null.
        setArguments(bundle == null ? new Bundle() : bundle);
    }

    private void initViews(View view) {
        // Finds the views and sets this fragment as click listener of the record bar and its
        // record and close views. The bar and the uploading text start hidden.
        contentView = view.findViewById(R.id.rl_web);
        rootView = view.findViewById(R.id.rl_container);
        editorWebView = (EditorWebView) view.findViewById(R.id.wv_editor);
        titleView = (TextView) view.findViewById(R.id.tvUploading);
        bottomBar = (LinearLayout) view.findViewById(R.id.ll_container);
        titleView.setVisibility(View.GONE);
        recordBar = (RecordBarView) view.findViewById(R.id.rl_recordheader);
        recordBar.setVisibility(View.GONE);
        recordBar.recordView.setOnClickListener(this);
        recordBar.setOnClickListener(this);
        recordBar.closeView.setOnClickListener(this);
        footerView = view.findViewById(R.id.fl_footer);
        recognizeView = (RecordRecognizeView) view.findViewById(R.id.ll_sign);
    }

    @Override
    public void onUploadCancel(UploadAttachment uploadAttachment) {
        if (editorData != null && StringUtils3.isEqual(uploadAttachment.getId(), editorData.getId())) {
            long max = 1;
            if (uploadAttachment.getAttachment().getAtt_video() != null) {
                max = uploadAttachment.getAttachment().getAtt_video().getFileLength();
            } else if (uploadAttachment.getAttachment().getAtt_voice() != null) {
                max = uploadAttachment.getAttachment().getAtt_voice().getFileLength();
            }
            onUploadProgress(uploadAttachment, 0, max == 0 ? 1 : (int) max);
        }
    }

    @Override
    public void onAttachmentRemoved(final Attachment attachment) {
        if (attachment == null) {
            return;
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (attachment.getAttachmentType() == 29) {
                    ServiceRegistry.getAttachmentService().removeMark(attachment,
                            getEditorData2(NoteEditorFragment.this).getId(), Codes.FROM_EDITOR);
                } else if (attachment.getAttachmentType() == 26) {
                    ServiceRegistry.getAttachmentService().removeVoice(attachment,
                            getEditorData2(NoteEditorFragment.this).getId(), Codes.FROM_EDITOR);
                }
                delayedSave();
            }
        });
    }

    @Override
    public void onRecordAttachment(Attachment attachment) {
        if (listener != null) {
            listener.addAttachment(attachment);
        }
    }

    @Override
    public void onDocumentSaved(final String path) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                sendRecordResult(path);
            }
        });
    }

    @Override
    public void onRecordModeChanged(boolean record) {
        if (this.listener != null) {
            listener.onEditableChanged(record);
        }
    }

    @Override
    public void onOrderedListToggled(boolean selected) {
        if (jsBridge != null) {
            jsBridge.executeJs("zss_editor.setUnorderedList()");
        }
    }

    /**
     * When original pictures may be chosen, the picture is only added while the editor holds
     * fewer than the allowed number of images.
     */
    @Override
    public void onPictureSelected(final String imagePath) {
        if (canChooseOriginal) {
            jsBridge.getAllImageIds().observe(this, new Observer<String>() {
                @Override
                public void onChanged(@Nullable String allImageIds) {
                    if (!StringUtils3.isBlank(allImageIds)) {
                        ArrayList<?> imageLists = (ArrayList<?>) JsonParser.getInstance().fromJson(allImageIds,
                                new TypeToken<ArrayList<String>>() {
                                }.getType());
                        // With 20 images present a new picture is refused; with 19 it is added.
                        if (imageLists.size() >= maxImageCount) {
                            ToastUtils2.showToast(getActivityForRequest(NoteEditorFragment.this),
                                    R.string.choose_pic_max_count_tip);
                        } else {
                            addImagePath(imagePath);
                        }
                    }
                }
            });
        } else {
            addImagePath(imagePath);
        }
    }

    /**
     * Asks the page whether its data differs. A "true" answer with no failed voice insert saves
     * only when action is 1 and save is set; for other actions except 2 it calls
     * listener.onPictureSelected(true, action). Any other answer, or a failed voice insert, reads
     * and saves the data with the given action.
     */
    public void checkContentChange(final int action, final boolean save) {
        jsBridge.contrastAllData(new RequestTask() {
            @Override
            public void run(String result) {
                writeNoteLog("------isContentChange--------result===" + result);
                if (StringUtils3.isEqual(result, "true") && !attachmentHelper.recordInsertFailed) {
                    if (action == 1 && save) {
                        fetchAndSaveEditorData(action);
                        return;
                    }
                    if (action != 2 && getListener(NoteEditorFragment.this) != null) {
                        getListener(NoteEditorFragment.this).onPictureSelected(true, action);
                    }
                    return;
                }
                fetchAndSaveEditorData(action);
            }
        });
    }

    @Override
    public void onStatusChanged(final String voiceAttachmentStr) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(voiceAttachmentStr)) {
                    return;
                }
                Attachment voiceAttachment = AttachmentParser.parseAttachment(voiceAttachmentStr);
                if (voiceAttachment == null) {
                    return;
                }
                if (voiceAttachment.getAttachmentType() == 26) {
                    ServiceRegistry.getVoiceService().saveVoice(voiceAttachment);
                    if (StringUtils3.isEqual(voiceAttachment.getCid(), AudioRecordManager.getRecordId())) {
                        AudioRecordManager.releaseInstance();
                        attachmentHelper.onStopRecord();
                    }
                }
            }
        });
    }

    private String formatDuration(long duration) {
        String formatTime;
        // Durations of one hour or more show hours, and shorter ones show only minutes and
        // seconds. The shared format object is reconfigured on every call, so it must not be used
        // from several threads at once. The format is set to GMT so the device offset is not
        // added to the duration.
        format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        // Examples: 3,725,000 ms gives 1:02:05, and 65,000 ms gives 01:05.
        if (duration >= 60 * 60 * 1000) {
            format.applyPattern("H:mm:ss");
            formatTime = format.format(duration);
        } else {
            format.applyPattern("mm:ss");
            formatTime = format.format(duration);
        }
        return formatTime;
    }

    public void evaluateScript(String result, int duration) {
        // Tells the page the current time of the marked item.
        if (jsBridge != null) {
            jsBridge.onMarkTimeCurrent(result, duration);
        }
    }

    @Override
    public void setToolbarEnabled(boolean visible) {
        if (!isKeyboardShowing()) {
            return;
        }
        KeyboardUtils.hideKeyboard(getActivity(), editorWebView);
        if (!visible) {
            onKeyboardHiding();
            new AsyncTask<Void, Void, Void>() {
                @Override
                public Void doInBackground(Void... params) {
                    // Wait up to two seconds for the keyboard to close before relayouting.
                    boolean keyboardHidden = false;
                    for (int i = 0; i < 20; i++) {
                        SystemClock.sleep(100L);
                        if (!isKeyboardShowing()) {
                            SystemClock.sleep(200L);
                            publishProgress();
                            keyboardHidden = true;
                            break;
                        }
                    }
                    if (!keyboardHidden) {
                        SystemClock.sleep(100L);
                        publishProgress();
                    }
                    SystemClock.sleep(50L);
                    return null;
                }

                @Override
                public void onProgressUpdate(Void... values) {
                    resetLayout(NoteEditorFragment.this);
                }

                @Override
                public void onPostExecute(Void result) {
                    jsBridge.refreshLayout();
                }
            }.executeOnExecutor(ioExecutor2);
        }
    }

    /**
     * Builds a course attachment (type 17). Its label is the knowledge label followed by the name,
     * the first card's id is used when there are cards, and the knowledge URL is built from the
     * server base with course and knowledge ids.
     */
    public Attachment createCourseAttachment(Course course, Knowledge knowledge) {
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(17);
        ForwardCourse forwardCourse = new ForwardCourse();
        forwardCourse.setId(course.id);
        forwardCourse.setName(course.name);
        forwardCourse.setImageurl(course.imageurl);
        forwardCourse.setTeacherfactor(course.teacherfactor);
        List<ForwardCourse> forwardCourses = new ArrayList<>();
        forwardCourses.add(forwardCourse);
        CourseList courseList = new CourseList();
        courseList.setData(forwardCourses);
        ForwardSetting setting = new ForwardSetting();
        setting.setCourse(courseList);
        setting.setChapterid(knowledge.id);
        AttCourse attCourse = new AttCourse();
        attCourse.setforwardCourse(setting);
        attCourse.setKnowledgeId(knowledge.id);
        attCourse.setKnowledgeLogo(course.imageurl);
        attCourse.setKnowledgeLabel(knowledge.label + knowledge.name);
        List<Card> cardList = knowledge.cardList;
        if (cardList != null && !cardList.isEmpty()) {
            attCourse.setCardId(knowledge.cardList.get(0).id);
        }
        attCourse.setKnowledgeUrl(String.format(ServerUrls.BASE_URL
                + "phone/nodedetailcontroller/visitnodedetail?courseId=%s&knowledgeId=%s", course.id, knowledge.id));
        attCourse.setCourseName(course.name);
        attachment.setAtt_course(attCourse);
        return attachment;
    }

    private void fillTitle(EditorData data) {
        // A blank title leaves the page's title alone. Newlines become <br>, so "Line1" newline
        // "Line2" becomes Line1<br>Line2.
        String title = data.getTitle();
        if (!StringUtils3.isBlank(title)) {
            String html = title.replaceAll("\\n", "<br>");
            jsBridge.setEditorTitle(html);
        }
    }

    protected void insertAttachments(List<Attachment> attachments, boolean send) {
        // For SOURCE_QUESTION a non-empty list takes the PPT split. Otherwise each attachment gets
        // a live-status request and is sent with the given flag, and a draft save is scheduled
        // even for an empty list.
        if (sourceType == Codes.SOURCE_QUESTION) {
            if (attachments != null && !attachments.isEmpty()) {
                splitAndUpload(attachments, null);
            }
        } else {
            if (attachments != null && !attachments.isEmpty()) {
                for (Attachment attachment : attachments) {
                    attachmentHelper2.requestLiveStatus(attachment);
                    jsBridge.sendAttachment(attachment, send);
                }
            }
            delayedSave();
        }
    }

    protected void handleUploadResult(final Attachment attachment, final UploadAttachment uploadAttachment) {
        // With a cid, the page is asked after 200 ms whether it holds that attachment. A blank or
        // unparsable answer shows the failure message, enables recording again and sets
        // recordInsertFailed. A valid one releases the recorder, disables recording and passes the
        // upload to the host. Without a cid this last step runs at once.
        if (attachment != null && !StringUtils3.isBlank(attachment.getCid())) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    jsBridge.getOneAnnex(attachment.getCid(), new RequestTask() {
                        @Override
                        public void run(final String result) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (StringUtils3.isBlank(result)) {
                                        ToastUtils2.showMessage(getActivityForAttach(NoteEditorFragment.this),
                                                "录音插入失败,请重新试试");
                                        setRecordingEnabled(true);
                                        attachmentHelper.recordInsertFailed = true;
                                        syncVoiceState(NoteEditorFragment.this);
                                        if (getListener(NoteEditorFragment.this) != null) {
                                            getListener(NoteEditorFragment.this).onEditableChanged(true);
                                        }
                                    } else if (AttachmentParser.parseAttachment(result) == null) {
                                        ToastUtils2.showMessage(getActivityForResult(NoteEditorFragment.this),
                                                "录音插入失败,请重新试试");
                                        attachmentHelper.recordInsertFailed = true;
                                        setRecordingEnabled(true);
                                        syncVoiceState(NoteEditorFragment.this);
                                        if (getListener(NoteEditorFragment.this) != null) {
                                            getListener(NoteEditorFragment.this).onEditableChanged(true);
                                        }
                                    } else {
                                        attachmentHelper.recordInsertFailed = false;
                                        AudioRecordManager.releaseInstance();
                                        setRecordingEnabled(false);
                                        if (getListener(NoteEditorFragment.this) != null) {
                                            getListener(NoteEditorFragment.this).onUploadAttachment(uploadAttachment);
                                        }
                                    }
                                }
                            });
                        }
                    });
                }
            }, 200L);
            return;
        }
        AudioRecordManager.releaseInstance();
        attachmentHelper.recordInsertFailed = false;
        setRecordingEnabled(false);
        if (listener != null) {
            listener.onUploadAttachment(uploadAttachment);
        }
    }

    private void addAlbumItems(List<AlbumItem> mediaList) {
        // Applies preview results from last item to first. opt 1 removes the image at its
        // position; opt 2 replaces it with the new local file under a fresh code.
        if (mediaList != null && !mediaList.isEmpty()) {
            for (int i = mediaList.size() - 1; i >= 0; i--) {
                AlbumItem bean = mediaList.get(i);
                if (bean.getResult() != null) {
                    if (bean.getResult().getOpt() == 1) {//删除
                        if (jsBridge != null) {
                            jsBridge.removeImage(bean.getResult().getPosition());
                        }
                        Logger.info("HtmlEditor", "已删除的图片：" + bean.getResult().getPosition() + "，" + bean.getResult().getUrl());
                    } else if (bean.getResult().getOpt() == 2) {//替换
                        String mediaPath = bean.getMediaPath();
                        if (!StringUtils3.isEmpty(mediaPath)) {
                            if (jsBridge != null) {
                                String code = UUID.randomUUID().toString();
                                NoteImage noteImage = new NoteImage();
                                noteImage.setCode(code);
                                noteImage.setLocalPath(mediaPath);
                                NoteImageDao.getInstance(this.getContext()).save(noteImage);

                                Uri uri = Uri.fromFile(new File(mediaPath));
                                int[] wh = ImageUtils.getImageDimensions(mediaPath);
                                int exifRotation = ImageUtils.getExifRotation(mediaPath);
                                int w, h;
                                // EXIF rotation of 90 or 270 swaps the sides, so a 4000 x 3000
                                // file is inserted as 3000 wide and 4000 high.
                                if (exifRotation == 90 || exifRotation == 270) {
                                    w = wh[1];
                                    h = wh[0];
                                } else {
                                    w = wh[0];
                                    h = wh[1];
                                }
                                jsBridge.updateImage(uri.toString(), noteImage.getCode(), bean.getResult().getPosition(), w, h);
                            }
                            Logger.info("HtmlEditor", "已替换的图片：" + bean.getResult().getPosition() + "，" + mediaPath);
                        }
                    }
                }
            }
        }
    }

    protected void addDalneTiaFiles(List<DalneTiaFile1> dalneTiaFiles, DoneCallback callback) {
        // A token is fetched only when at least one file is convertible or transcodable; otherwise
        // resolveAttachments runs without one. The flag stops further checks after the first
        // match.
        if (dalneTiaFiles != null && !dalneTiaFiles.isEmpty()) {
            ArrayList<Attachment> attachments = new ArrayList<>();
            boolean hasFileBeyondUpload = false;
            for (DalneTiaFile1 dalneTiaFile : dalneTiaFiles) {
                Attachment attachment = ServiceRegistry.getAttachmentConverter().toAttachment(dalneTiaFile);
                if (!hasFileBeyondUpload && attachment.getAtt_dalnetia() != null &&
                        (ServiceRegistry.getAttachmentService().isConvertible(attachment.getAtt_dalnetia()) ||
                                ServiceRegistry.getAttachmentService().isTranscodable(attachment.getAtt_dalnetia()))) {
                    hasFileBeyondUpload = true;
                }
                attachments.add(attachment);
            }
            if (hasFileBeyondUpload) {
                fetchTokenAndResolve(activity, attachments, callback);
            } else {
                resolveAttachments(attachments, null, callback);
            }
        }
    }

    private void addConversations(List<ConversationInfo> conversations) {
        // Conversations become attachments; ones that do not convert are left out, and the rest
        // are added in one call.
        if (conversations != null && !conversations.isEmpty()) {
            ArrayList<Attachment> list = new ArrayList<>();
            for (ConversationInfo conversation : conversations) {
                Attachment attachment = ServiceRegistry.getAttachmentConverter().toAttachment(conversation);
                if (attachment != null) {
                    list.add(attachment);
                }
            }
            addAttachments(list);
        }
    }

    private void addSharedWebPage(Intent intent) {
        // The linker's title, text, image and URL extras become one web-page attachment (type 25).
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("text");
        String logo = intent.getStringExtra("img");
        String url = intent.getStringExtra("linker_url");

        AttWebPage attWebPage = new AttWebPage();
        attWebPage.setTitle(title);
        attWebPage.setContent(content);
        attWebPage.setLogo(logo);
        attWebPage.setUrl(url);

        Attachment attachment = new Attachment();
        attachment.setAttachmentType(25);
        attachment.setAtt_web(attWebPage);

        attachOne(attachment);
    }

    private void addPickedItem(Object object, DoneCallback callback) {
        // Only cloud files and resources are handled; any other queued object is skipped without
        // calling the callback.
        if (object == null) {
            return;
        }
        if (object instanceof DalneTiaFile1) {
            addDalneTiaFile((DalneTiaFile1) object, callback);
        } else if (object instanceof Resource) {
            addResource((Resource) object, callback);
        }
    }

    private void addTopics(ArrayList<Topic> topics) {
        // Each topic is converted and inserted on its own.
        if (topics != null && !topics.isEmpty()) {
            for (Topic topic : topics) {
                attachOne(ServiceRegistry.getAttachmentConverter().toAttachment(topic));
            }
        }
    }

    private void addGroups(ArrayList<Group> groups) {
        // Each group is converted and inserted on its own.
        if (groups != null && !groups.isEmpty()) {
            for (Group group : groups) {
                attachOne(ServiceRegistry.getAttachmentConverter().toAttachment(group));
            }
        }
    }

    private void addNotes(ArrayList<NoteBook> notebooks, ArrayList<Note> notes) {
        // Panels hide first. Notebooks are converted without an account and notes with the current
        // account; null lists are skipped.
        attachmentHelper.hideAllPanels();
        if ((notebooks == null || notebooks.isEmpty()) && (notes == null || notes.isEmpty())) {
            // do nothing
        } else {
            if (notebooks != null) {
                for (NoteBook notebook : notebooks) {
                    attachOne(ServiceRegistry.getAttachmentConverter().toAttachment(notebook));
                }
            }
            if (notes != null) {
                Account account = AccountManager.getInstance().getAccount();
                for (Note note : notes) {
                    attachOne(ServiceRegistry.getAttachmentConverter().toAttachment(getActivity(), note, account));
                }
            }
        }
    }

    /**
     * Set in onAttach. Every static activity getter in this class returns this field.
     */
    public FragmentActivity activity;
    public int hostFlag;

    /**
     * Messages the host activity sends through its MessageBus: 14720 carries the cloud-disk
     * files picked in the web layer, which are added to the note like picked files.
     */
    public MessageReceiver activityResultListener = new MessageReceiver() {
        @Override
        public void onMessage(Activity host, int what, Bundle bundle) {
            // Message 14720 carries cloud-disk files as a string, parsed with the current account
            // and added without a callback.
            if (what == 14720 && bundle != null) {
                ArrayList<DalneTiaFile1> files = DalneTiaUtils.parseDalneTiaFileList(bundle.getString("value"),
                        AccountManager.getInstance().getAccount());
                addDalneTiaFiles(files, null);
            }
        }
    };

    public GroupSelectorHelper.GroupSelectionCallback groupSelectListener = new GroupSelectorHelper.GroupSelectionCallback() {
        // Groups, topics and folders are copied into new lists before being added. Folders are
        // matched against moveGroups.
        @Override
        public void onSelectionResult(List<Group> groups, List<Topic> topics, List<TopicFolder> topicFolders,
                                      List<Group> moveGroups) {
            if (groups != null) {
                addGroups(new ArrayList<>(groups));
            }
            if (topics != null) {
                addTopics(new ArrayList<>(topics));
            }
            if (topicFolders != null) {
                addTopicFolders(new ArrayList<>(topicFolders), moveGroups);
            }
        }

        @Override
        public void onGroupsSelected(List<Group> groups) {
            if (groups != null) {
                addGroups(new ArrayList<>(groups));
            }
        }
    };

    protected void refreshGroupSelection() {
        // Registers groupSelectListener with the shared group selector.
        GroupSelectorHelper.getInstance().setGroupCallback(groupSelectListener);
    }

    public static FragmentActivity getActivityForNote(NoteEditorFragment fragment) {
        return fragment.activity;
    }

    public static FragmentActivity getActivityForToast(NoteEditorFragment fragment) {
        return fragment.activity;
    }

    public static FragmentActivity getActivityForPicker(NoteEditorFragment fragment) {
        return fragment.activity;
    }

    public static FragmentActivity getActivityForClose(NoteEditorFragment fragment) {
        return fragment.activity;
    }

    public static FragmentActivity getActivityForTip(NoteEditorFragment fragment) {
        return fragment.activity;
    }

    public static FragmentActivity getActivityForSend(NoteEditorFragment fragment) {
        return fragment.activity;
    }

    public static FragmentActivity getActivityForFile(NoteEditorFragment fragment) {
        return fragment.activity;
    }

    public static FragmentActivity getActivityForRequest(NoteEditorFragment fragment) {
        return fragment.activity;
    }

    public static FragmentActivity getActivityForAttach(NoteEditorFragment fragment) {
        return fragment.activity;
    }

    public static FragmentActivity getActivityForResult(NoteEditorFragment fragment) {
        return fragment.activity;
    }

    public static FragmentActivity getLoadingActivity(NoteEditorFragment fragment) {
        return fragment.activity;
    }

    public static FragmentActivity hostActivityOf(NoteEditorFragment fragment) {
        return fragment.activity;
    }

    public static FragmentActivity getRecordViewContext(NoteEditorFragment fragment) {
        return fragment.activity;
    }

    public static FragmentActivity getServiceContext(NoteEditorFragment fragment) {
        return fragment.activity;
    }

    public static FragmentActivity getScreenContext(NoteEditorFragment fragment) {
        return fragment.activity;
    }

    public static FragmentActivity getMarginContext(NoteEditorFragment fragment) {
        return fragment.activity;
    }

    public static FragmentActivity getStatusBarContext(NoteEditorFragment fragment) {
        return fragment.activity;
    }

    public static FragmentActivity getBottomOffsetContext(NoteEditorFragment fragment) {
        return fragment.activity;
    }

    public static FragmentActivity getStatusContext(NoteEditorFragment fragment) {
        return fragment.activity;
    }

    public static FragmentActivity getTopOffsetContext(NoteEditorFragment fragment) {
        return fragment.activity;
    }

    public static FragmentActivity getBottomContext(NoteEditorFragment fragment) {
        return fragment.activity;
    }

    public static FragmentActivity getWidthContext(NoteEditorFragment fragment) {
        return fragment.activity;
    }

    public static FragmentActivity getHeightContext(NoteEditorFragment fragment) {
        return fragment.activity;
    }

    public static void setMarkRecordView(NoteEditorFragment fragment, FloatRecordView view) {
        fragment.markRecordView = view;
    }

    public static void setWindowManager(NoteEditorFragment fragment, WindowManager windowManager) {
        fragment.windowManager = windowManager;
    }

    public static WindowManager getFloatWindowManager(NoteEditorFragment fragment) {
        return fragment.windowManager;
    }

    public static void setFloatLayoutParams(NoteEditorFragment fragment, WindowManager.LayoutParams params) {
        fragment.layoutParams = params;
    }

    public static WindowManager.LayoutParams getFloatLayoutParams(NoteEditorFragment fragment) {
        return fragment.layoutParams;
    }

    public static void setFloatViewX(NoteEditorFragment fragment, int x) {
        fragment.floatViewX = x;
    }

    public static void setFloatViewY(NoteEditorFragment fragment, int y) {
        fragment.floatViewY = y;
    }

    public static View getEditorRootView(NoteEditorFragment fragment) {
        return fragment.rootView;
    }

    public static int getFooterHeight(NoteEditorFragment fragment) {
        // Returns 0 when there is no footer view.
        return fragment.footerView == null ? 0 : fragment.footerView.getHeight();
    }

    public static int getAvailableHeight(NoteEditorFragment fragment) {
        // Returns the laid-out height stored by onLayoutChange.
        return fragment.keyboardHeight;
    }

    public static void setTouchX(NoteEditorFragment fragment, float x) {
        fragment.touchX = x;
    }

    public static void setTouchY(NoteEditorFragment fragment, float y) {
        fragment.touchY = y;
    }

    public static float getTouchX(NoteEditorFragment fragment) {
        return fragment.touchX;
    }

    public static float getTouchY(NoteEditorFragment fragment) {
        return fragment.touchY;
    }

    public static float getLastTouchX(NoteEditorFragment fragment) {
        return fragment.lastTouchX;
    }

    /**
     * A new touch starts a new drag from where the finger went down.
     */
    public static void resetDragState(NoteEditorFragment fragment) {
        fragment.lastX = fragment.touchX;
        fragment.lastY = fragment.touchY;
    }

    public static boolean isEditorFocused(NoteEditorFragment fragment) {
        // False while the WebView does not exist yet or lacks focus; the tap check in the touch
        // listener depends on it.
        return fragment.editorWebView != null && fragment.editorWebView.hasFocus();
    }

    public static boolean isEditable(NoteEditorFragment fragment) {
        return fragment.editable;
    }

    public static boolean isAccountReady(NoteEditorFragment fragment) {
        // Checks only that AccountManager has an account.
        return AccountManager.getInstance().getAccount() != null;
    }

    public static ArrayList<Attachment> getForwardAttachments(NoteEditorFragment fragment) {
        return fragment.attachments;
    }

    public static AttachmentCache getAttachmentCache(NoteEditorFragment fragment) {
        return AttachmentCache.getInstance();
    }

    public static EditorListener getListener(NoteEditorFragment fragment) {
        return fragment.listener;
    }

    public static EditorData getEditorData2(NoteEditorFragment fragment) {
        return fragment.editorData;
    }

    public static EditorData editorDataOf(NoteEditorFragment fragment) {
        return fragment.editorData;
    }

    public static ArrayList<Object> getPendingItems(NoteEditorFragment fragment) {
        return fragment.mPendingItems;
    }

    public static DoneCallback getNextUploadCallback(NoteEditorFragment fragment) {
        return fragment.mAttachCallback;
    }

    public static String getPendingMode(NoteEditorFragment fragment) {
        return fragment.pendingMode;
    }

    public static void setLastContent(NoteEditorFragment fragment, String content) {
        fragment.lastContent = content;
    }

    public static int[][] getCropRegions(NoteEditorFragment fragment) {
        return fragment.classRanges;
    }

    public static void setCropRegions(NoteEditorFragment fragment, int[][] regions) {
        fragment.classRanges = regions;
    }

    public static String getEditableText(NoteEditorFragment fragment) {
        return fragment.pendingContent;
    }

    public static void setPendingContent(NoteEditorFragment fragment, String content) {
        fragment.pendingContent = content;
    }

    public static CustomerDialog getInputDialog(NoteEditorFragment fragment) {
        return fragment.progressDialog;
    }

    public static void applyRichTextActionFor(NoteEditorFragment fragment, int style, boolean apply) {
        fragment.applyRichTextAction(style, apply);
    }

    /**
     * The editor answered whether it already has content; the picture is inserted with that answer.
     */
    public static void handleBooleanResult(NoteEditorFragment fragment, boolean succeeded, List list, boolean original) {
        // A null list is skipped.
        if (list != null) {
            fragment.insertPictures(succeeded, list, original);
        }
    }

    public static boolean isContinuousRecognition(NoteEditorFragment fragment) {
        // Continuous recognition is the same state as isLocked.
        return fragment.isLocked;
    }

    public static void restartRecognition(NoteEditorFragment fragment, int position) {
        // Starts a fresh recognizer session at the given position.
        fragment.startVoiceRecognition(position);
    }

    public static void continueRecognition(NoteEditorFragment fragment) {
        // Stops listening and releases the recognition state through onRelease.
        SpeechRecognizerHelper.getInstance().stopListening();
        fragment.onRelease();
    }

    public static void handleSpeechError(NoteEditorFragment fragment, SpeechError speechError) {
        fragment.onSpeechError(speechError);
    }

    public static void refreshLayoutDelayed(NoteEditorFragment fragment) {
        fragment.refreshEditor();
    }

    public static void updateVoiceStateDelayed(NoteEditorFragment fragment) {
        syncVoiceState(fragment);
    }

    public static void afterForwardPictures(NoteEditorFragment fragment) {
        fragment.insertPendingContent();
    }

    public static void refreshAfterDelay(NoteEditorFragment fragment) {
        fragment.insertForwardAttachments();
    }

    public static void afterStopCallback(NoteEditorFragment fragment) {
        if (fragment.listener != null) {
            fragment.listener.onStop();
        }
    }

    public static void updateLayout(NoteEditorFragment fragment) {
        fragment.resetContainerHeight();
    }

    public static void resetLayout(NoteEditorFragment fragment) {
        fragment.resetContainerHeight();
    }

    public static void restoreFocus(NoteEditorFragment fragment) {
        if (fragment.jsBridge != null) {
            fragment.jsBridge.restoreRange();
        }
    }

    public static void onEditorLoaded(NoteEditorFragment fragment) {
        // Marks the content as loaded and inserts pending HTML, forwarded pictures and
        // attachments.
        fragment.isDataLoaded = true;
        fragment.insertPendingContent();
    }

    public static void resetLoadingState(NoteEditorFragment fragment) {
        fragment.loadingShown = false;
    }

    public static void uploadVideo(NoteEditorFragment fragment, Attachment attachment) {
        // Builds the upload with this editor's id and starts it at once.
        ServiceRegistry.getUploadManager().upload(fragment.createUploadAttachment(attachment));
    }

    public static UploadAttachment toUploadAttachment(NoteEditorFragment fragment, Attachment attachment) {
        return fragment.createUploadAttachment(attachment);
    }

    /**
     * Uploads one queued batch and then asks the callback for the next one.
     */
    public static void uploadQueued(NoteEditorFragment fragment, List batch, QueueCallback callback) {
        // Items other than UploadAttachment or Attachment are skipped. Attachments are wrapped
        // with this editor's id first.
        for (Object item : batch) {
            if (item instanceof UploadAttachment) {
                ServiceRegistry.getUploadManager().upload((UploadAttachment) item);
            } else if (item instanceof Attachment) {
                ServiceRegistry.getUploadManager().upload(fragment.createUploadAttachment((Attachment) item));
            }
        }
        if (callback != null) {
            callback.onNext();
        }
    }

    protected UploadAttachment createUploadAttachment(Attachment attachment) {
        // Tags the upload with this editor's id and FROM_EDITOR, so the upload callbacks accept
        // it.
        UploadAttachment uploadAttachment = new UploadAttachment();
        uploadAttachment.setAttachment(attachment);
        uploadAttachment.setAttachmentType(attachment.getAttachmentType());
        uploadAttachment.setId(editorData.getId());
        uploadAttachment.setFrom(Codes.FROM_EDITOR);
        return uploadAttachment;
    }

    protected void stopAudio() {
        // Stops the attachment the shared audio player is currently playing, if any.
        Attachment audio = ServiceRegistry.getAudioPlayer().getCurrentAttachment();
        if (audio != null) {
            ServiceRegistry.getAudioPlayer().stop(audio);
        }
    }

    protected void refreshEditor() {
        if (jsBridge != null) {
            jsBridge.refreshLayout();
        }
    }

    private void releaseEditor() {
        // Used when the editor is left or submitted: removes the bubble and stops playback.
        removeFloatView();
        stopAudio();
    }

    /**
     * After inserts the note is saved as a draft (mode 2, the timed draft save).
     */
    private void restoreState() {
        fetchAndSaveEditorData(2);
    }

    private void updateSaveState() {
        // Passes hasDraft to the host.
        if (listener != null) {
            listener.onDraftChanged(hasDraft);
        }
    }

    private void updateToolbarState() {
        // The icon follows isKeyboardShown.
        if (attachmentHelper != null) {
            attachmentHelper.updateKeyboardIcon(isKeyboardShowing());
        }
    }

    private void refreshContent() {
        refreshEditor();
    }

    private void checkContentChanged() {
        // Action 0 without forcing a save.
        checkContentChange(0, false);
    }

    private void onEditorContentReady() {
        // Same steps as onEditorLoaded.
        isDataLoaded = true;
        insertPendingContent();
    }

    private void onEditorPageLoaded() {
        // Hides the loading tip once the page has finished loading.
        loadingShown = false;
        if (tvLoadingTip != null) {
            tvLoadingTip.setVisibility(View.GONE);
        }
    }

    /**
     * A picture taken with the camera is newer than the last recent picture offered, so the
     * recent-picture popup does not offer it again.
     */
    private void resetAlbumItems() {
        if (attachmentHelper != null) {
            attachmentHelper.saveLastPictureTime(System.currentTimeMillis());
        }
    }

    private void refreshAttachmentViews() {
        if (attachmentHelper != null) {
            attachmentHelper.hideAllPanels();
        }
    }

    /**
     * Pictures of the note are previewed as they are: no editing and no extra options.
     */
    protected void setPreviewConfigs(ArrayList<AlbumItem> items) {
        for (AlbumItem item : items) {
            PreviewConfig config = new PreviewConfig();
            config.setEdit(0);
            config.setShowOpt(0);
            item.setConfig(config);
        }
    }

    private boolean canStartVoice() {
        // Voice can start only when both the fragment and the toolbar allow recording.
        return canRecord && attachmentHelper != null && attachmentHelper.canRecord;
    }

    public boolean isPanelShowing() {
        // True whenever the toolbar's panelMode differs from PANEL_NONE.
        return attachmentHelper != null && attachmentHelper.panelMode != OperationBottomFragment.PANEL_NONE;
    }

    public boolean isKeyboardShowing() {
        return isKeyboardShown;
    }

    protected void onKeyboardHiding() {
        isKeyboardShown = false;
    }

    public boolean isFooterHidden() {
        // A missing footer counts as hidden.
        return footerView == null || footerView.getVisibility() != View.VISIBLE;
    }

    public void setRecordingEnabled(boolean enabled) {
        // Keeps the fragment's and the toolbar's canRecord values the same.
        canRecord = enabled;
        if (attachmentHelper != null) {
            attachmentHelper.canRecord = enabled;
        }
    }

    /**
     * The floating record bubble opens the record page of the recording in progress.
     */
    private void onRecordViewClicked(String recordId) {
        Bundle bundle = new Bundle();
        bundle.putString("recordId", recordId);
        ServiceRegistry.getRecordPageLauncher().open(bundle);
    }

    public void stopRecordFloatView() {
        // Stops this session's recording and removes the bubble.
        stopFloatRecord();
        removeFloatView();
    }

    @Override
    public void onRecordingBegin() {
        if (listener != null) {
            listener.onDraftChanged(true);
        }
    }

    @Override
    public void onCheckboxChanged(boolean selected) {
        applyRichTextAction(R.string.note_richtext_checkbox, true);
    }

    @Override
    public void onVideoPlayRequested(Attachment attachment, long duration) {
        ServiceRegistry.getAttachmentService().openAttachment(getActivity(), attachment);
    }

    @Override
    public void onVoiceItemUpdated(String path, int start, String title) {
        evaluateScript(path, start);
    }

    @Override
    public void onVideoClicked(String url) {
        if (editorData == null || editorData.getAttachmentList() == null) {
            return;
        }
        for (Attachment attachment : editorData.getAttachmentList()) {
            if (StringUtils3.isEqual(attachment.getCid(), url)) {
                ServiceRegistry.getVoicePlayer().play(attachment);
                return;
            }
        }
    }

    @Override
    public void onCursorMoved(int offsetX) {
        if (jsBridge != null) {
            jsBridge.scrollToCursor();
        }
    }

    /**
     * Opens a course task page in the web viewer; the page answers with the created task as
     * "attachmentList" (request 65320).
     */
    protected void openCourseTaskPage(String url) {
        // Uses the same web-viewer parameters as openQuizWebView.
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Bundle bundle = new Bundle();
        bundle.putParcelable("webViewerParams", params);
        ServiceRegistry.getWebRouter().openWebViewer(getActivity(), this, bundle, 65320);
    }

    private String currentPuid() {
        // Assumes an account is present; a null account would make this call fail.
        return AccountManager.getInstance().getAccount().getPuid();
    }

    protected void openNoteTask() {
        // The chosen note returns as NOTE_REQUEST and is inserted by addNotes.
        NoteLauncher.openPictureChooser(activity, this, 0, NOTE_REQUEST, null, 0, 0);
    }

    protected void openGroupList() {
        // Groups and topics come back through groupSelectListener.
        openSharePicker();
    }

    protected void openQaTask() {
        // Opens the quiz page, which needs courseId or classId.
        openQuizWebView();
    }

    protected void openMyTask() {
        // Opens the resource picker, which answers as request 65361.
        openChoiceModel();
    }

    /**
     * The picked conversations come back through the key-value store (request 65317).
     */
    protected void openChatGroup() {
        // The picker answers as request 65317.
        Bundle bundle = new Bundle();
        bundle.putBoolean("choiceModel", true);
        ServiceRegistry.getChatService().startPickPerson(activity, this, bundle, 65317);
    }

    protected void openDalneTia() {
        // Same picker and callback as openVideoPicker.
        ServiceRegistry.getCourseRouter().openFilePicker(activity, this, CLOUD_REQUEST, mPictureCallback);
    }

    protected void openLiveTask() {
        // Uses the same checks as openMoreAttachments.
        openMoreAttachments();
    }

    /**
     * The picked place comes back as an attachment list (request 65360).
     */
    protected void openLocationTask() {
        // The map screen's picked place returns as an attachment list (request 65360).
        startActivityForResult(new Intent(getContext(), MyLocationMapActivity.class), 65360);
    }

    protected void openLinkerTask() {
        // The linker's result returns as SHARE_REQUEST and becomes a web-page attachment.
        startActivityForResult(new Intent(getContext(), NoteLinkerActivity.class), SHARE_REQUEST);
    }

    protected void openMicroCourse() {
        // Opens the micro-course list in choice mode with empty preselections. The chosen items
        // return as ATTACH_LIST_REQUEST.
        Bundle bundle = new Bundle();
        bundle.putBoolean("choiceModel", true);
        bundle.putStringArrayList("mSelectedFixedItemList", new ArrayList<String>());
        bundle.putParcelableArrayList("selectedItems", new ArrayList<Parcelable>());
        app.lifecycle.FragmentLauncher.startFragmentForResult(this, MicroCourseListFragment.class, bundle, ATTACH_LIST_REQUEST);
    }

    protected void openGradeTask() {
        // The URL template from ApiUrls is filled with course, class and account values in the
        // order the template expects.
        openCourseTaskPage(String.format(ApiUrls.createTaskGradeUrl(), courseId, classId, 1, currentPuid(), "", 1));
    }

    protected void openExaminationTask() {
        openCourseTaskPage(String.format(ApiUrls.examTchUrl(), courseId));
    }

    protected void openVoteTask() {
        openQuickVote();
    }

    protected void openPreemptiveAnswer() {
        openCreateTaskAnswer();
    }

    protected void openStudentFeedback() {
        openCourseTaskPage(ApiUrls2.getFeedbackUrl(courseId, classId, currentPuid()));
    }

    protected void openClassTimer() {
        openCourseTaskPage(ApiUrls2.getTimerUrl(courseId, classId));
    }

    protected void openPersonPicker() {
        openCourseTaskPage(String.format(ApiUrls.selectPersonUrl(), courseId, classId, 1, currentPuid(), "", 1));
    }

    protected void openDiscussTask() {
        openCourseTaskPage(String.format(ApiUrls.discussPageUrl(), courseId, classId, currentPuid(), 2, "", 1));
    }

    protected void openVoteQuestion() {
        openCourseTaskPage(String.format(ApiUrls.preAddQuestionCourseUrl(), courseId, classId, currentPuid(),
                AccountManager.getInstance().getAccount().getUid(), 1, 0));
    }

    protected void openMissions() {
        // Opens the mission editor for this course and class with mode 0 and from 0. The result
        // returns as ATTACH_LIST_REQUEST.
        Bundle args = new Bundle();
        args.putInt("mode", 0);
        args.putInt("from", 0);
        args.putString("courseId", courseId);
        args.putString("classId", classId);
        app.lifecycle.FragmentLauncher.startFragmentForResult(this, GroupMissionEditFragment.class, args, ATTACH_LIST_REQUEST);
    }

    protected void openChapterPicker() {
        // Opens the chapter picker through selectKnowledge.
        selectKnowledge();
    }

    protected void openDatumTask() {
        openCourseTaskPage(String.format(ApiUrls.createTaskDataUrl(), courseId, classId, 1, currentPuid()));
    }

    protected void openHomeworkTask() {
        openCourseTaskPage(CourseUrls.workLibListUrl(courseId, classId, 1));
    }

    protected void openWhiteBoardTask() {
        openCourseTaskPage(CourseUrls.addWhiteboardUrl(courseId, classId));
    }

    protected void openNoticeTask() {
        openCourseTaskPage(ApiUrls.getNoticeUrl(courseId, classId));
    }

    protected void openTeachResLib() {
        openClassCourse();
    }

    protected void openTestMission() {
        // The page answers through request 65320 like the other course task pages.
        openCourseTaskPage(String.format(ApiUrls.testMissionUrl(), courseId, classId, currentPuid()));
    }
}
