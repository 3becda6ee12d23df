/*
 * Shows the titles of the view model's history items in a list and asks the view model for a
 * further page when the list is scrolled to its end. A loading flag is set before each request and
 * cleared when the response LiveData fires, so only one page is requested at a time. On each
 * response the title list is rebuilt from viewModel.getHistoryItems(), which keeps list positions
 * equal to indexes into that list, as the tap handler needs.
 */
package com.elnoren.mobile.study.home.mainpage.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.Viewmodel.MainPageHistoryViewModel;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendResponse;

import java.util.ArrayList;
import java.util.List;

import app.home.channelfilter.RecommendJumper;
import app.lifecycle.BaseActivity;

/**
 * The recommendations the user has read on the home page, page by page (the next page loads when
 * the list is scrolled to its end); a tap opens the item again.
 */
public class MainPageHistoryActivity extends BaseActivity {

    public MainPageHistoryViewModel viewModel;
    /**
     * The adapter's backing list; it is changed in place and the adapter notified, so it must stay
     * the same instance.
     */
    public final List<String> titles = new ArrayList<>();
    public ArrayAdapter<String> adapter;
    /**
     * True from a page request until the next response; it stops onScroll from asking again while
     * a request is in flight.
     */
    public boolean loading;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainpage_channels);
        CToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.mainpage_history_title));
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar bar, View view) {
                if (view == bar.getLeftAction()) {
                    onBackPressed();
                }
            }
        });
        viewModel = ViewModelProviders.of(this).get(MainPageHistoryViewModel.class);
        ListView listView = findViewById(R.id.lv_channels);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the view model's list directly; this holds because titles is
                // rebuilt in the same order on every response.
                RecommendData data = viewModel.getHistoryItems().get(position);
                // Items without a resource do nothing on tap.
                if (data.getResource() != null) {
                    RecommendJumper.openResource(MainPageHistoryActivity.this, data);
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires once the last row is visible: with 10 rows, first visible 6 and 4 visible,
                // 6 + 4 >= 10. totalItemCount > 0 skips the empty list, which the request in
                // onCreate covers.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                        && !loading && !viewModel.isLastPage()) {
                    loadNextPage();
                }
            }
        });
        viewModel.getResponseLiveDataView().observe(this, new Observer<RecommendResponse>() {
            @Override
            public void onChanged(@Nullable RecommendResponse response) {
                // Any change, a null response included, ends the loading state; titles are read
                // from the view model, not from the response.
                loading = false;
                titles.clear();
                for (RecommendData data : viewModel.getHistoryItems()) {
                    titles.add(data.getTitle());
                }
                adapter.notifyDataSetChanged();
            }
        });
        // The first page is requested directly, because onScroll only requests when there are
        // rows.
        loadNextPage();
    }

    private void loadNextPage() {
        loading = true;
        viewModel.loadNextPage();
    }
}
