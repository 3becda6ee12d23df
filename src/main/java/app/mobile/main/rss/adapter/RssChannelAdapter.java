/*
 * List adapter over an article list that the caller owns; the add and clear methods change that
 * list directly, and the caller must call notifyDataSetChanged. Each row shows the title, the date
 * and source, and an optional cover. The title is greyed when the signed-in user is among the
 * article's readers in the read-record store. A tap is passed to the listener.
 */
package app.mobile.main.rss.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.RssChannelItemInfo;
import com.elnoren.mobile.rss.RssSiteInfo;
import com.elnoren.study.account.AccountManager;

import java.util.List;

import app.util2.ImageLoader2;
import rss.subscription.ReadRecordManager;

/**
 * The articles of a channel (or the favourites): title, date and source, cover; an article the user
 * has read is greyed. A tap goes to the listener.
 */
public class RssChannelAdapter extends BaseAdapter {

    /**
     * Row-tap callbacks: the adapter calls onItemClicked, whose default forwards to onItemClick,
     * so an implementation may override either one.
     */
    public interface ChannelAdapterListener {
        default void onItemClick(RssChannelItemInfo item, int position) {
        }

        default void onItemClicked(RssChannelItemInfo item, int position) {
            onItemClick(item, position);
        }
    }

    private final Context context;
    /**
     * The caller's list itself, held by reference, so the caller and the adapter see the same
     * changes.
     */
    private final List<RssChannelItemInfo> items;
    private ChannelAdapterListener listener;
    private ReadRecordManager readRecordManager;
    private String channelName;
    /**
     * When true, isRead reports every article as unread.
     */
    private boolean favorite;

    public RssChannelAdapter(Context context, List<RssChannelItemInfo> items) {
        this.context = context;
        this.items = items;
    }

    public void setListener(ChannelAdapterListener listener) {
        this.listener = listener;
    }

    public void setReadRecordManager(ReadRecordManager readRecordManager) {
        this.readRecordManager = readRecordManager;
    }

    /** The source shown for articles that name none. */
    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    /** Favourites show no read state. */
    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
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

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public RssChannelItemInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * An article counts as read only when it has an id, the store has site info for that id, and
     * the current account's uid is in that info's reader list. No store, no id or favourites mode
     * means unread.
     */
    private boolean isRead(RssChannelItemInfo item) {
        if (favorite || readRecordManager == null || item.getId() == null) {
            return false;
        }
        RssSiteInfo info = readRecordManager.getSiteInfo(item.getId());
        String uid = AccountManager.getInstance().getAccount().getUid();
        return info != null && uid != null && info.getAlreadyReadedUsers().contains(uid);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are recycled, so every view below is reset on each bind, not only after
            // inflation.
            convertView = LayoutInflater.from(context).inflate(R.layout.rss_article_list_item, parent, false);
        }
        final RssChannelItemInfo item = getItem(position);
        TextView titleView = convertView.findViewById(R.id.tvArticleTitle);
        TextView infoView = convertView.findViewById(R.id.tvArticleInfo);
        ImageView coverView = convertView.findViewById(R.id.ivArticleCover);
        titleView.setText(item.getTitle());
        // Grey 0xFF999999 marks a read article; near-black 0xFF222222 marks an unread one.
        titleView.setTextColor(isRead(item) ? 0xFF999999 : 0xFF222222);
        // The item's own source wins; an empty one falls back to the channel name, which may be
        // null.
        String source = TextUtils.isEmpty(item.getSource()) ? channelName : item.getSource();
        // E.g. date "Mon" with source "News" gives "Mon  News", a null date gives "News", and both
        // null give an empty line.
        infoView.setText((item.getPubDate() == null ? "" : item.getPubDate() + "  ") + (source == null ? "" : source));
        if (TextUtils.isEmpty(item.getIphCover())) {
            // GONE hides the cover and frees its space, so a recycled row does not keep the
            // previous article's image.
            coverView.setVisibility(View.GONE);
        } else {
            coverView.setVisibility(View.VISIBLE);
            ImageLoader2.loadImage(context, item.getIphCover(), coverView);
        }
        // A new listener is set on each bind, so a tap reports this row's current item and
        // position.
        convertView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClicked(item, position);
            }
        });
        return convertView;
    }
}
