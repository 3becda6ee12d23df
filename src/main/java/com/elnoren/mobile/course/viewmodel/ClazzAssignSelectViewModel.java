/*
 * Holds the course-manage items for a teacher-selection screen and the subset the user picks, then
 * sends the picked teachers' person ids to the server. loadItems fills allItems and
 * totalSelectable. toggleSelectAll, selectByUserIds and direct edits to getSelectedItems change
 * the selection. requestAssign turns the selection into a comma-joined id string. Items of the two
 * excluded types never count toward totalSelectable and are never added by toggleSelectAll.
 */
package com.elnoren.mobile.course.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.mobile.misavio.CourseManageItem;
import com.fanzhou.loader.Result;

import app.lifecycle.AppManager;
import app.network.Resource2;
import app.verify.VerifyCallback;
import api.response.CourseRepository2;
import app.course.repository.CourseTeamRepository;
import app.net.http2.StringUtils3;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ClazzAssignSelectViewModel extends AndroidViewModel {

    public MediatorLiveData<List<CourseManageItem>> itemsLiveData = new MediatorLiveData<>();
    /**
     * Recomputed after each successful load; isAllSelected compares the selection size against it.
     */
    public int totalSelectable;
    public List<CourseManageItem> allItems = new ArrayList<>();
    /**
     * May hold items that are not in allItems; buildTeacherIds filters those out before building
     * the ids.
     */
    public List<CourseManageItem> selectedItems = new ArrayList<>();

    public ClazzAssignSelectViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<List<CourseManageItem>> getItemsLiveData() {
        return itemsLiveData;
    }

    public void loadItems(String courseId,
                          LifecycleOwner owner,
                          final VerifyCallback callback) {
        CourseTeamRepository repository = CourseTeamRepository.getInstance(AppManager.getInstance().getApp());
        final LiveData<List<CourseManageItem>> source = repository.fetchManageItems(courseId, owner, callback);
        // The source is removed on its first emission, so each loadItems call yields one update; a
        // null list publishes null and leaves allItems as it was.
        itemsLiveData.addSource(source, new Observer<List<CourseManageItem>>() {
            @Override
            public void onChanged(@Nullable List<CourseManageItem> list) {
                itemsLiveData.removeSource(source);
                if (list != null) {
                    allItems.clear();
                    allItems.addAll(list);
                    totalSelectable = countSelectable();
                    // Publishes allItems itself, so observers hold the same list that the next
                    // load clears and refills.
                    itemsLiveData.setValue(allItems);
                } else {
                    itemsLiveData.setValue(null);
                }
            }
        });
    }

    public List<CourseManageItem> getAllItems() {
        return allItems;
    }

    // Items of type 17922 and 17923 cannot be selected
    private int countSelectable() {
        int count = 0;
        Iterator<CourseManageItem> iterator = allItems.iterator();
        while (iterator.hasNext()) {
            CourseManageItem item = iterator.next();
            int type = item.getType();
            if (type == 17922 || type == 17923) {
                continue;
            }
            count++;
        }
        return count;
    }

    /**
     * Joins the person ids in allItems order. For example, with allItems [A,B,C], a selection of
     * [C,A] and ids 7 and 9, selectedItems becomes [A,C] and the result is "7,9". An empty
     * selection gives "".
     */
    private String buildTeacherIds() {
        String text = "";
        if (selectedItems.isEmpty()) {
            return text;
        }
        List<CourseManageItem> tmpList = new ArrayList<>();
        for (CourseManageItem item : allItems) {
            if (selectedItems.contains(item)) {
                tmpList.add(item);
            }
        }
        // Replaces the selection with the filtered, reordered list, dropping items that are no
        // longer in allItems.
        selectedItems = tmpList;
        StringBuilder builder = new StringBuilder();
        for (CourseManageItem item : selectedItems) {
            builder.append(item.getCourseTeacher().getPersonId()).append(",");
        }
        int index = builder.lastIndexOf(",");
        // Usual path: the trailing comma is cut off and the ids are returned unencoded; the
        // encoding below is reached only when the last comma sits at index 0.
        if (index > 0) {
            return builder.substring(0, index);
        }
        try {
            text = URLEncoder.encode(builder.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return text;
    }

    public LiveData<Resource2<Result>> requestAssign(String courseId) {
        String teacherIds = buildTeacherIds();
        // An empty id string sends flag 0 with no ids; otherwise flag 1 with the ids. The page is
        // always 0.
        boolean isClassify = !StringUtils3.isEmpty(teacherIds);
        return CourseRepository2.getInstance().loadPageList(0, courseId, isClassify ? 1 : 0, teacherIds);
    }

    /**
     * When the selection size equals totalSelectable, the selection is cleared; otherwise it is
     * rebuilt from every item except the two excluded types.
     */
    public void toggleSelectAll() {
        if (isAllSelected()) {
            // 取消全选
            selectedItems.clear();
        } else {
            // 全选
            selectedItems.clear();
            for (CourseManageItem item : allItems) {
                int type = item.getType();
                if (type == 17922 || type == 17923) {
                    continue;
                }
                selectedItems.add(item);
            }
        }
    }

    /**
     * Only the counts are compared; with no selectable items and an empty selection it returns
     * true.
     */
    public boolean isAllSelected() {
        return selectedItems.size() == totalSelectable;
    }

    /**
     * A null or empty list leaves the selection untouched. Otherwise the selection becomes the
     * items whose teacher userId is in the list, skipping items with no teacher or an empty
     * userId; the excluded types are not filtered out here.
     */
    public void selectByUserIds(List<String> userIds) {
        if (userIds == null || userIds.isEmpty()) return;
        // 按照userId选中数据
        selectedItems.clear();
        for (CourseManageItem item : allItems) {
            if (item.getCourseTeacher() == null) continue;
            String userId = item.getCourseTeacher().getUserId();
            if (StringUtils3.isEmpty(userId)) continue;
            if (userIds.contains(userId)) {
                selectedItems.add(item);
            }
        }
    }

    public List<CourseManageItem> getSelectedItems() {
        return selectedItems;
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }
}
