/*
 * Holds the course id, title and class id for a one-key group chat screen and loads its course
 * chats through CourseChatRepository. loadCourseChat looks up the teacher person id for the
 * current account and class in CourseResourceCache. It then passes that id with type, courseId and
 * clazzId, so setCourseId and setClazzId should run first. clazzListResult and clazzList are only
 * created and returned here.
 */
package com.elnoren.mobile.course.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.support.annotation.NonNull;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.course.bean.CourseChat;
import com.elnoren.study.account.AccountManager;

import app.network.Resource2;
import api.response.CourseChatRepository;
import app.resource.table.CourseResourceCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 一键群聊ViewModel
 */
public class OneKeyChatViewModel extends AndroidViewModel {

    public String courseId;
    public String title;

    public String clazzId;

    public MediatorLiveData<List<Clazz>> clazzListResult = new MediatorLiveData<>();
    public List<Clazz> clazzList = new ArrayList<>();

    public OneKeyChatViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<Resource2<DataModel<CourseChat>>> loadCourseChat(@NonNull String type) {
        // The current account's uid together with clazzId selects the cached teacher person id
        // sent as cpi.
        String cpi = CourseResourceCache.getInstance(getApplication()).getTeacherPersonId(AccountManager.getInstance().getAccount().getUid(), clazzId);
        return CourseChatRepository.getInstance().getCourseChats(type, courseId, clazzId, cpi);
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setClazzId(String clazzId) {
        this.clazzId = clazzId;
    }

    public LiveData<List<Clazz>> getClazzListResult() {
        return clazzListResult;
    }

    public List<Clazz> getClazzList() {
        return clazzList;
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }
}
