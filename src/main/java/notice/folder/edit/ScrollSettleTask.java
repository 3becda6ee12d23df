/*
 * Second step of the reply scroll: 200 ms after ScrollToReplyTask selects its row, it stores that
 * same row, index + 1, as the fragment's reply index.
 */
package notice.folder.edit;

public class ScrollSettleTask implements Runnable {

    public final ScrollToReplyTask task;

    public ScrollSettleTask(ScrollToReplyTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        NoticeDetailFragment.setReplyIndex(task.observer.fragment, task.index + 1);
    }
}
