/*
 * Fetches a URL's text in the background and turns its JSON into a SparseArray with one entry
 * keyed by the "result" field. The entry holds the "msg" text when result is 1 and "errorMsg"
 * otherwise. The callback is told before and after the fetch, then cleared so it is called only
 * once.
 */
package app.course.list;

import android.util.SparseArray;

import com.elnoren.download.MyAsyncTask;

import app.async.TaskCallback;
import app.net.http2.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultParseTask extends MyAsyncTask<String, Void, SparseArray<String>> {

    public TaskCallback callback;
    public boolean forceRefresh;

    @Override
    public void onPreExecute() {
        if (callback != null) {
            callback.onPreExecute();
        }
    }

    @Override
    public SparseArray<String> doInBackground(String... params) {
        if (params == null) {
            throw new NullPointerException("params must not be null ... ");
        }
        SparseArray<String> resultArray = null;
        // A null fetch returns null, and unparsable JSON returns an empty array. A missing
        // "result" counts as 0, so {"errorMsg":"x"} gives key 0 mapped to "x".
        String jsonStr = HttpHelper.fetchTextSafe(params[0], forceRefresh);
        if (jsonStr != null) {
            resultArray = new SparseArray<>();
            JSONObject result;
            int resultStatus = 0;
            try {
                result = new JSONObject(jsonStr);
                resultStatus = result.optInt("result", 0);
                if (resultStatus == 1) {
                    resultArray.put(resultStatus, result.optString("msg"));
                } else {
                    resultArray.put(resultStatus, result.optString("errorMsg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resultArray;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    @Override
    public void onPostExecute(SparseArray<String> result) {
        if (callback != null) {
            callback.onPostExecute(result);
        }
        callback = null;
    }

    @Override
    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }
}
