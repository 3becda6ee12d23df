package app.capture.task;

import android.os.AsyncTask;

import java.util.List;

import org.apache.http.NameValuePair;

import app.async.TaskCallback;
import app.net.http2.HttpHelper;

/**
 * One request off the main thread: execute(url) posts the form params set beforehand (a plain GET
 * without them) and hands the response text, null when the request failed, to the callback.
 */
public class HttpRequestTask extends AsyncTask<String, Object, String> {

    private List<NameValuePair> params;
    private TaskCallback callback;

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public void setParams(List<NameValuePair> params) {
        this.params = params;
    }

    public boolean isRunning() {
        return getStatus() == Status.RUNNING;
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onPreExecute();
        }
    }

    @Override
    protected String doInBackground(String... urls) {
        String url = urls[0];
        return params != null ? HttpHelper.postFormSafe(url, params) : HttpHelper.fetchText(url);
    }

    @Override
    protected void onPostExecute(String result) {
        if (callback != null) {
            callback.onPostExecute(result);
        }
    }
}
