package com.android.common.content;

import android.os.AsyncTask;

/**
 * A background load that may decline to start: execute asks onPreExecute first and runs nothing
 * when it returns false; otherwise doInBackground runs off the main thread and its result comes
 * back to onPostExecute on the main thread. isRunning is true from the start until the result
 * has been delivered.
 */
public abstract class AsyncLoader<Params, Progress, Result> {

    private boolean running;

    public abstract Result doInBackground(Params... params);

    public boolean onPreExecute() {
        return true;
    }

    public void onPostExecute(Result result) {
    }

    public boolean isRunning() {
        return running;
    }

    @SafeVarargs
    public final void execute(final Params... params) {
        if (!onPreExecute()) {
            return;
        }
        running = true;
        new AsyncTask<Void, Progress, Result>() {
            @Override
            protected Result doInBackground(Void... voids) {
                return AsyncLoader.this.doInBackground(params);
            }

            @Override
            protected void onPostExecute(Result result) {
                running = false;
                AsyncLoader.this.onPostExecute(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
