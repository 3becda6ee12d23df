package api.response;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.course.bean.CourseUnit;
import com.fanzhou.to.TData;

import app.course.api.CourseApi;
import app.misavio.ServerUrls;
import app.network.ApiClients;
import app.network.Resource2;

public class CourseUnitRepository {

    public CourseDataParser service;
    public static CourseUnitRepository instance;

    public CourseUnitRepository() {
        this.service = new CourseDataParser();
    }

    /**
     * Lazily created once; later calls return the same instance.
     */
    public static CourseUnitRepository getInstance() {
        if (instance == null) {
            synchronized (CourseUnitRepository.class) {
                if (instance == null) {
                    instance = new CourseUnitRepository();
                }
            }
        }
        return instance;
    }


    /**
     * Returns the request's LiveData; nothing is cached in this repository.
     */
    public LiveData<Resource2<TData<CourseUnit>>> loadUnits(String classId, String courseId) {
        return ApiClients.createRequest(ServerUrls.courseApiUrl)
                .a(CourseApi.class)
                .getCourseUnits(classId, courseId);
    }
}
