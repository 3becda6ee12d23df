/*
 * Fetches the open-course categories from a fixed address in the background, turns each entry of
 * the reply's "data" array into a NamedInfo and publishes it as progress. Afterwards it reports
 * how many it published. The optional TaskCallback, set before the task runs, gets onPreExecute,
 * then one onUpdateProgress per category, then the count.
 */
package opencourse.recommend;

import com.android.common.utils.HttpUtils;
import com.elnoren.download.MyAsyncTask;
import com.fanzhou.document.NamedInfo;

import app.api.ApiUrls3;
import app.async.TaskCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the open-course categories and hands each one to the listener as progress; the result is
 * the number of categories.
 */
public class CategoryLoadTask extends MyAsyncTask<Void, NamedInfo, Integer> {

    public static final String CATEGORY_URL = ApiUrls3.OPEN_COURSE + "/api/categories";

    private TaskCallback listener;

    public void setTaskListener(TaskCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onPrepare() {
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    /**
     * Any failure while fetching or parsing lands in the catch, including a null entry in the
     * array, so the count returned is the number already published, possibly 0. A reply without a
     * "data" array also gives 0. An entry missing id or name still counts, with 0 and an empty
     * name from optInt and optString.
     */
    @Override
    public Integer doInBackground(Void... params) {
        int count = 0;
        try {
            JSONArray list = new JSONObject(HttpUtils.fetchString(CATEGORY_URL)).optJSONArray("data");
            // The loop also stops once the task is cancelled; three entries and no cancel publish
            // three categories and return 3.
            for (int i = 0; list != null && i < list.length() && !isCancelled(); i++) {
                JSONObject item = list.optJSONObject(i);
                NamedInfo info = new NamedInfo();
                info.setId(item.optInt("id"));
                info.setName(item.optString("name"));
                publishProgress(info);
                count++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    @Override
    public void onProgressUpdate(NamedInfo... values) {
        if (listener != null) {
            for (NamedInfo info : values) {
                listener.onUpdateProgress(info);
            }
        }
    }

    @Override
    public void onPostExecute(Integer count) {
        if (listener != null) {
            listener.onPostExecute(count);
        }
    }
}
