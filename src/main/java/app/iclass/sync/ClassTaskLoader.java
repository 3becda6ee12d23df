/*
 * Fetches the activity list of a class over HTTP on a new thread, maps each JSON entry to a
 * ClassTask and posts the list to the main thread through a callback. loadTasks builds the URL
 * from the signed-in account's puid. parseTasks can also be used on its own on a reply text.
 */
package app.iclass.sync;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.misavio.ClassTask;
import com.elnoren.study.account.AccountManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.misavio.ServerUrls;
import app.net.util.HttpHelper;
import json.gson.GsonProvider;

/**
 * Loads the activities of a class in the background and hands them to the main thread.
 */
public final class ClassTaskLoader {

    public interface TaskListCallback {
        /** The class's activities; null when they could not be loaded. */
        void onLoaded(List<ClassTask> list);
    }

    private ClassTaskLoader() {
    }

    static String taskListUrl(String courseId, String classId, String uid) {
        // The ids are inserted with %s as given; a null value becomes the text "null".
        return String.format(ServerUrls.mobileLearnUrl + "ppt/activeAPI/taskactivelist?courseId=%s&classId=%s&uid=%s",
                courseId, classId, uid);
    }

    /** The activities in a task list reply ("activeList" or "data" array); empty when none. */
    public static List<ClassTask> parseTasks(String text) {
        List<ClassTask> list = new ArrayList<>();
        // Any exception returns the rows read so far, so a bad reply gives an empty or partial
        // list, never null.
        try {
            JSONObject json = new JSONObject(text);
            JSONArray array = json.optJSONArray("activeList");
            if (array == null) {
                // "data" is tried only when "activeList" is absent or not an array.
                array = json.optJSONArray("data");
            }
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                // Entries that are not JSON objects are skipped.
                if (o != null) {
                    ClassTask task = GsonProvider.fromJson(o.toString(), ClassTask.class);
                    // When the mapped task has no aid, the entry's "id" field is used as its aid.
                    if (task.getAid() == null && o.has("id")) {
                        task.setAid(o.optString("id"));
                    }
                    list.add(task);
                }
            }
        } catch (Exception e) {
            return list;
        }
        return list;
    }

    public static void loadTasks(final Activity activity, final String courseId, final String classId, String extraInfo,
                                 final TaskListCallback callback) {
        // Created on the calling thread but bound to the main looper, so the callback runs on the
        // UI thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ClassTask> list;
                try {
                    String uid = AccountManager.getInstance().getAccount().getPuid();
                    list = parseTasks(HttpHelper.fetchString(taskListUrl(courseId, classId, uid)));
                } catch (Exception e) {
                    // Any exception from the account lookup, the fetch or the parse gives null. So
                    // null means loading failed, while an empty list means the class has no
                    // activities.
                    list = null;
                }
                final List<ClassTask> result = list;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // The result is dropped when the activity is finishing by the time it
                        // arrives; a null activity never blocks it.
                        if (callback != null && (activity == null || !activity.isFinishing())) {
                            callback.onLoaded(result);
                        }
                    }
                });
            }
        }, "class-task-loader").start();
    }
}
