package api.response;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.study.model.Data;

import app.misavio.ServerUrls;
import app.course.api.CourseApi;
import app.network.ApiClients;
import app.network.NetResource;

import java.util.HashMap;

public class CourseUnitRepository {

    /**
     * Not volatile; access goes through getInstance's double check.
     */
    public static CourseUnitRepository instance;

    /**
     * Each instance builds its own CourseDataParser, exposed through the public parser field.
     */
    public CourseUnitRepository() {
        parser = new CourseDataParser();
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

    public CourseDataParser parser;

    /**
     * Posts the given map to renameUnits; the response is decoded as a raw Data.
     */
    public LiveData<NetResource<Data>> fetchCourseList(HashMap<String, Object> stringObjectHashMap) {
        return ApiClients.createRequest(ServerUrls.mooc2AnsUrl).create(CourseApi.class).renameUnits(stringObjectHashMap);
    }

    /**
     * Both arguments are passed straight to deleteUnit on the mooc2 ans base.
     */
    public LiveData<NetResource<Data>> fetchCourseData(String courses, String finalUrl) {
        return ApiClients.createRequest(ServerUrls.mooc2AnsUrl).create(CourseApi.class).deleteUnit(courses, finalUrl);
    }
}
