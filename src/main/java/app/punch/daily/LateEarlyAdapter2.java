/*
 * Shows users with late or early totals as RecyclerView rows. Each row gets a name, a formatted
 * count, an avatar loaded with Glide and a duration line whose label depends on the showLate flag
 * from the constructor. Tapping a row reports its position through the listener set with
 * setItemClickListener. Tapping the avatar or name opens that user's profile unless the current
 * account is a guest. The list passed in is held, not copied, so the caller must notify the
 * adapter after changing it.
 */
package app.punch.daily;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.elnoren.mobile.wifi.bean.LateEarlyEntity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import app.user.detail.UserInfoLauncher;
import app.media.ListUtils;

import java.util.List;

public class LateEarlyAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference from the constructor. Rows read it by position at bind time and again when
     * the avatar or name is clicked.
     */
    private List<LateEarlyEntity> entities;
    private OnItemClickListener itemClickListener;
    /**
     * One listener is shared by every row. It reads the row's position from the Integer tag set in
     * onBindViewHolder, so a row view clicked without that tag would fail the cast.
     */
    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position);
            }
        }
    };
    private boolean showLate;
    /**
     * Built once and reused for every avatar load. The default head drawable shows while loading,
     * when the load fails and when the model is null.
     */
    private final RequestOptions requestOptions = new RequestOptions()
            .placeholder(R.drawable.icon_user_head_portrait)
            .error(R.drawable.icon_user_head_portrait)
            .fallback(R.drawable.icon_user_head_portrait);

    public LateEarlyAdapter2(List<LateEarlyEntity> entities, boolean showLate) {
        this.entities = entities;
        this.showLate = showLate;
    }

    @Override
    public int getItemCount() {
        // Reports 0 rows when ListUtils.isEmpty says the list is empty, so no bind runs.
        return ListUtils.isEmpty(entities) ? 0 : entities.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only LateEarlyViewHolder rows are bound, and onCreateViewHolder creates no other kind.
        if (!(holder instanceof LateEarlyViewHolder)) {
            return;
        }
        LateEarlyViewHolder lateEarlyViewHolder = (LateEarlyViewHolder) holder;
        if (!ListUtils.isEmpty(entities)) {
            LateEarlyEntity entity = entities.get(position);
            lateEarlyViewHolder.nameView.setText(entity.getUsername());
            lateEarlyViewHolder.countView.setText(lateEarlyViewHolder.itemView.getContext().getResources().getString(com.elnoren.mobile.R.string.count,entity.getTimes()));
            bindLateEarlyItem(lateEarlyViewHolder, entity);
            // The avatar address is built from the user's uid plus a size suffix. For uid 123 it
            // ends in 123_50.
            String headUrl = "http://photo.example/p/" + entity.getUid() + "_50";
            Glide.with(lateEarlyViewHolder.itemView.getContext()).load(headUrl).apply(requestOptions).into(lateEarlyViewHolder.avatarView);
            bindClickListeners(lateEarlyViewHolder, position);
            // The tag is set on every bind so that tagClickListener reads this row's current
            // position after the view is reused for another entity.
            lateEarlyViewHolder.itemView.setTag(position);
            lateEarlyViewHolder.itemView.setOnClickListener(tagClickListener);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext())
                .inflate(com.elnoren.mobile.R.layout.item_monthly_late_early, parent, false);
        return new LateEarlyViewHolder(item);
    }

    private void bindLateEarlyItem(LateEarlyViewHolder holder, LateEarlyEntity entity) {
        Context context = holder.itemView.getContext();
        // Visibility is reset first because a recycled row may have been hidden by the last branch
        // for an earlier entity.
        holder.durationView.setVisibility(View.VISIBLE);
        StringBuilder durationBuilder = new StringBuilder(showLate ? context.getResources().getString(com.elnoren.mobile.R.string.late_total) : context.getResources().getString(com.elnoren.mobile.R.string.early_total));
        // The text depends on which parts are positive. 2 h 15 min uses hour_min, 2 h 0 min uses
        // only_hour, 0 h 15 min uses only_min, and 0 h 0 min hides the view. The prefix is
        // late_total or early_total, chosen by showLate.
        if (entity.getHours() > 0 && entity.getMinutes() > 0) {
            holder.durationView.setText(durationBuilder.append(context.getResources().getString(com.elnoren.mobile.R.string.hour_min, entity.getHours(), entity.getMinutes())).toString());
        } else if (entity.getHours() > 0) {
            holder.durationView.setText(durationBuilder.append(context.getResources().getString(com.elnoren.mobile.R.string.only_hour, entity.getHours())).toString());
        } else if (entity.getMinutes() > 0) {
            holder.durationView.setText(durationBuilder.append(context.getResources().getString(com.elnoren.mobile.R.string.only_min, entity.getMinutes())).toString());
        } else {
            holder.durationView.setVisibility(View.GONE);
        }
    }

    /**
     * Both listeners capture the position passed at bind time and look the entity up in the list
     * when clicked.
     */
    private void bindClickListeners(LateEarlyViewHolder holder, int position) {
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfileIfLogin(v.getContext(), entities.get(position).getUid());
            }
        });
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfileIfLogin(v.getContext(), entities.get(position).getUid());
            }
        });
    }

    /**
     * The profile opens only when AccountManager.getInstance().isGuest() returns false. Otherwise the click is
     * ignored.
     */
    private void openProfileIfLogin(Context context, int userId) {
        if (!AccountManager.getInstance().isGuest()) {
            UserInfoLauncher.openUserInfoByIds(context, null, String.valueOf(userId));
        }
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Finds the four child views of item_monthly_late_early once, so each bind only sets their
     * contents.
     */
    public static class LateEarlyViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView avatarView;
        TextView nameView;
        TextView countView;
        TextView durationView;
        View itemView;

        public LateEarlyViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            avatarView = itemView.findViewById(com.elnoren.mobile.R.id.userHeaderIcon);
            nameView = itemView.findViewById(com.elnoren.mobile.R.id.userNameTv);
            countView = itemView.findViewById(com.elnoren.mobile.R.id.countTv);
            durationView = itemView.findViewById(com.elnoren.mobile.R.id.durationTv);
        }
    }

}
