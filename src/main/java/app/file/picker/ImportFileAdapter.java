/*
 * Supplies RecyclerView rows for local files offered for import, all using one layout and one
 * holder. The fileType string given at construction decides how each row's icon is loaded: fixed
 * icons for music and video, a type-based icon for documents, and a thumbnail of the file itself
 * for images. Each row's check box shows and reports selection through an ImportCheckListener,
 * which is asked again on every bind.
 */
package app.file.picker;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.mobile.R;
import com.fanzhou.widget.CircleImageView;

import app.cloud.upload.DalneTiaUtils;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;

import java.util.List;

public class ImportFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;

    public List<ImportFileInfo> files;

    public ImportCheckListener listener;

    /**
     * Compared as exact strings with "music", "video", "document" and "image"; for any other value
     * bindItem sets neither the name nor the icon.
     */
    public String fileType;

    public ImportFileAdapter(Context context, List<ImportFileInfo> files, String fileType) {
        this.context = context;
        this.files = files;
        this.fileType = fileType;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ImportFileInfo file = files.get(i);
        if (viewHolder instanceof ImportFileHolder) {
            bindItem(file, (ImportFileHolder) viewHolder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // getItemViewType is not overridden, so every row uses this layout and the instanceof
        // check in onBindViewHolder always holds.
        View root = LayoutInflater.from(context).inflate(R.layout.category_documents_item, viewGroup, false);
        return new ImportFileHolder(root);
    }

    private void bindItem(final ImportFileInfo file, ImportFileHolder holder) {
        // Cleared first so the setChecked call below does not fire the listener left over from the
        // item this recycled holder showed before.
        holder.checkBox.setOnCheckedChangeListener(null);
        if (StringUtils3.isEqual(fileType, "music")) {
            holder.nameView.setText(file.getName());
            ImageLoader2.loadImage(context, "", holder.iconView, R.drawable.ic_audio_file);
        } else if (StringUtils3.isEqual(fileType, "video")) {
            holder.nameView.setText(file.getName());
            ImageLoader2.loadImage(context, "", holder.iconView, com.fanzhou.R.drawable.ic_video_file);
        } else if (StringUtils3.isEqual(fileType, "document")) {
            holder.nameView.setText(file.getName());
            int iconRes = DalneTiaUtils.getFileIconRes(context, file);
            ImageLoader2.loadImage(context, "", holder.iconView, iconRes);
        } else if (StringUtils3.isEqual(fileType, "image")) {
            holder.nameView.setText(file.getName());
            // Only images load from the file itself, by its absolute path, with
            // ic_resource_default passed for both fallback drawables.
            ImageLoader2.loadResizedImage(context,
                    file.getAbsolutePath(),
                    holder.iconView,
                    com.fanzhou.R.drawable.ic_resource_default,
                    com.fanzhou.R.drawable.ic_resource_default,
                    100,
                    100
            );
        }

        holder.checkBox.setVisibility(View.VISIBLE);
        // Without a listener the check box is shown but neither set from the listener nor wired to
        // report changes.
        if (listener != null) {
            boolean checked = listener.isChecked(file);
            holder.checkBox.setEnabled(true);
            holder.checkBox.setChecked(checked);
            holder.checkBox.setButtonDrawable(com.fanzhou.R.drawable.checkbox_group_member);
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    // Reads the listener field as it is when the box changes, not as it was at
                    // bind time.
                    listener.onCheckedChanged2(file, checked);
                }
            });
        }
    }

    public void setCheckListener(ImportCheckListener listener) {
        this.listener = listener;
    }
    /**
     * isChecked supplies the state on each bind and onCheckedChanged2 receives user toggles, so
     * the selection state is held by the listener and the adapter keeps none of it.
     */
    public interface ImportCheckListener {
        boolean isChecked(ImportFileInfo file);

        void onCheckedChanged2(ImportFileInfo file, boolean check);
    }

    public class ImportFileHolder extends RecyclerView.ViewHolder {

        public View itemView;

        public CircleImageView iconView;

        public TextView nameView;

        public CheckBox checkBox;

        public ImportFileHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            iconView = (CircleImageView) itemView.findViewById(com.fanzhou.R.id.iv_logo);
            nameView = (TextView) itemView.findViewById(com.fanzhou.R.id.tv_name);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_selector);
        }
    }
}
