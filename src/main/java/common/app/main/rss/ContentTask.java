package common.app.main.rss;

import android.os.AsyncTask;

import app.async.TaskCallback;

/**
 * A background load of the RSS part: reports its start, each item it finds and its result to a
 * TaskCallback on the main thread.
 */
public abstract class ContentTask<Params> extends AsyncTask<Params, Object, Object> {
    private TaskCallback callback;

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    /** Reports one found item to the callback. */
    protected void publishItem(Object item) {
        publishProgress(item);
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onPreExecute();
        }
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        if (callback != null && values != null && values.length > 0) {
            callback.onUpdateProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (callback != null) {
            callback.onPostExecute(result);
        }
    }
}
