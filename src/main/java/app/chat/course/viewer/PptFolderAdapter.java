/*
 * Lists ClassPPT folders as rows with a title, an optional logo and a next button. The
 * FolderCallback decides what each row allows: isEnterable shows or hides the next button,
 * isSelectable picks the title colour, and a tap on next calls onEnterFolder with that row's item.
 * With no callback set, the button visibility and title colour stay as the recycled view last had
 * them.
 */
package app.chat.course.viewer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.misavio.ClassPPT;

import java.util.List;

public class PptFolderAdapter extends RecyclerView.Adapter {

    public interface FolderCallback {
        void onEnterFolder(ClassPPT item);
        boolean isEnterable(ClassPPT item);
        boolean isSelectable(ClassPPT item);
    }

    public Context context;
    public List<ClassPPT> items;
    public FolderCallback listener;

    public PptFolderAdapter(Context context, List<ClassPPT> items) {
        this.context = context;
        this.items = items;
    }

    public FolderCallback getListener() {
        return listener;
    }

    /**
     * Returns null when no list was given; otherwise a position outside the list throws, as
     * List.get does.
     */
    public ClassPPT getItem(int position) {
        return items == null ? null: items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ClassPPT item = items.get(position);
        // This is always true for holders from onCreateViewHolder, which creates only
        // FolderViewHolder.
        if (holder instanceof FolderViewHolder) {
            bindFolder((FolderViewHolder)holder, item);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the root layout parameters in the row XML are not
        // applied.
        View itemView = LayoutInflater.from(context).inflate(R.layout.ppt_folder_item, null);
        return new FolderViewHolder(itemView);
    }

    private void bindFolder(FolderViewHolder holder, final ClassPPT folder) {
        holder.title.setText(folder.getTitle());
        if (listener != null) {
            if (listener.isEnterable(folder)) {
                holder.nextButton.setVisibility(View.VISIBLE);
            } else {
                holder.nextButton.setVisibility(View.GONE);
            }
            if (listener.isSelectable(folder)) {
                holder.title.setTextColor(context.getResources().getColor(com.fanzhou.R.color.color_333333));
            } else {
                holder.title.setTextColor(context.getResources().getColor(R.color.gray_b2b2b2));
            }
        }
        // An aid of -1 hides the logo. Otherwise a shareType of 2 selects the private icon and
        // text, and any other value selects the shared-to-teacher icon and text.
        if (folder.getAid() == -1) {
            holder.logo.setVisibility(View.GONE);
        } else {
            holder.logo.setVisibility(View.VISIBLE);
            if (folder.getShareType() == 2) {
                holder.logo.setImageResource(com.fanzhou.R.drawable.ic_folder_private);
                holder.subtitle.setText(context.getResources().getString(R.string.cloud_private));
            } else {
                holder.logo.setImageResource(com.fanzhou.R.drawable.ic_cloud_share_folder);
                holder.subtitle.setText(context.getResources().getString(R.string.share_to_teacher));
            }
        }
        // Whatever text was set above, the subtitle ends up hidden on every bind.
        holder.subtitle.setVisibility(View.GONE);
        // A new click listener is set on each bind so that a recycled row enters the folder it now
        // shows. The callback is looked up at click time.
        holder.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEnterFolder(folder);
                }
            }
        });
    }

    public void setFolderCallback(FolderCallback listener) {
        this.listener = listener;
    }

    /**
     * This is an inner, non-static class, so each holder keeps a reference to its adapter.
     */
    public class FolderViewHolder extends RecyclerView.ViewHolder {

        public ImageView logo;
        public TextView title;
        public TextView subtitle;
        public Button nextButton;

        public FolderViewHolder(View itemView) {
            super(itemView);
            logo = itemView.findViewById(com.fanzhou.R.id.iv_logo);
            title = itemView.findViewById(com.fanzhou.R.id.tv_title);
            subtitle = itemView.findViewById(com.fanzhou.R.id.tv_subtitle);
            nextButton = itemView.findViewById(com.fanzhou.R.id.btnNext);
        }
    }
}
