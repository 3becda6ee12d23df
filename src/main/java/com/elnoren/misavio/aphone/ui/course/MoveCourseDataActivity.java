/*
 * Lets the user pick a destination folder inside a course and then moves one data item, or a batch
 * of selected items, into it; in forward mode it hands the tapped folder to BitmapUploader
 * instead. Each load fetches the course's whole folder list into the flat allFolders list, and the
 * rows shown are the current folder's children, found by matching pid to cfid, with a synthetic
 * root row always first. Opening a subfolder starts another instance of this activity with the
 * same state. When a move succeeds, a RESULT_OK travels back through every open instance so they
 * all close. Creating a folder opens TeacherDataFolderActivity2, and the list reloads when it
 * returns OK.
 */
package com.elnoren.misavio.aphone.ui.course;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.course.ui.TeacherDataFolderActivity2;
import com.elnoren.mobile.misavio.model.CourseBaseResponse;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.fanzhou.loader.Result;
import com.google.gson.reflect.TypeToken;

import app.attachment.select.BitmapUploader;
import app.attachment.select.FolderAdapter;
import app.attachment.select.FolderCache;
import app.misavio.ServerUrls;
import app.misavio.settings.ApiUrls;
import app.lifecycle.BaseActivity;
import app.log.Logger;
import app.media.ListUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.network.ApiClients;
import app.network.Resource2;
import app.network.request.RequestBuilder;
import app.verify.VerifyBodyParser;
import course.api.CourseApi;
import json.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MoveCourseDataActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = MoveCourseDataActivity.class.getSimpleName();
    /**
     * Request code for the folder-creation screen; onActivityResult reloads the list for any OK
     * result whose code is not REQUEST_SELECT_FOLDER.
     */
    public static final int REQUEST_OPEN_FOLDER = 8738;
    public static final int REQUEST_SELECT_FOLDER = 3;
    public String courseId;
    public Resource currentResource;
    public String courseName;
    /**
     * Read from the "mode" extra with default 0 and passed on to child instances; only
     * MODE_FORWARD changes the title and what a row tap does.
     */
    public int mode;
    public static final int MODE_MOVE = 1;
    public static final int MODE_FORWARD = 8744;

    public String dataId;
    public ListView listView;
    public Button backButton;
    public ImageView createFolderButton;
    public TextView titleView;
    public View loadingView;
    public String rootId;
    /**
     * Taken from the "folderId" extra; when that extra is missing, the default passed is this
     * field's own initial value, 0.
     */
    public long folderId;
    public long parentFolderId;
    /**
     * Flat list of every folder in the course; it starts as the list from the intent and is
     * cleared and refilled on each load.
     */
    public List<Resource> allFolders = new ArrayList<>();
    /**
     * The same list instance is handed to the adapter, so it is changed in place and never
     * reassigned.
     */
    public List<Resource> folderResources = new ArrayList<>();
    public FolderAdapter folderAdapter;
    public static String rootFolderName;
    public Resource rootResource;
    public String parentFolderName;
    public String currentFolderName;
    /**
     * True for a non-empty selection; it chooses batch rules for the "already in" check, for the
     * ids passed to child screens and for the move request.
     */
    public boolean hasSelectedResources;
    public List<Resource> selectedResources = new ArrayList<>();
    public String unitId;

    @Override
    public void onBackPressed() {
        // Finishes without setting a result, so a parent instance gets no RESULT_OK and stays
        // open.
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.move_teacher_course_folder_layout);
        // Must run before initViews, because the adapter is built from mode, folderId,
        // parentFolderId and selectedResources.
        readIntentExtras();
        rootFolderName = getResources().getString(R.string.comment_root_folder);
        rootResource = createRootResource();
        initViews();
        // Runs after initViews because its observer touches loadingView and folderAdapter.
        loadFolders();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BitmapUploader.release();
    }

    /**
     * Builds the synthetic root row with cfid -1; getChildResources treats cfid -1 as "list
     * folders whose pid is -1". Its content is a FolderInfo with cfid -1, serialized to JSON.
     */
    private Resource createRootResource() {
        FolderInfo folderInfo = new FolderInfo();
        folderInfo.setCfid(-1);
        folderInfo.setFolderName(getResources().getString(R.string.comment_root_folder));
        Resource root = new Resource();
        root.setCataid("100000017");
        root.setCataName("文件夹");
        root.setCfid(-1);
        root.setKey("");
        root.setContent(JsonParser.getInstance().toJson(folderInfo));
        root.setSubResource(new ArrayList<>());
        return root;
    }

    //读取Intent的参数
    private void readIntentExtras() {
        Intent intent = getIntent();
        courseId = intent.getStringExtra("courseId");
        courseName = intent.getStringExtra("courseName");
        currentResource = intent.getParcelableExtra("currentResource");
        mode = intent.getIntExtra("mode", 0);
        dataId = intent.getStringExtra("dataId");
        folderId = intent.getLongExtra("folderId", folderId);
        rootId = intent.getStringExtra("rootId");
        parentFolderId = intent.getLongExtra("parentFolderId", -1);
        // A non-empty list puts the screen in batch mode, where all selected items move together.
        selectedResources = intent.getParcelableArrayListExtra("selectResourceList");
        hasSelectedResources = !ListUtils.isEmpty(selectedResources);
        // May be null here; updateFolderList recreates the list before using it.
        allFolders = intent.getParcelableArrayListExtra("allFolder");
        unitId = intent.getStringExtra("unitId");
    }

    private void initViews() {
        titleView = findViewById(R.id.tvMoveTitle);
        if (mode != MODE_FORWARD) {
            titleView.setText(getResources().getString(R.string.sub_moveToFolder));
        } else {
            titleView.setText(getResources().getString(R.string.forward_to));

        }
        backButton = (Button) findViewById(R.id.btnLeft);
        createFolderButton = (ImageView) findViewById(R.id.ivCreateFolder);
        loadingView = findViewById(R.id.vLoading);
        listView = findViewById(R.id.listView);
        folderAdapter = new FolderAdapter(getActivity(), folderResources, parentFolderId, folderId, mode);
        folderAdapter.setSelectedResources(selectedResources);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is always the synthetic root, because showChildResources inserts it
                // first.
                Resource folder = (Resource) folderAdapter.getItem(position);
                FolderInfo info = ResourceClassBridge.toFolderInfo(folder);
                // Forward mode skips every move check and finishes without setting a result.
                if (mode == MODE_FORWARD) {
                    BitmapUploader.onFolderSelected(folder);
                    finish();
                    return;
                }
                // Batch mode rejects a target that is one of the selected folders or the folder
                // being browsed. Single mode rejects the item's own folder or parentFolderId.
                // Example: a single item with folderId 12 and parentFolderId 5 gets the toast for
                // targets 12 or 5, and any other cfid, such as 7, is submitted.
                if (hasSelectedResources) {
                    if (isFolderSelected(info.getCfid()) || parentFolderId == info.getCfid()) {
                        ToastUtils2.showShortToast(MoveCourseDataActivity.this, getResources().getString(R.string.teacher_course_data_already_in));
                        return;
                    }
                } else {
                    if (folderId == info.getCfid() || parentFolderId == info.getCfid()) {
                        ToastUtils2.showShortToast(MoveCourseDataActivity.this, getResources().getString(R.string.teacher_course_data_already_in));
                        return;
                    }
                }
                submitMove(info.getCfid());
            }
        });

        folderAdapter.setFolderListener(new FolderAdapter.FolderListener() {
            @Override
            public boolean onOpenFolder(FolderInfo folderInfo) {
                openChildFolder(folderInfo);
                return true;
            }

            @Override
            public boolean onSelectFolder(FolderInfo folderInfo) {
                return false;
            }

            @Override
            public void onRefresh(FolderInfo folderInfo) {

            }
        });
        listView.setAdapter(folderAdapter);
        backButton.setOnClickListener(this);
        createFolderButton.setOnClickListener(this);
    }

    private void openCreateFolder() {
        Intent intent = new Intent(getActivity(), TeacherDataFolderActivity2.class);
        intent.putExtra("courseId", courseId);
        // An empty rootId becomes "0", and the field keeps that value afterwards.
        if (StringUtils3.isEmpty(rootId)) {
            rootId = "0";
        }
        intent.putExtra("rootId", rootId);
        intent.putExtra("currentResource", currentResource);
        intent.putExtra("dataId", dataId);
        intent.putExtra("isFolder", true);
        intent.putExtra("courseName", courseName);

        startActivityForResult(intent, REQUEST_OPEN_FOLDER);
    }

    /**
     * The child gets the opened folder's cfid as rootId and as currentResource, so its list shows
     * that folder's children. In batch mode, folderId and parentFolderId both become that cfid, so
     * the browsed folder is rejected as a target. Single mode keeps the original ids, so the
     * item's own folder stays rejected at any depth.
     */
    private void openChildFolder(FolderInfo folderInfo) {
        Intent intent = new Intent(getActivity(), MoveCourseDataActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("dataId", dataId);
        if (hasSelectedResources) {
            intent.putExtra("folderId", folderInfo.getCfid());
            intent.putExtra("parentFolderId", folderInfo.getCfid());
        } else {
            intent.putExtra("folderId", folderId);
            intent.putExtra("parentFolderId", parentFolderId);
        }

        intent.putExtra("parentFolderName", parentFolderName);
        intent.putExtra("currentFolderName", currentFolderName);
        intent.putExtra("courseName", courseName);
        intent.putExtra("mode", mode);
        intent.putExtra("rootId", String.valueOf(folderInfo.getCfid()));
        intent.putExtra("currentResource", ResourceClassBridge.fromFolderInfo(folderInfo));
        // The casts need the lists to be ArrayList instances; the fields are created as ArrayList
        // or come from getParcelableArrayListExtra.
        intent.putParcelableArrayListExtra("allFolder", (ArrayList<? extends Parcelable>) allFolders);
        intent.putParcelableArrayListExtra("selectResourceList", (ArrayList<? extends Parcelable>) selectedResources);

        startActivityForResult(intent, REQUEST_SELECT_FOLDER);
    }

    private void sendChangeBroadcast() {
        sendBroadcast(new Intent("com.elnoren.teachercourse.resource.change"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK from a child means a move finished deeper down, so the same data is passed up and
        // this instance closes without animation, unwinding the chain to the first caller. Any
        // other OK, from folder creation, resets currentResource from the launching intent and
        // reloads.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_SELECT_FOLDER) {

                setResult(RESULT_OK, data);
                finish();
                overridePendingTransition(0, 0);
            } else {
                currentResource = getIntent().getParcelableExtra("currentResource");
                loadFolders();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            onBackPressed();
        } else if (v == createFolderButton) {
            openCreateFolder();
        }
    }

    /**
     * Fetches every folder of the course. The method itself is given to VerifyBodyParser as the
     * action to rerun, and parseText wraps the raw body in a Result before parseResponse fills it.
     * An error only hides the spinner and leaves the previous rows on screen.
     */
    private void loadFolders() {
        String url = ApiUrls.allFolderUrl(courseId);
        VerifyBodyParser<Result> parser = new VerifyBodyParser<Result>(this, this::loadFolders) {
            @Override
            public Result parseText(String text) throws IOException {
                Result result = new Result();
                result.setRawData(text);
                parseResponse(result);
                return result;
            }
        };
        new RequestBuilder().setBodyParser(parser).setClient(ApiClients.ClientType.DEFAULT, ServerUrls.MOOC1_API_URL).create(CourseApi.class)
                .fetchResultNotice(url).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> result) {

                if (result.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (result.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    updateFolderList(result.data);

                } else if (result.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }
    /**
     * Sets status 1 only when the JSON "result" is 1, then parses the "data" value as text into a
     * List<Resource>. Status 1 with empty data leaves the data unset, which updateFolderList
     * handles as a null list. A body that is not JSON is logged, and the status stays whatever
     * Result starts with.
     */
    public void parseResponse(Result country) {
        try {
            JSONObject jsonObject = new JSONObject(country.getRawData());
            int result = jsonObject.optInt("result");
            if (result == 1) {
                country.setStatus(1);
                if (!StringUtils3.isEmpty(country.getRawData())) {
                    String data = jsonObject.optString("data");
                    if (!StringUtils3.isEmpty(data)) {
                         List<Resource> list = (List<Resource>) JsonParser.getInstance().fromJson(data, new TypeToken<List<Resource>>() {
                        }.getType());
                         country.setData(list);
                    }
                }
            } else {
                country.setStatus(0);
            }
        } catch (Exception e) {
            Logger.log(TAG, Log.getStackTraceString(e));
        }

    }

    /**
     * 更新文件夹列表
     */
    private void updateFolderList(Result result) {
        try {
            if (allFolders == null) {
                allFolders = new ArrayList<>();
            }
            allFolders.clear();
            if (result.getStatus() == 1) {
                List<Resource> list = (List<Resource>) result.getData();
                if (list != null) {
                    allFolders.addAll(list);
                }
                if (currentResource != null) {
                    showChildResources(currentResource);
                } else {
                    showChildResources(rootResource);
                }
            }
            FolderCache.getInstance().setFolders(allFolders);
            folderAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Logger.log(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * 显示子集资源
     */
    private void showChildResources(Resource currentResource) {
        folderResources.clear();
        folderResources.addAll(getChildResources(currentResource));
        folderResources.add(0, rootResource);
    }

    /**
     * 获取当前文件夹的子文件夹
     */
    private List<Resource> getChildResources(Resource currentResource) {
        FolderInfo info = ResourceClassBridge.toFolderInfo(currentResource);
        List<Resource> list = new ArrayList<>();
        if (info.getCfid() == -1) {
            for (int i = 0; i < allFolders.size(); i++) {
                FolderInfo resource = ResourceClassBridge.toFolderInfo(allFolders.get(i));
                if (resource.getPid() == -1) {
                    list.add(allFolders.get(i));
                }
            }
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setSubResource(getChildFolders(list.get(i)));
            }
        } else {
            for (int i = 0; i < allFolders.size(); i++) {
                FolderInfo resource = ResourceClassBridge.toFolderInfo(allFolders.get(i));
                if (info.getCfid() == resource.getPid()) {
                    list.add(allFolders.get(i));
                }
            }
            if (!ListUtils.isEmpty(list)) {
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setSubResource(getChildFolders(list.get(i)));
                }
            }

        }

        return list;
    }

    /**
     * 获取子文件夹
     */
    private List<Resource> getChildFolders(Resource folder) {

        FolderInfo info = ResourceClassBridge.toFolderInfo(folder);

        List<Resource> list = new ArrayList<>();
        for (int i = 0; i < allFolders.size(); i++) {
            FolderInfo resource = ResourceClassBridge.toFolderInfo(allFolders.get(i));
            if (info.getCfid() == resource.getPid()) {
                list.add(allFolders.get(i));
            }
        }
        return list;
    }

    /**
     * 递归创建资源树结构
     */
    public static void buildResourceTree(Resource resource, List<Resource> list) {
        FolderInfo folderInfo = (FolderInfo) resource.getContents();
        List<Resource> subList = new ArrayList<>();
        for (Resource child : list) {
            if (child.getCfid() == folderInfo.getCfid()) {
                child.setParent(resource);
                Logger.log(TAG, child.getKey());
                subList.add(child);
            }
        }
        list.removeAll(subList);
        resource.setSubResource(subList);
        for (Resource child : subList) {
            if (StringUtils3.isEqual(child.getCataid(), "100000017")) {
                Logger.log(TAG, child.getKey());
                buildResourceTree(child, list);
            }
        }

    }

    /**
     * 移动请求
     */

    private void submitMove(long folderId) {
        String url = "";
        if (!hasSelectedResources) {
            url = ApiUrls.dataMoveUrl(dataId, folderId, unitId);
        } else {
            url = ApiUrls.dataMoveUrl(buildSelectedDataIds(), folderId, unitId);
        }
        VerifyBodyParser<CourseBaseResponse> parser = new VerifyBodyParser<CourseBaseResponse>(this, () -> submitMove(folderId)) {
            @Override
            public CourseBaseResponse parseText(String text) throws IOException {
                return JsonParser.getInstance().fromJson(text, CourseBaseResponse.class);
            }
        };
        new RequestBuilder().setBodyParser(parser).setClient(ApiClients.ClientType.DEFAULT, ServerUrls.MOOC2_ANS_URL).create(CourseApi.class)
                .fetchCourseBase(url).observe(this, new Observer<Resource2<CourseBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CourseBaseResponse> resource) {

                if (resource.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (resource.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    handleMoveResponse(resource.data);
                } else if (resource.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 处理移动回调
     */
    private void handleMoveResponse(CourseBaseResponse response) {
        if (response.getResult() == 1) {
            finishWithResult();
        } else {
            ToastUtils2.showText(this, response.getMsg());
        }
    }

    /**
     * 构建选中资源id集合
     */
    private String buildSelectedDataIds() {
        StringBuilder builder = new StringBuilder();
        if (!ListUtils.isEmpty(selectedResources)) {
            for (int i = 0; i < selectedResources.size(); i++) {
                if (i == selectedResources.size() - 1) {
                    builder.append(selectedResources.get(i).getDataId());
                } else {
                    builder.append(selectedResources.get(i).getDataId()).append(",");
                }
            }
        }
        return builder.toString();
    }

    /**
     * 判断文件夹是否已经选中
     */
    private boolean isFolderSelected(long folderId) {
        if (!ListUtils.isEmpty(selectedResources)) {
            for (int i = 0; i < selectedResources.size(); i++) {
                Resource resource = selectedResources.get(i);
                if (resource.getCataid().equalsIgnoreCase("100000017")) {
                    FolderInfo folderInfo = ResourceClassBridge.toFolderInfo(resource);
                    if (folderInfo.getCfid() == folderId) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Broadcasts the change before finishing, so listeners can refresh; the empty OK intent then
     * unwinds any parent instances through onActivityResult.
     */
    private void finishWithResult() {
        sendChangeBroadcast();
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * Returns this activity, used wherever a Context is needed for intents and the adapter.
     */
    private Context getActivity() {
        return this;
    }
}
