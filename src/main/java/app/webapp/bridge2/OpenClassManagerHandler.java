/*
 * Opens a class management screen from the page's courseId, classId and classManagerTitle:
 * openMode 1 opens ClassGroupListActivity, and any other value opens TeacherClassManagerActivity.
 * An empty body or bad JSON does nothing.
 */
package app.webapp.bridge2;

import android.app.Activity;

import com.elnoren.mobile.misavio.ui.ClassGroupListActivity;
import com.elnoren.mobile.misavio.ui.TeacherClassManagerActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;
import app.net.http2.StringUtils3;

import org.json.JSONObject;

/**
 * 打开班级管理
 */
@Protocol(name = "CLIENT_OPEN_CLASSMANAGER")
public class OpenClassManagerHandler extends BaseProtocol {

    public OpenClassManagerHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String jsonStr) {
        if (StringUtils3.isEmpty(jsonStr)) return;
        try {
            JSONObject object = new JSONObject(jsonStr);
            String courseId = object.optString("courseId");
            String classId = object.optString("classId");
            String classManagerTitle = object.optString("classManagerTitle");
            // A missing openMode defaults to 0 and so takes the TeacherClassManagerActivity
            // branch.
            int openMode = object.optInt("openMode", 0);
            if (openMode == 1) {
                ClassGroupListActivity.start(activity, classId, courseId, classManagerTitle);
            } else {
                // The last argument is always 0 on this path.
                TeacherClassManagerActivity.launch(activity, classId, courseId, classManagerTitle, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
