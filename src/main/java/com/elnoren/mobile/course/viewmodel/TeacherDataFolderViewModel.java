/*
 * Builds a flat list of folder rows for a teacher's data folder, lets the user pick where the
 * folder lives, and sends the add or edit request. refreshFolders fills the list from params: an
 * edit row, then, when params.isFinished(), private, share and public rows. attachClazzes places
 * class rows right after the public row and also keeps them in that row's data list. selectFolder
 * copies the chosen row's isOpen into params' score, which addFolder and editFolder send as
 * isOpen, with class ids when it is "0". Each request result is observed until its first
 * non-loading value, and loading is toggled in the meantime.
 */
package com.elnoren.mobile.course.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.bean.TeacherFolderResource;

import app.network.Resource2;
import e.g.u.course.model.TaskInfo;
import api.response.ClazzResponseParser;
import app.net.http2.StringUtils3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeacherDataFolderViewModel extends AndroidViewModel {
    /**
     * Form state shared by every method here; its score doubles as the chosen visibility, compared
     * against "-2", "-1" and "0".
     */
    private TaskInfo params;
    /**
     * Rows as shown, with the edit row at index 0 after refreshFolders. Class rows live both here
     * and in the public row's data list, and removeFolder and attachClazzes change both lists
     * together.
     */
    private List<TeacherFolderResource> resources;
    private ClazzResponseParser folderRepository;
    private MediatorLiveData<List<Clazz>> clazzes = new MediatorLiveData<>();
    private MediatorLiveData<Boolean> addFolderResult = new MediatorLiveData<>();
    private MediatorLiveData<Boolean> editFolderResult = new MediatorLiveData<>();
    /**
     * One flag shared by the class fetch and both folder requests.
     */
    private MutableLiveData<Boolean> loading = new MediatorLiveData<>();

    public TeacherDataFolderViewModel(@NonNull Application application) {
        super(application);
        resources = new ArrayList<>();
        folderRepository = new ClazzResponseParser();
        params = new TaskInfo();
    }

    public LiveData<Boolean> getLoading() {
        return loading;
    }

    public TaskInfo getParams() {
        return params;
    }

    public void loadClazzes() {
        // The class list is requested with params.getCover() as its key.
        LiveData<Resource2<List<Clazz>>> source = folderRepository.fetchClazzList(params.getCover());
        clazzes.addSource(source, new Observer<Resource2<List<Clazz>>>() {
            @Override
            public void onChanged(@Nullable Resource2<List<Clazz>> result) {
                // Loading values keep the source attached. The first other value detaches it, so
                // later emissions from the same request are ignored.
                if (result.isLoading()) {
                    loading.setValue(true);
                    return;
                }
                clazzes.removeSource(source);
                loading.setValue(false);
                if (result.isSuccess()) {
                    // A failed request or an empty or null list does not call setValue, so
                    // observers keep their previous value.
                    if (result.data != null && !result.data.isEmpty()) {
                        clazzes.setValue(result.data);
                    }
                }
            }
        });
    }

    public LiveData<Boolean> getEditFolderResult() {
        return editFolderResult;
    }

    public LiveData<Boolean> getAddFolderResult() {
        return addFolderResult;
    }

    public List<TeacherFolderResource> getFolders() {
        return resources;
    }

    public LiveData<List<Clazz>> getClazzes() {
        return clazzes;
    }

    /**
     * An out-of-range position does nothing. The row is also dropped from its parent's children,
     * found by getParentId. If no parent matches, only the flat list changes.
     */
    public void removeFolder(int position) {
        if (position >= 0 && position < resources.size()) {
            TeacherFolderResource folder = resources.get(position);
            TeacherFolderResource root = findFolder(resources.get(position).getParentId());
            if (root != null) {
                List<TeacherFolderResource> children = (List<TeacherFolderResource>) root.getData();
                if (children != null) {
                    children.remove(folder);
                }
            }
            resources.remove(position);
        }
    }

    /**
     * Replaces any earlier class rows. It does nothing unless refreshFolders has added the public
     * row, which happens only when params.isFinished(). Example: [edit, private, share, public]
     * with two classes becomes [edit, private, share, public, c1, c2].
     */
    public void attachClazzes(List<Clazz> clazzList) {
        TeacherFolderResource root = findFolder("public");
        if (root != null) {
            List<TeacherFolderResource> folders = (List<TeacherFolderResource>) root.getData();
            if (!folders.isEmpty()) {
                // Old rows leave the flat list before the child list is cleared, so calling this
                // again does not duplicate them.
                resources.removeAll(folders);
                folders.clear();
            }
            for (Clazz clazz : clazzList) {
                TeacherFolderResource folder = new TeacherFolderResource();
                folder.setParentId(root.getId());
                folder.setData(clazz);
                folders.add(folder);
            }
            int rootPosition = resources.indexOf(root);
            // Inserting at rootPosition + 1 keeps the class rows directly under the public row.
            resources.addAll(rootPosition + 1,folders);
        }
    }

    /**
     * Linear search by id that returns null when nothing matches. resourceId must not be null,
     * because equals is called on it.
     */
    public TeacherFolderResource findFolder(String resourceId) {
        for (TeacherFolderResource folder : resources) {
            if (resourceId.equals(folder.getId())) {
                return folder;
            }
        }
        return null;
    }

    public String getRootFolderName() {
        // Throws if the list is empty, so refreshFolders must run first.
        return resources.get(0).getName();
    }

    public boolean hasSharedClasses() {
        // Only the public choice (score "0") needs classes, and then at least one class row must
        // exist. Any other score returns true.
        boolean sharedEnabled = "0".equals(params.getScore());
        if (sharedEnabled) {
            TeacherFolderResource folder = findFolder("public");
            return folder != null && folder.getData() != null &&
                    !((List<TeacherFolderResource>)folder.getData()).isEmpty();
        }
        return true;
    }

    /**
     * Rebuilds from params and drops every class row, so attachClazzes must be called again
     * afterwards.
     */
    public void refreshFolders() {
        resources.clear();
        resources.add(createEditFolder());
        if (params.isFinished()) {
            resources.add(createPrivateFolder());
            resources.add(createShareFolder());
            resources.add(createPublicFolder());
        }
    }

    private TeacherFolderResource createEditFolder() {
        TeacherFolderResource folder = new TeacherFolderResource();
        // The two branches differ only in the id: "editResource" before params is finished, "edit"
        // after.
        if (!params.isFinished()) {
            folder.setId("editResource");
            folder.setName(params.getName());
        } else {
            folder.setId("edit");
            folder.setName(params.getName());
        }
        return folder;
    }

    private TeacherFolderResource createPrivateFolder() {
        TeacherFolderResource folder = new TeacherFolderResource();
        folder.setId("private");
        folder.setName(getApplication().getApplicationContext()
                .getResources().getString(R.string.cloud_private));
        folder.setDescription(getApplication().getApplicationContext()
                .getResources().getString(R.string.cloud_only_show_self));
        // Preselected when the current score is "-2".
        folder.setSelected(StringUtils3.isEqual("-2", params.getScore()));
        return folder;
    }

    private TeacherFolderResource createPublicFolder() {
        TeacherFolderResource folder = new TeacherFolderResource();
        folder.setId("public");
        folder.setName(getApplication().getApplicationContext()
                .getResources().getString(R.string.course_resource_public));
        folder.setDescription(getApplication().getApplicationContext()
                .getResources().getString(R.string.course_resource_specified_class));
        folder.setSelected(StringUtils3.isEqual("0", params.getScore()));
        // Empty child list that attachClazzes fills and getSharedClassIds and hasSharedClasses
        // read.
        folder.setData(new ArrayList<TeacherFolderResource>());
        return folder;
    }

    private TeacherFolderResource createShareFolder() {
        TeacherFolderResource folder = new TeacherFolderResource();
        folder.setId("share");
        folder.setName(getApplication().getApplicationContext()
                .getResources().getString(R.string.course_resource_share_teacher));
        folder.setDescription(getApplication().getApplicationContext()
                .getResources().getString(R.string.folder_share_tips));
        folder.setSelected(StringUtils3.isEqual("-1", params.getScore()));
        return folder;
    }

    /**
     * Rows with an empty id are skipped, neither selected nor cleared. An out-of-range position
     * clears every other row and leaves the score unchanged.
     */
    public void selectFolder(int position) {
        for (int i = 0; i < resources.size(); i++) {
            TeacherFolderResource folder = resources.get(i);
            if (StringUtils3.isEmpty(folder.getId())) {
                continue;
            }
            if (position == i) {
                folder.setSelected(true);
                // The chosen row's isOpen becomes the score, which later decides isOpen and
                // whether class ids are sent.
                params.setScore(folder.getIsOpen());
            } else {
                folder.setSelected(false);
            }
        }
    }

    /**
     * The folder name always comes from the first row. shared and classIds are added only when the
     * score is "0" and at least one class row exists.
     */
    public void addFolder() {
        Map<String, Object> values = new HashMap<>();
        values.put("courseId", params.getUrl());
        values.put("dataName", getRootFolderName());
        values.put("courseName", params.getType());
        values.put("rootId", params.getSubtitle());
        values.put("dataType", "afolder");
        values.put("source", "1");
        values.put("isOpen", params.getScore());
        if (!StringUtils3.isEmpty(params.getKey())) {
            values.put("unitId", params.getKey());
        }
        if ("0".equals(params.getScore())) {
            String classId = getSharedClassIds();
            if (!StringUtils3.isEmpty(classId)) {
                values.put("shared", true);
                values.put("classIds", classId);
            }
        }
        LiveData<Resource2<Boolean>> source = folderRepository.postForSuccess(values);
        addFolderResult.addSource(source, new Observer<Resource2<Boolean>>() {
            @Override
            public void onChanged(@Nullable Resource2<Boolean> result) {
                if (result.isLoading()) {
                    loading.setValue(true);
                    return;
                }
                addFolderResult.removeSource(source);
                loading.setValue(false);
                // The data is forwarded whether or not the request succeeded, so observers must
                // handle a failure value.
                addFolderResult.setValue(result.data);
            }
        });
    }

    // Comma-separated ids of the classes listed under the public folder.
    private String getSharedClassIds() {
        // Without a public row the result is "". Example: class ids 7 and 9 build "7,9,", and
        // cutting at the last comma gives "7,9". With no class rows the builder stays empty,
        // lastIndexOf returns -1, and "" is returned.
        TeacherFolderResource folder = findFolder("public");
        if (folder != null) {
            List<TeacherFolderResource> classFolders = (List<TeacherFolderResource>) folder.getData();
            StringBuilder sb = new StringBuilder();
            for (TeacherFolderResource classFolder : classFolders) {
                Clazz clazz = (Clazz) classFolder.getData();
                sb.append(clazz.id);
                sb.append(",");
            }
            int index = sb.lastIndexOf(",");
            if (index > 0) {
                return sb.substring(0, index);
            } else {
                return sb.toString();
            }
        }
        return "";
    }

    /**
     * Unlike addFolder, this identifies the folder by dataId from params.getCover(), and it sends
     * isOpen only when params is finished.
     */
    public void editFolder() {
        Map<String, Object> values = new HashMap<>();
        values.put("dataId", params.getCover());
        values.put("dataName", getRootFolderName());
        if (params.isFinished()) {
            values.put("isOpen", params.getScore());
        }
        if ("0".equals(params.getScore())) {
            String classId = getSharedClassIds();
            if (!StringUtils3.isEmpty(classId)) {
                values.put("shared", true);
                values.put("classIds", classId);
            }
        }
        if (!StringUtils3.isEmpty(params.getKey())) {
            values.put("unitId", params.getKey());
        }

        LiveData<Resource2<Boolean>> source = folderRepository.postSuccess(values);
        editFolderResult.addSource(source, new Observer<Resource2<Boolean>>() {
            @Override
            public void onChanged(@Nullable Resource2<Boolean> result) {
                if (result.isLoading()) {
                    loading.setValue(true);
                    return;
                }
                editFolderResult.removeSource(source);
                loading.setValue(false);
                // As with adding, the value is passed on without checking success.
                editFolderResult.setValue(result.data);
            }
        });
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }
}
