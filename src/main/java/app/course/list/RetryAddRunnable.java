/*
 * Main-thread hand-off from FilterDuplicatesRunnable back into
 * ResourceCollector.addResourcesWithAccount. It passes the current account, the filtered list as
 * the entries to send and the unfiltered list alongside it, and it fills the last argument with a
 * fixed failure text.
 */
package app.course.list;

import com.elnoren.study.account.AccountManager;

public class RetryAddRunnable implements Runnable {

    public final FilterDuplicatesRunnable runnable;

    public RetryAddRunnable(FilterDuplicatesRunnable runnable) {
        this.runnable = runnable;
    }

    public void run() {
        ResourceCollector.addResourcesWithAccount(
                runnable.context,
                AccountManager.getInstance().getAccount(),
                runnable.mode,
                runnable.target,
                runnable.srcFolderName,
                runnable.allResources,
                runnable.resources,
                runnable.callback,
                runnable.message,
                "收藏失败"
        );
    }
}
