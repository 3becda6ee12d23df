/*
 * Hosts a web-page rich-text editor inside a web viewer fragment, with a title field above it, an
 * attachment footer panel below it and a submit action in the toolbar. The arguments parsed at
 * creation decide two things: which attachment tools the footer offers, and whether an existing
 * card is loaded once the page finishes loading. A tool chosen in the footer reaches
 * onEmojiPageChanged, which opens the matching picker. Picker results arrive through
 * onActivityResult, callbacks, LiveData or EventBus, are serialized to JSON and are pushed into
 * the page through editorBridge. Voice recording runs in a child fragment tagged VOICE_TAG, and
 * footerFragment.eventsEnabled marks an active recording, which makes both back and submit ask
 * before discarding it. Submitting asks the page for its attachments, then its content, and posts
 * both with the title, while canGoBackFlag and editorContentFlag steer the back-navigation checks.
 */
package app.editor;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.Knowledge;
import com.elnoren.libhtmleditor.bean.AttDababase;
import com.elnoren.libhtmleditor.bean.CloudInfo;
import com.elnoren.libhtmleditor.bean.EditorDataInfo;
import com.elnoren.libhtmleditor.bean.MenuInfoList;
import com.elnoren.libhtmleditor.bean.ResoureKuInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.bean.ChatMsgReply;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.dalnetia.ui.FileManagerActivity;
import com.elnoren.mobile.dalnetia.ui.UploadListActivity;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.ui.NoteLinkerActivity;
import com.elnoren.mobile.notify.bean.EditorDiscussionResult;
import com.elnoren.mobile.notify.ui.TopicDiscussionActivity;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.mobile.webapp.ui.toolbar.WebActionView;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.SelPersonInfo;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.loader.Result;
import com.fanzhou.to.TData;

import app.api.ApiUrls2;
import app.base.popup.PopupManager;
import app.base.util.ViewFinder;
import app.base2.Codes;
import app.peltemex.PelteMexPopup;
import app.cache.RequestTask;
import app.cache.event.EditorMenuEvent;
import app.chat.adapter.ExpressionInputCallback;
import app.chat.course.viewer.KnowledgeDispatcher;
import app.cloud.upload.DalneTiaUtils;
import app.clazz.manage.CourseListFragment;
import app.course.list.ResourceManager;
import app.misavio.ServerUrls;
import app.forward.AttachmentFactory;
import app.group.AttachmentConverter;
import app.iclass.sync.TempDataCache;
import app.lifecycle.FragmentLauncher;
import app.media.AlbumDataManager;
import app.util2.SharedPrefs;
import app.media.VideoUploadHelper;
import app.network.Resource2;
import app.note.detail2.MicroCourseListFragment;
import app.note.detail2.NoteListFragment;
import app.note.editor.AttachPanelFragment;
import app.note.editor.WebEditorController;
import app.util2.Md5Utils;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.reflect.TypeToken;
import app.core.editor.record.VoiceRecordFragment;
import app.search.ui.FragmentIntents;
import app.voice.AudioRecordManager;
import api.response.MissionRepository2;
import json.JsonParser;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the expression, recording and attachment-panel callbacks so the footer and recorder
 * child fragments report back to this fragment; the expression callbacks and some recording
 * callbacks are left empty.
 */
public class HtmlEditorFragment extends WebAppViewerFragment
        implements ExpressionInputCallback,
        VoiceRecordFragment.RecordCallback,
        AttachPanelFragment.AttachCallback,
        View.OnClickListener {

    /**
     * Request codes for pickers started for a result. onActivityRoutes on them, together with the
     * literal codes 20565, 65331 and 65332 that are also handled there.
     */
    public static final int REQUEST_LINKER = 0xF329;//分享
    /**
     * Label of the cancel row that showMenu appends to each option menu. Clicking a row with this
     * label only dismisses the popup instead of evaluating its script.
     */
    public static final String CANCEL_LABEL = "取消";
    public static final int REQUEST_CAMERA = 0xF321;//相机
    public static final int REQUEST_ALBUM = 0xF322;//相册
    public static final int REQUEST_SPARE = 0xF324;
    public static final int REQUEST_ALBUM_ACTIVITY_UNUSED = 0xF326;

    /**
     * REQUEST_RESOURCE is passed to the resource selector, but its selection comes back through
     * resourceCallback; onActivityResult has no branch for it.
     */
    public static final int REQUEST_RESOURCE = 0xFF27;//chapter章节目录
    public static final int REQUEST_NOTE = 0xFF25; // class笔记
    public static final int REQUEST_QA = 0xFF28; // class问答
    public static final int REQUEST_TOPIC = 0xFF29; // class课题
    public static final int REQUEST_RESOURCE_LIBRARY = 0xff30;//资料库
    public static final int REQUEST_FILE_MANAGER = 0xF327;//本地文件
    public static final int REQUEST_MICRO_COURSE = 0xF328;//微课

    public static final int REQUEST_UPLOAD_ALBUM = 0xF330;//上传相册

    /**
     * Bound in onCreateView. Its trimmed text is the required title on submit, and loadEditorData
     * fills it from loaded data.
     */
    public EditText titleEditText;

    /**
     * Toolbar submit action. setSubmitEnabled toggles its clickability and text colour, and video
     * upload progress is attached to it.
     */
    public WebActionView rightWebAction;

    /**
     * cardId and knowledgeId come from the "params" argument. An empty value or "0" means new
     * content, which decides whether existing data is loaded and whether submit starts enabled.
     */
    public String cardId = "";

    public String knowledgeId = "";

    /**
     * unitId and personId are optional; parseIntQuery sends them as unitid and cpi only when they
     * are non-blank.
     */
    public String unitId;

    public String personId;

    public String courseId = "";
    /**
     * Raw "params" and "conf" argument JSON. paramsJson is also posted unchanged as the params
     * field on submit.
     */
    public String paramsJson = "";
    public String confJson = "";
    /**
     * A new random value on each onActivityCreated. It is handed to the recorder as "record_uuid",
     * and the same key is passed to AudioRecordManager.stopIfSameKey in onRecordStopped and
     * onDestroyView.
     */
    public String recordUuid;

    /**
     * Child attachment panel. Its public eventsEnabled flag is true from onRecordStart until
     * confirm, stop, error or delivered audio clears it; panelLocked and panelState are also
     * written and read here.
     */
    public AttachPanelFragment footerFragment;
    public FrameLayout footerPanel;
    public TextView uploadingText;
    /**
     * Page opened by openResourceLibrary; its selection comes back under REQUEST_RESOURCE_LIBRARY.
     */
    public String resourceLibraryUrl = ServerUrls.MOOC1_API_URL + "ananas/ueditor/dialogs/insertziliao/ziliao/teachingResourceLibrary.html";
    public static String VOICE_TAG = "voice";

    /**
     * Created in onActivityCreated from the base class's WebView. Every insert, query and script
     * call to the page goes through it, so none of them can run before that point.
     */
    public WebEditorController editorBridge;

    /**
     * Display labels of the enabled footer tools. showForceDialog builds them from the "tools"
     * array in conf, and registerAudioReceiver hands them to the footer.
     */
    public List<String> toolList = new ArrayList<>();

    /**
     * Registered in stopScreenCast. It receives the resource selector's choice and inserts it
     * through attachResources.
     */
    public ResourceManager.ResourceCallback resourceCallback = new ResourceManager.ResourceCallback() {
        @Override
        public void onResourcesSelected(List<Resource> resources) {
            attachResources(resources);
        }
    };

    public TextWatcher titleWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_html_editor;
    }

    /**
     * Hides the footer panel after 100 ms, and skips this when the host is already finishing.
     */
    @Override
    public void scheduleEditorRefresh() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }

                footerFragment.hidePanel();
            }
        }, 100);
    }

    @Override
    public void onExpressionSelected(ExpressionInfo expression) {

    }

    @Override
    public void onSmileSelected(SmileUtils.SmileData expression) {

    }

    @Override
    public void onOverlayGranted(boolean granted) {

    }

    @Override
    public void onKeyboardHidden() {
    }

    @Override
    public boolean onReplySubmitted(CharSequence text, ChatMsgReply reply) {
        return false;

    }

    /**
     * Mirrors canGoBackFlag. handleBackPressed clears that flag just before it re-triggers back or
     * finishes the activity.
     */
    @Override
    public boolean canGoBack() {
        if (canGoBackFlag) {
            return true;
        }
        return false;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        if (viewerParams == null) {
            viewerParams = new WebViewerParams();
        }
        // footerPanel is R.id.fl_footer, the container that onActivityCreated fills with the
        // attachment panel.
        footerPanel = ViewFinder.findView(view, R.id.fl_footer);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A fresh key each time the activity is created; see recordUuid.
        recordUuid = UUID.randomUUID().toString();

        footerFragment = new AttachPanelFragment();
        // The footer first receives this fragment's arguments. registerAudioReceiver later
        // replaces them with a bundle that holds only the tool list.
        footerFragment.setArguments(getArguments());
        // commitAllowingStateLoss lets the transaction go through even after state has been saved,
        // so it is not restored with that state.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_footer, footerFragment)
                .commitAllowingStateLoss();
        footerFragment.setAttachCallback(this);


        // The bridge needs the base class's web client to exist already, so this line stays after
        // super.onActivityCreated.
        editorBridge = new WebEditorController(webClient.getWebView());

        // Order matters here. registerHideDialogReceiver parses conf into toolList, and
        // registerAudioReceiver then passes that list to the footer; swapping the two would give
        // the footer an empty list.
        registerHideDialogReceiver();
        registerAudioReceiver();

        // The title takes focus first; loadEditorData moves the cursor and refocuses it after
        // existing data loads.
        titleEditText.setFocusable(true);
        titleEditText.setFocusableInTouchMode(true);
        titleEditText.requestFocus();

        titleEditText.setHint(getString(R.string.course_chapter_add_chapter_title_hint));

        // A path chosen in the footer becomes a one-item album list and goes through the same
        // upload flow as album and camera picks. Blank paths are ignored.
        footerFragment.setItemSelectedListener(new AttachPanelFragment.OnItemSelectedListener() {
            @Override
            public void onItemSelected(String filePath) {
                if (!StringUtils3.isBlank(filePath)) {
                    List<AlbumItem> selectAlbum = new ArrayList<>();
                    AlbumItem album = new AlbumItem();
                    album.setMediaPath(filePath);
                    selectAlbum.add(album);

                    if (!selectAlbum.isEmpty()) {
                        attachAlbumItems(selectAlbum);
                    }
                }
            }
        });


        // While a recording is active (eventsEnabled), state 2 asks before discarding it.
        // Otherwise, state 0 first tears down any leftover recorder fragment and then shows the
        // panel, and state 2 just hides it. Other states do nothing.
        footerFragment.setPanelStateListener(new AttachPanelFragment.OnPanelStateListener() {
            @Override
            public void onPanelStateChanged(int state) {
                if (footerFragment.eventsEnabled) {
                    if (state == 0) {
                        footerFragment.showPanel();
                    } else if (state == 2) {
                        showDiscardDialog(true);
                    }

                } else {
                    if (state == 0) {
                        onRecordStopped();
                        footerFragment.showPanel();
                    } else if (state == 2) {
                        footerFragment.hidePanel();
                    }
                }

            }
        });
    }

    /**
     * Opens the note list in choice mode. When REQUEST_NOTE returns, the selection is read from
     * TempDataCache under "listSelected", not from the result intent.
     */
    public void getTitleScript() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("choiceModel", true);
        bundle.putInt(Codes.EXTRA_FROM, Codes.CODE_32);
        FragmentLauncher.startFragmentForResult(this, NoteListFragment.class, bundle, REQUEST_NOTE);
    }

    /**
     * Opens a web page built from courseId in the web viewer with client tools on. The REQUEST_QA
     * result carries an "attachmentList" that is inserted with insertQa.
     */
    public void getFirstImageScript() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls2.preAddQuestion(hostActivity, 16,courseId));
        params.setUseClientTool(1);

        Intent intent = new Intent(hostActivity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_QA);
    }

    /**
     * Opens the resource selector with the listed category IDs and registers resourceCallback,
     * which is where the chosen resources arrive.
     */
    public void stopScreenCast() {
        List<String> cataList = new ArrayList<>();
        cataList.add("100000001");
        cataList.add("100000006");
        cataList.add("100000017");
        cataList.add("100000015");
        cataList.add("100000021");
        Intent intent = ResourceSelectorFragment.createIntentWithSupportsList(getActivity(), ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(), 20, cataList);
        if (intent != null) {
            startActivityForResult(intent, REQUEST_RESOURCE);
        }

        ResourceManager.getInstance().registerCallback(resourceCallback);
    }

    /**
     * Opens topic discussion with an empty person selection. REQUEST_TOPIC returns an "EDResult"
     * parcel, which is inserted with insertBbsObject.
     */
    public void startScreenCast() {
        Intent intent = new Intent(hostActivity, TopicDiscussionActivity.class);
        intent.putExtra("selPersonInfo", new SelPersonInfo());
        intent.putExtra(Codes.EXTRA_FROM4, Codes.CODE_36);
        startActivityForResult(intent, REQUEST_TOPIC);
    }

    /**
     * Reached from the KnowledgeDispatcher callback set in updateCurriculumStep. The chosen
     * chapters replace course.chapterList only when at least one was chosen. chaptertype is then
     * set to 1, and chapterMap and chapterRootList are reset to empty before the whole course is
     * serialized and inserted as a chapter.
     */
    private void attachCourse(Course course, ArrayList<Knowledge> chapterList) {

        if (chapterList != null && chapterList.size() > 0) {
            course.chapterList = new ArrayList<>();
            course.chapterList.addAll(chapterList);
        }
        course.chaptertype = 1;

        if (course != null) {
            course.chapterMap = new HashMap<>();
            course.chapterRootList = new ArrayList<>();

            String self = JsonParser.getInstance().toJson(course);
            editorBridge.insertChapter(self);
        }
    }

    /**
     * Runs when either list has items. Each notebook can expand to several attachments and each
     * note yields one; null results are dropped, and everything goes to the page in a single
     * insertNote call.
     */
    private void attachNotebooksAndNotes(ArrayList<NoteBook> selectedNoteBooks, ArrayList<Note> selectedNotes) {
        if (selectedNoteBooks != null && !selectedNoteBooks.isEmpty() || selectedNotes != null && !selectedNotes.isEmpty()) {
            ArrayList<Attachment> attachments = new ArrayList<>();
            if (selectedNoteBooks != null) {
                for (NoteBook noteBook : selectedNoteBooks) {
                    List<Attachment> bookAttachment = AttachmentConverter.attachmentsFromNoteBook(hostActivity, noteBook);
                    if (bookAttachment != null && !bookAttachment.isEmpty()) {
                        attachments.addAll(bookAttachment);
                    }
                }
            }
            if (selectedNotes != null) {
                for (Note note : selectedNotes) {
                    Attachment attachment = AttachmentFactory.noteAttachment(hostActivity, note,
                            AccountManager.getInstance().getAccount());
                    if (attachment != null) {
                        attachments.add(attachment);
                    }
                }
            }
            String data = JsonParser.getInstance().toJson(attachments);
            editorBridge.insertNote(data);
        }
    }

    /**
     * Converts each resource with the current account and drops those that yield null. The rest
     * are inserted as one JSON array; a null or empty selection inserts nothing.
     */
    private void attachResources(List<Resource> selectedResources) {
        if (selectedResources != null && !selectedResources.isEmpty()) {
            ArrayList<Attachment> attachments = new ArrayList<>();
            for (Resource resource : selectedResources) {
                Attachment attachment = AttachmentFactory.resourceAttachment(resource,
                        AccountManager.getInstance().getAccount());
                if (attachment != null) {
                    attachments.add(attachment);
                }
            }
            String data = JsonParser.getInstance().toJson(attachments);
            editorBridge.insertMySpace(data);
        }
    }

    /**
     * Starts from camera config 259. During a voice call, only a busy message is set. Otherwise,
     * if the recorder reports state 1, the config changes to 257 and a busy message is set. The
     * voice-call check comes first, so it wins when both hold. The result returns under
     * REQUEST_CAMERA.
     */
    private void openCamera() {
        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        builder.cameraId(259);

        AudioRecordManager instance = AudioRecordManager.getInstance();
        if (VoiceCallManager.isInstanceActive()) {
            builder.singleOptMessage("正在语音通话，请稍后再试");
        } else if (instance != null && instance.getRecordState() == 1) {
            //录音中禁用录像
            builder.cameraId(257);
            builder.singleOptMessage("正在录音，请稍后再试");
        }
        JCameraActivity.startFromFragment(HtmlEditorFragment.this, builder.build(), REQUEST_CAMERA);
    }

    /**
     * Opens the album for up to 9 items with an empty preselection. The picker is started on the
     * host activity, and its result is read from the "selectedBmp" extra under REQUEST_ALBUM.
     */
    private void startAlbumPicker() {
        Intent intent = new Intent();
        intent.setClass(hostActivity, AlbumActivity.class);
        intent.putExtra("selectedBmp", new ArrayList<>());
        intent.putExtra("imgMaxSize", 9);
        intent.putExtra("chooseMediaType", 2);
        intent.putExtra("canChooseOriginalImg", 1);
        getActivity().startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * Fills editorContentFlag asynchronously. A new card (cardId empty or "0") asks whether the
     * page has any content; an existing card asks whether it changed. handleBackPressed reads the
     * flag 200 ms later, and the value "false" lets the user leave without a prompt.
     */
    private void loadChapterContent() {
        if (StringUtils3.isEmpty(cardId) || cardId.equals("0")) {
            editorBridge.requestHasContents(new RequestTask() {
                @Override
                public void run(String params) {
                    editorContentFlag = params;

                }
            });
        } else {
            editorBridge.requestIsDirty(new RequestTask() {
                @Override
                public void run(String params) {
                    editorContentFlag = params;
                }
            });
        }

    }

    /**
     * Pushes a card description into the page as a CLIENT_WEB_EXTRAINFO event, wrapped by
     * wrapChapterContent.
     */
    private void sendExtraInfo(String info) {
        sendWebEvent("CLIENT_WEB_EXTRAINFO", wrapChapterContent(info));
    }

    /**
     * Hides the panel first, then hands the items to the upload list in mode 4. The uploaded files
     * come back under REQUEST_UPLOAD_ALBUM and are inserted as cloud objects.
     */
    private void attachAlbumItems(List<AlbumItem> selectBmp) {
        footerFragment.hidePanel();
        if (selectBmp != null && !selectBmp.isEmpty()) {
            Intent intent = new Intent(getContext(), UploadListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("selectAlbum", (ArrayList<? extends Parcelable>) selectBmp);
            bundle.putInt("mode", 4);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_UPLOAD_ALBUM);
        }
    }

    @Override
    public void onDestroyView() {
        // The stop is keyed by recordUuid, the same key given to the recorder in
        // openVoiceRecorder.
        AudioRecordManager.stopIfSameKey(recordUuid);

        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // The base toolbar's right action becomes the submit button; registerHideDialogReceiver
        // later decides whether it starts enabled.
        rightWebAction = toolbar.getRightWebAction2();
        rightWebAction.setBackgroundColor(getResources().getColor(R.color.bg_tm_color));
        rightWebAction.setActionText(getString(R.string.course_teacher_new_class_ok));
        rightWebAction.setVisibility(View.VISIBLE);
        rightWebAction.setOnClickListener(v -> onSubmitClicked());

        // Bound here, before onActivityCreated uses titleEditText for focus and the hint.
        titleEditText = ViewFinder.findView(root, R.id.ed_editor_title);
        titleEditText.addTextChangedListener(titleWatcher);

        uploadingText = ViewFinder.findView(root, R.id.tvUploading);

        return root;
    }

    /**
     * Returning true consumes the back press. handleBackPressed returns false only when
     * canGoBackFlag was already cleared; then the keyboard is hidden and the host handles back
     * normally.
     */
    @Override
    public boolean onBackPressed() {
        if (handleBackPressed()) {
            return true;
        }
        ImageLoader2.hideKeyboard(getContext(), titleEditText);
        return false;
    }

    /**
     * Ignored when the fragment is not added, because getResources needs an attached host. Enabled
     * means clickable with blue text; disabled means unclickable with gray text.
     */
    public void setSubmitEnabled(boolean enabled) {
        if (!isAdded()) {
            return;
        }

        if (enabled) {
            rightWebAction.setClickable(true);
            rightWebAction.getActionTextView().setTextColor(getResources().getColor(R.color.normal_blue));
        } else {
            rightWebAction.setClickable(false);
            rightWebAction.getActionTextView().setTextColor(getResources().getColor(R.color.normal_gray));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Labels for the file-source popup. showAttachPicker matches the chosen text against these
     * same resource strings, so both places must use identical resources.
     */
    private List<String> buildLocalFileLabels() {
        List<String> options = new ArrayList<>();
        options.add(hostActivity.getResources().getString(com.fanzhou.R.string.pc_file));
        options.add(hostActivity.getResources().getString(com.fanzhou.R.string.pupop_window_local_file));
        return options;
    }


    /**
     * Stays true until handleBackPressed decides to leave. Once it is false, the next back press
     * passes straight through to the activity.
     */
    public boolean canGoBackFlag = true;

    /**
     * Produces {"typeflag":"CXWEB_DATA_CHAPTER_CONTENT","info":...}. If a put fails, the partly
     * built object is still returned.
     */
    private String wrapChapterContent(String extrainfo) {
        JSONObject json = new JSONObject();
        try {
            json.put("typeflag", "CXWEB_DATA_CHAPTER_CONTENT");
            json.put("info", extrainfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * Returns false only when canGoBackFlag is already false. Otherwise it first shows upload
     * progress if an upload is running. It then either asks to discard an active recording, or
     * requests the content flag and, 200 ms later, leaves silently when the flag is "false" or
     * asks before abandoning the edit. Each of these paths returns true and consumes this press.
     * Leaving happens by clearing the flag and calling the activity's onBackPressed again, which
     * now passes through, or by finish().
     */
    private boolean handleBackPressed() {
        if (!canGoBackFlag) {
            return canGoBackFlag;
        }
        if (SharedPrefs.get(hostActivity, "UPLOADTASKSTATE", false)) {
            canGoBackFlag = true;
            VideoUploadHelper.initProgressView(hostActivity, rightWebAction);
        }
        if (footerFragment.eventsEnabled) {
            canGoBackFlag = true;
            showDiscardDialog(true);
        } else {
            loadChapterContent();
            canGoBackFlag = true;
            ImageLoader2.hideKeyboard(getContext(), titleEditText);
            // The delay gives the asynchronous query from loadChapterContent time to store its
            // answer. Whatever editorContentFlag holds at that moment is used, starting from its
            // initial "false".
            titleEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing())
                        return;
                    // Nothing to lose: the flag is cleared first so that the re-entrant back press
                    // is not consumed again.
                    if (editorContentFlag.equals("false")) {
                        canGoBackFlag = false;
                        getActivity().onBackPressed();
                    } else {
                        new CustomerDialog(hostActivity)
                                .setMessageRes(R.string.html_edit_abord)
                                .setCancelButton(getString(R.string.Timeline_code_Cancel), null)
                                .setConfirmButton(getString(R.string.common_abadon), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        canGoBackFlag = false;
                                        getActivity().finish();
                                    }
                                })
                                .show();
                    }

                }
            }, 200);
        }

        return canGoBackFlag;
    }

    /**
     * Holds the string the page returned to loadChapterContent; only the exact value "false"
     * counts as having nothing to lose.
     */
    public String editorContentFlag = "false";

    /**
     * Removes the recorder and resets the footer; unlike onRecordStopped, it does not stop the
     * recording by key.
     */
    @Override
    public void onRecordConfirm() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(VOICE_TAG);
        if (fragment != null) {
            getChildFragmentManager().beginTransaction()
                    .remove(fragment)
                    .commitAllowingStateLoss();

        }
        footerFragment.eventsEnabled = false;
        footerFragment.hidePanel();

    }

    /**
     * Shared teardown for stop, delete (onReset), the discard dialog and the panel listener. It
     * removes the recorder, stops the recording keyed by recordUuid, and clears eventsEnabled so
     * back and submit no longer prompt.
     */
    @Override
    public void onRecordStopped() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(VOICE_TAG);
        if (fragment != null) {
            getChildFragmentManager().beginTransaction()
                    .remove(fragment)
                    .commitAllowingStateLoss();

        }

        AudioRecordManager.stopIfSameKey(recordUuid);
        footerFragment.eventsEnabled = false;
        footerFragment.hidePanel();

    }

    public File recordFile;

    public String mediaFolder;

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Replaces any existing recorder with a new one under VOICE_TAG inside fl_footer_panel,
     * passing recordUuid as "record_uuid". eventsEnabled stays false until the recorder calls
     * onRecordStart, and the panel is unlocked and shown.
     */
    private void openVoiceRecorder() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(VOICE_TAG);

        if (fragment != null) {
            getChildFragmentManager().beginTransaction()
                    .remove(fragment)
                    .commitAllowingStateLoss();
        }
        VoiceRecordFragment newFragment = new VoiceRecordFragment();

        Bundle args = new Bundle();
        args.putString("record_uuid", recordUuid);
        newFragment.setArguments(args);
        newFragment.setCallback(this);

        getChildFragmentManager().beginTransaction()
                .add(R.id.fl_footer_panel, newFragment, VOICE_TAG)
                .commitAllowingStateLoss();
        footerFragment.eventsEnabled = false;
        footerFragment.panelLocked = false;
        footerFragment.showPanel();
    }

    /**
     * Shows the panel only when panelState is 0; other states are left as they are.
     */
    @Override
    public void onUploadStart() {
        if (footerFragment.panelState == 0) {
            footerFragment.showPanel();
        }
    }

    @Override
    public void onUploadStart2() {

        // Shows the uploading label; onRecordError and onAttachmentReady hide it again.
        uploadingText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRecordStart() {
        // From here on, back and submit ask before discarding the recording; see handleBackPressed
        // and onSubmitClicked.
        footerFragment.eventsEnabled = true;
        footerFragment.panelLocked = false;
    }

    @Override
    public void lockFooterPanel() {
        // Only openVoiceRecorder and onRecordStart unlock the panel again.
        footerFragment.panelLocked = true;
    }

    /** The recording was deleted: the recorder goes away and the footer is usable again. */
    @Override
    public void onReset() {
        onRecordStopped();
    }

    @Override
    public void onRecordContinue() {

    }

    @Override
    public void onRecordRestart() {

    }

    /**
     * Clears the recording flag and hides the uploading label, but leaves the recorder fragment
     * and the panel in place.
     */
    @Override
    public void onRecordError() {
        footerFragment.eventsEnabled = false;
        uploadingText.setVisibility(View.GONE);
    }


    /**
     * Routes each request code to one inserter. Camera images and album picks are only collected
     * into selectAlbum and are uploaded together at the end through attachAlbumItems.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        List<AlbumItem> selectAlbum = new ArrayList<>();

        // The result parcel's optMode decides the branch: 1 collects image URIs, 2 uploads the
        // video URI, and any other mode does nothing.
        if (requestCode == REQUEST_CAMERA && data != null) {

            JCameraResult result = data.getParcelableExtra("data");
            if (result != null) {
                int optMode = result.getOptMode();
                if (optMode == 1) {
                    List<Uri> imageUris = result.getImageUris();
                    if (imageUris != null) {
                        if (!imageUris.isEmpty()) {
                            for (Uri uri : imageUris) {
                                // Only the part after the URI scheme is kept as the media path.
                                String path = uri.getSchemeSpecificPart();
                                AlbumItem album = new AlbumItem();
                                album.setMediaPath(path);
                                selectAlbum.add(album);
                            }
                        }
                    }
                } else if (optMode == 2) {
                    uploadPickedUri(result.getVideoUri());
                }
            }
        } else if (requestCode == REQUEST_ALBUM) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // The extra can be missing, which leaves selectAlbum null; the check at the
                    // end covers that case.
                    selectAlbum = (List<AlbumItem>) data.getSerializableExtra("selectedBmp");
                }
            }
        } else if (requestCode == 20565) {
            if (data != null) {
                String st = data.getStringExtra("Vaule");
                if (!StringUtils3.isBlank(st)) {
                    try {
                        JSONObject json = new JSONObject(st);
                        String callbackName = json.getString("callbackName");
                        String args = json.getString("args");
                        String script = callbackName + "(" + args + ")";
                        editorBridge.executeScript(script);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        } else if (requestCode == REQUEST_FILE_MANAGER || requestCode == REQUEST_UPLOAD_ALBUM) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<DalneTiaFile1> selectList = data.getParcelableArrayListExtra("data");
                if (selectList != null && !selectList.isEmpty()) {
                    List<CloudInfo> fileList = new ArrayList<>();
                    for (DalneTiaFile1 dalneTiaFile : selectList) {
                        CloudInfo cloudInfo = new CloudInfo();
                        cloudInfo.name = dalneTiaFile.getName();
                        cloudInfo.size = dalneTiaFile.getSize();
                        cloudInfo.objectid = dalneTiaFile.getObjectId();
                        fileList.add(cloudInfo);
                    }

                    String json = JsonParser.getInstance().toJson(fileList);
                    editorBridge.insertCloudObject(json);
                } else {
                    ToastUtils2.showToast(getActivity(), "选择文件失败!");
                }
            }
        } else if (requestCode == 65331) {
            if (resultCode == Activity.RESULT_OK) {
                uploadPickedUri(data.getData());
            }
        } else if (requestCode == 65332) {
            if (resultCode == Activity.RESULT_OK) {
                uploadPickedUri(Uri.parse(data.getStringExtra("video_uri")));
            }
        } else if (requestCode == REQUEST_RESOURCE_LIBRARY) {
            if (resultCode == Activity.RESULT_OK) {
                String extraInfo = data.getStringExtra("value");
                List<ResoureKuInfo> list = new ArrayList<>();
                if (!TextUtils.isEmpty(extraInfo)) {
                    try {
                        JSONObject jsonObj = new JSONObject(extraInfo);
                        JSONArray jsonArray = new JSONArray(jsonObj.getString("info"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.optJSONObject(i);
                            if (json != null) {
                                ResoureKuInfo res = new ResoureKuInfo();
                                res.setAttachmentType(32);
                                AttDababase att = new AttDababase();
                                att.setDataSize(json.getInt("dataSize"));
                                att.setDataName(json.getString("dataName"));
                                att.setDataType(json.getString("dataType"));
                                att.setObjectid(json.getString("objectid"));
                                res.setAtt_dababase(att);
                                list.add(res);
                            }
                        }
                        if (list.size() > 0) {
                            String resourcesJson = JsonParser.getInstance().toJson(list);
                            editorBridge.insertResourceLibrary(resourcesJson);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        } else if (requestCode == REQUEST_MICRO_COURSE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<Attachment> attachments = data.getParcelableArrayListExtra("attachmentList");
                if (attachments != null && !attachments.isEmpty()) {
                    String json = JsonParser.getInstance().toJson(attachments);
                    editorBridge.insertMicroCourse(json);
                }
            }

        } else if (requestCode == REQUEST_NOTE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<Parcelable> list = (ArrayList<Parcelable>) TempDataCache.getInstance().get("listSelected");

                attachParcelables(list);
            }
            TempDataCache.getInstance().remove("listSelected");

        } else if (requestCode == REQUEST_TOPIC) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                EditorDiscussionResult selBean = data.getParcelableExtra("EDResult");
                if (selBean != null) {
                    String json = JsonParser.getInstance().toJson(selBean);
                    editorBridge.insertBbsObject(json);
                }
            }

        } else if (requestCode == REQUEST_QA) {
            // Only a null list is skipped; an empty list is still passed on to insertQa.
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList list = data.getParcelableArrayListExtra("attachmentList");
                if (list != null) {
                    String dataJson = JsonParser.getInstance().toJson(list);
                    editorBridge.insertQa(dataJson);
                }
            }

        } else if (requestCode == REQUEST_LINKER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                attachShareContent(data);
            }
        }


        // Runs for every request code, but only the camera and album branches fill selectAlbum.
        if (selectAlbum != null && !selectAlbum.isEmpty()) {
            attachAlbumItems(selectAlbum);
        }
    }

    /**
     * Uploads the video with rightWebAction as the progress anchor. Both outcomes hide the loading
     * view. Success inserts the attachment as a video, and an error shows its message when that
     * message is non-blank.
     */
    private void uploadPickedUri(Uri uri) {
        VideoUploadHelper.uploadVideoUri(hostActivity, uri, new VideoUploadHelper.AttachmentCallback() {
            @Override
            public void onAttachmentReady(Attachment attachment) {
                registerDownloadReceiver();
                String data = JsonParser.getInstance().toJson(attachment);
                editorBridge.insertVideo(data);
            }

            @Override
            public void onError(String message) {
                registerDownloadReceiver();
                if (!StringUtils3.isBlank(message)) {
                    ToastUtils2.showToast(hostActivity, message);
                }
            }
        }, rightWebAction);
    }

    /**
     * Builds a web resource from the linker's title, text, image and URL, and wraps it as a
     * resource with cataid 100000015. The resource is keyed by the MD5 of the URL after one
     * trailing slash is stripped, so "a/b/" and "a/b" get the same key.
     */
    private void attachShareContent(Intent data) {
        String title = data.getStringExtra("title");
        String content = data.getStringExtra("text");
        String imgurl = data.getStringExtra("img");
        String url = data.getStringExtra("linker_url");
        ResWeb resWeb = new ResWeb();
        resWeb.setResTitle(title);
        resWeb.setResLogo(imgurl);
        resWeb.setResContent(content);
        resWeb.setResUrl(url);
        resWeb.setToolbarType(2);

        Resource resource = new Resource();
        resource.setCataid("100000015");
        String key;
        if (url.lastIndexOf("/") == url.length() - 1) {
            key = Md5Utils.md5Hex(url.substring(0, url.length() - 1));

        } else {
            key = Md5Utils.md5Hex(url);

        }
        resource.setKey(key);
        String resContent = JsonParser.getInstance().toJson(resWeb);
        resource.setContent(resContent);
        ArrayList<Attachment> result = new ArrayList<>();
        result.add(AttachmentFactory.resourceAttachment(resource, AccountManager.getInstance().getAccount()));
        String dataJson = JsonParser.getInstance().toJson(result);
        editorBridge.insertMySpace(dataJson);
    }

    /**
     * Handles the mixed list from the note picker. Notebooks expand to their attachments, each
     * Note or NoteInfo item becomes one note attachment, and anything else is skipped; everything
     * is inserted in one insertNote call.
     */
    private void attachParcelables(ArrayList<Parcelable> list) {
        if (list != null && !list.isEmpty()) {
            ArrayList<Attachment> attachments = new ArrayList<>();
            for (Parcelable obj : list) {
                if (obj instanceof NoteBook) {
                    List<Attachment> bookAttachment = AttachmentConverter.attachmentsFromNoteBook(hostActivity, (NoteBook) obj);
                    if (bookAttachment != null && !bookAttachment.isEmpty()) {
                        attachments.addAll(bookAttachment);
                    }
                    continue;
                }
                if (!(obj instanceof Note) && !(obj instanceof NoteInfo)) {
                    continue;
                }
                Note note = (Note) obj;
                Attachment attachment = AttachmentFactory.noteAttachment(hostActivity, note,
                        AccountManager.getInstance().getAccount());
                if (attachment != null) {
                    attachments.add(attachment);
                }
            }
            String data = JsonParser.getInstance().toJson(attachments);
            editorBridge.insertNote(data);
        }
    }

    private void insertImagePath(String uri) {
        editorBridge.insertImage(uri);
    }

    /**
     * Saves recordFile into mediaFolder through AlbumDataManager and broadcasts a media scan for
     * it. Nothing happens when the file does not exist, and failures are only logged.
     */
    private void downloadAndShareFile() {


        new Thread() {
            @Override
            public void run() {
                if (recordFile.exists()) {
                    try {
                        AlbumDataManager am = new AlbumDataManager(getContext());
                        am.saveImageToAlbum(hostActivity, mediaFolder, recordFile.getAbsolutePath());
                        hostActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(recordFile)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.run();

    }

    /**
     * Shows menuItems in a full-screen popup anchored to the bottom of the title's window;
     * touching the background container dismisses it.
     */
    private void showOptionsPopup() {
        LayoutInflater inflater = LayoutInflater.from(hostActivity);
        View view = inflater.inflate(R.layout.pw_editor_options, null);
        final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        popup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        popup.setOutsideTouchable(false);
        popup.setAnimationStyle(R.style.popup_window);
        view.findViewById(R.id.viewContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        popup.showAtLocation(titleEditText, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        PopupManager.getInstance().register(popup);
        ListView menu = (ListView) view.findViewById(com.fanzhou.R.id.lv_menu);
        OptionsAdapter adapter = new OptionsAdapter(hostActivity);
        menu.setAdapter(adapter);


        // Any row except the cancel row evaluates its option string as script in the page. Every
        // click then dismisses the popup and hides the keyboard.
        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String option = menuItems.get(position).option;
                if (CANCEL_LABEL.equals(menuItems.get(position).menu)) {
                    if (popup != null && popup.isShowing()) {
                        popup.dismiss();
                    }
                } else {
                    editorBridge.evaluateScript(option);
                    if (popup != null && popup.isShowing()) {
                        popup.dismiss();
                    }
                }
                ImageLoader2.hideKeyboard(hostActivity, view);
            }
        });

    }

    /**
     * Replaced by showMenu on each menu event. OptionsAdapter reads this field on every call, so
     * it always shows the current list.
     */
    public List<MenuInfoList> menuItems = new ArrayList<>();

    /**
     * An inner class so it can read the outer menuItems. Rows show only the menu label and reuse
     * their ViewHolder through the view tag.
     */
    public class OptionsAdapter extends BaseAdapter {

        public LayoutInflater inflater;

        public OptionsAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return menuItems.size();
        }

        @Override
        public Object getItem(int position) {
            return menuItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.pw_editor_options_items, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            MenuInfoList item = (MenuInfoList) getItem(position);
            // The + "" turns a null label into the text "null" instead of failing.
            holder.menuNameView.setText(item.menu + "");

            return convertView;
        }

        public class ViewHolder {
            public TextView menuNameView;

            public ViewHolder(View view) {
                menuNameView = view.findViewById(com.fanzhou.R.id.tv_name);
            }
        }
    }

    /**
     * A running video upload blocks submit and shows its progress. An active recording asks first,
     * and showDiscardDialog(false) stops it and then submits. Otherwise submit stays disabled
     * until the save succeeds or fails, and the two-step request starts.
     */
    private void onSubmitClicked() {
        if (SharedPrefs.get(hostActivity, "UPLOADTASKSTATE", false)) {
            //弹窗:视频文件正在上传,请稍后操作
            VideoUploadHelper.initProgressView(hostActivity, rightWebAction);
        } else {
            if (footerFragment.eventsEnabled) {
                showDiscardDialog(false);
            } else {
                setSubmitEnabled(false);

                requestAttachmentsAndSubmit();
            }
        }
    }


    private void requestAttachmentsAndSubmit() {
        // First step: the page's attachments. The second step is nested inside this callback so
        // that both values are available before posting.
        editorBridge.requestAttachmentsWithCallback(new RequestTask() {
            @Override
            public void run(String params) {
                submitWithAttachments(params);
            }
        });
    }

    private void submitWithAttachments(final String attachments) {
        // attachments is captured from the first step, and parseIntQuery receives it together with
        // the page content.
        editorBridge.requestContentWithCallback(new RequestTask() {
            @Override
            public void run(String params) {

                parseIntQuery(attachments, params);
            }
        });
    }

    /**
     * Opens the default page without client tools or toolbar. It is started without a result, so
     * nothing comes back into the editor.
     */
    private void openWebViewer() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls2.defaultPageUrl());
        params.setUseClientTool(0);
        params.setToolbarType(0);

        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Selects files through the routed cloud service: up to 10 items, folders allowed, with the
     * listed subscription types. Each returned cloud file is inserted on its own as a one-element
     * list that includes its path and type. Each resource is converted and inserted through
     * insertMySpace, and other objects are ignored.
     */
    private void openDalneTia() {
        CloudSelectRules selectRules = new CloudSelectRules();
        selectRules.setMaxCount(10);
        selectRules.setFolderEnable(1);
        selectRules.setSupportExp(new ArrayList<String>());
        selectRules.setChooseSuKe(1);
        selectRules.setChooseResource(1);

        List<String> supportExpList = new ArrayList<>();
        supportExpList.add("100000001");
        supportExpList.add("100000006");
        supportExpList.add("100000017");
        supportExpList.add("100000015");
        supportExpList.add("100000021");
        supportExpList.add("100000026");
        selectRules.setSubscribeSupportExp(supportExpList);

        IDalneTiaService service = ARouter.getInstance().navigation(IDalneTiaService.class);
        LiveData<List<Object>> listLiveData = service.selectFiles(this, selectRules);
        listLiveData.observe(this, new Observer<List<Object>>() {
            @Override
            public void onChanged(@Nullable List<Object> objects) {
                if (objects != null) {
                    for (Object object : objects) {
                        if (object instanceof DalneTiaFile1) {
                            List<CloudInfo> fileList = new ArrayList<>();
                            DalneTiaFile1 dalneTiaFile = (DalneTiaFile1) object;
                            CloudInfo cloudInfo = new CloudInfo();
                            cloudInfo.name = dalneTiaFile.getName();
                            cloudInfo.size = dalneTiaFile.getSize();
                            cloudInfo.objectid = dalneTiaFile.getObjectId();
                            cloudInfo.filePath = dalneTiaFile.getFilepath();
                            cloudInfo.filetype = dalneTiaFile.getFiletype();
                            fileList.add(cloudInfo);
                            String json = JsonParser.getInstance().toJson(fileList);
                            editorBridge.insertCloudObject(json);
                        } else if (object instanceof Resource) {
                            ArrayList<Attachment> attachmentList = new ArrayList<>();
                            Attachment att = AttachmentFactory.resourceAttachment((Resource) object,
                                    AccountManager.getInstance().getAccount());
                            if (att != null) {
                                attachmentList.add(att);
                                String json = JsonParser.getInstance().toJson(attachmentList);
                                editorBridge.insertMySpace(json);
                            }
                        }
                    }
                }
            }
        });
    }


    /**
     * EventBus handler; events from another activity are ignored. The old list is cleared, then
     * the menu JSON replaces menuItems, a cancel row with option "option" is appended, and the
     * popup opens.
     */
    @Subscribe
    public void showMenu(EditorMenuEvent event) {
        if (hostActivity != event.getActivity()) {
            return;
        }
        List<MenuInfoList> menuItems = this.menuItems;
        if (menuItems != null && menuItems.size() > 0) {
            this.menuItems.clear();
        }
        String json = event.getMenuJson();
        Type type = new TypeToken<ArrayList<MenuInfoList>>() {}.getType();
        this.menuItems = (List<MenuInfoList>) JsonParser.getInstance().fromJson(json, type);
        MenuInfoList cancelItem = new MenuInfoList();
        cancelItem.menu = CANCEL_LABEL;
        cancelItem.option = "option";
        this.menuItems.add(cancelItem);
        showOptionsPopup();
    }

    /**
     * Shows the web client's loading indicator while a save or load request is in its loading
     * state.
     */
    public void removeTopRule() {
        if (webClient != null) {
            webClient.showLoading();
        }
    }

    /**
     * Hides the loading indicator again; called on success, on error and from both video upload
     * callbacks.
     */
    public void registerDownloadReceiver() {
        if (webClient != null) {
            webClient.hideLoading();
        }
    }

    /**
     * Reads params, conf, unitId and personId from the arguments. params must hold cardid,
     * knowledgeid and courseid. A missing key throws, which keeps the fields assigned before it
     * and skips conf entirely, because both are parsed in one try. For example, params without
     * courseid sets cardId and knowledgeId but leaves courseId "" and toolList empty.
     */
    public void registerHideDialogReceiver() {
        paramsJson = (String) getArguments().get("params");
        confJson = (String) getArguments().get("conf");
        unitId = getArguments().getString("unitId");
        personId = getArguments().getString("personId");

        try {
            if (!StringUtils3.isBlank(paramsJson)) {
                JSONObject json = new JSONObject(paramsJson);
                cardId = json.getString("cardid");
                knowledgeId = json.getString("knowledgeid");
                courseId = json.getString("courseid");
            }
            if (!StringUtils3.isBlank(confJson)) {
                JSONObject jsonObject = new JSONObject(confJson);
                String tools = jsonObject.getString("tools");
                toolList = showForceDialog(tools);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Existing content (a card or knowledge ID other than empty or "0") starts with submit
        // disabled until loadEditorData enables it. For example, cardid "0" with knowledgeid ""
        // counts as new content, and submit is enabled at once.
        if ((!StringUtils3.isEmpty(cardId) && !cardId.equals("0")) || (!StringUtils3.isEmpty(knowledgeId) && !StringUtils3.isEqual("0", knowledgeId))) {
            setSubmitEnabled(false);
        } else {
            setSubmitEnabled(true);
        }
    }

    /**
     * Hands toolList to the footer as "list_tools", replacing the arguments set in
     * onActivityCreated. It must run after registerHideDialogReceiver has filled the list.
     */
    public void registerAudioReceiver() {
        if (footerFragment != null) {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("list_tools", (ArrayList<String>) toolList);
            footerFragment.setArguments(bundle);
        }
    }

    /**
     * On confirm, the recorder instance is released and the recording is torn down through
     * onRecordStopped. With isBack false, the save then continues with
     * requestAttachmentsAndSubmit. Cancelling keeps everything as it was.
     */
    public void showDiscardDialog(final boolean isBack) {
        CustomerDialog dialog = new CustomerDialog(hostActivity);
        dialog.setMessageRes(R.string.recode_not_finish_message);
        dialog.setCancelButton(R.string.cancel, null).setConfirmButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                AudioRecordManager.releaseInstance();
                if (isBack) {
                    onRecordStopped();
                } else {
                    onRecordStopped();
                    requestAttachmentsAndSubmit();
                }
            }
        });
        dialog.show();
    }

    /**
     * Maps each tool type in the JSON array to its label, keeping the array's order and skipping
     * unknown types. For example, ["image","audio","x"] gives the album label and then the voice
     * label. Invalid JSON yields an empty list.
     */
    public List<String> showForceDialog(String tools) {
        List<String> toolList = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(tools);
            for (int i = 0; i < array.length(); i++) {
                String type = array.getString(i);
                if (type.equals("work")) {//作业
                    toolList.add(getResources().getString(R.string.attach_test));
                } else if (type.equals("cloud")) {//云盘
                    toolList.add(getResources().getString(com.fanzhou.R.string.attach_yun_pan));
                } else if (type.equals("file")) {//文件
                    toolList.add(getResources().getString(R.string.attach_file));
                } else if (type.equals("note")) {//笔记
                    toolList.add(getResources().getString(R.string.attach_note));
                } else if (type.equals("image")) {//相册
                    toolList.add(getResources().getString(R.string.attach_aubum));
                } else if (type.equals("camera")) {//相机
                    toolList.add(getResources().getString(R.string.attach_take_pic));
                } else if (type.equals("chapter")) {//target目录
                    toolList.add(getResources().getString(R.string.attach_select_chapter));
                } else if (type.equals("qa")) {
                    toolList.add(getResources().getString(R.string.attach_qa));
                } else if (type.equals("audio")) {
                    toolList.add(getResources().getString(R.string.attach_voice));
                } else if (type.equals("bbs")) {
                    toolList.add(getResources().getString(R.string.attach_topic));
                } else if (type.equals("video")) {
                    toolList.add(getResources().getString(R.string.attach_video));

                } else if (type.equals("resourceLibrary")) {
                    toolList.add(getResources().getString(R.string.attach_resoure_ku));
                } else if (type.equals("microCourse")) {
                    toolList.add(getResources().getString(R.string.attach_microcourse));
                } else if (type.equals("cx_copy_link")) {//分享
                    toolList.add(getResources().getString(R.string.attach_linker));
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return toolList;
    }

    /**
     * Sets the dispatcher callback before opening the course list, because the choice comes back
     * through that callback to attachCourse rather than as an activity result.
     */
    public void updateCurriculumStep() {
        KnowledgeDispatcher.getInstance().setCallback(new KnowledgeDispatcher.KnowledgeCallback() {
            @Override
            public void onSelected(Course course, ArrayList<Knowledge> chapterList) {
                attachCourse(course, chapterList);

            }
        });
        Bundle bundle = new Bundle();
        bundle.putInt("toolBar", 1);
        bundle.putInt("mode", 26929);
        FragmentLauncher.startFragment(getContext(), CourseListFragment.class, bundle);
    }

    private void openChapterPicker() {
        updateCurriculumStep();
    }

    /**
     * Opens the list in choice mode with nothing preselected; REQUEST_MICRO_COURSE returns the
     * chosen attachments.
     */
    private void openMicroCoursePicker() {
        Intent intent = new Intent(hostActivity, MicroCourseListFragment.class);
        intent.putExtra("choiceModel", true);
        intent.putExtra("mSelectedFixedItemList", new ArrayList<String>());
        intent.putExtra("selectedItems", new ArrayList<Parcelable>());
        FragmentIntents.startFragmentForResult(this, intent, REQUEST_MICRO_COURSE);
    }

    /**
     * Opens resourceLibraryUrl with client tools on and an empty title; the
     * REQUEST_RESOURCE_LIBRARY branch parses the result.
     */
    private void openResourceLibrary() {
        Intent intent = new Intent(hostActivity, WebAppViewerActivity.class);
        intent.putExtra("url", resourceLibraryUrl);
        intent.putExtra("title", "");
        intent.putExtra("useClientTool", 1);
        startActivityForResult(intent, REQUEST_RESOURCE_LIBRARY);
    }

    /**
     * Final step of submit. A blank trimmed title stops with a toast and re-enables submit.
     * Otherwise the form carries cardid, courseid, knowledgeid, title, content and params, plus
     * attachments, unitid and cpi only when they are non-blank. The form is posted to the save
     * URL. While loading, the spinner shows; success hides it and goes to saveResult; error hides
     * it and re-enables submit.
     */
    public void parseIntQuery(String attachments, String params) {

        String title = titleEditText.getText().toString().trim();

        if (StringUtils3.isBlank(title)) {
            app.widget.ToastUtils2.showToast(getContext(), "标题不能为空");
            setSubmitEnabled(true);
        } else {
            final String url = ApiUrls2.savePhone();

            HashMap<String, Object> bodyMap = new HashMap<>();
            if (!StringUtils3.isBlank(attachments)) {
                bodyMap.put("attachments", attachments);
            }
            bodyMap.put("cardid", cardId);
            bodyMap.put("courseid", courseId);
            bodyMap.put("knowledgeid", knowledgeId);
            bodyMap.put("title", title);
            bodyMap.put("content", params);
            bodyMap.put("params", paramsJson);
            if (!StringUtils3.isBlank(unitId)) {
                bodyMap.put("unitid", unitId);
            }
            if (!StringUtils3.isBlank(personId)) {
                bodyMap.put("cpi", personId);
            }
            MissionRepository2.getInstance().postMissionForm(url, bodyMap)
                    .observe(this, new Observer<Resource2<Result>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<Result> resultResource2) {
                            if (resultResource2.isLoading()) {
                                removeTopRule();
                            } else if (resultResource2.isSuccess()) {
                                registerDownloadReceiver();
                                if (resultResource2.data != null) {
                                    saveResult(resultResource2.data);
                                }
                            } else if (resultResource2.isError()) {
                                registerDownloadReceiver();
                                setSubmitEnabled(true);
                            }
                        }
                    });

        }
    }

    /**
     * Status 1 means saved: the activity gets RESULT_OK and closes. Any other status shows the
     * server's message. Submit is re-enabled in every case.
     */
    private void saveResult(Result result) {
        if (result != null) {
            if (result.getStatus() == 1) {
                ToastUtils2.showToast(hostActivity, "保存成功");
                getActivity().setResult(Activity.RESULT_OK);
                finishIfNotFinishing();
            } else {
                ToastUtils2.showToast(hostActivity, result.getMessage());
            }
        } else {
            ToastUtils2.showToast(hostActivity, "保存失败");
        }

        setSubmitEnabled(true);
    }

    private void finishIfNotFinishing() {
        if (!isFinishing()) {
            getActivity().finish();
        }
    }


    /**
     * Loads the existing entry by knowledgeId and courseId. Status 1 fills the editor; any other
     * status shows a load-error toast.
     */
    private void observeLoadState() {
        MissionRepository2.getInstance().fetchMissionByKey(knowledgeId, courseId)
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> resultResource2) {
                        if (resultResource2.isLoading()) {
                            removeTopRule();
                        } else if (resultResource2.isSuccess()) {
                            registerDownloadReceiver();
                            if (resultResource2.data.getStatus() == 1) {
                                loadEditorData(resultResource2.data);
                            } else {
                                app.widget.ToastUtils2.showToast(getContext(), "加载数据出错了");
                            }
                        } else if (resultResource2.isError()) {
                            registerDownloadReceiver();
                        }
                    }
                });
    }

    /**
     * Expects the data to be a list whose first item is an EditorDataInfo. Its name becomes the
     * title, and each card whose id equals cardId has its description sent into the page. Only a
     * non-empty list enables submit, sets the placeholder and focuses the title. Empty data hides
     * loading and shows the error message or a default; missing data shows the default.
     */
    private void loadEditorData(Result resultResource2) {
        TData resulta = (TData) resultResource2.getData();
        if (resulta.getData() != null) {
            if (resulta.getData() != null && !((List) resulta.getData()).isEmpty()) {
                if (((List) resulta.getData()).get(0) != null && ((EditorDataInfo) ((List) resulta.getData()).get(0)).getName() != null) {
                    titleEditText.setText(((EditorDataInfo) ((List) resulta.getData()).get(0)).getName());
                }

                List<EditorDataInfo.CardList> cardList = ((EditorDataInfo) ((List) resulta.getData()).get(0)).getCard().getData();

                if (cardList != null && !cardList.isEmpty()) {
                    for (EditorDataInfo.CardList card : cardList) {
                        if (StringUtils3.isEqual(cardId, card.getId())) {
                            sendExtraInfo(card.getDescription());
                        }
                    }
                }
                setSubmitEnabled(true);

                editorBridge.setPlaceholder("请输入正文");

                // The cursor goes to the end of the loaded title before focus, and the keyboard
                // opens 300 ms later.
                titleEditText.setSelection(titleEditText.getText().length());
                titleEditText.setFocusable(true);
                titleEditText.setFocusableInTouchMode(true);

                titleEditText.requestFocus();
                titleEditText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ImageLoader2.showKeyboard(hostActivity, titleEditText);
                    }
                }, 300);
            } else {
                registerDownloadReceiver();
                String message = resulta.getErrorMsg();
                if (StringUtils3.isEmpty(message))
                    message = "加载失败";
                ToastUtils2.showToast(hostActivity, message);
            }
        } else {
            registerDownloadReceiver();
            ToastUtils2.showToast(hostActivity, "加载失败");
        }
    }

    /**
     * Handles the recorder's finished audio. It is inserted when non-null, and then the same
     * teardown as onRecordConfirm runs, plus hiding the uploading label. The recorder fragment is
     * removed even when attachment is null.
     */
    @Override
    public void onAttachmentReady(Attachment attachment) {
        if (attachment != null) {
            String data = JsonParser.getInstance().toJson(attachment);
            editorBridge.insertAudio(data);
        }
        Fragment fragment = getChildFragmentManager().findFragmentByTag(VOICE_TAG);

        if (fragment != null) {
            getChildFragmentManager().beginTransaction()
                    .remove(fragment)
                    .commitAllowingStateLoss();
        }

        footerFragment.eventsEnabled = false;
        uploadingText.setVisibility(View.GONE);
        footerFragment.hidePanel();
    }

    @Override
    public void onPageLoaded(WebView view, String url) {
        super.onPageLoaded(view, url);


        // Loading waits for the page so that editorBridge calls in loadEditorData reach a loaded
        // editor; this condition matches the one in registerHideDialogReceiver. New content only
        // gets the insert-hint placeholder.
        if ((!StringUtils3.isEmpty(cardId) && !cardId.equals("0")) || !StringUtils3.isEmpty(knowledgeId) && !StringUtils3.isEqual("0", knowledgeId)) {
            observeLoadState();
        } else {
            editorBridge.setPlaceholder(getResources().getString(R.string.editor_insert_hint));

        }
    }

    @Override
    public void onMessage(Activity activity, int requestCode, Bundle bundle) {
        super.onMessage(activity, requestCode, bundle);
        // Message 14720 carries cloud selections as JSON under "value". They are parsed with the
        // current account and inserted as cloud objects with name, size and objectid only.
        if (requestCode == 14720 && bundle != null) {
            ArrayList<DalneTiaFile1> selectList = DalneTiaUtils.parseDalneTiaFileList(bundle.getString("value"),
                    AccountManager.getInstance().getAccount());
            if (selectList != null) {
                List<CloudInfo> fileList = new ArrayList<>();
                for (DalneTiaFile1 dalneTiaFile : selectList) {
                    CloudInfo cloudInfo = new CloudInfo();
                    cloudInfo.name = dalneTiaFile.getName();
                    cloudInfo.size = dalneTiaFile.getSize();
                    cloudInfo.objectid = dalneTiaFile.getObjectId();
                    fileList.add(cloudInfo);
                }
                String json = JsonParser.getInstance().toJson(fileList);
                editorBridge.insertCloudObject(json);
            }
        }
    }

    /**
     * pageIndex is compared against the same string resource IDs that serve as the tool labels, so
     * each footer tool maps to its picker. While UPLOADTASKSTATE is set, video shows the upload
     * progress and every other tool only shows a wait toast.
     */
    @Override
    public void onEmojiPageChanged(int pageIndex) {

        boolean uploading = SharedPrefs.get(hostActivity, "UPLOADTASKSTATE", false);
        if (pageIndex == R.string.attach_video) {
            if (uploading) {
                VideoUploadHelper.initProgressView(hostActivity, rightWebAction);
            } else {
                VideoUploadHelper.pickVideo(hostActivity);
            }
        } else {
            if (uploading) {
                ToastUtils2.showToast(hostActivity, "视频上传中,请稍后...");
            } else {
                if (pageIndex == R.string.attach_take_pic) {
                    openCamera();
                } else if (pageIndex == R.string.attach_aubum) {
                    startAlbumPicker();
                } else if (pageIndex == R.string.attach_test) {
                    // The test tool needs no picker; the page inserts the "work" object itself.
                    editorBridge.insertObject("work");
                } else if (pageIndex == R.string.attach_qa) {
                    getFirstImageScript();
                } else if (pageIndex == R.string.attach_my) {
                    stopScreenCast();
                } else if (pageIndex == R.string.attach_note) {
                    getTitleScript();
                } else if (pageIndex == com.fanzhou.R.string.attach_yun_pan) {
                    openDalneTia();
                } else if (pageIndex == R.string.attach_file) {
                    showAttachPicker();
                } else if (pageIndex == R.string.attach_select_chapter) {
                    openChapterPicker();
                } else if (pageIndex == R.string.attach_voice) {
                    openVoiceRecorder();
                } else if (pageIndex == R.string.attach_topic) {
                    startScreenCast();
                } else if (pageIndex == R.string.attach_resoure_ku) {
                    openResourceLibrary();
                } else if (pageIndex == R.string.attach_microcourse) {
                    openMicroCoursePicker();
                } else if (pageIndex == R.string.attach_linker) {
                    enterImmersiveMode();
                }
            }
        }
    }

    /**
     * Offers the computer-file and local-file options, and matches the choice by its label text.
     * Local opens the file manager for a result; computer opens the default web page.
     */
    private void showAttachPicker() {
        final PelteMexPopup popup = new PelteMexPopup();
        popup.showOptions(hostActivity, buildLocalFileLabels());
        popup.show(toolbar.getTitleView());
        popup.setCancelListener(new PelteMexPopup.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(String result) {
                if (StringUtils3.isEqual(result,
                        hostActivity.getResources().getString(com.fanzhou.R.string.pupop_window_local_file))) {
                    openFileManager();
                } else if (StringUtils3.isEqual(result, hostActivity.getResources().getString(com.fanzhou.R.string.pc_file))) {
                    openWebViewer();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Mode 2 with "/Upload-Files" as the destination; REQUEST_FILE_MANAGER returns the uploaded
     * files as DalneTiaFile1 items.
     */
    private void openFileManager() {
        Intent intent = new Intent(hostActivity, FileManagerActivity.class);
        intent.putExtra("destination", "/Upload-Files");
        intent.putExtra("mode", 2);
        startActivityForResult(intent, REQUEST_FILE_MANAGER);
    }

    /**
     * Opens the note linker; attachShareContent handles its title, text, img and linker_url
     * extras.
     */
    private void enterImmersiveMode() {
        startActivityForResult(new Intent(getContext(), NoteLinkerActivity.class), REQUEST_LINKER);
    }
}
