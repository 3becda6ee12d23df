package com.android.common.content;

import android.content.Context;
import android.os.AsyncTask;

/**
 * A one-shot background request: doInBackground runs the (blocking) HTTP call off the main
 * thread and its result comes back to loadSuccess on the main thread.
 */
public abstract class HttpAsyncLoader<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    public final Context context;

    public HttpAsyncLoader(Context context) {
        this.context = context;
    }

    @Override
    protected void onPostExecute(Result result) {
        loadSuccess(result);
    }

    public abstract void loadSuccess(Result result);
}
