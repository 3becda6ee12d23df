package contacts.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.study.contacts.coursebean.ResponseResult;
import com.elnoren.study.contacts.coursebean.TeacherListData;
import com.fanzhou.loader.Data2;

import app.network.Resource2;

import r.Call;
import r.r.GET;
import r.r.Query;

/**
 * Class endpoints served from BASE_URL.
 */
public interface ClassApi {

    String BASE_URL = "http://learn.service.example/";

    @GET("teachingClassPhoneManage/phone/getallteacher_stu")
    LiveData<Resource2<TeacherListData>> getClassTeachers(@Query("courseId") String courseId, @Query("clazzId") String clazzId);

    /**
     * innerGroupId is passed here as a String, while ClassUrls formats it as a long.
     */
    @GET("teachingClassPhoneManage/phone/getclassperson")
    LiveData<Resource2<Data2>> getClassPersons(@Query("classId") String clazzId
            , @Query("courseId") String courseId, @Query("innerGroupId") String innerGroupId
            , @Query("page") int page, @Query("pageSize") int size, @Query("order") int m);

    @GET("apis/im/getImUserinfo")
    Call<ResponseResult> getImUserInfo(@Query("puid") String puid, @Query("onlyid") String accid);

}
