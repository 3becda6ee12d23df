/*
 * RecyclerView adapter over a list of CourseMissionItem that renders two row types from one
 * layout, showing or hiding parts of it per type. Each item's getType picks the type. Group rows
 * show a fold control, and other rows show the activity's icon, names and unread dot. Clicks go to
 * a single ItemClickListener: a row click calls onItemClick and the fold control calls
 * onFoldClick.
 */
package com.elnoren.misavio.aphone.ui.course;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.misavio.common.model.CourseMissionItem;
import com.elnoren.misavio.common.model.StudentMission;
import com.elnoren.mobile.R;

import java.util.List;

import app.util2.ImageLoader2;

/**
 * A student's activities of a class: group rows (type 24720, can be folded) and activity rows
 * (type 24721) with a red dot while unread.
 */
public class CourseMissionAdapter extends RecyclerView.Adapter<CourseMissionAdapter.MissionHolder> {

    public static final int TYPE_GROUP = 24720;
    public static final int TYPE_MISSION = 24721;

    public interface ItemClickListener {
        void onItemClick(CourseMissionItem item);

        void onFoldClick(CourseMissionItem item);
    }

    private final Context context;
    /**
     * The caller's list is kept as given, not copied, so later changes to it need a RecyclerView
     * notify call to appear.
     */
    private final List<CourseMissionItem> items;
    private ItemClickListener itemClickListener;
    /**
     * Read only at bind time, so changing it affects only rows bound afterwards.
     */
    private boolean showDivider = true;

    public CourseMissionAdapter(Context context, List<CourseMissionItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    public CourseMissionItem getItem(int position) {
        // Returns null for a null list or an out-of-range position instead of throwing.
        return items != null && position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        CourseMissionItem item = getItem(position);
        // A missing item falls back to the activity row type.
        return item == null ? TYPE_MISSION : item.getType();
    }

    @NonNull
    @Override
    public MissionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both types inflate the same layout; only the visibility settings in onBindViewHolder
        // tell them apart.
        return new MissionHolder(LayoutInflater.from(context).inflate(R.layout.item_course_mission, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MissionHolder holder, int position) {
        final CourseMissionItem item = getItem(position);
        if (item == null) {
            return;
        }
        // A recycled holder may have shown the other row type, so each view's visibility is set
        // again on every bind.
        holder.divider.setVisibility(showDivider ? View.VISIBLE : View.GONE);
        if (item.getType() == TYPE_GROUP) {
            holder.iconView.setVisibility(View.GONE);
            // A group row with no group object shows an empty title.
            holder.titleView.setText(item.getGroup() == null ? "" : item.getGroup().getName());
            holder.subtitleView.setVisibility(View.GONE);
            holder.unreadView.setVisibility(View.GONE);
            holder.foldView.setVisibility(View.VISIBLE);
            holder.foldView.setText(R.string.course_mission_group_fold);
            // A new listener is set on each bind so that it captures the item now at this
            // position.
            holder.foldView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onFoldClick(item);
                    }
                }
            });
        } else {
            StudentMission mission = item.getMission();
            holder.iconView.setVisibility(View.VISIBLE);
            holder.foldView.setVisibility(View.GONE);
            if (mission != null) {
                ImageLoader2.load(context, mission.getPicUrl(), holder.iconView);
                holder.titleView.setText(mission.getNameOne());
                holder.subtitleView.setVisibility(View.VISIBLE);
                holder.subtitleView.setText(mission.getNameTwo());
                // The dot shows only when getIsLook returns 0; any other value hides it.
                holder.unreadView.setVisibility(mission.getIsLook() == 0 ? View.VISIBLE : View.GONE);
            }
        }
        // Both row types also get a whole-row click; on group rows this fires onItemClick,
        // separately from the fold control.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(item);
                }
            }
        });
    }

    static class MissionHolder extends RecyclerView.ViewHolder {
        final ImageView iconView;
        final TextView titleView;
        final TextView subtitleView;
        final View unreadView;
        final TextView foldView;
        final View divider;

        /**
         * Looks up each child view once per holder, so binding does no view searching.
         */
        MissionHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_mission_icon);
            titleView = itemView.findViewById(R.id.tv_mission_title);
            subtitleView = itemView.findViewById(R.id.tv_mission_subtitle);
            unreadView = itemView.findViewById(R.id.v_mission_unread);
            foldView = itemView.findViewById(R.id.tv_mission_fold);
            divider = itemView.findViewById(R.id.v_mission_divider);
        }
    }
}
