/*
 * Lists channel names, first from the channelList intent extra and then from the view model's
 * channel types once that request succeeds, which replace the list. The channels and names lists
 * are kept parallel, so a tap position indexes both. openChannel passes the tapped channel, its
 * position and the view model's channel types to a ChannelFilterFragment added on top of the list
 * with a back-stack entry, so Back removes it.
 */
package com.elnoren.mobile.study.home.mainpage.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.Viewmodel.ChannelsViewModel;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelItem;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelTypes;
import com.elnoren.mobile.study.home.mainpage.bean.ResponseData;

import java.util.ArrayList;
import java.util.List;

import app.home.channelfilter.ChannelFilterFragment;
import app.lifecycle.BaseActivity;
import app.network.Resource2;

/**
 * All channels of the home page. It shows the channels the home page passed in ("channelList")
 * until the account's channel types have loaded; a tap opens that channel's content filter
 * (ChannelFilterFragment) over the list.
 */
public class MainpageChannelsActivity extends BaseActivity {

    public ChannelsViewModel viewModel;
    /**
     * Parallel to names: index i of each describes the same channel, and showChannels rebuilds
     * both together.
     */
    public final List<ChannelItem> channels = new ArrayList<>();
    /**
     * The adapter's backing list, changed in place and then notified.
     */
    public final List<String> names = new ArrayList<>();
    public ArrayAdapter<String> adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainpage_channels);
        CToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.mainpage_channels_title));
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar bar, View view) {
                if (view == bar.getLeftAction()) {
                    onBackPressed();
                }
            }
        });
        ListView listView = findViewById(R.id.lv_channels);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openChannel(position);
            }
        });
        // A missing extra gives null, which showChannels ignores, leaving the list empty until
        // channel types arrive.
        ArrayList<ChannelItem> passed = getIntent().getParcelableArrayListExtra("channelList");
        showChannels(passed);

        viewModel = ViewModelProviders.of(this).get(ChannelsViewModel.class);
        viewModel.loadChannelTypes().observe(this, new Observer<Resource2<ResponseData<ChannelTypes>>>() {
            @Override
            public void onChanged(@Nullable Resource2<ResponseData<ChannelTypes>> resource) {
                // Only a successful resource whose body has a true status and non-null data
                // updates the list; loading, failed or empty responses keep what is shown.
                if (resource != null && resource.isSuccess() && resource.data != null
                        && resource.data.isStatus() && resource.data.getData() != null) {
                    // The types are stored in the view model before the list is drawn from them,
                    // so openChannel passes the same types the names came from.
                    viewModel.setChannelTypes(resource.data.getData());
                    showChannels(viewModel.getChannelTypes().getChannels());
                }
            }
        });
    }

    private void showChannels(List<ChannelItem> items) {
        // Null leaves the current list unchanged, while an empty list clears it.
        if (items == null) {
            return;
        }
        channels.clear();
        names.clear();
        for (ChannelItem item : items) {
            channels.add(item);
            names.add(item.getChannel());
        }
        adapter.notifyDataSetChanged();
    }

    private void openChannel(int position) {
        Bundle args = new Bundle();
        // The fragment gets the whole channel types, the tapped position and that position's
        // channel.
        args.putParcelable("channelTypes", viewModel.getChannelTypes());
        args.putInt("selectedPosition", position);
        args.putParcelable("selectedChannel", channels.get(position));
        ChannelFilterFragment fragment = new ChannelFilterFragment();
        fragment.setArguments(args);
        // add rather than replace keeps the list underneath the fragment, and addToBackStack(null)
        // lets Back pop it.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_channels_container, fragment)
                .addToBackStack(null)
                .commit();
    }
}
