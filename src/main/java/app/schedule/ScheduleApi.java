package app.schedule;

import android.arch.lifecycle.LiveData;

import com.elnoren.libhtmleditor.bean.EditorUpdateResponse;
import com.elnoren.mobile.course.bean.TData;
import com.elnoren.mobile.study.api.Data;

import app.network.Resource2;

import r.r.f_2;
import r.r.t_2;
import r.r.x;

public interface ScheduleApi {
    String BASE_URL = "https://kb.example/";

    @f_2("apis/curriculum/getSchedulePlugin")
    LiveData<Resource2<Data<EditorUpdateResponse>>> getSchedulePlugin(@t_2("puid") String puid, @t_2("pluginVersion") String pluginVersion);

    /**
     * 获取课程课表数据
     */
    @f_2
    LiveData<Resource2<TData<String>>> getLessonSchedule(@x String url, @t_2("puid") String puid,
                                                         @t_2("curriculumCode") String curriculumCode,
                                                         @t_2("lessonCode") String lessonCode,
                                                         @t_2("queryType") String queryType);
}
