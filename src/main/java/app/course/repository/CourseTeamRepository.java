/*
 * Fetches and changes a course's teaching team through the course API, from one process-wide
 * instance. Unlike CourseRepository, both request methods enqueue the call here and return a
 * MediatorLiveData at once. They post the parsed body into it later, and only when the HTTP
 * response succeeds. VerifyBodyParser subclasses convert the raw body first. For the team list,
 * parseManageItems flattens teachers and assistants into one list of section titles and entries,
 * ready for a list adapter. Authority lookups are delegated to CourseRepository2.
 */
package app.course.repository;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.content.Context;

import com.elnoren.mobile.misavio.CourseAuthority;
import com.elnoren.mobile.misavio.CourseManageItem;
import com.elnoren.mobile.misavio.CourseTeacher;
import com.elnoren.mobile.misavio.model.CourseBaseResponse;

import app.lifecycle.AppManager;
import app.network.ApiClients;
import app.network.request.RequestBuilder;
import course.api.CourseApi;
import app.verify.VerifyBodyParser;
import app.verify.VerifyCallback;
import app.misavio.ServerUrls;
import json.JsonParser;
import app.net.http2.StringUtils3;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CourseTeamRepository {

    public Context context;

    public static volatile CourseTeamRepository instance;

    public CourseTeamRepository(Context context) {
        this.context = context;
    }

    /**
     * Same double-checked lazy singleton as CourseRepository: the first caller's context is kept,
     * and later arguments are ignored.
     */
    public static CourseTeamRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (CourseTeamRepository.class) {
                if (instance == null) {
                    instance = new CourseTeamRepository(context);
                }
            }
        }
        return instance;
    }

    /**
     * Observers receive a value only for a successful HTTP response; on an error status or in
     * onFailure nothing is posted. The parser gets the application context from AppManager rather
     * than the stored context.
     */
    public LiveData<List<CourseManageItem>> fetchManageItems(String courseId,
                                                             LifecycleOwner owner,
                                                             VerifyCallback verifyCallback) {

        MediatorLiveData<List<CourseManageItem>> result = new MediatorLiveData<>();

        new RequestBuilder().converter(new VerifyBodyParser<List<CourseManageItem>>(
                AppManager.getInstance().getApp(), owner, verifyCallback) {
            @Override
            public List<CourseManageItem> parseText(String text) throws IOException {
                return parseManageItems(text);
            }
        }).client(ApiClients.Holder.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(CourseApi.class).getTeacherList(courseId)
                .enqueue(new Callback<List<CourseManageItem>>() {
                    @Override
                    public void onResponse(Call<List<CourseManageItem>> call,
                                  Response<List<CourseManageItem>> response) {
                        if (response.isSuccessful()) {
                            // postValue can be called from any thread and delivers the value on
                            // the main thread.
                            result.postValue(response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<List<CourseManageItem>> call, Throwable t) {

                    }
                });
        return result;
    }

    /**
     * Sends the deleteAssistantOrTeacher2 request for the given course and person, and posts the
     * parsed CourseBaseResponse under the same rules as fetchManageItems.
     */
    public LiveData<CourseBaseResponse> fetchCourseBase(String courseId,
                                                        String personId,
                                                        LifecycleOwner owner,
                                                        VerifyCallback verifyCallback) {

        MediatorLiveData<CourseBaseResponse> result = new MediatorLiveData<>();

        new RequestBuilder().converter(new VerifyBodyParser<CourseBaseResponse>(context, owner, verifyCallback) {
            @Override
            public CourseBaseResponse parseText(String text) throws IOException {
                return JsonParser.getInstance().fromJson(text, CourseBaseResponse.class);
            }
        }).client(ApiClients.Holder.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(CourseApi.class).deleteAssistantOrTeacher2(courseId, personId)
                .enqueue(new Callback<CourseBaseResponse>() {
                    @Override
                    public void onResponse(Call<CourseBaseResponse> call,
                                  Response<CourseBaseResponse> response) {
                        if (response.isSuccessful()) {
                            result.postValue(response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<CourseBaseResponse> call, Throwable t) {

                    }
                });

        return result;
    }

    /**
     * Flattens the response into one list: teacher title, teacher entries, assistant title,
     * assistant entries. Returns an empty list for empty text, a result other than 1, or a
     * JSONException. Example: two teachers and no assistants give four items, namely the teacher
     * title marked not empty, two entries, and the assistant title marked empty.
     */
    private List<CourseManageItem> parseManageItems(String raw) {
        List<CourseManageItem> manageItems = new ArrayList<>();
        if (StringUtils3.isEmpty(raw)) {
            return manageItems;
        }

        try {
            JSONObject jsonObject = new JSONObject(raw);
            int result = jsonObject.optInt("result");
            if (result == 1) {
                JSONObject dataObj = jsonObject.optJSONObject("data");
                JSONArray teamTeacherListArr = dataObj.optJSONArray("teamTeacherList");

                // 17922: team teacher section title, 17923: team assistant section title, 17925: teacher entry
                CourseManageItem teamTeacherTypeTitle = new CourseManageItem();
                teamTeacherTypeTitle.setType(17922);
                if (teamTeacherListArr.length() > 0) {
                    teamTeacherTypeTitle.setEmpty(false);
                } else {
                    teamTeacherTypeTitle.setEmpty(true);
                }
                manageItems.add(teamTeacherTypeTitle);

                for (int j = 0; j < teamTeacherListArr.length(); j++) {
                    // Each array element is turned back into JSON text and mapped to a
                    // CourseTeacher.
                    CourseTeacher courseTeacher = JsonParser.getInstance().fromJson(teamTeacherListArr.get(j).toString(), CourseTeacher.class);
                    CourseManageItem courseManageItem = new CourseManageItem();
                    courseManageItem.setType(17925);
                    courseManageItem.setCourseTeacher(courseTeacher);
                    manageItems.add(courseManageItem);
                }

                JSONArray teamAssistantList = dataObj.optJSONArray("teamAssistantList");
                CourseManageItem teamAssistantTypeTitle = new CourseManageItem();
                teamAssistantTypeTitle.setType(17923);
                if (teamAssistantList.length() > 0) {
                    teamAssistantTypeTitle.setEmpty(false);
                } else {
                    teamAssistantTypeTitle.setEmpty(true);
                }
                manageItems.add(teamAssistantTypeTitle);

                for (int j = 0; j < teamAssistantList.length(); j++) {
                    // Assistants use the same CourseTeacher model and the same entry type as
                    // teachers; only their section title differs.
                    CourseTeacher courseAssistant = JsonParser.getInstance().fromJson(teamAssistantList.get(j).toString(), CourseTeacher.class);
                    CourseManageItem courseManageItem = new CourseManageItem();
                    courseManageItem.setType(17925);
                    courseManageItem.setCourseTeacher(courseAssistant);
                    manageItems.add(courseManageItem);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return manageItems;
    }

    /**
     * Maps the top-level data array to a CourseAuthority list; empty text or a missing data array
     * gives an empty list.
     */
    private List<CourseAuthority> parseAuthorities(String raw) {
        List<CourseAuthority> authorities = new ArrayList<>();
        if (StringUtils3.isEmpty(raw)) {
            return authorities;
        }

        try {
            JSONArray dataArray = new JSONObject(raw).optJSONArray("data");
            if (dataArray != null) {
                authorities = JsonParser.getInstance().fromJson(dataArray.toString(),
                        new TypeToken<List<CourseAuthority>>() {
                        }.getType());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return authorities;
    }

    public LiveData<CourseAuthority> fetchAuthority(String courseId,
                                                    LifecycleOwner owner,
                                                    VerifyCallback verifyCallback) {

        // Delegates to the CourseRepository2 singleton, passing owner and verifyCallback through
        // unchanged; the stored context is not involved.
        return CourseRepository2.getInstance().fetchAuthority(courseId, owner, verifyCallback);
    }
}
