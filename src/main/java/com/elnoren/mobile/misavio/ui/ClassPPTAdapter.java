/*
 * Binds ClassPPT rows into one shared row layout and picks the icon, the folder-count subtitle and
 * the pin badge from the item's type and topsign. The view types separate files, folders and
 * pinned folders (topsign 1) so that callers can tell them apart, although all three use the same
 * layout. In select mode each checkbox is read from and written back to the SelectionListener,
 * which owns the selection; the adapter stores none. setSelectMode does not refresh rows, so the
 * caller must notify the adapter after toggling it.
 */
package com.elnoren.mobile.misavio.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.misavio.ClassPPT;

import java.util.List;

/**
 * The courseware (PPT) list of a course: PPT files (type 1) and folders (type 4). In select mode
 * each row shows a checkbox whose changes go to the {@link SelectionListener}.
 */
public class ClassPPTAdapter extends RecyclerView.Adapter<ClassPPTAdapter.PptViewHolder> {

    /**
     * These are the codes compared with ClassPPT.getType; every type other than 4 is bound as a
     * file.
     */
    public static final int TYPE_PPT = 1;
    public static final int TYPE_FOLDER = 4;

    /**
     * The ordinals of these constants are what getItemViewType returns.
     */
    public enum ItemType {
        ITEM_TYPE_PPT,
        ITEM_TYPE_FOLDER,
        /** A pinned folder: its swipe menu offers "cancel pin". */
        ITEM_TYPE_FOLDER_UN_TOP
    }

    public interface SelectionListener {
        void onSelectionChanged(boolean isSelected, ClassPPT ppt);

        boolean isSelected(ClassPPT ppt);
    }

    private final Context context;
    private final List<ClassPPT> list;
    /**
     * May be null; in select mode every box then starts unchecked, and checkbox changes are not
     * reported anywhere.
     */
    private SelectionListener selectionListener;
    private boolean selectMode;

    public ClassPPTAdapter(Context context, List<ClassPPT> list) {
        this.context = context;
        this.list = list;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Only stores the flag; rows keep their old checkbox visibility until they are bound again.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Returns null for a null list or an out-of-range position instead of throwing;
     * getItemViewType and onBindViewHolder both rely on this.
     */
    public ClassPPT getItem(int position) {
        if (list == null || position < 0 || position >= list.size()) {
            return null;
        }
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        ClassPPT item = getItem(position);
        if (item != null && item.getType() == TYPE_FOLDER) {
            // Example: a folder with topsign 1 gives ordinal 2, a folder with topsign 0 gives 1,
            // and a file gives 0 whatever its topsign.
            return item.getTopsign() == 1 ? ItemType.ITEM_TYPE_FOLDER_UN_TOP.ordinal() : ItemType.ITEM_TYPE_FOLDER.ordinal();
        }
        return ItemType.ITEM_TYPE_PPT.ordinal();
    }

    @NonNull
    @Override
    public PptViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PptViewHolder(LayoutInflater.from(context).inflate(R.layout.item_class_ppt, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PptViewHolder holder, int position) {
        final ClassPPT item = getItem(position);
        if (item == null) {
            return;
        }
        holder.titleView.setText(item.getTitle());
        boolean folder = item.getType() == TYPE_FOLDER;
        holder.iconView.setImageResource(folder ? R.drawable.home_course_folder : R.drawable.ic_category_ppt);
        if (folder) {
            holder.subtitleView.setVisibility(View.VISIBLE);
            // The format string is filled with the child folder count first and the child file
            // count second.
            holder.subtitleView.setText(context.getString(R.string.class_ppt_folder_count, item.getChildFolderNum(), item.getChildFileNum()));
        } else {
            holder.subtitleView.setVisibility(View.GONE);
        }
        // The pin badge follows topsign for files as well as folders.
        holder.topView.setVisibility(item.getTopsign() == 1 ? View.VISIBLE : View.GONE);
        // The listener is cleared before the state is restored so a recycled row does not report
        // the previous item.
        holder.checkBox.setOnCheckedChangeListener(null);
        if (selectMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(selectionListener != null && selectionListener.isSelected(item));
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (selectionListener != null) {
                        selectionListener.onSelectionChanged(isChecked, item);
                    }
                }
            });
        } else {
            holder.checkBox.setVisibility(View.GONE);
            // The box is unchecked while hidden; since the listener was already removed above,
            // this fires no selection callback.
            holder.checkBox.setChecked(false);
        }
    }

    /**
     * Looks up the row's views once per inflated layout so that binding does no further lookups.
     */
    static class PptViewHolder extends RecyclerView.ViewHolder {
        final CheckBox checkBox;
        final ImageView iconView;
        final TextView titleView;
        final TextView subtitleView;
        final TextView topView;

        PptViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cb_selector);
            iconView = itemView.findViewById(R.id.iv_ppt_icon);
            titleView = itemView.findViewById(R.id.tv_ppt_title);
            subtitleView = itemView.findViewById(R.id.tv_ppt_subtitle);
            topView = itemView.findViewById(R.id.tv_ppt_top);
        }
    }
}
