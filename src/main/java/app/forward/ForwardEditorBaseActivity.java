/*
 * Base activity for a compose-and-forward screen: the user edits a title and body, gathers images
 * in a grid, and builds a list of attachments, then a subclass-set SubmitListener sends them. The
 * attach menu, camera and voice buttons launch pickers whose answers return through
 * onActivityResult, loader callbacks, a LiveData observer or callback objects. Each answer becomes
 * Attachment objects that mergeAttachments joins to the current list without duplicates and
 * replaceAttachments writes back and redraws. Voice recording runs in a tagged VoiceRecordFragment
 * inside attachmentContainer, and the voiceMode and voiceUnsent flags decide whether back and
 * submit must first confirm. Static helpers taking the activity forward to private members so the
 * anonymous inner classes can reach them.
 */
package app.forward;

import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttLinker;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.ui.MyLocationMapActivity;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.dalnetia.ui.FileManagerActivity;
import com.elnoren.mobile.forward.ForwardParams;
import com.elnoren.mobile.forward.SourceInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.AlbumGalleryActivity;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.group.widget.TopicGridView;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.ui.NoteLinkerActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.api.ApiUrls2;
import app.attachment.popup.AttachmentHelper;
import app.peltemex.PelteMexPopup;
import app.chat.adapter.ForwardSelectFragment;
import app.cloud.upload.DalneTiaUtils;
import app.base.popup.PopupManager;
import app.course.list.ResourceManager;
import app.group.AttachmentConverter;
import app.group.select.GroupSelectorHelper;
import app.iclass.sync.TempDataCache;
import app.media.VideoUploadHelper;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.note.detail2.NoteListFragment;
import app.player.session.PlaybackFlag;
import app.search.ui.BaseChatActivity;
import app.user.profile.RealNameHelper;
import app.voice.AudioRecordManager;
import app.core.editor.record.VoiceRecordFragment;
import json.ExtraKeys;
import json.JsonParser;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply initial attachments, menu labels, view styling and three menu actions.
 * onCreate calls loadInitialAttachments before initViews, so that hook runs while every view field
 * is still null, while the style hooks run inside initViews on freshly bound views.
 */
public abstract class ForwardEditorBaseActivity extends BaseChatActivity
        implements View.OnClickListener {

    /**
     * Codes for activities and fragments started for a result; onActivityResult picks its branch
     * by exact match, so each must stay distinct from the others and from the literal code checked
     * at the end of that method. REQUEST_LOADER is used as a loader id rather than an activity
     * request.
     */
    public static final int REQUEST_ALBUM = 61472;
    public static final int REQUEST_CAMERA = 61473;
    public static final int REQUEST_NOTE = 61474;
    public static final int REQUEST_RESOURCE = 61475;
    public static final int REQUEST_WEB_APP = 61476;
    public static final int REQUEST_ATTACHMENT = 61477;
    public static final int REQUEST_LOADER = 61478;
    public static final int REQUEST_CLOUD_DISK = 61479;
    public static final int REQUEST_ATTACHMENT_LIST = 61480;

    /**
     * onActivityResult has an empty branch for this code, so any result returned under it is
     * dropped.
     */
    public static final int REQUEST_IGNORED = 61488;
    public static final int REQUEST_SINGLE_ATTACHMENT = 61489;
    public static final int REQUEST_ATTACHMENT_RESULT = 61490;
    public static final int REQUEST_FILE_MANAGER = 61491;
    public static final int REQUEST_LOCATION = 61492;
    public static final int REQUEST_NOTE_LINKER = 61493;

    /**
     * Values for setPanelMode: MODE_ATTACH opens the attach menu and MODE_VOICE the recorder;
     * MODE_NONE matches neither branch, so it only hides the keyboard.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_ATTACH = 1;
    public static final int MODE_VOICE = 2;

    /**
     * Limit passed to both the album and the camera; openCameraCapture also refuses to open the
     * camera once albumItems already holds this many entries.
     */
    public static final int MAX_IMAGE_COUNT = 9;

    /**
     * Fragment tag under which the recorder is added, then looked up again to remove it when
     * recording stops, is confirmed or is discarded.
     */
    public static final String VOICE_TAG = "voice";

    /**
     * View fields are bound in initViews and stay null before it runs, so nothing that touches
     * them may be called earlier in onCreate.
     */
    public View container;
    public Button leftButton;
    public TextView titleView;
    public Button rightButton;
    public EditText titleEdit;
    public EditText contentEdit;
    public View loadingView;
    public View loading2View;
    public TopicGridView imageGrid;
    public View bottomBar;
    public ImageButton addButton;

    public ImageView hideKeyboardButton;
    public FrameLayout attachmentContainer;
    public AttachmentViewLayout attachmentLayout;
    public ImageView cameraButton;
    public ImageView voiceButton;
    public View uploadingView;
    public View imageCountView;

    /**
     * One popup object reused for every showing of the attach menu; the dismiss listener set in
     * initViews restores the add icon and media buttons each time it closes.
     */
    public OptionsPopup attachPanel = new OptionsPopup();

    /**
     * Current attachment list shown by attachmentLayout; it is updated in place through
     * replaceAttachments, and the layout's remove listener deletes from it directly.
     */
    public List<Attachment> attachments = new ArrayList<>();
    /**
     * The grid adapter is built on this same list object, so it is always cleared and refilled
     * rather than reassigned, and refreshAlbumView must run after any change.
     */
    public ArrayList<AlbumItem> albumItems = new ArrayList<>();

    /**
     * Posts the keyboard show and hide reactions 150 ms later, after the layout has settled.
     */
    public Handler handler = new Handler();

    public File cameraFile;

    /**
     * Staging helper created in onCreate; handleAttachment adds to it, copies its contents into
     * the attachment list, then clears it.
     */
    public AttachmentHelper attachmentUploader;

    /**
     * Called by the right button or by confirmExit(true); while null, both paths do nothing.
     */
    public SubmitListener listener;

    /**
     * True from onRecordStart until the recorder stops, confirms, fails, delivers an attachment or
     * is discarded; with voiceUnsent it routes back and submit through a confirmation dialog.
     */
    public boolean voiceMode = false;

    /**
     * Set only by onReset; cleared by recording start, stop, a ready attachment and
     * resetVoiceState, and left untouched by errors and confirm.
     */
    public boolean voiceUnsent = false;

    /**
     * Lets setControlsVisibility post the hidden PlaybackFlag only once per hide; each visible
     * call re-arms it.
     */
    public boolean hintSent = false;

    /**
     * Generated once in onCreate and handed to every recorder fragment, so fragments recreated by
     * showVoicePanel share one id for the whole screen.
     */
    public String recordUuid;

    /**
     * Default does nothing; the attach menu calls it when the remind label is picked, so
     * subclasses override it to act on that item.
     */
    public void onAddRemind() {
    }

    /**
     * Menu actions with no built-in picker; showAttachMenu calls these when the matching label is
     * chosen.
     */
    public abstract void onAddRedPacket();

    public abstract void onAddSignIn();

    public abstract void onAddExamination();

    /**
     * Shared by every recorder fragment that showVoicePanel creates; each callback updates the
     * voice flags through the static setters, because this anonymous class reaches the activity
     * only through them.
     */
    public VoiceRecordFragment.RecordCallback voiceCallback =
            new VoiceRecordFragment.RecordCallback() {

                @Override
                public void onRecordStart() {

                    // Recording starts: from now on back and submit ask for confirmation, and any
                    // earlier unsent mark is cleared.
                    setVoiceMode(ForwardEditorBaseActivity.this, true);
                    setVoiceUnsent(ForwardEditorBaseActivity.this, false);
                }

                @Override
                public void onRecordRestart() {

                }

                @Override
                public void onRecordStopped() {

                    // Removal uses commitAllowingStateLoss so it still works if the callback
                    // arrives after the activity saved its state; a missing fragment is skipped.
                    Fragment fragment = getSupportFragmentManager()
                            .findFragmentByTag(VOICE_TAG);

                    if (fragment != null) {

                        getSupportFragmentManager()
                                .beginTransaction()
                                .remove(fragment)
                                .commitAllowingStateLoss();
                    }

                    // After a stop the screen returns to the attach menu with both flags cleared
                    // and the upload indicator hidden.
                    setVoiceMode(ForwardEditorBaseActivity.this, false);
                    setVoiceUnsent(ForwardEditorBaseActivity.this, false);
                    getUploadingView(ForwardEditorBaseActivity.this).setVisibility(View.GONE);
                    setPanelMode(MODE_ATTACH);
                }

                @Override
                public void onRecordError() {

                    // An error leaves voiceUnsent and the fragment as they are, only ending voice
                    // mode and hiding the indicator.
                    setVoiceMode(ForwardEditorBaseActivity.this, false);
                    getUploadingView(ForwardEditorBaseActivity.this).setVisibility(View.GONE);
                }

                @Override
                public void onReset() {

                    // A reset marks the recording as not sent without changing voiceMode, so the
                    // discard and exit dialogs switch to their unsent message.
                    setVoiceUnsent(ForwardEditorBaseActivity.this, true);
                }

                @Override
                public void onRecordConfirm() {

                    Fragment fragment = getSupportFragmentManager()
                            .findFragmentByTag(VOICE_TAG);

                    if (fragment != null) {

                        getSupportFragmentManager()
                                .beginTransaction()
                                .remove(fragment)
                                .commitAllowingStateLoss();
                    }

                    // Confirm ends voice mode but keeps voiceUnsent, so an unsent mark still
                    // triggers the exit confirmation.
                    setVoiceMode(ForwardEditorBaseActivity.this, false);
                    setPanelMode(MODE_ATTACH);
                }

                @Override
                public void onOverlayGranted(boolean granted) {

                }

                @Override
                public void onRecordContinue() {

                }

                @Override
                public void onUploadStart() {

                    // Goes through setControlsVisibility rather than setting visibility directly,
                    // so while recording it also dismisses the menu, hides the keyboard and posts
                    // a PlaybackFlag.
                    setControlsVisibility(View.VISIBLE);
                }

                @Override
                public void onUploadStart2() {

                    getUploadingView(ForwardEditorBaseActivity.this).setVisibility(View.VISIBLE);
                }

                @Override
                public void onAttachmentReady(Attachment attachment) {

                    // A finished recording removes the fragment, clears both flags, then feeds the
                    // attachment through the same staging, merge and replace path as other single
                    // attachments before reopening the menu.
                    Fragment fragment = getSupportFragmentManager()
                            .findFragmentByTag(VOICE_TAG);

                    if (fragment != null) {

                        getSupportFragmentManager()
                                .beginTransaction()
                                .remove(fragment)
                                .commitAllowingStateLoss();
                    }

                    setVoiceMode(ForwardEditorBaseActivity.this, false);
                    setVoiceUnsent(ForwardEditorBaseActivity.this, false);
                    getUploadingView(ForwardEditorBaseActivity.this).setVisibility(View.GONE);

                    handleAttachmentFor(ForwardEditorBaseActivity.this, attachment);
                    setPanelMode(MODE_ATTACH);
                }
            };

    /**
     * Registered with ResourceManager by openResourceSelector; chosen resources are converted
     * using the signed-in account.
     */
    public ResourceManager.ResourceCallback resourceCallback =
            new ResourceManager.ResourceCallback() {
                @Override
                public void onResourcesSelected(List<Resource> resources) {

                    List<Attachment> attachments = new ArrayList<>();

                    for (Resource resource : resources) {

                        // Resources that convert to null are skipped; if none survive, the current
                        // list is left untouched.
                        Attachment attachment = AttachmentFactory.resourceAttachment(resource, AccountManager.getInstance().getAccount());

                        if (attachment != null) {

                            attachments.add(attachment);
                        }
                    }

                    if (!attachments.isEmpty()) {

                        List<Attachment> result = mergeAttachmentsOf(ForwardEditorBaseActivity.this, attachments);
                        replaceAttachmentsOf(ForwardEditorBaseActivity.this, result);
                    }
                }
            };

    public GroupSelectorHelper.GroupSelectionCallback groupCallback =
            new GroupSelectorHelper.GroupSelectionCallback() {
                @Override
                public void onGroupsSelected(List<Group> groups) {

                    // The caller's list is copied before it is cleared, because conversion still
                    // needs the entries after clear() empties it.
                    ArrayList<Group> selected = new ArrayList<>();
                    selected.addAll(groups);
                    groups.clear();

                    List<Attachment> turned = convertGroups(ForwardEditorBaseActivity.this, selected);
                    List<Attachment> result = mergeAttachmentsOf(ForwardEditorBaseActivity.this, turned);
                    replaceAttachmentsOf(ForwardEditorBaseActivity.this, result);
                }

                @Override
                public void onSelectionResult(List<Group> groups, List<Topic> topics, List<TopicFolder> folders, List<Group> subGroups) {

                    // Only groups are used: topics, folders and sub-groups are ignored, and a null
                    // or empty group list changes nothing.
                    if (groups != null && groups.size() > 0) {
                        ArrayList<Group> selected = new ArrayList<>();
                        selected.addAll(groups);
                        groups.clear();

                        List<Attachment> turned = convertGroups(ForwardEditorBaseActivity.this, selected);
                        List<Attachment> result = mergeAttachmentsOf(ForwardEditorBaseActivity.this, turned);
                        replaceAttachmentsOf(ForwardEditorBaseActivity.this, result);
                    }
                }
            };

    /**
     * One-shot loader callbacks: each finished loader is destroyed before its result is dispatched
     * by id, so starting the same id again builds a fresh DataLoader instead of replaying a cached
     * result.
     */
    public class AttachmentLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {

            return new DataLoader(ForwardEditorBaseActivity.this, args);
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {

            getSupportLoaderManager().destroyLoader(loader.getId());
            dispatchLoaderResultOf(ForwardEditorBaseActivity.this, loader.getId(), data);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    /**
     * The current images go in as the preselection, so the album returns the full new selection,
     * which the REQUEST_ALBUM branch installs wholesale through setAlbumItems.
     */
    private void openAlbumPicker() {

        Intent intent = new Intent();
        intent.setClass(this, AlbumActivity.class);
        intent.putExtra("selectedBmp", albumItems);
        intent.putExtra(ExtraKeys.EXTRA_MODE, 1);
        intent.putExtra("imgMaxSize", MAX_IMAGE_COUNT);
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    private void openCameraCapture() {

        // Gate on the images already held: for example with 9 in albumItems a toast is shown and
        // the camera never opens, while with 8 it opens.
        if (albumItems.size() < MAX_IMAGE_COUNT) {

            JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
            builder.maxImage(MAX_IMAGE_COUNT);

            // During a voice call only photos may be taken
            if (VoiceCallManager.isInstanceActive()) {

                builder.cameraId(257);
                builder.singleOptMessage("正在语音通话，请稍后再试");
            }

            // The captured images or video return under REQUEST_CAMERA.
            JCameraActivity.start2(this, builder.build(), REQUEST_CAMERA);

        } else {

            ToastUtils2.showToast(this, "亲，您添加的图片数量已经达到限制了哦~");
        }
    }

    /**
     * Offers the two file sources from buildPickerItems; the choice is matched by its shown text
     * against the same string resources, so the labels and the checks must stay identical.
     */
    private void showFilePicker() {

        PelteMexPopup popup = new PelteMexPopup();

        List<String> options = buildPickerItems();
        popup.showOptions(this, options);
        popup.show(titleView);
        // The choice callback is registered through setCancelListener; onCancel does nothing.
        popup.setCancelListener(new PelteMexPopup.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(String text) {

                if (StringUtils3.isSame(text, getResources().getString(com.fanzhou.R.string.pupop_window_local_file))) {

                    invokeFileManager(ForwardEditorBaseActivity.this);

                } else if (StringUtils3.isSame(text, getResources().getString(com.fanzhou.R.string.pc_file))) {

                    invokePcFileWeb(ForwardEditorBaseActivity.this);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Starts a video pick through VideoUploadHelper rather than a document picker.
     */
    private void openDocumentPicker() {

        VideoUploadHelper.pickVideo(this);
    }

    /**
     * The note list runs in choice mode; its selection comes back through TempDataCache under
     * listSelected, not through the result intent, and is read in the REQUEST_NOTE branch.
     */
    private void openNoteSelector() {

        Intent intent = new Intent(this, NoteListFragment.class);
        intent.putExtra("choiceModel", true);
        startFragmentForResult(intent, REQUEST_NOTE);
    }

    /**
     * Sends a copy of the current attachments to the selection fragment; the chosen
     * ConversationInfo items return under REQUEST_ATTACHMENT_LIST.
     */
    private void openSelectedAttachments() {

        Intent intent = new Intent(this, ForwardSelectFragment.class);
        Bundle args = new Bundle();
        ArrayList<Attachment> attachments = new ArrayList<>();
        attachments.addAll(this.attachments);
        args.putParcelableArrayList("attachmentList", attachments);
        intent.putExtras(args);
        startFragmentForResult(intent, REQUEST_ATTACHMENT_LIST);
    }

    /**
     * The intent may be null, in which case nothing is started, but resourceCallback is registered
     * with ResourceManager either way.
     */
    private void openResourceSelector() {

        Intent intent = ResourceSelectorFragment.createIntent(this,
                ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal());
        if (intent != null) {

            startActivityForResult(intent, REQUEST_RESOURCE);
        }

        ResourceManager.getInstance().addCallback(resourceCallback);
    }

    /**
     * Cloud selection allows up to 20 items and resource folders; results arrive through the
     * LiveData observer tied to this activity's lifecycle rather than onActivityResult.
     */
    private void openDalneTia() {

        CloudSelectRules rules = new CloudSelectRules();
        rules.setMaxCount(20);
        rules.setChooseSuKe(1);
        rules.setChooseResource(1);
        List<String> support = new ArrayList<>();
        rules.setSupportExp(support);
        rules.setSubscribeSupportExp(ResourceSelectorFragment.getSpecialChapterTypes());
        rules.setResourceFolderSelectable(true);
        ARouter.getInstance()
                .navigation(IDalneTiaService.class)
                .selectFiles(this, rules)
                .observe(this, new Observer<List<Object>>() {
                    @Override
                    public void onChanged(@Nullable List<Object> objects) {

                        // A null emission is ignored; objects that are neither DalneTiaFile1 nor
                        // Resource are skipped, and the rest are merged into the current list.
                        if (objects != null) {

                            List<Attachment> attachments = new ArrayList<>();
                            for (Object object : objects) {
                                if (object instanceof DalneTiaFile1) {
                                    Attachment attachment = DalneTiaUtils.dalneTiaFileToAttachment((DalneTiaFile1) object);
                                    attachments.add(attachment);
                                } else if (object instanceof Resource) {
                                    Attachment attachment = AttachmentFactory.resourceAttachment((Resource) object, AccountManager.getInstance().getAccount());
                                    attachments.add(attachment);
                                }
                            }
                            List<Attachment> result = mergeAttachmentsOf(ForwardEditorBaseActivity.this, attachments);
                            replaceAttachmentsOf(ForwardEditorBaseActivity.this, result);
                        }
                    }
                });
    }

    /**
     * Opens the web app with the form from buildPostFields; attachments it returns come back under
     * REQUEST_WEB_APP in attachmentList.
     */
    private void openWebPostApp() {

        WebViewerParams params = new WebViewerParams();
        String url = ApiUrls2.getQaUrl(this, 6);
        params.setUrl(url);
        params.setPostFields(buildPostFields());
        params.setUseClientTool(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_WEB_APP);
    }

    /**
     * The live page opens only when the real-name check calls onVerified; otherwise nothing
     * further happens here.
     */
    private void showRealNameVerify() {

        RealNameHelper.checkRealNameVerified(this, new RealNameHelper.RealNameCallback() {
            @Override
            public void onVerified() {

                showPermissionRequest(ForwardEditorBaseActivity.this);
            }
        });
    }

    /**
     * Opens the PC upload page with startActivity, so no result comes back to this activity.
     */
    private void openPcFileWeb() {

        WebViewerParams params = new WebViewerParams();
        String url = ApiUrls2.getPcFileUploadUrl();
        params.setUrl(url);
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Launches the file manager with a fixed destination and mode; the picked files return under
     * REQUEST_FILE_MANAGER as a DalneTiaFile1 list.
     */
    private void openFileManager() {

        Intent intent = new Intent(this, FileManagerActivity.class);
        intent.putExtra("destination", "/Upload-Files");
        intent.putExtra("mode", 2);
        startActivityForResult(intent, REQUEST_FILE_MANAGER);
    }

    /**
     * Despite its name, opens the live web page unless a voice call is active; its result shares
     * the REQUEST_WEB_APP handling with the question page.
     */
    private void showPermissionRequest() {

        if (VoiceCallManager.isInstanceActive()) {

            ToastUtils2.showToast(this, "正在语音通话，请稍后再试");

        } else {

            WebViewerParams params = new WebViewerParams();
            String url = ApiUrls2.getLiveUrl(this, 1);
            params.setUrl(url);
            params.setUseClientTool(1);
            Intent intent = new Intent(this, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            startActivityForResult(intent, REQUEST_WEB_APP);
        }
    }

    /**
     * The callback is set before the selector starts so the selection has somewhere to go;
     * onDestroy clears the helper's callbacks.
     */
    private void showGroupSelector() {

        GroupSelectorHelper.getInstance().setGroupCallback(groupCallback);
        GroupSelectorHelper.startSelectorDefault(this);
    }

    /**
     * The location map returns its attachments under REQUEST_LOCATION in attachmentList.
     */
    private void openLocationMap() {

        Intent intent = new Intent(this, MyLocationMapActivity.class);
        startActivityForResult(intent, REQUEST_LOCATION);
    }

    /**
     * The link picker returns title, text, image and url extras, which the REQUEST_NOTE_LINKER
     * branch packs into a link attachment.
     */
    private void openNoteLinker() {

        Intent intent = new Intent(this, NoteLinkerActivity.class);
        startActivityForResult(intent, REQUEST_NOTE_LINKER);
    }

    /**
     * Must run after setContentView: binds every view, wires clicks to this activity, and applies
     * the subclass style hooks to the title, buttons and edit fields.
     */
    public void initViews() {

        container = findViewById(com.elnoren.scan.R.id.container);

        leftButton = findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);
        titleView = findViewById(R.id.tvTitle);
        styleTitleView(titleView);
        rightButton = findViewById(R.id.btnRight);
        rightButton.setOnClickListener(this);
        styleButton(rightButton);

        titleEdit = findViewById(R.id.et_title);
        styleTitleEdit(titleEdit);
        contentEdit = findViewById(R.id.et_content);
        styleContentEdit(contentEdit);

        loadingView = findViewById(com.fanzhou.R.id.loading);

        imageGrid = findViewById(R.id.gv_images);
        // The adapter is given albumItems itself, which is why the rest of the class mutates that
        // list in place and then calls refreshAlbumView.
        TopicImageGridAdapter gridAdapter = new TopicImageGridAdapter(this, albumItems);
        imageGrid.setAdpter(gridAdapter);
        gridAdapter.setListener(new TopicImageGridAdapter.ImageActionListener() {
            @Override
            public void onItemClick(int index) {

                ImageLoader2.hideKeyboard(ForwardEditorBaseActivity.this, getContentEdit(ForwardEditorBaseActivity.this));
                showAlbumGallery(ForwardEditorBaseActivity.this, getAlbumItems(ForwardEditorBaseActivity.this), index);
            }

            @Override
            public void onItemDelete(int index) {

                // The index comes from the adapter and refers to albumItems, so removing it and
                // refreshing keeps the grid and the list aligned.
                getAlbumItems(ForwardEditorBaseActivity.this).remove(index);
                refreshAlbumViewOf(ForwardEditorBaseActivity.this);
            }
        });

        bottomBar = findViewById(R.id.bottom_bar);
        addButton = findViewById(R.id.btn_add);
        addButton.setOnClickListener(this);
        hideKeyboardButton = findViewById(R.id.btn_hide_key_board);
        hideKeyboardButton.setOnClickListener(this);

        attachmentContainer = findViewById(R.id.fl_container);
        // The recorder container and image count view start hidden; showVoicePanel and the
        // keyboard callbacks make them visible later.
        attachmentContainer.setVisibility(View.GONE);
        uploadingView = findViewById(R.id.tvUploading);
        loading2View = findViewById(R.id.loading2);
        attachmentLayout = findViewById(com.fanzhou.R.id.attachmentLayout);
        cameraButton = findViewById(R.id.iv_camera);
        voiceButton = findViewById(R.id.iv_voice);

        imageCountView = findViewById(R.id.tvImageCount);
        imageCountView.setVisibility(View.GONE);

        voiceButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);

        // Whenever the menu closes by any route, the add icon goes back to open and the camera and
        // voice buttons return.
        attachPanel.setDismissListener(new OptionsPopup.DismissListener() {
            @Override
            public void onDismiss() {

                getAddButton(ForwardEditorBaseActivity.this).setImageResource(R.drawable.note_panel_open);
                setMediaButtonsVisibilityOf(ForwardEditorBaseActivity.this, View.VISIBLE);
            }
        });
    }

    /**
     * The grid redraws first, then hides itself when there are no images, so an empty selection
     * leaves no blank space.
     */
    private void refreshAlbumView() {

        imageGrid.refresh();
        if (albumItems.isEmpty()) {
            imageGrid.setVisibility(View.GONE);
        } else {
            imageGrid.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An empty list hides the layout; otherwise the layout is switched to edit mode and given the
     * live list, and a remove listener is installed again on each call.
     */
    private void refreshAttachmentView() {

        if (attachments.isEmpty()) {
            attachmentLayout.setVisibility(View.GONE);
        } else {
            attachmentLayout.setShowTailView(false);
            attachmentLayout.setEditMode(true);
            attachmentLayout.setAttachmentList(attachments);
            attachmentLayout.setVisibility(View.VISIBLE);
            attachmentLayout.setOnItemRemovedListener(new AttachmentViewLayout.OnItemRemovedListener() {
                @Override
                public void onItemRemoved(Attachment attachment) {

                    // Matches with compareTo, the same test mergeAttachments uses for duplicates,
                    // and stops at the first hit so only one entry is removed.
                    Iterator<Attachment> iterator = getAttachments(ForwardEditorBaseActivity.this).iterator();
                    while (iterator.hasNext()) {
                        Attachment local = iterator.next();
                        if (local.compareTo(attachment)) {
                            iterator.remove();
                            break;
                        }
                    }
                }
            });
        }
    }

    private void setMediaButtonsVisibility(int visibility) {

        cameraButton.setVisibility(visibility);
        voiceButton.setVisibility(visibility);
    }

    /**
     * Shows nothing when the subclass returns null or an empty map; only the labels are matched
     * here, and the whole map is passed to the popup as given.
     */
    public void showAttachMenu() {

        LinkedHashMap<String, Integer> itemLists = getAttachMenuItems();

        if (itemLists != null && !itemLists.isEmpty()) {

            attachPanel.setOptionListener(new OptionsPopup.OptionSelectListener() {
                @Override
                public void onSelect(String text) {


                    // Dispatch by label text against string resources; a label that matches none
                    // of these checks does nothing when picked.
                    if (StringUtils3.isSame(text, getString(R.string.attach_picture))) {

                        invokeAlbum(ForwardEditorBaseActivity.this);

                    } else if (StringUtils3.isSame(text, getString(R.string.attach_take_pic))) {

                        invokeCamera(ForwardEditorBaseActivity.this);

                    } else if (StringUtils3.isSame(text, getString(R.string.attach_note))) {

                        invokeNoteSelect(ForwardEditorBaseActivity.this);

                    } else if (StringUtils3.isSame(text, getString(R.string.attach_my))) {

                        invokeResourceSelect(ForwardEditorBaseActivity.this);

                    } else if (StringUtils3.isSame(text, getString(com.fanzhou.R.string.attach_yun_pan))) {

                        invokeDalneTia(ForwardEditorBaseActivity.this);

                    } else if (StringUtils3.isSame(text, getString(R.string.attach_qa))) {

                        invokeQa(ForwardEditorBaseActivity.this);

                    } else if (StringUtils3.isSame(text, getString(R.string.attach_red_packet))) {

                        onAddRedPacket();

                    } else if (StringUtils3.isSame(text, getString(R.string.attach_live))) {

                        invokeLive(ForwardEditorBaseActivity.this);

                    } else if (StringUtils3.isSame(text, getString(R.string.attach_sign_in))) {

                        onAddSignIn();

                    } else if (StringUtils3.isSame(text, getString(R.string.attach_examination))) {

                        onAddExamination();

                    } else if (StringUtils3.isSame(text, getString(R.string.attach_chat_group))) {

                        invokeChatGroup(ForwardEditorBaseActivity.this);

                    } else if (StringUtils3.isSame(text, getString(R.string.attach_grouplist))) {

                        invokeGroupList(ForwardEditorBaseActivity.this);

                    } else if (StringUtils3.isSame(text, getString(R.string.attach_remind))) {

                        onAddRemind();

                    } else if (StringUtils3.isSame(text, getString(R.string.attach_voice))) {

                        // The voice label goes through setPanelMode so the active-call check and
                        // the icon changes apply as they do for the voice button.
                        setPanelMode(MODE_VOICE);

                    } else if (StringUtils3.isSame(text, getString(R.string.attach_video))) {

                        invokeVideo(ForwardEditorBaseActivity.this);

                    } else if (StringUtils3.isSame(text, getString(R.string.attach_local_file))) {

                        invokeLocalFile(ForwardEditorBaseActivity.this);

                    } else if (StringUtils3.isSame(text, getString(R.string.attach_location))) {

                        invokeLocation(ForwardEditorBaseActivity.this);

                    } else if (StringUtils3.isSame(text, getString(R.string.attach_linker))) {

                        invokeLinker(ForwardEditorBaseActivity.this);
                    }
                }
            });

            // The recorder container is hidden once the menu is shown, so the two never appear
            // together.
            attachPanel.show(this, container, itemLists);
            attachmentContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Always hides the keyboard first; the voice mode shows a toast instead of the recorder while
     * a call is active, leaving the icons unchanged.
     */
    public void setPanelMode(int mode) {

        hideKeyboard();
        if (mode == MODE_ATTACH) {
            showAttachMenu();
            addButton.setImageResource(R.drawable.note_panel_open);
            setMediaButtonsVisibility(View.VISIBLE);
        } else if (mode == MODE_VOICE) {
            if (VoiceCallManager.isInstanceActive()) {
                ToastUtils2.showToast(this, "正在语音通话，请稍后再试");
            } else {
                showVoicePanel();
                setMediaButtonsVisibility(View.GONE);
                addButton.setImageResource(R.drawable.note_panel_close);
            }
        }
    }

    /**
     * Uses REQUEST_ALBUM, so edits made in the gallery come back through the album branch and
     * replace albumItems.
     */
    private void showAlbumGallery(List<AlbumItem> items, int selected) {

        Intent intent = new Intent();
        intent.setClass(this, AlbumGalleryActivity.class);
        intent.putExtra("selectedBmp", (Serializable) items);
        intent.putExtra("position", selected);
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * Beyond toggling the container, PlaybackFlag events go out only while recording and not
     * unsent: showing posts true each time and re-arms hintSent, while repeated hides post false
     * once, for example visible, hidden, hidden posts true, false.
     */
    public void setControlsVisibility(int visibility) {

        attachmentContainer.setVisibility(visibility);
        // While recording, tell listeners whether the voice panel is shown
        if (voiceMode && !voiceUnsent) {
            boolean visible = (View.VISIBLE == visibility);
            if (visible) {
                attachPanel.dismiss();
                hideKeyboard();
                EventBus.getDefault().post(new PlaybackFlag(visible));
                hintSent = false;
            } else {
                if (!hintSent) {
                    EventBus.getDefault().post(new PlaybackFlag(visible));
                    hintSent = true;
                }
            }
        }
    }

    /**
     * Clears and refills albumItems in place for the adapter, then empties the argument, so
     * callers pass a throwaway list; passing albumItems itself would leave it empty.
     */
    public void setAlbumItems(List<AlbumItem> items) {

        albumItems.clear();
        albumItems.addAll(items);
        items.clear();
        refreshAlbumView();
    }

    public void setRightEnabled(boolean enabled) {

        rightButton.setEnabled(enabled);
    }

    /**
     * The message depends on voiceUnsent; confirming releases the recorder, removes the fragment,
     * clears both flags and reopens the attach menu, while cancel leaves everything as is.
     */
    public void confirmDiscardVoice() {

        CustomerDialog dialog = new CustomerDialog(this);
        if (voiceUnsent) {
            dialog.setMessageText("录音未上传，是否放弃上传？");
        } else {
            dialog.setMessageRes(R.string.recode_not_finish_message);
        }
        dialog.setCancelButton(R.string.cancel, null);
        dialog.setConfirmButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                AudioRecordManager.releaseInstance();
                resetVoiceState();
                setPanelMode(MODE_ATTACH);
            }
        });
        dialog.show();
    }

    /**
     * Releases the recorder on confirm, then either submits through the listener or finishes; the
     * voice flags are not reset here.
     */
    public void confirmExit(boolean submit) {

        CustomerDialog dialog = new CustomerDialog(this);
        if (voiceUnsent) {
            dialog.setMessageText("录音未上传，是否放弃上传？");
        } else {
            dialog.setMessageRes(R.string.recode_not_finish_message);
        }
        dialog.setCancelButton(R.string.cancel, null);
        dialog.setConfirmButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                AudioRecordManager.releaseInstance();
                if (submit) {

                    if (getListener(ForwardEditorBaseActivity.this) != null) {

                        getListener(ForwardEditorBaseActivity.this).submit();
                    }
                } else {

                    finishActivity();
                }
            }
        });
        dialog.show();
    }

    /**
     * Dismisses the menu, shows the container and installs a new recorder fragment carrying
     * recordUuid and the shared callback.
     */
    public void showVoicePanel() {

        attachPanel.dismiss();
        attachmentContainer.setVisibility(View.VISIBLE);
        Fragment fragment = getSupportFragmentManager()
                .findFragmentByTag(VOICE_TAG);

        if (fragment != null) {

            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(fragment);
        }

        // A fresh fragment is built on every call; replace on the container displaces whatever
        // fragment it holds.
        fragment = new VoiceRecordFragment();
        Bundle args = new Bundle();
        args.putString("record_uuid", recordUuid);
        fragment.setArguments(args);
        ((VoiceRecordFragment) fragment).setCallback(voiceCallback);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_container, fragment, VOICE_TAG)
                .commitAllowingStateLoss();
    }

    /**
     * Shows a single delete button above the anchor; pressing it dismisses the popup, removes that
     * image and redraws the grid.
     */
    private void showDeletePopup(View anchor, int position) {

        View pwLayout = LayoutInflater.from(this).inflate(R.layout.pw_toolbar_1, null);
        final PopupWindow popupWindow = new PopupWindow(pwLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        popupWindow.setOutsideTouchable(true);
        Button btn = pwLayout.findViewById(R.id.btn);
        btn.setText(getString(R.string.common_delete));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                getAlbumItems(ForwardEditorBaseActivity.this).remove(position);
                refreshAlbumViewOf(ForwardEditorBaseActivity.this);
            }
        });
        // Measured with UNSPECIFIED specs to get its natural size before showing, since the
        // offsets depend on it.
        pwLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = pwLayout.getMeasuredWidth();
        int height = pwLayout.getMeasuredHeight();
        // Centers the popup when the anchor is wider, for example anchor 200 and popup 80 gives an
        // x offset of 60; the negative y offset of popup plus anchor height lifts it above the
        // anchor.
        int xOff = 0;
        if (anchor.getWidth() > width)
            xOff = (anchor.getWidth() - width) / 2;
        int yOff = -height-anchor.getHeight();
        popupWindow.showAsDropDown(anchor, xOff, yOff);
        // Registered with PopupManager after showing.
        PopupManager.getInstance().register(popupWindow);
    }

    /**
     * Each branch acts only on RESULT_OK with data, except the note cache cleanup, and most of
     * them end by merging the returned attachments into the current list and writing it back.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_ALBUM) {
            if (resultCode == RESULT_OK && data != null) {
                Serializable serializable = data.getSerializableExtra("selectedBmp");
                // A missing extra becomes an empty list, so a result without images clears the
                // grid.
                if (serializable == null) {
                    serializable = new ArrayList<AlbumItem>();
                }
                attachPanel.dismiss();
                ArrayList<AlbumItem> items = (ArrayList<AlbumItem>) serializable;
                setAlbumItems(items);
            }

        } else if (requestCode == REQUEST_CAMERA) {
            if (resultCode == RESULT_OK && data != null) {

                JCameraResult cameraResult = data.getParcelableExtra("data");

                if (cameraResult != null) {

                    int mode = cameraResult.getOptMode();

                    // Opt mode 1 carries image URIs and mode 2 a video URI; any other mode does
                    // nothing.
                    if (mode == 1) {

                        List<Uri> locals = cameraResult.getImageUris();

                        // Returns early with no images, before the menu is dismissed.
                        if (locals == null || locals.isEmpty()) {

                            return;
                        }

                        // New photos are appended to a copy of the existing images, for example 3
                        // held and 2 captured passes 5 to setAlbumItems.
                        List<AlbumItem> items = new ArrayList<>();
                        items.addAll(albumItems);

                        for (Uri uri : locals) {

                            // The URI's scheme-specific part is stored as the media path.
                            String path = uri.getSchemeSpecificPart();
                            AlbumItem item = new AlbumItem();
                            item.setMediaPath(path);
                            items.add(item);
                        }

                        setAlbumItems(items);

                        cameraFile = null;

                        attachPanel.dismiss();

                    } else if (mode == 2) {

                        Uri local = cameraResult.getVideoUri();

                        handleVideoUri(local);
                    }
                }

            }

        } else if (requestCode == REQUEST_SINGLE_ATTACHMENT) {
            if (resultCode == RESULT_OK && data != null) {

                Attachment attachment = data.getParcelableExtra("attachment");
                handleAttachment(attachment);
            }

        } else if (requestCode == REQUEST_NOTE) {
            if (resultCode == RESULT_OK && data != null) {

                attachPanel.dismiss();

                List<Attachment> attachments = new ArrayList<>();
                // The selection is read from the shared cache rather than the intent; entries of
                // other types are ignored.
                ArrayList<Parcelable> selected = (ArrayList<Parcelable>)
                        TempDataCache.getInstance().get("listSelected");

                if (selected != null && !selected.isEmpty()) {

                    for (Parcelable object : selected) {

                        Attachment attachment = null;

                        // A notebook expands to several attachments, while a single note yields at
                        // most one.
                        if (object instanceof NoteBook) {

                            List<Attachment> notebooks = AttachmentConverter.attachmentsFromNoteBook(this, (NoteBook) object);
                            if (notebooks != null && !notebooks.isEmpty()) {
                                attachments.addAll(notebooks);
                            }

                        } else if (object instanceof Note || object instanceof NoteInfo) {

                            attachment = AttachmentFactory.noteAttachment(this, (Note) object, AccountManager.getInstance().getAccount());
                            if (attachment != null) {

                                attachments.add(attachment);
                            }
                        }
                    }
                }

                if (!attachments.isEmpty()) {

                    attachments = mergeAttachments(attachments);
                    replaceAttachments(attachments);
                }
            }
            // Cleared whatever the result code, so a cancelled pick does not leave a selection
            // behind for the next one.
            TempDataCache.getInstance().remove("listSelected");

        } else if (requestCode == REQUEST_ATTACHMENT_LIST) {
            if (resultCode == RESULT_OK && data != null) {

                ArrayList<ConversationInfo> choices = data.getParcelableArrayListExtra("selectedItems");

                if (choices != null) {

                    // Each chosen conversation becomes an attachment before merging.
                    List<Attachment> attachments = convertConversations(choices);
                    attachments = mergeAttachments(attachments);
                    replaceAttachments(attachments);
                }
            }

        } else if (requestCode == REQUEST_LOCATION) {

            if (resultCode == RESULT_OK && data != null) {

                List<Attachment> locals = data.getParcelableArrayListExtra("attachmentList");
                if (locals != null && !locals.isEmpty()) {

                    locals = mergeAttachments(locals);
                    replaceAttachments(locals);
                }
            }

        } else if (requestCode == REQUEST_ATTACHMENT) {
            if (resultCode == RESULT_OK && data != null) {
                attachPanel.dismiss();
                Attachment attachment = data.getParcelableExtra("attachment");
                if (attachment != null) {
                    List<Attachment> attachments = new ArrayList<>();
                    attachments.add(attachment);
                    attachments = mergeAttachments(attachments);
                    replaceAttachments(attachments);
                }
            }

        } else if (requestCode == REQUEST_NOTE_LINKER) {

            if (resultCode == RESULT_OK && data != null) {

                String title = data.getStringExtra("title");
                String text = data.getStringExtra("text");
                String img = data.getStringExtra("img");
                String url = data.getStringExtra("linker_url");

                AttLinker attLinker = new AttLinker();
                // Appending an empty string turns a missing extra into the text null instead of a
                // null field.
                attLinker.setTitle(title + "");
                attLinker.setTextContent(text + "");
                attLinker.setImgUrl(img + "");
                attLinker.setUrl(url + "");

                Attachment attachment = new Attachment();
                attachment.setAttachmentType(31);
                attachment.setAtt_linker(attLinker);

                List<Attachment> attachments = new ArrayList<>();
                attachments.add(attachment);

                attachments = mergeAttachments(attachments);
                replaceAttachments(attachments);
            }

        } else if (requestCode == REQUEST_CLOUD_DISK) {

            if (resultCode == RESULT_OK && data != null) {

                // The cloud disk result nests its list inside a bundle stored under data.
                Bundle args = data.getBundleExtra("data");

                if (args != null) {

                    ArrayList<DalneTiaFile1> selected = args.getParcelableArrayList("selectedCloudList");

                    if (selected != null) {

                        List<Attachment> attachments = DalneTiaUtils.toAttachments(selected);
                        attachments = mergeAttachments(attachments);
                        replaceAttachments(attachments);
                    }
                }
            }

        } else if (requestCode == REQUEST_WEB_APP) {

            if (resultCode == RESULT_OK && data != null) {

                attachPanel.dismiss();
                ArrayList<Attachment> locals = data.getParcelableArrayListExtra("attachmentList");
                List<Attachment> attachments = new ArrayList<>();

                // The returned list is copied and then cleared; an empty copy changes nothing.
                if (locals != null) {

                    attachments.addAll(locals);
                    locals.clear();
                }

                if (!attachments.isEmpty()) {

                    attachments = mergeAttachments(attachments);
                    replaceAttachments(attachments);
                }
            }

        } else if (requestCode == REQUEST_IGNORED) {

        } else if (requestCode == REQUEST_ATTACHMENT_RESULT) {

            if (resultCode == RESULT_OK && data != null) {

                List<Attachment> attachments = data.getParcelableArrayListExtra("attachmentList");

                if (attachments != null) {

                    attachments = mergeAttachments(attachments);
                    replaceAttachments(attachments);
                }
            }

        } else if (requestCode == REQUEST_FILE_MANAGER) {

            if (resultCode == RESULT_OK && data != null) {

                ArrayList<DalneTiaFile1> cloudFiles = data.getParcelableArrayListExtra("data");

                if (cloudFiles != null && !cloudFiles.isEmpty()) {

                    List<Attachment> attachments = DalneTiaUtils.toAttachments(cloudFiles);
                    attachments = mergeAttachments(attachments);
                    replaceAttachments(attachments);

                } else {

                    // Reached with RESULT_OK but no files, so the user sees a failure toast.
                    ToastUtils2.showToast(this, "选择文件失败!");
                }
            }

        } else if (requestCode == 65332) {

            if (resultCode == RESULT_OK && data != null) {

                String stringUri = data.getStringExtra("video_uri");
                // The video arrives as a URI string and then goes through the same upload path as
                // a camera video.
                handleVideoUri(Uri.parse(stringUri));
            }
        }
    }

    @Override
    public void onClick(View view) {

        // Any click within 300 ms of the previous one is dropped, protecting every button here
        // from double taps.
        if (CommonUtils.isFastClick(300L)) {

            return;
        }

        int id = view.getId();

        if (id == R.id.btnLeft) {

            onBackPressed();

        } else if (id == R.id.btnRight) {

            // While recording or with an unsent clip, submit first asks for confirmation.
            if (voiceMode || voiceUnsent) {

                confirmExit(true);

            } else {

                if (listener != null) {

                    listener.submit();
                }
            }

        } else if (id == R.id.btn_add) {

            ImageLoader2.hideKeyboard(this, contentEdit);
            // With voice active the add button toggles: if the recorder is showing it offers to
            // discard it, otherwise it shows the existing recorder again without creating a new
            // fragment.
            if (voiceMode || voiceUnsent) {
                if (View.VISIBLE == attachmentContainer.getVisibility()) {
                    confirmDiscardVoice();
                } else {
                    addButton.setImageResource(R.drawable.note_panel_close);
                    setMediaButtonsVisibility(View.GONE);
                    setControlsVisibility(View.VISIBLE);
                }
            } else {
                setPanelMode(MODE_ATTACH);
            }

        } else if (id == R.id.btn_hide_key_board) {

            ImageLoader2.hideKeyboard(this, contentEdit);

        } else if (id == R.id.iv_voice) {

            ImageLoader2.hideKeyboard(this, contentEdit);
            // With voice active this re-shows the existing recorder rather than starting another.
            if (voiceMode || voiceUnsent) {
                addButton.setImageResource(R.drawable.note_panel_close);
                setMediaButtonsVisibility(View.GONE);
                setControlsVisibility(View.VISIBLE);
            } else {
                setPanelMode(MODE_VOICE);
            }

        } else if (id == R.id.iv_camera) {

            openCameraCapture();
        }
    }

    /**
     * The order matters: the layout is set, the record id made, the initial attachments copied in,
     * views bound and the uploader created, and only then is the attachment view drawn, since it
     * needs both the list and attachmentLayout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward_editor);
        recordUuid = UUID.randomUUID().toString();
        List<Attachment> attachments = loadInitialAttachments();
        if (attachments != null) {
            this.attachments.addAll(attachments);
        }
        initViews();
        attachmentUploader = new AttachmentHelper(this);
        refreshAttachmentView();
    }

    public abstract List<Attachment> loadInitialAttachments();

    @Override
    public void onDestroy() {

        // Clears the group selector callbacks before the activity is torn down.
        GroupSelectorHelper.getInstance().clearCallbacks();
        super.onDestroy();
    }

    /**
     * After 150 ms the add icon reflects whether the menu or recorder is still open; the image
     * count view is always hidden.
     */
    @Override
    public void onKeyboardHiden() {

        super.onKeyboardHiden();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (!getAttachPanel(ForwardEditorBaseActivity.this).isShowing()
                        && View.VISIBLE != getAttachContainer(ForwardEditorBaseActivity.this).getVisibility()) {

                    getAddButton(ForwardEditorBaseActivity.this).setImageResource(R.drawable.note_panel_open);

                } else {

                    getAddButton(ForwardEditorBaseActivity.this).setImageResource(R.drawable.note_panel_close);
                    setMediaButtonsVisibilityOf(ForwardEditorBaseActivity.this, View.GONE);
                }

                getImageCountView(ForwardEditorBaseActivity.this).setVisibility(View.GONE);
            }
        }, 150L);
    }

    /**
     * After 150 ms every panel closes, the icons reset and setControlsVisibility posts the hidden
     * flag; the count view shows only while a recording is unsent.
     */
    @Override
    public void onKeyboardShow() {

        super.onKeyboardShow();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                getAttachPanel(ForwardEditorBaseActivity.this).dismiss();
                getAttachContainer(ForwardEditorBaseActivity.this).setVisibility(View.GONE);
                getAddButton(ForwardEditorBaseActivity.this).setImageResource(R.drawable.note_panel_open);
                setMediaButtonsVisibilityOf(ForwardEditorBaseActivity.this, View.VISIBLE);
                setControlsVisibility(View.GONE);
                if (isVoiceUnsent(ForwardEditorBaseActivity.this)) {
                    getImageCountView(ForwardEditorBaseActivity.this).setVisibility(View.VISIBLE);
                }
            }
        }, 150L);
    }

    /**
     * The what code is ignored; the value string is parsed as a cloud file list, and true is
     * returned whenever parsing gives a non-null list, even an empty one.
     */
    @Override
    public boolean onReceiveMessage(int what, Bundle extras) {

        if (extras != null) {

            String result = extras.getString("value");

            ArrayList<DalneTiaFile1> selected = DalneTiaUtils.parseDalneTiaFileList(result, AccountManager.getInstance().getAccount());

            if (selected != null) {

                List<Attachment> attachments = DalneTiaUtils.toAttachments(selected);
                attachments = mergeAttachments(attachments);
                replaceAttachments(attachments);

                return true;
            }
        }

        return false;
    }

    /**
     * Mirrors the stop callback without reopening the menu; the discard dialog calls setPanelMode
     * itself afterwards.
     */
    private void resetVoiceState() {

        Fragment fragment = getSupportFragmentManager()
                .findFragmentByTag(VOICE_TAG);

        if (null != fragment) {

            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(fragment)
                    .commitAllowingStateLoss();
        }

        voiceMode = false;
        voiceUnsent = false;
        getUploadingView(ForwardEditorBaseActivity.this).setVisibility(View.GONE);
    }

    /**
     * Uploads through VideoUploadHelper with titleView passed as its view argument; a ready
     * attachment is merged in, and an error is toasted only when it has text.
     */
    private void handleVideoUri(Uri uri) {

        VideoUploadHelper.uploadVideoUri(this, uri,
                new VideoUploadHelper.AttachmentCallback() {
                    @Override
                    public void onAttachmentReady(Attachment attachment) {

                        List<Attachment> attachments = new ArrayList<>();
                        attachments.add(attachment);
                        attachments = mergeAttachmentsOf(ForwardEditorBaseActivity.this, attachments);
                        replaceAttachmentsOf(ForwardEditorBaseActivity.this, attachments);
                    }

                    @Override
                    public void onError(String error) {

                        if (!TextUtils.isEmpty(error)) {

                            ToastUtils2.showToast(ForwardEditorBaseActivity.this, error);
                        }
                    }
                }, titleView);
    }

    /**
     * The converter just wraps the attachment in a list; after the add, a non-null attachment
     * causes the uploader's whole list to be merged and the uploader emptied.
     */
    private void handleAttachment(Attachment attachment) {

        attachmentUploader.addAttachment(attachment, new AttachmentHelper.AttachmentConverter<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment attachment) {
                List<Attachment> attachments = new ArrayList<>();
                attachments.add(attachment);
                return attachments;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });

        if (attachment != null) {
            List<Attachment> result = attachmentUploader.getAttachments();
            result = mergeAttachments(result);
            replaceAttachments(result);

        } else {

            // A null attachment returns here, so the uploader is not cleared.
            return;
        }

        attachmentUploader.clear();
    }

    /**
     * Builds a new list of the current attachments plus each incoming one that compareTo does not
     * match against anything already collected, incoming items included; for example current A, B
     * with incoming B, C, C gives A, B, C. The field is unchanged until replaceAttachments runs.
     */
    private List<Attachment> mergeAttachments(List<Attachment> attachments) {

        List<Attachment> result = new ArrayList<>();
        result.addAll(this.attachments);

        for (Attachment attachment : attachments) {

            boolean repeat = false;
            // The inner loop has no break, so each incoming item is checked against the whole
            // result.
            for (Attachment local : result) {
                if (attachment.compareTo(local)) {
                    repeat = true;
                }
            }

            if (!repeat) {

                result.add(attachment);
            }
        }

        return result;
    }

    /**
     * Refills the same list object rather than assigning a new one, so the list handed out by
     * getAttachmentList and to the layout stays current.
     */
    private void replaceAttachments(List<Attachment> attachments) {

        this.attachments.clear();
        this.attachments.addAll(attachments);
        refreshAttachmentView();
    }

    /**
     * loadingView and loading2View are separate indicators with their own show and hide pairs.
     */
    public void showLoading() {

        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {

        loadingView.setVisibility(View.GONE);
    }

    public void showLoadingBar() {

        loading2View.setVisibility(View.VISIBLE);
    }

    public void hideLoadingBar() {

        loading2View.setVisibility(View.GONE);
    }

    /**
     * Returns the live list, not a copy; buildSourceInfo sends this same object.
     */
    public List<Attachment> getAttachmentList() {

        return attachments;
    }

    public List<AlbumItem> getAlbumItemList() {

        return albumItems;
    }

    /**
     * Produces one data entry holding the JSON {"general":0}; if building it throws, the map comes
     * back empty.
     */
    public HashMap<String, String> buildPostFields() {

        HashMap<String, String> map = new LinkedHashMap<>();
        try {
            JSONObject object = new JSONObject();
            object.put("general", 0);
            map.put("data", object.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return map;
    }

    public abstract void styleTitleView(TextView titleView);

    public abstract void styleButton(Button button);

    public abstract void styleContentEdit(EditText contentEdit);

    public abstract void styleTitleEdit(EditText titleEdit);

    /**
     * Back asks for confirmation while voice mode or an unsent clip is active, otherwise it exits.
     */
    @Override
    public void onBackPressed() {
        if (voiceMode || voiceUnsent) {
            confirmExit(false);

        } else {
            finishActivity();
        }
    }

    /**
     * Exit hook used by back and confirmExit; subclasses may override it.
     */
    public void finishActivity() {

        finish();
    }

    /**
     * The two labels here must equal the strings that showFilePicker compares against.
     */
    private List<String> buildPickerItems() {

        List<String> list = new ArrayList<>();
        list.add(getResources().getString(com.fanzhou.R.string.pc_file));
        list.add(getResources().getString(com.fanzhou.R.string.pupop_window_local_file));
        return list;
    }

    private List<Attachment> convertConversations(ArrayList<ConversationInfo> conversations) {

        List<Attachment> turned = new ArrayList<>();

        // Each conversation is converted without a null check, so every result is added.
        for (ConversationInfo conversation : conversations) {

            Attachment attachment = AttachmentFactory.conversationAttachment(conversation);
            turned.add(attachment);
        }

        return turned;
    }

    /**
     * Keys are menu labels; only keys equal to the strings checked in showAttachMenu do anything
     * when picked.
     */
    public abstract LinkedHashMap<String, Integer> getAttachMenuItems();

    /**
     * Implemented by subclasses to send the composed content.
     */
    public interface SubmitListener {

        void submit();
    }

    /**
     * Each group is converted without a null check, so every result is added.
     */
    private List<Attachment> convertGroupList(ArrayList<Group> groups) {

        List<Attachment> turned = new ArrayList<>();

        for (Group group : groups) {

            Attachment attachment = AttachmentFactory.groupAttachment(group);
            turned.add(attachment);
        }

        return turned;
    }

    private void dispatchLoaderResult(int id, Result result) {

        // Only REQUEST_LOADER is handled; results for any other loader id are dropped.
        switch (id) {
            case REQUEST_LOADER:

                handleLoadedResult(result);
                break;
        }
    }

    /**
     * A null result is ignored and empty raw data shows the result's message; otherwise the
     * message array is parsed with Gson into attachments and merged, and a missing array or bad
     * JSON returns without change.
     */
    private void handleLoadedResult(Result result) {

        if (result != null) {

            String json = result.getRawData();
            if (StringUtils3.isEmpty(json)) {
                ToastUtils2.showToast(this, result.getMessage());
                return;
            }

            try {

                JSONObject object = new JSONObject(json);
                Gson gson = JsonParser.getInstance();
                Type type = new TypeToken<ArrayList<Attachment>>() {
                }.getType();
                JSONArray array = object.optJSONArray("message");
                if (array == null) {
                    return;
                }
                List<Attachment> attachments = gson.fromJson(array.toString(), type);
                attachments = mergeAttachments(attachments);
                replaceAttachments(attachments);

            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
    }

    public void setListener(SubmitListener listener) {

        this.listener = listener;
    }

    /**
     * Both getters return trimmed text.
     */
    public String getTitleText() {

        return titleEdit.getText().toString().trim();
    }

    public String getContentText() {

        return contentEdit.getText().toString().trim();
    }

    public void hideKeyboard() {

        // Without a focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        if (getCurrentFocus() != null) {

            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Sets the type, source type and the live attachment list, then fills the source fields by
     * source type. Type 1 uses the topic's group id, creator and topic id; 7 only the group
     * creator; 2 the note's notebook and creator; 8 the notice creator and id; 9, 11 and 18 the
     * source user's uid; 3 to 6, 16 and 17 all null. Any other value leaves them unset.
     */
    public SourceInfo buildSourceInfo(ForwardParams params, int selectType) {

        SourceInfo sourceInfo = new SourceInfo();
        sourceInfo.setType(selectType);
        int source_type = params.getSourceType();
        sourceInfo.setSource_type(source_type);

        sourceInfo.setAttachment(getAttachmentList());

        if (source_type == 1) {

            sourceInfo.setSource_circles(params.getSourceData().getTopic().getGroup().getId());
            // Appending an empty string turns the numeric ids into text.
            sourceInfo.setSource_createrId(params.getSourceData().getTopic().getCreaterId() + "");
            sourceInfo.setSource_topicId(params.getSourceData().getTopic().getId() + "");

        } else if (source_type == 7) {

            sourceInfo.setSource_circles(null);
            sourceInfo.setSource_createrId(params.getSourceData().getGroup().getCreaterId());
            sourceInfo.setSource_topicId(null);

        } else if (source_type == 2) {

            sourceInfo.setSource_circles(params.getSourceData().getNoteInfo().getNotebookCid());
            sourceInfo.setSource_createrId(params.getSourceData().getNoteInfo().getCreaterId());
            sourceInfo.setSource_topicId(null);

        } else if (source_type == 3 || source_type == 4 ||
                source_type == 5 || source_type == 6) {

            sourceInfo.setSource_circles(null);
            sourceInfo.setSource_createrId(null);
            sourceInfo.setSource_topicId(null);

        } else if (source_type == 16) {

            sourceInfo.setSource_circles(null);
            sourceInfo.setSource_createrId(null);
            sourceInfo.setSource_topicId(null);

        } else if (source_type == 17) {

            sourceInfo.setSource_circles(null);
            sourceInfo.setSource_createrId(null);
            sourceInfo.setSource_topicId(null);

        } else if (source_type == 8) {

            sourceInfo.setSource_circles(null);
            sourceInfo.setSource_createrId(params.getSourceData().getNoticeInfo().getCreaterPuid() + "");
            sourceInfo.setSource_topicId(params.getSourceData().getNoticeInfo().getId() + "");

        } else if (source_type == 9) {

            sourceInfo.setSource_circles(null);
            Account sourceUser = params.getSourceData().getUser();
            // When no source user is given, the signed-in account's uid is used.
            if (sourceUser == null) {

                sourceUser = AccountManager.getInstance().getAccount();
            }

            sourceInfo.setSource_createrId(sourceUser.getUid());
            sourceInfo.setSource_topicId(null);

        } else if (source_type == 11) {

            sourceInfo.setSource_circles(null);
            Account sourceUser = params.getSourceData().getUser();
            if (sourceUser == null) {

                sourceUser = AccountManager.getInstance().getAccount();
            }

            sourceInfo.setSource_createrId(sourceUser.getUid());
            sourceInfo.setSource_topicId(null);

        } else if (source_type == 18) {

            sourceInfo.setSource_circles(null);
            Account sourceUser = params.getSourceData().getUser();
            if (sourceUser == null) {

                sourceUser = AccountManager.getInstance().getAccount();
            }

            sourceInfo.setSource_createrId(sourceUser.getUid());
            sourceInfo.setSource_topicId(null);
        }

        return sourceInfo;
    }

    /**
     * The static helpers give the anonymous inner classes an explicit instance through which to
     * call private members; each only forwards the call or returns the field.
     */
    public static void refreshAlbumViewOf(ForwardEditorBaseActivity self) {

        self.refreshAlbumView();
    }

    public static void showPermissionRequest(ForwardEditorBaseActivity self) {

        self.showPermissionRequest();
    }

    public static List getAttachments(ForwardEditorBaseActivity self) {

        return self.attachments;
    }

    public static ImageButton getAddButton(ForwardEditorBaseActivity self) {

        return self.addButton;
    }

    public static EditText getContentEdit(ForwardEditorBaseActivity self) {

        return self.contentEdit;
    }

    public static OptionsPopup getAttachPanel(ForwardEditorBaseActivity self) {

        return self.attachPanel;
    }

    public static FrameLayout getAttachContainer(ForwardEditorBaseActivity self) {

        return self.attachmentContainer;
    }

    public static ArrayList getAlbumItems(ForwardEditorBaseActivity self) {

        return self.albumItems;
    }

    public static View getImageCountView(ForwardEditorBaseActivity self) {

        return self.imageCountView;
    }

    public static boolean isVoiceUnsent(ForwardEditorBaseActivity self) {

        return self.voiceUnsent;
    }

    public static SubmitListener getListener(ForwardEditorBaseActivity self) {

        return self.listener;
    }

    public static void handleAttachmentFor(ForwardEditorBaseActivity self, Attachment attachment) {

        self.handleAttachment(attachment);
    }

    public static List mergeAttachmentsOf(ForwardEditorBaseActivity self, List attachments) {

        return self.mergeAttachments(attachments);
    }

    public static void replaceAttachmentsOf(ForwardEditorBaseActivity self, List attachments) {

        self.replaceAttachments(attachments);
    }

    public static List convertGroups(ForwardEditorBaseActivity self, ArrayList groups) {

        return self.convertGroupList(groups);
    }

    public static void dispatchLoaderResultOf(ForwardEditorBaseActivity self, int id, Result result) {

        self.dispatchLoaderResult(id, result);
    }

    public static void setMediaButtonsVisibilityOf(ForwardEditorBaseActivity self, int visibility) {

        self.setMediaButtonsVisibility(visibility);
    }

    public static View getUploadingView(ForwardEditorBaseActivity self) {

        return self.uploadingView;
    }

    /**
     * Both setters return the value they stored.
     */
    public static boolean setVoiceUnsent(ForwardEditorBaseActivity self, boolean state) {

        self.voiceUnsent = state;
        return state;
    }

    public static boolean setVoiceMode(ForwardEditorBaseActivity self, boolean mode) {

        self.voiceMode = mode;
        return mode;
    }

    public static void showAlbumGallery(ForwardEditorBaseActivity self, List items, int selected) {

        self.showAlbumGallery(items, selected);
    }

    /**
     * The invoke helpers route menu choices to the private openers, whose names differ: invokeQa
     * opens the web post app, invokeLive the real-name check, invokeChatGroup the attachment
     * selector and invokeVideo the video picker.
     */
    public static void invokeCamera(ForwardEditorBaseActivity self) {

        self.openCameraCapture();
    }

    public static void invokeAlbum(ForwardEditorBaseActivity self) {

        self.openAlbumPicker();
    }

    public static void invokeNoteSelect(ForwardEditorBaseActivity self) {

        self.openNoteSelector();
    }

    public static void invokeResourceSelect(ForwardEditorBaseActivity self) {

        self.openResourceSelector();
    }

    public static void invokeDalneTia(ForwardEditorBaseActivity self) {

        self.openDalneTia();
    }

    public static void invokeQa(ForwardEditorBaseActivity self) {

        self.openWebPostApp();
    }

    public static void invokeLive(ForwardEditorBaseActivity self) {

        self.showRealNameVerify();
    }

    public static void invokeChatGroup(ForwardEditorBaseActivity self) {

        self.openSelectedAttachments();
    }

    public static void invokeGroupList(ForwardEditorBaseActivity self) {

        self.showGroupSelector();
    }

    public static void invokeVideo(ForwardEditorBaseActivity self) {

        self.openDocumentPicker();
    }

    public static void invokeLocalFile(ForwardEditorBaseActivity self) {

        self.showFilePicker();
    }

    public static void invokeLocation(ForwardEditorBaseActivity self) {

        self.openLocationMap();
    }

    public static void invokeLinker(ForwardEditorBaseActivity self) {

        self.openNoteLinker();
    }

    public static void invokeFileManager(ForwardEditorBaseActivity self) {

        self.openFileManager();
    }

    public static void invokePcFileWeb(ForwardEditorBaseActivity self) {

        self.openPcFileWeb();
    }
}
