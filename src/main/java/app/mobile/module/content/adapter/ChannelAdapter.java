/*
 * List adapter over a channel list that the caller owns. Each row's button subscribes the
 * signed-in account to the channel, or drops it, through the subscription DAO, keyed by uuid, fid
 * and uid. Each bind reads the button's state from the DAO, not from the channel's add state.
 * After a toggle the adapter sets the add state, tells the listener and redraws. Several setters
 * are aliases of one another.
 */
package app.mobile.module.content.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.RssCollectionsInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import java.util.List;

import app.util2.ImageLoader2;
import rss.subscription.SubscriptionDao;

/**
 * The channels of a content-centre list (newspapers, video or audio series, RSS): logo, name and a
 * button to subscribe to the channel or drop it; the listener hears each change.
 */
public class ChannelAdapter extends BaseAdapter {

    /** Hears the user subscribing to a channel or dropping it. */
    public interface ItemActionListener {
        /**
         * Both defaults do nothing, so a listener overrides only the events it needs.
         */
        default void onChannelSubscribed(RssChannelInfo channel, long cataId) {
        }

        default void onChannelRemoved(RssChannelInfo channel) {
        }
    }

    /** The same, under the names the video and audio centres use. */
    public interface FlowerCallback extends ItemActionListener {
        /**
         * Maps the adapter's two events onto the older names: a subscribe calls onAddChannel,
         * which by default calls onChannelAction, and a removal calls onRemoveChannel.
         */
        default void onChannelAction(RssChannelInfo channel, long cataId) {
        }

        default void onAddChannel(RssChannelInfo channel, long cataId) {
            onChannelAction(channel, cataId);
        }

        default void onRemoveChannel(RssChannelInfo channel) {
        }

        @Override
        default void onChannelSubscribed(RssChannelInfo channel, long cataId) {
            onAddChannel(channel, cataId);
        }

        @Override
        default void onChannelRemoved(RssChannelInfo channel) {
            onRemoveChannel(channel);
        }
    }

    private final Context context;
    private final List<RssChannelInfo> channels;
    private final int layoutRes;
    private SubscriptionDao dao;
    private ItemActionListener listener;
    private int resourceType;
    private int mode;
    /**
     * While true, getView inflates a fresh row on every call instead of reusing convertView.
     * toggle sets it, and only setDataChanged(false) clears it.
     */
    private boolean dataChanged;

    public ChannelAdapter(Context context, List<RssChannelInfo> channels) {
        this(context, channels, R.layout.rss_channel_list_item);
    }

    public ChannelAdapter(Context context, List<RssChannelInfo> channels, int layoutRes) {
        this.context = context;
        this.channels = channels;
        this.layoutRes = layoutRes;
    }

    public void setDao(SubscriptionDao dao) {
        this.dao = dao;
    }

    public void setSubscriptionDao(SubscriptionDao dao) {
        setDao(dao);
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public void setCallback(ItemActionListener listener) {
        setListener(listener);
    }

    public void setFlowerCallback(FlowerCallback listener) {
        setListener(listener);
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public int getResourceType() {
        return resourceType;
    }

    /** 2: the list of a newspaper tab. */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /** Marks that the subscriptions changed, so each row looks its state up again. */
    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }

    public void addItem(RssChannelInfo channel) {
        channels.add(channel);
    }

    /** Replaces the channel of the same uuid, or adds it. */
    public void updateItem(RssChannelInfo channel) {
        // TextUtils.equals treats two null uuids as a match; only the first match is replaced.
        for (int i = 0; i < channels.size(); i++) {
            if (TextUtils.equals(channels.get(i).getUuid(), channel.getUuid())) {
                channels.set(i, channel);
                return;
            }
        }
        channels.add(channel);
    }

    public void clear() {
        channels.clear();
    }

    public void clearItems() {
        clear();
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public RssChannelInfo getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private Account account() {
        return AccountManager.getInstance().getAccount();
    }

    private boolean isSubscribed(RssChannelInfo channel) {
        Account account = account();
        // No DAO or no signed-in account counts as not subscribed, so the button then shows the
        // subscribe label.
        return dao != null && account != null && dao.exists(channel.getUuid(), account.getFid(), account.getUid());
    }

    private void toggle(RssChannelInfo channel) {
        Account account = account();
        // Without a DAO or an account a tap does nothing, not even a listener call.
        if (dao == null || account == null) {
            return;
        }
        if (isSubscribed(channel)) {
            dao.delete(channel.getUuid(), account.getFid(), account.getUid());
            // The add state becomes 0 after a removal and 2 after a subscribe, the same 2 that
            // ChannelLoadTask.markSubscribed sets.
            channel.setAddState(0);
            if (listener != null) {
                listener.onChannelRemoved(channel);
            }
        } else {
            RssCollectionsInfo info = new RssCollectionsInfo();
            info.setSiteId(channel.getUuid());
            info.setSiteName(channel.getChannel());
            info.setCateId(channel.getCataId());
            info.setCateName(channel.getCataName());
            info.setLogoUrl(channel.getLogoUrl());
            info.setCover(channel.getImgUrl());
            info.setOwner(account.getUid());
            info.setUnitId(account.getFid());
            // The channel's own resource type wins; 0 falls back to the adapter's type.
            info.setResourceType(channel.getResourceType() != 0 ? channel.getResourceType() : resourceType);
            dao.insert(info);
            channel.setAddState(2);
            if (listener != null) {
                // The category id is a string on the channel: "15" gives 15, and null or a
                // non-number such as "abc" gives 0.
                long cataId = 0;
                try {
                    cataId = channel.getCataId() == null ? 0 : Long.parseLong(channel.getCataId());
                } catch (NumberFormatException ignored) {
                }
                listener.onChannelSubscribed(channel, cataId);
            }
        }
        // Forces fresh rows on the next redraw, then asks the list to redraw.
        dataChanged = true;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null || dataChanged) {
            convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        }
        final RssChannelInfo channel = getItem(position);
        ((TextView) convertView.findViewById(R.id.tvChannelName)).setText(channel.getChannel());
        ImageView logo = convertView.findViewById(R.id.ivChannelLogo);
        // The image URL stands in when the logo URL is empty.
        String logoUrl = !TextUtils.isEmpty(channel.getLogoUrl()) ? channel.getLogoUrl() : channel.getImgUrl();
        ImageLoader2.loadImage(context, logoUrl, logo);
        Button button = convertView.findViewById(R.id.btnChannelSubscribe);
        button.setText(isSubscribed(channel) ? R.string.channel_unsubscribe : R.string.channel_subscribe);
        // A focusable button inside a list row would take the row's item clicks, so the button is
        // made non-focusable.
        button.setFocusable(false);
        button.setOnClickListener(v -> toggle(channel));
        return convertView;
    }
}
