/*
 * Thin wrapper over CourseApi calls. Each method builds a client for its base URL on every call
 * and returns that API method's LiveData of Resource2 directly. getInstance supplies one shared
 * instance.
 */
package api.response;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.course.bean.CourseUnit;
import com.elnoren.mobile.study.model.Data;
import com.fanzhou.to.TData;

import app.course.api.CourseApi;
import app.misavio.ServerUrls;
import app.network.ApiClients;
import app.network.Resource2;

import java.util.HashMap;

public class CourseUnitRepository {

    public CourseDataParser service;
    public static volatile CourseUnitRepository instance;

    public CourseUnitRepository() {
        this.service = new CourseDataParser();
    }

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
     * Fetches the unit list for a class and course from the course API base URL.
     */
    public LiveData<Resource2<TData<CourseUnit>>> loadUnits(String classId, String courseId) {
        return ApiClients.createRequest(ServerUrls.courseApiUrl)
                .create(CourseApi.class)
                .createUnit(classId, courseId);
    }

    public LiveData<Resource2<Data>> fetchCourseList(HashMap<String, Object> stringObjectHashMap) {
        // Sends the map unchanged to the renameUnits endpoint on the mooc2Ans base URL.
        return ApiClients.createRequest(ServerUrls.mooc2AnsUrl).create(CourseApi.class).renameUnits(stringObjectHashMap);
    }

    public LiveData<Resource2<Data>> fetchCourseData(String courses, String finalUrl) {
        // Passes both strings to the deleteUnit endpoint; the result is typed as Data, as in
        // fetchCourseList.
        return ApiClients.createRequest(ServerUrls.mooc2AnsUrl).create(CourseApi.class).deleteUnit(courses, finalUrl);
    }
}
