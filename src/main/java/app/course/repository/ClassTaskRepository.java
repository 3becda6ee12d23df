/*
 * Builds two course requests with RequestBuilder and returns each result as LiveData of Resource2.
 * The class-task request reads the whole response body as text into a Result and has DataParser
 * fill it as a ClassTask. The bottom-panel request uses RequestBuilder's default conversion into a
 * DataModel of CourseBottomPanel.
 */
package app.course.repository;

import android.arch.lifecycle.LiveData;
import android.content.Context;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.misavio.ClassTask;
import com.elnoren.mobile.webapp.bean.CourseBottomPanel;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;

import app.network.ApiClients;
import app.network.Resource2;
import app.network.request.RequestBuilder;
import app.network.converter.ResponseConverter;
import app.course.api.CourseApi;
import course.api.ChapterApi;
import app.misavio.ServerUrls;

import java.io.IOException;

import okhttp3.ResponseBody;

public class ClassTaskRepository {

    public Context context;

    public ClassTaskRepository(Context context) {
        this.context = context;
    }

    /**
     * The body is read once with string() and stored as raw data before parsing, so DataParser
     * works from the Result alone, using the context given to the constructor.
     */
    public LiveData<Resource2<Result>> fetchClassTask(String courseId, String classId, String knowledgeId) {
        return new RequestBuilder().converter(new ResponseConverter<Result>() {
            @Override
            public Result convert(ResponseBody body) throws IOException {

                Result result = new Result();
                result.setRawData(body.string());
                DataParser.parseObject(context, result, ClassTask.class);
                return result;
            }
        }).client(ApiClients.Holder.client, "https://study-api.host.example/").create(ChapterApi.class).addChapterActive(courseId, classId, knowledgeId);
    }

    public LiveData<Resource2<DataModel<CourseBottomPanel>>> fetchCourseBottomPanel(String courseId, String classId) {
        return new RequestBuilder().client(ApiClients.Holder.client, ServerUrls.mobileLearnUrl)
            .create(CourseApi.class).getActivePanel(courseId, classId);
    }

}
