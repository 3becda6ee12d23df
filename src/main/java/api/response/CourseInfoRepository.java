/*
 * Supplies one shared repository that turns a course id and client id into a LiveData stream of
 * course info. It does this by building a CourseApi service against the MOOC1 base URL and
 * returning the result of getSquareCourseInfo.
 */
package api.response;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.course.bean.CourseInfo;

import app.misavio.ServerUrls;
import app.course.api.CourseApi;
import app.network.ApiClients;
import app.network.Resource2;

/**
 * Singleton repository for course info; the field is volatile, so double-checked locking publishes
 * the instance safely.
 */
public class CourseInfoRepository {

    public static volatile CourseInfoRepository instance ;
    public CourseDataParser api = new CourseDataParser();

    public static CourseInfoRepository getInstance(){
        if (instance==null){
            synchronized (CourseInfoRepository.class){
                if (instance==null){
                    instance = new CourseInfoRepository();

                }
            }
        }
        return instance;
    }

    public LiveData<Resource2<DataModel<CourseInfo>>> loadCourseInfo(String courseId,String clientId){


        // A new Retrofit-style service is built on every call, so nothing is cached between loads
        // and each call issues its own request.
        CourseApi service = ApiClients.createRequest(ServerUrls.MOOC1_API_URL).create(CourseApi.class);
        return service.getSquareCourseInfo(courseId,clientId);

    }
}
