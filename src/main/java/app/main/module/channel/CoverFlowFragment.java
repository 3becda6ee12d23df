/*
 * Shows a horizontal Gallery of channel covers filled by a ChannelListTask, which
 * onActivityCreated starts against the hot-channels address. When the task returns a list, it
 * replaces the shared channels list, refreshes the adapter and tells the host activity through
 * onRefresh if the activity implements the Listener. A click passes the RssChannelInfo at that
 * position to the host's onSelected. The task is cancelled in onDestroyView.
 */
package app.main.module.channel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.RssChannelInfo;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiUrls3;
import app.async.DefaultTaskCallback;
import app.core.main.content.newspaper.ChannelListTask;

/**
 * Cover flow of the hot newspaper channels: a gallery of channel covers loaded from the content
 * server. Picking a cover tells the host activity, a {@link ChannelSelectionCallbacks.Listener}.
 */
public class CoverFlowFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Read by both the adapter and onItemClick, so gallery positions always index this list.
     */
    private final List<RssChannelInfo> channels = new ArrayList<>();
    private CoverAdapter adapter;
    private ChannelListTask task;

    public static CoverFlowFragment newInstance() {
        return new CoverFlowFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Gallery gallery = new Gallery(inflater.getContext());
        gallery.setSpacing(8);
        adapter = new CoverAdapter();
        gallery.setAdapter(adapter);
        gallery.setOnItemClickListener(this);
        return gallery;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started here rather than in onCreateView; the adapter that onPostExecute refreshes
        // already exists because onCreateView runs first.
        task = new ChannelListTask(getActivity(), new DefaultTaskCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onPostExecute(Object result) {
                // A null result keeps the covers already shown, and a fragment no longer added
                // skips the update and the host callback.
                if (result == null || !isAdded()) {
                    return;
                }
                channels.clear();
                // The cast assumes the task delivers a List of RssChannelInfo; any other element
                // type fails later, when an element is read as RssChannelInfo.
                channels.addAll((List<RssChannelInfo>) result);
                adapter.notifyDataSetChanged();
                // A host activity that is not a Listener is simply not told about the reload.
                if (getActivity() instanceof ChannelSelectionCallbacks.Listener) {
                    ((ChannelSelectionCallbacks.Listener) getActivity()).onRefresh();
                }
            }
        });
        task.execute(ApiUrls3.hotChannelsUrl);
    }

    @Override
    public void onDestroyView() {
        // task is still null if the view is destroyed before onActivityCreated ran.
        if (task != null) {
            task.cancel(true);
        }
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (getActivity() instanceof ChannelSelectionCallbacks.Listener) {
            ((ChannelSelectionCallbacks.Listener) getActivity()).onSelected(channels.get(position));
        }
    }

    private class CoverAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return channels.size();
        }

        @Override
        public Object getItem(int position) {
            return channels.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids are not tied to a channel across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused; the cast holds because this adapter only ever returns
            // TextViews.
            TextView cover = (TextView) convertView;
            if (cover == null) {
                cover = new TextView(parent.getContext());
                cover.setGravity(Gravity.CENTER);
                cover.setBackgroundResource(R.drawable.default_cover_bg);
                // 240 by 320 raw pixels, not dp, so covers look smaller on denser screens.
                cover.setLayoutParams(new Gallery.LayoutParams(240, 320));
            }
            cover.setText(channels.get(position).getChannel());
            return cover;
        }
    }
}
