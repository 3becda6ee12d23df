/*
 * Supplies RecyclerView rows for a cloud folder listing in which folders and files get separate
 * layouts and holders, chosen by each item's isIsfile flag. Folder rows ask a FolderSelectListener
 * how to color the name and whether to show an enter button that opens the folder. The folder icon
 * depends on whether the folder is the root, or a shared read-write folder and who owns it. File
 * rows show only a name and a type icon, with the check box hidden. Long-pressing either kind of
 * row reports the item to a FileActionListener when one is set.
 */
package app.file.picker;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.study.account.AccountManager;
import com.makeramen.roundedimageview.RoundedImageView;

import app.cloud.upload.DalneTiaUtils;
import app.net.http2.StringUtils3;
import app.util2.CommonUtils2;

import java.util.List;
import java.util.Objects;

public class DalneTiaAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_FOLDER = 0;

    public static final int TYPE_FILE = 1;

    public static final int REQUEST_COPY = 32920;
    public static final int REQUEST_MOVE = 32921;
    public static final int REQUEST_RENAME = 32919;
    public static final int REQUEST_UPLOAD = 33024;

    public Context context;

    public List<DalneTiaFile1> files;

    public FolderSelectListener selectListener;

    public FileActionListener actionListener;

    public DalneTiaAdapter(Context context, List<DalneTiaFile1> files) {
        this.context = context;
        this.files = files;
    }
    
    public DalneTiaFile1 getItem(final int pos) {
        return files.get(pos);
    }

    @Override
    public int getItemViewType(final int pos) {
        // This value arrives as the viewType argument of onCreateViewHolder, which maps
        // TYPE_FOLDER to the folder layout and any other value to the file layout.
        return getItem(pos).isIsfile() ? TYPE_FILE : TYPE_FOLDER;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Dispatch goes by holder class, which matches the view type that getItemViewType gave for
        // the same position.
        if (viewHolder instanceof CloudFolderHolder) {
            bindFolderItem(((CloudFolderHolder) viewHolder), getItem(i));
        } else {
            bindFileItem(((CloudFileHolder) viewHolder), getItem(i));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if (i == TYPE_FOLDER) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cloud_folder_move, viewGroup, false);
            return new CloudFolderHolder(view);
        }else{
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cloud_file, viewGroup, false);
            return new CloudFileHolder(view);
        }
    }

    private void bindFileItem(CloudFileHolder viewHolder, final DalneTiaFile1 file) {
        // Cleared before anything else so a recycled holder cannot report a change for the file it
        // showed before; the box is then hidden.
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (actionListener != null) {
                    actionListener.onFileLongClick(file);
                }
                // Returning true consumes the long press whether or not a listener is set, so no
                // ordinary click follows it.
                return true;
            }
        });

        viewHolder.checkBox.setVisibility(View.GONE);

        viewHolder.nameView.setText(file.getName());
        int iconResId = DalneTiaUtils.getFileIconRes(context, file);
        viewHolder.iconView.setImageResource(iconResId);
    }

    private void bindFolderItem(CloudFolderHolder viewHolder, final DalneTiaFile1 folder) {
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (actionListener != null) {
                    actionListener.onFileLongClick(folder);
                }
                return true;
            }
        });
        // Stays false when no select listener is set, which keeps the enter button hidden further
        // down; the name color is then left as it was.
        boolean isAvailable = false;
        if (selectListener != null) {
            boolean selected = selectListener.isSelected(folder);
            isAvailable = selectListener.isSelectable(folder);
            if (selected) {
                viewHolder.nameView.setTextColor(context.getResources().getColor(com.fanzhou.R.color.color_333333));
            } else {
                viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.color_cccccc));
            }
        }
        viewHolder.nameView.setText(folder.getName());
        // Dividers and subtitle are reset on every bind so a recycled row starts from the plain
        // folder layout; only the root branch below swaps the two dividers.
        viewHolder.topDivider.setVisibility(View.VISIBLE);
        viewHolder.bottomDivider.setVisibility(View.GONE);
        viewHolder.subtitleView.setVisibility(View.GONE);

        // folders with object id "-1" are shown without an icon
        if (!Objects.equals("-1", folder.getObjectId())) {
            viewHolder.iconView.setVisibility(View.VISIBLE);
            if (DalneTiaUtils.isRootResid(folder)) {
                viewHolder.enterButton.setText("");
                viewHolder.iconView.setImageResource(com.fanzhou.R.drawable.ic_cloud_other_share_folder);
                viewHolder.bottomDivider.setVisibility(View.VISIBLE);
                viewHolder.topDivider.setVisibility(View.GONE);
            } else if (StringUtils3.isEqual(DalneTiaFile1.FOLDER_TYPE.RES_TYPE_YUNPAN_SHARED_RWFOLDER.name(), folder.getRestype())) {
                if (folder.getShareInfo() != null) {
                    String puid = folder.getShareInfo().getOwner();
                    if (CommonUtils2.isNotBlank(puid)) {
                        if (Objects.equals(puid, AccountManager.getInstance().getAccount().getPuid())) {
                            viewHolder.iconView.setImageResource(com.fanzhou.R.drawable.ic_cloud_share_folder);
                        } else {
                            viewHolder.iconView.setImageResource(com.fanzhou.R.drawable.ic_folder_private);
                        }
                    } else {
                        viewHolder.iconView.setImageResource(com.fanzhou.R.drawable.ic_cloud_share_folder);
                    }
                } else {
                    viewHolder.iconView.setImageResource(com.fanzhou.R.drawable.ic_cloud_share_folder);
                }
            } else {
                viewHolder.iconView.setImageResource(com.fanzhou.R.drawable.ic_folder_private);
            }
        } else {
            viewHolder.iconView.setVisibility(View.GONE);
        }

        // The enter button appears only for folders that are not empty and that the select
        // listener marks selectable; for example, a non-empty folder for which isSelectable
        // returns false shows no button.
        if (!folder.isIsempty() && isAvailable) {
            // The root entry shows a blank enter button whose click handler is cleared, so a
            // recycled view does not keep the handler of an earlier folder.
            if (DalneTiaUtils.isRootResid(folder)) {
                viewHolder.enterButton.setText("");
                viewHolder.enterButton.setVisibility(View.VISIBLE);
                viewHolder.enterButton.setOnClickListener(null);
            } else {
                viewHolder.enterButton.setText(context.getResources().getString(R.string.common_enter));
                viewHolder.enterButton.setVisibility(View.VISIBLE);
                viewHolder.enterButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The click reads the field at that moment, so it uses whichever select
                        // listener is set when the button is pressed.
                        if (selectListener != null) {
                            selectListener.onFolderOpen(folder);
                        }
                    }
                });
            }
        } else {
            viewHolder.enterButton.setVisibility(View.GONE);
        }
    }

    public void setActionListener(FileActionListener listener) {
        this.actionListener = listener;
    }
    public void setSelectListener(FolderSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * isSelected sets the name color, isSelectable gates the enter button together with isIsempty,
     * and onFolderOpen runs when that button is clicked.
     */
    public interface FolderSelectListener {
        boolean isSelected(DalneTiaFile1 file);

        boolean isSelectable(DalneTiaFile1 file);

        void onFolderOpen(DalneTiaFile1 folder);
    }

    /**
     * onFileLongClick receives both files and folders, from the long-press handlers set in
     * bindFileItem and bindFolderItem.
     */
    public interface FileActionListener {

        void onFileLongClick(DalneTiaFile1 file);

        void onFileChecked(boolean check, DalneTiaFile1 file);

        boolean isChecked(DalneTiaFile1 file);
    }

    public class CloudFileHolder extends RecyclerView.ViewHolder {

        public View itemView;

        public RoundedImageView iconView;

        public TextView nameView;

        public CheckBox checkBox;

        public CloudFileHolder(View itemView) {
            // The ids come from two resource classes, com.fanzhou.R and the app's own R, and all
            // three are looked up in the item_cloud_file layout inflated for file rows.
            super(itemView);
            this.itemView = itemView;
            iconView = (RoundedImageView) itemView.findViewById(com.fanzhou.R.id.iv_icon);
            nameView = (TextView) itemView.findViewById(com.fanzhou.R.id.tv_name);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_selector);
        }
    }

    public class CloudFolderHolder extends RecyclerView.ViewHolder {
        public View itemView;

        public ImageView iconView;

        public TextView nameView;

        public Button enterButton;

        public TextView subtitleView;

        public View topDivider;

        public View bottomDivider;

        public CloudFolderHolder(View itemView) {
            // Looks up every view that bindFolderItem touches once per holder, so rebinding a
            // recycled row does not search the view tree again.
            super(itemView);
            this.itemView = itemView;
            iconView = (ImageView) itemView.findViewById(com.fanzhou.R.id.iv_icon);
            nameView = (TextView) itemView.findViewById(com.fanzhou.R.id.tv_name);
            enterButton = (Button) itemView.findViewById(R.id.btn_next);
            subtitleView = (TextView) itemView.findViewById(com.fanzhou.R.id.tv_subtitle);
            topDivider = itemView.findViewById(R.id.divier1);
            bottomDivider = itemView.findViewById(R.id.divier2);
        }
    }
}
