/*
 * Opens HomeworkStudentsActivity for a teacher, passing courseid, clazzid, knowledgeid, jobid and
 * the student total from the page's JSON. Missing fields become "" or 0, parse errors are only
 * logged, and nothing is sent back to the page.
 */
package app.webapp.bridge2;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.misavio.ui.HomeworkStudentsActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;

import org.json.JSONObject;

/**
 * 老师端 进度完成情况
 */
@Protocol(name = "CLIENT_TEACHER_OPEN_COMPLETE_PROCESS")
public class TeacherCompleteProcessHandler extends BaseProtocol {
    public TeacherCompleteProcessHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String courseid = jsonObject.optString("courseid");
            String clazzid = jsonObject.optString("clazzid");
            String knowledgeid = jsonObject.optString("knowledgeid");
            String jobid = jsonObject.optString("jobid");
            // A missing totalstu becomes 0.
            int totalstu = jsonObject.optInt("totalstu");
            Intent intent = new Intent(activity, HomeworkStudentsActivity.class);
            intent.putExtra("courseid", courseid);
            intent.putExtra("clazzid", clazzid);
            intent.putExtra("knowledgeid", knowledgeid);
            intent.putExtra("jobid", jobid);
            // The student total is passed under "students", not under its JSON name.
            intent.putExtra("students", totalstu);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
