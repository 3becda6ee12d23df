/*
 * Copies finished download tasks into the shelf database on a background thread, then stores the
 * app version name under MOVE_FLAG_KEY once a run gets through its loop. Tasks are reversed,
 * collapsed by mergeTasks, and parsed into Book objects from their content. Each book is then
 * given a source and a completed flag, and inserted unless its ssid is already on the shelf.
 * pauseDownloads is a separate synchronous helper that sets running downloads to paused.
 */
package e.g.u.m0.shelfsync;

import android.content.Context;

import com.android.common.utils.VersionUtil;
import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.elnoren.mobile.downloadcenter.download.DownloadState;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;

import app.shelf.ShelfDao;
import app.book.BookFactory;
import app.util2.SharedPrefs;
import app.resources.DownloadManager;
import app.net.http2.StringUtils3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 已经下载的资源, 移动到书架上
 */
public class DownloadShelfMover {

    public static final String MOVE_FLAG_KEY = "moveDownloadToBookShelf";

    /**
     * Each call creates a new object; the class has no fields, so instances share no state.
     */
    public static DownloadShelfMover getInstance() {
        return new DownloadShelfMover();
    }

    /**
     * Returns true when the value stored under MOVE_FLAG_KEY is empty or absent.
     */
    public boolean isMovedToShelf(Context context) {
        String versionName = SharedPrefs.getString(context, MOVE_FLAG_KEY, "");
        return StringUtils3.isEmpty(versionName);
    }

    /**
     * 将下载表中的任务移动到书架表
     */
    public void moveDownloadsToShelf(final Context c) {
        // Starts a new thread on every call; the DAO, the download manager and the preferences all
        // use the application context.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Context context = c.getApplicationContext();
                    ShelfDao shelfDao = new SqliteShelfDao(context);
                    List<DownloadTask> downloadList = DownloadManager.getInstance(context).getTasks();
                    // Returning here skips writing the flag, so a later call will try again.
                    if (downloadList == null || downloadList.isEmpty()) {
                        return;
                    }

                    // Reversing first means that, among tasks sharing an enclosure, the last one
                    // in getTasks order is the one mergeTasks keeps.
                    Collections.reverse(downloadList);
                    downloadList = mergeTasks(downloadList);
                    if (downloadList.isEmpty()) {
                        return;
                    }

                    for (DownloadTask task : downloadList) {
                        String content = task.getContent();
                        if (StringUtils3.isEmpty(content))
                            continue;

                        Book book = BookFactory.parseBook(content);
                        if (book == null)
                            continue;

                        // Tasks with cateId 0 get source 12 and are copied only once FINISHED. All
                        // others get source 13 whatever their state, and every copied book is
                        // marked completed.
                        if (task.getCateId() == 0) {
                            book.book_source = 12;
                            if (task.getDownloadState() != DownloadState.FINISHED) {
                                continue;
                            }
                        } else {
                            book.book_source = 13;
                        }
                        book.completed = 1;

                        // The ssid check keeps repeated runs from inserting the same book twice.
                        if (!shelfDao.isExist(book.ssid)) {
                            shelfDao.insert(book);
                        }
                    }

                    // Written only after the loop; any exception skips it.
                    String versionName = VersionUtil.getAppVersionName(context);
                    SharedPrefs.putString(context, MOVE_FLAG_KEY, versionName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Returns the input list, not taskList. Tasks with a cateId other than 1 stay in place. For
     * cateId 1, the first task with a given enclosure becomes the holder with sum 1, and count 1
     * if finished. Later ones add to its sum, add to its count if finished, add their finished
     * size to its total size, and are removed. For example, cateId-1 tasks A, A(finished), B give
     * [A, B], with A's sum 2 and count 1.
     */
    private List<DownloadTask> mergeTasks(List<DownloadTask> list) {
        List<DownloadTask> taskList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            DownloadTask downloadTask = list.get(i);

            // 只合并 cateId 为 1 的任务
            if (downloadTask.getCateId() != 1)
                continue;

            boolean isExist = false;
            // 判断列表是否存在
            for (DownloadTask tmpTask : taskList) {
                if (tmpTask.getEnclosure().equals(downloadTask.getEnclosure())) {
                    isExist = true;
                }
            }

            // 如果列表中已经存在相同附件的任务
            if (isExist) {
                // taskList holds one task per enclosure, so at most one holder matches here.
                for (DownloadTask listItem : taskList) {
                    if (downloadTask.getEnclosure().equals(listItem.getEnclosure())) {
                        // 合并
                        listItem.setSum(listItem.getSum() + 1);
                        if (downloadTask.getDownloadState() == DownloadState.FINISHED) // 已经完成下载
                        {
                            listItem.setCount(listItem.getCount() + 1);
                        }
                        // 设置大小
                        listItem.setTotalSize(listItem.getTotalSize() + downloadTask.getFinishedSize());
                        list.remove(downloadTask);
                        // Steps the index back because the removal shifted the next element into
                        // position i.
                        i--;
                    }
                }
            } else {
                downloadTask.setSum(1);
                if (downloadTask.getDownloadState() == DownloadState.FINISHED) {
                    downloadTask.setCount(1);
                }
                taskList.add(downloadTask);
            }
        }

        return list;
    }

    /**
     * Runs on the calling thread. Each task in DOWNLOADING or INITIALIZE is set to PAUSE and saved
     * through updateTask; other states are left alone.
     */
    public static void pauseDownloads(Context context) {
        DownloadManager downloadManager = DownloadManager.getInstance(context);
        List<DownloadTask> downloadList = downloadManager.getTasks();

        for (DownloadTask task : downloadList) { //暂停正在下载的任务
            if (task.getDownloadState() == DownloadState.DOWNLOADING || task.getDownloadState() == DownloadState.INITIALIZE) {
                task.setDownloadState(DownloadState.PAUSE);
                downloadManager.updateTask(task);
            }
        }
    }

}
