/*
 * Recycler adapter that shows folder Resources, each wrapping a FolderInfo, as selectable rows.
 * onCreateViewHolder inflates one row layout into a FolderViewHolder, and onBindViewHolder casts
 * back to it and passes the row to bindFolder. Selection shading, the visibility of the more
 * button and its click action all come from an optional FolderChooserListener. With none set,
 * every row is drawn unselected and not editable. The folder list is held by reference, so callers
 * that change it must notify the adapter.
 */
package app.course.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;

import java.util.List;

public class FolderChooserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private FolderChooserListener listener;
    private List<Resource> folders;

    public FolderChooserAdapter(Context context, List<Resource> folders) {
        this.context = context;
        this.folders = folders;
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    public Resource getItem(int position) {
        return folders.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns a FolderViewHolder for every view
        // type.
        FolderViewHolder viewHolder = (FolderViewHolder) holder;
        Resource folder = getItem(position);
        bindFolder(viewHolder, folder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_resource_folder_chooser_adapter, parent, false);
        return new FolderViewHolder(view);
    }

    private void bindFolder(FolderViewHolder holder, final Resource folder) {
        // getContents must return a FolderInfo or this cast throws. A cfid of -1 marks a plain
        // row: only the name shows, the icon and subtitle are GONE, and the more button is
        // INVISIBLE, so it still takes its space in the row.
        FolderInfo folderInfo = (FolderInfo) folder.getContents();
        if (folderInfo.getCfid() == -1) {
            holder.nameView.setText(folderInfo.getFolderName());
            if (listener != null) {
                // Selected folders use the lighter 0xFF999999 grey and the rest use the darker
                // 0xFF333333; the same rule repeats in the other branch.
                if (listener.isSelected(folder)) {
                    holder.nameView.setTextColor(0xFF999999);
                } else {
                    holder.nameView.setTextColor(0xFF333333);
                }
            } else {
                holder.nameView.setTextColor(0xFF333333);
            }
            holder.iconView.setVisibility(View.GONE);
            holder.contentView.setVisibility(View.GONE);
            holder.nextView.setVisibility(View.INVISIBLE);
        } else {
            int shareType = ((FolderInfo) folder.getContents()).getShareType();
            int icon = com.fanzhou.R.drawable.ic_cloud_share_folder;
            String content = null;
            // Share type picks the icon and subtitle. 0 gives public text with the cloud-share
            // icon, 2 gives private text with the private icon, and 3 gives friends text with the
            // cloud-share icon. Any other value, such as 1, gets the private icon and a null
            // subtitle, which shows empty text.
            switch (shareType) {
                case 0: content = context.getString(R.string.note_SharewithPublic); break;
                case 2: icon = com.fanzhou.R.drawable.ic_folder_private;
                    content = context.getString(R.string.bookCollections_Private); break;
                case 3: content = context.getString(R.string.note_SharewithFriends); break;
                default: icon = com.fanzhou.R.drawable.ic_folder_private; break;
            }
            holder.nameView.setText(((FolderInfo) folder.getContents()).getFolderName());
            if (listener != null) {
                if (listener.isSelected(folder)) {
                    holder.nameView.setTextColor(0xFF999999);
                } else {
                    holder.nameView.setTextColor(0xFF333333);
                }
            } else {
                holder.nameView.setTextColor(0xFF333333);
            }
            holder.iconView.setImageResource(icon);
            holder.iconView.setVisibility(View.VISIBLE);
            holder.contentView.setText(content);
            holder.contentView.setVisibility(View.VISIBLE);
            boolean editable = false;
            if (listener != null) {
                editable = listener.isEditable(folder);
            }
            // The click handler reads the listener field at click time. The non-editable branch
            // clears the handler because a recycled holder would otherwise keep the handler of the
            // folder it showed before.
            if (editable) {
                holder.nextView.setVisibility(View.VISIBLE);
                holder.nextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onMoreClick(folder);
                        }
                    }
                });
            } else {
                holder.nextView.setVisibility(View.INVISIBLE);
                holder.nextView.setOnClickListener(null);
            }
        }
    }

    public void setListener(FolderChooserListener listener) {
        this.listener = listener;
    }

    public static class FolderViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        public ImageView iconView;
        public TextView nameView;
        public TextView contentView;
        public TextView nextView;

        public FolderViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            // The icon and name ids come from the com.fanzhou resources, while content and next
            // come from the app's own R, so the row layout must define all four.
            iconView = (ImageView) itemView.findViewById(com.fanzhou.R.id.iv_icon);
            nameView = (TextView) itemView.findViewById(com.fanzhou.R.id.tv_name);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            nextView = (TextView) itemView.findViewById(R.id.tv_next);
        }
    }

    /**
     * isSelected and isEditable are asked on every bind. onMoreClick fires only from the more
     * button of editable rows whose cfid is not -1.
     */
    public interface FolderChooserListener {
        void onMoreClick(Resource folder);
        boolean isSelected(Resource folder);
        boolean isEditable(Resource folder);
    }
}
