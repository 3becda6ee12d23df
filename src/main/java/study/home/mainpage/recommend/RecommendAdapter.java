/*
 * Runs the multi-type recommendation feed. Row count, view types and items all come from the
 * RecommendListModel, and each view type is the ordinal of a RecommendType.AdapterType that picks
 * a layout and holder class. Binding gives each holder the shared callbacks, restores banner
 * state, then binds the data. Attach and detach events track how long items of type "RESOURCE"
 * stay on screen, filling visibleItems and readItems. Banner state is saved on recycle under its
 * item id, and reset empties everything before a new load.
 */
package study.home.mainpage.recommend;

import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.RecommendType;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;

import app.home.channelfilter.RecommendListModel;
import app.home.mainpage.callback.ColumnListener;
import app.home.mainpage.callback.RecommendListener;
import app.home.mainpage.callback.ResourceListener;
import app.home.mainpage.holder.BannerHolder;
import app.home.mainpage.holder.ClassicsColumnHolder;
import app.home.mainpage.holder.ColumnTextHolder;
import app.home.mainpage.holder.EmptyColumnHolder;
import app.home.mainpage.holder.GroupColumnHolder;
import app.home.mainpage.holder.HorizontalColumnHolder;
import app.home.mainpage.holder.JournalColumnHolder;
import app.home.mainpage.holder.LiveRecommendHolder;
import app.home.mainpage.holder.RecommendResourceHolder;
import app.home.mainpage.holder.RecommendViewHolder;
import app.home.mainpage.holder.SubjectColumnHolder;
import app.home.mainpage.holder.VideoColumnHolder;
import app.home.mainpage.holder.VideoRecommendHolder;
import app.home.mainpage.holder.WebCardViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendAdapter extends RecyclerView.Adapter {

    public Context context;
    public RecommendListModel dataSource;
    /**
     * Keyed by "column_banner_" plus the item id. onViewRecycled writes it and onBindViewHolder
     * reads it, so a banner rebound later picks up where it stopped.
     */
    public Map<String, Parcelable> bannerStates = new HashMap<>();


    public ColumnListener actionListener;
    public RecommendListener clickListener;
    public ResourceListener eventListener;
    /**
     * Read only when a web holder is created, so set it before the list first builds its rows.
     * Holders made earlier keep the old value.
     */
    public WebCardViewHolder.WebBridgeAttacher webCallback;


    /**
     * RESOURCE items that are attached right now, each tagged with the time it was attached.
     */
    public List<RecommendData> visibleItems = new ArrayList<>();
    /**
     * RESOURCE items that stayed attached for at least 1000 ms. Nothing stops duplicates, so an
     * item scrolled past several times is added each time.
     */
    public List<RecommendData> readItems = new ArrayList<>();

    public RecommendAdapter(Context context, RecommendListModel dataSource) {
        this.context = context;
        this.dataSource = dataSource;
    }

    /** Empties the feed (rows, banner pages, visible and read items) before another filter loads. */
    public void reset() {
        clearBannerStates();
        visibleItems.clear();
        readItems.clear();
        // The model is cleared before the notify call, so the rebind right after sees zero rows.
        dataSource.clear();
        notifyDataSetChanged();
    }

    public void clearBannerStates() {
        if (bannerStates != null) {
            bannerStates.clear();
        }
    }


    /**
     * Returns exactly what dataSource.isExcluded reports for the item. The same instance goes to
     * every bound holder.
     */
    public ItemFilter itemFilter = new ItemFilter() {
        @Override
        public boolean isAllowed(RecommendData data) {
            return dataSource.isExcluded(data);
        }
    };

    /**
     * Returns the live list, not a copy. reset clears it.
     */
    public List<RecommendData> getReadItems() {
        return readItems;
    }

    public List<RecommendData> getVisibleItems() {
        return visibleItems;
    }

    public interface ItemFilter {
        boolean isAllowed(RecommendData data);
    }

    @Override
    public int getItemCount() {
        // Type values are AdapterType ordinals, matched one by one in onCreateViewHolder.
        return dataSource.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return dataSource.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Rows whose holder is not a BaseRecommendViewHolder get no listeners and no data.
        if (!(viewHolder instanceof BaseRecommendViewHolder)) {
            return;
        }

        BaseRecommendViewHolder holder = (BaseRecommendViewHolder) viewHolder;
        Object model = dataSource.getItem(position);
        // The callbacks are set before bindData, so the holder can use them while binding.
        holder.setActionListener(actionListener);
        holder.setClickListener(clickListener);
        holder.setItemFilter(itemFilter);
        // Banner state is restored before bindData runs. If nothing is stored for this id,
        // restoreState gets null.
        if (viewHolder instanceof BannerHolder) {
            if (model instanceof RecommendData) {
                Parcelable savedState = bannerStates.get("column_banner_" + ((RecommendData) model).getId());
                holder.restoreState(savedState);
            }
        }
        // The model must be a RecommendData or null. Any other type throws ClassCastException
        // here.
        holder.bindData((RecommendData) model);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        if (type == RecommendType.AdapterType.ITEM_TYPE_RECOMMEND.ordinal()) {
            // Inflating with a null root means the XML root's layout_ attributes are not applied
            // to the row.
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_home_page_recommend, null);
            return new RecommendViewHolder(itemView);
        } else if (type == RecommendType.AdapterType.ITEM_TYPE_RECOMMEND_VIDEO.ordinal()) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_home_page_recommend_video, null);
            return new VideoRecommendHolder(itemView);
        } else if (type == RecommendType.AdapterType.ITEM_TYPE_RECOMMEND_LIVE.ordinal()) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_home_recommend_live, null);
            return new LiveRecommendHolder(itemView);
        } else if (type == RecommendType.AdapterType.ITEM_TYPE_COLUMN_VIDEO.ordinal()) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.home_video_view, null);
            return new VideoColumnHolder(itemView);
        } else if (type == RecommendType.AdapterType.ITEM_TYPE_COLUMN_BOOK.ordinal()) {
            // The book, journal and group columns share this layout, and only the holder class
            // differs.
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_home_recommend_column_horizontal, null);
            return new HorizontalColumnHolder(itemView);
        } else if (type == RecommendType.AdapterType.ITEM_TYPE_COLUMN_JOURNAL.ordinal()) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_home_recommend_column_horizontal, null);
            return new JournalColumnHolder(itemView);
        } else if (type == RecommendType.AdapterType.ITEM_TYPE_COLUMN_GROUP.ordinal()) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_home_recommend_column_horizontal, null);
            return new GroupColumnHolder(itemView);
        } else if (type == RecommendType.AdapterType.ITEM_TYPE_COLUMN_AUDIO.ordinal()) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.home_common_root_view, null);
            return new ColumnTextHolder(itemView);
        } else if (type == RecommendType.AdapterType.ITEM_TYPE_COLUMN_CLASSIC.ordinal()) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.home_common_root_view, null);
            return new ClassicsColumnHolder(itemView);
        } else if (type == RecommendType.AdapterType.ITEM_TYPE_COLUMN_SUBJECT.ordinal()) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.home_common_root_view, null);
            return new SubjectColumnHolder(itemView);
        } else if (type == RecommendType.AdapterType.ITEM_TYPE_COLUMN_BANNER.ordinal()) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_home_recommend_column_banner, null);
            return new BannerHolder(itemView);
        } else if (type == RecommendType.AdapterType.ITEM_TYPE_RECOMMEND_WEB.ordinal() || type == RecommendType.AdapterType.ITEM_TYPE_COLUMN_WEB.ordinal()) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_home_page_web, null);
            return new WebCardViewHolder(itemView, webCallback);
        } else if (type == RecommendType.AdapterType.ITEM_TYPE_RECOMMEND_BOOK.ordinal()) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_home_recommend_book, null);
            return new RecommendResourceHolder(itemView);
        } else {
            // Any type not matched above, unknown ordinals included, gets an EmptyColumnHolder
            // with the item_home_other layout.
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_home_other, null);
            return new EmptyColumnHolder(itemView);
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder viewHolder) {
        int position = viewHolder.getAdapterPosition();
        // A negative position means the holder is no longer tied to a row, so it is not tracked.
        if (position < 0) {
            return;
        }
        if (viewHolder instanceof BaseRecommendViewHolder) {
            // Assumes the model returns a RecommendData at every position bound to a
            // BaseRecommendViewHolder.
            RecommendData data = (RecommendData) dataSource.getItem(position);
            if (data != null && "RESOURCE".equals(data.getDataType())) {
                //标记时间
                data.setTimeTag(System.currentTimeMillis());
                visibleItems.add(data);
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder viewHolder) {
        int position = viewHolder.getAdapterPosition();
        if (position < 0) {
            return;
        }

        if (viewHolder instanceof BaseRecommendViewHolder) {
            RecommendData data = (RecommendData) dataSource.getItem(position);
            if (data != null && "RESOURCE".equals(data.getDataType())) {
                //标记时间
                long curTime = System.currentTimeMillis();
                // For example, an item tagged at 10000 and detached at 10800 has been visible 800
                // ms and is not counted. If detached at 11200 it is counted. A tag of 0 means it
                // was never attached, or was already cleared, so it is skipped.
                if (data.getTimeTag() > 0 && (curTime - data.getTimeTag()) >= 1000) {
                    readItems.add(data);
                }
                // Clearing the tag stops a second detach without a new attach from counting the
                // item again.
                data.setTimeTag(0);
                // Removes the first element equal to data.
                visibleItems.remove(data);
            }
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof BannerHolder) {
            // The state is taken first but kept only if the holder still has a position. Otherwise
            // it is dropped and the banner starts fresh next time.
            Parcelable parcelable = ((BannerHolder) viewHolder).saveState();
            if (viewHolder.getAdapterPosition() >= 0) {
                Object data = dataSource.getItem(viewHolder.getAdapterPosition());
                if (data instanceof RecommendData) {
                    // Uses the same key format as onBindViewHolder. Changing one without the other
                    // loses the saved state.
                    bannerStates.put("column_banner_" + ((RecommendData) data).getId(), parcelable);
                }
            }
        }
    }

    public void setEventListener(ResourceListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setActionListener(ColumnListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setClickListener(RecommendListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setWebCallback(WebCardViewHolder.WebBridgeAttacher webCallback) {
        this.webCallback = webCallback;
    }
}
