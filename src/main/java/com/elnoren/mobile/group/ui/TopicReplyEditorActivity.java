/*
 * Lets the user write a new reply to a group topic, or edit an existing one, and returns the
 * result to the caller. The intent bundle is read first. Editor arguments are then built either
 * from the reply being edited or from a draft cached per topic, and handed to the inherited editor
 * fragment. Each attachment picker is started from onSubmit, and its result arrives through
 * onActivityResult, a selector callback or LiveData. That result is turned into Attachment
 * objects, merged without duplicates by addAttachments, and passed to onContentSubmitted.
 * Submission uploads local images, builds form fields on a worker thread, posts back to the main
 * thread to restart the reply loader, and finishes with either a new TopicReply or the updated
 * editReply.
 */
package com.elnoren.mobile.group.ui;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.FileProvider;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.StudyBuildConfig;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttLinker;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.ui.MyChatGroupsActivity;
import com.elnoren.mobile.chat.ui.MyLocationMapActivity;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.dalnetia.ui.FileManagerActivity;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.ReplyResult;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.TopicReplyCache;
import com.elnoren.mobile.group.bean.TopicReplyItem;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.ui.NoteLinkerActivity;
import com.elnoren.mobile.torvilin.TorviLinParam;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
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

import json.ExtraKeys;
import json.JsonParser;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.misavio.ServerUrls;
import app.core.editor.record.VoiceRecordFragment;
import app.api.ApiUrls2;
import app.user.profile.RealNameHelper;
import app.base2.Codes;
import app.peltemex.PelteMexPopup;
import app.iclass.sync.TempDataCache;
import app.chat.adapter.SendRedPacketFragment;
import app.cloud.upload.DalneTiaUtils;
import app.forward.AttachmentFactory;
import app.group.AttachmentConverter;
import contact.repository.CacheManager;
import e.g.u.v0.groupdb.TopicReplyCacheDao;
import topic.body.BaseReplyActivity;
import topic.body.ImageCropHelper;
import app.group.select.GroupSelectorHelper;
import app.media.ImageUploadUtil;
import app.media.ImageUtils;
import app.live.player.ClientToolUtil;
import app.attachment.popup.AttachmentHelper;
import app.group.dynamic.request.NoteLauncher;
import app.torvilin.RedPacketSender;
import app.course.list.ResourceManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on editorHelper, initEditorFragment, showLoading, hideLoading, showMessage and
 * startFragmentForResult, which it inherits from BaseReplyActivity rather than declaring. Edit
 * mode versus new-reply mode is decided in one place: canFinishWithoutPrompt returns true only
 * when editReply is non-null.
 */
public class TopicReplyEditorActivity extends BaseReplyActivity {
    /**
     * The two LOADER_ID values are LoaderManager ids. The REQUEST_ constants are activity or
     * fragment request codes matched in onActivityResult, so each must stay distinct from the
     * others.
     */
    public static final int REPLY_LOADER_ID = 0xFF23;
    public static final int ATTACHMENT_LOADER_ID = 0xEE01;
    public static final int REQUEST_CAPTURE_IMAGE = 0xFFE4;// 拍照
    public static final int REQUEST_ALBUM = 0xFFE5;// 相册
    public static final int REQUEST_NOTE_SELECT = 0xFFE6;// 笔记夹
    /**
     * onActivityResult has no branch for this code. Resources selected here reach the activity
     * through resourceSelectListener, which is registered with ResourceManager in
     * openResourceSelector.
     */
    public static final int REQUEST_RESOURCE_SELECT = 0xFFE7;// 资源
    public static final int REQUEST_WEB_VIEWER = 0xFFE8;
    public static final int REQUEST_RED_PACKET = 0xFFE9;// 红包
    public static final int REQUEST_WECHAT_CHATS = 0xFFEB;//微信聊天记录
    public static final int REQUEST_SPARE = 0xFFEC;
    public static final int REQUEST_IGNORED = 0xFFA0;//忽略请求码
    /**
     * openVoiceRecorder also starts its fragment with this code, so a recorded voice result goes
     * through loadAttachmentSelection like a picked folder.
     */
    public static final int REQUEST_FOLDER_PICK = 0xFFA1;
    public static final int REQUEST_EXAM_ATTACHMENTS = 0xFFA2;//附加的考试
    public static final int REQUEST_FILE_MANAGER = 0xFFA3;//本地文件
    public static final int REQUEST_LOCATION = 0xFFA4;//位置
    public static final int REQUEST_LINKER = 0xFFA5;//链接选项
    public static final int REQUEST_NOTE_LINK = 0xFFA6;//笔记链接

    /**
     * Created when the activity is constructed on the main thread, so ReplySubmitTask can post its
     * notifiers here to get back onto the UI thread from its worker thread.
     */
    public Handler mainHandler = new Handler();
    /**
     * loaderManager and replyCacheHelper are only assigned in initViews2, which readIntentArgs
     * skips when group or topic is null. In that case both stay null.
     */
    public LoaderManager loaderManager;
    public TopicReplyCacheDao replyCacheHelper;
    /**
     * These three come from the intent bundle. replyBody blocks restoring a parent reply from the
     * draft cache, and flagInfo is sent as a form field only when non-empty.
     */
    public int inputType;
    public boolean replyBody;
    public String flagInfo;

    public Group group;
    public Topic topic;
    /**
     * A non-null parentReply makes this a reply to a reply: it adds the replyId URL parameter and
     * changes the hint text. A non-null editReply switches the whole screen into edit mode.
     */
    public TopicReply parentReply;
    public TopicReply editReply;
    /**
     * Forwarded unchanged to the server as the maxW URL parameter in buildReplyUrl.
     */
    public int resultImageWidth;

    public View containerView;

    /**
     * Assigned by openCamera before the camera starts, and read back when REQUEST_CAPTURE_IMAGE
     * returns RESULT_OK.
     */
    public File photoFile;
    public String photoFileName;
    /**
     * Capped by the editor and album through imageMaxCount. The camera branch increments this,
     * while the album branch resets it to the full albumItems size.
     */
    public int imageCount;
    // 图片最多可选择的数量, 默认九张
    public int imageMaxCount = 9;

    public int canChooseOriginalImg;

    /**
     * Attachments gathered so far for this reply. addAttachments only ever appends entries that do
     * not already match one held here, and applyEditorState replaces the whole list.
     */
    public ArrayList<Attachment> attachments = new ArrayList<>();

    public ArrayList<AlbumItem> albumItems = new ArrayList<>();

    /**
     * A snapshot of the editor taken by applyEditorState when an attachment menu item is chosen.
     * Picker results that arrive later resubmit with this snapshot, because the editor's text is
     * not read again at that point.
     */
    public String replyContent;
    public String atToText;
    public List<AtToInfo> atToList;

    /**
     * Created lazily by buildReplyUrl and cleared only when the server reports result 1. A failed
     * or repeated submit therefore sends the same uuid again, and the next successful reply starts
     * a fresh one.
     */
    public UUID requestUuid;

    /**
     * Registered with ResourceManager in openResourceSelector. An empty or null selection is
     * ignored; otherwise the resources are converted, merged and submitted.
     */
    public ResourceManager.ResourceCallback resourceSelectListener = new ResourceManager.ResourceCallback() {
        @Override
        public void onResourcesSelected(List<Resource> selectedResources) {
            if (selectedResources != null && !selectedResources.isEmpty()) {
                List<Attachment> resourceAttachments = resourcesToAttachments(selectedResources);
                addAttachments(resourceAttachments);
                onContentSubmitted(replyContent, atToText, atToList, albumItems, attachments);
            }
        }
    };

    /**
     * Registered with the GroupSelectorHelper singleton in openGroupList. Each handler copies the
     * selector's list and then clears the original, so the selector's shared list is emptied after
     * every delivery.
     */
    public GroupSelectorHelper.GroupSelectionCallback groupSelectListener = new GroupSelectorHelper.GroupSelectionCallback() {
        @Override
        public void onGroupsSelected(List<Group> selectedGroups) {
            // 挑选群组
            ArrayList<Group> copy = new ArrayList<>();
            copy.addAll(selectedGroups);
            selectedGroups.clear();
            List<Attachment> groupAttachments = groupsToAttachments(copy);
            addAttachments(groupAttachments);
            onContentSubmitted(replyContent, atToText, atToList, albumItems, attachments);
        }

        // Groups, folders and topics are handled independently, and each non-empty category
        // triggers its own onContentSubmitted. Choosing groups and topics together therefore
        // submits twice.
        @Override
        public void onSelectionResult(List<Group> selectedGroups,
                                      List<Topic> selectedTopics,
                                      List<TopicFolder> selectedFolders,
                                      List<Group> selectedFoldersGroups) {
            // 挑选群组
            if (selectedGroups != null && selectedGroups.size() > 0) {
                ArrayList<Group> copy = new ArrayList<>();
                copy.addAll(selectedGroups);
                selectedGroups.clear();
                List<Attachment> groupAttachments = groupsToAttachments(copy);
                addAttachments(groupAttachments);
                onContentSubmitted(replyContent, atToText, atToList, albumItems, attachments);
            }

            // 挑选文件夹(面向话题)
            if (selectedFolders != null && selectedFolders.size() > 0) {
                // Folders cannot be converted without their groups. This return also skips the
                // topic handling further down for the same callback.
                if (selectedFoldersGroups == null) {
                    return;
                } else {
                    ArrayList<TopicFolder> copy = new ArrayList<>();
                    copy.addAll(selectedFolders);
                    selectedFolders.clear();
                    List<Attachment> folderAttachments = foldersToAttachments(copy, selectedFoldersGroups);
                    addAttachments(folderAttachments);
                    onContentSubmitted(replyContent, atToText, atToList, albumItems, attachments);
                }
            }

            // 挑选话题
            if (selectedTopics != null && selectedTopics.size() > 0) {
                ArrayList<Topic> copy = new ArrayList<>();
                copy.addAll(selectedTopics);
                selectedTopics.clear();
                List<Attachment> topicAttachments = topicsToAttachments(copy);
                addAttachments(topicAttachments);
                onContentSubmitted(replyContent, atToText, atToList, albumItems, attachments);
            }
        }
    };

    /**
     * Drives DataLoader requests keyed by loader id. Only ATTACHMENT_LOADER_ID results are acted
     * on, in handleLoadResult.
     */
    public class ResultLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            return new DataLoader(TopicReplyEditorActivity.this, args);
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            // The loader is destroyed before the result is handled, so a later request with the
            // same id builds a new loader instead of getting this result delivered again.
            loaderManager.destroyLoader(loader.getId());
            handleLoadResult(loader.getId(), data);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }

    }


    private List<Attachment> noteBooksToAttachments(List<NoteBook> selectedNotes) {
        List<Attachment> attachments = new ArrayList<>();
        for (NoteBook noteBook : selectedNotes) {
            Attachment attachment = AttachmentFactory.notebookAttachment(noteBook);
            attachments.add(attachment);
        }
        return attachments;
    }


    /**
     * AttachmentFactory may return null for a resource; such resources are skipped, so the result
     * can be shorter than the input.
     */
    private List<Attachment> resourcesToAttachments(List<Resource> selectedNotes) {
        List<Attachment> attachments = new ArrayList<>();
        for (Resource resource : selectedNotes) {
            Attachment attachment = AttachmentFactory.resourceAttachment(resource, AccountManager.getInstance().getAccount());
            if (attachment != null) {
                attachments.add(attachment);
            }
        }
        return attachments;
    }

    private List<Attachment> groupsToAttachments(ArrayList<Group> selectedGroups) {
        List<Attachment> attachments = new ArrayList<>();
        for (Group group : selectedGroups) {
            Attachment attachment = AttachmentFactory.groupAttachment(group);
            attachments.add(attachment);
        }
        return attachments;
    }

    /**
     * 将话题文件夹转化为附件
     *
     * @param folders 文件夹列表
     * @param groups  群组列表
     * @return 附件列表
     */
    private List<Attachment> foldersToAttachments(ArrayList<TopicFolder> folders, List<Group> groups) {
        // For each folder, the last group whose id equals the folder's circleId as a string is
        // picked. That match stays in the variable for later folders, and folders seen before any
        // match are dropped. For example, folders with circle 5 then 9 and groups [5] give two
        // attachments, both tied to group 5.
        List<Attachment> attachments = new ArrayList<>();
        // 匹配到的群组会沿用到后续文件夹
        Group group = null;
        for (TopicFolder folder : folders) {
            boolean pickGroup = groups != null && groups.size() > 0;
            if (pickGroup) {
                for (int i = 0; i < groups.size(); i++) {
                    if (groups.get(i).getId().equals(String.valueOf(folder.getCircleId()))) {
                        group = groups.get(i);
                    }
                }
            }
            if (group != null) {
                Attachment attachment = AttachmentFactory.topicFolderAttachment(folder, group);
                attachments.add(attachment);
            }
        }
        return attachments;
    }

    private List<Attachment> topicsToAttachments(ArrayList<Topic> selectedTopics) {
        List<Attachment> attachments = new ArrayList<>();
        for (Topic topic : selectedTopics) {
            Attachment attachment = AttachmentFactory.topicAttachment(topic);
            attachments.add(attachment);
        }
        return attachments;
    }

    /**
     * 将会话转化为附件列表
     *
     * @param conversations 会话列表
     * @return 附件列表
     */
    private List<Attachment> conversationsToAttachments(ArrayList<ConversationInfo> conversations) {
        List<Attachment> attachments = new ArrayList<>();
        for (ConversationInfo conversation : conversations) {
            Attachment attachment = AttachmentFactory.conversationAttachment(conversation);
            attachments.add(attachment);
        }
        return attachments;
    }

    private List<Attachment> notesToAttachments(List<Note> selectedNotes) {
        List<Attachment> attachments = new ArrayList<>();
        for (Note note : selectedNotes) {
            Attachment attachment = AttachmentFactory.noteAttachment(this, note, AccountManager.getInstance().getAccount());
            attachments.add(attachment);
        }
        return attachments;
    }


    /**
     * Routes one attachment through editorHelper with a converter that wraps it in a one-element
     * list. The helper's resulting attachments are merged into this activity's list, and then the
     * helper is cleared so the next selection starts empty.
     */
    private void loadAttachmentSelection(Attachment attachment) {
        editorHelper.addAttachment(attachment, new AttachmentHelper.AttachmentConverter<Attachment>() {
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
        // A null attachment still goes through the helper call above, but then nothing is copied
        // and the helper is not cleared.
        if (attachment == null) {
            return;
        }
        List<Attachment> result = editorHelper.getAttachments();
        this.addAttachments(result);
        editorHelper.clear();
    }


    /**
     * Restores a saved draft for this topic into the editor bundle as historyText and, when the
     * parsed image list is non-empty, historyImages. Group id "0" is treated as having no draft,
     * which matches the condition onContentChanged uses when saving.
     */
    private void addCacheToBundle(Bundle args) {
        if (group == null || group.getId() == null || group.getId().equals("0")) {
            return;
        }

        TopicReplyCache cache = replyCacheHelper.findByTopicId(String.valueOf(topic.getId()));
        if (cache == null) {
            return;
        }

        // The parent reply is rebuilt from the cache only when none was passed in, replyBody is
        // false, the cached topic id matches, and the cached parent id is positive. This lets a
        // draft reply-to-reply reopen with the same target.
        if (parentReply == null && !replyBody
                && cache.getTopicId() == topic.getId()
                && cache.getParentId() > 0) {
            parentReply = new TopicReply();
            parentReply.setId(cache.getParentId());
            parentReply.setCreater_name(cache.getParentName());
        }

        args.putString("historyText", cache.getContent());
        List<AlbumItem> albums = parseAlbumItems(cache.getImages());
        if (!albums.isEmpty()) {
            ArrayList<Parcelable> parcelables = new ArrayList<>();
            parcelables.addAll(albums);
            args.putParcelableArrayList("historyImages", parcelables);
        }
    }

    /**
     * Compares deptId with 10000. buildEditorArgs uses the answer to choose between the manager
     * flags and the isCourseGroup flag.
     */
    private boolean isCourseGroup(Group group) {
        return group.getDeptId() == 10000;
    }

    /**
     * Removes from newAttachments every entry for which an already-held attachment's compareTo
     * returns true, then appends what is left. For example, held [X] and new [X', Y] with X
     * matching X' leave new as [Y] and held as [X, Y]. The caller's list is modified and must
     * support Iterator.remove. Duplicates inside newAttachments itself are not filtered.
     */
    public void addAttachments(List<Attachment> newAttachments) {
        for (Iterator<Attachment> iterator = newAttachments.iterator(); iterator.hasNext(); ) {
            Attachment attachment = iterator.next();
            for (Attachment existing : attachments) {
                if (existing.compareTo(attachment)) {
                    iterator.remove();
                    break;
                }
            }
        }
        attachments.addAll(newAttachments);
    }

    /**
     * Content and atToText are always overwritten, even with null. The album and attachment lists
     * are replaced only when the incoming list is non-empty, so an empty argument keeps the
     * earlier items.
     */
    private void applyEditorState(String content, String atToText, List<AtToInfo> atToList, List<AlbumItem> albums, List<Attachment> attachments) {
        replyContent = content;
        this.atToText = atToText;
        if (albums != null && !albums.isEmpty()) {
            albumItems.clear();
            albumItems.addAll(albums);
        }
        if (attachments != null && !attachments.isEmpty()) {
            this.attachments.clear();
            this.attachments.addAll(attachments);
        }
        if (atToList != null && !atToList.isEmpty()) {
            // Keeps a reference to the list that was passed in. Null or empty arguments leave the
            // earlier state unchanged instead of clearing it.
            this.atToList = atToList;
        }
    }

    /**
     * An empty raw body only shows the result message. Otherwise the JSON array under "message" is
     * read with Gson as a list of Attachment, merged, and submitted with the current snapshot.
     */
    private void parseAttachmentResult(Result result) {
        if (result != null) {
            String raw = result.getRawData();
            if (StringUtils3.isEmpty(raw)) {
                ToastUtils2.showText(this, result.getMessage());
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(raw);
                    Gson gson = JsonParser.getInstance();
                    Type dataType = new TypeToken<ArrayList<Attachment>>() {
                    }.getType();
                    List<Attachment> attachments = gson.fromJson(
                            jsonObject.optJSONArray("message").toString(), dataType);
                    addAttachments(attachments);
                    onContentSubmitted(replyContent, atToText, atToList, albumItems, this.attachments);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Yields a single field, "data", whose value is the JSON text of {"general":0}. The exam, Q&A
     * and sign-in web pages all receive it as their post fields.
     */
    public HashMap<String, String> buildPostFields() {
        HashMap<String, String> postFields = new LinkedHashMap<>();
        try {
            JSONObject json = new JSONObject();
            json.put("general", 0);
            postFields.put("data", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postFields;
    }

    /**
     * The editor state is captured first, so every picker started below can resubmit it when its
     * result returns. The voice item goes through initViews to openVoiceRecorder, and the remind
     * item does nothing.
     */
    @Override
    public void onSubmit(int itemNameRes, String content, String atToText, List<AtToInfo> atToList,
                         List<AlbumItem> albumItems, List<Attachment> attachments) {
        applyEditorState(content, atToText, atToList, albumItems, attachments);
        if (itemNameRes == R.string.attach_note) {
            openNoteSelector();
        } else if (itemNameRes == R.string.attach_my) {
            openResourceSelector();
        } else if (itemNameRes == R.string.attach_qa) {
            openQaAttachment();
        } else if (itemNameRes == R.string.attach_live) {
            openLiveSelector();
        } else if (itemNameRes == R.string.attach_sign_in) {
            openSignIn();
        } else if (itemNameRes == R.string.attach_red_packet) {
            openRedPacket();
        } else if (itemNameRes == R.string.attach_grouplist) {
            // 选择群组
            openGroupList();
        } else if (itemNameRes == R.string.attach_wechat) {
            // 引用微信聊天记录
            openWechatChats();
        } else if (itemNameRes == R.string.attach_local_file) {
            // 本地文件
            showLocalOrPcFileMenu();
        } else if (itemNameRes == R.string.attach_remind) {
            // 提醒

        } else if (itemNameRes == R.string.attach_voice) {
            // 语音
            initViews();
        } else if (itemNameRes == R.string.attach_examination) {
            // 考试
            openExamination();
        } else if (itemNameRes == R.string.attach_yun_pan) {
            openDalneTia();
        } else if (itemNameRes == R.string.attach_linker) {
            // 链接（类似微信）
            openNoteLinker();
        } else if (itemNameRes == R.string.attach_location) {
            // 位置
            openLocationMap();
        }
    }

    /**
     * In new-reply mode, showing the server's message also deletes this topic's draft cache. This
     * is the path a successful submit takes, so a posted reply does not reappear as a draft.
     */
    @Override
    public void showWarning(String warning) {
        super.showWarning(warning);
        boolean createNew = !canFinishWithoutPrompt();
        if (createNew && topic != null) {
            replyCacheHelper.deleteByTopicId(String.valueOf(topic.getId()));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentArgs();
    }


    /**
     * Expects a bundle under the "args" extra. Every field is read from it before the null check,
     * and the views, loader manager and cache DAO are set up only when both group and topic are
     * present.
     */
    private void readIntentArgs() {
        Bundle args = getIntent().getBundleExtra("args");
        replyBody = args.getBoolean("replyBody");
        inputType = args.getInt("inputType");
        group = args.getParcelable("group");
        topic = args.getParcelable("topic");
        parentReply = args.getParcelable("parentReply");
        editReply = args.getParcelable("editReply");
        resultImageWidth = args.getInt("resultImageWidth");
        flagInfo = args.getString("flagInfo");
        canChooseOriginalImg = args.getInt("canChooseOriginalImg");
        if (group == null || topic == null) {
            return;
        }
        initViews2();
    }

    /**
     * A message with a "value" string is parsed into files for the current account. When parsing
     * yields a list, the files become attachments, the reply is resubmitted and the message counts
     * as handled. Any other message is left to the base class.
     */
    @Override
    public boolean onReceiveMessage(int code, Bundle args) {
        if (args != null) {
            String value = args.getString("value");
            ArrayList<DalneTiaFile1> dalneTiaFiles = DalneTiaUtils.parseDalneTiaFileList(value, AccountManager.getInstance().getAccount());
            if (dalneTiaFiles != null) {
                List<Attachment> attachments = DalneTiaUtils.toAttachments(dalneTiaFiles);
                addAttachments(attachments);
                onContentSubmitted(replyContent, atToText, atToList, albumItems, this.attachments);
                return true;
            }
        }
        return super.onReceiveMessage(code, args);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every branch that accepts a result adds items to albumItems or attachments, then calls
        // onContentSubmitted with the stored snapshot, so each accepted result submits the reply
        // right away.
        if (requestCode == REQUEST_CAPTURE_IMAGE) {
            if (resultCode == RESULT_OK) {
                // The captured image is read from photoFile, which openCamera created and passed
                // to the camera as its output URI; the result Intent itself is not used.
                AlbumItem bmp = new AlbumItem();
                bmp.setMediaPath(photoFile.getPath());

                albumItems.add(bmp);
                imageCount++;

                onContentSubmitted(replyContent, atToText, atToList, albumItems, this.attachments);
            }
        } else if (requestCode == REQUEST_ALBUM) {
            if (resultCode == RESULT_OK && data != null) {
                List<AlbumItem> selectedBmp =
                        (List<AlbumItem>) data.getSerializableExtra("selectedBmp");
                if (selectedBmp != null) {
                    albumItems.addAll(selectedBmp);
                    imageCount = albumItems.size();
                    onContentSubmitted(replyContent, atToText, atToList, albumItems, this.attachments);
                }
            }
        } else if (requestCode == REQUEST_NOTE_SELECT) {
            // 选择笔记的结果
            if (resultCode == RESULT_OK && data != null) {
                // Note selections come back through the process-wide TempDataCache rather than the
                // intent. The entry is removed at once so a later selection cannot pick up this
                // one.
                List<Parcelable> selectedParcelables = (ArrayList<Parcelable>) TempDataCache.getInstance().get("listSelected");
                TempDataCache.getInstance().remove("listSelected");
                if (selectedParcelables == null || selectedParcelables.isEmpty()) {
                    return;
                }
                List<Attachment> attachments = new ArrayList<>();
                for (Parcelable selectedParcelable : selectedParcelables) {
                    // Notebooks go through AttachmentConverter and are skipped when it returns
                    // null. Notes and NoteInfo go through AttachmentFactory.noteAttachment as
                    // Note.
                    if (selectedParcelable instanceof NoteBook) {
                        NoteBook noteBook = (NoteBook) selectedParcelable;
                        Attachment attachment = AttachmentConverter.attachmentFromNoteBook(noteBook);
                        if (attachment != null) {
                            attachments.add(attachment);
                        }
                    } else if (selectedParcelable instanceof Note || selectedParcelable instanceof NoteInfo) {
                        attachments.add(AttachmentFactory.noteAttachment(this, (Note) selectedParcelable, AccountManager.getInstance().getAccount()));
                    }
                }
                addAttachments(attachments);
                onContentSubmitted(replyContent, atToText, atToList, albumItems, this.attachments);
            }
        } else if (requestCode == REQUEST_LINKER) {
            // 链接结果
            if (resultCode == RESULT_OK && data != null) {
                String title = data.getStringExtra("title");
                String textContent = data.getStringExtra("text");
                String imgUrl = data.getStringExtra("img");
                String linkerUrl = data.getStringExtra("linker_url");
                // Concatenating each extra with "" means a missing extra is stored as the text
                // "null" rather than as null.
                AttLinker aLinker = new AttLinker();
                aLinker.setTitle(title + "");
                aLinker.setTextContent(textContent + "");
                aLinker.setImgUrl(imgUrl + "");
                aLinker.setUrl(linkerUrl + "");
                Attachment lAttachment = new Attachment();
                // The attachment type is fixed at 31 for link attachments built here; the linker
                // data itself goes into att_linker.
                lAttachment.setAttachmentType(31);
                lAttachment.setAtt_linker(aLinker);
                List<Attachment> attachments = new ArrayList<>();
                attachments.add(lAttachment);
                addAttachments(attachments);
                onContentSubmitted(replyContent, atToText, atToList, albumItems, this.attachments);
            }
        } else if (requestCode == REQUEST_NOTE_LINK && data != null) {
            // 笔记链接
            if (resultCode == RESULT_OK && data != null) {
                // Only one note comes back from the link screen. It is wrapped in a list so it can
                // share notesToAttachments with other note paths.
                Note note = data.getParcelableExtra("note");
                if (note != null) {
                    ArrayList<Note> list =
                            new ArrayList<>();
                    list.add(note);
                    List<Attachment> attachments = notesToAttachments(list);
                    addAttachments(attachments);
                    onContentSubmitted(replyContent, atToText, atToList, albumItems, this.attachments);
                }
            }
        } else if (requestCode == REQUEST_WEB_VIEWER) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<Attachment> attachments = data.getParcelableArrayListExtra("attachmentList");
                if (attachments != null) {
                    addAttachments(attachments);
                    onContentSubmitted(replyContent, atToText, atToList, albumItems, this.attachments);
                }
            }
        } else if (requestCode == REQUEST_RED_PACKET) {
            if (resultCode == RESULT_OK && data != null) {
                Attachment att = (Attachment) data.getParcelableExtra("attachment");
                if (att != null) {
                    ArrayList<Attachment> attachments = new ArrayList<>();
                    attachments.add(att);
                    addAttachments(attachments);
                    onContentSubmitted(replyContent, atToText, atToList, albumItems, this.attachments);
                }
            }
        } else if (requestCode == REQUEST_WECHAT_CHATS) {
            // 引用微信记录的选择结果
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<ConversationInfo> list = data.getParcelableArrayListExtra("selectedItems");
                if (list != null) {
                    List<Attachment> attachments = conversationsToAttachments(list);
                    addAttachments(attachments);
                    onContentSubmitted(replyContent, atToText, atToList, albumItems, this.attachments);
                }
            }
        } else if (requestCode == REQUEST_IGNORED) {

        } else if (requestCode == REQUEST_FOLDER_PICK) {
            if (resultCode == RESULT_OK && data != null) {
                // loadAttachmentSelection accepts null and then adds nothing, but the resubmit
                // below still runs.
                Attachment attachment = data.getParcelableExtra("attachment");
                loadAttachmentSelection(attachment);
                onContentSubmitted(replyContent, atToText, atToList, albumItems, this.attachments);
            }
        } else if (requestCode == REQUEST_EXAM_ATTACHMENTS) {
            // Unlike the other branches, this one does not check resultCode; any returned data
            // with an "attachmentList" is used.
            if (data != null) {
                ArrayList<Attachment> attachmentList =
                        data.getParcelableArrayListExtra("attachmentList");
                if (attachmentList != null) {
                    addAttachments(attachmentList);
                    onContentSubmitted(replyContent, atToText, atToList, albumItems, this.attachments);
                }
            }
        } else if (requestCode == REQUEST_FILE_MANAGER) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<DalneTiaFile1> list = data.getParcelableArrayListExtra("data");
                // An empty or missing file list shows a toast and nothing is submitted.
                if (list != null && !list.isEmpty()) {
                    List<Attachment> attachments = DalneTiaUtils.toAttachments(list);
                    addAttachments(attachments);
                    onContentSubmitted(replyContent, atToText, atToList, albumItems, this.attachments);
                } else {
                    ToastUtils2.showText(this, "选择文件失败!");
                }
            }
        } else if (requestCode == REQUEST_LOCATION) {
            // 位置结果
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<Attachment> list =
                        data.getParcelableArrayListExtra("attachmentList");
                if (list != null && !list.isEmpty()) {
                    addAttachments(list);
                    onContentSubmitted(replyContent, atToText, atToList, albumItems, this.attachments);
                }
            }
        }
    }


    /**
     * Used everywhere as the edit-mode test: true exactly when an existing reply was passed in for
     * editing.
     */
    @Override
    public boolean canFinishWithoutPrompt() {
        return editReply != null;
    }

    @Override
    public void onDestroy() {
        // The GroupSelectorHelper singleton holds groupSelectListener, which refers to this
        // activity. Clearing it here stops the singleton from keeping a finished activity alive.
        GroupSelectorHelper.getInstance().clearCallbacks();
        super.onDestroy();
    }

    private void noOp() {
    }


    /**
     * In edit mode the discard dialog is shown if the text differs from editReply's content or the
     * images differ from its image data; otherwise the activity exits straight away. New replies
     * always exit directly, since their drafts are kept by onContentChanged.
     */
    @Override
    public void onImagesChanged(String content, List<AlbumItem> imgResList) {
        if (canFinishWithoutPrompt()) {
            if (!StringUtils3.isEqual(content, editReply.getContent())) {
                showDiscardDialog();
            } else if (!isSameAlbumList(imgResList, toAlbumItems(editReply.getImg_data()))) {
                showDiscardDialog();
            } else {
                cancelAndExit();
            }
        } else {
            cancelAndExit();
        }
    }

    private void handleLoadResult(int id, Result result) {
        if (id == ATTACHMENT_LOADER_ID) {
            parseAttachmentResult(result);
        }
    }

    /**
     * Builds the submit URL. The common parameters are puid, uuid and maxW, plus replyId when
     * there is a parent reply. Edit mode adds rid and topicId and returns the edit URL; new mode
     * adds topicUUID and returns the add URL. For example, a new top-level reply carries puid,
     * uuid, maxW and topicUUID.
     */
    private String buildReplyUrl() {
        List params = new ArrayList<>();
        if (requestUuid == null) {
            requestUuid = UUID.randomUUID();
        }
        params.add(new BasicNameValuePair("puid", AccountManager.getInstance().getAccount().getPuid()));
        params.add(new BasicNameValuePair("uuid", "" + requestUuid));
        if (canFinishWithoutPrompt()) {
            params.add(new BasicNameValuePair("rid", "" + editReply.getId()));
        }
        if (parentReply != null) {
            params.add(new BasicNameValuePair("replyId", "" + parentReply.getId()));
        }
        params.add(new BasicNameValuePair("maxW", "" + resultImageWidth));
        if (canFinishWithoutPrompt()) {
            params.add(new BasicNameValuePair("topicId", "" + topic.getId()));
            return ApiUrls2.getEditReplyUrl(params);
        }
        params.add(new BasicNameValuePair("topicUUID", topic.getUuid()));
        return ApiUrls2.getAddReplyUrl(params);
    }

    /**
     * Aborts with a toast unless external storage is mounted. The output file lives in the crop
     * image directory and is named after System.currentTimeMillis(), while photoFileName keeps the
     * date-formatted name.
     */
    private void openCamera() {
        String status = Environment.getExternalStorageState();
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            ToastUtils2.showToast(this, R.string.msg_no_sdcard);
            return;
        }
        String dir = ImageCropHelper.getCropImageDir();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd HHmmss");
        photoFileName = dateFormat.format(new Date()) + ".jpg";
        photoFile = new File(dir, photoFileName);
        photoFile = new File(dir, System.currentTimeMillis() + ".jpg");
        if (!photoFile.getParentFile().exists()) {
            photoFile.getParentFile().mkdirs();
        }
        // The authority string must match a FileProvider declared for this application id, or
        // getUriForFile throws.
        Uri captureFileUri = FileProvider.getUriForFile(this, StudyBuildConfig.APPLICATION_ID + ".appFileProvider", photoFile);
        Intent camera = new Intent("android.media.action.IMAGE_CAPTURE");
        camera.putExtra("orientation", 0);
        camera.putExtra("output", captureFileUri);
        startActivityForResult(camera, REQUEST_CAPTURE_IMAGE);
    }

    /**
     * Keeps the local draft in step with the editor, but only for new replies on a real group (id
     * not null and not "0") with a topic. Edit mode never writes a draft.
     */
    @Override
    public void onContentChanged(String content, String atTo, List<AlbumItem> imageList) {
        boolean createNew = !canFinishWithoutPrompt();
        if (createNew) {
            if (group == null || group.getId() == null || group.getId().equals("0") || topic == null) {
                return;
            }
            // Clearing both the text and the images deletes the draft instead of saving an empty
            // one. imageList must be non-null here.
            if (StringUtils3.isEmpty(content)
                    && imageList.isEmpty()) {
                replyCacheHelper.deleteByTopicId(String.valueOf(topic.getId()));
            } else {
                TopicReplyCache cache =
                        replyCacheHelper.findByTopicId(String.valueOf(topic.getId()));
                // Rewrites the cache only when it is missing, or when the text or the image list
                // differs from what is stored. The text is compared and saved untrimmed.
                boolean needUpdate = !(cache != null
                        && StringUtils3.isEqual(content, cache.getContent())
                        && isSameAlbumList(imageList,
                        parseAlbumItems(cache.getImages())));
                if (needUpdate) {
                    // Server-side images are stored by URL and local ones by file path, as a JSON
                    // string array. For example, one server image plus one local photo gives
                    // ["<url>","<path>"], and an empty list leaves the string empty.
                    String imagesJson = "";
                    if (imageList != null && !imageList.isEmpty()) {
                        List<String> images = new ArrayList<>();
                        for (AlbumItem aitem : imageList) {
                            if (aitem.isFromServer()) {
                                images.add(aitem.getMediaUrl());
                            } else {
                                images.add(aitem.getMediaPath());
                            }
                        }
                        if (!images.isEmpty()) {
                            imagesJson = JsonParser.getInstance().toJson(images);
                        }
                    }
                    // A new cache object is built each time and saved, carrying the parent reply's
                    // id and name when replying to a reply, so addCacheToBundle can restore that
                    // target later.
                    cache = new TopicReplyCache();
                    cache.setUid(AccountManager.getInstance().getAccount().getUid());
                    cache.setGroupId(group.getId());
                    if (parentReply != null) {
                        cache.setParentId(parentReply.getId());
                        cache.setParentName(parentReply.getCreater_name());
                    }
                    cache.setTopicId(topic.getId());
                    cache.setContent(content);
                    cache.setAtTo(atTo);
                    cache.setImages(imagesJson);
                    replyCacheHelper.save(cache);
                }
            }
        }
    }

    /**
     * Needs the layout's container view, used as the popup anchor, and the loader manager and
     * cache DAO before buildEditorArgs runs, because addCacheToBundle reads the DAO.
     */
    private void initViews2() {
        containerView = findViewById(R.id.container);
        loaderManager = getSupportLoaderManager();
        replyCacheHelper = new TopicReplyCacheDao(this);
        buildEditorArgs();
    }

    /**
     * Builds the bundle for the inherited editor fragment, with inputType, the image limit and a
     * "from" tag, then fills the rest by mode.
     */
    private void buildEditorArgs() {
        Bundle args = new Bundle();
        args.putInt("inputType", inputType);
        args.putInt("imageMaxCount", imageMaxCount);
        args.putString("from", "from_group");
        // In edit mode the editor is preloaded with editReply's content, attachments and images,
        // and the hint names the reply's author.
        if (canFinishWithoutPrompt()) {
            args.putString("hintText", String.format(
                    getString(R.string.topic_reply_note_edit),
                    editReply.getCreater_name()));
            args.putString("historyText", editReply.getContent());
            if (editReply != null && editReply.getAttachment() != null) {
                args.putParcelableArrayList("attachments", (ArrayList<? extends Parcelable>) editReply.getAttachment());
            }
            if (parentReply == null) {
                args.putBoolean("isFromMain", true);
                args.putParcelable("group", group);
            }
            List<TopicImage> imageList = editReply.getImg_data();
            // 转换编辑器可使用的图像数据
            if (imageList != null && !imageList.isEmpty()) {
                ArrayList<Parcelable> albumItems = new ArrayList<>();
                for (TopicImage it : imageList) {
                    AlbumItem item = new AlbumItem();
                    item.setFromServer(true);
                    item.setMediaUrl(it.getImgUrl());
                    albumItems.add(item);
                }
                args.putParcelableArrayList("historyImages", albumItems);
            }
        } else {
            // The draft is restored before the hint is chosen because addCacheToBundle may set
            // parentReply from the cache, which switches the hint to the reply-to form below.
            addCacheToBundle(args);
            if (parentReply == null) {
                args.putString("hintText", getString(R.string.something_xuexitong_reply));
                args.putBoolean("isFromMain", true);
                args.putParcelable("group", group);
            } else {
                args.putString("hintText",
                        getString(R.string.topiclist_code_Reply)
                                + parentReply.getCreater_name());
            }
        }

        // 是否显示图片原图
        args.putInt("canChooseOriginalImg", canChooseOriginalImg);
        // In non-course groups, addMem equal to 1 in the group's auth enables the exam entry and
        // manager mode. Course groups get only the isCourseGroup flag.
        if (!isCourseGroup(group)) {
            GroupAuth groupAuth = group.getGroupAuth();
            if (groupAuth != null) {
                if (groupAuth.getAddMem() == 1) {
                    args.putBoolean("showExam", true);
                    args.putBoolean("isManager", true);
                }
            }
        } else {
            args.putBoolean("isCourseGroup", isCourseGroup(group));
        }
        initEditorFragment(args);
    }

    /**
     * Server images are joined as "url;" with a trailing separator, and local files are added as
     * "files" parts. A local image is sent as-is when it is marked original or is at most 204800
     * bytes (200 * 1024); larger ones are scaled first. For example, a 300 KB photo not marked
     * original is scaled.
     */
    private void addImageParts(MultipartEntity entity, List<AlbumItem> imageList) throws Exception {
        String images_url = "";
        for (AlbumItem item : imageList) {
            if (item.isFromServer()) {
                images_url += (item.getMediaUrl() + ";");
            } else {
                File file = new File(item.getMediaPath());
                ContentBody contentBody;
                if (item.isUploadOriginal() || file.length() <= 200 * 1024) {
                    contentBody = new FileBody(new File(item.getMediaPath()));
                } else {
                    contentBody = ImageUtils.toContentBody(ImageUtils.loadScaledBitmap(item.getMediaPath()));
                }
                if (contentBody != null) {
                    entity.addPart("files", contentBody);
                }
            }
        }
        // With no server images the URL list becomes ";", and it is attached only in edit mode.
        if (StringUtils3.isEmpty(images_url)) {
            images_url = ";";
        }
        if (canFinishWithoutPrompt()) {
            entity.addPart("files_url", new StringBody(images_url, Charset.forName("UTF-8")));
        }
    }

    /**
     * Copies the submitted content and attachments onto editReply and takes the image data, update
     * text and atTo from the server result. The updated reply is returned to the caller under
     * "reply".
     */
    private void handleEditReply(TData<ReplyResult> result, String content, List<Attachment> attachments) {
        editReply.setContent(content);
        editReply.setContentTag(content);
        editReply.setImg_data(result.getData().getImg_data());
        editReply.setUpdateText(result.getData().getUpdateText());
        editReply.setAtTo(result.getData().getAtTo());
        editReply.setAttachment(attachments);
        if (attachments != null && !attachments.isEmpty()) {
            Attachment attachment = attachments.get(0);
            // Only the first attachment is checked. A red-packet send follows when its type is
            // 0x13 and it carries red-packet data.
            if (attachment != null &&
                    attachment.getAttachmentType() == 0x13 && attachment.getAtt_red_packet() != null) {
                RedPacketSender.sendRedPacket(group, topic, editReply, attachments);
            }
        }
        Intent intent = new Intent();
        intent.putExtra("reply", editReply);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * content is always present, and null becomes an empty string. atTo and flagInfo are added
     * only when non-empty.
     */
    private void fillTextFields(HashMap<String, String> fields, String content, String atTo) throws Exception {
        fields.put("content", content == null ? "" : content);
        if (!StringUtils3.isEmpty(atTo)) {
            fields.put("atTo", atTo);
        }
        if (!StringUtils3.isEmpty(flagInfo)) {
            fields.put("flagInfo", flagInfo);
        }
    }

    /**
     * Adds nothing for a null or empty list, so the server sees no attachment field at all.
     */
    private void fillAttachmentJson(HashMap<String, String> fields, List<Attachment> attachments) throws UnsupportedEncodingException {
        if (attachments == null || attachments.size() == 0) {
            return;
        }
        fields.put("attachment", JsonParser.getInstance().toJson(attachments));
    }

    /**
     * Any earlier reply loader is destroyed before the new submit begins. Local images are
     * uploaded first and their URLs joined with ";" and no trailing separator, so ["a","b"] gives
     * "a;b". imageList must be non-null.
     */
    @Override
    public void onContentSubmitted(String content, String atTo, List<AtToInfo> atToList,
                                   List<AlbumItem> imageList, List<Attachment> attachments) {
        showLoading();
        loaderManager.destroyLoader(REPLY_LOADER_ID);
        if (imageList.size() > 0) {
            ImageUploadUtil.uploadAlbumImages(this, imageList, new ImageUploadUtil.ListUploadCallback() {
                @Override
                public void onSuccess(List<String> uploadResults) {
                    StringBuilder images_url = new StringBuilder();
                    if (uploadResults != null && !uploadResults.isEmpty()) {
                        for (int i = 0; i < uploadResults.size(); i++) {
                            if (i == uploadResults.size() - 1) {
                                images_url.append(uploadResults.get(i));
                            } else {
                                images_url.append(uploadResults.get(i)).append(";");
                            }
                        }
                    }
                    onReplySubmit(images_url.toString(), content, atTo, atToList, attachments);
                }

                @Override
                public void onFailure(String errorMessage) {
                    // An upload failure never reaches onReplySubmit; the default message is used
                    // when the uploader gives none.
                    hideLoading();
                    if (StringUtils3.isEmpty(errorMessage)) {
                        errorMessage = "抱歉，回复发表失败~~(>_<)~~，请稍后再试";
                    }
                    showMessage(errorMessage);
                }
            });
        } else {
            onReplySubmit("", content, atTo, atToList, attachments);
        }
    }

    /**
     * Field building runs on a plain new thread. Its outcome comes back through mainHandler, not
     * through a return value.
     */
    private void onReplySubmit(String images_url, String content, String atTo, List<AtToInfo> atToList, List<Attachment> attachments) {
        new Thread(new ReplySubmitTask(this, images_url, content, atTo, attachments, atToList)).start();
    }

    /**
     * Clears CacheManager, then builds the local copy of the new reply from the server result and
     * the current account. uid and puid must parse as ints, or Integer.parseInt throws
     * NumberFormatException.
     */
    private void handleNewReply(TData<ReplyResult> result, String content, List<AtToInfo> atToList,
                                List<Attachment> attachments) {
        CacheManager.getInstance().clearAll();
        ReplyResult targetReplyResult = result.getData();
        TopicReply reply = new TopicReply();
        reply.setId(targetReplyResult.getReplyId());
        reply.setContent(content);
        reply.setCreate_time(System.currentTimeMillis());
        reply.setCreater_id(Integer.parseInt(AccountManager.getInstance().getAccount().getUid()));
        reply.setCreaterPuid(Integer.parseInt(AccountManager.getInstance().getAccount().getPuid()));
        reply.setCreater_name(AccountManager.getInstance().getAccount().getName());
        reply.setImg_data(targetReplyResult.getImg_data());
        reply.setAttachment(attachments);
        reply.setContentTag(targetReplyResult.getContent());
        TopicReplyItem replyItem = targetReplyResult.getReply();
        if (replyItem != null) {
            reply.setScore(replyItem.getScore());
            reply.setUuid(replyItem.getUuid() + "");
        }

        // Only top-level replies get the author photo, floor number and school name. Both kinds
        // take atTo from the server.
        if (parentReply == null) {
            reply.setPhoto(AccountManager.getInstance().getAccount().getPic());
            reply.setFloor(targetReplyResult.getFloor());
            reply.setCreaterFacility(AccountManager.getInstance().getAccount().getSchoolname());
            reply.setAtTo(targetReplyResult.getAtTo());
        } else {
            reply.setAtTo(targetReplyResult.getAtTo());
        }
        // 处理红包
        if (attachments != null && !attachments.isEmpty()) {
            Attachment attachment = attachments.get(0);
            if (attachment != null &&
                    attachment.getAttachmentType() == 0x13 && attachment.getAtt_red_packet() != null) {
                RedPacketSender.sendRedPacket(group, topic, reply, attachments);
            }
        }
        // Returns the reply plus a bundle with resultStatus 1 and the raw server JSON, so the
        // caller can refresh from either.
        Intent intent = new Intent();
        intent.putExtra("reply", reply);
        Bundle args = new Bundle();
        args.putInt("resultStatus", 1);
        args.putString("resultJson", result.getJson());
        intent.putExtra("args", args);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Runs off the main thread and only builds the form fields. The network request happens later
     * through the loader, started by ReplySuccessNotifier on the main thread.
     */
    private static class ReplySubmitTask implements Runnable {
        private final TopicReplyEditorActivity activity;
        private final String filesUrl;
        private final String content;
        private final String atTo;
        private final List attachments;
        private final List atToList;

        public ReplySubmitTask(TopicReplyEditorActivity activity, String images_url, String content, String atTo, List attachments, List atToList) {
            this.activity = activity;
            this.filesUrl = images_url;
            this.content = content;
            this.atTo = atTo;
            this.attachments = attachments;
            this.atToList = atToList;
        }

        @Override
        public void run() {
            HashMap<String, String> fields = new HashMap<>();

            try {
                // In edit mode files_url is always sent, even when empty. For a new reply it is
                // sent only when not blank.
                if (activity.canFinishWithoutPrompt()) {
                    fields.put("files_url", filesUrl);
                } else if (!StringUtils3.isBlank(filesUrl)) {
                    fields.put("files_url", filesUrl);
                }
                activity.fillTextFields(fields, content, atTo);
                activity.fillAttachmentJson(fields, attachments);
            } catch (Exception e) {
                e.printStackTrace();
                activity.mainHandler.post(new ReplyFailureNotifier(this));
                return;
            }
            activity.mainHandler.post(new ReplySuccessNotifier(this, fields));
        }
    }

    /**
     * Shows the fixed failure message on the main thread when building the fields threw.
     */
    private static class ReplyFailureNotifier implements Runnable {
        private final ReplySubmitTask submitTask;

        public ReplyFailureNotifier(ReplySubmitTask submitTask) {
            this.submitTask = submitTask;
        }

        @Override
        public void run() {
            submitTask.activity.showMessage("抱歉，回复发表失败~~(>_<)~~，请稍后再试");
        }
    }

    /**
     * Runs on the main thread, so buildReplyUrl and the loader restart touch requestUuid and
     * loaderManager from the UI thread. restartLoader discards any running reply loader with the
     * same id.
     */
    private static class ReplySuccessNotifier implements Runnable {
        private final ReplySubmitTask submitTask;
        private final HashMap<String, String> fields;

        public ReplySuccessNotifier(ReplySubmitTask submitTask, HashMap<String, String> fields) {
            this.submitTask = submitTask;
            this.fields = fields;
        }

        @Override
        public void run() {
            TopicReplyEditorActivity activity = submitTask.activity;
            Bundle args = new Bundle();
            args.putString(DataLoader.DATA_URL, activity.buildReplyUrl());
            activity.loaderManager.restartLoader(REPLY_LOADER_ID, args, activity.new ReplySubmitLoaderCallbacks(fields, submitTask.content, submitTask.atToList, submitTask.attachments));
        }
    }

    /**
     * Each submit gets its own instance that holds the form fields and the content, mentions and
     * attachments to copy into the resulting reply.
     */
    public final class ReplySubmitLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<ReplyResult>> {
        public HashMap<String, String> fieldsMap;
        public String content;
        public List<AtToInfo> atToList;
        public List<Attachment> attachments;

        public ReplySubmitLoaderCallbacks(HashMap<String, String> fieldsMap, String content, List<AtToInfo> atToList, List<Attachment> attachments) {
            this.fieldsMap = fieldsMap;
            this.content = content;
            this.atToList = atToList;
            this.attachments = attachments;
        }

        @Override
        public Loader<TData<ReplyResult>> onCreateLoader(int id, Bundle args) {
            // The fields are placed in the loader's args under "fieldsMap" for DepDataLoader to
            // send. Any other id gets no loader.
            if (id == REPLY_LOADER_ID) {
                args.putSerializable("fieldsMap", fieldsMap);
                return new DepDataLoader<>(TopicReplyEditorActivity.this, args, ReplyResult.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<ReplyResult>> loader, TData<ReplyResult> result) {
            // 提交完成
            hideLoading();
            loaderManager.destroyLoader(REPLY_LOADER_ID);
            // Result 1 means the server accepted the reply. A null payload or a replyId of 0 is
            // still reported as missing data, and nothing is returned to the caller.
            int state = result.getResult();
            if (state == 1) {
                requestUuid = null;

                if (result.getData() == null || result.getData().getReplyId() == 0) {
                    showMessage("服务器未返回数据");
                    return;
                }

                // showWarning runs before the result is handled, so in new-reply mode the draft is
                // deleted before the activity finishes.
                showWarning(result.getMsg());
                noOp();

                if (!canFinishWithoutPrompt()) {
                    handleNewReply(result, content, atToList, attachments);
                } else {
                    handleEditReply(result, content, attachments);
                }
            } else {
                String error = result.getErrorMsg();
                if (StringUtils3.isEmpty(error)) {
                    error = "抱歉，回复发表失败~~(>_<)~~，请稍后再试";
                }
                showMessage(error);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<ReplyResult>> loader) {
        }

    }


    /**
     * 显示编辑和图片是否被修改的提示
     */
    private void showDiscardDialog() {
        // Cancel only dismisses the dialog. Confirm finishes with RESULT_CANCELED, and the edits
        // are lost.
        CustomerDialog cd = new CustomerDialog(this);
        cd.setMessageText("亲，您真的要放弃此次编辑吗？");
        cd.setCancelButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        cd.setConfirmButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        cd.show();
    }

    /**
     * The live attachment page opens only after real-name verification succeeds.
     */
    private void openLiveSelector() {
        RealNameHelper.checkRealNameVerified(this, new RealNameHelper.RealNameCallback() {
            @Override
            public void onVerified() {
                openWebAttachment();
            }
        });
    }

    /**
     * 打开本地文件和电脑文件
     */
    private void showLocalOrPcFileMenu() {
        // The chosen option is matched by comparing its display text with the two string
        // resources, in the order getLocalFileOptions built them.
        PelteMexPopup bop = new PelteMexPopup();
        bop.showOptions(this, getLocalFileOptions());
        bop.show(containerView);
        bop.setCancelListener(new PelteMexPopup.OnOptionSelectedListener() {

            @Override
            public void onOptionSelected(String itemName) {
                if (StringUtils3.isEqual(itemName, getResources().getString(R.string.pupop_window_local_file))) {
                    // 打开文件管理器
                    openFileManager();
                } else if (StringUtils3.isEqual(itemName, getResources().getString(R.string.pc_file))) {
                    // 打开网页（为了选择电脑端的文件）
                    openWebPage();
                }
            }

            @Override
            public void onCancel() {

            }

        });
    }

    /**
     * 打开考试信息
     */
    private void openExamination() {
        // Needs a group with a non-empty bbsid. The exam page URL carries the account puid and the
        // group id, and its result returns under REQUEST_EXAM_ATTACHMENTS.
        if (group == null || TextUtils.isEmpty(group.getBbsid())) {
            return;
        }
        WebViewerParams params = new WebViewerParams();
        String url = String.format(ServerUrls.BASE_URL
                        + "testPaper/preAddQuestion?uid=%s&appType=6&notFromGroupCreateActive=false&groupId=%s",
                AccountManager.getInstance().getAccount().getPuid(), group.getId());
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setPostFields(buildPostFields());
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_EXAM_ATTACHMENTS);
    }

    /**
     * 查询群组列表
     */
    private void openGroupList() {
        // The callback must be set on the singleton before the selector starts, since selections
        // are delivered only through it.
        GroupSelectorHelper.getInstance().setGroupCallback(groupSelectListener);
        GroupSelectorHelper.startSelectorDefault(this);
    }

    private void openWebAttachment() {
        // When the client tool is available it handles the action, and the web viewer is not
        // opened.
        if (ClientToolUtil.isClientToolAvailable()) {
            ClientToolUtil.startClientTool(this);
            return;
        }
        WebViewerParams params = new WebViewerParams();
        String url = ApiUrls2.noteLiveUrl(this, 1);
        params.setUrl(url);
        params.setUseClientTool(1);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_WEB_VIEWER);
    }

    /**
     * 打开我的微信聊天会话列表
     */
    private void openWechatChats() {
        Intent intent = new Intent(this, MyChatGroupsActivity.class);
        intent.putExtra(Codes.EXTRA_FROM, Codes.FROM_ATTACH_CHAT);
        intent.putExtra("choiceModel", true);
        startActivityForResult(intent, REQUEST_WECHAT_CHATS);
    }

    /**
     * 打开笔记夹
     */
    private void openNoteSelector() {
        // Both codes are passed on: single-note links return under REQUEST_NOTE_LINK, and other
        // selections return under REQUEST_NOTE_SELECT through TempDataCache. The editor's current
        // items go along with them.
        NoteLauncher.choosePictures(this, REQUEST_NOTE_LINK, REQUEST_NOTE_SELECT, editorHelper.getParcelableItems());
    }

    private void openQaAttachment() {
        WebViewerParams params = new WebViewerParams();
        String url = ApiUrls2.preAddQuestionUrl(this, 6);
        params.setUrl(url);
        params.setPostFields(buildPostFields());
        params.setUseClientTool(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_WEB_VIEWER);
    }

    /**
     * 打开红包
     */
    private void openRedPacket() {
        // Started as a fragment for result. The group's member count and an stype of "3" are
        // passed, and the attachment comes back under REQUEST_RED_PACKET.
        Intent intent = new Intent(this, SendRedPacketFragment.class);
        TorviLinParam torviLinParam = new TorviLinParam();
        torviLinParam.setStype("3");
        intent.putExtra("attachs", torviLinParam);
        intent.putExtra(Codes.EXTRA_FROM, Codes.FROM_ATTACH_RED_PACKET);
        intent.putExtra("memberCount", group.getMem_count());
        startFragmentForResult(
                intent,
                REQUEST_RED_PACKET);
    }

    /**
     * The callback is registered even when no selector intent could be built.
     */
    private void openResourceSelector() {
        Intent intent = ResourceSelectorFragment.createSpecialChapterIntent(this);
        if (intent != null) {
            startActivityForResult(intent, REQUEST_RESOURCE_SELECT);
        }
        ResourceManager.getInstance().registerCallback(resourceSelectListener);
    }

    private void openSignIn() {
        WebViewerParams params = new WebViewerParams();
        // Without a bbsid the URL stays empty and the viewer is still opened with it.
        String url = "";
        if (group != null && !StringUtils3.isEmpty(group.getBbsid())) {
            url = ApiUrls2.getSignView(this, 6, group.getBbsid(), group.getId());
        }
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setPostFields(buildPostFields());
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_WEB_VIEWER);
    }

    /**
     * Caps the selection at 20 files and enables cloud resources and resource folders. Every
     * emission of the returned LiveData, while this activity's lifecycle is active, adds its files
     * and resources and resubmits.
     */
    private void openDalneTia() {
        CloudSelectRules rules = new CloudSelectRules();
        rules.setMaxCount(20);
        rules.setSupportExp(new ArrayList<String>());
        rules.setChooseResource(1); // 支持云资源
        rules.setResourceFolderSelectable(true);
        rules.setChooseSuKe(1);
        rules.setSubscribeSupportExp(ResourceSelectorFragment.getSpecialChapterTypes());
        IDalneTiaService dalneTiaService = ARouter.getInstance().navigation(IDalneTiaService.class);
        LiveData<List<Object>> fileLiveData = dalneTiaService.selectFiles(this, rules);
        fileLiveData.observe(this, new Observer<List<Object>>() {
            @Override
            public void onChanged(@Nullable List<Object> files) {
                if (files != null) {
                    List<Attachment> addAttachmentList = new ArrayList<>();
                    for (Object object : files) {
                        if (object instanceof DalneTiaFile1) {
                            addAttachmentList.add(AttachmentFactory.dalneTiaAttachment((DalneTiaFile1) object));
                        } else if (object instanceof Resource) {
                            addAttachmentList.add(AttachmentFactory.resourceAttachment((Resource) object, AccountManager.getInstance().getAccount()));
                        }
                    }
                    addAttachments(addAttachmentList);
                    onContentSubmitted(replyContent, atToText, atToList, albumItems, attachments);
                }
            }
        });
    }

    private void openAlbum() {
        Intent intent = new Intent();
        intent.setClass(TopicReplyEditorActivity.this, AlbumActivity.class);
        // The current images are passed in so the album shows them as already selected, together
        // with the original-image setting and the image limit.
        intent.putExtra("selectedBmp", albumItems);
        // 传出"原图"是否选中的状态
        intent.putExtra(ExtraKeys.CAN_CHOOSE_ORIGINAL_IMG, canChooseOriginalImg);
        intent.putExtra("imgMaxSize", imageMaxCount);
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * Opened with startActivity rather than for a result, so nothing returns to onActivityResult
     * from this page.
     */
    private void openWebPage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls2.defaultPageUrl());
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * The display order is computer file first, then local file; the popup listener matches on
     * these same strings.
     */
    private List<String> getLocalFileOptions() {
        List<String> options = new ArrayList<>();
        options.add(getResources().getString(R.string.pc_file));
        options.add(getResources().getString(R.string.pupop_window_local_file));
        return options;
    }

    public void initViews() {
        openVoiceRecorder();
    }

    private void openVoiceRecorder() {
        Intent intent = new Intent(this, VoiceRecordFragment.class);
        // The recorder's result comes back under REQUEST_FOLDER_PICK and is handled by
        // loadAttachmentSelection.
        startFragmentForResult(intent, REQUEST_FOLDER_PICK);
    }

    /**
     * 打开文件管理器
     */
    private void openFileManager() {
        // The file manager is started with destination "/Upload-Files" and mode 2. Its selection
        // returns as a DalneTiaFile1 list under the "data" extra.
        Intent intent = new Intent(this, FileManagerActivity.class);
        intent.putExtra("destination", "/Upload-Files");
        intent.putExtra("mode", 2);
        startActivityForResult(intent, REQUEST_FILE_MANAGER);
    }

    private void openLocationMap() {
        Intent intent = new Intent(this, MyLocationMapActivity.class);
        // The location screen returns its attachments under "attachmentList", which the
        // REQUEST_LOCATION branch reads.
        startActivityForResult(intent, REQUEST_LOCATION);
    }

    private void openNoteLinker() {
        Intent intent = new Intent(this, NoteLinkerActivity.class);
        startActivityForResult(intent, REQUEST_LINKER);
    }


}
