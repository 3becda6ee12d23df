/*
 * Handles the page's exit-course call. It drops the cached resources of the given clazzid for the
 * current user and reloads the course list, then records exit and sync timestamps and finishes the
 * host activity. A null body or bad JSON skips the cache step, but the timestamps and finish still
 * run.
 */
package app.webapp.bridge2;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;
import app.course.list.MyCourseManager;
import app.resource.table.CourseResourceCache;
import rss.subscription.ResourceTimeStore;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_EXIT_COURSE")
public class ExitCourseHandler extends BaseProtocol {

    public ExitCourseHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String jsonStr) {
        if(jsonStr!=null){
            try {
                JSONObject jsonObject=new JSONObject(jsonStr);
                String clazzid=jsonObject.optString("clazzid");
                //清理缓存的课程资源数据
                CourseResourceCache.getInstance(activity).deleteByFullKey(AccountManager.getInstance().getAccount().getUid(), "100000002", clazzid, "");
                MyCourseManager.getInstance().loadCourses(activity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Each timestamp takes its own currentTimeMillis call, so the two may differ by a few
        // milliseconds.
        ResourceTimeStore.saveCourseExit(activity, System.currentTimeMillis());
        ResourceTimeStore.saveExitSync(activity, System.currentTimeMillis());
        // Runs whether or not the body was parsed.
        getActivity().finish();
    }
}
