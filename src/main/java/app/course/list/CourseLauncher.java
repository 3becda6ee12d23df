/*
 * Opens the course screen for the signed-in account, choosing by role: students get a web viewer
 * loaded with the courses URL, and everyone else gets MyCourseActivity with toolbar and mode
 * extras. The chat variant also passes the source and the chat course so the native screen can
 * pick a show mode. getRole reads a role number out of a folder's JSON content.
 */
package app.course.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.course.ui.MyCourseActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;

import org.json.JSONObject;

import app.api.ApiUrls2;

public class CourseLauncher {

    public static final int FROM_MY_COURSE = 0;
    public static final int FROM_CHAT = 1;

    public static void openCourse(Context context, int fromWhere) {
        if (AccountManager.getInstance().isStudent()) {
            // The student branch here and in openChatCourse builds the same WebViewerParams and
            // hands it to the viewer as one extra under "webViewerParams".
            WebViewerParams params = new WebViewerParams();
            params.setUrl(ApiUrls2.getCoursesUrl());
            params.setTitle("课程");
            params.setUseClientTool(1);
            Intent intent = new Intent(context, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, MyCourseActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("toolBar", 1);
            bundle.putInt("mode", 26928);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * For non-students chatCourse must be non-null, because its isTeacher picks showMode: 1 for a
     * teacher, 2 otherwise. It also travels as a Parcelable under "chatCourse", with comeFrom set
     * to fromWhere.
     */
    public static void openChatCourse(Context context, int fromWhere, ChatCourseInfo chatCourse) {
        if (AccountManager.getInstance().isStudent()) {
            WebViewerParams params = new WebViewerParams();
            params.setUrl(ApiUrls2.getCoursesUrl());
            params.setTitle("课程");
            params.setUseClientTool(1);
            Intent intent = new Intent(context, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, MyCourseActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("toolBar", 1);
            bundle.putInt("mode", 26928);
            bundle.putInt("comeFrom", fromWhere);
            bundle.putParcelable("chatCourse", chatCourse);
            if (chatCourse.isTeacher()) {
                bundle.putInt("showMode", 1);
            } else {
                bundle.putInt("showMode", 2);
            }
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * Returns optInt("role") from the folder's content JSON. A missing key, a non-numeric value,
     * or content that fails to parse all give 0, and any exception is only printed.
     */
    public static int getRole(Resource folder) {
        int role = 0;
        try {
            JSONObject root = new JSONObject(folder.getContent());
            role = root.optInt("role");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return role;
    }
}
