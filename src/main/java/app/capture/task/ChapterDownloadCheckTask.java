/*
 * Compares the chapters the server lists for a resource with the download tasks stored locally for
 * it, on a background thread. doInBackground fetches the chapter tree for the single resource id,
 * flattens it with collectChildren and checks it with compareTasks. onPreExecute and onPostExecute
 * then report the start and the resulting code to the ChapterCheckListener on the main thread. The
 * listener must be set before execute to receive both calls.
 */
package app.capture.task;

import android.os.AsyncTask;

import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.downloadspecial.bean.ChapterItem;
import com.elnoren.mobile.downloadspecial.bean.ChildrenBean;

import app.api.ApiUrls2;
import app.base.AppContext;
import app.net.http2.HttpHelper;
import app.net.http2.StringUtils3;
import app.resources.DownloadManager;
import json.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class ChapterDownloadCheckTask extends AsyncTask<String, Void, Integer> {

    /**
     * RESULT_EMPTY covers a missing id, an empty response, an unparsed body, a result other than
     * 1, an empty chapter list, or no local child tasks. RESULT_MISMATCH and RESULT_MATCH come
     * only from compareTasks.
     */
    public static final int RESULT_EMPTY = 0;
    public static final int RESULT_MISMATCH = 1;
    public static final int RESULT_MATCH = 2;
    private ChapterCheckListener listener;

    public interface ChapterCheckListener {
        void onStart();

        void onResult(int type);
    }

    @Override
    protected Integer doInBackground(String... resIds) {
        // Exactly one non-empty resource id is accepted; any other argument count yields
        // RESULT_EMPTY.
        if (resIds == null || resIds.length != 1 || StringUtils3.isEmpty(resIds[0])) {
            return RESULT_EMPTY;
        }
        String resId = resIds[0];
        int result = RESULT_EMPTY;
        String url = ApiUrls2.specialChaptersUrl(resId);
        String json = HttpHelper.fetchText(url);
        if (StringUtils3.isEmpty(json)) {
            return result;
        }
        ChapterItem chapterItem = JsonParser.getInstance().fromJson(json, ChapterItem.class);
        if (chapterItem != null) {
            // The server reply counts only when result == 1 and it carries a non-empty chapter
            // list.
            if (chapterItem.getData() != null && chapterItem.getData().getList() != null
                    && !chapterItem.getData().getList().isEmpty() && chapterItem.getResult() == 1) {
                List<DownloadTask> childTasks = DownloadManager.getInstance(AppContext.get()).getChildTasks(resId);
                // When nothing is stored locally, no comparison is made and RESULT_EMPTY is
                // returned.
                if (childTasks != null && !childTasks.isEmpty()) {
                    List<ChildrenBean> chapters1 = new ArrayList<>();
                    chapters1.addAll(chapterItem.getData().getList());
                    List<ChildrenBean> allChapters = new ArrayList<>();
                    collectChildren(allChapters, chapters1);
                    result = compareTasks(allChapters, childTasks);
                }
            }
        }
        return result;
    }

    /**
     * Walks the tree depth first, adding children before their parent. A chapter is kept only if
     * it has a download url and a layer above 1. For example, a layer-1 chapter with two layer-2
     * children that both have urls contributes just the two children. Null entries are skipped.
     */
    private void collectChildren(List<ChildrenBean> dest, List<ChildrenBean> chapters) {
        for (int i = 0; i < chapters.size(); i++) {
            ChildrenBean chapter = chapters.get(i);
            if (chapter == null) {
                continue;
            }
            List<ChildrenBean> children = chapter.getChildren();
            if (children != null && !children.isEmpty()) {
                collectChildren(dest, children);
            }
            if (!StringUtils3.isEmpty(chapter.getDownUrl()) && chapter.getLayer() > 1) {
                dest.add(chapter);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        if (listener != null) {
            listener.onResult(integer);
        }
    }

    private int compareTasks(List<ChildrenBean> chapters, List<DownloadTask> childTasks) {
        // Differing counts are an immediate mismatch; for example, 5 chapters against 4 tasks.
        if (chapters.size() != childTasks.size()) {
            return RESULT_MISMATCH;
        }
        // Every chapter id must equal some task id, compared as text; chapter id 42 matches task
        // id "42". Only chapters are checked against tasks, not tasks against chapters. With equal
        // counts, duplicate chapter ids can therefore leave a task unmatched and still return
        // RESULT_MATCH.
        for (ChildrenBean chapter : chapters) {
            int id = chapter.getId();
            boolean b = false;//no chapter match to downloadTask
            for (DownloadTask childTask : childTasks) {
                if (StringUtils3.isEqual(childTask.getId(), "" + id)) {
                    b = true;
                    break;
                }
            }
            if (!b) {
                return RESULT_MISMATCH;
            }
        }
        return RESULT_MATCH;
    }

    public void setListener(ChapterCheckListener listener) {
        this.listener = listener;
    }
}
