/*
 * Runs an optional Job on MyAsyncTask's background path and forwards the pre- and post-execute
 * events to an optional TaskCallback. After a run, onPostExecute has cleared both job and
 * listener, so they stay null until setJob and setCallback are called again.
 */
package app.async;

import com.elnoren.download.MyAsyncTask;

public class CallbackTask extends MyAsyncTask<Void, Void, Void> {
    public Job job;
    public TaskCallback listener;

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    public Job getJob() {
        return job;
    }

    @Override
    public Void doInBackground(Void... params) {
        if (job != null) {
            job.run();
        }
        // There is no result value, so the listener's onPostExecute always receives null.
        return null;
    }

    @Override
    public void setCallback(TaskCallback listener) {
        this.listener = listener;
    }

    @Override
    public TaskCallback getCallback() {
        return this.listener;
    }

    public void setJob(Job job) {
        this.job = job;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (listener != null) {
            listener.onPostExecute(aVoid);
        }
        // Clearing happens only after the listener is notified, so the callback still sees its own
        // registration.
        this.job = null;
        this.listener = null;
    }

    public interface Job {
        void run();
    }
}
