package app.note.editor;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.libhtmleditor.R;
import com.elnoren.libhtmleditor.widget.EditorWebView;
import com.elnoren.libhtmleditor.widget.RecordBarView;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.attachment.model.AttRedPacket;
import com.elnoren.mobile.chat.RedPacketForPay;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.note.Note;
import com.elnoren.record.view.RecordRecognizeView;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.to.TData;
import com.google.gson.reflect.TypeToken;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import json.gson.GsonProvider;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.lifecycle.MessageBus;
import json.JsonParser;
import app.core.util.KeyboardUtils;
import app.network.Resource2;
import app.cache.RequestTask;
import editor.cache.EditorDataStore;
import editor.holder.NoteImageHolder;
import editor.holder.NoteImagePositionHolder;
import app.editor.html.CommonHtmlEditorManager;
import app.editor.html.DraftManager;
import app.editor.html.ForwardSelectionHolder;
import app.editor.html.LiveStatusManager;
import app.editor.html.PptActiveNumLoader;
import app.attachment.NoteImageListener;
import app.attachment.UploadCallback;
import app.audio.AudioStateCallback;
import app.search.ui.BaseFragment2;
import app.base2.Codes;
import app.base2.ThreadPools;
import app.registry.ServiceRegistry;
import app.voice.AudioRecordManager;
import app.speech.SpeechRecognizerHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteEditorFragment extends BaseFragment2 implements UploadCallback, EditorCallback,
        OperationBottomFragment.OperationListener, LiveStatusManager.LiveStatusListener,
        View.OnClickListener, RecordRecognizeView.RecognizeListener, NoteImageListener, ForwardSelectionHolder.ForwardSelectionCallback {
    public static final int CLOUD_REQUEST = 65319;
    public static final int ATTACH_LIST_REQUEST = 65320;
    public static final String KEY_RELEASE_ID = "releateId";

    //已读草稿
    public static final String KEY_IS_READ_NOTE_DRAFT = "isReadNoteDraft";

    public static final String KEY_USE_NEW_EDITOR = "useNewEditor";
    public static final String KEY_PICTURE_LIST = "pictureList";
    public static final String KEY_CONTENT = "content";

    public static final String KEY_TEACH_PLAN_ID = "teachPlanId";
    public static final int NOTE_REQUEST = 65318;
    public static final int MSG_AUTO_SAVE = 65368;
    public static final int MSG_RESTORE_FOCUS = 65369;
    public static Executor defaultExecutor = ThreadPools.createExecutor();
    public static Executor secondaryExecutor = ThreadPools.createExecutor();
    public static String cachedFolder = null;
    /**
     * The limit is static and mutable, so changing it affects every instance.
     */
    public static int maxPictureCount = 20;
    public static int SHARE_REQUEST = 65335;

    public String courseId;
    public String classId;
    public Long draftId;

    public RecordBarView recordBar;
    public EditorJsInterface jsInterface;
    public View contentView;
    public String pendingMode;
    public float density;
    public float lastTouchY;
    public boolean limitPictureCount;
    public boolean releaseMediaService;
    public boolean forwardCallbackSet;
    public String audioPath;
    public String mTeachPlanId;

    public EditorWebView editorWebView;
    public View rootView;
    public HtmlEditorBridge jsBridge;
    public EditorDataStore attachmentLoader;
    public OperationBottomFragment attachmentHelper;
    public int cursorPos;

    public EditorData editorData;
    public EditorListener listener;
    public ToolbarState toolbarState;
    public TextView titleView;
    public View emptyView;
    public LinearLayout bottomBar;
    public LiveStatusManager attachmentHelper2;
    public CustomerDialog progressDialog;
    public String draftContent;
    public int keyboardHeight = 0;

    public int lastPlayPosition = -1;
    public boolean isLocked = false;
    public boolean isActive = true;

    public interface ToolbarState {
        boolean canSave();

        boolean canRecord();

        boolean canPreview();
    }

    public AudioStateCallback recordListener = new AudioStateCallback() {
        @Override
        public void onProgressChanged(int duration, int currentPosition) {

        }

        @Override
        public void onStateChanged() {
            // Only the no-argument state change is handled; the error/progress variant is ignored.
            syncVoiceState(NoteEditorFragment.this);

        }
    };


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

        void insertText(int language, String str);
    }

    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // An auto-save message only marks the fragment active again. onPause clears any
                // pending ones.
                case MSG_AUTO_SAVE:
                    isActive = true;
                    break;
            }
        }
    };

    public int pendingIndex = -1;

    public DoneCallback mAttachCallback = new DoneCallback() {
        @Override
        public void execute2() {
            // Each call takes one pending item off the front and hands it on with the next upload
            // callback. Repeated calls drain the queue one item at a time. An empty or null queue
            // does nothing.
            if ((getPendingItems(NoteEditorFragment.this) != null) && (!getPendingItems(NoteEditorFragment.this).isEmpty())) {
                addPickedItem(NoteEditorFragment.this, getPendingItems(NoteEditorFragment.this).remove(0), getNextUploadCallback(NoteEditorFragment.this));
            }
        }
    };

    public int floatViewY = -1;

    public interface DoneCallback {
        void execute2();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        List list = new ArrayList<>();
        // Codes 62241 and 62242 come from the camera and the picker. They fill the local list,
        // which falls through to the shared album-insert path at the end. Every other code is
        // handled in place, and the else branch below reaches the shared path.
        if (requestCode != 62241 && requestCode != 62242) {
            if (requestCode == 62244) {
                if (resultCode == -1 && intent != null) {
                    Bundle bundleExtra = intent.getBundleExtra("data");
                    if (bundleExtra != null) {
                        addDalneTiaFiles((List) bundleExtra.getParcelableArrayList("selectedCloudList"), (DoneCallback) null);
                    }
                }
            } else if (requestCode == 62247) {
                if (resultCode == -1 && intent != null) {
                    ArrayList parcelableArrayListExtra = intent.getParcelableArrayListExtra("data");
                    if (parcelableArrayListExtra != null && !parcelableArrayListExtra.isEmpty()) {
                        addAttachments(ServiceRegistry.getUploadManager().toAttachments(parcelableArrayListExtra));
                    } else {
                        ToastUtils2.showToast(getContext(), "\u9009\u62e9\u6587\u4ef6\u5931\u8d25!");
                    }
                }
            } else if (requestCode == 65317) {
                if (resultCode == -1 && intent != null) {
                    // The selection travels through the shared data cache rather than the intent.
                    // It is removed right away, so a later result cannot pick up a stale list.
                    ArrayList selectedList = (ArrayList) ServiceRegistry.getDataCache().get("listSelected");
                    ServiceRegistry.getDataCache().remove("listSelected");
                    if (selectedList == null || selectedList.isEmpty()) {
                        // An empty selection returns early, which skips refreshAttachmentViews at
                        // the end.
                        return;
                    }
                    addConversations(selectedList);
                }
            } else if (requestCode == 65320) {
                if (resultCode == -1 && intent != null) {
                    addAttachments(intent.getParcelableArrayListExtra("attachmentList"));
                }
            } else if (requestCode == 65346) {
                if (resultCode == -1 && intent != null) {
                    Attachment parcelableExtra = (Attachment) intent.getParcelableExtra("attachment");
                    if (parcelableExtra != null) {
                        AttRedPacket attRedPacket = parcelableExtra.getAtt_red_packet();
                        if (attRedPacket != null && attRedPacket instanceof RedPacketForPay) {
                            RedPacketForPay pay = (RedPacketForPay) attRedPacket;
                            try {
                                // The pay params arrive URL-encoded and are decoded before the
                                // attachment is added. If decoding fails, the params stay as they
                                // were.
                                pay.setParams(URLDecoder.decode(pay.getParams(), "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        addAttachmentItem(parcelableExtra);
                    }
                }
            } else if (requestCode == 65348 && intent != null) {
                if (resultCode == -1) {
                    ArrayList parcelableArrayListExtra = intent.getParcelableArrayListExtra("selectedItems");
                    if (parcelableArrayListExtra != null) {
                        enqueueAttachments((List) parcelableArrayListExtra);
                    }
                }
            } else if (requestCode == 65331) {
                if (resultCode == -1) {
                    // This branch does not check intent for null, unlike most branches here.
                    addUriAttachment(intent.getData());
                }
            } else if (requestCode == 65332) {
                if (resultCode == -1) {
                    // Same as above. A missing "video_uri" extra would make Uri.parse fail.
                    addUriAttachment(Uri.parse(intent.getStringExtra("video_uri")));
                }
            } else if (requestCode == 62246) {
                if (resultCode == -1 && intent != null) {
                    addAttachmentItem((Attachment) intent.getParcelableExtra("attachment"));
                }
            } else if (requestCode == 65360) {
                if (resultCode == -1 && intent != null) {
                    ArrayList parcelableArrayListExtra = intent.getParcelableArrayListExtra("attachmentList");
                    if (parcelableArrayListExtra != null && !parcelableArrayListExtra.isEmpty()) {
                        for (Attachment attachment : (ArrayList<Attachment>) parcelableArrayListExtra) {
                            addAttachmentItem(attachment);
                        }
                    }
                }
            } else if (requestCode == SHARE_REQUEST) {
                if (resultCode == -1 && intent != null) {
                    addSharedWebPage(intent);
                }
            } else if (requestCode == 65361) {
                if (resultCode == -1 && intent != null) {
                    ArrayList parcelableArrayListExtra = intent.getParcelableArrayListExtra("attachmentList");
                    if (parcelableArrayListExtra != null && !parcelableArrayListExtra.isEmpty()) {
                        for (Attachment attachment : (ArrayList<Attachment>) parcelableArrayListExtra) {
                            addAttachmentItem(attachment);
                        }
                    }
                }
            } else if (requestCode == 65315) {
                if (resultCode == -1) {
                    List serializableExtra = (List) intent.getSerializableExtra("selectedBmp");
                    if (serializableExtra != null && !serializableExtra.isEmpty()) {
                        addAlbumItems(serializableExtra);
                    }
                }
            } else if (requestCode == 65318 && intent != null) {
                if (resultCode == -1) {
                    Note parcelableExtra = (Note) intent.getParcelableExtra("note");
                    if (parcelableExtra != null) {
                        ArrayList<Note> notes = new ArrayList<>();
                        notes.add(parcelableExtra);
                        // A single picked note is wrapped in a one-element list. The first
                        // argument is passed as null.
                        addNotes((ArrayList) null, notes);
                    }
                }
            } else if (requestCode == 61217 && resultCode == -1 && intent != null) {
                try {
                    String stringExtra = intent.getStringExtra("value");
                    // A missing or malformed "value" throws here and is caught below, so nothing
                    // is added.
                    JSONObject object = new JSONObject(stringExtra);
                    // Only payloads tagged as attachments are parsed. Other typeflags are ignored.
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
                if (resultCode == -1) {
                    // Nothing here checks intent for null. A result of -1 without an intent would
                    // throw at this line.
                    JCameraResult parcelableExtra = (JCameraResult) intent.getParcelableExtra("data");
                    if (parcelableExtra != null) {
                        int optMode = parcelableExtra.getOptMode();
                        // Mode 1 delivers images and mode 2 delivers a video. Any other mode adds
                        // nothing.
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
                            // Only the last captured image is saved and media-scanned.
                            saveAndScanFile(new File(imageUris.get(imageUris.size() - 1).getSchemeSpecificPart()));
                        } else if (optMode == 2) {
                            Uri videoUri = parcelableExtra.getVideoUri();
                            resetAlbumItems();
                            addUriAttachment(videoUri);
                        }
                    }
                }
            } else if (requestCode == 62242 && resultCode == -1) {
                // This replaces the local list, so a null extra skips the insert through the null
                // check below.
                list = (List) intent.getSerializableExtra("selectedBmp");
            }
            if (list != null && !list.isEmpty()) {
                if (limitPictureCount) {
                    // The selection is copied so the observer works on its own list.
                    List selectedItems = new ArrayList<>(list);
                    // The current image list comes back asynchronously as a JSON array of strings.
                    // Its length is the number of pictures already in the note, and the cap is
                    // checked against it. The observer is bound to this fragment's lifecycle.
                    jsBridge.getImageList().observe(this, new Observer<String>() {
                        @Override
                        public void onChanged(@Nullable String json) {
                            if (!StringUtils3.isEmpty(json)) {
                                int size = ((ArrayList) GsonProvider.get().fromJson(json, new TypeToken<ArrayList<String>>() {}.getType()))
                                        .size();
                                // Videos are always kept. A picture is kept only while the
                                // pictures already in the editor plus those counted so far stay
                                // under maxPictureCount. For example, with size 18 and a limit of
                                // 20, the first two pictures are kept and any later ones are
                                // dropped.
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
                                        if (size + pictureCount < NoteEditorFragment.maxPictureCount) {
                                            items.add(albumItem);
                                        }
                                        // pictureCount counts every selected picture, including
                                        // dropped ones, so the check below can tell when the
                                        // selection went past the limit.
                                        pictureCount++;
                                    }
                                } else {
                                    pictureCount = 0;
                                }
                                // This check uses ">" while the keep test uses "<". Reaching
                                // exactly the limit therefore shows no toast. Both branches insert
                                // only the filtered items.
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
        // This runs after every result except the early returns above.
        refreshAttachmentViews();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachmentHelper2 = new LiveStatusManager(context);
        attachmentHelper2.setListener(this);
        // Registration here pairs with unregister in onDetach. Keeping both in the attach/detach
        // pair avoids a double register.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onRecordResume() {
        if (attachmentHelper != null) {
            attachmentHelper.stopVoiceRecording();
        }
    }

    @Override
    public void onRecordStop() {
        // While recognition holds the lock, stop ends it. Otherwise stop falls back to the
        // long-press path, which may start it.
        if (isLocked) {
            stopVoiceRecognition();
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
        // Leaving the layout resets all recording UI. This clears the lock, disables the panel,
        // removes the float view, stops audio and resets the bar.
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
        checkRecordFloatView();
        updateRecordingState(true);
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
            // A recording owned by another session blocks this one. The owner is compared through
            // the record key against this helper's sessionId.
            if (attachmentHelper != null && !StringUtils3.equals(attachmentHelper.sessionId, AudioRecordManager.getRecordKey())) {
                ToastUtils2.showToast(activity, "有其他录音正在进行");
                return;
            }
        }
        // Recognition starts only while the recorder is in state 1, the state that onClick treats
        // as stoppable.
        if (AudioRecordManager.getInstance() != null && AudioRecordManager.getInstance().getRecordState() == 1) {
            startVoiceRecognition(1);
        }
    }

    @Override
    public void onClick(View v) {

        if (v == recordBar) {
            // State 1 stops the recording and state 4 starts it again. Other states ignore the
            // tap.
            if (AudioRecordManager.getInstance() != null && AudioRecordManager.getInstance().getRecordState() == 1) {
                AudioRecordManager.getInstance().stopRecording();
            } else if (AudioRecordManager.getInstance() != null && AudioRecordManager.getInstance().getRecordState() == 4) {
                if (attachmentHelper != null)
                    attachmentHelper.startRecording2();
            }

        } else if (v == recordBar.stopButton) {
            onRecordStop();
        } else if (v == recordBar.resumeButton) {
            onRecordResume();
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        emptyView = inflater.inflate(R.layout.fragment_common_html_editor, null);
        bindViews(emptyView);
        return emptyView;
    }

    @Override
    public void onDestroy() {
        ImageLoader2.hideKeyboard(activity, editorWebView);
        // Audio started from this editor is stopped before the fragment goes away. Otherwise
        // playback would outlive it.
        if (jsBridge != null && jsBridge.isAudioPlaying()) {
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
        // The receiver is removed only when the host activity implements MessageBus.
        if (getActivity() instanceof MessageBus)
            if (activityResultListener != null) {
                ((MessageBus) getActivity()).removeMessageReceiver(activityResultListener);
            }
        jsInterface.destroy();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // This unhooks every service callback that refers to this fragment, so the shared
        // singletons do not keep it alive after detach.
        ServiceRegistry.getUploadManager().removeUploadCallback(this);
        ServiceRegistry.getUploadManager().removeListener(this);
        ServiceRegistry.getMediaService().setImageListener((NoteImageListener) null);
        ServiceRegistry.getMediaService().release();
        ServiceRegistry.getAudioPlayer().removeStateCallback(recordListener);
        ServiceRegistry.getAudioPlayer().removeCallback(pendingUpload);
        // cachedFolder is static, so it is reset here to keep the next editor instance from
        // reusing it.
        cachedFolder = null;
        attachmentHelper2.clear();
        attachmentHelper2.setListener((LiveStatusManager.LiveStatusListener) null);
        // The shared forward callback is cleared only if this fragment set it, so another owner's
        // callback is left in place.
        if (forwardCallbackSet) {
            ForwardSelectionHolder.getInstance().setCallback(null);
        }
        DraftManager.getInstance(getContext()).clear();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Records the changed view's height (bottom minus top) in keyboardHeight.
        keyboardHeight = bottom - top;
        super.onLayoutChange(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
    }


    @Override
    public void onPause() {
        super.onPause();
        removeFloatView();
        KeyboardUtils.hideSoftInput(getActivity().getCurrentFocus());

        isActive = false;
        // Drops any queued auto-save so it cannot mark the fragment active while paused.
        uiHandler.removeMessages(MSG_AUTO_SAVE);
    }

    @Override
    public void onResume() {
        super.onResume();
        checkRecordFloatView();
        if (listener != null && listener.canLeave()) {
            delayedSave();
        }
        updateToolbarState();
        // After 500 ms, a pending "voice" mode starts voice input once. Clearing it afterwards
        // keeps a later resume from starting voice again.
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
        // The local image URL is matched in the editor and given its server code.
        jsBridge.updateImageObjectId(image.getImgUrl(), image.getCode());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateImageFailed(NoteImagePositionHolder failImageHolder) {
        TopicImage image = failImageHolder.getImage();
        int index = failImageHolder.getPosition();
        // A missing image sends an empty path with the failed position.
        String imagePath = image != null ? image.getCode() : "";
        jsBridge.updateFailImage(imagePath, index);
    }

    @Override
    public void onRecognizeStopped() {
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
        // Saves only when in the resumed state, so a clear that arrives in the background does not
        // start a save.
        if (isResumed()) {
            delayedSave();
        }
    }

    private void addImagePath(String str) {
        AlbumItem mediaItem = new AlbumItem();
        mediaItem.setMediaPath(str);
        mediaItem.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());

        List<AlbumItem> list = new ArrayList<>();
        list.add(mediaItem);
        insertAlbumItems(list, true);
    }

    public static boolean setActive(NoteEditorFragment note, boolean b) {
        return note.isActive = b;
    }

    public static void addTopicsTo(NoteEditorFragment note, ArrayList arrayList) {
        note.addTopics(arrayList);
    }

    /**
     * This stores the value in density, not in a touch-X field.
     */
    public static float setLastTouchX(NoteEditorFragment note, float f) {
        return note.density = f;
    }

    public static float setLastTouchY(NoteEditorFragment note, float f) {
        return note.lastTouchY = f;
    }

    /**
     * This stores the value in classId.
     */
    public static String setSavedUrl(NoteEditorFragment note, String str) {
        return note.classId = str;
    }

    private void submitAttachment(Attachment attachment) {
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

    private void startVoiceRecognition(int i2) {
        if (ImageLoader2.isFinishing(getContext())) {
            return;
        }
        // The position is kept so restartRecognition can resume with the same argument after a
        // segment ends or an error occurs.
        lastPlayPosition = i2;
        isLocked = true;
        attachmentHelper.setRecordPanelEnabled(true);
        recordBar.setRecordStatus(1000);
        ImageLoader2.hideKeyboard(getActivity(), editorWebView);
        // Results are inserted into the editor as they arrive, and each insert records an undo
        // step.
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

                if (jsBridge != null) {
                    jsBridge.insertHtml(result.getResultString());
                    jsBridge.saveUndo();
                }

                // On the last result of a segment, continuous mode stops and restarts listening.
                // Otherwise recognition continues through continueRecognition.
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
                if (isContinuousRecognition(NoteEditorFragment.this)) {
                    // Error 11201 ends continuous mode with a usage-limit toast. Any other error
                    // restarts listening, so recognition continues across transient failures.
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
    public void onKeyboardToggled() {
        // The keyboard icon is hidden only when voice cannot start and the panel is in mode 0.
        // Every other case shows it.
        if (!canStartVoice() && attachmentHelper.panelMode == 0) {
            attachmentHelper.updateKeyboardIcon(false);
            updateToolbarState();
        } else {
            attachmentHelper.updateKeyboardIcon(true);
        }
    }

    private void loadPptActiveData(String courseId) {
        if (StringUtils3.isEmpty(courseId)) {
            return;
        }
        PptActiveNumLoader.loadPptActiveNum(activity, courseId, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable final Resource2<TData<String>> dataResource) {
                // dataResource is dereferenced without a null check.
                if (dataResource.isSuccess()) {
                    if (ImageLoader2.isFinishing(getActivityForPicker(NoteEditorFragment.this))) {
                        return;
                    }
                    //获取数据
                    TData<String> datas = dataResource.data;
                    // Only a result code of 1 with non-empty data is parsed. Anything else is
                    // ignored without a message.
                    if (datas == null || datas.getResult() != 1) {
                        return;
                    }

                    String data = datas.getData();
                    if (StringUtils3.isEmpty(data)) {
                        return;
                    }

                    //解析data
                    try {
                        JSONObject obj = new JSONObject(data);
                        final JSONArray pptActive = obj.optJSONArray("pptActiveData");
                        if (pptActive != null) {
                            // The array is pushed to the editor after 500 ms, and only if the
                            // bridge still exists when the delay ends.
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


}
