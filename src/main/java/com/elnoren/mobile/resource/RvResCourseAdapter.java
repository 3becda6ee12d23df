package com.elnoren.mobile.resource;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elnoren.mobile.course.ui.adapter.RvResCourseAdapterNew;

import java.util.List;

/**
 * The course resource list as the resource search shows it: RvResCourseAdapterNew's rows (keyword
 * highlighted), where a tap on a folder row goes to OnItemActionListener.onFolderClick. The
 * search mode and the list mode of the hosting screen are kept for the host to read back.
 */
public class RvResCourseAdapter extends RvResCourseAdapterNew {

    public interface OnItemActionListener {
        void onFolderClick(Resource resource);

        int getItemType(Resource resource);
    }

    public boolean searchMode;
    public int mode;
    public OnItemActionListener itemActionListener;

    public RvResCourseAdapter(Context context, List<Resource> resources) {
        super(context, resources);
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setItemActionListener(OnItemActionListener itemActionListener) {
        this.itemActionListener = itemActionListener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
        if (viewHolder instanceof FolderViewHolder) {
            final Resource resource = getItem(position);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemActionListener != null) {
                        itemActionListener.onFolderClick(resource);
                    }
                }
            });
        }
    }
}
