/*
 * Lists notice folders as places a notice can be moved to. Each row shows the folder name, an icon
 * and a pinned marker. The folder matching currentFolder, or the notice's current folderId, is
 * greyed out and ignores taps, and every other row reports its folder to OnFolderClickListener.
 * setCurrentFolder and setCurrentNotice only store values, so they take effect on rows bound
 * afterwards or after a notify call.
 */
package notice.folder.edit;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.Folders;

import java.util.List;

public class FolderMoveAdapter extends RecyclerView.Adapter {

    public Context context;
    public List<Folders> folders;
    public OnFolderClickListener listener;
    public Folders currentFolder;
    public NoticeInfo currentNotice;

    public FolderMoveAdapter(Context context, List<Folders> folders) {
        this.context = context;
        this.folders = folders;
    }

    @Override
    public int getItemCount() {
        return folders == null ? 0 : folders.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        FolderHolder holder = (FolderHolder) viewHolder;
        final Folders folder = folders.get(position);
        // A null entry is skipped and nothing on the row is changed.
        if (folder == null) return;
        holder.nameView.setText(folder.getFolderName());
        holder.iconView.setVisibility(View.VISIBLE);
        // Only a top value of 1 shows the pinned marker.
        if (folder.getTop() == 1) {
            holder.topView.setVisibility(View.VISIBLE);
        } else {
            holder.topView.setVisibility(View.GONE);
        }
        // Each branch sets both the text color and the click listener, because holders are
        // recycled. Otherwise a greyed, unclickable row could pass that state on to another
        // folder.
        if (currentFolder != null && currentFolder.getId() == folder.getId()) {
            holder.nameView.setTextColor(Color.parseColor("#808080"));
            holder.itemView.setOnClickListener(null);
        } else if (currentNotice != null && currentNotice.getFolderId() == folder.getId()) {
            holder.nameView.setTextColor(Color.parseColor("#808080"));
            holder.itemView.setOnClickListener(null);
        } else {
            holder.nameView.setTextColor(Color.parseColor("#333333"));
            // The listener field is read at tap time, so a listener set after binding still
            // receives clicks.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFolderClick(folder);
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false keeps the row's layout parameters
        // without adding the row twice.
        return new FolderHolder(LayoutInflater.from(context).inflate(R.layout.item_move_noticefolder, parent, false));
    }

    public void setListener(OnFolderClickListener listener) {
        this.listener = listener;
    }

    public void setCurrentFolder(Folders currentFolder) {
        this.currentFolder = currentFolder;
    }

    public void setCurrentNotice(NoticeInfo currentNotice) {
        this.currentNotice = currentNotice;
    }

    public class FolderHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;
        public TextView topView;
        public TextView nameView;

        public FolderHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(com.fanzhou.R.id.iv_icon);
            topView = itemView.findViewById(R.id.tv_top);
            nameView = itemView.findViewById(R.id.tvName);
        }
    }

    public interface OnFolderClickListener {
        void onFolderClick(Folders folder);
    }
}
