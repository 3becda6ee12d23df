/*
 * Exposes one lazily created instance that requests course preparation usage data for a URL the
 * caller supplies, returning it as LiveData.
 */
package api.response;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.course.bean.CoursePrepareResponse;

import app.course.api.CourseApi;
import app.network.ApiClients;
import app.network.Resource2;

public class CoursePrepareRepository {

    public static CoursePrepareRepository instance;

    public static CoursePrepareRepository getInstance() {
        if (instance == null) {
            synchronized (CoursePrepareRepository.class) {
                if (instance == null) {
                    instance = new CoursePrepareRepository();
                }
            }
        }
        return instance;
    }

    /**
     * The caller supplies the whole request path. Only the base address is fixed here.
     */
    public LiveData<Resource2<CoursePrepareResponse>> loadCoursePrepare(String url) {
        return ApiClients.createRequest("https://3wfy-ans.example/").create(CourseApi.class).getUsageTimes(url);
    }

}
