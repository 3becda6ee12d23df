/*
 * Shows a configurable attachment option bar for a web page and passes what the user picks back to
 * that page. onCall reads a JSON config: the show flag, upload parameters, camera mode, an
 * optional right menu button and an optional tool list. showToolBar then builds BottomTool
 * entries, from defaults or from that list, and opens a popup. Each tool click starts a picker
 * with its own request code, and onActivityResult routes the returned data to the ChatSelectBridge
 * or to sendResult. Some pickers report through callbacks registered on ResourceManager,
 * GroupSelectorHelper or KnowledgeDispatcher instead. cameraType, uploadParams, uploadConfig and
 * selectedAlbumItems are set in onCall and by clicks, and read later in result handling.
 */
package app.chat.attach.toolbar;

import android.Manifest;
import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.Knowledge;
import com.elnoren.mobile.StudyBuildConfig;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ui.MyChatGroupsActivity;
import com.elnoren.mobile.dalnetia.ThirdCloudData;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.dalnetia.ui.FileManagerActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.ui.AudioRecordActivity;
import com.elnoren.mobile.note.ui.NoteLinkerActivity;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.BottomTool;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.RightConfig;
import com.elnoren.mobile.webapp.ToolInfo;
import com.elnoren.mobile.webapp.ToolType;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.ui.WebClient;

import app.core.AppConfig;
import json.ExtraKeys;
import json.JsonParser;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.util2.Md5Utils;
import app.misavio.settings.ApiUrls;
import app.api.ApiUrls2;
import app.base2.Codes;
import app.peltemex.PelteMexPopup;
import app.base.ResourceUtils;
import app.iclass.sync.TempDataCache;
import app.chat.course.viewer.KnowledgeDispatcher;
import app.clazz.manage.CourseListFragment;
import app.course.list.ResourceManager;
import app.search.ui.FragmentIntents;
import topic.body.ImageCropHelper;
import app.group.select.GroupSelectorHelper;
import app.note.detail2.NoteListFragment;
import app.capture.task.BottomToolPopup;
import app.chat.mediapick.BaseProtocol;
import app.chat.mediapick.ChatSelectBridge;
import app.util2.CommonUtils2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bound to the protocol name CLIENT_SELECT_OPTION_BAR. Each instance keeps the last config and the
 * pending selection state between onCall, tool clicks and activity results.
 */
@Protocol(name = "CLIENT_SELECT_OPTION_BAR")
public class AttachToolBar extends BaseProtocol {
    //请求码
    public static final int REQUEST_CAMERA = 65057;
    /**
     * onActivityResult compares requestCode against these constants in one if/else chain. Every
     * code must stay distinct from the others, or a result would go to the first matching branch.
     */
    public static final int REQUEST_ALBUM = 65058;
    //请求码
    public static final int REQUEST_NOTE = 65061;
    public static final int REQUEST_CHAPTER = 65062;
    public static final int REQUEST_WEB_EXTRA = 65064;
    public static final int REQUEST_WEB_APP = 65065;
    /**
     * openAlbum uses this as the album limit when cameraType is not CAMERA_MODE_MULTI.
     */
    public int minSelectCount = 1;
    /**
     * openAlbum uses this limit only when cameraType equals CAMERA_MODE_MULTI. For example, camera
     * 3 gives up to 9 images and camera 0 gives 1.
     */
    public int maxSelectCount = 9;
    /**
     * Passed to the album as its preselection. It is cleared at each onCall, refilled from camera
     * or album results, and cleared again once the REQUEST_IMAGES result has been sent.
     */
    public ArrayList<AlbumItem> selectedAlbumItems = new ArrayList<>();

    public Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Filled from the "tools" array in onCall. While it is empty, showToolBar falls back to
     * buildDefaultToolList.
     */
    public List<BottomTool> bottomTools = new ArrayList<>();
    /**
     * Replaced on every showToolBar call. onCall dismisses it when show is not 1, and a tool or
     * right-button click also dismisses it.
     */
    public BottomToolPopup toolBarPopup;
    /**
     * ChatSelectBridge.startVideoSelect is given this code and REQUEST_VIDEO. Results under these
     * codes arrive as a data Uri or as a "video_uri" string extra.
     */
    public static int REQUEST_GALLERY_VIDEO = 65072;//相册
    public static int REQUEST_VIDEO = 65073;//拍摄
    /**
     * Request code for the upload list screen that startUploadList opens after a camera or
     * multi-select album pick. Its result carries an "images" JSON string.
     */
    public static int REQUEST_IMAGES = 65074;
    public static final int REQUEST_FILE = 65076;//文件
    public static final int REQUEST_ATTACHMENT = 65077;
    public static final int REQUEST_GROUP = 65078;
    public static final int REQUEST_LINKER = 65079;
    public static final int REQUEST_SPARE = 65080;
    /**
     * cameraType is compared with this value to choose between a multi-image upload list and a
     * direct album upload.
     */
    public static int CAMERA_MODE_MULTI = 3;
    /**
     * Passed as the mode to processVideo when the camera returns a video rather than images.
     */
    public static int CAMERA_MODE_VIDEO = 7;
    /**
     * Set from "camera" in onCall (0 when missing), then overwritten by the clicked image tool's
     * camera value. createTool also copies it into the default image and camera tools.
     */
    public int cameraType;
    /**
     * Decides how a REQUEST_ATTACHMENT result is read. A value of 1 expects a ThirdCloudData
     * "resultData" extra; any other value expects an audio "attachment".
     */
    public int cloudPickMode = 0;

    /**
     * Kept as raw strings from onCall. optString yields an empty string when the key is absent.
     * Both are handed to startUploadList unchanged.
     */
    public String uploadParams;
    public String uploadConfig;

    /**
     * Set by checkCameraAndCapture to a timestamp-based .jpg name inside the crop image directory.
     */
    public String photoFileName;//拍照所用图片信息
    public File photoFile;

    /**
     * Receives every final selection, together with this instance, so it can report back to the
     * page.
     */
    public ChatSelectBridge attachPresenter;


    /**
     * The sessionId made here is later sent as "record_uuid" to the audio recorder.
     */
    public AttachToolBar(Activity activity, WebClient client) {
        super(activity, client);
        sessionId = UUID.randomUUID().toString();
        attachPresenter = new ChatSelectBridge();
    }

    /**
     * Registered on the ResourceManager singleton just before a resource picker opens. Selected
     * resources come back here rather than through onActivityResult.
     */
    public ResourceManager.ResourceCallback resourceCallback = new ResourceManager.ResourceCallback() {
        @Override
        public void onResourcesSelected(List<Resource> resourceList) {
            attachPresenter.sendSelectedResources(resourceList, AttachToolBar.this);
        }
    };

    /**
     * Opens the file manager in mode 2 with "/Upload-Files" as the destination. The picked files
     * return under REQUEST_FILE as a "data" parcelable list.
     */
    private void openFileManager() {
        Intent intent = new Intent();
        intent.setClass(activity, FileManagerActivity.class);
        intent.putExtra("destination", "/Upload-Files");
        intent.putExtra("mode", 2);
        startForResult(intent, REQUEST_FILE);
    }
    /**
     * Opens the teaching resource library with client tools enabled. Its "value" string returns
     * under REQUEST_WEB_APP and is forwarded as CLIENT_WEB_EXTRAINFO.
     */
    private void openWebAppViewer() {
        Intent intent = new Intent();
        intent.setClass(activity, WebAppViewerActivity.class);
        intent.putExtra("url", ApiUrls2.getTeachingResourceLibraryUrl());
        intent.putExtra("useClientTool", 1);
        getHost().startActivityForResult(intent, REQUEST_WEB_APP);
    }
    /**
     * Opens the album in select mode 1 with the current selection preloaded. The chosen items
     * return as "selectedBmp" under REQUEST_ALBUM.
     */
    private void openAlbum() {
        Intent intent = new Intent();
        intent.setClass(activity, AlbumActivity.class);
        intent.putExtra("selectedBmp", selectedAlbumItems);
        intent.putExtra(ExtraKeys.SELECT_MODE, 1);
        // With cameraType 3 the limit is maxSelectCount (9); any other mode gets minSelectCount
        // (1).
        int maxSize = cameraType == CAMERA_MODE_MULTI ? maxSelectCount : minSelectCount;
        intent.putExtra("imgMaxSize", maxSize);
        getHost().startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * Opens the note list in choice mode, limited to 10. The selection comes back through
     * TempDataCache, not through the result intent.
     */
    private void openNoteSelector() {
        Intent intent = new Intent(activity, FragmentContainerActivity.class);
        intent.putExtra("fragment", NoteListFragment.class.getName());
        intent.putExtra("choiceModel", true);
        intent.putExtra("limitCount", 10);
        intent.putExtra(Codes.EXTRA_FROM, Codes.CODE_32);
        getHost().startActivityForResult(intent, REQUEST_NOTE);
    }

    /**
     * Opens the resource selector with a limit of 20. Selections reach resourceCallback through
     * the ResourceManager singleton.
     */
    private void openResourceSelector() {
        Intent intent = ResourceSelectorFragment.createIntentWithLimit(activity,
                ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(),
                false, 20);
        // createIntentWithLimit may return null; then nothing is started, but the callback below
        // is still registered.
        if (intent != null) {
            getHost().startActivityForResult(intent, REQUEST_CHAPTER);
        }
        ResourceManager.getInstance().setCallback(resourceCallback);
    }

    private void requestCameraPermission() {
        com.tbruyelle.rxpermissions2.RxPermissions requester = new com.tbruyelle.rxpermissions2.RxPermissions((FragmentActivity) getActivity());
        requester.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .subscribe(granted -> {
                    if (granted) {
                        checkCameraAndCapture();
                    } else {
                        ToastUtils2.showToast(getActivity(), com.fanzhou.R.string.fz_permission_camera_write_external_storage);
                    }
                });
    }

    /**
     * Registered on GroupSelectorHelper by openTopicPicker. Both callbacks forward only the group
     * list.
     */
    public GroupSelectorHelper.GroupSelectionCallback groupCallback = new GroupSelectorHelper.GroupSelectionCallback() {
        @Override
        public void onGroupsSelected(List<Group> list) {
            attachPresenter.sendSelectedGroups(list, AttachToolBar.this);
        }

        @Override
        public void onSelectionResult(List<Group> list, List<Topic> list1, List<TopicFolder> list2, List<Group> list3) {
            // Topics, folders and the fourth list are ignored. A null or empty group list sends
            // nothing.
            if (list != null && list.size() > 0) {
                attachPresenter.sendSelectedGroups(list, AttachToolBar.this); // 群组结果
            }
        }
    };

    /**
     * Also assigned in the constructor. Used only as the audio recorder's "record_uuid".
     */
    public String sessionId = UUID.randomUUID().toString();

    /**
     * Used when the page sends no tools. The order is cloud, file, image, camera, video, note if
     * enabled, then the resource library. That gives seven entries, or six when notes are off.
     */
    public List<BottomTool> buildDefaultToolList() {
        List<BottomTool> tools = new ArrayList<>();
        tools.add(createTool(ToolType.cx_cloud.name(), activity.getString(com.fanzhou.R.string.attach_yun_pan), "item_att_cloud_file"));
        tools.add(createTool(ToolType.cx_file.name(), activity.getString(com.elnoren.mobile.R.string.attach_file), "item_att_file"));
        tools.add(createTool(ToolType.cx_image.name(), activity.getString(com.elnoren.mobile.R.string.attach_picture), "image_icon"));
        tools.add(createTool(ToolType.cx_camera.name(), activity.getString(com.elnoren.mobile.R.string.attach_take_pic), "photograph_icon"));
        tools.add(createTool(ToolType.cx_video.name(), activity.getString(com.elnoren.mobile.R.string.attach_video), "item_chat_video"));
        if (AppConfig.NOTE_ENABLED) {
            tools.add(createTool(ToolType.cx_note.name(), activity.getString(com.elnoren.mobile.R.string.attach_note), "item_chat_note"));
        }
        // The title given here is what onToolClick compares to send a cx_web tool to
        // openWebAppViewer.
        tools.add(createTool(ToolType.cx_web.name(), activity.getString(com.elnoren.mobile.R.string.attach_resource), "item_att_reslib"));
        return tools;
    }

    /**
     * The KnowledgeDispatcher callback must be set before the course list opens, because the
     * chosen course and chapters return through it and not through an activity result.
     */
    public void openChapterPicker() {
        KnowledgeDispatcher.getInstance().setCallback(new KnowledgeDispatcher.KnowledgeCallback() {
            @Override
            public void onSelected(Course course, ArrayList<Knowledge> list) {
                sendChapterListToWeb(course, list);
            }
        });
        // The intent names the fragment class directly and is launched through
        // FragmentIntents.startFragment. The "mode" value is passed on as it stands.
        Intent it = new Intent(getActivity(), CourseListFragment.class);
        Bundle bundle = new Bundle();
        bundle.putInt("toolBar", 1);
        bundle.putInt("mode", 26929);
        it.putExtras(bundle);
        FragmentIntents.startFragment(getActivity(), it);
    }

    public void openResourceForChapter() {
        List<String> cataIds = new ArrayList<>();
        cataIds.add("100000001");
        cataIds.add("100000017");
        Intent intent = ResourceSelectorFragment.createIntentWithLists(activity,
                ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(),
                false,
                cataIds,
                null, 0, false);

        ResourceManager.getInstance().setCallback(resourceCallback);
        activity.startActivity(intent);
    }

    /**
     * Builds {"id","imageurl","name","chapterList":[...]} for the course, with one entry per
     * chapter carrying id, name, label, url and layer. It sends this to the page under
     * CLIENT_LESSON_CHOOSECHPATER.
     */
    private void sendChapterListToWeb(Course course, ArrayList<Knowledge> list) {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject webObj = new JSONObject();
            jsonObject.put("id", course.id);
            jsonObject.put("imageurl", course.imageurl);
            jsonObject.put("name", course.name);
            //可能没有下级章节，创建空的数组
            JSONArray jsonArray = new JSONArray();
            if (list != null && !list.isEmpty()) {
                for (Knowledge knowledge : list) {
                    // Each chapter gets a knowledge-cards URL built from the course id and that
                    // chapter's id.
                    String url = ApiUrls.knowledgeCardsUrl("", course.id, knowledge.id, 0, 1, "false", "");
                    JSONObject chapter = new JSONObject();
                    chapter.put("id", knowledge.id);
                    chapter.put("name", knowledge.name);
                    chapter.put("label", knowledge.label);
                    chapter.put("url", url);
                    chapter.put("layer", knowledge.layer);
                    jsonArray.put(chapter);
                }
            }
            jsonObject.put("chapterList", jsonArray);
            // selectInfo holds the course JSON as a string, not a nested object, so the page must
            // parse that value a second time.
            webObj.put("selectInfo", jsonObject.toString());
            sendResult("CLIENT_LESSON_CHOOSECHPATER", webObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the tool source, builds a fresh popup, attaches the click listener and shows it over
     * contentView.
     */
    public void showToolBar(final int show, RightConfig rightConfig) {
        //添加自定义工具栏
        List<BottomTool> toolList = new ArrayList<>();
        // A tool list from onCall takes precedence. Defaults are used only when bottomTools is
        // empty.
        if (bottomTools.isEmpty()) {
            //采用本地默认配置
            toolList = buildDefaultToolList();
        } else {
            //采用传入的配置
            toolList = buildToolList();
        }

        // If every supplied tool was filtered out, for example only cx_organization_chat, no popup
        // is created.
        if (toolList == null || toolList.isEmpty()) {
            return;
        }

        // onCall calls this only with show equal to 1, so the first argument is true on that path.
        toolBarPopup = new BottomToolPopup(show == 1, rightConfig, true);
        toolBarPopup.setListener(new BottomToolPopup.ToolClickListener() {
            @Override
            public void onToolClick(BottomTool tool) {
                // Tools are dispatched by name. A name that matches no branch does nothing except
                // close the popup.
                if (StringUtils3.isEqual(tool.getName(), ToolType.cx_image.name())) {
                    //图片选择 (本地)
                    cameraType = tool.getInfo().getCamera();
                    openAlbum();
                } else if (StringUtils3.isEqual(tool.getName(), ToolType.cx_camera.name())) {
                    //按拍摄模式选择相机参数
                    int flag = 257;
                    if (tool.getInfo().getCamera() == 3) {
                        flag = 257;
                    } else if (tool.getInfo().getCamera() == 4) {
                        flag = 258;
                    } else if (tool.getInfo().getCamera() == 7) {
                        flag = 259;
                    }
                    attachPresenter.startCamera(getFragment(), 9, 0, flag, REQUEST_CAMERA);
                } else if (StringUtils3.isEqual(tool.getName(), ToolType.cx_note.name())) {
                    //笔记
                    openNoteSelector();
                } else if (StringUtils3.isEqual(tool.getName(), ToolType.cx_subscribe.name())) {
                    //订阅内容
                    openResourceSelector();
                } else if (StringUtils3.isEqual(tool.getName(), ToolType.cx_cloud.name())) {
                    //云盘里文件
                    openDalneTia(tool);
                } else if (StringUtils3.isEqual(tool.getName(), ToolType.cx_video.name())) {
                    //本地视频
                    ChatSelectBridge.startVideoSelect(activity, REQUEST_GALLERY_VIDEO, REQUEST_VIDEO);
                } else if (StringUtils3.isEqual(tool.getName(), ToolType.cx_file.name())) {
                    //文件
                    showLocalFileDialog(tool);
                } else if (StringUtils3.isEqual(tool.getName(), ToolType.cx_record.name())) {
                    //音频录制
                    openAudioRecord(tool);
                } else if (StringUtils3.isEqual(tool.getName(), ToolType.cx_group.name())) {
                    //群组
                    openTopicPicker(tool);
                } else if (StringUtils3.isEqual(tool.getName(), ToolType.cx_organization_chat.name())) {
                    //组织群聊
                    openChatGroupPicker(tool);
                } else if (StringUtils3.isEqual(tool.getName(), ToolType.cx_copy_link.name())) {
                    //链接
                    openNoteLinker();
                } else if (StringUtils3.isEqual(tool.getName(), ToolType.cx_chapter.name())) {
                    //选择章节
                    openChapterTool(tool);
                } else if (StringUtils3.isEqual(tool.getName(), ToolType.cx_web.name())) {
                    //页面配置
                    if (StringUtils3.isEqual(tool.getInfo().getTitle(), activity.getString(com.elnoren.mobile.R.string.attach_resource))) {
                        openWebAppViewer();
                    } else {
                        openWebApp(tool);
                    }
                }
                // The popup is dismissed after every tool click, but only while the activity is
                // still alive.
                if (activity != null && !activity.isFinishing()) {
                    toolBarPopup.dismiss();
                }
            }

            @Override
            public void onRightClick(RightConfig rightConfig) {
                // The right button closes the popup and passes its option string to the web
                // client.
                toolBarPopup.dismiss();
                client.handleOption(rightConfig.getOption());
            }
        });
        // With no contentView to anchor to, the popup is built but not shown.
        if (contentView != null) {
            toolBarPopup.show(activity, contentView, toolList);
        }
    }
    /**
     * Turns the link picker's result into a single resource. The title, text, image and URL extras
     * become a ResWeb with toolbar type 2, which is sent like any selected resource.
     */
    private void handleShareIntent(Intent intent) {
        String title = intent.getStringExtra("title");
        String desc = intent.getStringExtra("text");
        String img = intent.getStringExtra("img");
        String url = intent.getStringExtra("linker_url");

        ResWeb resWeb = new ResWeb();
        // Appending "" makes a missing extra the text "null" rather than a null field.
        resWeb.setResTitle(title + "");
        resWeb.setResContent(desc + "");
        resWeb.setResLogo(img + "");
        resWeb.setResUrl(url + "");
        resWeb.setToolbarType(2);

        Resource resource = new Resource();
        resource.setCataid("100000015");
        // One trailing slash is removed before hashing, so "a/b/" and "a/b" get the same MD5 key.
        // A missing "linker_url" extra is hashed as an empty string.
        String absoluteUrl = url == null ? "" : url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        // The resource key is the hex MD5 of the normalized URL. Its content is the ResWeb
        // serialized as JSON.
        String md5Url = Md5Utils.md5Hex(absoluteUrl);
        resource.setKey(md5Url);
        resource.setContent(JsonParser.getInstance().toJson(resWeb, ResWeb.class));

        List<Resource> resources = new ArrayList<>();
        resources.add(resource);

        attachPresenter.sendSelectedResources(resources, this);
    }
    /**
     * Keeps the page's order and rewrites the name, title and logo of each known type in place, so
     * the supplied objects in bottomTools are changed too. Other ToolInfo fields such as camera,
     * max sizes and supports are kept. cx_web tools pass through untouched, cx_organization_chat
     * and unknown names are dropped, and cx_note is kept only when notes are enabled.
     */
    private List<BottomTool> buildToolList() {
        List<BottomTool> tools = new ArrayList<>();
        for (BottomTool tool : bottomTools) {
            if (StringUtils3.isEqual(tool.getName(), ToolType.cx_camera.name())) {
                tool = updateTool(tool, tool.getName(), activity.getString(com.elnoren.mobile.R.string.attach_take_pic), "photograph_icon");
                tools.add(tool);
            } else if (StringUtils3.isEqual(tool.getName(), ToolType.cx_image.name())) {
                tool = updateTool(tool, tool.getName(), activity.getString(com.elnoren.mobile.R.string.attach_picture), "image_icon");
                tools.add(tool);
            } else if (StringUtils3.isEqual(tool.getName(), ToolType.cx_cloud.name())) {
                tool = updateTool(tool, tool.getName(), activity.getString(com.fanzhou.R.string.attach_yun_pan), "item_att_cloud_file");
                tools.add(tool);
            } else if (StringUtils3.isEqual(tool.getName(), ToolType.cx_file.name())) {
                tool = updateTool(tool, tool.getName(), activity.getString(com.elnoren.mobile.R.string.attach_file), "item_att_file");
                tools.add(tool);
            } else if (StringUtils3.isEqual(tool.getName(), ToolType.cx_record.name())) {
                tool = updateTool(tool, tool.getName(), activity.getString(com.elnoren.mobile.R.string.attach_voice), "item_voice");
                tools.add(tool);
            } else if (StringUtils3.isEqual(tool.getName(), ToolType.cx_video.name())) {
                tool = updateTool(tool, tool.getName(), activity.getString(com.elnoren.mobile.R.string.attach_video), "item_chat_video");
                tools.add(tool);
            } else if (StringUtils3.isEqual(tool.getName(), ToolType.cx_subscribe.name())) {
                tool = updateTool(tool, tool.getName(), activity.getString(com.elnoren.mobile.R.string.attach_my), "item_chat_my");
                tools.add(tool);
            } else if (StringUtils3.isEqual(tool.getName(), ToolType.cx_note.name())) {
                if (AppConfig.NOTE_ENABLED) {
                    tool = updateTool(tool, tool.getName(), activity.getString(com.elnoren.mobile.R.string.attach_note), "item_chat_note");
                    tools.add(tool);
                }
            } else if (StringUtils3.isEqual(tool.getName(), ToolType.cx_group.name())) {
                tool = updateTool(tool, tool.getName(), activity.getString(com.elnoren.mobile.R.string.attach_grouplist), "item_wechat");
                tools.add(tool);
            } else if (StringUtils3.isEqual(tool.getName(), ToolType.cx_organization_chat.name())) {
                // 组织群聊不在工具栏中显示
            } else if (StringUtils3.isEqual(tool.getName(), ToolType.cx_copy_link.name())) {
                tool = updateTool(tool, tool.getName(), activity.getString(com.elnoren.mobile.R.string.attach_linker), "item_chat_linkers");
                tools.add(tool);
            } else if (StringUtils3.isEqual(tool.getName(), ToolType.cx_chapter.name())) {
                tool = updateTool(tool, tool.getName(), activity.getString(com.elnoren.mobile.R.string.attach_select_chapter), "item_chat_knowledge");
                tools.add(tool);
            } else if (StringUtils3.isEqual(tool.getName(), ToolType.cx_web.name())) {
                tools.add(tool);
            }
        }
        return tools;
    }

    /**
     * Builds a tool with the given name, title and logo. Only image and camera tools also record
     * the current cameraType.
     */
    private BottomTool createTool(String name, String title, String icon) {
        BottomTool tool = new BottomTool();
        tool.setName(name);
        ToolInfo info = new ToolInfo();
        info.setLogo(icon);
        info.setTitle(title);
        tool.setInfo(info);
        if (StringUtils3.isEqual(name, ToolType.cx_image.name()) || StringUtils3.isEqual(name, ToolType.cx_camera.name())) {
            info.setCamera(cameraType);
        }
        return tool;
    }

    /**
     * Sets the name, title and logo on the given tool, creating a ToolInfo if it has none. A null
     * tool yields an empty BottomTool with none of these set.
     */
    private BottomTool updateTool(BottomTool tool, String name, String title, String icon) {
        if (tool == null) {
            return new BottomTool();
        }
        tool.setName(name);
        ToolInfo info = tool.getInfo();
        if (info == null) {
            info = new ToolInfo();
        }
        info.setLogo(icon);
        info.setTitle(title);
        tool.setInfo(info);
        return tool;
    }

    /**
     * Requires read-storage and camera permission and mounted external storage. It then creates a
     * file named from a 17-digit millisecond timestamp plus ".jpg" and starts the system camera,
     * which writes to that file.
     */
    private void checkCameraAndCapture() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            // Without mounted external storage the user gets a toast and no capture starts.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                ToastUtils2.showResToast(activity, com.fanzhou.R.string.msg_no_sdcard);
                return;
            }

            String path = ImageCropHelper.getCropImageDir();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            photoFileName = simpleDateFormat.format(new Date()) + ".jpg";
            photoFile = new File(path, photoFileName);
            // Creates the crop directory if needed, so the camera app has somewhere to write.
            if (!photoFile.getParentFile().exists()) {
                photoFile.getParentFile().mkdirs();
            }
            // The authority must match a FileProvider declared for this application id with the
            // ".appFileProvider" suffix, or getUriForFile throws.
            Uri photoFileUri = FileProvider.getUriForFile(activity,
                    StudyBuildConfig.APPLICATION_ID + ".appFileProvider", photoFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra("orientation", 0);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoFileUri);
            getFragment().startActivityForResult(intent, REQUEST_CAMERA);
        } else {
            // When either permission is missing it only asks for them, with request code 0. The
            // capture does not start in this call.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA}, 0);
        }
    }


    /**
     * Entry point for the page's JSON. It resets the selection, stores the upload and camera
     * settings, and optionally replaces the tool list. Then it shows the bar when show is 1 and
     * dismisses any open bar otherwise.
     */
    @Override
    public void onCall(String json) {
        // A blank payload is ignored entirely, so the previous selection and settings remain.
        if (StringUtils3.isBlank(json)) {
            return;
        }

        // Clearing here keeps a pick from an earlier session out of the album preselection.
        selectedAlbumItems.clear();
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optInt gives 0 for a missing "show", which leads to the dismiss branch below.
            int show = jsonObject.optInt("show");
            uploadParams = jsonObject.optString("uploadParams");
            uploadConfig = jsonObject.optString("uploadConfig");

            cameraType = jsonObject.optInt("camera", 0);

            RightConfig rightConfig = null;
            JSONObject menuButton = jsonObject.optJSONObject("menuButton");
            // menuButton is optional. When it is absent, menuButton is null and the resulting exception
            // is caught here, leaving rightConfig null rather than abandoning the whole
            // configuration.
            try {
                rightConfig = JsonParser.getInstance().fromJson(menuButton.toString(), RightConfig.class);
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Without a "tools" key the previous tool list stays. An empty array clears it, which
            // brings back the defaults.
            JSONArray array = jsonObject.optJSONArray("tools");
            if (array != null) {
                List<BottomTool> tools = JsonParser.getInstance().fromJson(array.toString(),
                        new com.google.gson.reflect.TypeToken<List<BottomTool>>() {
                        }.getType());
                bottomTools.clear();
                bottomTools.addAll(tools);
            }

            if (show == 1) {
                showToolBar(show, rightConfig);
            } else {
                if (!(toolBarPopup == null)) {
                    toolBarPopup.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts group selection, limited by the tool's max count. Results arrive through
     * groupCallback on the GroupSelectorHelper singleton.
     */
    private void openTopicPicker(BottomTool tool) {
        GroupSelectorHelper.getInstance().setGroupCallback(groupCallback);
        GroupSelectorHelper.startChoice(activity, null, tool.getInfo().getMaxSelectLimitCount());
    }

    /**
     * Opens the chat group list in choice mode. The limit is passed only when the tool has info,
     * and the result returns under REQUEST_GROUP.
     */
    private void openChatGroupPicker(BottomTool tool) {
        Intent intent = new Intent(activity, MyChatGroupsActivity.class);
        intent.putExtra(Codes.EXTRA_FROM, Codes.CODE_15);
        intent.putExtra("choiceModel", true);
        if (tool.getInfo() != null) {
            intent.putExtra("maxcount", tool.getInfo().getMaxSelectLimitCount());
        }
        startForResult(intent, REQUEST_GROUP);
    }

    /**
     * 根据后台参数打开支持类型的对应的界面
     */
    private void openSupportedTypes(BottomTool tool) {
        // Opens a web page for choosing files of the tool's supported types. Its "value" result
        // returns under REQUEST_WEB_EXTRA.
        WebViewerParams params = new WebViewerParams();

        StringBuilder support = new StringBuilder();
        if (tool.getInfo() != null) {
            tool.getInfo().getMaxSelectLimitCount();
            if (CommonUtils2.isNoneCollectionEmpty(tool.getInfo().getSupports())) {
                // Joins the supported types with commas and no trailing comma: ["doc","pdf"] gives
                // "doc,pdf". With no info or no supports the string stays empty.
                for (int i = 0; i < tool.getInfo().getSupports().size(); i++) {
                    String supportType = tool.getInfo().getSupports().get(i);
                    if (i == tool.getInfo().getSupports().size() - 1) {
                        support.append(supportType);
                    } else {
                        support.append(supportType + ",");
                    }
                }
            }
        }
        params.setUrl(ApiUrls2.getUploadKeyUrl(null, 10, support.toString()));
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        getHost().startActivityForResult(intent, REQUEST_WEB_EXTRA);
    }

    /**
     * Opens cloud drive selection through the router service and observes the returned live list.
     * Each non-null list is forwarded to sendSelectedItems.
     */
    private void openDalneTia(BottomTool tool) {
        // A max size of 0 is treated as unset and replaced with 10 before the rules are built.
        if (tool.getInfo().getMaxSize() == 0) {
            tool.getInfo().setMaxSize(10);
        }
        /**
         * 支持的文件格式
         */
        List<String> supports;
        if (tool.getInfo() == null) {
            supports = new ArrayList<>();
        } else {
            supports = tool.getInfo().getSupports();
        }

        if (tool.getInfo() == null) {
            CloudSelectRules catalogRules = new CloudSelectRules();
            catalogRules.setMaxCount(10);
            catalogRules.setFolderEnable(1);
            catalogRules.setTitleClickAble(0);
            catalogRules.setChooseResource(0);
            catalogRules.setSupportExp(supports);
            com.alibaba.android.arouter.launcher.ARouter.getInstance().
                    navigation(IDalneTiaService.class).selectFiles(getFragment(), catalogRules).
                    observe(getFragment(), new Observer<List<Object>>() {
                        @Override
                        public void onChanged(@Nullable List<Object> objects) {
                            if (objects == null) return;
                            attachPresenter.sendSelectedItems(objects, AttachToolBar.this);
                        }
                    });
        } else {
            // The rules take the tool's max size, supported types and catalog info. Folders are
            // enabled and title clicks are off.
            CloudSelectRules catalogRules = new CloudSelectRules();
            catalogRules.setMaxCount(tool.getInfo().getMaxSize());
            catalogRules.setSupportExp(supports);
            catalogRules.setFolderEnable(1);
            catalogRules.setTitleClickAble(0);
            int selectSuke = tool.getInfo().getIsSelectSuke();
            // -1 and 1 both enable the option, while any other value disables it. For example, 0
            // gives 0 and -1 gives 1. The same mapping applies to resources below.
            catalogRules.setChooseSuKe(selectSuke == -1 || selectSuke == 1 ? 1 : 0);
            int selectRes = tool.getInfo().getIsSelectRes();
            catalogRules.setChooseResource(selectRes == -1 || selectRes == 1 ? 1 : 0);
            catalogRules.setSubscribeSupportExp(tool.getInfo().getCataInfoList());
            com.alibaba.android.arouter.launcher.ARouter.getInstance().
                    navigation(IDalneTiaService.class).selectFiles(getFragment(), catalogRules).
                    observe(getFragment(), new Observer<List<Object>>() {
                        @Override
                        public void onChanged(@Nullable List<Object> objects) {
                            if (objects == null) return;
                            attachPresenter.sendSelectedItems(objects, AttachToolBar.this);
                        }
                    });
        }
    }

    /**
     * A non-empty option string is handed to the web client. Otherwise a non-blank URL opens a web
     * viewer with client tools, under REQUEST_WEB_APP. With neither set, or with no info, nothing
     * happens.
     */
    private void openWebApp(BottomTool tool) {
        if (tool.getInfo() != null) {
            if (!StringUtils3.isEmpty(tool.getInfo().getOption())) {
                client.handleOption(tool.getInfo().getOption());
            } else if (!StringUtils3.isBlank(tool.getInfo().getUrl())) {
                WebViewerParams params = new WebViewerParams();
                params.setUrl(tool.getInfo().getUrl());
                params.setUseClientTool(1);
                params.setTitle(tool.getInfo().getTitle());
                params.setToolbarType(tool.getInfo().getToolbarType());
                Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", params);
                getHost().startActivityForResult(intent, REQUEST_WEB_APP);
            }
        }
    }

    /**
     * Starts audio recording with sessionId as "record_uuid" and, when info is present, the tool's
     * "from" value. The recording comes back under REQUEST_ATTACHMENT.
     */
    private void openAudioRecord(BottomTool tool) {
        Intent intent = new Intent(activity, AudioRecordActivity.class);
        Bundle bundle = new Bundle();
        if (tool.getInfo() != null) {
            bundle.putInt("from", tool.getInfo().getFrom());
        }
        bundle.putString("record_uuid", sessionId);
        intent.putExtras(bundle);
        getHost().startActivityForResult(intent, REQUEST_ATTACHMENT);
        // Passing 0 for both animations shows the recorder without a transition.
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Offers two file sources in a popup. Despite its name, the listener given to
     * setCancelListener also receives the chosen option.
     */
    private void showLocalFileDialog(BottomTool tool) {
        final PelteMexPopup popup = new PelteMexPopup();
        popup.showOptions(activity, buildLocalFileOptions());
        popup.show(contentView);
        popup.setCancelListener(new PelteMexPopup.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(String option) {
                // Options are matched by their localized strings, so these must be the same
                // resources that buildLocalFileOptions uses.
                if (StringUtils3.isEqual(option, activity.getResources().getString(com.fanzhou.R.string.pupop_window_local_file))) {
                    openFileManager();
                } else if (StringUtils3.isEqual(option, activity.getResources().getString(com.fanzhou.R.string.pc_file))) {
                    openSupportedTypes(tool);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * The list order is the order shown: the computer-file option first, then local files.
     */
    private List<String> buildLocalFileOptions() {
        List<String> options = new ArrayList<>();
        options.add(activity.getResources().getString(com.fanzhou.R.string.pc_file));
        options.add(activity.getResources().getString(com.fanzhou.R.string.pupop_window_local_file));
        return options;
    }

    /**
     * The linker's result returns under REQUEST_LINKER and is turned into a resource by
     * handleShareIntent.
     */
    private void openNoteLinker() {
        Intent linkIntent = new Intent(activity, NoteLinkerActivity.class);
        startForResult(linkIntent, REQUEST_LINKER);
    }

    /**
     * The tool's settings are not used. It always opens the standard chapter picker.
     */
    private void openChapterTool(BottomTool tool) {
        openChapterPicker();
    }

    /**
     * Routes each result by request code. Anything other than RESULT_OK is ignored, and a null
     * intent ends handling before any state changes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) return;
                selectedAlbumItems.clear();
                // optMode 1 means images were taken. Each image Uri is reduced to its
                // scheme-specific part, the text after "scheme:", which is used as the media path.
                JCameraResult result = data.getParcelableExtra("data");
                if (result != null) {
                    if (result.getOptMode() == 1) {
                        List<Uri> paths = result.getImageUris();
                        if (paths == null || paths.isEmpty()) return;
                        for (Uri uri : paths) {
                            String path = uri.getSchemeSpecificPart();
                            AlbumItem album = new AlbumItem();
                            album.setMediaPath(path);
                            selectedAlbumItems.add(album);
                        }
                        // Captured images always go through the upload list screen. Its result
                        // returns under REQUEST_IMAGES.
                        attachPresenter.startUploadList(activity, selectedAlbumItems, REQUEST_IMAGES, uploadParams, uploadConfig);
                    } else {
                        Uri uri = result.getVideoUri();
                        attachPresenter.processVideo(activity, uri, CAMERA_MODE_VIDEO, 0L, this);
                    }
                }
            }
        } else if (requestCode == REQUEST_ALBUM) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) return;
                selectedAlbumItems.clear();
                ArrayList<AlbumItem> result = (ArrayList<AlbumItem>) data.getSerializableExtra("selectedBmp");
                if (result != null && !result.isEmpty()) {
                    selectedAlbumItems.addAll(result);
                }
                // Multi-image mode goes through the upload list screen; any other mode uploads the
                // album picks directly.
                if (cameraType == CAMERA_MODE_MULTI) {
                    attachPresenter.startUploadList(activity, selectedAlbumItems, REQUEST_IMAGES, uploadParams, uploadConfig);
                } else {
                    attachPresenter.uploadAlbumImages(selectedAlbumItems, this);
                }
            }
        } else if (requestCode == REQUEST_NOTE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) return;
                // The notes are read from TempDataCache and the entry is then removed, so a later
                // pick cannot reuse it. Only Note and NoteInfo items are kept, and an empty list
                // is still forwarded.
                List<Parcelable> selectedNotes = (ArrayList<Parcelable>) TempDataCache.getInstance().get("listSelected");
                List<Note> filterdNotes = new ArrayList<>();
                TempDataCache.getInstance().remove("listSelected");
                if (selectedNotes != null && !selectedNotes.isEmpty()) {
                    for (Parcelable bean : selectedNotes) {
                        if (bean instanceof Note || bean instanceof NoteInfo) {
                            filterdNotes.add((Note) bean);
                        }
                    }
                }
                attachPresenter.sendSelectedNotes(activity, filterdNotes, this);
            }
        } else if (requestCode == REQUEST_FILE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) return;
                ArrayList fileInfos = data.getParcelableArrayListExtra("data");
                // A missing or empty file list shows a failure toast and sends nothing.
                if (fileInfos == null || fileInfos.isEmpty()) {
                    ToastUtils2.showToast(getActivity(), "选择文件失败!");
                    return;
                }
                attachPresenter.sendDalneTiaFiles(fileInfos, this);
            }
        } else if (requestCode == REQUEST_ATTACHMENT) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) return;
                if (cloudPickMode == 1) {
                    // Cloud mode reads a ThirdCloudData bundle. Otherwise the parcelable audio
                    // attachment is serialized to JSON before being sent.
                    ThirdCloudData resultData = data.getExtras().getParcelable("resultData");
                    if (resultData != null) {
                        attachPresenter.sendThirdCloudData(resultData, this);
                    }
                } else {
                    Attachment attachment = data.getParcelableExtra("attachment");
                    if (attachment != null) {
                        String attString = JsonParser.getInstance().toJson(attachment);
                        attachPresenter.sendAudioResult(attString, this);
                    }
                }
            }
        } else if (requestCode == REQUEST_GROUP) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) return;
                ArrayList list = data.getParcelableArrayListExtra("selectedItems");
                // A null list counts as size 0 and is forwarded as is. More than 10 chats shows a
                // toast and sends nothing.
                int listSize = (list == null ? 0 : list.size());
                if (listSize > 10) {
                    ToastUtils2.showToast(activity, "选择群聊数最多为10");
                } else {
                    attachPresenter.sendSelectedChats(list, this);
                }
            }
        } else if (requestCode == REQUEST_WEB_EXTRA) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) return;
                // This result and the web-app result below are both passed through to the page as
                // CLIENT_WEB_EXTRAINFO.
                String json = data.getStringExtra("value");
                sendResult("CLIENT_WEB_EXTRAINFO", json);
            }
        } else if (requestCode == REQUEST_WEB_APP) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) return;
                String json = data.getStringExtra("value");
                sendResult("CLIENT_WEB_EXTRAINFO", json);
            }
        } else if (requestCode == REQUEST_GALLERY_VIDEO) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) return;
                Uri videoUri = data.getData();
                attachPresenter.chooseVideo(activity, videoUri, this);
            }
        } else if (requestCode == REQUEST_VIDEO) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) return;
                // The recorder returns its video as a string extra, which is parsed into a Uri
                // here.
                Uri videoUri = Uri.parse(data.getStringExtra("video_uri"));
                attachPresenter.chooseVideo(activity, videoUri, this);
            }
        } else if (requestCode == REQUEST_IMAGES) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) return;
                String infoJson = data.getStringExtra("images");
                // The images JSON is sent with the current cameraType. The selection is then
                // cleared so the next album opens empty.
                attachPresenter.sendCameraResult(infoJson, cameraType, this);
                selectedAlbumItems.clear();
            }
        } else if (requestCode == REQUEST_LINKER) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) return;
                // The linker returns its share fields in the intent extras, which
                // handleShareIntent reads directly.
                handleShareIntent(data);
            }
        }
    }
}
