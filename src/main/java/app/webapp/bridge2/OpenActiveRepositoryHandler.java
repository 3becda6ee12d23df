/*
 * Loads class tasks for the page and returns them. execute parses courseId, classId and extraInfo,
 * and ClassTaskLoader loads the tasks in the background. The callback serializes the list into a
 * JSON reply of the form {"selectInfo": "..."}. Empty bodies and parse errors end silently.
 */
package app.webapp.bridge2;

import android.app.Activity;

import com.elnoren.mobile.misavio.ClassTask;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;
import app.iclass.sync.ClassTaskLoader;
import app.net.http2.StringUtils3;
import json.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 打开活动资料库
 */
@Protocol(name = "CLIENT_OPEN_ACTIVE_REPOSITORY")
public class OpenActiveRepositoryHandler extends BaseProtocol {

    public static final int REQUEST_CODE_REPOSITORY = 0x4090;

    public OpenActiveRepositoryHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * 处理资料库请求
     */
    private void handleRepositoryRequest(String body) {
        try {
            if (StringUtils3.isEmpty(body)) {
                return;
            }
            JSONObject jsonObject = new JSONObject(body);
            // Missing fields become "" through optString and are passed on unchanged.
            String courseId = jsonObject.optString("courseId");
            String classId = jsonObject.optString("classId");
            String extraInfo = jsonObject.optString("extraInfo");
            openRepository(courseId, classId, extraInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void execute(String jsonStr) {
        handleRepositoryRequest(jsonStr);
    }

    /**
     * 打开活动资料库
     */
    private void openRepository(String courseId, final String classId, final String extraInfo) {
        // The reply is sent from the callback, only when the loader calls onLoaded.
        ClassTaskLoader.loadTasks(activity, courseId, classId, extraInfo,
                new ClassTaskLoader.TaskListCallback() {
                    @Override
                    public void onLoaded(List<ClassTask> list) {
                        uploadClassTasks(list);
                    }
                });
    }

    private void uploadClassTasks(List<ClassTask> list) {
        // A null list sends no reply, while an empty list is sent as the string "[]".
        if (list == null) {
            return;
        }
        ArrayList<ClassTask> data = new ArrayList<>();
        data.addAll(list);
        try {
            // selectInfo is a JSON array serialized to a string and stored as a string value, so
            // the page must parse it a second time.
            String selectInfo = JsonParser.getInstance().toJson(data);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("selectInfo", selectInfo);
            String jsonStr = jsonObject.toString();
            sendResult(jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
