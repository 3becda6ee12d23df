/*
 * Feeds a RecyclerView with share recommendations. Each row is a ShareDynamicRecommendItemView
 * created in code, filled from the recommendation at its position and given the one shared
 * join-group listener. Neither setter notifies the adapter, so callers must call a notify method
 * afterwards for the list to update.
 */
package app.note.detail2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.note.widget.ShareDynamicRecommendItemView;

import java.util.ArrayList;
import java.util.List;

public class DynamicRecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    //分享推荐
    public List<DynamicRecommend> recommends = new ArrayList<>();
    public ShareDynamicRecommendItemView.JoinGroupListener joinGroupListener;


    public DynamicRecommendAdapter(Context context) {
        this.context = context;
    }

    public void setRecommends(List<DynamicRecommend> recommends) {
        this.recommends = recommends;
    }

    @Override
    public int getItemCount() {
        return recommends.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DynamicRecommend recommend = recommends.get(position);
        // The cast holds because onCreateViewHolder only ever creates this view class.
        ShareDynamicRecommendItemView view = (ShareDynamicRecommendItemView) holder.itemView;
        view.setDynamicRecommendInfo(recommend);
        // Applied on every bind, because views are recycled; a listener set later reaches only
        // rows bound after that.
        view.setJoinGroupListener(joinGroupListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ShareDynamicRecommendItemView recommendItemView = new ShareDynamicRecommendItemView(context);
        // Subclassed anonymously because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(recommendItemView) {
        };

    }

    public void setJoinGroupListener(ShareDynamicRecommendItemView.JoinGroupListener joinGroupListener) {
        this.joinGroupListener = joinGroupListener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
