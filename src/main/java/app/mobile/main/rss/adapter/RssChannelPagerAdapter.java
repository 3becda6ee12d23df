/*
 * Fragment pager over an article list that the caller owns, with one fragment per article. Style 1
 * gives the plain article fragment, and any other value gives the newer one, which also receives
 * the category id. A channel uuid set on the adapter applies to every page.
 */
package app.mobile.main.rss.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import com.elnoren.mobile.rss.RssChannelItemInfo;
import com.elnoren.mobile.rss.ui.NewRssArticleFragment;
import com.elnoren.mobile.rss.ui.RssArticleFragment;

import java.util.List;

/**
 * One article a page: the channel's article screen (style 0) or, for the favourites, the plain one
 * (style 1).
 */
public class RssChannelPagerAdapter extends FragmentStatePagerAdapter {
    private final List<RssChannelItemInfo> items;
    private String channelUuid;
    private String cataId;
    private int itemStyle;

    public RssChannelPagerAdapter(FragmentManager fm, List<RssChannelItemInfo> items, Context context) {
        super(fm);
        this.items = items;
    }

    public void setChannelUuid(String channelUuid) {
        this.channelUuid = channelUuid;
    }

    public void setCataId(String cataId) {
        this.cataId = cataId;
    }

    public void setItemStyle(int itemStyle) {
        this.itemStyle = itemStyle;
    }

    public void addItem(RssChannelItemInfo item) {
        items.add(item);
    }

    public void addItems(List<RssChannelItemInfo> list) {
        items.addAll(list);
    }

    public void clearItems() {
        items.clear();
    }

    /**
     * Unlike clearItems, this also notifies, so the pager drops its pages at once.
     */
    public void clear() {
        clearItems();
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        RssChannelItemInfo item = items.get(position);
        // The adapter's channel uuid overrides each article's own; the article's uuid is used only
        // when none was set.
        String uuid = channelUuid != null ? channelUuid : item.getChnlUuid();
        if (itemStyle == 1) {
            return RssArticleFragment.newInstance(uuid, position, item);
        }
        return NewRssArticleFragment.newInstance(uuid, position, item, cataId);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild each fragment on notifyDataSetChanged, so a
        // changed or cleared list shows no stale pages.
        return PagerAdapter.POSITION_NONE;
    }
}
