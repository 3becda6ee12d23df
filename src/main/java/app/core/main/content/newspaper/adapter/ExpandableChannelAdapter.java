/*
 * Groups come from the area list by position, and each group's children are looked up in
 * channelsByArea by the area's id on every call. Child rows are drawn by a fresh ChannelAdapter in
 * each getChildView call. That adapter is given the dao, listener and dataChanged flag held here,
 * so those setters take effect on the next redraw.
 */
package app.core.main.content.newspaper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.NPAreaInfo;
import com.elnoren.mobile.rss.RssChannelInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.mobile.module.content.adapter.ChannelAdapter;
import rss.subscription.SubscriptionDao;

/**
 * The regions of the newspapers as groups, with the channels loaded for each region (by area id)
 * as its children; the channel rows are those of ChannelAdapter.
 */
public class ExpandableChannelAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final List<NPAreaInfo> areas;
    /**
     * Read by reference on every call, so changes to the map show after notifyDataSetChanged.
     */
    private final Map<Integer, List<RssChannelInfo>> channelsByArea;
    private SubscriptionDao dao;
    private ChannelAdapter.ItemActionListener listener;
    /**
     * Only handed on to each ChannelAdapter; not read here.
     */
    private boolean dataChanged;

    public ExpandableChannelAdapter(Context context, List<NPAreaInfo> areas, Map<Integer, List<RssChannelInfo>> channelsByArea) {
        this.context = context;
        this.areas = areas;
        this.channelsByArea = channelsByArea;
    }

    public void setDao(SubscriptionDao dao) {
        this.dao = dao;
    }

    public void setListener(ChannelAdapter.ItemActionListener listener) {
        this.listener = listener;
    }

    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }

    private List<RssChannelInfo> channels(int groupPosition) {
        List<RssChannelInfo> channels = channelsByArea.get(areas.get(groupPosition).getAreaId());
        // An area with no loaded channels gives a new empty list, so it shows zero children
        // instead of failing.
        return channels == null ? new ArrayList<>() : channels;
    }

    @Override
    public int getGroupCount() {
        return areas.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return channels(groupPosition).size();
    }

    @Override
    public NPAreaInfo getGroup(int groupPosition) {
        return areas.get(groupPosition);
    }

    @Override
    public RssChannelInfo getChild(int groupPosition, int childPosition) {
        return channels(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions (see getGroupId and getChildId), which change whenever the data
        // changes.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when there is no view to recycle; the area name is set on every call.
            convertView = LayoutInflater.from(context).inflate(R.layout.video_audio_cata_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tvCataName)).setText(getGroup(groupPosition).getAreaName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A ChannelAdapter over this area's list is made for each row, so its getView draws child
        // childPosition with the current dao, listener and flag. convertView is passed on for it
        // to reuse.
        ChannelAdapter rowAdapter = new ChannelAdapter(context, channels(groupPosition));
        rowAdapter.setDao(dao);
        rowAdapter.setListener(listener);
        rowAdapter.setDataChanged(dataChanged);
        return rowAdapter.getView(childPosition, convertView, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
