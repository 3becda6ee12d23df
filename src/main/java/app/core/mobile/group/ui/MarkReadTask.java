package app.core.mobile.group.ui;

import android.os.AsyncTask;

import org.json.JSONObject;

import app.net.http2.HttpHelper;

/**
 * Marks a message read on the server: execute(url) requests the url and hands the server's
 * "result" value (1 = done, 0 = failed) to the listener.
 */
public class MarkReadTask extends AsyncTask<String, Void, Integer> {

    public interface ResultListener {
        void onResult(int result);
    }

    public ResultListener listener;

    public MarkReadTask setListener(ResultListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected Integer doInBackground(String... urls) {
        try {
            String json = HttpHelper.httpGet(urls[0]);
            return json == null ? 0 : new JSONObject(json).optInt("result");
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (listener != null) {
            listener.onResult(result);
        }
    }
}
