/*
 * Runs on the fragment's handler once a script result arrives. It clears the web cache first when
 * clearWeb is set, and only then calls showWebContent with the showContent flag.
 */
package notice.folder.edit;

public class ScriptResultTask implements Runnable {

    public final ScriptResultReceiver receiver;

    public ScriptResultTask(ScriptResultReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        if (receiver.clearWeb) {
            NoticeDetailFragment.clearWebCache(receiver.fragment);
        }
        NoticeDetailFragment.showWebContent(receiver.fragment, receiver.showContent);
    }
}
