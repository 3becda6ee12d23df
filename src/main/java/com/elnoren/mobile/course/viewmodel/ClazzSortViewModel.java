/*
 * Loads a course's class list for reordering and submits the resulting order. loadCourse fills
 * clazzes and publishes that same list on clazzLiveData, so the screen can reorder the list
 * returned by getClazzes in place. submitClazzOrder then sends the ids in the list's current
 * order.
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

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.library.data.DataModel;

import app.network.Resource2;
import app.verify.VerifyCallback;
import api.response.CourseRepository4;
import app.course.repository.CourseRepository;

import java.util.ArrayList;
import java.util.List;

public class ClazzSortViewModel extends AndroidViewModel {

    public MediatorLiveData<List<Clazz>> clazzLiveData = new MediatorLiveData<>();
    public List<Clazz> clazzes = new ArrayList<>();

    public ClazzSortViewModel(@NonNull Application application) {
        super(application);
    }

    public void loadCourse(String courseId, LifecycleOwner owner) {
        CourseRepository repository = CourseRepository.getInstance(getApplication());
        // Once verification completes, the callback calls loadCourse again with the same
        // arguments, which adds a fresh source.
        final LiveData<Resource2<Course>> source = repository.fetchCourse(courseId, owner, new VerifyCallback() {
            @Override
            public void onVerified() {
                loadCourse(courseId, owner);
            }
        });
        clazzLiveData.addSource(source, new Observer<Resource2<Course>>() {
            @Override
            public void onChanged(@Nullable Resource2<Course> resource) {
                // Loading states are skipped. The source is removed on the first settled result,
                // so each call publishes one value, and a missing course or class list publishes
                // null.
                if (resource.isLoading()) return;
                clazzLiveData.removeSource(source);

                Course course = resource.data;
                if (course != null && course.clazzList != null) {
                    clazzes.clear();
                    clazzes.addAll(course.clazzList);
                    clazzLiveData.setValue(clazzes);
                } else {
                    clazzLiveData.setValue(null);
                }
            }
        });
    }

    public LiveData<List<Clazz>> getClazzLiveData() {
        return clazzLiveData;
    }

    /**
     * Class ids 3, 5 and 8 become "3,5,8"; an empty list gives "".
     */
    private String buildClazzIds() {
        StringBuilder builder = new StringBuilder();
        for (Clazz clazz : clazzes) {
            builder.append(clazz.id).append(",");
        }
        int index = builder.lastIndexOf(",");
        if (index > 0 && index == builder.length() - 1) {
            return builder.substring(0, index);
        }
        return builder.toString();
    }

    public LiveData<Resource2<DataModel>> submitClazzOrder(String courseId) {
        // The cover file is sent as an empty string, so the request carries only the course id and
        // the class order.
        String coverFile = "";
        String clazzIds = buildClazzIds();
        CourseRepository4 repository = CourseRepository4.getInstance();
        return repository.loadCourseMembers(courseId, coverFile, clazzIds);
    }

    public List<Clazz> getClazzes() {
        return clazzes;
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }

}
