/*
 * Lets a reply editor screen collect attachments from many sources and upload the reply with them;
 * subclasses provide the upload URL and the hooks for red packets and sent attachments. onSubmit
 * first copies the editor's state into the fields, then opens the chosen picker. Results come back
 * through onActivityResult, the group and resource callbacks, the cloud-disk LiveData,
 * onReceiveMessage or the result loader. Each result is turned into Attachment objects, merged
 * without duplicates by addAttachments, and then handed to onContentSubmitted together with the
 * stored text, mentions and images. ReplyLoaderCallbacks finishes the upload, and
 * canFinishWithoutPrompt (an editReply is present) decides between editing an existing reply and
 * posting a new one.
 */
package app.note.detail2;

import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.FileProvider;
import android.support.v4.content.Loader;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.StudyBuildConfig;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttLinker;
import com.elnoren.mobile.attachment.model.AttRedPacket;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.ui.MyChatGroupsActivity;
import com.elnoren.mobile.chat.ui.MyLocationMapActivity;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.dalnetia.ui.FileManagerActivity;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ReplyResult;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.ui.NoteLinkerActivity;
import com.elnoren.mobile.torvilin.TorviLinParam;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.loader.DepDataLoader;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.to.TData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.base2.Codes;
import app.base2.ThreadPools;
import app.peltemex.PelteMexPopup;
import app.attachment.popup.AttachmentHelper;
import app.api.ApiUrls2;
import app.chat.adapter.SendRedPacketFragment;
import app.cloud.upload.DalneTiaUtils;
import app.course.list.ResourceManager;
import app.forward.AttachmentFactory;
import app.group.AttachmentConverter;
import app.group.dynamic.request.NoteLauncher;
import e.g.u.v0.groupdb.GroupTopicReplyDao;
import app.group.select.GroupSelectorHelper;
import app.iclass.sync.TempDataCache;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.core.editor.record.VoiceRecordFragment;
import json.ExtraKeys;
import json.ImageUtils;
import json.JsonParser;
import topic.body.BaseReplyActivity;
import topic.body.ImageCropHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply editor base: picks attachments from the various sources and posts the reply with them.
 */

public abstract class AttachmentPresenter extends BaseReplyActivity {
    /**
     * Request codes for the pickers this editor starts. Each value is below 65536, which the
     * support FragmentActivity requires because it only accepts request codes that fit in 16 bits.
     * onActivityResult tells results apart only by these numbers, so they must stay distinct from
     * one another and from REQUEST_NOTE.
     */
    public static final int REQUEST_VOICE_RECORD = 65441;
    public static final int REQUEST_LINKER = 65522;
    public static final int REQUEST_CHAT_GROUPS = 65515;
    public static final int REQUEST_RESERVED = 65516;
    public static final int REQUEST_FILE_MANAGER = 65518;

    public static final int REQUEST_CAMERA = 65508;
    public static final int REQUEST_ALBUM = 65509;
    public static final int REQUEST_NOTE_SELECT = 65510;
    public static final int REQUEST_RESOURCE = 65511;
    public static final int REQUEST_WEB_APP = 65512;
    public static final int REQUEST_RED_PACKET = 65513;
    public static final int REQUEST_MISC = 65440;
    public static final int REQUEST_LOCATION = 65521;

    /**
     * LOADER_ID is the upload loader. onContentSubmitted destroys it before each upload and
     * onLoadFinished destroys it afterwards, so every submission gets a new loader with fresh
     * arguments instead of a cached result. REQUEST_LOADER_DATA is the only loader id that
     * ResultLoaderCallbacks sends on to parseLoadedAttachments.
     */
    public static final int LOADER_ID = 65315;
    public static final int REQUEST_LOADER_DATA = 60929;

    /**
     * Assigned in onCreate from getSupportLoaderManager and null before that, so uploads can only
     * start after onCreate has run.
     */
    public LoaderManager loaderManager;
    /**
     * inputType and flagInfo come from the "args" bundle in readArguments. inputType is handed to
     * the editor bundle, and flagInfo becomes a post field only when it is non-empty.
     */
    public int inputType;
    public String flagInfo;

    /**
     * A non-null parentReply makes this a reply to an existing reply. A non-null editReply
     * switches the whole class into edit mode through canFinishWithoutPrompt.
     */
    public TopicReply parentReply;
    public TopicReply editReply;
    public int resultImageWidth;
    /**
     * The camera result adds one to this count, while the album result resets it to the total size
     * of albumItems.
     */
    public int imageCount; //相册里图片数量

    /**
     * The editor's current state, which updateReplyState copies in. Every picker result passes
     * these fields back into onContentSubmitted, so they must be updated before a picker opens.
     */
    public String content;
    public String atTo;
    public ArrayList<AlbumItem> albumItems = new ArrayList<>();
    public List<AtToInfo> atToInfos;
    /**
     * Holds every attachment collected so far. New items go in only through addAttachments, which
     * drops any item that compareTo matches against an existing one.
     */
    public ArrayList<Attachment> attachments = new ArrayList<>();
    /**
     * Sent to the album picker as "imgMaxSize".
     */
    public int maxImageCount = 9;

    /**
     * sourceType is sent to the editor as EXTRA_FROM. canChooseOriginal comes from the arguments
     * and is passed to both the album and the editor.
     */
    public int sourceType;
    public int canChooseOriginal;

    /**
     * The draft store is per user, opened in onCreate with the current account uid. A blank
     * draftKey turns off both saving and restoring drafts. A draft is deleted after a successful
     * submission and in showWarning while in reply mode.
     */
    public GroupTopicReplyDao draftStore;
    public String draftKey;
    /**
     * Cleared once the server reports success in onLoadFinished.
     */
    public UUID submitUuid;

    /**
     * EXECUTOR is static and shared by every instance. The no-argument Handler binds to the Looper
     * of the thread that builds the activity.
     */
    public static Executor EXECUTOR = ThreadPools.getExecutor();
    public Handler handler = new Handler();

    /**
     * Note picker request whose result carries a single "note" extra; REQUEST_NOTE_SELECT covers
     * the multi-select path.
     */
    public static final int REQUEST_NOTE = 65321;
    public View containerView;
    /**
     * The file the camera is told to write to. It is saved in onSaveInstanceState and rebuilt in
     * onCreate, so the capture result can still find the photo after the activity is recreated.
     */
    public String photoFileName;
    public File photoFile;

    /**
     * Shows a popup with the two file sources. The listener goes through setCancelListener after
     * show, and its onOptionSelected picks the action by comparing the chosen text with the same
     * string resources that buildFileSourceOptions uses. Dismissing the popup does nothing.
     */
    private void showFileSourcePopup() {
        PelteMexPopup pop = new PelteMexPopup();
        pop.showOptions(this, buildFileSourceOptions());
        pop.show(containerView);
        pop.setCancelListener(new PelteMexPopup.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(String option) {
                // The match is on exact label text, so any change to the labels in
                // buildFileSourceOptions must be made here as well, or a choice will silently do
                // nothing.
                if (StringUtils3.isEqual(option, getResources().getString(com.fanzhou.R.string.pupop_window_local_file))) {
                    openFileManager();
                } else if (StringUtils3.isEqual(option, getResources().getString(com.fanzhou.R.string.pc_file))) {
                    openPcFile();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * The callback is installed on the shared helper singleton before the selector starts, so
     * selected groups, topics and folders come back through groupCallback and not through
     * onActivityResult. onDestroy clears it again.
     */
    private void registerGroupCallback() {
        GroupSelectorHelper.getInstance().setGroupCallback(groupCallback);
        GroupSelectorHelper.startSelectorDefault(this);
    }

    /**
     * "choiceModel" set to true opens the chat groups screen for selection; the chosen
     * conversations come back under "selectedItems".
     */
    private void openChatGroups() {
        Intent intent = new Intent(this, MyChatGroupsActivity.class);
        intent.putExtra(Codes.EXTRA_FROM, Codes.CODE_15);
        intent.putExtra("choiceModel", true);
        startActivityForResult(intent, REQUEST_CHAT_GROUPS);
    }

    /**
     * Opens the Q&A web app with buildPostFields as its POST body. Any attachments it creates come
     * back as "attachmentList" under REQUEST_WEB_APP.
     */
    private void openQaWebApp() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls2.preAddQuestionUrl(this, 6));
        params.setPostFields(buildPostFields());
        params.setUseClientTool(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_WEB_APP);
    }

    /**
     * Starts the red packet screen as a fragment for a result; one created packet comes back as
     * the "attachment" extra under REQUEST_RED_PACKET.
     */
    private void openRedPacket() {
        Intent intent = new Intent(this, SendRedPacketFragment.class);
        TorviLinParam param = new TorviLinParam();
        param.setStype("3");
        intent.putExtra("attachs", param);
        intent.putExtra(Codes.EXTRA_FROM, Codes.CODE_2);
        startFragmentForResult(intent, REQUEST_RED_PACKET);
    }

    /**
     * createSpecialChapterIntent may return null, and then no selector opens. The resource
     * callback is installed either way, and chosen resources arrive through resourceCallback, not
     * onActivityResult.
     */
    private void openResourceSelector() {
        Intent intent = ResourceSelectorFragment.createSpecialChapterIntent(this);
        if (null != intent) {
            startActivityForResult(intent, REQUEST_RESOURCE);
        }
        ResourceManager.getInstance().setCallback(resourceCallback);
    }

    // No live attachment by default.
    public void openLive() {
    }

    /**
     * Uses the same REQUEST_WEB_APP code as the Q&A app, so both results are handled by one branch
     * that reads "attachmentList".
     */
    private void openSignInWebApp() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls2.signViewUrl(this, 5));
        params.setUseClientTool(1);
        params.setPostFields(buildPostFields());
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_WEB_APP);
    }

    /**
     * The PC option is listed first and the local option second; showFileSourcePopup matches them
     * by text, not by position.
     */
    private List<String> buildFileSourceOptions() {
        List<String> items = new ArrayList<>();
        items.add(getResources().getString(com.fanzhou.R.string.pc_file));
        items.add(getResources().getString(com.fanzhou.R.string.pupop_window_local_file));
        return items;
    }

    /**
     * Sends the current image selection as "selectedBmp" and the upper limit as "imgMaxSize"; the
     * images that come back are appended to albumItems.
     */
    private void openAlbum() {
        Intent intent = new Intent();
        intent.setClass(this, AlbumActivity.class);
        intent.putExtra("selectedBmp", albumItems);
        intent.putExtra(ExtraKeys.CAN_CHOOSE_ORIGINAL, canChooseOriginal);
        intent.putExtra("imgMaxSize", maxImageCount);
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * Opened with startActivity, so no result comes back and this path adds no attachment here.
     */
    private void openPcFile() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls2.defaultPageUrl());
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Up to 20 cloud disk files may be picked. Only DalneTiaFile1 entries become attachments;
     * other selected objects are dropped. A null list posts nothing.
     */
    private void openDalneTia() {
        // The cloud-disk selection rules: at most 20 files, resources and their folders may be
        // chosen, and the subscribed types are those of the resource selector's special chapters.
        CloudSelectRules rules = new CloudSelectRules();
        rules.setMaxCount(20);
        rules.setSupportExp(new ArrayList<>());
        rules.setChooseResource(1);
        rules.setResourceFolderSelectable(true);
        rules.setChooseSuKe(1);
        rules.setSubscribeSupportExp(ResourceSelectorFragment.getSpecialChapterTypes());
        // ARouter looks up the cloud-disk service. The returned LiveData is observed with this
        // activity as lifecycle owner, so the observer is removed once the activity is destroyed.
        ARouter.getInstance().navigation(IDalneTiaService.class).selectFiles(this, rules)
                .observe(this, new Observer<List<Object>>() {
                    @Override
                    public void onChanged(@Nullable List<Object> objects) {
                        if (null != objects) {
                            List<Attachment> list = new ArrayList<>();
                            for (Object object: objects) {
                                if (object instanceof DalneTiaFile1) {
                                    list.add(AttachmentFactory.dalneTiaAttachment((DalneTiaFile1) object));
                                }
                            }
                            // addAttachments removes files that are already attached before the
                            // whole editor state is submitted.
                            addAttachments(list);
                            onContentSubmitted(content, atTo, atToInfos, albumItems, attachments);
                        }
                    }
                });
    }

    /**
     * Builds the arguments for the editor fragment. In edit mode it fills in the old text,
     * attachments and server images of editReply. In reply mode it picks a hint for a top-level or
     * nested reply and then adds any saved draft. Both modes allow 9 images and mark a top-level
     * post with isFromMain.
     */
    private void prepareReplyBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("inputType", inputType);
        bundle.putInt(Codes.EXTRA_FROM, sourceType);
        if (canFinishWithoutPrompt()) { //编辑帖子
            // The edit hint is a formatted string that takes the original author's name as its
            // argument.
            bundle.putString("hintText", String.format(getString(com.elnoren.mobile.R.string.topic_reply_note_edit), editReply.getCreater_name()));
            bundle.putString("historyText", editReply.getContent());
            if (editReply != null && editReply.getAttachment() != null) {
                bundle.putParcelableArrayList("attachments", (ArrayList<? extends Parcelable>) editReply.getAttachment());
            }
            if (null == parentReply) {
                bundle.putInt("imageMaxCount", 9);
                bundle.putBoolean("isFromMain", true);
            } else {
                bundle.putInt("imageMaxCount", 9);
            }
            // Old server images become AlbumItems marked fromServer, so fillFileParams later sends
            // them as URLs in "files_url" instead of uploading them again.
            List<TopicImage> imageDataList = editReply.getImg_data();
            if (null != imageDataList && !imageDataList.isEmpty()) {
                ArrayList<AlbumItem> array = new ArrayList<>();
                for (TopicImage data : imageDataList) {
                    AlbumItem albumItem = new AlbumItem();
                    albumItem.setFromServer(true);
                    albumItem.setMediaUrl(data.getImgUrl());
                    array.add(albumItem);
                }
                bundle.putParcelableArrayList("historyImages", array);
            }
        } else {//回帖或者发贴
            if (null == parentReply) {
                bundle.putString("hintText", getReplyNoteHint());
                bundle.putInt("imageMaxCount", 9);
                bundle.putBoolean("isFromMain", true);
            } else {
                // A nested reply's hint is the reply label followed directly by the parent
                // author's name.
                bundle.putString("hintText", getString(com.elnoren.mobile.R.string.topiclist_code_Reply) + parentReply.getCreater_name());
                bundle.putInt("imageMaxCount", 9);
            }
            // restoreDraft may add "historyText" and "historyImages" to the same bundle before the
            // editor is created.
            restoreDraft(bundle);
        }
        bundle.putInt("canChooseOriginalImg", canChooseOriginal);
        // Needs readArguments to have run first, because both branches read editReply and
        // parentReply.
        initEditorFragment(bundle);
    }

    /**
     * The file manager opens in mode 2 with the "/Upload-Files" destination; the chosen files come
     * back as "data" under REQUEST_FILE_MANAGER.
     */
    private void openFileManager() {
        Intent intent = new Intent(AttachmentPresenter.this, FileManagerActivity.class);
        intent.putExtra("destination", "/Upload-Files");
        intent.putExtra("mode", 2);
        startActivityForResult(intent, REQUEST_FILE_MANAGER);
    }

    private void openLocationMap() {
        Intent intent = new Intent(this, MyLocationMapActivity.class);
        startActivityForResult(intent, REQUEST_LOCATION);
    }

    /**
     * Cancel only closes the dialog. Confirm returns RESULT_CANCELED and finishes, which drops the
     * unsaved edit. onImagesChanged calls this only when the edited text or images differ from the
     * original.
     */
    private void confirmDiscard() {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessageText("亲，您真的要放弃此次编辑吗？");
        dialog.setCancelButton(getString(com.elnoren.mobile.R.string.comment_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setConfirmButton(getString(com.fanzhou.R.string.comment_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        dialog.show();
    }

    /**
     * The linker screen returns "title", "text", "img" and "linker_url", which the REQUEST_LINKER
     * branch turns into one link attachment.
     */
    private void openLinkerPicker() {
        Intent intent = new Intent(this, NoteLinkerActivity.class);
        startActivityForResult(intent, REQUEST_LINKER);
    }

    /**
     * Starts the voice recorder as a fragment for a result; the recording comes back as the
     * "attachment" extra.
     */
    private void openFragmentPicker() {
        Intent intent = new Intent(this, VoiceRecordFragment.class);
        startFragmentForResult(intent, REQUEST_VOICE_RECORD);
    }

    /**
     * The voice option in onSubmit calls this, so here it only opens the recorder.
     */
    public void initViews() {
        openFragmentPicker();
    }

    private void openCamera() {
        // The capture only starts when external storage is mounted; otherwise the else branch
        // shows a toast and nothing is started.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//sd卡存在进行拍照
            String dir = ImageCropHelper.getCropImageDir();
            // The file name is the current date and time to the second, so two photos taken in the
            // same second share a name and the second one overwrites the first.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HHmmss");
            photoFileName = sdf.format(new Date()) + ".jpg";
            photoFile = new File(dir, photoFileName); //用日期命名图片
            // Creates the crop image directory the first time, so the camera app has a place to
            // write.
            if (!photoFile.getParentFile().exists()) {
                photoFile.getParentFile().mkdirs();
            }
            //拍照路径
            Uri fileUri = FileProvider.getUriForFile(this, StudyBuildConfig.APPLICATION_ID + ".appFileProvider", photoFile);
            //开始拍照
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra("orientation", 0);
            // With EXTRA_OUTPUT set, the camera writes the full image to photoFile, and the result
            // handler reads that path instead of the result intent. The FileProvider authority
            // must match the provider declared for the app, or getUriForFile throws.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(cameraIntent, REQUEST_CAMERA);
        } else {
            ToastUtils2.showToast(this, com.fanzhou.R.string.msg_no_sdcard);
        }
    }

    /**
     * True only while editing an existing reply. The draft, result and red-packet logic all branch
     * on this value.
     */
    @Override
    public boolean canFinishWithoutPrompt() {
        return editReply != null;
    }

    /**
     * A LinkedHashMap keeps insertion order; the only field is "data", holding the JSON object
     * {"general":0}. Both web apps receive it as their POST fields.
     */
    public HashMap<String, String> buildPostFields() {
        HashMap<String, String> postFields = new LinkedHashMap<>();
        try {
            JSONObject object = new JSONObject();
            object.put("general", 0);
            postFields.put("data", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postFields;
    }

    /**
     * Subclasses can override this to change the hint shown for a new top-level reply.
     */
    public String getReplyNoteHint() {
        return getString(com.elnoren.mobile.R.string.reply_note_hint);
    }

    /**
     * Subclasses can override this to supply a different notice text.
     */
    public String getNoticeText() {
        return getString(com.elnoren.mobile.R.string.something_xuexitong_notice);
    }

    /**
     * Each branch that succeeds turns the returned data into attachments or images, merges them
     * into the shared state, and submits right away through onContentSubmitted. A cancelled result
     * or missing data leaves the state unchanged.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA) {
            if (RESULT_OK == resultCode) {
                AlbumItem albumItem = new AlbumItem();
                // Depends on photoFile having been set by openCamera or restored in onCreate.
                albumItem.setMediaPath(photoFile.getPath());
                albumItems.add(albumItem);
                imageCount++;
                onContentSubmitted(content, atTo, atToInfos, albumItems, attachments);
            }
        } else if (requestCode == REQUEST_ALBUM) {
            if (RESULT_OK == resultCode) {
                List<AlbumItem> bmpItems = (List<AlbumItem>) data.getSerializableExtra("selectedBmp");
                if (bmpItems != null) {
                    albumItems.addAll(bmpItems);
                    // The count is set from the list size rather than incremented, so it always
                    // equals the total number of selected images.
                    imageCount = albumItems.size();
                    onContentSubmitted(content, atTo, atToInfos, albumItems, attachments);
                }
            }
        } else if (requestCode == REQUEST_NOTE_SELECT && data != null) {
            if (RESULT_OK == resultCode & data != null) {
                // The selection travels through TempDataCache under "listSelected", not through
                // the intent. It is removed at once so a later result cannot pick up an old
                // selection, and an empty selection returns without submitting.
                ArrayList<? extends Parcelable> selectedItems = (ArrayList) TempDataCache.getInstance().get("listSelected");
                TempDataCache.getInstance().remove("listSelected");
                if (selectedItems == null || selectedItems.isEmpty()) {
                    return;
                }
                List<Attachment> temp = new ArrayList<>();
                for (Parcelable item : selectedItems) {
                    if (item instanceof NoteBook) {
                        // A notebook the converter cannot map returns null and is skipped; note
                        // entries go through AttachmentFactory with the current account.
                        Attachment attachment = AttachmentConverter.attachmentFromNoteBook((NoteBook) item);
                        if (null != attachment) {
                            temp.add(attachment);
                        }
                    } else if (item instanceof Note || item instanceof NoteInfo) {
                        Attachment attachment = AttachmentFactory.noteAttachment(this, (Note) item, AccountManager.getInstance().getAccountInfo());
                        temp.add(attachment);
                    }
                }
                addAttachments(temp);
                onContentSubmitted(content, atTo, atToInfos, albumItems, attachments);
            }
        } else if (requestCode == REQUEST_NOTE && data != null) {
            if (RESULT_OK == resultCode && data != null) {
                Note note = data.getParcelableExtra("note");
                boolean isUpdated = false;
                if (note != null) {
                    List<Note> notes = new ArrayList<>();
                    notes.add(note);
                    // This local list exists only inside the if block, so the onContentSubmitted
                    // call below passes the field attachments, the full merged list.
                    List<Attachment> attachments = notesToAttachments(notes);
                    addAttachments(attachments);
                    isUpdated = true;
                }
                if (isUpdated) {
                    onContentSubmitted(content, atTo, atToInfos, albumItems, attachments);
                }
            }
        } else if (requestCode == REQUEST_WEB_APP) {
            if (RESULT_OK == resultCode && data != null) {
                // The local variable hides the field, which is why the merged list is passed
                // explicitly as this.attachments.
                List<Attachment> attachments = data.getParcelableArrayListExtra("attachmentList");
                if (null != attachments) {
                    addAttachments(attachments);
                    onContentSubmitted(content, atTo, atToInfos, albumItems, this.attachments);
                }
            }
        } else if (requestCode == REQUEST_RED_PACKET) {
            if (RESULT_OK == resultCode && data != null) {
                Attachment attachment = data.getParcelableExtra("attachment");
                if (null != attachment) {
                    List<Attachment> temp = new ArrayList<>();
                    temp.add(attachment);
                    addAttachments(temp);
                    onContentSubmitted(content, atTo, atToInfos, albumItems, attachments);
                }
            }
        } else if (requestCode == REQUEST_CHAT_GROUPS) {
            if (RESULT_OK == resultCode && data != null) {
                ArrayList<ConversationInfo> conversationInfoArrayList = data.getParcelableArrayListExtra("selectedItems");
                if (null != conversationInfoArrayList) {
                    List<Attachment> temp = conversationsToAttachments(conversationInfoArrayList);
                    addAttachments(temp);
                    onContentSubmitted(content, atTo, atToInfos, albumItems, attachments);
                }
            }
        } else if (requestCode == REQUEST_MISC) {

        } else if (requestCode == REQUEST_VOICE_RECORD) {
            // onContentSubmitted runs even when the returned attachment is null;
            // handleSelectedAttachment then returns before changing the attachment list.
            if (RESULT_OK == resultCode && data != null) {
                Attachment attachment = data.getParcelableExtra("attachment");
                handleSelectedAttachment(attachment);
                onContentSubmitted(content, atTo, atToInfos, albumItems, attachments);
            }
        } else if (requestCode == REQUEST_FILE_MANAGER) {
            if (RESULT_OK == resultCode && data != null) {
                ArrayList<DalneTiaFile1> selectedFiles = data.getParcelableArrayListExtra("data");
                // An empty or missing selection shows the failure toast and submits nothing.
                if (selectedFiles != null && !selectedFiles.isEmpty()) {
                    List<Attachment> attachmentList = DalneTiaUtils.toAttachments(selectedFiles);
                    addAttachments(attachmentList);
                    onContentSubmitted(content, atTo, atToInfos, albumItems, attachments);
                } else {
                    ToastUtils2.showToastLong(this, "选择文件失败!");
                }
            }
        } else if (requestCode == REQUEST_LOCATION) {
            if (RESULT_OK == resultCode && data != null) {
                // The local variable hides the field, so this.attachments is passed; an empty list
                // submits nothing.
                ArrayList<Attachment> attachments = data.getParcelableArrayListExtra("attachmentList");
                if (attachments != null && !attachments.isEmpty()) {
                    addAttachments(attachments);
                    onContentSubmitted(content, atTo, atToInfos, albumItems, this.attachments);
                }
            }
        } else if (requestCode == REQUEST_LINKER && resultCode == RESULT_OK && data != null) {
            String title = data.getStringExtra("title");
            String text = data.getStringExtra("text");
            String img = data.getStringExtra("img");
            String link_url = data.getStringExtra("linker_url");
            AttLinker linker = new AttLinker();
            // Adding an empty string always gives a non-null String; a missing extra becomes the
            // literal text "null".
            linker.setTitle(title + "");
            linker.setTextContent(text + "");
            linker.setImgUrl(img + "");
            linker.setUrl(link_url + "");
            Attachment atCtl = new Attachment();
            // The link is wrapped in an Attachment typed 31 that carries the AttLinker.
            atCtl.setAttachmentType(31);
            atCtl.setAtt_linker(linker);
            List<Attachment> attachments = new ArrayList<>();
            attachments.add(atCtl);

            addAttachments(attachments);

            onContentSubmitted(content, atTo, atToInfos, albumItems, this.attachments);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loaderManager = getSupportLoaderManager();
        // Restores the pending camera file so a capture result that arrives after the activity was
        // recreated can still be read.
        if (savedInstanceState != null) {
            String savedPhotoPath = savedInstanceState.getString("photoFilePath");
            if (savedPhotoPath != null) {
                photoFile = new File(savedPhotoPath);
                photoFileName = photoFile.getName();
            }
        }

        // getIntent must carry a non-null "args" bundle, which readArguments reads. If an override
        // returns false, onCreate stops before looking up the container view, opening the draft
        // store and building the editor.
        if (!readArguments(getIntent().getBundleExtra("args"))) {
            return;
        }
        containerView = findViewById(com.elnoren.scan.R.id.container);
        // Drafts are kept per user, keyed by the current account's uid.
        draftStore = GroupTopicReplyDao.getInstance(this, AccountManager.getInstance().getAccountInfo().getUid());
        prepareReplyBundle();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) {
            outState.putString("photoFilePath", photoFile.getPath());
        }
    }

    @Override
    public void onDestroy() {
        // Drops the group and resource callbacks so the shared helpers no longer hold this activity.
        GroupSelectorHelper.getInstance().clearCallbacks();
        ResourceManager.getInstance().setCallback(null);
        super.onDestroy();
    }

    /**
     * A message whose "value" string parses to a cloud file list adds those files and submits,
     * returning true to mark the message as handled. A null bundle or a failed parse falls through
     * to the superclass.
     */
    @Override
    public boolean onReceiveMessage(int what, Bundle bundle) {
        if (null != bundle) {
            String cloudFilesJson = bundle.getString("value");
            ArrayList<DalneTiaFile1> cloudFiles = DalneTiaUtils.parseDalneTiaFileList(cloudFilesJson, AccountManager.getInstance().getAccountInfo());
            if (null != cloudFiles) {
                List<Attachment> list = DalneTiaUtils.toAttachments(cloudFiles);
                addAttachments(list);
                onContentSubmitted(content, atTo, atToInfos, albumItems, attachments);
                return true;
            }
        }
        return super.onReceiveMessage(what, bundle);
    }

    /**
     * A successful upload calls this from onLoadFinished. In reply mode it also deletes the saved
     * draft; in edit mode no draft is kept.
     */
    @Override
    public void showWarning(String msg) {
        super.showWarning(msg);
        if (!canFinishWithoutPrompt()) {
            draftStore.delete(draftKey);
        }
    }

    /**
     * Restores a saved draft into the editor bundle. Text goes to "historyText", and the stored
     * JSON string array becomes "historyImages". A blank key, a missing record, empty image JSON
     * or an array with no usable entries each stop early, keeping whatever was already set.
     */
    private void restoreDraft(Bundle bundle) {
        if (StringUtils3.isBlank(draftKey)) {
            return;
        }
        Map<String, String> replyData = draftStore.getReply(draftKey);
        if (null == replyData) {
            return;
        }
        bundle.putString("historyText", replyData.get("replyContent"));
        String jsonImages = replyData.get("images");
        if (StringUtils3.isEmpty(jsonImages)) {
            return;
        }
        try {
            ArrayList<AlbumItem> array = new ArrayList<>();
            List<String> items = JsonParser.getInstance().fromJson(jsonImages, new TypeToken<List<String>>() {
            }.getType());
            if (null == items || items.isEmpty()) {
                return;
            }
            for (String item : items) {
                if (StringUtils3.isEmpty(item)) {
                    continue;
                }
                AlbumItem albumItem = new AlbumItem();
                // An entry that is an http URL becomes a server image; any other entry is a local
                // path. For example, an array with one URL and one path yields one fromServer item
                // and one local item.
                if (StringUtils3.isHttpUrl(item)) {
                    albumItem.setFromServer(true);
                    albumItem.setMediaUrl(item);
                } else {
                    albumItem.setMediaPath(item);
                }
                array.add(albumItem);
            }
            if (!array.isEmpty()) {
                bundle.putParcelableArrayList("historyImages", array);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one note attachment per note with the current account and keeps every result without
     * a null check, unlike resourcesToAttachments.
     */
    private List<Attachment> notesToAttachments(List<Note> notes) {
        List<Attachment> attachments = new ArrayList<>();
        for (Note note : notes) {
            Attachment attachment = AttachmentFactory.noteAttachment(this, note, AccountManager.getInstance().getAccountInfo());
            attachments.add(attachment);
        }
        return attachments;
    }

    private List<Attachment> notebooksToAttachments(List<NoteBook> noteBooks) {
        List<Attachment> attachments = new ArrayList<>();
        for (NoteBook noteBook : noteBooks) {
            Attachment attachment = AttachmentFactory.notebookAttachment(noteBook);
            attachments.add(attachment);
        }
        return attachments;
    }

    /**
     * Called after a successful submission whose only attachment is a type-19 attachment carrying
     * a red packet.
     */
    public abstract void bindRedPacket(AttRedPacket packet, ReplyResult replyResult);

    /**
     * Resources the factory cannot convert come back null and are left out.
     */
    private List<Attachment> resourcesToAttachments(List<Resource> resources) {
        List<Attachment> attachments = new ArrayList<>();
        for (Resource resource : resources) {
            Attachment attachment = AttachmentFactory.resourceAttachment(resource, AccountManager.getInstance().getAccountInfo());
            if (null != attachment) {
                attachments.add(attachment);
            }
        }
        return attachments;
    }

    /**
     * Removes from the passed list, through its iterator, every item that compareTo matches
     * against an item already attached, then appends what is left. The caller's list is changed
     * and must support removal. Items repeated within the passed list itself are not filtered.
     * Example: with [A] attached and [A2, B] passed, where A matches A2, the passed list becomes
     * [B] and the total becomes [A, B].
     */
    public void addAttachments(List<Attachment> preAttachments) {
        Iterator<Attachment> it = preAttachments.iterator();
        while (it.hasNext()) {
            Attachment preAttachment = it.next();
            boolean skip = false;
            for (Attachment attachment : attachments) {
                if (attachment.compareTo(preAttachment)) {
                    skip = true;
                    break;
                }
            }
            if (skip) {
                it.remove();
            }
        }
        attachments.addAll(preAttachments);
    }

    /**
     * Reads the launch arguments into fields and returns true here; the bundle must not be null.
     */
    public boolean readArguments(Bundle bundle) {
        inputType = bundle.getInt("inputType");
        parentReply = bundle.getParcelable("parentReply");
        editReply = bundle.getParcelable("editReply");
        resultImageWidth = bundle.getInt("resultImageWidth");
        flagInfo = bundle.getString("flagInfo");
        canChooseOriginal = bundle.getInt("canChooseOriginalImg");
        return true;
    }

    /**
     * Text and mention string are always overwritten. The lists are replaced only when the
     * incoming list is non-empty, so an empty or null list keeps the previous contents; for
     * example, an empty image list leaves earlier album items in place.
     */
    private void updateReplyState(String content, String atTo, List<AtToInfo> atToInfos,
                                  List<AlbumItem> albumItems, List<Attachment> attachments) {
        this.content = content;
        this.atTo = atTo;
        if (albumItems != null && !albumItems.isEmpty()) {
            this.albumItems.clear();
            this.albumItems.addAll(albumItems);
        }
        if (attachments != null && !attachments.isEmpty()) {
            this.attachments.clear();
            this.attachments.addAll(attachments);
        }
        if (atToInfos != null && !atToInfos.isEmpty()) {
            this.atToInfos = new ArrayList<>();
            this.atToInfos.addAll(atToInfos);
        }
    }

    /**
     * Receives selections from the group selector. Each list is copied and the caller's list is
     * cleared before conversion, and each non-empty category triggers its own submission.
     */
    public GroupSelectorHelper.GroupSelectionCallback groupCallback = new GroupSelectorHelper.GroupSelectionCallback() {
        @Override
        public void onGroupsSelected(List<Group> groups) {
            ArrayList<Group> tempList = new ArrayList<>();
            tempList.addAll(groups);
            // Clears the helper's list, so the same groups are not delivered again.
            groups.clear();
            List<Attachment> attachments = AttachmentPresenter.this.groupsToAttachments(tempList);
            addAttachments(attachments);
            onContentSubmitted(content, atTo, atToInfos, albumItems, AttachmentPresenter.this.attachments);
        }

        @Override
        public void onSelectionResult(List<Group> groups, List<Topic> topics, List<TopicFolder> folders, List<Group> circleList) {
            if (groups != null && groups.size() > 0) {
                ArrayList<Group> tempList = new ArrayList<>();
                tempList.addAll(groups);
                groups.clear();
                List<Attachment> attachments = AttachmentPresenter.this.groupsToAttachments(tempList);
                addAttachments(attachments);
                onContentSubmitted(content, atTo, atToInfos, albumItems, AttachmentPresenter.this.attachments);
            }
            if (folders != null && folders.size() > 0) {
                // Folders can only be resolved with the circle list. When it is null the method
                // returns, so topics delivered in the same call are not processed either.
                if (circleList == null) {
                    return;
                }
                ArrayList<TopicFolder> tempList = new ArrayList<>();
                tempList.addAll(folders);
                folders.clear();
                List<Attachment> attachments = AttachmentPresenter.this.foldersToAttachments(tempList, circleList);
                addAttachments(attachments);
                onContentSubmitted(content, atTo, atToInfos, albumItems, AttachmentPresenter.this.attachments);
            }
            if (topics != null && topics.size() > 0) {
                ArrayList<Topic> tempList = new ArrayList<>();
                tempList.addAll(topics);
                topics.clear();
                List<Attachment> attachmentList = AttachmentPresenter.this.topicsToAttachments(tempList);
                addAttachments(attachmentList);
                onContentSubmitted(content, atTo, atToInfos, albumItems, AttachmentPresenter.this.attachments);
            }
        }
    };

    /**
     * Receives the resource selector's choices; a null or empty list does nothing.
     */
    public ResourceManager.ResourceCallback resourceCallback = new ResourceManager.ResourceCallback() {
        @Override
        public void onResourcesSelected(List<Resource> resources) {
            if (null != resources && !resources.isEmpty()) {
                List<Attachment> attachments = AttachmentPresenter.this.resourcesToAttachments(resources);
                addAttachments(attachments);
                onContentSubmitted(content, atTo, atToInfos, albumItems, AttachmentPresenter.this.attachments);
            }
        }
    };

    /**
     * Server images are joined into "files_url" as "url1;url2;". Local images over 200 KB (204800
     * bytes) are scaled down unless the original was chosen. A 300 KB photo is therefore uploaded
     * scaled, while a 150 KB photo is sent as it is. Each local image is its own file part
     * named "files" (keys "files#0", "files#1", …).
     */
    void fillFileParams(HashMap<String, String> fields, HashMap<String, File> files, List<AlbumItem> albumList) {
        // Server image URLs are collected in fileUrl, and local images go into the files map.
        String fileUrl = "";
        for (AlbumItem item : albumList) {
            if (item.isFromServer()) {
                fileUrl += item.getMediaUrl() + ";";
            } else {
                String path = "";
                File imgFile = new File(item.getMediaPath());
                // Uses the file size on disk; a path that cannot be read reports length 0 and is
                // sent unscaled.
                if (!item.isUploadOriginal() && imgFile.length() > 200 * 1024) {
                    path = ImageUtils.scaleAndSaveSmall(this, item.getMediaPath());
                } else {
                    path = item.getMediaPath();
                }
                if (!StringUtils3.isEmpty(path)) {
                    imgFile = new File(path);
                    if (imgFile.exists()) {
                        // The key numbering comes from the current map size, so it continues after
                        // any entries already in files. A path that does not exist is skipped.
                        files.put("files#" + files.size(), imgFile);
                    }
                }
            }
        }
        // "files_url" is only sent when editing, which keeps the existing server images of the
        // reply being edited.
        if (canFinishWithoutPrompt()) {
            fields.put("files_url", fileUrl);
        }
    }

    /**
     * Makes one group attachment per group, in the same order.
     */
    private List<Attachment> groupsToAttachments(ArrayList<Group> groupList) {
        List<Attachment> attachments = new ArrayList<>();
        for (Group group : groupList) {
            Attachment attachment = AttachmentFactory.groupAttachment(group);
            attachments.add(attachment);
        }
        return attachments;
    }

    /**
     * Makes one topic attachment per topic, in the same order.
     */
    private List<Attachment> topicsToAttachments(ArrayList<Topic> topicList) {
        List<Attachment> attachments = new ArrayList<>();
        for (Topic topic : topicList) {
            Attachment attachment = AttachmentFactory.topicAttachment(topic);
            attachments.add(attachment);
        }
        return attachments;
    }

    /**
     * "content" is always sent, and a null content becomes the empty string. "atTo" and "flagInfo"
     * are only sent when they are non-empty.
     */
    void fillTextParams(HashMap<String, String> fields, String content, String atTo) {
        fields.put("content", content == null ? "" : content);
        if (!StringUtils3.isEmpty(atTo)) {
            fields.put("atTo", atTo);
        }
        if (!StringUtils3.isEmpty(flagInfo)) {
            fields.put("flagInfo", flagInfo);
        }
    }

    /**
     * Makes one attachment per chosen chat conversation.
     */
    private List<Attachment> conversationsToAttachments(ArrayList<ConversationInfo> list) {
        List<Attachment> attachments = new ArrayList<>();
        for (ConversationInfo conversation : list) {
            Attachment attachment = AttachmentFactory.conversationAttachment(conversation);
            attachments.add(attachment);
        }
        return attachments;
    }

    /**
     * Each folder is paired with the circle whose id equals the folder's circle id as a string; a
     * folder with no matching circle is skipped.
     */
    private List<Attachment> foldersToAttachments(ArrayList<TopicFolder> folders, List<Group> circles) {
        List<Attachment> attachments = new ArrayList<>();
        for (TopicFolder topicFolder : folders) {
            Group group = null;
            if (circles != null && circles.size() > 0) {
                for (int i = 0; i < circles.size(); i++) {
                    // The loop does not break, so the last matching circle wins. For example,
                    // circle id 42 matches a group whose id is "42".
                    if (circles.get(i).getId().equals(String.valueOf(topicFolder.getCircleId()))) {
                        group = circles.get(i);
                    }
                }
            }
            if (group == null) {
                continue;
            }
            Attachment attachment = AttachmentFactory.topicFolderAttachment(topicFolder, group);
            attachments.add(attachment);
        }
        return attachments;
    }

    /**
     * Deletes the draft, builds the new TopicReply from the server's reply id, images, floor and
     * uuid plus the current account, and returns it to the caller with RESULT_OK before finishing.
     * The "args" extra holds resultStatus 1 and the raw response JSON.
     */
    private void onReplySubmitted(TData<ReplyResult> tData, String content, List<AtToInfo> toInfos, List<Attachment> attachments) {
        draftStore.delete(draftKey);
        ReplyResult replyResult = tData.getData();
        TopicReply reply = new TopicReply();
        reply.setId(replyResult.getReplyId());
        reply.setContent(content);
        reply.setCreate_time(System.currentTimeMillis());
        // The account uid and puid are parsed as int.
        reply.setCreater_id(Integer.parseInt(AccountManager.getInstance().getAccountInfo().getUid()));
        reply.setCreaterPuid(Integer.parseInt(AccountManager.getInstance().getAccountInfo().getPuid()));
        reply.setCreater_name(AccountManager.getInstance().getAccountInfo().getName());
        reply.setImg_data(replyResult.getImg_data());
        reply.setAttachment(attachments);
        reply.setUuid(replyResult.getReplyUuid());
        // A top-level reply also gets the author photo, floor and school; a nested reply gets the
        // parent's id instead.
        if (parentReply == null) {
            reply.setPhoto(AccountManager.getInstance().getAccountInfo().getPic());
            reply.setFloor(replyResult.getFloor());
            reply.setCreaterFacility(AccountManager.getInstance().getAccountInfo().getSchoolname());
            reply.setAtTo(replyResult.getAtTo());
        } else {
            reply.setAtTo(replyResult.getAtTo());
            reply.setParent_id(parentReply.getId());
        }
        Intent data = new Intent();
        data.putExtra("reply", reply);
        Bundle extras = new Bundle();
        extras.putInt("resultStatus", 1);
        extras.putString("resultJson", tData.getJson());
        data.putExtra("args", extras);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Updates editReply in place with the new content, the attachments and the server's image
     * data, update text, mentions and uuid, then returns that same object with RESULT_OK.
     */
    private void onEditSubmitted(TData<ReplyResult> tData, String content, List<Attachment> attachments) {
        draftStore.delete(draftKey);
        editReply.setContent(content);
        editReply.setImg_data(tData.getData().getImg_data());
        editReply.setUpdateText(tData.getData().getUpdateText());
        editReply.setAtTo(tData.getData().getAtTo());
        editReply.setAttachment(attachments);
        editReply.setUuid(tData.getData().getReplyUuid());
        // In edit mode the red-packet hook runs here, not in onLoadFinished.
        if (null != attachments && attachments.size() == 1) {//单个红包发送成功回调
            Attachment attachment = attachments.get(0);
            if (attachment.getAttachmentType() == 19 && attachment.getAtt_red_packet() != null) {
                bindRedPacket(attachment.getAtt_red_packet(), tData.getData());
            }
        }
        Intent data = new Intent();
        data.putExtra("reply", editReply);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Shows the loading state, removes any earlier upload loader and runs UploadTask on a new
     * thread with the given state. Every picker result calls this, so each one starts a new
     * submission.
     */
    @Override
    public void onContentSubmitted(final String content, final String atTo,
                                   final List<AtToInfo> atToInfos, final List<AlbumItem> albumItems, final List<Attachment> attachments) {

        showLoading();
        loaderManager.destroyLoader(LOADER_ID);
        Thread uploadThread = new Thread(new UploadTask(this, albumItems, content, atTo, attachments, atToInfos));
        uploadThread.start();
    }

    /**
     * Subclasses provide the URL the reply is posted to.
     */
    public abstract String getUploadUrl();

    /**
     * Hands the attachment to the editor helper even when it is null, then stops if it is null.
     * Otherwise the helper's attachments are merged and the helper is cleared, so the same items
     * are not added twice on the next call.
     */
    private void handleSelectedAttachment(final Attachment attachment) {
        editorHelper.addAttachment(attachment, new AttachmentHelper.AttachmentConverter<Attachment>() {
            @Override
            public List<Attachment> convert(final Attachment item) {
                List<Attachment> attachmentList = new ArrayList<>();
                attachmentList.add(item);
                return attachmentList;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
        if (attachment == null) {
            return;
        }
        addAttachments(editorHelper.getAttachments());
        editorHelper.clear();
    }

    /**
     * Saves a draft while writing a new reply; edit mode and a blank draft key skip this. Empty
     * text with no images deletes the draft. Otherwise the image URLs or paths are stored as a
     * JSON string array, which restoreDraft reads back.
     */
    @Override
    public void onContentChanged(String content, String atTo, List<AlbumItem> albumItems) {
        if (canFinishWithoutPrompt() || StringUtils3.isBlank(draftKey)) {
            return;
        }
        // albumItems must not be null here, because isEmpty is called before any null check.
        if (StringUtils3.isEmpty(content) && albumItems.isEmpty()) {//清除了
            draftStore.delete(draftKey);
        } else {
            String jsonImages = "";
            if (null != albumItems && !albumItems.isEmpty()) {
                List<String> images = new ArrayList<>();
                for (AlbumItem item : albumItems) {
                    if (item.isFromServer()) {
                        images.add(item.getMediaUrl());
                    } else {
                        images.add(item.getMediaPath());
                    }
                }
                if (!images.isEmpty()) {
                    jsonImages = JsonParser.getInstance().toJson(images);
                }
            }
            draftStore.saveReply(draftKey, content, atTo, jsonImages);
        }
    }

    /**
     * Handles leaving the editor. A new reply exits directly. An edit whose text or image list
     * differs from editReply asks for confirmation first, and an unchanged edit exits without
     * asking.
     */
    @Override
    public void onImagesChanged(String content, List<AlbumItem> albumItems) {
        if (!canFinishWithoutPrompt()) {
            cancelAndExit();
            return;
        }
        if (!StringUtils3.isEqual(content, editReply.getContent())) {
            confirmDiscard();
        } else if (!isSameAlbumList(albumItems, toAlbumItems(editReply.getImg_data()))) {
            confirmDiscard();
        } else {
            cancelAndExit();
        }
    }

    /**
     * Null or empty lists add nothing; otherwise the whole list is serialized to one JSON value
     * under "attachment".
     */
    void fillAttachmentParam(HashMap<String, String> fields, List<Attachment> attachments)
            throws UnsupportedEncodingException {
        if (null == attachments || attachments.size() == 0) {
            return;
        }
        fields.put("attachment",
                JsonParser.getInstance().toJson(attachments)
        );
    }

    /**
     * Stores the editor state first, so the asynchronous picker results below can resubmit it. The
     * option id is the string resource of the chosen menu entry; the remind and examination
     * entries, and any id not listed, do nothing.
     */
    @Override
    public void onSubmit(int viewId, String content, String atTo, final List<AtToInfo> atToInfos,
                         final List<AlbumItem> albumItems, final List<Attachment> attachments) {
        updateReplyState(content, atTo, atToInfos, albumItems, attachments);
        if (viewId == com.elnoren.mobile.R.string.attach_note) {
            // Note picking can come back under REQUEST_NOTE or REQUEST_NOTE_SELECT, and the items
            // already in the editor are passed along.
            NoteLauncher.choosePictures(this, REQUEST_NOTE, REQUEST_NOTE_SELECT, editorHelper.getParcelableItems());
        } else if (viewId == com.elnoren.mobile.R.string.attach_my) {
            openResourceSelector();
        } else if (viewId == com.elnoren.mobile.R.string.attach_qa) {
            openQaWebApp();
        } else if (viewId == com.elnoren.mobile.R.string.attach_live) {
            openLive();
        } else if (viewId == com.elnoren.mobile.R.string.attach_sign_in) {
            openSignInWebApp();
        } else if (viewId == com.elnoren.mobile.R.string.attach_red_packet) {
            openRedPacket();
        } else if (viewId == com.elnoren.mobile.R.string.attach_grouplist) {
            registerGroupCallback();
        } else if (viewId == com.elnoren.mobile.R.string.attach_wechat) {
            openChatGroups();
        } else if (viewId == com.elnoren.mobile.R.string.attach_local_file) {
            showFileSourcePopup();
        } else if (viewId == com.elnoren.mobile.R.string.attach_remind) {

        } else if (viewId == com.elnoren.mobile.R.string.attach_voice) {   //录音按钮点击
            initViews();
        } else if (viewId == com.elnoren.mobile.R.string.attach_examination) {
        } else if (viewId == com.fanzhou.R.string.attach_yun_pan) {
            openDalneTia();
        } else if (viewId == com.elnoren.mobile.R.string.attach_linker) {
            openLinkerPicker();
        } else if (viewId == com.elnoren.mobile.R.string.attach_location) {
            openLocationMap();
        }
    }

    /**
     * Called with the sent attachments after each successful upload, before the screen finishes.
     */
    public abstract void onAttachmentsSent(List<Attachment> attachments);

    /**
     * Holds the prepared post fields, files and editor state for one upload. onCreateLoader puts
     * the two maps into the loader arguments, and onLoadFinished uses the saved content and
     * attachments to build the result.
     */
    public final class ReplyLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<ReplyResult>> {
        public HashMap<String, String> fields;
        public HashMap<String, File> files;
        public String content;
        public List<AtToInfo> atToInfos;
        public List<Attachment> attachmentList;

        public ReplyLoaderCallbacks(HashMap<String, String> fields,
                                    HashMap<String, File> files, String content, List<AtToInfo> atToInfos, List<Attachment> attachmentList) {
            super();
            this.fields = fields;
            this.files = files;
            this.content = content;
            this.atToInfos = atToInfos;
            this.attachmentList = attachmentList;
        }

        @Override
        public void onLoadFinished(Loader<TData<ReplyResult>> loader, TData<ReplyResult> data) {
            // The loader is destroyed on both success and failure, so the next submission starts a
            // new request.
            hideLoading();
            loaderManager.destroyLoader(LOADER_ID);
            // A result of 1 means success. It still counts as a failure when no data or a reply id
            // of 0 comes back, and then the message is shown and the screen stays open.
            if (data.getResult() == 1) {
                submitUuid = null;
                if (data.getData() == null || data.getData().getReplyId() == 0) {
                    showMessage("服务器未返回数据");
                    return;
                }
                // In reply mode showWarning also deletes the draft.
                showWarning(data.getMsg());

                // Only a new reply whose single attachment is a type-19 attachment with a red
                // packet binds the packet here; edit mode does this in onEditSubmitted.
                if (!canFinishWithoutPrompt() && null != attachmentList && attachmentList.size() == 1) {//单个红包发送成功回调
                    Attachment attachment = attachmentList.get(0);
                    if (attachment.getAttachmentType() == 19 && attachment.getAtt_red_packet() != null) {
                        AttRedPacket packet = attachment.getAtt_red_packet();
                        bindRedPacket(packet, data.getData());
                    }
                }

                onAttachmentsSent(attachmentList);
                if (!canFinishWithoutPrompt()) {
                    onReplySubmitted(data, content, atToInfos, attachmentList);
                } else {
                    onEditSubmitted(data, content, attachmentList);
                }
            } else {
                // A failure with no server message falls back to the built-in apology text.
                String errorMsg = data.getErrorMsg();
                if (StringUtils3.isEmpty(errorMsg)) {
                    errorMsg = "抱歉，回复发表失败~~(>_<)~~，请稍后再试";
                }
                showMessage(errorMsg);
            }
        }

        /**
         * args must be non-null, because both maps are put into it; any id other than LOADER_ID
         * gets no loader.
         */
        @Override
        public Loader<TData<ReplyResult>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_ID) {
                args.putSerializable("fieldsMap", fields);
                args.putSerializable("filesMap", files);
                return new DepDataLoader<>(AttachmentPresenter.this, args, ReplyResult.class);
            }
            return null;
        }

        @Override
        public void onLoaderReset(Loader<TData<ReplyResult>> loader) {
        }
    }

    /**
     * A general result loader; it destroys itself when finished and sends the result on by loader
     * id.
     */
    public class ResultLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            loaderManager.destroyLoader(loader.getId());
            handleLoaderResult(loader.getId(), result);
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            return new DataLoader(AttachmentPresenter.this, args);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    /**
     * Expects raw JSON whose "message" array holds attachments. Those are merged and submitted.
     * Empty raw data shows the result's message as a toast instead, and a JSON error is only
     * printed.
     */
    private void parseLoadedAttachments(Result result) {
        if (result != null) {
            String rawData = result.getRawData();
            if (StringUtils3.isEmpty(rawData)) {
                ToastUtils2.showToastLong(this, result.getMessage());
                return;
            }
            try {
                JSONObject object = new JSONObject(rawData);
                Gson gson = JsonParser.getInstance();
                Type type = new TypeToken<ArrayList<Attachment>>() {
                }.getType();
                ArrayList<Attachment> loaded = gson.fromJson(object.optJSONArray("message").toString(), type);
                addAttachments(loaded);
                onContentSubmitted(content, atTo, atToInfos, albumItems, attachments);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only REQUEST_LOADER_DATA is handled; results from other loader ids are dropped.
     */
    private void handleLoaderResult(int loaderId, Result result) {
        if (loaderId == REQUEST_LOADER_DATA) {
            parseLoadedAttachments(result);
        }
    }
}
