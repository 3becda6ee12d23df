/*
 * Loads class tasks for a course and loads a course list, both through a ClassTaskRepo built from
 * the application context. loadTaskData encodes the course and its knowledge entries into a JSON
 * selection string and returns the repository LiveData for the caller to observe. loadCourse
 * instead routes its result into the shared courseResult. The course field is only stored by
 * setCourse and is not read by either loader.
 */
package com.elnoren.mobile.course.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.Knowledge;
import com.fanzhou.loader.Result;

import app.misavio.settings.ApiUrls;
import app.network.Resource2;
import app.verify.VerifyCallback;
import api.response.ClassTaskRepo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupCourseTaskViewModel extends AndroidViewModel {

    public ClassTaskRepo repository;

    public MediatorLiveData<Result<Course>> courseResult = new MediatorLiveData<>();
    public Course course;

    public GroupCourseTaskViewModel(@NonNull Application application) {
        super(application);
        repository = new ClassTaskRepo(application.getApplicationContext());
    }

    @NonNull
    public LiveData<Resource2<Result>> loadTaskData(@NonNull String clazzId,
                                                    @NonNull String personId,
                                                    @NonNull Course course,
                                                    @NonNull List<Knowledge> knowledgeList) {

        // A JSON failure while building yields an empty string, and that string is still passed to
        // getClassTasks.
        String selectInfo = buildSelectInfoJson(course, knowledgeList);

        return repository.getClassTasks(clazzId, personId, selectInfo);
    }

    /**
     * Produces an object with one key, selectInfo, holding id, imageurl, name and chapterList.
     * Each chapter entry carries id, name, label, layer and a knowledge-card url. A null or empty
     * knowledgeList gives an empty chapterList array rather than omitting the key.
     */
    private String buildSelectInfoJson(Course course, List<Knowledge> knowledgeList) {

        String selectInfo = "";
        try {
            JSONObject object = new JSONObject();
            object.put("id", course.id);
            object.put("imageurl", course.imageurl);
            object.put("name", course.name);

            JSONArray chapterList = new JSONArray();
            if (knowledgeList != null && !knowledgeList.isEmpty()) {
                for (Knowledge knowledge : knowledgeList) {

                    JSONObject object1 = new JSONObject();
                    // Apart from the two ids, the url arguments are the same fixed values for
                    // every chapter, so only course.id and knowledge.id differ between the
                    // generated urls.
                    String url = ApiUrls.knowledgeCardsUrl("", course.id, knowledge.id, 0, 1, "false", "");
                    object1.put("id", knowledge.id);
                    object1.put("name", knowledge.name);
                    object1.put("label", knowledge.label);
                    object1.put("url", url);
                    object1.put("layer", knowledge.layer);

                    chapterList.put(object1);
                }
            }
            object.put("chapterList", chapterList);

            JSONObject object2 = new JSONObject();
            object2.put("selectInfo", object);

            // Assigned only after the whole object is built, so a JSONException anywhere leaves
            // the empty string rather than a partial object.
            selectInfo = object2.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return selectInfo;
    }

    /**
     * owner and callback are handed to getCourses unchanged.
     */
    public void loadCourse(@NonNull LifecycleOwner owner,@NonNull VerifyCallback callback) {

        LiveData<Resource2<Result<Course>>> result = repository.getCourses(owner,callback);
        courseResult.addSource(result,new Observer<Resource2<Result<Course>>>(){
            @Override
            public void onChanged(@Nullable Resource2<Result<Course>> resource) {
                if (!resource.isLoading()) {
                    // Only success detaches the source and posts; after an error the source stays
                    // attached and courseResult keeps whatever value it had.
                    if (resource.isSuccess()) {
                        courseResult.removeSource(result);
                        courseResult.postValue(resource.data);
                    } else if (resource.isError()) {
                        // 失败时不发布结果
                    }
                }
            }
        });

    }

    public MediatorLiveData<Result<Course>> getCourseResult() {
        return courseResult;
    }

    public void setCourse(Course course) {
        this.course = course;
    }
}
