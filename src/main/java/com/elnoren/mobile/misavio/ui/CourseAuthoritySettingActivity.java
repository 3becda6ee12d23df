/*
 * Shows a course's authority switches for one teacher in a list and saves each change the user
 * makes. onCreate reads the course and teacher from the intent and takes one of two paths. Under a
 * role test it loads only the sync-class-room status and shows it as a single switch. Otherwise it
 * loads the full authority list first, then fetches the sync status to update the matching nested
 * entry. The settings list is shared with the adapter, and a localStatus of -1 marks an entry with
 * no pending change.
 */
package com.elnoren.mobile.misavio.ui;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elnoren.misavio.common.model.Course;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.misavio.AuthoritySetting;
import com.elnoren.mobile.misavio.CourseAuthorityResponse;
import com.elnoren.mobile.misavio.CourseTeacher;
import com.elnoren.mobile.misavio.model.SyncClassRoomResponse;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;

import app.misavio.ServerUrls;
import app.lifecycle.BaseActivity;
import app.network.ApiClients;
import app.network.Resource2;
import app.network.request.RequestBuilder;
import app.network.converter.ResponseConverter;
import app.util2.CommonUtils2;
import app.widget.ToastUtils2;
import app.net.http2.QueryStrings;
import app.chat.course.viewer.AuthoritySettingAdapter;
import app.verify.VerifyBodyParser;
import course.api.CourseApi;
import json.gson.GsonProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class CourseAuthoritySettingActivity extends BaseActivity{
    public CToolbar toolbar;
    public View loadingView;
    public RecyclerView recyclerView;
    public AuthoritySettingAdapter adapter;
    /**
     * The adapter holds this same list object, so it is only changed in place with clear/add,
     * never reassigned.
     */
    public List<AuthoritySetting> settings = new ArrayList<>();
    /**
     * Read from intent extras in onCreate and dereferenced right away there, so both extras must
     * be present.
     */
    public Course course;
    public CourseTeacher teacher;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_authority_setting);
        course = getIntent().getParcelableExtra("course");
        teacher = getIntent().getParcelableExtra("teacher");
        initViews();
        // && binds tighter than ||, so the sync-only path runs when the course role is 1 and the
        // teacher's role is 0, or when the course role is 2 and the current account's puid equals
        // the teacher's user id. For example, course role 1 with teacher role 0 calls
        // loadSyncClassRoom(true).
        if (course.role == 1 && teacher.getRole() == 0 || course.role == 2 && Objects.equals(AccountManager.getInstance().getCurrentAccount().getPuid(), teacher.getUserId())) {
            loadSyncClassRoom(true);
        } else {
            loadAuthorityConfig();
        }
    }

    private void initViews(){
        toolbar = findViewById(R.id.title_bar);
        toolbar.setOnActionClickListener(actionListener);
        toolbar.getTitleView().setText(getResources().getString(R.string.course_authority_setting));

        loadingView = findViewById(R.id.loading_view);
        // Hidden until a request reports loading; each observer shows it again while loading and
        // hides it on success or error.
        loadingView.setVisibility(View.GONE);

        recyclerView = findViewById(R.id.rv_setting);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Passing the shared settings list lets notifyDataSetChanged reflect every in-place change
        // made below.
        adapter = new AuthoritySettingAdapter(this, settings);
        recyclerView.setAdapter(adapter);
        adapter.setListener(new AuthoritySettingAdapter.AuthorityChangeListener() {
            @Override
            public void onAuthorityChanged(boolean isOpen, AuthoritySetting setting) {
                // localStatus is set to the same 0/1 as openState, which marks the entry as
                // changed. saveSettings sends localStatus, not openState.
                if (isOpen) {
                    setting.setOpenState(1);
                    setting.setLocalStatus(1);
                } else {
                    setting.setOpenState(0);
                    setting.setLocalStatus(0);
                }
                // Same role test as in onCreate, so the switch is routed the same way the list was
                // loaded.
                if (course.role == 1 && teacher.getRole() == 0 || course.role == 2 && Objects.equals(AccountManager.getInstance().getCurrentAccount().getPuid(), teacher.getUserId())) {
                    // The sync class room switch is saved through its own request
                    if (Objects.equals("manageCourseActivity", setting.getBackName())) {
                        // Only the entry carrying the "manageCourseActivity" back name goes to the
                        // manage-status endpoint. Every other entry is saved by posting the whole
                        // list.
                        updateAuthoritySetting(setting);
                    } else {
                        saveSettings(setting);
                    }

                } else {
                    saveSettings(setting);
                }

            }
        });
    }

    /**
     * Requests the teacher's authority list, using the course id, the teacher's person id, the
     * course's personid and the "json" format. On success the list is replaced and the sync status
     * is then fetched.
     */
    private void loadAuthorityConfig(){
        LiveData<Resource2<CourseAuthorityResponse>> liveData = new RequestBuilder()
                .build(ApiClients.Holder.INSTANCE, ServerUrls.COURSE_API_URL)
                .create(CourseApi.class)
                .getTeacherPower(course.id, teacher.getPersonId(), course.personid, "json");
        liveData.observe(this, new Observer<Resource2<CourseAuthorityResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CourseAuthorityResponse> resource) {
                if (resource.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (resource.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    applyAuthorityResponse(resource.data);
                } else if (resource.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * isItemView picks how the sync status is applied. With true, the list is replaced by one
     * manage switch. With false, the matching nested entry in an already loaded list is updated.
     */
    private void loadSyncClassRoom(final boolean isItemView) {
        // The custom converter reads the raw body as text and maps it to SyncClassRoomResponse
        // with Gson.
        LiveData<Resource2<SyncClassRoomResponse>> liveData = new RequestBuilder().converter(new ResponseConverter<SyncClassRoomResponse>() {
            @Override
            public SyncClassRoomResponse convert(ResponseBody responseBody) throws IOException {
                return parseSyncClassRoomText(responseBody.string());
            }
        })
                .build(ApiClients.Holder.INSTANCE, "https://mobilelearn.example/")
                .create(CourseApi.class)
                .getCourseManageStatus(course.id, teacher.getUserId());
        liveData.observe(this, new Observer<Resource2<SyncClassRoomResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<SyncClassRoomResponse> resource) {
                if (resource.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (resource.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    applySyncClassRoom(resource.data, isItemView);
                } else if (resource.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * By the time this runs, the listener has already changed the entry's openState. That value is
     * sent as the new manage status, and the reply only produces a toast.
     */
    private void updateAuthoritySetting(final AuthoritySetting setting){
        LiveData<Resource2<SyncClassRoomResponse>> liveData = new RequestBuilder().converter(
                new VerifyBodyParser<SyncClassRoomResponse>(this, () -> {}) {
                    @Override
                    public SyncClassRoomResponse parseText(String body) throws IOException {
                        return parseSyncClassRoom(body);
                    }
                })
                .build(ApiClients.Holder.INSTANCE, "https://mobilelearn.example/")
                .create(CourseApi.class)
                .setCourseManageStatus(course.id, teacher.getUserId(), setting.getOpenState());
        liveData.observe(this, new Observer<Resource2<SyncClassRoomResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<SyncClassRoomResponse> resource) {
                if (resource.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (resource.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    showSyncMessage(resource.data, setting);
                } else if (resource.isError()) {
                    loadingView.setVisibility(View.GONE);

                }
            }
        });
    }

    private SyncClassRoomResponse parseSyncClassRoomText(String text){
        return GsonProvider.fromJson(text, SyncClassRoomResponse.class);
    }

    private SyncClassRoomResponse parseSyncClassRoom(String text){
        return GsonProvider.fromJson(text, SyncClassRoomResponse.class);
    }

    /**
     * Builds a changeable switch whose back name is always "manageCourseActivity", the marker used
     * to recognise it elsewhere. Its localStatus of -1 means nothing is pending yet.
     */
    private AuthoritySetting createManageSetting(String title, int openState, String backName){
        AuthoritySetting manageSetting = new AuthoritySetting();
        manageSetting.setTitle(title);
        manageSetting.setBackName("manageCourseActivity");
        manageSetting.setOpenState(openState);
        manageSetting.setAllowChange(1);
        manageSetting.setLocalStatus(-1);
        return manageSetting;
    }

    private void applySyncClassRoom(SyncClassRoomResponse response, boolean result){
        // Nothing changes unless result is 1 and data is present.
        if (response.getResult() == 1 && response.getData() != null) {
            if (!result) {
                // Update the sync class room entry inside the loaded settings
                for (AuthoritySetting setting : settings) {
                    if (CommonUtils2.isNoneCollectionEmpty(setting.getSubSet())) {
                        for (AuthoritySetting subSet : setting.getSubSet()) {
                            if (Objects.equals("manageCourseActivity", subSet.getBackName())){
                                subSet.setOpenState(response.getData().getHasPermission());
                                adapter.notifyDataSetChanged();
                                return;
                            }
                        }
                    }
                }
            } else {
                AuthoritySetting syncClass = createManageSetting(getResources().getString(R.string.manage_sync_class_room), 0, "manageCourseActivity");
                // The switch is shown only when show is 1. For example, show 1 with hasPermission
                // 1 replaces the list with one switch set to on. Any other show value leaves the
                // list unchanged.
                if (response.getData().getShow() == 1) {
                    syncClass.setOpenState(response.getData().getHasPermission());
                    settings.clear();
                    settings.add(syncClass);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * A result of 1 shows the server's msg; any other result shows its errorMsg.
     */
    private void showSyncMessage(SyncClassRoomResponse resource, AuthoritySetting setting){
        if (resource.getResult() == 1) {
            ToastUtils2.showToast(this, resource.getMsg());
        } else {
            ToastUtils2.showToast(this, resource.getErrorMsg());
        }
    }

    private void applyAuthorityResponse(CourseAuthorityResponse response){
        // When result is not 1, the current list is kept as it is.
        if (response.getResult() == 1) {
            List<AuthoritySetting> data = response.getData();
            settings.clear();
            settings.addAll(data);
            adapter.notifyDataSetChanged();
        }
        // Runs whatever the result, so the sync status is always applied after the list is filled,
        // patching the nested manage entry in place.
        loadSyncClassRoom(false);
    }

    /**
     * Turns a save reply into a status and a message. For example, {"status":true,"msg":"ok"}
     * gives status 1 and message "ok". A missing or false "status" gives 0. Empty raw data or a
     * JSON parse failure returns the result without setting them.
     */
    private Result parseRawResult(Result result){
        if (QueryStrings.isEmpty(result.getRawData())) {
            return result;
        } else {
            try {
                JSONObject object = new JSONObject(result.getRawData());
                boolean status = object.optBoolean("status");
                result.setMessage(object.optString("msg"));
                if (status) {
                    result.setStatus(1);
                } else {
                    result.setStatus(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Sends the state of every entry, not just the toggled one. The toggled entry's new value
     * arrives through the localStatus the listener already wrote into the shared list.
     */
    private void saveSettings(AuthoritySetting setting){
        HashMap<String, Object> map = new HashMap<>();

        for (AuthoritySetting item : settings) {
            // Keys are back names and values are localStatus as text: a toggled-on entry sends "1"
            // and untouched entries send "-1". Top-level entries and one level of sub-entries are
            // included, and a repeated back name keeps the last value.
            map.put(item.getBackName(), "" + item.getLocalStatus());
            if (CommonUtils2.isNoneCollectionEmpty(item.getSubSet())) {
                for (AuthoritySetting subItem : item.getSubSet()) {
                    map.put(subItem.getBackName(), "" + subItem.getLocalStatus());
                }
            }
        }

        LiveData<Resource2<Result>> liveData = new RequestBuilder().converter(new VerifyBodyParser<Result>(this, () -> {}) {
            @Override
            public Result parseText(String body) throws IOException {
                Result result = new Result();
                result.setRawData(body);
                return parseRawResult(result);
            }
        })
                .build(ApiClients.Holder.INSTANCE, ServerUrls.COURSE_API_URL)
                .create(CourseApi.class)
                .setAssistantAuth(course.id, "true", teacher.getPersonId(), "json", map);
        liveData.observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> resource) {
                if (resource.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (resource.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    handleResult(resource.data);
                } else if (resource.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Status 1 means the save was accepted. Every entry, and every sub-entry one level down, then
     * goes back to -1 so nothing is left pending. On failure the server message is shown, and the
     * pending marks and openState values stay as they are.
     */
    private void handleResult(Result result){
        if (result.getStatus() == 1) {
            for (AuthoritySetting setting : settings) {
                setting.setLocalStatus(-1);
                if (CommonUtils2.isNoneCollectionEmpty(setting.getSubSet())) {
                    for (AuthoritySetting subSet : setting.getSubSet()) {
                        subSet.setLocalStatus(-1);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        } else {
            ToastUtils2.show(this, result.getMessage());
        }
    }

    /**
     * This is a field initializer, so the listener exists before onCreate hands it to the toolbar
     * in initViews.
     */
    public CToolbar.ToolbarActionListener actionListener = new CToolbar.ToolbarActionListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View view) {
            // The callback's toolbar parameter hides the field, so the activity's own toolbar is
            // named through the outer instance. Only its left action reacts, and it goes back.
            if (view == CourseAuthoritySettingActivity.this.toolbar.getLeftAction()) {
                onBackPressed();
            }
        }
    };
}
