/*
 * Lets a web page pick chapters of a course through the native chapter selector. execute builds a
 * Course from courseId and courseTitle, registers a callback on the shared KnowledgeDispatcher,
 * then starts the selector. When a selection arrives, the callback builds the course's id, image
 * and name plus a chapterList whose items each carry a generated card URL, and sends it to the
 * page under CLIENT_LESSON_CHOOSECHPATER. The callback must be registered before the selector
 * starts, because the selection comes back through it rather than through an activity result.
 */
package app.webapp.bridge2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.Knowledge;
import com.elnoren.mobile.misavio.ui.CourseChapterSelectorActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;
import app.chat.course.viewer.KnowledgeDispatcher;
import app.misavio.settings.ApiUrls;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_LESSON_CHOOSECHPATER")
public class ChapterChooser extends BaseProtocol {
    public static final int REQUEST_CODE_CHOOSE_CHAPTER = 0x1234;

    public ChapterChooser(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(final String msg) {
        try {
            JSONObject json = new JSONObject(msg);
            // Both values default to an empty string when absent.
            String courseId = json.optString("courseId", "");
            String courseTitle = json.optString("courseTitle");

            Course course = new Course();
            course.id = courseId;
            course.name = courseTitle;

            Intent intent = new Intent(getContext(), CourseChapterSelectorActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("course", course);
            intent.putExtras(bundle);
            KnowledgeDispatcher.getInstance().setCallback(new KnowledgeDispatcher.KnowledgeCallback() {
                @Override
                public void onSelected(Course course, ArrayList<Knowledge> knowledgeList) {
                    try {
                        JSONObject knowledgeOld = new JSONObject();
                        JSONObject knowledgeParam = new JSONObject();
                        knowledgeOld.put("id", course.id);
                        knowledgeOld.put("imageurl", course.imageurl);
                        knowledgeOld.put("name", course.name);

                        JSONArray jsNews = new JSONArray();
                        // A null or empty selection still sends the course with an empty
                        // chapterList.
                        if (knowledgeList != null && !knowledgeList.isEmpty()) {
                            for (Knowledge k : knowledgeList) {
                                JSONObject jsOld = new JSONObject();
                                // Each card URL is built from the course id and the chapter id,
                                // with every other argument fixed.
                                String url = ApiUrls.knowledgeCardsUrl("", course.id, k.id, 0, 1, "false", "");
                                jsOld.put("id", k.id);
                                jsOld.put("name", k.name);
                                jsOld.put("label", k.label);
                                jsOld.put("url", url);
                                jsNews.put(jsOld);
                            }
                        }
                        knowledgeOld.put("chapterList", jsNews);
                        // selectInfo is stored as a string, so the page receives nested JSON text,
                        // such as {"selectInfo":"{\"id\":\"c1\",...,\"chapterList\":[...]}"}.
                        knowledgeParam.put("selectInfo", knowledgeOld.toString());
                        sendResult("CLIENT_LESSON_CHOOSECHPATER", knowledgeParam.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            hostActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
