/*
 * Binds a list of topic folders to a RecyclerView, one sliding row per folder, showing its name.
 * Taps and long presses on a row's main view go to the optional listeners, each called with the
 * folder bound at that position. The delete, update and move actions are wired and made visible
 * only when an action listener was set before binding.
 */
package topic.body;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.ui.TopicFolderListItem;

import java.util.List;

public class TopicFolderAdapter extends RecyclerView.Adapter<TopicFolderAdapter.TopicFolderViewHolder> {

    public final Context context;
    /**
     * The list is used in place, so callers that change it must notify the adapter themselves; a
     * null list counts as empty.
     */
    public final List<TopicFolder> folders;
    public TopicFolderActionListener folderListener;
    public TopicFolderLongClickListener longClickListener;

    public TopicFolderAdapter(Context context, List<TopicFolder> folders) {
        this.context = context;
        this.folders = folders;
    }

    @Override
    public int getItemCount() {
        return folders == null ? 0 : folders.size();
    }

    @Override
    public void onBindViewHolder(TopicFolderViewHolder holder, int position) {
        // Each bind attaches new listeners that capture this folder, so a recycled row always
        // reports the folder at its current position.
        final TopicFolder folder = folders.get(position);
        holder.nameView.setText(folder.getName());
        holder.lineView.setVisibility(View.VISIBLE);
        holder.mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (folderListener != null) {
                    folderListener.onFolderClick(folder);
                }
            }
        });

        holder.mainView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onFolderLongClick(folder);
                }
                // Always returns true, so the long press is consumed even when no long-click
                // listener is set.
                return true;
            }
        });

        // The action labels are shown and wired only with an action listener, because their clicks
        // call it without a null check.
        if (folderListener != null) {
            holder.deleteLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    folderListener.onDeleteFolder(folder);
                }
            });
            holder.updateLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    folderListener.onUpdateFolder(folder);
                }
            });

            holder.moveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    folderListener.onMoveFolder(folder);
                }
            });

            holder.deleteLabel.setVisibility(View.VISIBLE);
            holder.updateLabel.setVisibility(View.VISIBLE);
            holder.moveView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public TopicFolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The item layout's root must be a TopicFolderListItem, or this cast fails;
        // setCanSlide(true) is called on it before it is wrapped in a holder.
        TopicFolderListItem topicfolderItem = (TopicFolderListItem) LayoutInflater.from(context)
                .inflate(R.layout.item_topiclist_folder, null);
        topicfolderItem.setCanSlide(true);
        return new TopicFolderViewHolder(topicfolderItem);
    }

    public void setFolderListener(TopicFolderActionListener folderListener) {
        this.folderListener = folderListener;
    }

    public void setLongClickListener(TopicFolderLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public class TopicFolderViewHolder extends RecyclerView.ViewHolder {

        public final TextView nameView;
        public final TextView deleteView;
        public final TextView updateView;
        public final View lineView;
        public final View mainView;
        public final TextView updateLabel;
        public final TextView deleteLabel;
        public final TextView moveView;

        /**
         * Looks up the row's views once, by id, so that binding does not have to search the row
         * again.
         */
        public TopicFolderViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(com.fanzhou.R.id.tv_name);
            deleteView = (TextView) itemView.findViewById(R.id.tv_topicfolder_delete);
            updateView = (TextView) itemView.findViewById(R.id.tv_topicfolder_updata);
            lineView = itemView.findViewById(com.fanzhou.R.id.line);
            mainView = itemView.findViewById(R.id.mainview);
            updateLabel = (TextView) itemView.findViewById(R.id.tv_topicfolder_updata);
            deleteLabel = (TextView) itemView.findViewById(R.id.tv_topicfolder_delete);
            moveView = (TextView) itemView.findViewById(R.id.tv_topicfolder_move);
        }
    }


    /**
     * Callbacks for a folder's main tap and for its delete, update and move actions, each called
     * with the folder bound to that row.
     */
    public interface TopicFolderActionListener {

        void onFolderClick(TopicFolder folder);

        void onDeleteFolder(TopicFolder folder);

        void onUpdateFolder(TopicFolder folder);

        void onMoveFolder(TopicFolder folder);
    }

    public interface TopicFolderLongClickListener {
        void onFolderLongClick(TopicFolder folder);
    }
}
