/*
 * `onCreate` reads the group, closes at once if it is missing, and wires the title, back button
 * and list. `loadFolders` asks `TopicListViewModel` for the first page of the group's topic list
 * and uses only its folder list. It rebuilds the parallel `folders` and `names` lists and
 * refreshes the adapter. A tap maps the row position into `folders` and hands that folder on in
 * `onFolderPicked`.
 */
package com.elnoren.mobile.group.forward;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.viewmodel.TopicListViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.group.select.GroupSelectorHelper;
import app.lifecycle.BaseActivity;
import app.widget.ToastUtils2;

/**
 * Lists the topic folders of the group in the extra "group" as forward targets. The picked folder
 * goes to the selector helper's folder callback, and the screen closes.
 */
public class FowordTopicFolderListActivity extends BaseActivity {

    private Group group;
    /**
     * `folders` and `names` share indexes: row i shows names.get(i) and picks folders.get(i), so
     * both are cleared and filled together.
     */
    private final List<TopicFolder> folders = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_folder_picker);
        group = getIntent().getParcelableExtra("group");
        // Stopping here keeps the code below from using a null group.
        if (group == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.group_topic_folder_select);
        findViewById(R.id.btnLeft).setOnClickListener(v -> finish());
        findViewById(R.id.btnRight).setVisibility(View.GONE);
        ListView listView = findViewById(R.id.lvFolder);
        // The adapter wraps `names` itself, so refilling it and calling `notifyDataSetChanged`
        // updates the rows.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onFolderPicked(folders.get(position));
            }
        });
        loadFolders();
    }

    /** The top folders of the group's topics, as the topic folder screens load them. */
    private void loadFolders() {
        HashMap<String, Object> params = new HashMap<>();
        // Folder "0" with an empty lastValue asks for the first page, 20 entries; only the folder
        // list of the reply is used.
        params.put("folderId", "0");
        params.put("lastValue", "");
        params.put("pageSize", "20");
        ViewModelProviders.of(this).get(TopicListViewModel.class)
                .loadTopicList(group.getBbsid(), 0, params)
                .observe(this, data -> {
                    if (data == null) {
                        return;
                    }
                    // A failed reply shows its message and keeps the rows already shown.
                    if (data.getResult() != 1 || data.getData() == null) {
                        ToastUtils2.show(this, data.getErrorMsg());
                        return;
                    }
                    List<TopicFolder> list = data.getData().getFolder_list();
                    folders.clear();
                    names.clear();
                    // A missing folder list leaves both lists empty.
                    if (list != null) {
                        for (TopicFolder folder : list) {
                            folders.add(folder);
                            names.add(folder.getName());
                        }
                    }
                    adapter.notifyDataSetChanged();
                });
    }

    private void onFolderPicked(TopicFolder folder) {
        GroupSelectorHelper.FolderSelectionCallback callback = GroupSelectorHelper.getInstance().getFolderCallback();
        // Without a registered callback nothing is handed on, yet the screen still closes with
        // RESULT_OK.
        if (callback != null) {
            callback.onFolderSelected(group, folder);
        }
        setResult(Activity.RESULT_OK);
        finish();
    }
}
