/*
 * Takes a JSON call from the web page that describes a course bottom tool panel, turns it into a
 * flat list of header and tool items, and shows them in a popup. A tap on an item is routed by its
 * title to a camera, album, cloud or resource picker, note chooser, chapter selector, notice
 * editor or web viewer. Picks come back either through onActivityResult, keyed by the request
 * codes below, or through callbacks registered on shared dispatchers. In both cases they are
 * forwarded to the page through the sender bridge or sendResult. The cameraMode, pickMode and
 * selectedImages fields are set when a picker opens and read again when its result returns, so a
 * pick is handled according to what was tapped.
 */
package app.chat.attach.toolbar;

import android.Manifest;
import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.Knowledge;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.ui.MyChatGroupsActivity;
import com.elnoren.mobile.dalnetia.ThirdCloudData;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.misavio.model.TaskItem;
import com.elnoren.mobile.misavio.ui.CourseChapterSelectorActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.ui.NoteLinkerActivity;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.BottomTool;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.ToolInfo;
import com.elnoren.mobile.webapp.ToolType;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.bean.CourseBottomPanel;
import com.elnoren.mobile.webapp.bean.ToolsBean;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.ui.WebClient;

import app.misavio.AppConstants;
import app.util2.Md5Utils;
import json.gson.GsonProvider;
import app.util2.CommonUtils2;
import app.course.data.CourseRepository;
import app.course.data.ResourceSelection;
import app.misavio.settings.ApiUrls;
import app.api.ApiUrls2;
import app.base2.Codes;
import app.attachment.popup.AttachmentHelper;
import app.group.dynamic.request.NoteLauncher;
import app.chat.mediapick.BaseProtocol;
import app.chat.mediapick.ChatSelectBridge;
import app.core.mobile.fanya.GroupVoiceHelper;
import app.iclass.sync.TempDataCache;
import app.chat.course.viewer.KnowledgeDispatcher;
import app.group.select.GroupSelectorHelper;
import app.course.list.ResourceManager;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import json.ExtraKeys;
import json.JsonParser;
import com.alibaba.android.arouter.launcher.ARouter;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理课程底部工具面板的协议
 */
@Protocol(name = "CLIENT_COURSE_OPTION_PANEL")
public class CourseOptionPanel extends BaseProtocol {

    /**
     * Request codes matched by the if/else chain in onActivityResult. They must stay distinct,
     * because the first branch whose code matches takes the result.
     */
    public static final int REQUEST_WEB_TOOL = 65064;
    public static final int REQUEST_WEB_APP = 65065;
    public static final int REQUEST_CAMERA = 65057;
    public static final int REQUEST_ALBUM = 65058;
    public static final int REQUEST_RESOURCE_SELECT = 65062;
    /**
     * These codes are not final. The two video codes are handed to
     * ChatSelectBridge.startVideoSelect, and REQUEST_IMAGES to startUploadList; their results
     * return under the same codes.
     */
    public static int REQUEST_PICK_VIDEO = 65072, REQUEST_RECORD_VIDEO = 65073, REQUEST_IMAGES = 65074;
    public static final int REQUEST_CLOUD_FILE = 65077;//云盘
    public static final int REQUEST_CHAT_GROUPS = 65078;//选择群聊

    public static final int REQUEST_NOTE_LINK = 65079;//笔记外链

    /**
     * REQUEST_NOTE returns one note in the "note" extra. REQUEST_NOTE_LIST returns its selection
     * through TempDataCache instead.
     */
    public static final int REQUEST_NOTE = 32803;
    public static final int REQUEST_NOTE_LIST = 32804;
    /**
     * IMAGE_MODE is compared with cameraMode, and VIDEO_MODE is passed to processVideo.
     * selectedCount is static, so all instances share it; openCamera allows 9 minus it, for
     * example 9 - 2 = 7 images.
     */
    public static int IMAGE_MODE = 3, VIDEO_MODE = 7, selectedCount;

    /**
     * Replaced on each showPanel call, so a call with show other than 1 dismisses only the most
     * recent popup.
     */
    public GroupVoiceHelper toolsPopup;
    /**
     * The album limit is 1 unless cameraMode equals IMAGE_MODE (3), in which case it is
     * maxImageCount (9).
     */
    public int singleImageSize = 1;
    public int maxImageCount = 9;
    /**
     * Passed to the album as "selectedBmp". It is cleared on each onCall, on camera and album
     * results, and after an upload result under REQUEST_IMAGES.
     */
    public ArrayList<AlbumItem> selectedImages = new ArrayList<AlbumItem>();
    /**
     * Read under REQUEST_CLOUD_FILE: value 1 reads a ThirdCloudData, any other value reads an
     * Attachment.
     */
    public int pickMode = 0;//选择文件类型，本地还是云盘
    /**
     * When true, and no voice call is active, the camera is opened with a restricting cameraId and
     * a message.
     */
    public boolean isRecording;  //录音未结束
    /**
     * Copied from the tapped item's info before the camera or album opens, and read again when
     * their results return.
     */
    public int cameraMode;

    /**
     * Registered on the ResourceManager singleton by both resource selectors. Chosen resources
     * reach the page through this callback rather than through onActivityResult.
     */
    public ResourceManager.ResourceCallback resourceCallback = new ResourceManager.ResourceCallback() {
        @Override
        public void onResourcesSelected(List<Resource> lists) {
            sender.sendSelectedResources(lists, CourseOptionPanel.this);
        }
    };

    public CourseOptionPanel(Activity activity, WebClient jsCaller) {
        super(activity, jsCaller);
    }

    /**
     * Empty input is ignored. Parse or display errors are only printed, so malformed JSON leaves
     * any shown popup as it is, but selectedImages has already been cleared by then.
     */
    @Override
    public void onCall(String json) {
        if (StringUtils3.isEmpty(json))
            return;
        // Cleared before parsing so that a freshly opened panel does not carry earlier image picks
        // into the album.
        selectedImages.clear();

        try {
            CourseBottomPanel mCourseBottomPanel = GsonProvider.fromJson(json, CourseBottomPanel.class);
            int show = mCourseBottomPanel.getShow();
            // Any show value other than 1, including 0, dismisses the current popup if there is
            // one.
            if (show == 1) {
                showPanel(show, mCourseBottomPanel);
            } else {
                if (toolsPopup != null)
                    toolsPopup.dismiss();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the items first and returns without touching toolsPopup if there are none. Otherwise
     * it creates a new popup and wires its menu button to openMenuOption and its item taps to
     * dispatchTool.
     */
    public void showPanel(int show, CourseBottomPanel mCourseBottomPanel) {
        List<ToolsBean> toolsBeanList = new ArrayList<>();
        List<TaskItem> mCommonPanelDataList = buildTaskItems(mCourseBottomPanel);
        if (mCommonPanelDataList == null || mCommonPanelDataList.isEmpty()) {
            return;
        }
        toolsPopup = new GroupVoiceHelper();
        // contentView comes from the base protocol. If it is null, the new popup is kept and its
        // listener set, but it is never shown.
        if (contentView != null) {
            toolsPopup.show(activity, mCommonPanelDataList, contentView);
        }
        toolsPopup.setToolListener(new GroupVoiceHelper.ToolListener() {
            @Override
            public void onDismiss() {

            }

            @Override
            public void onMenuClick() {
                openMenuPanel(CourseOptionPanel.this, mCourseBottomPanel);
            }

            @Override
            public void onItemClick(TaskItem item) {
                dispatchTool(item);
            }
        });
    }

    /**
     * Flattens the panel description: each ToolsBean adds a header item followed by its sub tools
     * as ITEM_COMMON_PANEL items. For example, tools A(x, y) and B(z) give [A, x, y, B, z]. A null
     * or empty tool list yields an empty list.
     */
    private List<TaskItem> buildTaskItems(CourseBottomPanel mCourseBottomPanel) {
        List<TaskItem> items = new ArrayList<>();
        if (mCourseBottomPanel.getTools() == null || mCourseBottomPanel.getTools().isEmpty()) {
            return items;
        }
        for (ToolsBean bean : mCourseBottomPanel.getTools()) {
            TaskItem parentItem;
            // Only the first bean can become an ITEM_LABEL_1 header, and only when the menu button
            // exists with show 1. That header carries the button's icon and option in a new
            // ToolInfo.
            if (mCourseBottomPanel.getTools().indexOf(bean) == 0
                    && mCourseBottomPanel.getMenuButton() != null
                    && mCourseBottomPanel.getMenuButton().getShow() == 1) {
                ToolInfo info = new ToolInfo();
                info.setLogo(mCourseBottomPanel.getMenuButton().getIcon());
                info.setOption(mCourseBottomPanel.getMenuButton().getOption());
                // When reached from onCall, the panel's show value is always 1.
                info.setShow(mCourseBottomPanel.getShow());
                parentItem = new TaskItem(bean.getTitle(),
                        TaskItem.ItemType.ITEM_LABEL_1.ordinal(),
                        info);
            } else {
                // Other headers carry no info, so dispatchTool branches that read getInfo must not
                // receive them.
                parentItem = new TaskItem(bean.getTitle(),
                        TaskItem.ItemType.ITEM_LABEL_2.ordinal(),
                        null);
            }

            items.add(parentItem);
            // A bean without sub tools still contributes its header item.
            if (bean.getSubTools() == null || bean.getSubTools().isEmpty())
                continue;
            for (BottomTool subTool : bean.getSubTools()) {
                TaskItem subItem = new TaskItem(subTool.getName(),
                        TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                        subTool.getInfo());
                items.add(subItem);
            }
        }
        return items;
    }

    /**
     * Matches the item title against ToolType enum names. A title that matches no branch is
     * ignored.
     */
    private void dispatchTool(TaskItem subTool) {
        if (StringUtils3.isEqual(subTool.getTitle(), ToolType.cx_camera.name())) {
            // The camera value is stored before the permission request, because onActivityResult
            // later passes cameraMode with the uploaded images.
            cameraMode = subTool.getInfo().getCamera();
            requestCameraPermission();
        } else if (StringUtils3.isEqual(subTool.getTitle(), ToolType.cx_image.name())) {
            cameraMode = subTool.getInfo().getCamera();
            openAlbum();
        } else if (StringUtils3.isEqual(subTool.getTitle(), ToolType.cx_cloud.name())) {
            openDalneTia(subTool);
        } else if (StringUtils3.isEqual(subTool.getTitle(), ToolType.cx_video.name())) {
            // The bridge receives both codes; picked and recorded videos come back under
            // REQUEST_PICK_VIDEO and REQUEST_RECORD_VIDEO respectively.
            ChatSelectBridge.startVideoSelect(activity, REQUEST_PICK_VIDEO, REQUEST_RECORD_VIDEO);
        } else if (StringUtils3.isEqual(subTool.getTitle(), ToolType.cx_subscribe.name())) {
            openResourceSelector();
        } else if (StringUtils3.isEqual(subTool.getTitle(), ToolType.cx_note.name())) {
            openNoteSelector();
        } else if (StringUtils3.isEqual(subTool.getTitle(), ToolType.cx_copy_link.name())) {
            openNoteLinker();
        } else if (StringUtils3.isEqual(subTool.getTitle(), ToolType.cx_chapter.name())) {
            openChapterSelector(subTool);
        } else if (StringUtils3.isEqual(subTool.getTitle(), ToolType.cx_clazz_notice.name())) {
            openNoticeEditor(subTool);
        } else if (StringUtils3.isEqual(subTool.getTitle(), ToolType.cx_course_resource.name())) {
            openCourseMaterial(subTool);
        } else if (StringUtils3.isEqual(subTool.getTitle(), ToolType.cx_web.name())) {
            // A web tool whose info title equals the localized attach_resource string opens the
            // teaching resource library. Any other web tool opens its own URL or option.
            if (subTool.getInfo() != null
                    && StringUtils3.isEqual(subTool.getInfo().getTitle(), activity.getString(R.string.attach_resource))) {
                openResourceWeb();
            } else {
                openWebItem(subTool);
            }
        } else if (StringUtils3.isEqual(subTool.getTitle(), ToolType.cx_custom_option.name())) {
            // Hands the tool's option string to the web client. This requires non-null info.
            webClient.handleOption(subTool.getInfo().getOption());
        }
    }

    /**
     * Acts only when the panel and menu button exist, the button's show is 1 and its option is not
     * blank. Otherwise nothing happens.
     */
    private void openMenuOption(CourseBottomPanel mCourseBottomPanel) {
        if (mCourseBottomPanel != null && mCourseBottomPanel.getMenuButton() != null) {
            if (mCourseBottomPanel.getMenuButton().getShow() == 1) {
                //菜单可以显示
                if (!StringUtils3.isBlank(mCourseBottomPanel.getMenuButton().getOption())) {
                    //具体执行的动作
                    webClient.handleOption(mCourseBottomPanel.getMenuButton().getOption());
                }
            }
        }
    }

    /**
     * Builds a one-element class list from the item's course and class ids and names and passes it
     * in an "args" bundle. Started without a request code, so no result is handled here.
     */
    private void openNoticeEditor(TaskItem subTool) {
        Intent intent = new Intent(activity, CreateNoticeEditorActivity.class);
        Bundle bd = new Bundle();
        ArrayList<Clazz> clazzList = new ArrayList<>();
        Course course = new Course();
        course.id = subTool.getInfo().getCourseId();
        course.name = subTool.getInfo().getCourseName();

        Clazz clazz = new Clazz();
        clazz.name = subTool.getInfo().getClazzName();
        clazz.id = subTool.getInfo().getClazzId();
        clazz.course = course;
        clazzList.add(clazz);
        bd.putSerializable("clazzList", clazzList);
        //直接传一个课课的courseid
        bd.putString("courseid", course.id);
        bd.putString("courseName", course.name);
        bd.putInt("mFrom", 1);
        bd.putString("clazzId", clazz.id);
        // isMirror is read from the Course just created, so it carries that field's initial value
        // rather than data from the item.
        bd.putInt("isMirror", course.isMirror);
        intent.putExtra("args", bd);
        activity.startActivity(intent);
    }

    /**
     * 笔记外链
     */
    private void openNoteLinker() {
        // The linker's result returns under REQUEST_NOTE_LINK and is turned into a web resource by
        // shareToResource.
        startForResult(new Intent(activity, NoteLinkerActivity.class), REQUEST_NOTE_LINK);
    }

    /**
     * A null info is ignored. A non-blank option is handed to the web client instead of opening a
     * page, and an empty URL is ignored. Otherwise the page opens and its "value" result returns
     * under REQUEST_WEB_APP.
     */
    private void openWebItem(TaskItem subTool) {
        if (subTool.getInfo() == null) return;
        if (!StringUtils3.isBlank(subTool.getInfo().getOption())) {
            webClient.handleOption(subTool.getInfo().getOption());
            return;
        }
        if (StringUtils3.isEmpty(subTool.getInfo().getUrl())) return;
        WebViewerParams params = new WebViewerParams();
        params.setUrl(subTool.getInfo().getUrl());
        // toolbarType 0 turns the client toolbar off; any other value turns it on. For example, 2
        // gives useClientTool 1 and toolbarType 2.
        if (subTool.getInfo().getToolbarType() == 0) {
            params.setUseClientTool(0);
        } else {
            params.setUseClientTool(1);
        }
        params.setToolbarType(subTool.getInfo().getToolbarType());
        params.setTitle(subTool.getInfo().getTitle());
        Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        getHost().startActivityForResult(intent, REQUEST_WEB_APP);
    }

    /**
     * 相机拍照上传图片及视频
     */
    private void openCamera() {
        String sdState = Environment.getExternalStorageState();
        // Without mounted external storage, the user gets a toast and the camera is not opened.
        if (!sdState.equals(Environment.MEDIA_MOUNTED)) {
            ToastUtils2.show(activity, com.fanzhou.R.string.msg_no_sdcard);
            return;
        }
        // Makes sure the capture folder under the app base directory exists before the camera
        // writes to it.
        File captureFile = new File(AppConstants.baseDir + "/topicimg/");
        if (!captureFile.exists()) {
            captureFile.mkdirs();
        }
        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        builder.maxImage(9 - selectedCount);
        builder.videoNeedCompress(true);
        // An active voice call takes precedence over recording. Both set the same cameraId value
        // and only the message differs.
        if (VoiceCallManager.isInCall()) {
            builder.cameraId(257);
            builder.singleOptMessage("正在语音通话，请稍后再试");
        } else if (isRecording) {
            builder.cameraId(257);
            builder.singleOptMessage("正在录音，请稍后再试");
        }
        // The camera result returns under REQUEST_CAMERA with a JCameraResult in the "data" extra.
        JCameraActivity.start2(activity, builder.build(), REQUEST_CAMERA);
    }

    /**
     * 打开资源网页
     */
    private void openResourceWeb() {
        // Passes the URL and the toolbar flag as separate extras instead of WebViewerParams, but
        // uses the same REQUEST_WEB_APP result path.
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("url", ApiUrls2.getTeachingResourceLibraryUrl());
        intent.putExtra("useClientTool", 1);
        getHost().startActivityForResult(intent, REQUEST_WEB_APP);
    }

    /**
     * 打开自定义工具
     *
     * @param subTool
     */
    private void openWebTool(BottomTool subTool) {
        // Reads its maximum from subTool's info, so info must be non-null. A limit of 0 is
        // replaced by 10 and written back into the tool's info, so later reads of that info also
        // see 10.
        WebViewerParams params = new WebViewerParams();
        if (subTool.getInfo().getMaxSelectLimitCount() == 0) {
            subTool.getInfo().setMaxSelectLimitCount(10);
        }

        params.setUrl(ApiUrls2.buildUrl((String) null, subTool.getInfo().getMaxSelectLimitCount()));
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        // The page's "value" result returns under REQUEST_WEB_TOOL and is forwarded as
        // CLIENT_WEB_EXTRAINFO.
        getHost().startActivityForResult(intent, REQUEST_WEB_TOOL);
    }

    /***
     * 打开手机图片库
     */
    private void openAlbum() {
        Intent intent = new Intent();
        intent.setClass(activity, AlbumActivity.class);
        intent.putExtra("selectedBmp", selectedImages);
        intent.putExtra(ExtraKeys.EXTRA_SELECT_MODE, 1);
        // For example, cameraMode 3 allows 9 images; any other mode allows 1.
        int size = singleImageSize;
        if (cameraMode == IMAGE_MODE) {
            size = maxImageCount;
        }
        intent.putExtra("imgMaxSize", size);

        getHost().startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * 打开添加附件页面
     *
     * @param subTool
     */
    private void openDalneTia(TaskItem subTool) {
        // A zero maximum in the item's info is replaced by 10 in place, before the rules are
        // built.
        if (subTool.getInfo() != null && subTool.getInfo().getMaxSize() == 0)
            subTool.getInfo().setMaxSize(10);
        CloudSelectRules mCloudSelectRules = new CloudSelectRules();
        // Without info, fixed rules are used: up to 10 items, folders enabled, title not
        // clickable, no extension filter, resource choice on, and a fixed list of catalogue ids.
        if (subTool.getInfo() == null) {

            mCloudSelectRules.setMaxCount(10);
            mCloudSelectRules.setFolderEnable(1);
            mCloudSelectRules.setTitleClickAble(0);
            mCloudSelectRules.setSupportExp(new ArrayList<>());
            mCloudSelectRules.setChooseResource(1);
            List<String> subscribeSupportExp = new ArrayList<>();
            subscribeSupportExp.add("100000001");
            subscribeSupportExp.add("100000006");
            subscribeSupportExp.add("100000017");
            subscribeSupportExp.add("100000019");
            subscribeSupportExp.add("100000020");
            subscribeSupportExp.add("100000021");
            subscribeSupportExp.add("100000015");
            subscribeSupportExp.add("100000028");
            subscribeSupportExp.add("100000022");
            subscribeSupportExp.add("100000026");
            mCloudSelectRules.setSubscribeSupportExp(subscribeSupportExp);
            // The service returns an observable result bound to the host activity's lifecycle.
            // Only a non-null list of picks is forwarded to the page.
            ARouter.getInstance()
                    .navigation(IDalneTiaService.class)
                    .selectFiles(getHost().getActivity(), mCloudSelectRules)
                    .observe(getHost().getActivity(), new Observer<List<Object>>() {
                        @Override
                        public void onChanged(@Nullable List<Object> objects) {
                            if (objects != null) {
                                sender.sendSelectedItems(objects, CourseOptionPanel.this);
                            }
                        }
                    });
        } else {
            // Because of the replacement above, the maximum here is never 0 when it is read, so
            // the item's own limit is used.
            if (subTool.getInfo().getMaxSize() == 0)
                mCloudSelectRules.setMaxCount(10);
            else
                mCloudSelectRules.setMaxCount(subTool.getInfo().getMaxSize());
            // The item's catalogue list is used when it is non-empty; otherwise the selector's
            // special chapter types apply.
            if (CommonUtils2.isNotEmpty(subTool.getInfo().getCataInfoList())) {
                mCloudSelectRules.setSubscribeSupportExp(subTool.getInfo().getCataInfoList());
            } else {
                mCloudSelectRules.setSubscribeSupportExp(ResourceSelectorFragment.getSpecialChapterTypes());
            }
            if (CommonUtils2.isNotEmpty(subTool.getInfo().getSupports())) {
                mCloudSelectRules.setSupportExp(subTool.getInfo().getSupports());
            } else {
                mCloudSelectRules.setSupportExp(new ArrayList<>());
            }
            // Both flags treat -1 and 1 as on and every other value as off. For example,
            // isSelectSuke 0 gives 0 and -1 gives 1.
            mCloudSelectRules.setChooseSuKe(
                    subTool.getInfo().getIsSelectSuke() == -1
                            || subTool.getInfo().getIsSelectSuke() == 1 ? 1 : 0);
            mCloudSelectRules.setChooseResource(
                    subTool.getInfo().getIsSelectRes() == -1
                            || subTool.getInfo().getIsSelectRes() == 1 ? 1 : 0);
            mCloudSelectRules.setFolderEnable(1);
            mCloudSelectRules.setTitleClickAble(0);
            ARouter.getInstance()
                    .navigation(IDalneTiaService.class)
                    .selectFiles(getHost().getActivity(), mCloudSelectRules)
                    .observe(getHost().getActivity(), new Observer<List<Object>>() {
                        @Override
                        public void onChanged(@Nullable List<Object> objects) {
                            if (objects != null) {
                                sender.sendSelectedItems(objects, CourseOptionPanel.this);
                            }
                        }
                    });
        }
    }

    /***
     * 打开选择笔记页面
     */
    private void openNoteSelector() {
        // Passes the notes currently held by noteHelper. One note returns under REQUEST_NOTE and
        // several return under REQUEST_NOTE_LIST.
        NoteLauncher.choosePicturesLimited(activity, null, REQUEST_NOTE, REQUEST_NOTE_LIST,
                noteHelper.getParcelableItems(), Codes.CODE_32);
    }

    /**
     * 打开资源选择页面
     */
    private void openResourceSelector() {
        // Limited to 20 picks. onActivityResult has no branch for REQUEST_RESOURCE_SELECT, so
        // picks arrive through resourceCallback, which is registered even if no intent was built.
        Intent intent = ResourceSelectorFragment.createIntentWithLimit(activity,
                ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(),
                false,
                20);
        if (intent != null) {
            startForResult(intent, REQUEST_RESOURCE_SELECT);
        }
        ResourceManager.getInstance().setCallback(resourceCallback);
    }

    /**
     * Opens a selector limited to two catalogue ids without a request code. Its picks reach the
     * page only through resourceCallback, which is set before launch.
     */
    public void openResourcePicker() {
        List<String> sporterId = new ArrayList<>();
        sporterId.add("100000001");
        sporterId.add("100000017");
        Intent intent = ResourceSelectorFragment.createIntentWithLists(
                activity,
                ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(),
                false,
                sporterId,
                null,
                0,
                false);
        ResourceManager.getInstance().setCallback(resourceCallback);
        activity.startActivity(intent);
    }

    /**
     * onGroupsSelected forwards every group. onSelectionResult forwards only a non-empty class
     * list and drops colleagues, courses and departments.
     */
    public GroupSelectorHelper.GroupSelectionCallback groupCallback = new GroupSelectorHelper.GroupSelectionCallback() {
        @Override
        public void onGroupsSelected(List<Group> groups) {
            sender.sendSelectedGroups(groups, CourseOptionPanel.this);
        }

        @Override
        public void onSelectionResult(List<Group> classes, List<Topic> colleagues,
                                       List<TopicFolder> courses, List<Group> departments) {
            if (classes != null && classes.size() > 0) {
                sender.sendSelectedGroups(classes, CourseOptionPanel.this);
            }
        }
    };

    /**
     * The single outlet through which picks of every kind are sent back to the page, with this
     * protocol passed as the reply target.
     */
    public ChatSelectBridge sender = new ChatSelectBridge();

    public static ChatSelectBridge getSender(CourseOptionPanel optionPanel) {
        return optionPanel.sender;
    }

    /**
     * Field initializers run after the BaseProtocol constructor, so this sees whatever activity
     * that constructor stored.
     */
    public AttachmentHelper noteHelper = new AttachmentHelper(activity);

    private void openCourseMaterial(TaskItem subTool) {

        // Opens the course folder list for the item's course id and name. Picked resources come
        // back through the callback rather than onActivityResult.
        ResourceSelection.startFolderListForResult(activity, "0",
                subTool.getInfo().getCourseId(),
                subTool.getInfo().getCourseName(),
                true,
                "资料",
                0,
                36865,
                false,
                34406, 0,
                new ResourceSelection.ResultCallback2() {
                    @Override
                    public void onResult(List<Resource> resources) {
                        sender.sendSelectedResources(resources, CourseOptionPanel.this);
                    }
                });
    }

    /**
     * The maximum is passed only when info exists. The result under REQUEST_CHAT_GROUPS is
     * rejected if it holds more than 10 chats.
     */
    private void openChatGroups(BottomTool subTool) {
        Intent intent = new Intent(activity, MyChatGroupsActivity.class);
        intent.putExtra(Codes.EXTRA_FROM, Codes.CODE_15);
        intent.putExtra("choiceModel", true);
        if (subTool.getInfo() != null) {
            intent.putExtra("maxcount", subTool.getInfo().getMaxSelectLimitCount());
        }
        startForResult(intent, REQUEST_CHAT_GROUPS);
    }

    /**
     * Builds a Course from the item's id and name, copies its basic fields through
     * CourseRepository, and opens the selector without a request code. The chosen chapters arrive
     * through the KnowledgeDispatcher callback registered right after.
     */
    public void openChapterSelector(TaskItem item) {
        Course course = new Course();
        course.name = item.getInfo().getCourseName();
        course.id = item.getInfo().getCourseId();
        Course mCourse = CourseRepository.copyCourseBasic(course);
        Bundle mBundle = new Bundle();
        Intent intent = new Intent(activity, CourseChapterSelectorActivity.class);
        mBundle.putParcelable("course", mCourse);
        intent.putExtras(mBundle);
        getHost().getActivity().startActivity(intent);
        // 章节选择
        KnowledgeDispatcher.getInstance().setCallback(new KnowledgeDispatcher.KnowledgeCallback() {

            @Override
            public void onSelected(Course course, ArrayList<Knowledge> knowledgeList) {
                sendChapterList(course, knowledgeList);
            }
        });
    }


    /**
     * 回传所选章节信息
     *
     * @param course
     * @param knowledgeList
     */
    private void sendChapterList(Course course, ArrayList<Knowledge> knowledgeList) {
        // Builds a course object holding id, imageurl, name and chapterList, where each chapter
        // has id, name, label, a knowledge card URL and layer. The whole object is stringified and
        // stored as a string under "selectInfo", then sent as CLIENT_LESSON_CHOOSECHPATER.
        try {
            JSONObject joCourse = new JSONObject();
            JSONObject data = new JSONObject();
            // JSONObject.put with a null value removes the key, so a null imageurl or name is
            // simply absent from the output.
            joCourse.put("id", course.id);
            joCourse.put("imageurl", course.imageurl);
            joCourse.put("name", course.name);

            JSONArray jaKnowledges = new JSONArray();

            // A null or empty list still sends the course, with an empty chapterList.
            if (knowledgeList != null && !knowledgeList.isEmpty()) {
                for (Knowledge knowledge : knowledgeList) {
                    JSONObject joKnowledge = new JSONObject();
                    String url = ApiUrls.knowledgeCardsUrl(
                            "", course.id, knowledge.id, 0, 1, "false", "");
                    joKnowledge.put("id", knowledge.id);
                    joKnowledge.put("name", knowledge.name);
                    joKnowledge.put("label", knowledge.label);
                    joKnowledge.put("url", url);
                    joKnowledge.put("layer", knowledge.layer);
                    jaKnowledges.put(joKnowledge);
                }
            }

            joCourse.put("chapterList", jaKnowledges);

            data.put("selectInfo", joCourse.toString());
            sendResult("CLIENT_LESSON_CHOOSECHPATER", data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the callback before launching, so the picks are delivered to groupCallback.
     */
    private void openGroupPicker(BottomTool subTool) {
        GroupSelectorHelper.getInstance().setGroupCallback(groupCallback);
        GroupSelectorHelper.startChoice(activity, null, subTool.getInfo().getMaxSelectLimitCount());
    }

    private void requestCameraPermission() {
        // Casts the host activity to FragmentActivity. RxPermissions emits true only when both
        // storage and camera permissions are granted.
        RxPermissions mPermissionRequester = new RxPermissions((FragmentActivity) getActivity());
        mPermissionRequester.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .subscribe((Consumer<Boolean>) granted -> {
                    if (granted) {
                        openCamera();
                    } else {
                        ToastUtils2.showToast(getActivity(), com.fanzhou.R.string.fz_permission_camera_write_external_storage);
                    }
                });
    }

    /**
     * Calls the base handler first, then routes by request code. A cancelled result, or one with
     * null data, ends a branch without sending anything.
     */
    @Override
    public void onActivityResult(int req, int rst, Intent data) {
        super.onActivityResult(req, rst, data);
        if (req == REQUEST_CAMERA) {

            // Picks from earlier album selections are discarded even if the camera was cancelled.
            selectedImages.clear();
            List<AlbumItem> bmpList = new ArrayList<>();
            if (rst == Activity.RESULT_OK && data != null) {
                JCameraResult result = data.getParcelableExtra("data");
                if (result == null)
                    return;
                // Mode 1 is images: each URI's scheme-specific part becomes an album item path,
                // and the list is uploaded, with the result returning under REQUEST_IMAGES.
                // Otherwise the single video URI is processed.
                if (result.getOptMode() == 1) {
                    List<Uri> list = result.getImageUris();
                    if (list == null || list.isEmpty())
                        return;
                    String path = null;
                    for (Uri uri : list) {
                        path = uri.getSchemeSpecificPart();
                        AlbumItem item = new AlbumItem();
                        item.setMediaPath(path);
                        bmpList.add(item);
                    }
                    sender.startUploadList(activity, bmpList, REQUEST_IMAGES);
                } else {
                    Uri uri = result.getVideoUri();
                    sender.processVideo(activity, uri, VIDEO_MODE, 0L, CourseOptionPanel.this);
                }
            }
        } else if (req == REQUEST_ALBUM) {
            if (rst != Activity.RESULT_OK || data == null)
                return;
            // The album's returned list replaces the held selection. In IMAGE_MODE the images are
            // uploaded first and reported under REQUEST_IMAGES; in other modes they are sent
            // through uploadAlbumImages.
            selectedImages.clear();
            ArrayList<AlbumItem> tempImages = (ArrayList<AlbumItem>) data.getSerializableExtra("selectedBmp");
            if (tempImages != null && !tempImages.isEmpty()) {
                selectedImages.addAll(tempImages);
            }
            if (cameraMode == IMAGE_MODE) {
                sender.startUploadList(activity, selectedImages, REQUEST_IMAGES);
            } else {
                sender.uploadAlbumImages(selectedImages, CourseOptionPanel.this);
            }
        } else if (req == REQUEST_NOTE_LIST) {  //多个笔记列表
            if (rst != Activity.RESULT_OK || data == null)
                return;
            // The selection is read from TempDataCache rather than the intent, and removed at once
            // so that a later result cannot reuse it.
            ArrayList<Parcelable> objectList = (ArrayList<Parcelable>) TempDataCache.getInstance()
                    .get("listSelected");
            TempDataCache.getInstance().remove("listSelected");
            if (objectList == null || objectList.isEmpty())
                return;
            ArrayList<Note> notList = new ArrayList<>();
            for (Parcelable parcelable : objectList) {
                // Only Note and NoteInfo entries are kept; other parcelables are skipped.
                if (parcelable instanceof Note || parcelable instanceof NoteInfo) {
                    notList.add((Note) parcelable);
                }
            }
            sender.sendSelectedNotes(activity, notList, CourseOptionPanel.this);
        } else if (req == REQUEST_NOTE) {
            if (rst != Activity.RESULT_OK || data == null)
                return;
            Note note = data.getParcelableExtra("note");
            if (note != null) {
                ArrayList<Note> notes = new ArrayList<>();
                notes.add(note);
                sender.sendSelectedNotes(activity, notes, CourseOptionPanel.this);
            }
        } else if (req == REQUEST_WEB_TOOL) {
            // Web tool and web app results are handled the same way: the "value" string is
            // forwarded as CLIENT_WEB_EXTRAINFO.
            if (rst != Activity.RESULT_OK || data == null)
                return;
            String result = data.getStringExtra("value");
            sendResult("CLIENT_WEB_EXTRAINFO", result);
        } else if (req == REQUEST_WEB_APP) {
            if (rst != Activity.RESULT_OK || data == null)
                return;
            String result = data.getStringExtra("value");
            sendResult("CLIENT_WEB_EXTRAINFO", result);
        } else if (req == REQUEST_PICK_VIDEO) {
            if (rst != Activity.RESULT_OK || data == null) {
                return;
            }
            // A picked video arrives as the intent data. A recorded one arrives as a "video_uri"
            // string that is parsed here.
            Uri uri = data.getData();
            sender.chooseVideo(activity, uri, CourseOptionPanel.this);
        } else if (req == REQUEST_RECORD_VIDEO) {
            if (rst != Activity.RESULT_OK || data == null) {
                return;
            }
            Uri uri = Uri.parse(data.getStringExtra("video_uri"));
            sender.chooseVideo(activity, uri, CourseOptionPanel.this);
        } else if (req == REQUEST_IMAGES) {
            if (rst != Activity.RESULT_OK || data == null) {
                return;
            }
            // Sends the uploaded images JSON with the current cameraMode, then clears
            // selectedImages so the next album opens empty.
            String images = data.getStringExtra("images");
            sender.sendCameraResult(images, cameraMode, CourseOptionPanel.this);
            selectedImages.clear();
        } else if (req == REQUEST_CLOUD_FILE) {
            if (rst != Activity.RESULT_OK || data == null) {
                return;
            }
            if (pickMode == 1) {
                ThirdCloudData result = (ThirdCloudData) data.getExtras().getParcelable("resultData");
                if (result == null)
                    return;
                sender.sendThirdCloudData(result, CourseOptionPanel.this);
            } else {
                Attachment att = data.getParcelableExtra("attachment");
                if (att == null) {
                    return;
                }
                // The attachment is serialized to JSON before it is passed to the bridge.
                String attJson = JsonParser.getInstance().toJson(att);
                sender.sendAudioResult(attJson, CourseOptionPanel.this);
            }
        } else if (req == REQUEST_CHAT_GROUPS) {
            if (rst != Activity.RESULT_OK || data == null) {
                return;
            }
            ArrayList selectedItems = data.getParcelableArrayListExtra("selectedItems");
            // A null list counts as 0. For example, 11 chats are rejected with a toast and 10 are
            // sent.
            int size = selectedItems == null ? 0 : selectedItems.size();
            if (size > 10) {
                ToastUtils2.showMessage(activity, "选择群聊数最多为" + 10);
                return;
            }
            sender.sendSelectedChats(selectedItems, CourseOptionPanel.this);
        } else if (req == REQUEST_NOTE_LINK) {
            if (rst != Activity.RESULT_OK || data == null)
                return;
            shareToResource(data);
        }
    }

    /**
     * Wraps the linker's title, text, image and URL as a web resource in a fixed catalogue and
     * sends it as a one-item resource list.
     */
    private void shareToResource(Intent data) {
        String title = data.getStringExtra("title");
        String desc = data.getStringExtra("text");
        String logo = data.getStringExtra("img");
        String url = data.getStringExtra("linker_url");
        ResWeb res = new ResWeb();
        // Appending "" turns a null extra into the text "null" rather than null.
        res.setResTitle(title + "");
        res.setResContent(desc + "");
        res.setResLogo(logo + "");
        res.setResUrl(url + "");
        res.setToolbarType(2);
        Resource resource = new Resource();
        resource.setCataid("100000015");
        if (url.lastIndexOf("/") == (url.length() - 1))
            resource.setKey(Md5Utils.md5Hex(url.substring(0, url.length() - 1)));
        else
            resource.setKey(Md5Utils.md5Hex(url));
        resource.setContent(JsonParser.getInstance().toJson(res, ResWeb.class));
        List<Resource> resourceList = new ArrayList<>();
        resourceList.add(resource);
        sender.sendSelectedResources(resourceList, CourseOptionPanel.this);
    }


    /**
     * Static entry points that let other code drive the private menu, dispatch and chapter-sending
     * methods of a given panel.
     */
    public static void openMenuPanel(CourseOptionPanel optionPanel, CourseBottomPanel panel) {
        optionPanel.openMenuOption(panel);
    }

    public static void handleTaskItem(CourseOptionPanel optionPanel, TaskItem item) {
        optionPanel.dispatchTool(item);
    }

    public static void showChapters(CourseOptionPanel optionPanel,
                                    Course mCourse, ArrayList<Knowledge> list) {
        optionPanel.sendChapterList(mCourse, list);
    }
}
