/*
 * Adapts a flat list of Knowledge entries for a RecyclerView with two row kinds. Entries at layer
 * 1 use the node layout, and all other layers use the sub-node layout, which adds a job-count
 * badge. How the index is shown depends on labelType, and whether checkboxes appear depends on
 * selectMode. Each checkbox's state is read from, and its changes reported to, the
 * ChapterAdapter.ChapterListener, which must be set through setListener before any row is bound.
 * The list is held by reference, so changes to it appear only after the caller notifies the
 * adapter.
 */
package com.elnoren.misavio.aphone.ui.chapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnoren.misavio.common.model.Knowledge;
import com.elnoren.mobile.R;

import app.chat.course.viewer.ChapterAdapter;

import java.util.List;

public class CourseChapterListAdapter extends RecyclerView.Adapter {

    public Context context;
    public ChapterAdapter.ChapterListener listener;

    public List<Knowledge> items;
    /**
     * 0 hides the row checkboxes, and any other value shows them. Setting it does not rebind rows
     * already on screen.
     */
    public int selectMode = 0;
    /**
     * Empty or "Number" shows each entry's label as its index, and "Dot" blanks the index. Any
     * other value leaves the index text as the recycled view already had it.
     */
    public String labelType = "";

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    public Knowledge getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Only layer 1 maps to the node type; any other layer value, such as 0 or 2, becomes a
        // sub-node row.
        if (getItem(position).layer == 1) {
            return ITEM_TYPE.ITEM_TYPE_NODE.ordinal();
        } else {
            return ITEM_TYPE.ITEM_TYPE_SUB_NODE.ordinal();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatch relies on onCreateViewHolder having built the matching holder class for the
        // view type returned by getItemViewType.
        if (holder instanceof NodeHolder) {
            bindNode((NodeHolder) holder, getItem(position));
        } else if (holder instanceof SubNodeHolder) {
            bindSubNode((SubNodeHolder) holder, getItem(position));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View types are the enum ordinals, so this comparison must stay in step with
        // getItemViewType.
        if (viewType == ITEM_TYPE.ITEM_TYPE_NODE.ordinal()) {
            View view = LayoutInflater.from(context).inflate(R.layout.course_chapter_node, parent, false);
            return new NodeHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.course_chapter_sub_node, parent, false);
            return new SubNodeHolder(view);
        }
    }

    public class NodeHolder extends RecyclerView.ViewHolder {

        public ViewGroup container;
        public TextView indexView;
        public TextView titleView;
        public CheckBox checkBox;

        public NodeHolder(View itemView) {
            super(itemView);
            container = (ViewGroup) itemView.findViewById(R.id.node_view);
            indexView = itemView.findViewById(R.id.tv_node_index);
            titleView = itemView.findViewById(R.id.tv_node_title);
            checkBox = itemView.findViewById(R.id.cb_selector);
        }
    }

    public class SubNodeHolder extends RecyclerView.ViewHolder {

        public ViewGroup container;
        public TextView indexView;
        public TextView titleView;
        public TextView iconView;
        public CheckBox checkBox;

        public SubNodeHolder(View itemView) {
            super(itemView);
            container = (ViewGroup) itemView.findViewById(R.id.sub_node_view);
            indexView = (TextView) itemView.findViewById(R.id.tv_index);
            // The title id comes from a different resource class than the other ids in this
            // holder.
            titleView = (TextView) itemView.findViewById(com.fanzhou.R.id.tv_title);
            iconView = (TextView) itemView.findViewById(R.id.tv_icon);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_selector);
        }
    }

    public CourseChapterListAdapter(Context context, List<Knowledge> items) {
        this.context = context;
        this.items = items;
    }

    private void bindNode(final NodeHolder holder, final Knowledge knowledge) {
        // The old listener is removed before setChecked below, so restoring state on a recycled
        // row does not report a change for the wrong entry.
        holder.checkBox.setOnCheckedChangeListener(null);
        if (TextUtils.isEmpty(labelType) || TextUtils.equals("Number", labelType)) {
            holder.indexView.setText(knowledge.label);
        } else if (TextUtils.equals("Dot", labelType)) {
            holder.indexView.setText("");
        }
        holder.titleView.setText(knowledge.name);
        if (selectMode == 0) {
            holder.checkBox.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
        }
        // The checked state always comes from the listener rather than the view, so rows recycled
        // during scrolling show the right selection.
        boolean checked = listener.isChecked(knowledge);
        holder.checkBox.setChecked(checked);
        holder.checkBox.setCompoundDrawablesRelativeWithIntrinsicBounds(com.fanzhou.R.drawable.checkbox_group_member, 0, 0, 0);
        // The new listener captures this row's Knowledge, so toggling reports the entry currently
        // bound.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onCheckChanged(isChecked, knowledge);
            }
        });
    }

    private void bindSubNode(final SubNodeHolder holder, final Knowledge knowledge) {
        // The same recycling rule as bindNode applies: clear the listener before changing the
        // checked state.
        holder.checkBox.setOnCheckedChangeListener(null);
        if (TextUtils.isEmpty(labelType) || TextUtils.equals("Number", labelType)) {
            holder.indexView.setText(knowledge.label);
        } else if (TextUtils.equals("Dot", labelType)) {
            holder.indexView.setText("");
        }

        holder.titleView.setText(knowledge.name);
        // A positive job count shows the number on the yellownode background, for example 3 shows
        // "3". Zero or a negative count shows the whitenode background with empty text.
        if (knowledge.jobcount > 0) {
            holder.iconView.setText(knowledge.jobcount + "");
            holder.iconView.setBackgroundResource(R.drawable.yellownode);
        } else {
            holder.iconView.setBackgroundResource(R.drawable.whitenode);
            holder.iconView.setText("");
        }
        if (selectMode == 0) {
            holder.checkBox.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
        }

        // As in bindNode, the listener must be non-null here, and its answer decides the checkbox
        // state.
        boolean checked = listener.isChecked(knowledge);
        holder.checkBox.setChecked(checked);
        holder.checkBox.setCompoundDrawablesRelativeWithIntrinsicBounds(com.fanzhou.R.drawable.checkbox_group_member, 0, 0, 0);
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onCheckChanged(isChecked, knowledge);
            }
        });
    }

    /**
     * Only the ordinals are used, as RecyclerView view types, so reordering these constants
     * changes which layout each type gets.
     */
    public enum ITEM_TYPE {
        ITEM_TYPE_NODE,
        ITEM_TYPE_SUB_NODE
    }

    /**
     * Changing the label type does not rebind visible rows; the caller must notify the adapter to
     * redraw them.
     */
    public void setLabelType(String labelType) {
        this.labelType = labelType;
    }

    public interface ItemCheckListener {
        boolean isItemChecked(Knowledge item);
        void onItemChecked(boolean check, Knowledge item);
    }

    /**
     * Must be called before the first bind, because both bind methods call the listener without a
     * null check.
     */
    public void setListener(ChapterAdapter.ChapterListener listener) {
        this.listener = listener;
    }
}
