/*
 * Fetches the address passed as the task's first parameter and maps each entry of the reply's
 * "data" array to an OpenCourseRecommendInfo through JsonParser. Each parsed course is published
 * to the optional TaskCallback, and the task ends with the count.
 */
package opencourse.recommend;

import com.android.common.utils.HttpUtils;
import com.elnoren.mobile.opencourse.OpenCourseRecommendInfo;
import com.elnoren.download.MyAsyncTask;

import app.async.TaskCallback;
import json.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the recommended open courses from the given address and hands each one to the callback as
 * progress; the result is the number of courses.
 */
public class RecommendLoadTask extends MyAsyncTask<String, OpenCourseRecommendInfo, Integer> {

    private TaskCallback callback;

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPrepare() {
        if (callback != null) {
            callback.onPreExecute();
        }
    }

    /**
     * Exactly one address is expected in urls[0]; with none, the array access throws inside the
     * try and the task returns 0.
     */
    @Override
    public Integer doInBackground(String... urls) {
        int count = 0;
        try {
            JSONArray list = new JSONObject(HttpUtils.fetchString(urls[0])).optJSONArray("data");
            for (int i = 0; list != null && i < list.length() && !isCancelled(); i++) {
                OpenCourseRecommendInfo info = JsonParser.getInstance().fromJson(list.optJSONObject(i).toString(), OpenCourseRecommendInfo.class);
                // Entries for which JsonParser returns null are skipped and not counted, so five
                // entries with one such entry publish four courses and return 4. A null entry
                // throws on toString and ends the loop through the catch.
                if (info != null) {
                    publishProgress(info);
                    count++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    @Override
    public void onProgressUpdate(OpenCourseRecommendInfo... values) {
        if (callback != null) {
            for (OpenCourseRecommendInfo info : values) {
                callback.onUpdateProgress(info);
            }
        }
    }

    @Override
    public void onPostExecute(Integer count) {
        if (callback != null) {
            callback.onPostExecute(count);
        }
    }
}
