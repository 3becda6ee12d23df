/*
 * Supplies the rows of a swipeable chapter list and picks one of two row layouts per item: layer 1
 * gets the chapter layout and any other layer the sub-chapter layout. getView reuses a recycled
 * row's tagged holder and then binds its text, the sort-icon visibility and a strip of swipe
 * options whose clicks forward to the ChapterActionListener. Each bind ends by measuring that
 * strip and giving the row container a negative right margin of the same width. The editable flag
 * and menuMode are set from outside and are read only when rows are bound, through bindChapter and
 * isDraggable, so a change shows once rows are rebound.
 */
package com.elnoren.mobile.resource;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.widget.swipe.adapter.SwipeListAdapter;

import java.util.List;

public class ChapterAdapter extends SwipeListAdapter {
    public Context context;
    /**
     * Held by reference, not copied, so getCount and getItem read the caller's live list.
     */
    public List<Chapter> chapters;
    public boolean editable;  // 是否可编辑
    /**
     * On chapter rows, 1 shows the sort icon; when editable is true, 0 stops chapter rows from
     * being draggable.
     */
    public int menuMode;
    /**
     * When null, chapter rows hide their add icon; some option handlers also check it for null
     * before calling it.
     */
    public ChapterActionListener actionListener;

    public ChapterAdapter(Context context, List<Chapter> chapters) {
        this.context = context;
        this.chapters = chapters;
    }

    public void setActionListener(ChapterActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setMenuMode(int menuMode) {
        this.menuMode = menuMode;
    }

    @Override
    public int getCount() {
        return chapters.size();
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids follow list order rather than identity and change
        // when items are inserted or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The value returned must stay within 0 to getViewTypeCount() - 1, because the list uses
        // it to recycle rows; enum ordinals keep that true.
        Chapter chapter = getItem(position);
        if (chapter.getLayer() == 1) {
            return ViewType.chapter.ordinal();
        } else {
            return ViewType.subChapter.ordinal();
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        int type = getItemViewType(position);
        // A recycled view always comes from a row of the same type, so the tag cast below matches
        // the layout it was inflated from.
        if (type == ViewType.chapter.ordinal()) {
            ChapterViewHolder holder = null;
            if (view == null) {
                // Lookups happen only on first inflation; the holder is stored in the view's tag
                // so that later binds skip findViewById.
                view = LayoutInflater.from(context).inflate(R.layout.item_chapter, null);
                holder = new ChapterViewHolder();
                holder.container = (LinearLayout) view.findViewById(R.id.itemContainer);
                holder.label = (TextView) view.findViewById(R.id.tv_label);
                holder.title = (TextView) view.findViewById(R.id.tv_title);
                holder.addIcon = (ImageView) view.findViewById(R.id.iv_add);
                holder.options = (LinearLayout) view.findViewById(R.id.options);
                holder.optionInsert = (TextView) view.findViewById(R.id.tv_option);
                holder.sortIcon = (ImageView) view.findViewById(R.id.iv_sort);
                holder.optionSetting = (TextView) view.findViewById(R.id.tv_option2);
                holder.optionEdit = (TextView) view.findViewById(R.id.tv_option3);
                holder.optionDelete = (TextView) view.findViewById(R.id.tv_option4);

                view.setTag(holder);
            } else {
                holder = (ChapterViewHolder) view.getTag();
            }

            Chapter chapter = getItem(position);
            // Every bind rewrites all holder state, because a recycled holder still carries the
            // previous row's text, visibility and listeners.
            bindChapter(holder, chapter);
        } else {
            SubChapterViewHolder holder = null;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_sub_chapter, null);
                holder = new SubChapterViewHolder();
                holder.container = (LinearLayout) view.findViewById(R.id.itemContainer);
                holder.label = (TextView) view.findViewById(R.id.tv_label);
                holder.title = (TextView) view.findViewById(R.id.tv_title);
                holder.sortIcon = (ImageView) view.findViewById(R.id.iv_sort);
                holder.options = (LinearLayout) view.findViewById(R.id.options);
                holder.optionInsert = (TextView) view.findViewById(R.id.tv_option);
                holder.optionSetting = (TextView) view.findViewById(R.id.tv_option2);
                holder.optionEdit = (TextView) view.findViewById(R.id.tv_option3);
                holder.optionDelete = (TextView) view.findViewById(R.id.tv_option4);

                view.setTag(holder);
            } else {
                holder = (SubChapterViewHolder) view.getTag();
            }

            Chapter chapter = getItem(position);
            bindSubChapter(holder, position, chapter);
        }
        return view;
    }

    /**
     * The chapter is final so the click listeners capture the item bound to this row; after
     * recycling, the next bind replaces them.
     */
    private void bindChapter(ChapterViewHolder holder, final Chapter chapter) {
        holder.label.setText(chapter.getLabel());
        holder.title.setText(chapter.getName());
        if (actionListener != null) {
            holder.addIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actionListener.onAddIconClick(chapter);
                }
            });
            holder.addIcon.setVisibility(View.VISIBLE);
        } else {
            holder.addIcon.setVisibility(View.GONE);
        }
        // This checks only menuMode and not editable, so chapter rows show the sort icon in mode 1
        // even when dragging is off.
        if (menuMode == 1) {
            holder.sortIcon.setVisibility(View.VISIBLE);
        } else {
            holder.sortIcon.setVisibility(View.GONE);
        }
        bindChapterOptions(holder, chapter);
    }

    private void bindSubChapter(SubChapterViewHolder holder, int position, Chapter chapter) {
        holder.label.setText(chapter.getLabel());
        holder.title.setText(chapter.getName());
        // Follows isDraggable: editable rows show the handle in any menuMode, and non-editable
        // rows hide it.
        if (isDraggable(position)) {
            holder.sortIcon.setVisibility(View.VISIBLE);
        } else {
            holder.sortIcon.setVisibility(View.GONE);
        }
        bindSubChapterOptions(holder, chapter);
    }

    /**
     * Chapter rows end with edit and delete visible and insert and setting gone; GONE views take
     * no width in the measure that follows.
     */
    private void bindChapterOptions(ChapterViewHolder holder, final Chapter chapter) {
        holder.optionInsert.setText("新增");
        holder.optionInsert.setBackgroundResource(R.color.common_stick);
        holder.optionInsert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionListener.onInsert(chapter);
            }
        });
        // The insert option is fully set up and then hidden, so it stays out of the measured strip
        // width.
        holder.optionInsert.setVisibility(View.GONE);
        holder.optionSetting.setText("设置");
        holder.optionSetting.setBackgroundResource(R.color.common_setting);
        holder.optionSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionListener.onSetting(chapter);
            }
        });
        holder.optionSetting.setVisibility(View.GONE);
        holder.optionEdit.setText(context.getString(R.string.common_modify));
        holder.optionEdit.setBackgroundResource(R.color.public_swipe_menu_orange);
        holder.optionEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener != null)
                    actionListener.onEdit(chapter);
            }
        });
        holder.optionEdit.setVisibility(View.VISIBLE);
        holder.optionDelete.setText(context.getString(R.string.common_delete));
        holder.optionDelete.setBackgroundResource(R.color.common_delete);
        holder.optionDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener != null)
                    actionListener.onDelete(chapter);
            }
        });
        holder.optionDelete.setVisibility(View.VISIBLE);

        // Measured after visibilities are set, so the margin matches only the options that are
        // showing.
        measureChapterOptions(holder);
    }

    /**
     * Sub-chapter rows end with insert and delete visible and setting and edit gone, so their
     * strip width differs from a chapter row's.
     */
    private void bindSubChapterOptions(SubChapterViewHolder holder, final Chapter chapter) {
        holder.optionInsert.setText("插入");
        holder.optionInsert.setBackgroundResource(R.color.public_swipe_menu_blue);
        holder.optionInsert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener != null)
                    actionListener.onInsert(chapter);
            }
        });
        holder.optionInsert.setVisibility(View.VISIBLE);
        holder.optionSetting.setText("设置");
        holder.optionSetting.setBackgroundResource(R.color.common_setting);
        holder.optionSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionListener.onSetting(chapter);
            }
        });
        holder.optionSetting.setVisibility(View.GONE);
        holder.optionEdit.setText(context.getString(R.string.common_edit));
        holder.optionEdit.setBackgroundResource(R.color.public_swipe_menu_orange);
        holder.optionEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionListener.onEdit(chapter);
            }
        });
        holder.optionEdit.setVisibility(View.GONE);
        holder.optionDelete.setText(context.getString(R.string.common_delete));
        holder.optionDelete.setBackgroundResource(R.color.common_delete);
        holder.optionDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener != null)
                    actionListener.onDelete(chapter);
            }
        });
        holder.optionDelete.setVisibility(View.VISIBLE);

        measureSubChapterOptions(holder);
    }

    @Override
    public int getViewTypeCount() {
        // Returns 2, the number of ViewType constants, which matches the two layouts in getView.
        return ViewType.values().length;
    }

    @Override
    public Chapter getItem(int position) {
        return chapters.get(position);
    }

    @Override
    public boolean isDraggable(int position) {
        // Trace: not editable returns false; editable with menuMode 0 on a chapter row returns
        // false; editable with menuMode 1 on a chapter row returns true; editable sub-chapter rows
        // return true in any mode.
        if (!editable) {
            return false;
        }
        int type = getItemViewType(position);
        if (menuMode == 0 && type == ViewType.chapter.ordinal()) {
            return false;
        }
        return true;
    }

    private void measureChapterOptions(ChapterViewHolder holder) {
        // UNSPECIFIED specs let the options strip take its natural width, without limits from the
        // row.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        holder.options.measure(widthSpec, heightSpec);
        int width = holder.options.getMeasuredWidth();

        // The cast needs the container's parent in the layout to supply margin-capable layout
        // params.
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) holder.container.getLayoutParams();
        // For example, a strip measured at 160 pixels sets a right margin of -160. The margin is
        // reset on every bind because chapter and sub-chapter strips differ in width.
        p.rightMargin = -width;
        holder.container.setLayoutParams(p);
    }

    private void measureSubChapterOptions(SubChapterViewHolder holder) {
        // Same steps as measureChapterOptions, applied to the sub-chapter holder type.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        holder.options.measure(widthSpec, heightSpec);
        int width = holder.options.getMeasuredWidth();

        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) holder.container.getLayoutParams();
        p.rightMargin = -width;
        holder.container.setLayoutParams(p);
    }

    /**
     * Constant order matters, because ordinal() is the view type the list recycles by.
     */
    public enum ViewType {
        chapter, subChapter
    }

    /**
     * Holds the views of one chapter row; unlike SubChapterViewHolder, it also has the add icon.
     */
    public static class ChapterViewHolder {
        public LinearLayout container;
        public TextView label;
        public TextView title;
        public ImageView addIcon;
        public LinearLayout options;
        public TextView optionInsert;
        public ImageView sortIcon;
        public TextView optionSetting;
        public TextView optionEdit;
        public TextView optionDelete;
    }

    public static class SubChapterViewHolder {
        public LinearLayout container;
        public TextView label;
        public TextView title;
        public ImageView sortIcon;
        public LinearLayout options;
        public TextView optionInsert;
        public TextView optionSetting;
        public TextView optionEdit;
        public TextView optionDelete;
    }

    /**
     * Each callback receives the Chapter captured when its row was last bound; isSwipeEnabled
     * returns true for every chapter unless overridden.
     */
    public interface ChapterActionListener {
        default boolean isSwipeEnabled(Chapter chapter) {
            return true;
        }
        void onInsert(Chapter chapter);
        void onSetting(Chapter chapter);
        void onEdit(Chapter chapter);
        void onDelete(Chapter chapter);
        void onAddIconClick(Chapter chapter);
    }
}
