/*
 * Turns a class lookup response into a Clazz that carries its first course, and fetches that
 * response from the mooc1 API for a caller's observer. loadClazz plugs parseClazz into the
 * response converter, so parsing runs on the raw body before the LiveData emits. The caller's
 * observer is told only about successful results. copyClazzWithCourse builds a new Clazz and
 * Course from existing ones instead of sharing them.
 */
package app.course.data;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.Nullable;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;

import app.main.course.ApiService;
import app.misavio.ServerUrls;
import app.network.ApiClients;
import app.network.Resource2;
import app.network.converter.ResponseConverter;
import app.net.http2.StringUtils3;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClazzLoader {

    /**
     * Thin alias used by loadClazz's converter; it behaves exactly like parseClazzData.
     */
    public static Clazz parseClazz(String text) {
        return parseClazzData(text);
    }

    /**
     * Returns null only for empty input. Otherwise a Clazz is created before parsing, so
     * "{"data":[]}" yields a Clazz with no fields set and no course.
     */
    public static Clazz parseClazzData(String json) {
        if (StringUtils3.isEmpty(json)) {
            return null;
        }

        Clazz clazz = null;
        try {
            clazz = new Clazz();
            Course course = new Course();

            JSONObject jsonObject = new JSONObject(json);
            JSONArray dataArr = jsonObject.optJSONArray("data");
            // Only the first element of data is read; any further classes in the array are
            // ignored.
            if (dataArr != null && dataArr.length() > 0) {
                JSONObject objInData = (JSONObject) dataArr.get(0);

                clazz.id = objInData.optString("id");
                clazz.chatid = objInData.optString("chatid");
                clazz.bbsid = objInData.optString("bbsid");
                clazz.name = objInData.optString("name");

                JSONObject courseInClazz = objInData.optJSONObject("course");
                JSONArray dataInCourse = courseInClazz.optJSONArray("data");
                // The course's own data array is read the same way: only its first entry fills id,
                // imageurl and name.
                if (dataInCourse != null && dataInCourse.length() > 0) {

                    JSONObject objInCourse = (JSONObject) dataInCourse.get(0);
                    course.id = objInCourse.optString("id");
                    course.imageurl = objInCourse.optString("imageurl");
                    course.name = objInCourse.optString("name");
                }

                // The Course is attached only when the class entry exists. If its course data
                // array is empty, the attached Course is blank rather than null.
                clazz.course = course;

            }
        } catch (JSONException e) {
            // A JSONException is printed and swallowed, and whatever Clazz was filled so far is
            // still returned.
            e.printStackTrace();
        }

        return clazz;
    }

    /**
     * The observer receives the parsed Clazz, which can be null when the body is empty.
     */
    public static void loadClazz(Context context, String clazzId, Observer<Clazz> observer) {
        // The course.fields(...) part asks the server to nest the course's id, name and imageurl,
        // which is the shape parseClazzData reads.
        final String fields = "id,bbsid,classscore,isstart,chatid,name,state,isthirdaq,isfiled,information,discuss,course.fields(id,name,imageurl)";
        final String view = "json";

        LiveData<Resource2<Clazz>> liveData = ApiClients
                .builder()
                .converter(new ResponseConverter<Clazz>() {
                    @Override
                    public Clazz convert(ResponseBody body) throws IOException {
                        // body.string() consumes the response body, so it can be read only once
                        // here.
                        String responseStr = body.string();

                        return ClazzLoader.parseClazz(responseStr);
                    }
                })
                .baseUrl(ServerUrls.mooc1ApiUrl)
                .create(ApiService.class)
                .getClazz(clazzId, fields, view);

        // The context must also be a LifecycleOwner (for example an activity from the support
        // library); any other Context fails this cast with a ClassCastException.
        liveData.observe((LifecycleOwner) context, new Observer<Resource2<Clazz>>() {
            @Override
            public void onChanged(@Nullable Resource2<Clazz> listResource) {
                // Loading updates and errors are dropped, so on failure the observer is never
                // called at all.
                if (listResource.isLoading()) {
                } else {
                    if (listResource.isSuccess()) {
                        Clazz clazz = listResource.data;
                        observer.onChanged(clazz);
                    } else if (listResource.isError()) {
                    }
                }
            }
        });
    }


    /**
     * Only id, chatid and name are copied from source, and id, isMirror, teacherfactor, name and
     * imageurl from course. Fields such as bbsid stay unset on the copy.
     */
    public static Clazz copyClazzWithCourse(Clazz source, Course course) {
        Clazz clazz = new Clazz();

        clazz.id = source.id;
        clazz.chatid = source.chatid;
        clazz.name = source.name;

        Course toCourse = new Course();
        toCourse.id = course.id;
        toCourse.isMirror = course.isMirror;
        toCourse.teacherfactor = course.teacherfactor;
        toCourse.name = course.name;
        toCourse.imageurl = course.imageurl;

        clazz.course = toCourse;

        return clazz;
    }

}
