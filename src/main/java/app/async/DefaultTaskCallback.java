/*
 * Implements each TaskCallback event as an empty method, so subclasses override only what they
 * need.
 */
package app.async;

public class DefaultTaskCallback implements TaskCallback {

    @Override
    public void onPreExecute() {
    }

    @Override
    public void onUpdateProgress(Object progress) {
    }

    /**
     * This overload is not in TaskCallback, so calls made through that interface reach
     * onUpdateProgress(Object) instead.
     */
    public void onUpdateProgress(Object... progress) {
    }

    @Override
    public void onPostExecute(Object result) {
    }
}
