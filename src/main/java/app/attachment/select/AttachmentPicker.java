/*
 * Turns a label picked from an attachment panel into the launch of one picker screen, such as
 * album, camera, notes, local or cloud files, links, micro-courses or resource libraries. It then
 * gathers what the user picked and converts it into a list of Resource objects serialized as JSON.
 * Picks arrive by four paths: onActivityResult (which the host fragment must forward here), the
 * ResourceManager callback, the cloud-drive LiveData observer, and JsonFileHandler for processed
 * videos. Each path ends in sendSelectedInfo, which wraps the JSON and hands it to addToCollection
 * for an asynchronous POST. After the server answers, addToCollection shows a toast and notifies
 * the optional PanelCallback. selectedAlbumItems is shared between the album launcher and the
 * camera and upload branches.
 */
package app.attachment.select;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import json.ExtraKeys;
import json.JsonParser;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.misavio.ServerUrls;
import app.util2.Md5Utils;
import app.log.Logger;
import app.network.ApiClients;
import app.lifecycle.FragmentLauncher;
import app.api.ApiUrls2;
import app.base2.Codes;
import app.peltemex.PelteMexPopup;
import app.iclass.sync.TempDataCache;
import app.forward.ForwardBuilder;
import app.chat.mediapick.ChatSelectBridge;
import course.api.CourseApi;
import app.note.detail2.MicroCourseListFragment;
import app.note.detail2.NoteListFragment;
import app.course.list.ResourceManager;
import app.media.ListUtils;
import app.voice.AudioRecordManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.dalnetia.ui.FileManagerActivity;
import com.elnoren.mobile.dalnetia.ui.UploadListActivity;
import com.elnoren.mobile.forward.ForwardHeader;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.ui.NoteLinkerActivity;
import com.elnoren.mobile.note.ui.VideoSelectActivity;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.R;
import com.fanzhou.common.AlbumItem;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AttachmentPicker {

    /**
     * Used as the log tag for every Logger.error call in this class, including those made from the
     * inner JsonFileHandler through getEmpty().
     */
    public static final String EMPTY = "";

    /**
     * baseUrl is used twice: to build the course search URL in openCourseResources, and as the
     * first argument of forwardDataSimple in addToCollection.
     */
    public   String baseUrl;
    public   Fragment fragment;
    /**
     * Sent with every forwarded selection in addToCollection, so all picks land in this folder.
     */
    public   String folderId;
    public   String targetId;
    /**
     * URL-encoded as UTF-8 before it is put into the course resource search URL.
     */
    public   final String name;
    /**
     * Optional. notifyPanelListener skips the call while this is null.
     */
    public PanelCallback panelCallback;
    public ForwardBuilder resourceConverter;
    /**
     * Starts the upload screen for camera photos and processes picked videos, reporting back
     * through jsonFileHandler.
     */
    public ChatSelectBridge mediaPicker;
    public JsonFileHandler jsonFileHandler;

    /**
     * onActivityResult dispatches on these codes, so each must stay distinct. REQUEST_VIDEO is not
     * started by any launcher here; startVideoSelect takes its code from the caller.
     */
    public static final int REQUEST_CAMERA = 0xFE21;          // 拍照
    public static final int REQUEST_ALBUM = 0xFE22;           // 相册
    public static final int REQUEST_NOTE = 0xFE25;            // 笔记
    public static final int REQUEST_VIDEO = 0xFE31;           // 视频
    public static final int REQUEST_ALBUM_RESULT = 0xFE32;    // 照片上传结果
    public static final int REQUEST_FILE = 0xFE34;            // 文件
    public static final int REQUEST_LINKER = 0xFE35;
    public static final int REQUEST_RES_LIB = 0xFE36;         // 课程资源库
    public static final int REQUEST_MICRO_COURSE = 0xFE37;
    /**
     * Equals the literal imgMaxSize of 9 that openAlbum passes to the album screen.
     */
    public static final int MAX_IMAGE_COUNT = 9;              // 最大可选照片数量

    /**
     * Passed to the album screen as the preselection. It is cleared and refilled from camera URIs
     * before upload, and cleared again when upload results come back.
     */
    public ArrayList<AlbumItem> selectedAlbumItems = new ArrayList<>();

    public String label;

    public File cacheFile;

    /**
     * The fragment must be attached while any method runs, because they call getContext, getString
     * and startActivityForResult on it.
     */
    public AttachmentPicker(Fragment fragment, String baseUrl, String name, String folderId,String targetId) {
        this.fragment = fragment;
        this.baseUrl = baseUrl;
        this.name = name;
        this.folderId = folderId;
        this.targetId = targetId;
        this.resourceConverter = ForwardBuilder.getInstance();
        this.mediaPicker = new ChatSelectBridge();
        this.jsonFileHandler = new JsonFileHandler();
    }

    /**
     * Order here is the order shown in the popup. showFileSourcePopup matches the tapped entry by
     * its text, not by its position.
     */
    private List<String> getPopupItems() {
        List<String> items = new ArrayList<>();
        items.add(fragment.getResources().getString(R.string.pc_file));
        items.add(fragment.getResources().getString(R.string.pupop_window_local_file));
        return items;
    }

    /**
     * Started without a result, so nothing picked on this web page flows back through this class.
     */
    private void openDefaultWebViewer() {

        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUrl(ApiUrls2.buildUrl((String) null, 50));
        webViewerParams.setUseClientTool(0);
        webViewerParams.setToolbarType(0);

        Intent intent = new Intent(fragment.getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webViewerParams);

        fragment.startActivity(intent);
    }

    /**
     * Results come back through the LiveData returned by the cloud service. Observing with the
     * fragment as lifecycle owner ties delivery to the fragment's lifecycle. The rules allow up to
     * 50 items and enable folders, resources and the SuKe option.
     */
    private void openDalneTia() {
        CloudSelectRules cloudSelectRules = new CloudSelectRules();
        cloudSelectRules.setMaxCount(50);
        cloudSelectRules.setFolderEnable(1);
        cloudSelectRules.setTitleClickAble(0);
        cloudSelectRules.setChooseResource(1);
        cloudSelectRules.setChooseSuKe(1);
        cloudSelectRules.setSubscribeSupportExp(createPlaceholderList());
        cloudSelectRules.setSupportExp(new ArrayList<>());
        ARouter.getInstance().navigation(IDalneTiaService.class).selectFiles(fragment, cloudSelectRules).observe(fragment, new Observer<List<Object>>() {
                    @Override
                    public void onChanged(@Nullable List<Object> objects) {
                        // A null or empty emission is ignored. Other non-empty emissions are
                        // always forwarded, even if no element matches either type, in which case
                        // an empty JSON array is sent.
                        if (objects != null && !objects.isEmpty()) {
                            List<Resource> resourcesList = new ArrayList<Resource>();
                            for (Object object : objects) {
                                if (object instanceof DalneTiaFile1) {
                                    DalneTiaFile1 dir = (DalneTiaFile1) object;
                                    // Cloud files are converted with the current account, so
                                    // ownership fields reflect the signed-in user.
                                    resourcesList.add(resourceConverter
                                            .dalneTiaToResource(dir, AccountManager
                                                    .getInstance().getAccount()));
                                } else if (object instanceof Resource) {
                                    resourcesList.add((Resource) object);
                                }
                            }
                            sendSelectedInfo(JsonParser.getInstance().toJson(resourcesList));
                        }
                    }
                }
        );
    }

    /**
     * The camera result returns under REQUEST_CAMERA. The voice-call check comes first, so during
     * a call that message wins even if recording is also active.
     */
    private void openCamera() {
        JCameraConfig.JCameraConfigBuilder jCameraConfigBuilder = new JCameraConfig.JCameraConfigBuilder();
        jCameraConfigBuilder.cameraId(257);
        AudioRecordManager audioManager = AudioRecordManager.getInstance();
        if (VoiceCallManager.isInstanceActive()) {
            jCameraConfigBuilder.singleOptMessage("正在语音通话，请稍后再试");
        } else if (audioManager != null && audioManager.getRecordState() == 1) {
            jCameraConfigBuilder.singleOptMessage("正在录音，请稍后再试");
        }
        JCameraActivity.startFromFragment(fragment, jCameraConfigBuilder.build(), REQUEST_CAMERA);
    }

    private void openCourseResources() {
        // Any exception from encoding or building the URL, including a null name, is printed and
        // no screen opens.
        try {
            Intent intent = new Intent(fragment.getContext(), WebAppViewerActivity.class);
            String url = ApiUrls2.searchMoocNameType2Url(baseUrl, URLEncoder.encode(name, "utf-8"));
            intent.putExtra("url", url);
            intent.putExtra("useClientTool", 1);
            fragment.startActivityForResult(intent, REQUEST_RES_LIB);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 打开资源库
    private void openResourceLibrary() {
        // Launched without a request code, so no result is expected from the teaching resource
        // library page.
        Intent intent = new Intent(fragment.getContext(), WebAppViewerActivity.class);
        String url = ApiUrls2.getTeachingResourceLibraryUrl();
        intent.putExtra("url", url);
        intent.putExtra("useClientTool", 1);
        fragment.startActivity(intent);
    }

    private void openFileManagerActivity() {
        // Selected files return under REQUEST_FILE as a DalneTiaFile1 list in the "data" extra,
        // capped at 50.
        Intent intent = new Intent(fragment.getContext(), FileManagerActivity.class);
        intent.putExtra("destination", "/Upload-Files");
        intent.putExtra("mode", 2);
        intent.putExtra("maxCount", 50);
        fragment.startActivityForResult(intent, REQUEST_FILE);
    }

    private void openAlbum() {
        Intent intent = new Intent();
        intent.setClass(fragment.getContext(), AlbumActivity.class);
        // Passing the current list lets the album show earlier picks as already checked. Up to 9
        // images can be chosen, and the result returns under REQUEST_ALBUM.
        intent.putExtra("selectedBmp", selectedAlbumItems);
        intent.putExtra(ExtraKeys.SELECT_MODE, 1);
        intent.putExtra("imgMaxSize", 9);
        intent.putExtra("chooseMediaType", 2);
        fragment.startActivityForResult(intent, REQUEST_ALBUM);
    }

    // 打开笔记
    private void openNoteChooser() {
        // Hosts NoteListFragment in choice mode with at most 10 notes. The picks come back through
        // TempDataCache under "listSelected", not inside the result intent.
        Intent intent = new Intent(fragment.getContext(), FragmentContainerActivity.class);
        intent.putExtra("fragment", NoteListFragment.class.getName());
        intent.putExtra("choiceModel", true);
        intent.putExtra("limitCount", 10);
        intent.putExtra(Codes.EXTRA_FROM, Codes.CODE_32);
        fragment.startActivityForResult(intent, REQUEST_NOTE);
    }

    private void openResourceSelector() {
        // The callback is registered before the screen starts, so selections reach
        // resourceCallback instead of onActivityResult. The selector is limited to 100 items.
        Intent intent = ResourceSelectorFragment.createIntentWithLimit(fragment.getContext(),
                ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(),
                false, 100);
        ResourceManager.getInstance().setResourceCallback(resourceCallback);
        fragment.startActivity(intent);
    }

    private void requestCameraPermission() {
        // Both storage and camera permissions are requested together, and the camera opens only
        // when the combined result is granted. Otherwise a toast explains that both permissions
        // are needed.
        RxPermissions requester = new RxPermissions(fragment);
        requester.request("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA")
                .subscribe(granted -> {
                    if (granted) {
                        openCamera();
                    } else {
                        ToastUtils2.showToast(fragment.getContext(), R.string.fz_permission_camera_write_external_storage);
                    }
                });
    }

    /**
     * Receives selections from openResourceSelector. A null or empty list is ignored, and anything
     * else is forwarded as JSON.
     */
    public ResourceManager.ResourceCallback resourceCallback = new ResourceManager.ResourceCallback() {

        @Override
        public void onResourcesSelected(List<Resource> resources) {
            if (!ListUtils.isEmpty(resources)) {
                sendSelectedInfo(JsonParser.getInstance().toJson(resources));
            }
        }
    };

    /**
     * Gives the inner JsonFileHandler the shared log tag.
     */
    public static String getEmpty() {
        return EMPTY;
    }

    private void openNoteLinker() {
        // The linker screen returns title, text, img and linker_url extras, which
        // shareLinkAsResource reads.
        Intent intent = new Intent(fragment.getContext(), NoteLinkerActivity.class);
        fragment.startActivityForResult(intent, REQUEST_LINKER);
    }

    private void openMicroCourse() {
        // Opens the micro-course list in choice mode with empty preselection lists. The result
        // carries "attachmentList" under REQUEST_MICRO_COURSE.
        Bundle bundle = new Bundle();
        bundle.putBoolean("choiceModel", true);
        bundle.putParcelableArrayList("mSelectedFixedItemList", new ArrayList<>());
        bundle.putParcelableArrayList("selectedItems", new ArrayList<>());
        FragmentLauncher.startFragmentForResult(fragment, MicroCourseListFragment.class, bundle, REQUEST_MICRO_COURSE);
    }

    private void notifyPanelListener() {
        if (panelCallback != null) {
            panelCallback.onPanelDone();
        }
    }

    /**
     * Builds a new raw list of ten identical empty-string entries on each call. openDalneTia
     * passes it as the subscribe support list.
     */
    public static List<String> createPlaceholderList() {
        List mDataList = new ArrayList();
        mDataList.add("");
        mDataList.add("");
        mDataList.add("");
        mDataList.add("");
        mDataList.add("");
        mDataList.add("");
        mDataList.add("");
        mDataList.add("");
        mDataList.add("");
        mDataList.add("");

        return mDataList;

    }

    /**
     * Dispatches by comparing the label with localized strings, so callers must pass exactly the
     * resource text. A label that matches none does nothing. The camera entry asks for permission
     * before opening, and the file entry anchors its popup on v.
     */
    public void onAttachItemSelected(String label, View v) {
        if (StringUtils3.isEqual(label, fragment.getString(com.elnoren.mobile.R.string.attach_aubum))) {
            openAlbum();
        } else if (StringUtils3.isEqual(label, fragment.getString(com.elnoren.mobile.R.string.attach_take_pic))) {
            requestCameraPermission();
        } else if (StringUtils3.isEqual(label, fragment.getString(com.elnoren.mobile.R.string.attach_note))) {
            openNoteChooser();
        } else if (StringUtils3.isEqual(label, fragment.getString(com.elnoren.mobile.R.string.attach_my))) {
            openResourceSelector();
        } else if (StringUtils3.isEqual(label, fragment.getString(R.string.attach_yun_pan))) {
            openDalneTia();
        } else if (StringUtils3.isEqual(label, fragment.getString(com.elnoren.mobile.R.string.attach_resource))) {
            openResourceLibrary();
        } else if (StringUtils3.isEqual(label, fragment.getString(com.elnoren.mobile.R.string.attach_file))) {
            showFileSourcePopup(v);
        } else if (StringUtils3.isEqual(label, fragment.getString(com.elnoren.mobile.R.string.attach_linker))) {
            openNoteLinker();
        } else if (StringUtils3.isEqual(label, fragment.getString(com.elnoren.mobile.R.string.course_teach_res_lib))) {
            openCourseResources();
        } else if (StringUtils3.isEqual(label, fragment.getString(com.elnoren.mobile.R.string.attach_microcourse))) {
            openMicroCourse();
        }
    }

    /**
     * The selection JSON is stored as a string value, not a nested object. For example,
     * [{"key":"a"}] becomes {"selectInfo":"[{\"key\":\"a\"}]"}, which addToCollection then posts.
     */
    public void sendSelectedInfo(String selectInfo) {
        JSONObject json = new JSONObject();
        try {
            json.put("selectInfo", selectInfo);
            addToCollection(json.toString());
            Logger.error(EMPTY, json.toString());
        } catch (JSONException e) {
            Logger.error(EMPTY, Log.getStackTraceString(e));
        }
    }

    /**
     * A new popup is built on every call. The listener is attached after show(), and choices are
     * matched against the same strings that getPopupItems supplies.
     */
    private void showFileSourcePopup(View anchor) {
        PelteMexPopup mOptionsPopup = new PelteMexPopup();
        mOptionsPopup.showOptions(fragment.getContext(), getPopupItems());
        mOptionsPopup.show(anchor);
        mOptionsPopup.setCancelListener(new PelteMexPopup.OnOptionSelectedListener() {

            @Override
            public void onOptionSelected(String label) {
                if (StringUtils3.isEqual(label, fragment.getResources().getString(R.string.pupop_window_local_file))) {
                    openFileManagerActivity();
                } else if (StringUtils3.isEqual(label, fragment.getResources().getString(R.string.pc_file))) {
                    openDefaultWebViewer();
                }
            }

            @Override
            public void onCancel() {
            }

        });
    }

    // 开启视频选择
    public static void startVideoSelect(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), VideoSelectActivity.class);
        intent.putExtra("", 3);
        intent.putExtra("compress", false);
        intent.putExtra("limitVideoSize", false);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Any non-OK result returns here, so the later resultCode checks inside branches always hold.
     * anchor is used only by the video branch.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, View anchor) {

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_CAMERA) {
            // Earlier album picks are dropped so that only this shot is uploaded.
            selectedAlbumItems.clear();
            JCameraResult cameraResult = data.getParcelableExtra("data");
            // Only option mode 1 continues. A missing result or any other mode ends here without
            // uploading.
            if (cameraResult == null || cameraResult.getOptMode() != 1) {
                return;
            }
            List<Uri> uriList = cameraResult.getImageUris();
            if (uriList == null || uriList.isEmpty()) {
                return;
            }
            for (Uri uri : uriList) {
                // The decoded scheme-specific part of each URI becomes the local media path that
                // the upload screen reads.
                String path = uri.getSchemeSpecificPart();
                AlbumItem albumItem = new AlbumItem();
                albumItem.setMediaPath(path);
                selectedAlbumItems.add(albumItem);
            }
            // Uploaded files come back under REQUEST_ALBUM_RESULT as DalneTiaFile1 entries.
            mediaPicker.startUploadList(fragment, selectedAlbumItems, REQUEST_ALBUM_RESULT);

        } else if (requestCode == REQUEST_ALBUM) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Album picks go to the upload screen, whose result comes back under REQUEST_FILE
                // and is handled by the local-file branch.
                List<AlbumItem> list = (List<AlbumItem>) data.getSerializableExtra("selectedBmp");
                openUploadList(list);
            }
        } else if (requestCode == REQUEST_ALBUM_RESULT) {
            if (data != null) {
                try {
                    selectedAlbumItems.clear();
                    // A missing list makes the loop throw. The exception is caught below and
                    // logged, and nothing is sent.
                    ArrayList<DalneTiaFile1> outList = data.getParcelableArrayListExtra("data");
                    List<Resource> resources = new ArrayList<>();
                    for (DalneTiaFile1 dir : outList) {
                        Resource resource = ForwardBuilder.getInstance()
                                .dalneTiaToResource(dir, AccountManager.getInstance().getAccount());
                        resources.add(resource);
                    }
                    if (!ListUtils.isEmpty(resources)) {
                        sendSelectedInfo(JsonParser.getInstance().toJson(resources));
                    }
                } catch (Exception e) {
                    Logger.error(EMPTY, Log.getStackTraceString(e));
                }
            }

        } else if (requestCode == REQUEST_NOTE) {
            if (data != null) {
                // The cached list is removed right after reading, so a later pick cannot resend
                // these notes.
                List<Note> noteList = (List<Note>) TempDataCache.getInstance().get("listSelected");
                TempDataCache.getInstance().remove("listSelected");
                List<Resource> resources = new ArrayList<>();
                if (!ListUtils.isEmpty(noteList)) {
                    for (Object noteObj : noteList) {
                        if (noteObj instanceof Note || noteObj instanceof NoteInfo) {
                            Note note = (Note) noteObj;
                            // Each note becomes a NoteInfo stamped with the current user's id,
                            // name and picture before it is turned into a Resource.
                            NoteInfo newNote = NoteInfo.convertFromNote(note);
                            newNote.setCreaterId(AccountManager.getInstance().getAccount().getUid());
                            newNote.setCreaterName(AccountManager.getInstance().getAccount().getName());
                            newNote.setCreaterPic(AccountManager.getInstance().getAccount().getPic());
                            Resource resource = ForwardBuilder.getInstance()
                                    .noteToResource(newNote, fragment.getContext());
                            resources.add(resource);
                        }
                    }
                    if (!resources.isEmpty()) {
                        sendSelectedInfo(JsonParser.getInstance().toJson(resources));
                    }
                }
            }
        } else if (requestCode == REQUEST_FILE) {
            if (data != null) {
                // Null entries are skipped. A missing or empty list shows a "file selection
                // failed" toast instead of sending anything.
                ArrayList<DalneTiaFile1> selectedFiles = data.getParcelableArrayListExtra("data");
                if (!ListUtils.isEmpty(selectedFiles)) {
                    List<Resource> resources = new ArrayList<>();
                    for (DalneTiaFile1 dir : selectedFiles) {
                        if (dir != null) {
                            Resource item = resourceConverter.dalneTiaToResource(dir, AccountManager.getInstance().getAccount());
                            resources.add(item);
                        }
                    }
                    sendSelectedInfo(JsonParser.getInstance().toJson(resources));
                } else {
                    ToastUtils2.showText(fragment.getContext(), "选择文件失败!");
                }
            }
        } else if (requestCode == REQUEST_VIDEO) {
            if (data != null) {
                String path = data.getStringExtra("video_uri");
                // The parsed URI goes to mediaPicker together with jsonFileHandler. Once
                // processing yields a JSON result, the handler sends it through sendSelectedInfo.
                Uri uri = Uri.parse(path);
                mediaPicker.processVideo(fragment.getActivity(), uri, jsonFileHandler, anchor);
            }
        } else if (requestCode == REQUEST_LINKER) {
            if (data != null) {
                shareLinkAsResource(data);
            }
        } else if (requestCode == REQUEST_MICRO_COURSE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    ArrayList<Attachment> attachmentList = data.getParcelableArrayListExtra("attachmentList");
                    List resource = new ArrayList<>();
                    if (attachmentList != null && !attachmentList.isEmpty()) {
                        for (Attachment attachment : attachmentList) {
                            // Only attachments that carry micro-course data are kept. If none
                            // remain, nothing is sent.
                            if (attachment.getAtt_micro_course() != null) {
                                resource.add(ForwardHeader.buildAttachmentResource(attachment, null));
                            }
                        }
                    }
                    if (!resource.isEmpty()) {
                        sendSelectedInfo(JsonParser.getInstance().toJson(resource));
                    }
                }
            }
        }
    }

    private void openUploadList(List<AlbumItem> selectedList) {
        Intent intent = new Intent(fragment.getContext(), UploadListActivity.class);
        Bundle bundle = new Bundle();
        // Mode 4 is passed to the upload screen, and its result shares REQUEST_FILE with the file
        // manager, so both are handled by the same branch.
        bundle.putParcelableArrayList("selectAlbum", (ArrayList<? extends Parcelable>) selectedList);
        bundle.putInt("mode", 4);
        intent.putExtras(bundle);
        fragment.startActivityForResult(intent, REQUEST_FILE);
    }

    /**
     * Builds one web-link Resource from the linker extras. The "" + concatenation turns a missing
     * extra into the text "null".
     */
    private void shareLinkAsResource(Intent data) {
        String title = data.getStringExtra("title");
        String content = data.getStringExtra("text");
        String pic = data.getStringExtra("img");
        String linkUrl = data.getStringExtra("linker_url");

        ResWeb res = new ResWeb();
        res.setResTitle("" + title);
        res.setResContent("" + content);
        res.setResLogo("" + pic);
        res.setResUrl("" + linkUrl);
        res.setToolbarType(2);

        Resource resource = new Resource();
        resource.setCataid("");
        // A single trailing slash is stripped before hashing, so a URL ending in "/page/" gets the
        // same MD5 key as one ending in "/page".
        String linkKey = linkUrl.lastIndexOf("/") == linkUrl.length() - 1 ?
                Md5Utils.md5Hex(linkUrl.substring(0, linkUrl.length() - 1)) : Md5Utils.md5Hex(linkUrl);
        resource.setKey(linkKey);
        // The ResWeb is embedded as a JSON string in the resource content, and toolbar type 2 is
        // stored alongside the link.
        resource.setContent(JsonParser.getInstance().toJson(res, ResWeb.class));
        List<Resource> list = new ArrayList<>();
        list.add(resource);
        sendSelectedInfo(JsonParser.getInstance().toJson(list));
    }

    /**
     * Expects a JSON object with datasize, objectid, type and name. A blank result is ignored, and
     * a missing key throws inside the try and is only logged. It always sends a one-element
     * resource list.
     */
    public class JsonFileHandler implements JsonCallback {
        @Override
        public void onJsonResult(String result) {
            if (StringUtils3.isEmpty(result)) {
                return;
            }
            try {
                JSONObject json = new JSONObject(result);
                List<Resource> resourceList = new ArrayList<>();
                DalneTiaFile1 dir = new DalneTiaFile1();
                dir.setSize(json.getString("datasize"));
                dir.setObjectId(json.getString("objectid"));
                dir.setIsfile(true);
                dir.setSuffix(json.getString("type"));
                dir.setName(json.getString("name"));
                Resource file = ForwardBuilder.getInstance().dalneTiaToResource(dir, AccountManager.getInstance().getAccount());
                resourceList.add(file);
                sendSelectedInfo(JsonParser.getInstance().toJson(resourceList));
            } catch (Exception e) {
                Logger.error(AttachmentPicker.getEmpty(), Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Callback used by mediaPicker.processVideo to hand back its JSON result string.
     */
    public interface JsonCallback {

        void onJsonResult(String json);
    }

    /**
     * Posts the selection asynchronously through Retrofit with baseUrl and folderId. Only a
     * successful HTTP response is acted on, by reading the boolean "status" field of the body.
     */
    public void addToCollection(String resources) {
        try {
            ApiClients.createRequest(ServerUrls.BASE_URL)
                    .create(CourseApi.class).forwardDataSimple(baseUrl, folderId, resources).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    try {
                        if (response.isSuccessful()) {

                            String json = response.body();

                            JSONObject jsonObject = new JSONObject(json);
                            // Both the success and the failure branches show a toast and then
                            // notify the panel. Non-2xx responses and network failures show
                            // nothing and leave the panel open.
                            if (jsonObject.getBoolean("status")) {
                                ToastUtils2.showText(fragment.getContext(), fragment.getContext().getResources()
                                        .getString(com.elnoren.mobile.R.string.add_success));
                            } else {
                                ToastUtils2.showText(fragment.getContext(), fragment.getContext().getResources()
                                        .getString(com.elnoren.mobile.R.string.add_fail));
                            }
                            notifyPanelListener();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * May be called with null to stop notifications, since notifyPanelListener checks for null.
     */
    public void setPanelCallback(PanelCallback panelCallback) {
        this.panelCallback = panelCallback;
    }

    /**
     * onPanelDone is called only after the server returned a successful HTTP response to a
     * forwarded selection.
     */
    public static interface PanelCallback {

        void onPanelDone();
    }
}
