/*
 * Retrofit service declarations for class membership: teachers and students of a course class, a
 * paged list of class persons, and a user lookup by puid and accid.
 */
package contacts.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.misavio.common.model.TeacherListData;
import com.fanzhou.loader.Data2;

import app.network.Resource2;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ClassApi {

    /**
     * Base address for a Retrofit instance built on this interface; the relative paths below
     * resolve against it.
     */
    String BASE_URL = "http://learn.service.example/";

    @GET("teachingClassPhoneManage/phone/getallteacher_stu")
    LiveData<Resource2<TeacherListData>> getClassTeachers(@Query("courseId") String courseId, @Query("clazzId") String clazzId);

    @GET("teachingClassPhoneManage/phone/getclassperson")
    LiveData<Resource2<Data2>> getClassPersons(@Query("classId") String clazzId
            , @Query("courseId") String courseId, @Query("innerGroupId") String innerGroupId
            , @Query("page") int page, @Query("pageSize") int size, @Query("order") int m);

    /**
     * Returns a Call that the caller must execute or enqueue, unlike the two LiveData methods
     * above.
     */
    @GET("apis/im/getImUserinfo")
    Call<ResponseResult> getImUserInfo(@Query("puid") String puid, @Query("onlyid") String accid);

}
