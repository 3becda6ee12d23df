/*
 * UI-thread half of PlainFetchTask that passes the task's code, message and body to the protocol's
 * sendResultFromTask.
 */
package app.webapp.clientprotocol;

public class PlainResultPoster implements Runnable {
    public final PlainFetchTask task;
    public final String body;

    public PlainResultPoster(PlainFetchTask task, String body) {
        this.task = task;
        this.body = body;
    }

    @Override
    public void run() {
        // Checked again because the screen may have closed since the worker posted this.
        if (task.protocol.getActivity() != null && !task.protocol.getActivity().isFinishing() && task.protocol.getFragment() != null && !task.protocol.getFragment().isFinishing()) {
            task.protocol.sendResultFromTask(task.code, task.errorMessage, body);
        }
    }
}
