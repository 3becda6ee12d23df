/*
 * Hosts a rich-text note editor inside a web view. Toolbar, attachment, recording and page events
 * go from the native side into the editor's script through jsBridge, and content comes back
 * through getAllData callbacks. Recording state from AudioRecordManager controls the record bar
 * and the voice icon in attachmentHelper. While a recording whose key matches the helper's session
 * is running, course data and pause events become time marks in the document. Course-PPT sources
 * send attachments through splitAndUpload, and other sources add them directly. Fields such as
 * editorData, attachmentHelper, jsBridge and liveStatusManager are shared by these paths and are
 * dereferenced by callbacks that assume they are already set.
 */
package app.mobile.editor.note;

import app.note.editor.NoteEditorFragment;
import app.note.editor.EditorCallback;
import app.note.editor.HtmlEditorBridge;
import app.note.editor.OperationBottomFragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.libhtmleditor.R;
import com.elnoren.libhtmleditor.bean.EditingItemStatus;
import com.elnoren.libhtmleditor.widget.EditorWebView;
import com.elnoren.libhtmleditor.widget.RecordBarView;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.record.view.RecordRecognizeView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import reader.bitmap.FileUtils;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.core.util.KeyboardUtils;
import app.log.Logger;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.cache.RequestTask;
import editor.cache.EditorDataStore;
import app.editor.html.CommonHtmlEditorManager;
import app.editor.html.DraftManager;
import app.editor.html.ForwardSelectionHolder;
import app.editor.html.LiveStatusManager;
import app.base2.Codes;
import app.base2.ThreadPools;
import app.registry.ServiceRegistry;
import app.search.ui.BaseFragment2;
import app.attachment.NoteImageListener;
import app.attachment.UploadCallback;
import app.voice.AudioRecordManager;
import app.misavio.AppConstants;

import java.io.File;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the upload, editor, operation-panel, live-status, click, recognition, image and
 * forward-selection callbacks so that one object receives every event from the editor framework
 * and routes it to the bridge, the panel helper or the listener.
 */
public class NoteEditFragment extends NoteEditorFragment implements
        UploadCallback, EditorCallback, OperationBottomFragment.OperationListener,
        LiveStatusManager.LiveStatusListener, View.OnClickListener, RecordRecognizeView.RecognizeListener, NoteImageListener, ForwardSelectionHolder.ForwardSelectionCallback {

    public static final String KEY_USE_NEW_EDITOR = "useNewEditor";
    public static final String KEY_EXTENSION = "extension";
    public static final String KEY_PICTURE_LIST = "pictureList";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_CONTENT_PLACEHOLDER = "contentPlaceholder";
    public static final String KEY_CAN_CHANGE_FOLDER = "canChangeFolder";

    public static final String KEY_LIST_ATTACHMENT = "listAttachment";

    public static final int ONE = 1;
    public static final int MODE_DRAFT = 1;

    public static final int MODE_EDIT = 1;
    public static final int MODE_REPLY = 2;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     * Callbacks that touch views post their work through it, and onRecordingState uses it for a
     * delayed scroll.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only messages with this what code reactivate the fragment through setActive, and
            // every other message is ignored.
            if (msg.what == 65368) {
                setActive(NoteEditFragment.this, true);
            }
        }
    };

    public HtmlEditorBridge jsBridge;

    public EditorWebView editorWebView;

    public OperationBottomFragment attachmentHelper;

    public EditorListener listener;

    public LinearLayout bottomBar;

    public int sourceType;
    public boolean canChooseOriginal;


    public ToolbarState toolbarState;


    public boolean contentChanged = false;

    public String contentHtml;
    public String draftPath;
    public Long draftId;

    public EditorData editorData;

    public List<? extends TopicImage> topicImages;

    public String courseId;
    public String classId;
    public String mTeachPlanId;
    public String mTemplateType;
    public String dataId;
    public String noteTitle;

    public float lastX;
    public float lastY;

    public boolean keepKeyboardHidden = false;
    public AnimationDrawable loadingAnimation;
    public TextView tvLoadingTip;
    public boolean loadingShown;
    public boolean loadFinished;
    public boolean editable;

    public float downX;
    public float downY;

    /**
     * 云识云录
     */
    public RecordBarView recordBar;
    public String draftKey;

    public static final String KEY_TEACH_PLAN_ID = "teachPlanId";
    /**
     * Static executors are shared by every instance of this fragment, not owned by one editor.
     */
    public static Executor ioExecutor = ThreadPools.newExecutor();
    public static Executor ioExecutor2 = ThreadPools.newExecutor();
    public static String cachedFolder = null;

    /**
     * onOpenUrl reads rows 0, 1 and 2 as the tool menu id sets for before, during and after class.
     * A shorter array simply leaves the missing choices without effect.
     */
    public int[][] classRanges;

    public String lastContent = "";

    public int floatViewX = -1;
    public int floatViewY = -1;

    public boolean firstLoad = true;
    public boolean pendingSave = false;
    public View emptyView;
    public View contentView;
    public static final int REQUEST_PICTURE = 65317;
    public static final int REQUEST_CAMERA = 62246;
    public static final int REQUEST_CAMERA_ALT = 62246;
    public static final int REQUEST_CLOUD_RESOURCE = 62241;
    public static final int REQUEST_DRAFT = 61217;
    public static final int REQUEST_CLIENT_TOOL_FILE = 65078;
    public static final int REQUEST_CLIENT_TOOL = 65315;
    public static final int REQUEST_CALENDAR_FULL = 65332;
    public static final int REQUEST_ATTACH_EDIT = 62245;
    public static final int REQUEST_ATTACH_SELECT = 65346;
    public static final int REQUEST_ATTACH_RESULT = 65348;
    public static final int MAX_ATTACHMENT_COUNT = 1080;
    public ArrayList<Object> mPendingItems = new ArrayList<>();
    public int currentIndex = -1;
    public EditorDataStore editorDataStore;
    public LiveStatusManager liveStatusManager;
    public CustomerDialog progressDialog;
    public int panelHeight;

    /**
     * onAttachRequested uses these as blocking gates. A true canPreview, canRecord or canSave
     * stops the examination, sign-in or punch-card action respectively.
     */
    public interface ToolbarState {
        boolean canRecord();

        boolean canSave();

        boolean canPreview();
    }

    /**
     * attachResources calls execute2 once the converted attachments have been added on the non-PPT
     * path.
     */
    public interface DoneCallback extends NoteEditorFragment.DoneCallback {
        void execute2();
    }

    public int mSelectedCount;

    public static int maxImageCount = 20;

    /**
     * Receives editor events from this fragment. Several calls are skipped when listener is null,
     * so a host that sets no listener loses these notifications silently.
     */
    public interface EditorListener {
        boolean canLeave();

        void onStop();

        void onDraftChanged(boolean changed);

        void onEditableChanged(boolean done);

        void onSubmit();

        void onClose();

        void hideToolbar();

        /**
         * Called from fetchAndSaveEditorData with the freshly filled editorData, the panel
         * helper's recording flag and the caller's mode.
         */
        void loadEditorData(EditorData editorData, boolean recording, int mode);

        void addAttachment(Attachment attachment);

        void onUploadAttachment(UploadAttachment attachment);

        void clearContent();

        void onPictureSelected(boolean albumOrCamera, int count);

        void insertText(int insertIndex, String title);
    }


    /**
     * Updates the record bar for a recording start or stop. It returns at once if the activity is
     * already destroyed, so no view is touched after teardown.
     */
    @Override
    public void onRecordingState(boolean recording) {
        if (ImageLoader2.isDestroyed(activity)) {
            return;
        }

        // The container height is reset only while no panel is open, because an open panel owns
        // the space below the editor.
        if (!isPanelShowing()) {
            resetContainerHeight();
        }

        // The pause view is hidden first, and the state check below shows it again only for state
        // 4. Any other outcome therefore leaves it hidden.
        recordBar.pauseView.setVisibility(View.GONE);
        if (recording) {
            // Only when the bar goes from hidden to visible, the caret is scrolled back into view
            // after 500 ms. The runnable checks the activity again because it runs later and the
            // screen may be gone by then.
            if (recordBar.getVisibility() == View.GONE) {

                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ImageLoader2.isDestroyed(getLoadingActivity(NoteEditFragment.this))) {
                            return;
                        }
                        if (NoteEditFragment.this.jsBridge != null) {
                            NoteEditFragment.this.jsBridge.scrollToCursor();
                        }
                    }
                }, 500);
            }

            if (AudioRecordManager.getInstance() != null) {
                int recordState = AudioRecordManager.getInstance().getRecordState();

                // State 1 is the same value that sendRecordResult and onCourseDataReceived require
                // before writing marks. States other than 1 and 4 leave recordingView as it was.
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


    /**
     * Wraps a finished recording as an UploadAttachment with type 26, tagged with the note-record
     * origin and editorData's id, so editorData must already be set.
     */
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
        // Calling onRecordingState(false) hides the record bar and restores the voice icon before
        // the result is handled.
        onRecordingState(false);

        if (attachment != null) {
            ArrayList<Attachment> attachmentArrayList = new ArrayList<>();
            attachmentArrayList.add(attachment);
            // Replaces editorData's attachment list with a one-element list holding only this
            // recording. Earlier entries are not merged in.
            editorData.setAttachmentList(attachmentArrayList);

            attachOne(attachment);
        }
        // Runs even when attachment is null. In that case nothing is attached and only the upload
        // wrapper is handed on.
        handleUploadResult(attachment, attachment2);

    }

    @Override
    public void onKeyboardShown() {
        if (listener != null) {
            listener.onStop();
        }
    }

    /**
     * Sends the ordered-list command to the editor script and does nothing while jsBridge is
     * unset.
     */
    @Override
    public void onStyleToggled(boolean flag) {
        if (jsBridge != null) {
            jsBridge.executeJs("zss_editor.setOrderedList()");
        }
    }

    @Override
    public void onPanelClosed() {
        // When keepKeyboardHidden is set, closing a panel leaves the keyboard down. Otherwise the
        // soft input is raised on the web view.
        if (keepKeyboardHidden) {
            return;
        }

        ImageLoader2.showSoftInput(getActivity(), editorWebView);
    }

    /**
     * Toggles input: an open panel hides the keyboard. With no panel, panelMode 0 shows the
     * keyboard, and any other mode closes all panels and resets the voice layout instead.
     * attachmentHelper must be non-null here.
     */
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

    /**
     * Opens the hint URL in the web viewer with the client tool enabled, landscape disabled and a
     * close button on forwarded pages, using request code 0.
     */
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


    /**
     * After closing, asks the editor for all of its data to decide whether the note has content.
     * Nothing happens if listener is null.
     */
    @Override
    public void onRecordingEnd() {
        if (listener != null) {
            listener.onClose();
            if (jsBridge != null) {
                jsBridge.getAllData(new RequestTask() {
                    @Override
                    public void runWith(String... params) {
                        // Indexes 0 and 1 are the title and the content, as fetchAndSaveEditorData
                        // assigns them. Either one being non-empty counts as editable, and a null
                        // result counts as not editable.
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
        // An empty selectedBmp list means nothing is preselected. The chooser answers under
        // request code 62242.
        Bundle bundle = new Bundle();
        bundle.putInt("canChooseOriginalImg", 1);
        bundle.putSerializable("selectedBmp", new ArrayList<String>());
        // The remaining-count limit applies only to album mode 2 when originals may be chosen. For
        // example, maxImageCount 20 with mSelectedCount 5 allows 15 more pictures.
        if (canChooseOriginal && mediaType == 2) {
            final int totalCount = maxImageCount - mSelectedCount;
            bundle.putString("from", "from_notice");
            bundle.putInt("imgLimitCount", totalCount); //可供用户选择的图片数量限制
        }
        bundle.putInt("imgMaxSize", 9);
        bundle.putInt("chooseMediaType", mediaType);
        ServiceRegistry.mediaChooser().open(activity, this, bundle, 62242);
    }

    /**
     * Pulls every field out of the editor and copies it into editorData, then passes the result to
     * the listener. A null result resets the loading state instead.
     */
    public void fetchAndSaveEditorData(final int mode) {
        jsBridge.getAllData(new RequestTask() {
            @Override
            public void runWith(String... params) {
                if (params != null) {
                    NoteEditFragment.this.writeNoteLog("------getAllData--------result===" + params.toString());
                    Logger.debug("CommonHtmlEditor", "getContents:" + params[0] + "          " + params[1]);
                    // The result is positional: 0 is the title, 1 the content, 2 the description,
                    // 3 the attachment items, 4 the note content and an optional 5 the text. At
                    // least five entries are read unconditionally.
                    editorData.setTitle(params[0]);
                    editorData.setContent(params[1]);
                    editorData.setDescribe(params[2]);

                    if (!StringUtils3.isEmpty(params[3])) {
                        // The items arrive as comma-joined objects without brackets. Wrapping them
                        // turns something like {a},{b} into the JSON array [{a},{b}], and an empty
                        // value stores null rather than an empty array.
                        editorData.setAttachmentListStr("[" + params[3] + "]");
                    } else {
                        editorData.setAttachmentListStr(null);
                    }

                    editorData.setNoteContent(params[4]);
                    if (params.length >= 6) {
                        editorData.setText(params[5]);
                    }


                    if (listener != null) {
                        // attachmentHelper is dereferenced here, so it must be set before a save
                        // is requested.
                        listener.loadEditorData(editorData, NoteEditFragment.this.attachmentHelper.isRecording, mode);
                    }
                } else {
                    resetLoadingState(NoteEditFragment.this);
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


    /**
     * Delegates to checkContentChange with the type and false.
     */
    public void attachByType(int type) {
        checkContentChange(type, false);
    }

    /**
     * Marks are written only while the record state is 1. The elapsed time is truncated to whole
     * seconds, so 65,432 ms is sent as 65.
     */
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

    /**
     * Style toggles read the current EditingItemStatus and request the opposite value, so
     * repeating an action switches the style back. DraftManager returns the script for those and
     * for sizes and colours.
     */
    private void applyRichTextAction(int id, boolean apply) {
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
            // Checkbox, alignment, indent, undo and redo run their script at once, whatever the
            // value of apply.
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
            // Font sizes map to levels 0 to 3, and colours map black to 0, then red, yellow,
            // green, purple and gray to 1 through 5.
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

        // A returned script is executed only when apply is true and the script is non-empty. The
        // extra panel is refreshed in every case so its icons match the new status.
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
        // The result keeps one decimal digit, truncated rather than rounded. For example, 1536
        // gives kb 1, mb 0 and a decimal of 512*10/1024 = 5, so the result is 1.5KB.
        long kb = size / 1024;
        long mb = kb > 0 ? (size / (1024 * 1024)) : 0;
        long other = 0L;
        if (mb > 0) {
            // For 3,500,000 bytes, mb is 3 and the remainder of 354,304 gives 354304*10/1048576 =
            // 3, so the result is 3.3MB.
            other = (size % (1024 * 1024)) * 10 / (1024 * 1024);
            return mb + "." + other + "MB";
        }
        if (kb > 0) {
            other = (size % 1024) * 10 / 1024;
            return kb + "." + other + "KB";
        }
        // Sizes below 1024 are returned as whole bytes, such as 500B.
        other = size;
        return other + "B";

    }

    @Override
    public void onOpenUrl(String url) {
        // Only the three class-phase keywords are handled, and any other URL is ignored. Each
        // keyword selects its row of classRanges as the panel's tool menu ids.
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

        // Looks up the status by the attachment's cid. Both data and liveStatusManager must be
        // non-null.
        return liveStatusManager.getLiveStatus(data.getCid());

    }

    /**
     * For course-PPT sources a single attachment still goes through splitAndUpload, as a
     * one-element list with no done callback. Other sources add it directly with the false flag.
     */
    public void attachOne(Attachment attachment) {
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
        // A null or empty list returns without calling doneCallback, so the caller must not wait
        // on it in that case.
        if (resources == null || resources.isEmpty()) {
            return;
        }
        ArrayList<Attachment> attachmentList = new ArrayList<>();
        for (Resource resource : resources) {
            Account account = AccountManager.getInstance().getAccount();
            Attachment attachment = ServiceRegistry.attachmentConverter().convert(resource, account);
            // Resources the converter cannot turn into an attachment are dropped, and the rest
            // keep their order.
            if (attachment != null) {
                attachmentList.add(attachment);
            }
        }

        // The PPT path hands the callback to splitAndUpload. The other path fires it right after
        // adding the attachments.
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
                    // The conversion changes data in place, so the caller's object also holds the
                    // converted content afterwards.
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
                    NoteEditFragment.this.loadData(data);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (data != null) {
                    NoteEditFragment.this.loadData(data);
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

        // Marks are accepted only while recording in state 1 and only when the panel helper's
        // session id equals the current record key. Data for another recording is ignored.
        if (StringUtils3.isEmpty(data)) {
            return;
        }

        if (AudioRecordManager.getInstance() == null || AudioRecordManager.getInstance().getRecordState() != 1 || !StringUtils3.isEqual(attachmentHelper.sessionId, AudioRecordManager.getRecordKey())) {
            return;
        }

        try {
            // optString and optInt return empty or zero for missing keys. A missing page is
            // therefore sent as 0 instead of failing.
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

            // Duration is in whole seconds, and it stays 0 if the manager has disappeared since
            // the guard above.
            int duration = 0;
            if (AudioRecordManager.getInstance() != null) {
                duration = (int) (AudioRecordManager.getInstance().getElapsedMillis() / 1000L);
            }

            final int fDuration = duration;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The flag becomes 1 only when the note is editable, no panel is open and
                    // panelMode is 0 or 4. It is computed on the handler's thread because it reads
                    // view state.
                    int isCurrentActivity = 0;
                    if (isEditable(NoteEditFragment.this) && !NoteEditFragment.this.isPanelShowing()) {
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
            // Malformed JSON only prints the stack trace, and no mark is written.
            e.printStackTrace();
        }
    }

    @Override
    public void onRecordPause() {
        // A pause writes a mark carrying the recording id, through the same state-1 guard as
        // sendRecordResult.
        sendRecordResult(AudioRecordManager.getRecordId());
    }

    @Override
    public void onAttachRequested(int actionId, boolean noAddOnly) {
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
            // After the gate check, the punch-card action opens nothing.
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
        // Posted through uiHandler so the panel icons are updated on that handler's thread,
        // wherever the dirty notice came from.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                NoteEditFragment.this.attachmentHelper.updatePanelIcons(dirty);
            }
        });
    }
}
