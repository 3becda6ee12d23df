/*
 * Runs on the manager's handler thread and passes a FilterTask's result list to the manager's
 * notifyListener, along with the task's owner.
 */
package app.flower.petal;

import java.util.List;

public  class PostTask  implements Runnable{

    final FilterTask filterTask;
    final List filtered;

    public PostTask(FilterTask filterTask, List needAdd) {

        this.filterTask = filterTask;
        this.filtered = needAdd;
    }

    @Override
    public void run() {
        filterTask.manager.notifyListener(filterTask.owner,filtered);
    }
}
