/*
 * Binds a list of topic folders to recycled rows. Each bind fills the name and count and sets the
 * checkbox from the listener's isCheckable and isSelected answers. It also attaches fresh click
 * handlers that capture the folder shown, so a reused row always reports its current folder. The
 * listener both answers state questions during binding and receives the user's actions; with no
 * listener the checkbox is hidden and the click handlers do nothing. The adapter holds the
 * caller's list itself rather than a copy.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicFolder;

import java.util.List;

/**
 * The topic tag (folder) list of a group: each row (the item's second child) shows the tag's name
 * and topic count and slides open the edit, batch-edit and cancel actions (its first child); a
 * checkbox shows where the listener makes the tag checkable. Every action goes to the
 * FolderActionListener.
 */
public class TopicTagInfoAdapter extends BaseAdapter {

    /**
     * isCheckable and isSelected are asked on every bind; the other methods fire on user actions,
     * and the edit, batch and cancel ones receive the row view along with its folder.
     */
    public interface FolderActionListener {
        void onItemClick(TopicFolder topicFolder, View view);

        void onBatchEditClick(TopicFolderListItem item, TopicFolder folder);

        void onSlideMenuCancel(TopicFolderListItem item, TopicFolder folder);

        void onEditClick(TopicFolderListItem item, TopicFolder folder);

        void onFolderLongClick(TopicFolder folder);

        boolean isCheckable(TopicFolder folder);

        void onCheckedChange(TopicFolder folder, boolean checked);

        boolean isSelected(TopicFolder folder);
    }

    private final Context context;
    private final List<TopicFolder> folders;
    private FolderActionListener listener;

    public TopicTagInfoAdapter(Context context, List<TopicFolder> folders) {
        this.context = context;
        this.folders = folders;
    }

    public void setFolderActionListener(FolderActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public TopicFolder getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the ID, so an ID follows the slot, not the folder, when folders
        // move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item layout's root must be a TopicFolderListItem, as this cast relies on it; a
        // recycled view is reused as it is.
        final TopicFolderListItem item = (TopicFolderListItem) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_topic_tag_folder, parent, false));
        final TopicFolder folder = getItem(position);
        ((TextView) item.findViewById(R.id.tvTagName)).setText(folder.getName());
        ((TextView) item.findViewById(R.id.tvTagCount)).setText(String.valueOf(folder.getCount()));

        CheckBox checkBox = (CheckBox) item.findViewById(R.id.cbTagSelect);
        // Cleared first so that setting the checked state for the new folder does not fire the
        // listener left by the row's previous folder.
        checkBox.setOnCheckedChangeListener(null);
        boolean checkable = listener != null && listener.isCheckable(folder);
        checkBox.setVisibility(checkable ? View.VISIBLE : View.GONE);
        // Unchecked whenever the box is hidden, so a recycled row never keeps an old tick.
        checkBox.setChecked(checkable && listener.isSelected(folder));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onCheckedChange(folder, isChecked);
            }
        });

        View content = item.findViewById(R.id.llTagContent);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(folder, v);
                }
            }
        });
        content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onFolderLongClick(folder);
                }
                // Consumed, so a long press does not also count as a click.
                return true;
            }
        });
        // The slide-menu actions pass the row itself so the receiver can act on that row, for
        // example to close its menu.
        item.findViewById(R.id.tvTagEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEditClick(item, folder);
                }
            }
        });
        item.findViewById(R.id.tvTagBatch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBatchEditClick(item, folder);
                }
            }
        });
        item.findViewById(R.id.tvTagCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSlideMenuCancel(item, folder);
                }
            }
        });
        return item;
    }
}
