/*
 * Lazily created singleton that requests a class chat for a course from the mooc1 API host and
 * returns the response as LiveData.
 */
package api.response;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.course.bean.CourseChat;

import app.misavio.ServerUrls;
import app.network.ApiClients;
import app.network.Resource2;
import course.api.CourseApi;

public class CourseChatRepository {
    public static CourseChatRepository instance;
    public final MissionLibParser parser = new MissionLibParser();

    /**
     * Double-checked creation: the outer check skips the lock once instance is set, and the inner
     * check keeps two threads that both saw null from each building an instance.
     */
    public static CourseChatRepository getInstance() {
        if (instance == null) {
            synchronized (CourseChatRepository.class) {
                if (instance == null) {
                    instance = new CourseChatRepository();
                }
            }
        }
        return instance;
    }

    public LiveData<Resource2<DataModel<CourseChat>>> getCourseChats(String uid,
                                                                     String chatId,
                                                                     String bbsid,
                                                                     String courseId) {
        // The API takes bbsid, chatId, uid, courseId in that order, which differs from this
        // method's parameter order, so the call reorders them.
        return ApiClients.builder().baseUrl(ServerUrls.mooc1ApiUrl).create(CourseApi.class).createClazzChat(bbsid, chatId, uid, courseId);
    }

}
