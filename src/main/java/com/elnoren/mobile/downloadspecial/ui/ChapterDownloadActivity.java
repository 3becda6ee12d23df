/*
 * Parses the special's key, title and logo from the intent, then builds a checkable list with a
 * download button in code and fills it once ChapterLoadTask reports the chapters. collect flattens
 * the returned tree into the chapters list, whose positions match the list rows and their checked
 * states. downloadChecked reads those states back by position to create, add and start one
 * DownloadTask per checked chapter. Nothing is recorded or returned unless at least one chapter
 * was checked.
 */
package com.elnoren.mobile.downloadspecial.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.downloadspecial.bean.ChildrenBean;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiUrls2;
import app.lifecycle.BaseActivity;
import app.net.http2.StringUtils3;
import app.resources.DownloadManager;
import app.resources.DownloadPaths;
import app.widget.ToastUtils2;
import special.chapter.ChapterLoadTask;
import special.chapter.db.SpecialChapterDao;

/**
 * Downloads a large special (topic package) chapter by chapter. Extra "value": the page's data JSON
 * ("key" = prefix_resId, "title", "logo"). The special's chapter tree comes from
 * ApiUrls2.specialChaptersUrl(resId); its downloadable chapters (layer above 1, with a download
 * address) are listed, all checked. "Download" adds each checked chapter to the download center as
 * a task of the special (id = chapter id, enclosure = resId), records the special as downloaded by
 * chapters (SpecialChapterDao, status 1) and returns "result" true.
 */
public class ChapterDownloadActivity extends BaseActivity {

    private final List<ChildrenBean> chapters = new ArrayList<>();
    private String resId;
    private String title;
    private String logo;
    private ListView listView;
    private ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSONObject value;
        // A missing or unparsable "value" extra throws here, and the screen closes before any view
        // is built.
        try {
            value = new JSONObject(getIntent().getStringExtra("value"));
        } catch (Exception e) {
            finish();
            return;
        }
        String key = value.optString("key");
        int i = key.indexOf('_');
        // Only the part after the first underscore is kept: "course_123" gives "123", "a_b_c"
        // gives "b_c", and a key without an underscore is used whole.
        resId = i == -1 ? key : key.substring(i + 1);
        title = value.optString("title");
        logo = value.optString("logo");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, new ArrayList<String>());
        listView.setAdapter(adapter);
        // Height 0 with weight 1 lets the list take the space left above the button.
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button download = new Button(this);
        download.setText(R.string.downloadres_download);
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadChecked();
            }
        });
        root.addView(download);
        setContentView(root);
        loadChapters();
    }

    private void loadChapters() {
        ChapterLoadTask task = new ChapterLoadTask(ApiUrls2.specialChaptersUrl(resId));
        task.setListener(new ChapterLoadTask.ChapterListener() {
            @Override
            public void start() {
            }

            @Override
            public void onChaptersLoaded(ArrayList<ChildrenBean> list, String message) {
                // A reload replaces the rows rather than appending to them.
                chapters.clear();
                collect(list);
                adapter.clear();
                for (ChildrenBean chapter : chapters) {
                    // Each row is labelled with the chapter's id.
                    adapter.add(String.valueOf(chapter.getId()));
                }
                adapter.notifyDataSetChanged();
                // Every chapter starts checked, so pressing Download straight away takes them all.
                for (int i = 0; i < chapters.size(); i++) {
                    listView.setItemChecked(i, true);
                }
            }

            @Override
            public void error(String error) {
                ToastUtils2.show(ChapterDownloadActivity.this, error);
            }
        });
        task.execute();
    }

    /** Depth first, the downloadable chapters: a download address and a layer above 1. */
    private void collect(List<ChildrenBean> list) {
        if (list == null) {
            return;
        }
        for (ChildrenBean chapter : list) {
            if (chapter == null) {
                continue;
            }
            // Children are visited before their parent. A layer-2 chapter with a layer-3 child,
            // both with addresses, lists the child first. Top-level chapters are never listed,
            // even when they have an address.
            collect(chapter.getChildren());
            if (!StringUtils3.isEmpty(chapter.getDownUrl()) && chapter.getLayer() > 1) {
                chapters.add(chapter);
            }
        }
    }

    private void downloadChecked() {
        DownloadManager manager = DownloadManager.getInstance(this);
        int count = 0;
        for (int i = 0; i < chapters.size(); i++) {
            if (!listView.isItemChecked(i)) {
                continue;
            }
            ChildrenBean chapter = chapters.get(i);
            String id = String.valueOf(chapter.getId());
            // Every chapter of a special goes to DownloadPaths.ZIP_DIR plus resId as "<chapter
            // id>.zip", with the special's title and logo and category 0.
            DownloadTask task = new DownloadTask(id, chapter.getDownUrl(), DownloadPaths.ZIP_DIR + resId, id + ".zip", title, logo, 0);
            // The enclosure ties the task to the special. The download center groups tasks by it,
            // and DownloadCenterChapterActivity asks the manager for tasks by the same id.
            task.setEnclosure(resId);
            manager.addTask(task);
            manager.start(task);
            count++;
        }
        // With nothing checked, the screen stays open and no record or result is written.
        if (count == 0) {
            return;
        }
        SpecialChapterDao dao = SpecialChapterDao.getInstance(this);
        // Deleting first leaves a single record per special when its chapters are downloaded
        // again.
        dao.delete(resId);
        dao.insert(SpecialChapterDao.create(resId, ApiUrls2.specialChaptersUrl(resId), 1));
        Intent data = new Intent();
        data.putExtra("result", true);
        setResult(RESULT_OK, data);
        finish();
    }
}
