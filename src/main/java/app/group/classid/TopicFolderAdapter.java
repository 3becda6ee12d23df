/*
 * Binds TopicFolder items to rows showing a name, an enter control and a tag view, and leaves
 * every decision on entering, selecting or dimming a folder to a FolderActionListener. Without a
 * listener only the name is bound, and the enter control is hidden.
 */
package app.group.classid;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicFolder;

import java.util.List;

public class TopicFolderAdapter extends RecyclerView.Adapter<TopicFolderAdapter.FolderViewHolder> {
    /**
     * Held by reference, so callers must notify the adapter after changing it; a null list counts
     * as zero rows.
     */
    private final List<TopicFolder> folders;

    private FolderActionListener listener;

    public TopicFolderAdapter(List<TopicFolder> folders) {
        this.folders = folders;
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topicfolder, parent, false);
        return new FolderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FolderViewHolder holder, int position) {
        final TopicFolder folder = folders.get(position);
        // Holders are recycled, so the old click listener is cleared before the new state is
        // decided.
        holder.enterView.setOnClickListener(null);
        if (listener == null) {
            holder.enterView.setVisibility(View.GONE);
        } else {
            boolean currentFolder = listener.isCurrentFolder(folder);
            // The enter control appears only for a folder that is not hidden, is selectable and is
            // not the current folder.
            if (listener.isFolderHidden(folder)
                    || !listener.isFolderSelectable(folder)
                    || currentFolder) {
                holder.enterView.setVisibility(View.GONE);
            } else {
                holder.enterView.setVisibility(View.VISIBLE);
                holder.enterView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onFolderEnter(folder);
                    }
                });
            }

            // Disabled or hidden folders turn gray and ignore row clicks; the rest are black and
            // report onFolderSelected.
            if (listener.isFolderDisabled(folder) || listener.isFolderHidden(folder)) {
                holder.nameView.setTextColor(Color.GRAY);
                holder.itemView.setOnClickListener(null);
            } else {
                holder.nameView.setTextColor(Color.BLACK);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onFolderSelected(folder);
                    }
                });
            }

            // The tag is hidden for a folder with id 0 or for the current folder.
            if (folder.getId() == 0 || currentFolder) {
                holder.tagView.setVisibility(View.GONE);
            } else {
                holder.tagView.setVisibility(View.VISIBLE);
            }
        }
        // The name is set whether or not a listener exists.
        holder.nameView.setText(folder.getName());
    }

    @Override
    public int getItemCount() {
        return folders == null ? 0 : folders.size();
    }

    public void setListener(FolderActionListener listener) {
        this.listener = listener;
    }

    public interface FolderActionListener {
        boolean isCurrentFolder(TopicFolder folder);
        boolean isFolderSelectable(TopicFolder folder);
        boolean isFolderHidden(TopicFolder folder);
        boolean isFolderDisabled(TopicFolder folder);
        void onFolderSelected(TopicFolder folder);
        void onFolderEnter(TopicFolder folder);
    }

    public class FolderViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private final TextView enterView;
        private View tagView;
        /**
         * Holds the same view as the inherited itemView field, which it hides.
         */
        private View itemView;

        public FolderViewHolder(View itemView) {
            super(itemView);
            this.nameView = (TextView)itemView.findViewById(com.fanzhou.R.id.tv_name);
            this.enterView = (TextView)itemView.findViewById(R.id.tvEnter);
            this.tagView = itemView.findViewById(com.fanzhou.R.id.ivTag);
            this.itemView = itemView;
        }
    }
}
