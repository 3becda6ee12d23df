/*
 * Screen that reads a "keyword" string extra from the launching Intent, shows it as the title, and
 * asks GroupMarketLoader to search with it. Each Group that comes back is shown by name in a
 * simple ListView.
 */
package com.elnoren.mobile.resource.home;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.group.Group;

import java.util.ArrayList;
import java.util.List;

import app.core.main.course.market.GroupMarketLoader;
import app.core.main.loader.DataLoadListener;
import app.lifecycle.BaseActivity;

/**
 * All the groups of the group square that match the home search's keyword (extra "keyword").
 */
public class GroupOnLineSearchActivity extends BaseActivity {

    private ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        setContentView(listView);
        String keyword = getIntent().getStringExtra("keyword");
        setTitle(keyword);
        // The loader is given the support LoaderManager, and its listener rebuilds the list on
        // every delivery.
        new GroupMarketLoader(this, getSupportLoaderManager(), new DataLoadListener<Group>() {
            @Override
            public void onLoaded(List<Group> groups) {
                // Clearing first keeps a repeated delivery from appending the same groups twice.
                adapter.clear();
                for (Group group : groups) {
                    adapter.add(group.getName());
                }
                adapter.notifyDataSetChanged();
            }
        }).search(keyword == null ? "" : keyword);
    }
}
