/*
 * Builds its rows from DownloadManager's task list on every onResume, on every refresh broadcast
 * and after each deletion. Each rebuild refills the tasks list, the specials list and the adapter
 * together, so one row position indexes all three. Tasks with an enclosure collapse into a single
 * row per special, titled by the first such task met; the others show title, state and percent.
 * The receiver is registered in onCreateView and unregistered in onDestroyView, so broadcasts
 * reach the fragment only while its view exists.
 */
package com.elnoren.mobile.downloadcenter.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.downloadspecial.ui.DownloadCenterChapterActivity;

import java.util.ArrayList;
import java.util.List;

import app.resources.DownloadManager;

/**
 * The download center's list: the download tasks of DownloadManager, each with its state and
 * progress, and one row per special whose chapters are downloaded (chapter tasks carry the special
 * as enclosure); a tap on such a row opens DownloadCenterChapterActivity. A long press stops and
 * deletes the task (or all the special's chapter tasks). refreshTasks tells a
 * shown list that the tasks changed elsewhere (a downloaded topic deleted from its page).
 */
public class DownloadCenterFragment extends Fragment {

    /**
     * Sent by refreshTasks and heard by refreshReceiver; refreshTasks addresses it to this app's
     * own package.
     */
    public static final String ACTION_REFRESH_TASKS = "com.elnoren.mobile.downloadcenter.REFRESH_TASKS";

    /** Per row: the task, or the first chapter task of a special. */
    private final List<DownloadTask> tasks = new ArrayList<>();
    /** Per row: the special whose chapter downloads the row stands for, or null. */
    private final List<String> specials = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    /**
     * With a null context nothing is sent.
     */
    public static void refreshTasks(Context context) {
        if (context != null) {
            context.sendBroadcast(new Intent(ACTION_REFRESH_TASKS).setPackage(context.getPackageName()));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        ListView listView = new ListView(getContext());
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openChapters(position);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                delete(position);
                return true;
            }
        });
        // Registered on the host's context here and paired with the unregister in onDestroyView,
        // which must use the same context.
        getContext().registerReceiver(refreshReceiver, new IntentFilter(ACTION_REFRESH_TASKS));
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onDestroyView() {
        getContext().unregisterReceiver(refreshReceiver);
        super.onDestroyView();
    }

    private void refresh() {
        // Before onCreateView there is no adapter, so a broadcast or call made then is ignored.
        if (adapter == null) {
            return;
        }
        tasks.clear();
        specials.clear();
        adapter.clear();
        for (DownloadTask task : DownloadManager.getInstance(getContext()).getTasks()) {
            if (task == null) {
                continue;
            }
            String special = task.getEnclosure();
            // A task without a special becomes its own row. A chapter task adds a row only if it
            // is the first task of its special, so three chapters of special "42" give one row,
            // titled by the first.
            if (TextUtils.isEmpty(special)) {
                tasks.add(task);
                specials.add(null);
                adapter.add(describe(task));
            } else if (!specials.contains(special)) {
                tasks.add(task);
                specials.add(special);
                adapter.add(task.getTitle());
            }
        }
        adapter.notifyDataSetChanged();
    }

    static String describe(DownloadTask task) {
        // Multiplying before dividing keeps the fraction: 512 of 2048 gives 51200 / 2048 = 25%,
        // whereas 512 / 2048 first would give 0. A totalSize of 0 or less shows no percent and
        // avoids division by zero.
        String progress = task.getTotalSize() > 0 ? (task.getFinishedSize() * 100 / task.getTotalSize()) + "%" : "";
        return task.getTitle() + "  " + String.valueOf(task.getDownloadState()) + " " + progress;
    }

    private void openChapters(int position) {
        // Rows of standalone tasks ignore taps. A special's row opens its chapters with cateId 1,
        // under which chapter tasks of category 0 or 1 are shown.
        if (specials.get(position) != null) {
            Intent intent = new Intent(getContext(), DownloadCenterChapterActivity.class);
            intent.putExtra("parentId", specials.get(position));
            intent.putExtra("cateId", 1);
            startActivity(intent);
        }
    }

    private void delete(int position) {
        if (specials.get(position) == null) {
            deleteTask(tasks.get(position));
        } else {
            // For a special's row, every chapter task of that special is deleted, looked up by the
            // special's id, not just the one task held for the row.
            for (DownloadTask chapter : DownloadManager.getInstance(getContext()).getTasks(specials.get(position))) {
                deleteTask(chapter);
            }
        }
        // Rebuilds the rows so positions match the lists again after the removal.
        refresh();
    }

    private void deleteTask(DownloadTask task) {
        DownloadManager manager = DownloadManager.getInstance(getContext());
        // Uses the same stop, delete, remove order as DownloadCenterChapterActivity uses for a
        // single chapter.
        manager.stopTask(task);
        manager.deleteTask(task);
        manager.removeTask(task);
    }
}
