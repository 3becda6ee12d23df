/*
 * Backs a list of market resources that carry subscribe buttons. getView names each row through
 * nameOf and logoOf and asks isSubscribed for the button text. A tap runs toggle, which reads the
 * signed-in account and deletes or inserts a subscription record keyed by site id, account fid and
 * uid. It then tells the listener, with FROM_MARKET, and redraws the list. Call setDao,
 * setListener and setCataId before taps are expected to count: without a dao or an account, every
 * button reads subscribe and taps change nothing.
 */
package app.core.mobile.resource.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.rss.RssCataInfo;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.RssCollectionsInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import java.util.List;

import app.util2.ImageLoader2;
import rss.subscription.SubscriptionDao;

/**
 * The resources of a market page: categories (opened by a tap) and channels or apps with a button
 * to subscribe or drop them; a change is stored in the subscriptions and told to the listener.
 */
public class ResourceAdapter extends BaseAdapter {

    /** Hears the user subscribing to a resource ("from" names the market) or dropping it. */
    public interface ResourceActionListener {
        void onResourceAdded(String from, IResourceInfo resource, long time);

        void onResourceRemoved(String from, IResourceInfo resource);
    }

    /** The same, under the names the content centre's pages use. */
    public interface Listener extends ResourceActionListener {
        /**
         * A Listener implementer writes only these two methods; the default methods below forward
         * the adapter's calls to them.
         */
        void onAddResource(String from, IResourceInfo resource, long time);

        void onDeleteResource(String from, IResourceInfo resource);

        @Override
        default void onResourceAdded(String from, IResourceInfo resource, long time) {
            onAddResource(from, resource, time);
        }

        @Override
        default void onResourceRemoved(String from, IResourceInfo resource) {
            onDeleteResource(from, resource);
        }
    }

    /**
     * Passed as the from argument of every listener call this adapter makes.
     */
    public static final String FROM_MARKET = "market";

    private final Context context;
    private final List<IResourceInfo> resources;
    private SubscriptionDao dao;
    private ResourceActionListener listener;
    private String cataId;

    public ResourceAdapter(Context context, List<IResourceInfo> resources) {
        this.context = context;
        this.resources = resources;
    }

    public void setDao(SubscriptionDao dao) {
        this.dao = dao;
    }

    /**
     * Same as setDao, under another name.
     */
    public void setResourceManager(SubscriptionDao dao) {
        setDao(dao);
    }

    public void setListener(ResourceActionListener listener) {
        this.listener = listener;
    }

    public void setActionListener(ResourceActionListener listener) {
        setListener(listener);
    }

    /** The folder new subscriptions of this page go to. */
    public void setCataId(String cataId) {
        this.cataId = cataId;
    }

    public List<IResourceInfo> getResources() {
        return resources;
    }

    /**
     * Changes the caller's list, which the adapter holds directly, and does not redraw.
     */
    public void addResource(IResourceInfo resource) {
        resources.add(resource);
    }

    public void clear() {
        resources.clear();
    }

    @Override
    public int getCount() {
        return resources.size();
    }

    @Override
    public IResourceInfo getItem(int position) {
        return resources.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so after the list changes an id names a different resource.
        return position;
    }

    private Account account() {
        return AccountManager.getInstance().getAccount();
    }

    private boolean isSubscribed(IResourceInfo resource) {
        Account account = account();
        // Checked on every bind, so a row's label follows the stored subscriptions and not any
        // flag on the resource.
        return dao != null && account != null && dao.exists(resource.mySiteId(), account.getFid(), account.getUid());
    }

    private void toggle(IResourceInfo resource) {
        Account account = account();
        if (dao == null || account == null) {
            return;
        }
        if (isSubscribed(resource)) {
            // A subscribed resource that refuses cancellation is left as it is: no delete, no
            // callback and no redraw.
            if (!resource.canCancelSub()) {
                return;
            }
            dao.delete(resource.mySiteId(), account.getFid(), account.getUid());
            if (listener != null) {
                listener.onResourceRemoved(FROM_MARKET, resource);
            }
        } else {
            RssCollectionsInfo info = new RssCollectionsInfo();
            info.setSiteId(resource.mySiteId());
            info.setSiteName(nameOf(resource));
            // cataId is null when setCataId was never called.
            info.setCateId(cataId);
            info.setLogoUrl(logoOf(resource));
            info.setOwner(account.getUid());
            info.setUnitId(account.getFid());
            info.setResourceType(resource.myResourceType());
            dao.insert(info);
            if (listener != null) {
                listener.onResourceAdded(FROM_MARKET, resource, System.currentTimeMillis());
            }
        }
        // Relabels the buttons, since getView reads isSubscribed again.
        notifyDataSetChanged();
    }

    private static String nameOf(IResourceInfo resource) {
        if (resource instanceof RssChannelInfo) {
            return ((RssChannelInfo) resource).getChannel();
        } else if (resource instanceof AppInfo) {
            return ((AppInfo) resource).name;
        } else if (resource instanceof RssCataInfo) {
            return ((RssCataInfo) resource).getCataName();
        }
        // Resources of any other type show their site id as their name.
        return resource.mySiteId();
    }

    private static String logoOf(IResourceInfo resource) {
        if (resource instanceof RssChannelInfo) {
            RssChannelInfo channel = (RssChannelInfo) resource;
            // TextUtils.isEmpty treats null and "" alike, so either one falls back to the image
            // URL.
            return TextUtils.isEmpty(channel.getLogoUrl()) ? channel.getImgUrl() : channel.getLogoUrl();
        } else if (resource instanceof AppInfo) {
            return ((AppInfo) resource).logoUrl;
        }
        // Categories and other types get no logo URL.
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.rss_channel_list_item, parent, false);
        }
        final IResourceInfo resource = getItem(position);
        ((TextView) convertView.findViewById(R.id.tvChannelName)).setText(nameOf(resource));
        ImageLoader2.loadImage(context, logoOf(resource), (ImageView) convertView.findViewById(R.id.ivChannelLogo));
        Button button = convertView.findViewById(R.id.btnChannelSubscribe);
        // A recycled row may come from any type, so visibility is set on both branches.
        if (resource instanceof RssCataInfo) {
            button.setVisibility(View.GONE);
        } else {
            button.setVisibility(View.VISIBLE);
            button.setText(isSubscribed(resource) ? R.string.channel_unsubscribe : R.string.channel_subscribe);
            // Keeps the button from taking focus, so the row itself still receives the list's item
            // taps.
            button.setFocusable(false);
            // The click handler is replaced on each bind, so a recycled button acts on the
            // resource now shown.
            button.setOnClickListener(v -> toggle(resource));
        }
        return convertView;
    }
}
