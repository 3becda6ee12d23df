/*
 * Runs on the UI thread to hand a FetchTask's code, error message and response body back to the
 * page through its OpenUrlProtocol.
 */
package app.webapp.clientprotocol;

public class FetchResultPoster implements Runnable {
    public final FetchTask task;
    public final String body;

    public FetchResultPoster(FetchTask task, String body) {
        this.task = task;
        this.body = body;
    }

    @Override
    public void run() {
        // Checked again because the activity or fragment may finish between the worker's check and
        // this run.
        if (task.protocol.getActivity() != null && !task.protocol.getActivity().isFinishing() && task.protocol.getFragment() != null && !task.protocol.getFragment().isFinishing()) {
            task.protocol.sendResultFromTask(task.code, task.errorMessage, body);
        }
    }
}
