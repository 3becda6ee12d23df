/*
 * First step of the scroll to the replies: it selects list row index + 1, then posts a
 * ScrollSettleTask 200 ms later to store that row as the reply index. For example, index 4 selects
 * row 5 and later records 5.
 */
package notice.folder.edit;

public class ScrollToReplyTask implements Runnable {

    public final ReplyListObserver observer;
    public final int index;

    public ScrollToReplyTask(ReplyListObserver observer, int index) {
        this.observer = observer;
        this.index = index;
    }

    @Override
    public void run() {
        NoticeDetailFragment.getTopicListView(observer.fragment).setSelection(index + 1);
        observer.fragment.getWeakHandler().postDelayed(new ScrollSettleTask(this), 200L);
    }
}
