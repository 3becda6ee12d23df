/*
 * Supplies channel tabs to a MagicIndicator CommonNavigator. getCount and getTitleView turn the
 * adapter's own channel list into padded text tabs, and a tap reports its position and item to the
 * listener. setChannels swaps the list's contents in place and then asks the navigator to redraw.
 * getChannel does a lookup by position that returns null when the position is out of range.
 */
package study.home.mainpage.recommend;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.elnoren.mobile.study.home.mainpage.bean.ChannelItem;

import app.speech.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class ChannelNavigatorAdapter extends CommonNavigatorAdapter {

    /**
     * Created here and filled in place by setChannels. getChannels returns this same live list, so
     * a caller's edits appear at the next notifyDataSetChanged.
     */
    public List<ChannelItem> channels = new ArrayList<>();

    public ChannelClickListener listener;

    public List<ChannelItem> getChannels() {
        return channels;
    }

    /**
     * Copies into the existing list instead of replacing it; null clears all tabs. notifyDataSetChanged() is then
     * called to refresh the strip.
     */
    public void setChannels(List<ChannelItem> channels) {
        this.channels.clear();
        if (channels != null) {
            this.channels.addAll(channels);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return channels == null ? 0 : channels.size();
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        // No indicator is supplied, so only the normal and selected title colours mark the current
        // tab.
        return null;
    }

    @Override
    public IPagerTitleView getTitleView(Context context, final int position) {
        SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
        simplePagerTitleView.setTextSize(13);
        simplePagerTitleView.setNormalColor(Color.parseColor("#333333"));
        simplePagerTitleView.setSelectedColor(Color.parseColor("#0099ff"));
        // Both item and position are final, so the click handler below reports the values from
        // when this tab was built.
        final ChannelItem item = channels.get(position);
        simplePagerTitleView.setText(item.getChannel());

        // The horizontal padding is uneven, 12 dp on the left and 14 dp on the right, with 4 dp
        // above and below.
        int paddingLeft = ScreenUtils.dpToPx(context, 12);
        int paddingRight = ScreenUtils.dpToPx(context, 14);
        int padding = ScreenUtils.dpToPx(context, 4);
        simplePagerTitleView.setPadding(paddingLeft, padding, paddingRight, padding);
        simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is looked up at tap time, so one set after the tabs were built
                // still gets the clicks.
                if (listener != null) {
                    listener.onChannelClick(position, item);
                }
            }
        });
        return simplePagerTitleView;
    }


    public void setListener(ChannelClickListener listener) {
        this.listener = listener;
    }


    /***
     * 按位置取频道，越界时返回 null
     */
    public ChannelItem getChannel(int position) {
        // Negative positions are out of range too and return null.
        if (channels == null || channels.isEmpty() || position < 0 || position >= channels.size()) {
            // For example, with three channels, position 3 or -1 returns null here and position 2
            // returns the third item.
            return null;
        }
        return channels.get(position);
    }


    public interface ChannelClickListener {
        void onChannelClick(int index, ChannelItem item);
    }
}
