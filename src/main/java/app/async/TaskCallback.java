/*
 * Receives a task's start, progress and finish events, with progress and result passed as plain
 * Object.
 */
package app.async;

public interface TaskCallback {
    void onPreExecute();

    void onUpdateProgress(Object progress);

    void onPostExecute(Object result);
}
