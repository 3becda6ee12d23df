/*
 * Offers one shared instance that fetches a class's teaching plan of PPT entries from the mobile
 * learn server for a given course, class and user id.
 */
package api.response;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.misavio.ClassPPT;

import app.misavio.ServerUrls;
import app.course.api.CourseApi;
import app.network.ApiClients;
import app.network.Resource2;

public class ClassPptRepository {

    public static volatile ClassPptRepository instance;

    public static ClassPptRepository getInstance() {
        if (instance == null) {
            synchronized (ClassPptRepository.class) {
                if (instance == null) {
                    instance = new ClassPptRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Unlike the channel requests, no converter is passed to the builder here, and the call result
     * is returned directly as DataModel of ClassPPT.
     */
    public LiveData<Resource2<DataModel<ClassPPT>>> loadClassPpts(String courseId, String clazzId, String uid) {
        return ApiClients.builder().baseUrl(ServerUrls.mobileLearnUrl).create(CourseApi.class).cloneTeachPlan(courseId, clazzId, uid);
    }

}
