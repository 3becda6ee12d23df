/*
 * Declares the Retrofit GET endpoints for a class's teachers and members. Each returns a LiveData
 * wrapping a Resource2, so callers observe the result instead of blocking. The query names are the
 * server's own: getAllTeachers sends the class id as clazzId, but getClassPersons sends it as
 * classId.
 */
package app.course.data;

import android.arch.lifecycle.LiveData;

import com.elnoren.misavio.common.model.TeacherListData;
import com.fanzhou.loader.Data2;

import app.network.Resource2;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ClassPersonApi {

    @GET("teachingClassPhoneManage/phone/getallteacher_stu")
    LiveData<Resource2<TeacherListData>> getAllTeachers(
            @Query("courseId") String courseId,
            @Query("clazzId") String clazzId
    );

    // 获取班级人员列表
    @GET("teachingClassPhoneManage/phone/getclassperson")
    LiveData<Resource2<Data2>> getClassPersons(
            @Query("classId") String clazzId,
            @Query("courseId") String courseId,
            @Query("innerGroupId") String innerGroupId,
            @Query("page") int page,
            @Query("pageSize") int pageSize,
            @Query("order") int order
    );

}
