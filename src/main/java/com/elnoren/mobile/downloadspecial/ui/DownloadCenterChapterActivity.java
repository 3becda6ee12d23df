/*
 * Lists the download tasks DownloadManager holds for the special given as parentId, optionally
 * narrowed by category. The list is rebuilt on every onResume and after each deletion. tasks and
 * the adapter rows are filled together, so a long-pressed row's position indexes its task.
 */
package com.elnoren.mobile.downloadspecial.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.downloadcenter.download.DownloadTask;

import java.util.ArrayList;
import java.util.List;

import app.resources.DownloadManager;

/**
 * The chapter downloads of one special (topic package) from the download center: extras "parentId"
 * (the special's id) and "cateId". Each row is a chapter task with its state and progress; a long
 * press stops and deletes that chapter's download.
 */
public class DownloadCenterChapterActivity extends Activity {

    private String parentId;
    private int cateId;
    private ListView listView;
    private final List<DownloadTask> tasks = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        parentId = extras != null ? extras.getString("parentId") : null;
        cateId = extras != null ? extras.getInt("cateId") : 0;
        // Without parentId the screen closes before any view or adapter is made.
        if (parentId == null) {
            finish();
            return;
        }
        listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                deleteChapter(tasks.get(position));
                return true;
            }
        });
        setContentView(listView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // refresh needs the adapter, which exists only when parentId was given.
        if (parentId != null) {
            refresh();
        }
    }

    private void refresh() {
        tasks.clear();
        adapter.clear();
        for (DownloadTask task : DownloadManager.getInstance(this).getTasks(parentId)) {
            // Category 0 on either side matches anything. With cateId 1, tasks of category 0 or 1
            // are kept and a task of category 2 is skipped; a missing cateId extra reads as 0 and
            // keeps all tasks.
            if (task == null || (cateId != 0 && task.getCateId() != 0 && task.getCateId() != cateId)) {
                continue;
            }
            tasks.add(task);
            adapter.add(describe(task));
        }
        adapter.notifyDataSetChanged();
    }

    static String describe(DownloadTask task) {
        // Same whole-percent formula as DownloadCenterFragment.describe: 300 of 1200 shows 25%,
        // and a size of 0 shows no percent.
        String progress = task.getTotalSize() > 0 ? (task.getFinishedSize() * 100 / task.getTotalSize()) + "%" : "";
        return task.getTitle() + "  " + String.valueOf(task.getDownloadState()) + " " + progress;
    }

    private void deleteChapter(DownloadTask task) {
        DownloadManager manager = DownloadManager.getInstance(this);
        // Stop, delete, remove, in the same order as the download center's own deletion.
        manager.stopTask(task);
        manager.deleteTask(task);
        manager.removeTask(task);
        refresh();
    }
}
