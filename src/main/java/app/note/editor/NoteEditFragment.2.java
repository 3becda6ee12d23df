package app.note.editor;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.libhtmleditor.R;
import com.elnoren.libhtmleditor.widget.EditorWebView;
import com.elnoren.libhtmleditor.widget.RecordBarView;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.torvilin.TorviLinParam;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.record.view.MarkRecordView;
import com.elnoren.record.view.RecordRecognizeView;
import com.elnoren.study.account.AccountManager;

import app.audio.AudioStateCallback;
import app.callback.ChooserCallback;
import app.base2.ThreadPools;
import app.base2.Codes;
import app.search.ui.BaseFragment2;
import app.attachment.NoteImageListener;
import app.attachment.UploadCallback;
import app.web.view.ReportingWebViewClient;
import app.reader.net.ActivityUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.api.ApiUrls2;
import app.net.http2.DisplayUtils;
import app.registry.ServiceRegistry;
import app.cache.MemoryCache;
import app.editor.html.ForwardSelectionHolder;
import app.editor.html.LiveStatusManager;
import app.editor.html.EditorUpdateManager;
import app.attachment.popup.event.CopyExistEvent;
import app.lifecycle.MessageBus;
import app.core.util.KeyboardUtils;
import app.voice.AudioRecordManager;
import editor.cache.EditorDataStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executor;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteEditFragment extends BaseFragment2 implements UploadCallback,
        EditorCallback,
        OperationBottomFragment.OperationListener,
        LiveStatusManager.LiveStatusListener,
        View.OnClickListener, RecordRecognizeView.RecognizeListener, NoteImageListener, ForwardSelectionHolder.ForwardSelectionCallback {
    public static final String KEY_PICTURE_LIST = "pictureList";
    public static final String IS_SAVE_DRAFT = "isSaveDraft";
    public static final String KEY_PREVIEW_MODE = "previewMode";
    public static final String KEY_TEACH_PLAN_ID = "teachPlanId";
    public int attachmentCount;
    public String draftName;
    public String draftPath;
    public int mirrorFlag;
    public int sourceType;
    public ArrayList<ForwardPictureInfo> forwardPictures = null;
    public ArrayList<Attachment> attachments = null;
    public Long draftId;
    public String courseId;
    public String classId;
    public String dataId;
    public int[] mToolIds;
    public String mTemplateType;
    public boolean isPaused;
    public String draftId2;
    public List<? extends TopicImage> topicImages;
    public boolean canChooseOriginal;
    public String mTeachPlanId;
    public String audioPath;
    public String draftContent;
    public static final int REQUEST_PICTURE = 0xff25;
    public static final int NOTE_REQUEST = 0xff26;
    public static final int CLOUD_REQUEST = 0xff27;
    public static final int FROM_CALENDAR = 0x3333;
    public int mSelectedCount;
    public int[][] classRanges;
    public static final int ONE = 1;

    public View rootView;
    public View footerView;
    public View coverView;
    public TextView titleView;
    public CustomerDialog customerDialog;
    public LinearLayout bottomBar;
    public HtmlEditorBridge jsBridge;
    public EditorWebView editorWebView;
    public OperationBottomFragment attachmentHelper;
    public LiveStatusManager attachmentHelper2;
    public EditorJsInterface editorHelper;

    public ToolbarState toolbarState;
    public EditorListener listener;

    public EditorData editorData;
    public EditorDataStore attachmentLoader;
    public boolean isKeyboardShown;
    public int cursorPos;

    public float touchX;
    public float touchY;
    public float lastTouchX;
    public float lastTouchY;

    /**
     * The pattern has no date part and the zone is set to GMT in onActivityCreated, so a duration
     * in milliseconds formats as elapsed time; 3,725,000 ms gives "1:02:05".
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm:ss");
    public Attachment currentAttachment;
    public int lastPlayPosition = -1;

    public RecordBarView recordBar;

    public static final String KEY_USE_NEW_EDITOR = "useNewEditor";

    public static final int REQUEST_CAMERA_ALT = 62246;

    /**
     * if editor is locked for delayed work
     */
    public boolean isLocked = false;
    public boolean isActive = true;

    public static final int MSG_AUTO_SAVE = 0xff58;
    public static final int REQUEST_MAX_VALUE = 99999;
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AUTO_SAVE:
                    NoteEditFragment.setActive(NoteEditFragment.this, true);
                    break;
            }
        }
    };
    public static Executor ioExecutor = ThreadPools.getExecutor();
    public static Executor ioExecutor2 = ThreadPools.getExecutor();
    public String lastContent = "";

    public WindowManager windowManager = null;
    public WindowManager.LayoutParams layoutParams = null;
    public MarkRecordView markRecordView;
    public String contentHtml;
    // 第一次创建录音浮窗的位置要动态修改
    public int floatViewX = -1;
    public int floatViewY = -1;
    public boolean canRecord = true;
    public boolean isTitleDiv = false;

    public interface DoneCallback {
        void execute2();
    }

    public interface ToolbarState {
        boolean canPreview();

        boolean canSave();

        boolean canRecord();
    }

    public interface EditorListener {

        void onSubmit();

        void insertText(int position, String text);

        void loadEditorData(EditorData editorData, boolean isSaveDraft, int identify);

        void hideToolbar();

        void onPictureSelected(boolean success, int count);

        void addAttachment(Attachment attachment);

        void onEditableChanged(boolean editable);

        void onStop();

        boolean canLeave();

        void onUploadAttachment(UploadAttachment attachment);

        void onDraftChanged(boolean isDraft);

        void onClose();

        void clearContent();
    }

    public static float getLastTouchY(NoteEditFragment fragment) {
        return fragment.lastTouchY;
    }

    private void openQuizWebView() {
        // Nothing is opened when both courseId and classId are empty; if only one of them is set,
        // the other is sent as an empty or "null" query value.
        if (StringUtils3.isEmpty(courseId) && StringUtils3.isEmpty(classId)) {
            return;
        }
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUrl(String.format("https://courses.example/pptTestPaper/preAddQuestion2quiz?courseId=%s&classId=%s&uid=%s&appType=15&source=1&showSaveBtn=0&hideBeginButton=1&isTeachingCalendar=1", courseId, classId, AccountManager.F().g().getPuid()));
        webViewerParams.setUseClientTool(1);
        webViewerParams.setToolbarType(2);
        Bundle bundle = new Bundle();
        bundle.putParcelable("webViewerParams", webViewerParams);
        ServiceRegistry.getWebRouter().openWebViewer(getActivity(), this, bundle, 65320);
    }

    public static String getDraftId2(NoteEditFragment fragment) {
        return fragment.draftId2;
    }

    private void openChoiceModel() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("choiceModel", true);
        ArrayList<Attachment> selectedFixedItemList = new ArrayList<>();
        ArrayList<Attachment> selectedItems = new ArrayList<>();
        bundle.putParcelableArrayList("mSelectedFixedItemList", selectedFixedItemList);
        bundle.putParcelableArrayList("selectedItems", selectedItems);
        ServiceRegistry.getResourceRouter().openPicker(getActivity(), this, bundle, 65361);
    }

    public static void requestSaveStateUpdate(NoteEditFragment fragment) {
        fragment.updateSaveState();
    }

    private void openCreateTaskAnswer() {
        // The same guard as openQuizWebView applies: the page needs at least one of courseId or
        // classId.
        if (StringUtils3.isEmpty(courseId) && StringUtils3.isEmpty(classId)) {
            return;
        }
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUrl(String.format("https://courses.example/pptAnswer/createTaskAnswer?courseId=%s&classId=%s&puid=%s&source=1&isTeachingCalendar=1", courseId, classId, AccountManager.F().g().getPuid()));
        webViewerParams.setUseClientTool(1);
        Bundle bundle = new Bundle();
        bundle.putParcelable("webViewerParams", webViewerParams);
        ServiceRegistry.getWebRouter().openWebViewer(getActivity(), this, bundle, 65320);
    }

    public static void requestToolbarUpdate(NoteEditFragment fragment) {
        fragment.updateToolbarState();
    }

    private void openMarkTask() {
        Bundle bundle = new Bundle();
        bundle.putString("url_append",
                "&isTeachingCalendar=1");
        ServiceRegistry.getCourseRouter().openClassCourse(this.getActivity(),
                this, courseId, classId, bundle, 65320);
    }

    public static void requestContentRefresh(NoteEditFragment fragment) {
        fragment.refreshContent();
    }

    private void openRecordTask() {
        Bundle bundle = new Bundle();
        bundle.putString("url_append",
                "&isTeachingCalendar=1");

        ServiceRegistry.getCourseRouter().openRecordPage(this.getActivity(),
                this, courseId, classId, bundle, 65320);
    }

    public static void requestContentCheck(NoteEditFragment fragment) {
        fragment.checkContentChanged();
    }

    private void openCameraTask() {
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
        // The follow-up work runs 300 ms after the editor is released, which gives release time to
        // finish first.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                NoteEditFragment.afterStopCallback(NoteEditFragment.this);
            }
        }, 300);
    }

    @Override
    public void onLayoutReady() {
        // The three delayed steps run in order at 20, 50 and 200 ms: the height is set first, then
        // the panels are hidden and the layout updated, and focus is restored last, once the
        // layout has settled.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int minHeight = DisplayUtils.dpToPx(getContext(), 213);
                int maxHeight = DisplayUtils.dpToPx(getContext(), 310);
                int availableHeight = NoteEditFragment.getAvailableHeight(NoteEditFragment.this);

                // The panel height is clamped to between 213dp and 310dp. For example, at density
                // 3 and 800px of available space the height becomes 639px, the minimum; at 1200px
                // it becomes 930px, the maximum.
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

                NoteEditFragment.updateLayout(NoteEditFragment.this);

            }
        }, 50);

        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                NoteEditFragment.restoreFocus(NoteEditFragment.this);

                jsBridge.scrollToCursor();

                // When the editor regains focus, the soft keyboard is hidden so that the panel,
                // not the keyboard, takes up the bottom of the screen.
                if (NoteEditFragment.isEditorFocused(NoteEditFragment.this)) {
                    KeyboardUtils.hideKeyboard(editorWebView);
                }
            }
        }, 200);
    }

    public void openTorviLin() {
        TorviLinParam torviLinParam = new TorviLinParam();
        torviLinParam.setStype("4");
        Bundle bundle = new Bundle();
        bundle.putParcelable("attachs", torviLinParam);
        bundle.putInt(Codes.EXTRA_FROM, Codes.FROM_RED_PAPER);
        ServiceRegistry.getCourseRouter().openTorviLin(mAttachmentsLegacy, this,
                bundle, 65346);
    }

    public void openRecordSelector() {
        Bundle bundle = new Bundle();
        bundle.putInt(Codes.EXTRA_FROM, Codes.FROM_RECORD_NOTE);
        bundle.putBoolean("choiceModel", true);
        ServiceRegistry.getVoiceRouter().openSelector(getActivity(), this,
                bundle, 65348);
    }

    public void openQuickVote() {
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
        ServiceRegistry.getCourseRouter().openGroupSelect(mAttachmentsLegacy, groupSelectListener);
    }

    public void openMoreAttachments() {
        if (ServiceRegistry.getLiveRouter().isBusy(true)) {
            return;
        }
        if (ServiceRegistry.getVoiceRouter().isVoiceCalling()) {
            ToastUtils2.d(getContext(), "正在语音通话，请稍后再试");
            return;
        }
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUrl(ApiUrls2.noteLiveUrl(mAttachmentsLegacy, 2));
        webViewerParams.setUseClientTool(1);
        Bundle bundle = new Bundle();
        bundle.putParcelable("webViewerParams", webViewerParams);
        ServiceRegistry.getWebRouter().openWebViewer(getActivity(), this, bundle, 65320);
    }

    public void openImagePicker() {
        ServiceRegistry.getCourseRouter().openImagePicker(mAttachmentsLegacy, this,
                NOTE_REQUEST, REQUEST_PICTURE,
                null, 0, 0);
    }

    public void openFilePicker() {
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUrl(ApiUrls2.getPreAddQuestionUrl(mAttachmentsLegacy, 5));
        webViewerParams.setUseClientTool(1);
        Bundle bundle = new Bundle();
        bundle.putParcelable("webViewerParams", webViewerParams);
        ServiceRegistry.getWebRouter().openWebViewer(getActivity(), this, bundle, 65320);
    }

    public void openVideoPicker() {
        ServiceRegistry.getCourseRouter().openFilePicker(mAttachmentsLegacy, this,
                CLOUD_REQUEST, mPictureCallback);
    }

    public void openSignTask() {
        WebViewerParams webViewerParams = new WebViewerParams();
        String puid = AccountManager.F().g().getPuid();
        webViewerParams.setUrl(String.format("https://courses.example/pptSign/gotasksign?courseId=%s&classId=%s&puid=%s&source=1&showSaveBtn=0&hideBeginButton=1&isTeachingCalendar=1", courseId, classId, puid));
        webViewerParams.setUseClientTool(1);
        webViewerParams.setPostFields(buildPostFields());
        Bundle bundle = new Bundle();
        bundle.putParcelable("webViewerParams", webViewerParams);
        ServiceRegistry.getWebRouter().openWebViewer(getActivity(), this, bundle, 65320);
    }

    public void openAudioTask() {
        ServiceRegistry.getCourseRouter().openAudioPicker(mAttachmentsLegacy, this,
                null, 65332);
    }

    public static String cachedFolder = null;

    public boolean cancelFloatView;
    public boolean isCooperateNote;
    public boolean isLiveNote;


    public void stopWebViewer() {
        attachmentLoader.clear();
    }

    public void showFloatRecordView() {
        // The bubble is shown only while the recorder reports state 1 and the recording belongs to
        // this editor, as checked by the owner id; a recording started elsewhere gets no bubble.
        if (!cancelFloatView && AudioRecordManager.getInstance() != null
                && AudioRecordManager.getInstance().getRecordState() == 1
                && StringUtils3.isSame(attachmentHelper.recordOwnerId, AudioRecordManager.getOwnerId())) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The work runs 500 ms later, so the activity may have been destroyed by then;
                    // in that case no window is added.
                    if (ActivityUtils.isDestroyed(NoteEditFragment.getOwnerActivity(NoteEditFragment.this))) {
                        return;
                    }
                    NoteEditFragment.this.removeFloatView();
                    NoteEditFragment fragment = NoteEditFragment.this;
                    NoteEditFragment.setMarkRecordView(fragment, new MarkRecordView(NoteEditFragment.getRecordViewContext(fragment)));
                    NoteEditFragment.getMarkRecordView(fragment).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            NoteEditFragment.this.onRecordViewClicked(AudioRecordManager.getCurrentRecord());
                        }
                    });
                    NoteEditFragment.setWindowManager(fragment,
                            (WindowManager) NoteEditFragment.getServiceContext(fragment).getSystemService("window"));
                    NoteEditFragment.setFloatLayoutParams(fragment, ServiceRegistry.getWindowRouter().createLayoutParams());
                    if (NoteEditFragment.getFloatLayoutParams(fragment) == null) {
                        NoteEditFragment.setFloatLayoutParams(fragment, new WindowManager.LayoutParams());
                    }
                    // overlay window type, older systems use the legacy type
                    NoteEditFragment.getFloatLayoutParams(fragment).type = 2038;
                    if (Build.VERSION.SDK_INT < 26) {
                        NoteEditFragment.getFloatLayoutParams(fragment).type = 2002;
                    }
                    // These are raw WindowManager constants: format 1, flags 40, gravity 51.
                    // Gravity 51 is TOP|LEFT, so x and y are offsets from the top-left corner.
                    NoteEditFragment.getFloatLayoutParams(fragment).format = 1;
                    NoteEditFragment.getFloatLayoutParams(fragment).flags = 40;
                    NoteEditFragment.getFloatLayoutParams(fragment).gravity = 51;
                    // The default position is computed only while both coordinates are still -1;
                    // once removeFloatView has stored the last window position, a later call
                    // reuses it.
                    if (NoteEditFragment.getFloatViewX(fragment) < 0 && NoteEditFragment.getFloatViewY(fragment) < 0) {
                        // X puts the 50dp bubble about 10dp in from the right edge: on a 1080px
                        // screen at density 3 this is 1080 - 180 = 900.
                        NoteEditFragment.setFloatViewX(fragment,
                                DisplayUtils.getScreenWidth(NoteEditFragment.getScreenContext(fragment))
                                        - DisplayUtils.dpToPx(NoteEditFragment.getMarginContext(fragment), 60.0F));
                        // Y sits 45dp plus 40dp above the bottom of the root view, with the status
                        // bar height added because the overlay window is placed in screen
                        // coordinates; when the footer is shown, its height is taken off as well.
                        if (NoteEditFragment.this.isFooterHidden()) {
                            NoteEditFragment.setFloatViewY(fragment, NoteEditFragment.getEditorRootView(fragment).getHeight()
                                    + DisplayUtils.getStatusBarHeight(NoteEditFragment.getStatusBarContext(fragment))
                                    - DisplayUtils.dpToPx(NoteEditFragment.getHostActivity(fragment), 45.0F)
                                    - DisplayUtils.dpToPx(NoteEditFragment.getBottomOffsetContext(fragment), 40.0F));
                        } else {
                            NoteEditFragment.setFloatViewY(fragment, NoteEditFragment.getEditorRootView(fragment).getHeight()
                                    + DisplayUtils.getStatusBarHeight(NoteEditFragment.getStatusContext(fragment))
                                    - DisplayUtils.dpToPx(NoteEditFragment.getTopOffsetContext(fragment), 45.0F)
                                    - NoteEditFragment.getFooterHeight(fragment)
                                    - DisplayUtils.dpToPx(NoteEditFragment.getBottomContext(fragment), 40.0F));
                        }
                    }
                    NoteEditFragment.getFloatLayoutParams(fragment).x = NoteEditFragment.getFloatViewX(fragment);
                    NoteEditFragment.getFloatLayoutParams(fragment).y = NoteEditFragment.getFloatViewY(fragment);
                    NoteEditFragment.getFloatLayoutParams(fragment).width =
                            DisplayUtils.dpToPx(NoteEditFragment.getWidthContext(fragment), 50.0F);
                    NoteEditFragment.getFloatLayoutParams(fragment).height =
                            DisplayUtils.dpToPx(NoteEditFragment.getHeightContext(fragment), 50.0F);
                    // The view is only added after removeFloatView has run, so at most one bubble
                    // exists at a time; removeFloatView also records its x and y so the next
                    // bubble opens in the same place.
                    NoteEditFragment.getFloatWindowManager(fragment).addView(
                            NoteEditFragment.getMarkRecordView(fragment), NoteEditFragment.getFloatLayoutParams(fragment));
                }
            }, 500);
        }
    }

    public void stopFloatRecord() {
        if (StringUtils3.isSame(attachmentHelper.recordOwnerId, AudioRecordManager.getOwnerId())) {
            AudioRecordManager.stopRecord();
        }
    }

    public String getContentUrl() {
        if (isTitleDiv) {
            return EditorUpdateManager.getInstance(getContext()).getTitleEditorUrl();
        }
        return EditorUpdateManager.getInstance(getContext()).getEditorUrl();
    }

    /*
消息回调
 */
    @Subscribe
    public void existCopy(CopyExistEvent event) {
        // Copy events are handled only while the fragment is resumed; events that arrive in the
        // background are ignored.
        if (isResumed()) {
            delayedSave();
        }
    }

    public HashMap<String, String> buildPostFields() {
        // A LinkedHashMap keeps the fields in the order they were inserted. If JSON building
        // fails, an empty map is returned.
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

    /**
     * The last window position is saved before the view is removed. windowManager is expected to
     * be set whenever markRecordView is non-null, since both are assigned together in
     * showFloatRecordView.
     */
    public void removeFloatView() {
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
        // While the editor is locked for delayed work, save requests are dropped rather than
        // queued.
        if (isLocked) {
            return;
        }

        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The saved range is restored only after the first resume; on the first pass there
                // is no earlier selection yet.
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

    public AudioStateCallback recordListener = new AudioStateCallback() {
        @Override
        public void onStateChanged() {
            NoteEditFragment.syncVoiceState(NoteEditFragment.this);
        }

        @Override
        public void onProgressChanged(int duration, int currentPosition) {
        }
    };
    public boolean firstResume = true;

    public ChooserCallback mPictureCallback = new ChooserCallback() {
        @Override
        public void onResourcesChosen(List<Resource> resources) {
            int count = resources == null ? 0 : resources.size();
            // More than 10 resources are rejected as a whole with a toast, and nothing is added. A
            // null list counts as 0.
            if (count > 10) {
                ToastUtils2.d(getContext(), "选择数量最多为10");
                return;
            }
            NoteEditFragment.addResourceList(NoteEditFragment.this, resources, null);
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
                NoteEditFragment.setTouchX(NoteEditFragment.this, event.getRawX());
                NoteEditFragment.setTouchY(NoteEditFragment.this, event.getRawY());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        NoteEditFragment.setLastTouchX(NoteEditFragment.this, NoteEditFragment.getTouchX(NoteEditFragment.this));
                        NoteEditFragment.setLastTouchY(NoteEditFragment.this, NoteEditFragment.getTouchY(NoteEditFragment.this));
                        // Each touch-down marks the editor as inactive; only a later MSG_AUTO_SAVE
                        // message sets it active again.
                        NoteEditFragment.setActive(NoteEditFragment.this, false);
                        NoteEditFragment.resetDragState(NoteEditFragment.this);
                        break;
                    case MotionEvent.ACTION_UP:
                        // 若未滚动，认为是点击操作
                        if (Math.abs(NoteEditFragment.getTouchX(NoteEditFragment.this) - NoteEditFragment.getLastTouchX(NoteEditFragment.this)) < 5.0f
                                && Math.abs(NoteEditFragment.getTouchY(NoteEditFragment.this) - NoteEditFragment.getLastTouchY(NoteEditFragment.this)) < 5.0f
                                && NoteEditFragment.isEditorFocused(NoteEditFragment.this)) {
                            NoteEditFragment.setActive(NoteEditFragment.this, false);
                            uiHandler.removeMessages(MSG_AUTO_SAVE);
                            onRecordStop();
                            return true;
                        }
                        break;
                }
                return false;
            }
        });

        configureWebView();

        editorHelper = new EditorJsInterface("javaJs");
        editorWebView.addJavascriptInterface(editorHelper, "javaJs");
        jsBridge = new HtmlEditorBridge(editorWebView, getWeakHandler());
        jsBridge.configureWebSettings();
        jsBridge.setListener(this);

        jsBridge.setNoClassIdMode(true);
        editorHelper.setListener(jsBridge);

        attachmentLoader = EditorDataStore.getInstance(getContext());
        // UTC keeps the formatter from adding the device offset when an elapsed duration is
        // formatted as a time; in a +8 zone, 65,000 ms would otherwise show as "8:01:05".
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        // Without arguments, or without a passed "editorData", a new EditorData gets a random UUID
        // id. passedData stays null in that case, so onPageFinished does not reload any data.
        Bundle arguments = getArguments();
        EditorData passedData = null;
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
            // The "replyNotice" cache entry is consumed once: it is removed after it has been
            // read, so it is never applied to a second editor.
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
        // The static cachedFolder holds the id of the most recently created editor and is shared
        // across all instances.
        cachedFolder = editorData.getId();

        initToolbar();

        Bundle bundle = new Bundle();
        bundle.putIntArray("list_tools", mToolIds);
        bundle.putBoolean("isFromFloatView", isKeyboardShown);
        bundle.putBoolean("canRecord", canRecord);
        bundle.putInt(Codes.EXTRA_FROM, sourceType);
        attachmentHelper.setArguments(bundle);
        attachmentHelper.setOperationListener(this);

        // commitAllowingStateLoss lets the footer be attached even if state has already been
        // saved, at the cost of the transaction possibly being lost.
        getChildFragmentManager()
                .beginTransaction()
                .add(R.id.fl_footer, attachmentHelper)
                .commitAllowingStateLoss();

        attachmentHelper.setFontName(cachedFolder);

        final EditorData initialData = passedData;
        editorWebView.setWebViewClient(new ReportingWebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                onEditorPageLoaded();
                if (initialData != null) {
                    NoteEditFragment.loadEditorDataFrom(NoteEditFragment.this, initialData);
                }
            }
        });

        // The editor page is loaded only after the WebViewClient is set, so onPageFinished will
        // fire for this load.
        editorWebView.loadUrl(getContentUrl());
        ServiceRegistry.getAttachmentRouter().addUploadListener(this);
        ServiceRegistry.getAttachmentRouter().addRecordListener(NoteEditFragment.this);
        ServiceRegistry.getAudioRouter().addAudioStateCallback(recordListener);
        ServiceRegistry.getNoteRouter().addNoteListener(this);
        // This is called once here so the voice state is synced straight away instead of waiting
        // for the first callback.
        recordListener.onAudioReady();

        ServiceRegistry.getAudioRouter().addListener(this, mPostFields);
    }

    public ArrayList<Object> mPendingItems = new ArrayList<>();

    public DoneCallback mAttachCallback = new DoneCallback() {
        @Override
        public void execute2() {
            // Each call takes the first pending item off the queue and passes the next upload
            // callback along, so items are added one at a time in FIFO order. An empty or null
            // queue ends the chain.
            if (NoteEditFragment.getPendingItems(NoteEditFragment.this) == null
                    || NoteEditFragment.getPendingItems(NoteEditFragment.this).isEmpty()) {
                return;
            }
            NoteEditFragment.addPickedItem(NoteEditFragment.this,
                    NoteEditFragment.getPendingItems(NoteEditFragment.this).remove(0),
                    NoteEditFragment.getNextUploadCallback(NoteEditFragment.this));
        }
    };

    public int currentIndex = -1;

}
