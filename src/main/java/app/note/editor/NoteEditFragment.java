/*
 * Hosts an HTML editor in a WebView and drives it through a JavaScript bridge (jsBridge), which
 * nearly every step checks for null before calling. On resume it restores or seeds the page once,
 * schedules delayed layout and voice refreshes, and opens live or co-editing connections. Content
 * handed in from other screens (pending HTML, forwarded pictures, forwarded attachments, a current
 * attachment) sits in fields until insertPendingContent pushes it into the page. Attachments
 * already in the page that lack server object ids are found by reading them back from the editor
 * and queued for upload. Pickers, camera, course and calendar screens are launched through
 * ServiceRegistry with fixed request codes.
 */
package app.note.editor;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.Knowledge;
import com.elnoren.libhtmleditor.R;
import com.elnoren.libhtmleditor.widget.EditorWebView;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.record.view.FloatRecordView;
import com.elnoren.record.view.RecordRecognizeView;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.AlbumItem;
import com.google.gson.reflect.TypeToken;

import app.api.ApiUrls2;
import app.callback.CourseChapterCallback;
import app.base2.Codes;
import app.base2.ThreadPools;
import app.search.ui.BaseFragment2;
import app.attachment.AttachmentParser;
import app.attachment.NoteImageListener;
import app.attachment.UploadCallback;
import app.core.util.KeyboardUtils;
import app.editor.html.ForwardSelectionHolder;
import app.editor.html.LiveStatusManager;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.note.HtmlValueCallback;
import app.registry.ServiceRegistry;
import app.service.AppTaskRunner;
import app.web.view.FileChooserClient;
import editor.cache.EditorDataStore;
import json.JsonParser;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Editor screen that also receives upload, bottom-toolbar, live-status, voice-recognition, image
 * and forward-selection callbacks. Most mutable state sits in public fields, with static getters
 * over them so anonymous callbacks and other classes can read them.
 */
public class NoteEditFragment extends NoteEditorFragment implements
        UploadCallback,
        EditorCallback,
        OperationBottomFragment.OperationListener,
        LiveStatusManager.LiveStatusListener,
        View.OnClickListener,
        RecordRecognizeView.RecognizeListener,
        NoteImageListener,
        ForwardSelectionHolder.ForwardSelectionCallback {
    // Constants for request codes and parameters
    public static final int REQUEST_MAX_VALUE = 99999;
    /**
     * MODE_EDIT and MODE_DRAFT are both 1, so a mode value of 1 matches either constant in any
     * comparison.
     */
    public static final int MODE_NORMAL = 0;
    /**
     * 0x3333 is 13107 in decimal; openClassCourse sends it under the "from" key.
     */
    public static final int FROM_CALENDAR = 0x3333;
    public static final int MAX_ATTACHMENT_COUNT = 1080;
    public static final String KEY_LIST_ATTACHMENT = "listAttachment";
    public static final String KEY_NOTE_BOOK = "noteBook";
    public static final String IS_PERSON_GROUP_DYNAMIC = "isPersonGroupDynamic";
    public static final String KEY_RELEASE_ID = "releateId";
    public static final String KEY_CAN_CHANGE_FOLDER = "canChangeFolder";
    public static final String KEY_USE_NEW_EDITOR = "useNewEditor";
    public static final String KEY_PICTURE_LIST = "pictureList";
    public static final String KEY_PREVIEW_MODE = "previewMode";
    public static final String KEY_IMG_MAX_SIZE = "imgMaxSize";
    public static final int MODE_EDIT = 1;
    public static final int MODE_REPLY = 2;
    public static final int MODE_DRAFT = 1;
    public static final String KEY_TEACH_PLAN_ID = "teachPlanId";
    /**
     * Both executors are static, so all instances share them; each is filled by its own
     * ThreadPools.getExecutor call when the class loads.
     */
    public static Executor ioExecutor = ThreadPools.getExecutor();
    public static Executor backgroundExecutor = ThreadPools.getExecutor();
    /**
     * Cap on the total images the page may hold, enforced in collectForwardPictures. It is static
     * and mutable, so a change affects every instance.
     */
    public static int maxImageCount = 20;
    /**
     * Request code that openChooser passes to the launcher; the picker's result comes back under
     * this value.
     */
    public static int requestCodeChooser = 65335;

    public String dataId;
    public int attachmentCount;
    /**
     * Sent as the "isMirror" argument when selectKnowledge opens the chapter picker.
     */
    public int mirrorFlag;
    public String classId;
    public int[] mToolIds;
    public Attachment currentAttachment;
    public View floatView;
    public View contentView;
    public float downX;
    /**
     * Text passed to focusEditor on the first resume; a blank value focuses with an empty string
     * instead.
     */
    public String draftContent;
    public float downY;
    public int sourceType;
    public float density;
    public String mTemplateType;
    public boolean canChooseOriginal;
    public int mSelectedCount;
    public boolean coEditEnabled;
    public boolean forwardEnabled;
    /**
     * Holds a JSON object, not a plain path; applyPendingInsert reads its insertMethod field and
     * runs that value in the editor.
     */
    public String audioPath;
    public int[][] classRanges;
    public String draftId;
    public EditorWebView editorWebView;
    public View rootView;
    public HtmlEditorBridge jsBridge;
    public EditorDataStore attachmentLoader;
    public OperationBottomFragment attachmentHelper;
    public int cursorPos;
    public EditorData editorData;
    public EditorListener listener;
    public TextView titleView;
    public View emptyView;
    public LinearLayout bottomBar;
    public LiveStatusManager attachmentHelper2;
    public List<? extends TopicImage> topicImages;
    public CustomerDialog progressDialog;
    /**
     * HTML waiting to go into the page; insertPendingContent nulls it only after a bridge has
     * received it.
     */
    public String pendingHtml;
    public FloatRecordView markRecordView;
    public String courseId;
    public boolean hasDraft = false;
    /**
     * Pictures forwarded from another screen; collectForwardPictures turns them into album items
     * and then empties the list.
     */
    public ArrayList<ForwardPictureInfo> forwardPictures = null;
    /**
     * Forwarded attachments. insertForwardAttachments drops those the page already holds, inserts
     * the rest and then clears the list, so later calls take its other branch.
     */
    public ArrayList<Attachment> attachments = null;
    /**
     * Holds the cid of the voice attachment whose animation syncCurrentVoice last started, or null
     * once that animation is stopped.
     */
    public String errorMessage = null;
    public boolean isActive = true;
    /**
     * Built with the no-argument Handler constructor, so it is tied to the Looper of the thread
     * that creates the fragment. Every delayed Runnable in this class, and every post from a
     * bridge callback, runs on that thread.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message code 65368 is handled; it calls setActive with true, and all other
            // codes are ignored.
            if (msg.what == 65368) {
                setActive(NoteEditFragment.this, true);
            }
        }
    };
    public String lastContent = "";
    public WindowManager windowManager = null;
    public WindowManager.LayoutParams layoutParams = null;
    /**
     * Both coordinates start at -1 and are exposed through getFloatViewX and getFloatViewY.
     */
    public int floatViewX = -1;
    public int floatViewY = -1;
    /**
     * Each element is itself a List (one batch). onNext removes and uploads them head-first, one
     * batch per call.
     */
    public ArrayList<Object> pendingUploadQueue = new ArrayList<>();
    /**
     * Set to false after the first onResumeSetup, so focusing, template insertion and group
     * refresh happen once per instance.
     */
    public boolean firstResume = true;
    public QueueCallback queueCallback = new QueueCallback() {
        @Override
        public void onNext() {
            // The null and empty checks make onNext a no-op once the queue is drained.
            if (NoteEditFragment.getPendingUploadQueue(NoteEditFragment.this) != null
                    && !NoteEditFragment.getPendingUploadQueue(NoteEditFragment.this).isEmpty()) {
                NoteEditFragment fragment = NoteEditFragment.this;
                // The head batch is removed before its upload starts and is handed over with this
                // same callback. Example: with batches [A, B], this call uploads A, and the next
                // onNext call uploads B.
                NoteEditFragment.uploadQueued(fragment, (List) NoteEditFragment.getPendingUploadQueue(fragment).remove(0),
                        NoteEditFragment.getQueueCallback(NoteEditFragment.this));
            }
        }
    };

    /**
     * Redeclares onNext on top of the parent fragment's QueueCallback so the queueCallback field
     * above satisfies both.
     */
    public interface QueueCallback extends NoteEditorFragment.QueueCallback {
        void onNext();
    }

    /**
     * Callbacks to the host of this fragment; onResumeSetup calls clearContent on it when one is
     * set.
     */
    public interface EditorListener {
        void insertText(int startPos, String txt);

        void onUploadAttachment(UploadAttachment item);

        void loadEditorData(EditorData editorData1, boolean useNewEditor, int mode);

        void onPictureSelected(boolean useNewEditor, int selectedCount);

        void addAttachment(Attachment attachment);

        void onDraftChanged(boolean hasDraft);

        void onEditableChanged(boolean editStatus);

        void hideToolbar();

        void onClose();

        void clearContent();

        void onStop();

        /**
         * Returns whether the host allows the screen to be left.
         */
        boolean canLeave();

        void onSubmit();
    }

    /**
     * Resume-time setup. editorData and attachmentHelper2 must already be set, because the last
     * line uses both unconditionally, and editorData is also read when co-editing is on or when
     * the CODE_57 check is reached.
     */
    private void onResumeSetup() {
        EditorListener editorListener = listener;
        if (editorListener != null) {
            editorListener.clearContent();
        }

        if (firstResume) {
            // A CODE_57 source with both title and content blank gets teaching content seeded
            // instead of a focus call. The && short-circuits, so editorData is read here only for
            // that source type.
            if (sourceType == Codes.CODE_57 && StringUtils3.isBlank(editorData.getTitle())
                    && StringUtils3.isBlank(editorData.getContent())) {
                firstResume = false;
                jsBridge.setTeachContent();
            } else if (jsBridge != null) {
                if (StringUtils3.isBlank(draftContent)) {
                    jsBridge.focusEditor("");
                } else {
                    jsBridge.focusEditor(draftContent);
                }
            }

            // Runs after either branch above, so templates and insert methods are applied on top
            // of seeded teaching content as well as on top of a focused draft.
            applyPendingInsert();
            refreshGroupSelection();
            firstResume = false;
        }

        // Two deferred refreshes on uiHandler: the voice-state update (200 ms) is queued to run
        // before the layout refresh (300 ms), although it is posted second.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayoutDelayed(NoteEditFragment.this);
            }
        }, 300L);

        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateVoiceStateDelayed(NoteEditFragment.this);
            }
        }, 200L);

        // Registers this fragment with the shared ForwardSelectionHolder on every resume while
        // forwarding is enabled.
        if (forwardEnabled) {
            ForwardSelectionHolder.getInstance().setCallback(this);
        }

        OperationBottomFragment helper = attachmentHelper;
        // CODE_54 sources start recording through the bottom toolbar and then open a connection
        // for classId; the connection needs a non-blank current-account puid, otherwise it is
        // skipped.
        if (helper != null && sourceType == Codes.CODE_54) {
            helper.startRecording2();
        }

        if (jsBridge != null && sourceType == Codes.CODE_54) {
            String uid = AccountManager.getInstance().getCurrentAccount().getPuid();
            if (!StringUtils3.isBlank(uid)) {
                jsBridge.openConnect(classId, uid);
            }
        }

        HtmlEditorBridge bridge = jsBridge;
        // Co-editing connects with the editor data's id and the current puid; unlike the CODE_54
        // case, a blank puid is not filtered out here.
        if (bridge != null && coEditEnabled) {
            bridge.openCoprConnect(editorData.getId(), AccountManager.getInstance().getCurrentAccount().getPuid());
        }

        // Asks for live statuses of every attachment in the loaded editor data; results come back
        // through the LiveStatusListener side of this class.
        attachmentHelper2.requestLiveStatuses(editorData.getAttachmentList());
    }

    /**
     * This getter and the many similarly shaped ones below each return the same inherited activity
     * field; they differ only in name.
     */
    public static FragmentActivity getHostActivity(NoteEditFragment fragment) {
        return fragment.activity;
    }

    /**
     * Both inserts are deferred 50 ms on uiHandler and re-check the bridge when they run, so a
     * bridge released in the meantime just skips the insert.
     */
    private void applyPendingInsert() {
        if (!StringUtils3.isBlank(mTemplateType)) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NoteEditFragment fragment = NoteEditFragment.this;
                    HtmlEditorBridge bridge = fragment.jsBridge;
                    if (bridge != null) {
                        // The template type is read through the getter when the Runnable runs, not
                        // when it is posted.
                        bridge.insertTemplate(NoteEditFragment.getTemplateType(fragment));
                    }
                }
            }, 50L);
        }

        if (!StringUtils3.isBlank(audioPath)) {
            try {
                // audioPath must parse as a JSON object. On a parse failure the exception is
                // printed and nothing is posted, so the insert method is silently not run.
                String insertMethod = new JSONObject(audioPath).optString("insertMethod");
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        HtmlEditorBridge bridge = NoteEditFragment.this.jsBridge;
                        if (bridge != null) {
                            bridge.executeJs(insertMethod);
                        }
                    }
                }, 50L);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static FloatRecordView getFloatRecordView(NoteEditFragment fragment) {
        return fragment.markRecordView;
    }

    /**
     * Turns on JavaScript and DOM storage for the editor page, turns off saved passwords and file
     * access from file URLs, and routes page alert and confirm calls to native dialogs.
     */
    private void configureWebView() {
        WebSettings webSettings = editorWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setDomStorageEnabled(true);
        editorWebView.setWebChromeClient(new FileChooserClient(getActivity()) {

            // Shows the alert text in a native dialog. Returning true tells the WebView the app
            // owns the dialog, so the page stays blocked until result.confirm is called from the
            // OK button.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                CustomerDialog dialog = new CustomerDialog(NoteEditFragment.this.getContext());
                dialog.setMessage(message).setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                        dialog.dismiss();
                    }
                }).show();
                // Touching outside will not close the dialog, so the OK button stays the way the
                // JsResult gets resolved.
                dialog.setCanceledOnTouchOutside(false);

                return true;
            }

            // The confirm text may be a JSON object with message, btnOk and btnCancel. Example:
            // {"message":"Delete?","btnOk":"Yes"} shows "Delete?" with a "Yes" button, and Cancel
            // falls back to the string resource. Non-JSON text is shown as-is with both default
            // labels.
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                String btnCancel = null;
                String btnOk = null;
                try {
                    // On a parse failure message keeps its raw value and both labels stay null,
                    // which the checks below turn into the resource defaults.
                    JSONObject object = new JSONObject(message);
                    message = object.optString("message");
                    btnOk = object.optString("btnOk");
                    btnCancel = object.optString("btnCancel");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A missing key gives optString's empty string, so a label is used only when the
                // page actually supplied one.
                String okText = StringUtils3.isEmptyOrNull(btnOk) ? NoteEditFragment.this.getString(R.string.ok_button) : btnOk;
                String cancelText = StringUtils3.isEmptyOrNull(btnCancel) ? NoteEditFragment.this.getString(R.string.cancel) : btnCancel;

                CustomerDialog dialog = new CustomerDialog(NoteEditFragment.this.getContext());
                dialog.setMessage(message).setPositiveButton(okText, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                        dialog.dismiss();
                    }
                }).setNegativeButton(cancelText, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The negative button cancels the JsResult, so the page's confirm call
                        // returns false; the positive one returns true.
                        result.cancel();
                        dialog.dismiss();
                    }
                }).show();
                dialog.setCanceledOnTouchOutside(false);

                return true;
            }

        });
    }

    public static FragmentActivity getOwnerActivity(NoteEditFragment fragment) {
        return fragment.activity;
    }

    /**
     * Modal error dialog. Its text tells the user the page must close and that the content can be
     * found in the drafts box to keep editing; OK closes the dialog and finishes the host
     * activity.
     */
    private void showUnknownErrorDialog() {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessage("出现未知错误，需要关闭页面，请前往草稿箱中找到此内容继续编辑");
        dialog.setPositiveButton(R.string.comment_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                NoteEditFragment.getActivityForClose(NoteEditFragment.this).finish();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static WindowManager getWindowManager(NoteEditFragment fragment) {
        return fragment.windowManager;
    }

    /**
     * Opens the picker with no extra arguments; requestCodeChooser identifies its result.
     */
    protected void openChooser() {
        ServiceRegistry.getSlotN().launchWithBundle(activity, this, null, requestCodeChooser);
    }

    public static FragmentActivity getAttachedActivity(NoteEditFragment fragment) {
        return fragment.activity;
    }

    /**
     * The bottom bar's layout params must be MarginLayoutParams or the cast throws. Only the
     * height changes, to MATCH_PARENT, and the margins are kept.
     */
    protected void resetContainerHeight() {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bottomBar.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        bottomBar.setLayoutParams(params);
    }

    public static WindowManager.LayoutParams getWindowLayoutParams(NoteEditFragment fragment) {
        return fragment.layoutParams;
    }

    /**
     * Height 0 with weight 1 makes the LinearLayout parent give this view whatever space its
     * siblings leave. It needs a LinearLayout parent for the cast to hold.
     */
    private void shrinkContentArea() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        params.height = 0;
        params.weight = 1.0F;
        contentView.setLayoutParams(params);
    }

    public static int getFloatViewX(NoteEditFragment fragment) {
        return fragment.floatViewX;
    }

    /**
     * Keeps the page's voice animation in step with the shared voice player.
     */
    private void syncCurrentVoice() {
        // Nothing happens unless the fragment is resumed or the player has a current attachment.
        if (!isResumed()) {
            return;
        }

        Attachment attachment = ServiceRegistry.getVoicePlayer().getCurrent();
        if (attachment == null) {
            return;
        }

        String id = attachment.getCid();
        // When the player reports exactly one item, the current voice gets the animation. If a
        // different voice was animated before, that one is stopped first. Example: the previous
        // cid is "a" and the current is "b", so "a" is stopped and its mark time cancelled, "b"
        // starts, and "b" is remembered.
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
            // Any other player count stops the current voice's animation and mark time and forgets
            // the remembered cid.
            HtmlEditorBridge bridge = jsBridge;
            if (bridge != null) {
                bridge.closeVoiceAnimation(id);
                jsBridge.cancelMarkTime(id);
            }
            errorMessage = null;
        }
    }

    public static int getFloatViewY(NoteEditFragment fragment) {
        return fragment.floatViewY;
    }

    /**
     * Delegates to the AppTaskRunner singleton; this fragment passes nothing to it.
     */
    private void runPendingTask() {
        AppTaskRunner.getInstance().run();
    }

    public static FragmentActivity getCurrentActivity(NoteEditFragment fragment) {
        return fragment.activity;
    }

    /**
     * Launches the capture screen for up to 9 multi-selected items, with result code 62241.
     */
    protected void openCamera() {
        // Environment.MEDIA_MOUNTED is the string "mounted"; any other storage state shows a toast
        // and stops before the keyboard or camera is touched.
        if (!Environment.getExternalStorageState().equals("mounted")) {
            ToastUtils2.showToast(getActivity(), R.string.msg_no_sdcard);
            return;
        }
        // The soft keyboard is hidden before leaving for the camera.
        KeyboardUtils.hideSoftInput(getActivity().getCurrentFocus());
        JCameraConfig.Builder builder = new JCameraConfig.Builder();
        builder.setMaxCount(9);
        builder.setMultiSelect(true);
        // During an active call the builder gets button state 257 and a tip saying a voice call is
        // in progress and to try again later.
        if (ServiceRegistry.getCallManager().isInCall()) {
            builder.setButtonState(257);
            builder.setButtonTip("正在语音通话，请稍后再试");
        }
        builder.setMediaMode(2);
        builder.setFromType(1);
        ServiceRegistry.getSlotN().launchCamera(activity, this, builder.build(), 62241);
    }

    public static boolean isActive(NoteEditFragment fragment) {
        return fragment.isActive;
    }

    public static FragmentActivity getParentActivity(NoteEditFragment fragment) {
        return fragment.activity;
    }

    public static float getDownX(NoteEditFragment fragment) {
        return fragment.downX;
    }

    public static View getFloatView(NoteEditFragment fragment) {
        return fragment.floatView;
    }

    public static FragmentActivity getContextActivity(NoteEditFragment fragment) {
        return fragment.activity;
    }

    public static FragmentActivity getDialogActivity(NoteEditFragment fragment) {
        return fragment.activity;
    }

    public static FragmentActivity getToastActivity(NoteEditFragment fragment) {
        return fragment.activity;
    }

    public static int getCursorPos(NoteEditFragment fragment) {
        return fragment.cursorPos;
    }

    public static EditorListener getEditorListener(NoteEditFragment fragment) {
        return fragment.listener;
    }

    public static FragmentActivity getStartActivity(NoteEditFragment fragment) {
        return fragment.activity;
    }

    public static FragmentActivity getResultActivity(NoteEditFragment fragment) {
        return fragment.activity;
    }

    public static FragmentActivity getPickerActivity(NoteEditFragment fragment) {
        return fragment.activity;
    }

    public static void shrinkContent(NoteEditFragment fragment) {
        fragment.shrinkContentArea();
    }

    public static FragmentActivity getCameraActivity(NoteEditFragment fragment) {
        return fragment.activity;
    }

    public static float getDownY(NoteEditFragment fragment) {
        return fragment.downY;
    }

    public static FragmentActivity getRecordActivity(NoteEditFragment fragment) {
        return fragment.activity;
    }

    /**
     * Returns the live list, not a copy, so callers that remove items change the queue itself.
     */
    public static ArrayList getPendingUploadQueue(NoteEditFragment fragment) {
        return fragment.pendingUploadQueue;
    }

    public static int getHostFlag(NoteEditFragment fragment) {
        return fragment.hostFlag;
    }

    public static QueueCallback getQueueCallback(NoteEditFragment fragment) {
        return fragment.queueCallback;
    }

    public static FragmentActivity getUploadActivity(NoteEditFragment fragment) {
        return fragment.activity;
    }

    public static FragmentActivity getShareActivity(NoteEditFragment fragment) {
        return fragment.activity;
    }

    public static FragmentActivity getWindowActivity(NoteEditFragment fragment) {
        return fragment.activity;
    }

    public static FragmentActivity getLoadActivity(NoteEditFragment fragment) {
        return fragment.activity;
    }

    public static FragmentActivity getPreviewActivity(NoteEditFragment fragment) {
        return fragment.activity;
    }

    public static FragmentActivity getEditActivity(NoteEditFragment fragment) {
        return fragment.activity;
    }

    public static String getClassId(NoteEditFragment fragment) {
        return fragment.classId;
    }

    public static boolean isCoEditEnabled(NoteEditFragment fragment) {
        return fragment.coEditEnabled;
    }

    public static void syncVoiceState(NoteEditFragment fragment) {
        fragment.syncCurrentVoice();
    }

    /**
     * Pushes held content into the page in a fixed order: pending HTML, then either forwarded
     * pictures or the attachment path. Pictures and attachments never run in the same call.
     */
    private void insertPendingContent() {
        if (!StringUtils3.isBlank(pendingHtml)) {
            HtmlEditorBridge bridge = jsBridge;
            if (bridge != null) {
                bridge.insertHtml(pendingHtml);
                // Cleared only when a bridge took the HTML; with no bridge it stays set for a
                // later call.
                pendingHtml = null;
            }
        }
        ArrayList<ForwardPictureInfo> pictures = this.forwardPictures;
        // When pictures are waiting they are handled alone, and afterForwardPictures runs 100 ms
        // later; the return below skips forwarded attachments and currentAttachment for this call.
        if (pictures != null && !pictures.isEmpty()) {
            collectForwardPictures();
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NoteEditFragment.afterForwardPictures(NoteEditFragment.this);
                }
            }, 100L);
            return;
        }
        // Forwarded attachments are merged first; the current attachment below is sent even when
        // that merge is still waiting for its page callback.
        insertForwardAttachments();
        Attachment attachment = currentAttachment;
        if (attachment != null) {
            attachment.getCid();
            // currentAttachment is sent to the page with false, and its upload starts 500 ms later
            // on uiHandler. Unlike the calls above, this one has no null check on jsBridge.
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

    public static float getDensity(NoteEditFragment fragment) {
        return fragment.density;
    }

    /**
     * Both branches read every attachment already in the page through getAllAnnex and queue
     * uploads for videos and voices still lacking object ids. Only the first branch, taken when
     * forwarded attachments are waiting, also inserts those attachments.
     */
    protected void insertForwardAttachments() {
        ArrayList<Attachment> forwardAttachments = this.attachments;
        if (forwardAttachments != null && !forwardAttachments.isEmpty()) {
            HtmlEditorBridge bridge = jsBridge;
            if (bridge != null) {
                // getAllAnnex answers asynchronously, so everything in this callback, including
                // the clear of the forwarded list, happens later than this method's return.
                bridge.getAllAnnex(new HtmlValueCallback() {
                    @Override
                    public void onValue(String value) {
                        try {
                            // The page returns the objects without brackets, so they are wrapped
                            // to parse as one JSON array. Any exception in the scan is swallowed
                            // and the insertion below still runs.
                            List list = AttachmentParser.parseAttachmentList("[" + value + "]");
                            if (list != null && !list.isEmpty()) {
                                // drop forwarded attachments that are already in the editor
                                for (int size = NoteEditFragment.getForwardAttachments(NoteEditFragment.this).size(); size > 0; size--) {
                                    // Walking from the last index down to 0 means a removal never
                                    // shifts an entry still to be checked. Example: size 3 checks
                                    // indexes 2, 1, 0.
                                    Attachment attachment = NoteEditFragment.getForwardAttachments(NoteEditFragment.this).get(size - 1);
                                    for (Attachment existing : (List<Attachment>) list) {
                                        // The inner loop stops at the first page attachment that
                                        // compareTo matches, so each forwarded item is removed at
                                        // most once.
                                        if (attachment.compareTo(existing)) {
                                            NoteEditFragment.getForwardAttachments(NoteEditFragment.this).remove(attachment);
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
                                        NoteEditFragment.this.uiHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                NoteEditFragment.uploadVideo(NoteEditFragment.this, item);
                                            }
                                        });
                                        continue;
                                    }
                                    if (item.getAttachmentType() == 26 && item.getAtt_voice() != null
                                            && StringUtils3.isBlank(item.getAtt_voice().getObjectId2())
                                            && StringUtils3.isBlank(item.getAtt_voice().getObjectId2())) {
                                        UploadAttachment uploadAttachment = NoteEditFragment.toUploadAttachment(NoteEditFragment.this, item);
                                        NoteEditFragment.this.uiHandler.post(new Runnable() {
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
                        // Only forwarded items that survived the duplicate check, or all of them
                        // if the scan threw, reach this insertion.
                        if (NoteEditFragment.getForwardAttachments(NoteEditFragment.this) != null
                                && !NoteEditFragment.getForwardAttachments(NoteEditFragment.this).isEmpty()) {
                            // cids holds one entry per forwarded attachment, in list order, and is
                            // sent alongside the full objects.
                            List cids = new ArrayList<>();
                            for (Attachment attachment : NoteEditFragment.getForwardAttachments(NoteEditFragment.this)) {
                                attachment.getCid();
                                cids.add(attachment.getCid());
                                // For forwarded items this test checks both getObjectId and
                                // getObjectId2, as the editor scan above does for videos.
                                if (attachment.getAttachmentType() == 29 && attachment.getAtt_video() != null
                                        && StringUtils3.isBlank(attachment.getAtt_video().getObjectId())
                                        && StringUtils3.isBlank(attachment.getAtt_video().getObjectId2())) {
                                    NoteEditFragment.uploadVideo(NoteEditFragment.this, attachment);
                                }
                            }
                            // Both lists go to the page as JSON strings; the attachments are
                            // serialised after the video uploads above have been started.
                            String attachmentsJson = JsonParser.getInstance().toJson(NoteEditFragment.getForwardAttachments(NoteEditFragment.this));
                            String cidsJson = JsonParser.getInstance().toJson(cids);
                            HtmlEditorBridge editorBridge = NoteEditFragment.this.jsBridge;
                            if (editorBridge != null) {
                                editorBridge.insertAttachments(cidsJson, attachmentsJson);
                            }
                            // The inserted attachments are saved to the attachment store before
                            // the list is cleared; the reverse order would save an empty list.
                            NoteEditFragment.getAttachmentCache(NoteEditFragment.this).saveAll(NoteEditFragment.getForwardAttachments(NoteEditFragment.this));
                            NoteEditFragment.getForwardAttachments(NoteEditFragment.this).clear();
                        }
                    }
                });
            }
        } else {
            // No forwarded items to insert, so only the upload scan of the page's existing
            // attachments runs here.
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
                                        NoteEditFragment.this.uiHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                NoteEditFragment.uploadVideo(NoteEditFragment.this, item);
                                            }
                                        });
                                        continue;
                                    }
                                    if (item.getAttachmentType() == 26 && item.getAtt_voice() != null
                                            && StringUtils3.isBlank(item.getAtt_voice().getObjectId2())
                                            && StringUtils3.isBlank(item.getAtt_voice().getObjectId2())) {
                                        UploadAttachment uploadAttachment = NoteEditFragment.toUploadAttachment(NoteEditFragment.this, item);
                                        NoteEditFragment.this.uiHandler.post(new Runnable() {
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

    public static EditorData getEditorData(NoteEditFragment fragment) {
        return fragment.editorData;
    }

    /**
     * Only pictures with a non-empty local path become album items, each marked as a picture and
     * not as an upload of the original.
     */
    private void collectForwardPictures() {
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
            // When canChooseOriginal is set, the page's current image ids are fetched and observed
            // for this fragment's lifecycle, and the insert waits for that answer. A blank answer
            // inserts nothing.
            jsBridge.getAllImageIds().observe(this, (@Nullable String imageIds) -> {
                if (!StringUtils3.isBlank(imageIds)) {
                    int imageCount = ((ArrayList) JsonParser.getInstance().fromJson(imageIds, new TypeToken<ArrayList<String>>() {
                    }.getType())).size();
                    // Pictures beyond maxImageCount are dropped from the end. Example: with the
                    // cap at 20, 15 images in the page and 8 forwarded, 23 exceeds 20, so a toast
                    // shows and only the first 5 are inserted. If the page already holds more than
                    // the cap, subCount is negative and an empty list is inserted.
                    if (items.size() + imageCount > NoteEditFragment.maxImageCount) {
                        ToastUtils2.showToast(NoteEditFragment.getActivityForTip(NoteEditFragment.this), R.string.choose_pic_max_count_tip);
                        int subCount = NoteEditFragment.maxImageCount - imageCount;
                        List<AlbumItem> subItems = new ArrayList<>();
                        for (int i = 0; i < subCount; i++) {
                            subItems.add(items.get(i));
                        }
                        NoteEditFragment.this.insertAlbumItems(subItems, false);
                    } else {
                        NoteEditFragment.this.insertAlbumItems(items, false);
                    }
                }
            });
        } else {
            insertAlbumItems(items, false);
        }

        // The list is cleared right away, before any observer fires; the observer uses the local
        // items list built above, so the clear does not empty what it inserts.
        forwardPictures.clear();
    }

    public static FragmentActivity getPermissionActivity(NoteEditFragment fragment) {
        return fragment.activity;
    }

    /**
     * Opens the chapter picker for courseId and classId. Chosen knowledge entries become course
     * attachments, and addAttachments is skipped when none remain.
     */
    private void selectKnowledge() {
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
                    attachments.add(NoteEditFragment.this.createCourseAttachment(course, knowledge));
                }
                if (!attachments.isEmpty()) {
                    NoteEditFragment.this.addAttachments(attachments);
                }
            }
        });
    }

    public static FragmentActivity getKeyboardActivity(NoteEditFragment fragment) {
        return fragment.activity;
    }

    /**
     * Needs at least one of courseId or classId. The teaching-calendar URL is built from both and
     * opened in the web viewer with client tools off and toolbar type 2.
     */
    private void openTeachingCalendar() {
        if (StringUtils3.isBlank(courseId) && StringUtils3.isBlank(classId)) {
            return;
        }

        WebViewerParams params = new WebViewerParams();
        // The flag is appended with an ampersand.
        params.setUrl(ApiUrls2.newCgUrl(courseId, classId).concat("&isTeachingCalendar=1"));
        params.setUseClientTool(0);
        params.setToolbarType(2);
        Bundle b = new Bundle();
        b.putParcelable("webViewerParams", params);

        // Uses request code 65320, the same code as openClassCourse, so both results arrive under
        // one code.
        ServiceRegistry.getSlotJ().openWebViewer(getActivity(), this, b, 65320);
    }

    public static String getTemplateType(NoteEditFragment fragment) {
        return fragment.mTemplateType;
    }

    /**
     * Hands the editor's root view and two request codes to the launcher.
     */
    private void showRecordGallery() {
        ServiceRegistry.getSlotN().launchFromView(activity, this, editorWebView.getRootView(), 62247, 62245);
    }

    public static int[][] getClassRanges(NoteEditFragment fragment) {
        return fragment.classRanges;
    }

    /**
     * The course and the class are each added to the bundle only when their id is non-blank. The
     * ids are also passed directly to openCourseList, blank or not.
     */
    private void openClassCourse() {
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

        // FROM_CALENDAR (13107) is sent as the "from" value.
        args.putInt("from", FROM_CALENDAR);
        ServiceRegistry.getCourseRouter().openCourseList(getActivity(), this, courseId, classId, args, 65320);
    }
}
