/*
 * Binds a list of Resource entries into a single row layout, drawing each row as a folder or an
 * app depending on the type that ResourceClassBridge.toResourceInfo returns. The int showMode,
 * compared against ShowMode ordinals, decides which controls appear. EDIT shows checkboxes, sort
 * handles and drag listeners, and MOVE shows title highlighting and an enter link on folders.
 * Selection, folder navigation and drag start are handed to callbacks supplied through the
 * setters. selector is called without a null check in EDIT mode and for folders in MOVE mode, so
 * it must be set before binding in those modes.
 */
package com.elnoren.mobile.resource;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.util2.ImageUrls;

import java.util.List;

/**
 * 主题资源编辑适配器
 */
public class ResSubjectEditorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * isSelected restores a checkbox when a row is bound, onSelectChanged reports user toggles,
     * and isMarked chooses between the two title colours for folders in MOVE mode.
     */
    public interface ResourceSelector {
        void onSelectChanged(boolean selected, Resource resource);
        boolean isMarked(Resource resource);     //用于高亮显示条目
        boolean isSelected(Resource resource);
    }

    /**
     * Consulted only for folder rows in MOVE mode: canEnterFolder returning true hides the icon,
     * and isEnterable decides whether the enter link is shown, whose click calls onEnterFolder.
     */
    public interface FolderNavigator {
        boolean canEnterFolder(FolderInfo folderInfo);  //可以进入文件夹
        boolean isEnterable(Resource resource);  //是否可以显示‘>’的提示
        void onEnterFolder(Resource resource);
    }

    /**
     * Receives the row's holder when its sort handle is touched or the row is long-pressed, only
     * while in EDIT mode.
     */
    public interface OnStartDragListener {
        void onStartDrag(RecyclerView.ViewHolder holder);
    }

    /**
     * Only ordinals are stored in showMode, so reordering these constants changes what existing
     * int values mean.
     */
    public enum ShowMode {
        NORMAL,
        EDIT,
        MOVE, //移动到指定文件夹
    }

    /**
     * getItemViewType is not overridden and onCreateViewHolder ignores viewType, so every row uses
     * the item layout.
     */
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_HEADER = 1;

    public List<Resource> resources;
    public LayoutInflater inflater;
    public Context context;

    public ResourceSelector selector;
    public FolderNavigator folderNavigator;
    public OnStartDragListener dragListener;

    /**
     * Holds a ShowMode ordinal, for example 1 for EDIT; the default 0 matches NORMAL.
     */
    public int showMode;

    public ResSubjectEditorAdapter(Context context, List<Resource> resources) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.resources = resources;
    }

    /**
     * Only stores the value; rows already on screen keep their old controls until they are bound
     * again.
     */
    public void setShowMode(int showMode) {
        this.showMode = showMode;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, giving zero rows.
        return resources == null ? 0 : resources.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ItemViewHolder vh = (ItemViewHolder) holder;

        final Resource resource = resources.get(position);

        // Optional views are hidden first and the binders re-show only what applies, so a recycled
        // row does not keep a tag, content or enter link left over from another resource.
        vh.tvTitle.setVisibility(View.GONE);
        vh.tvContent.setVisibility(View.GONE);
        vh.tvTag.setVisibility(View.GONE);
        vh.tvFolderEnter.setVisibility(View.GONE);
        vh.ivSort.setVisibility(View.GONE);

        // Any result that is neither FolderInfo nor AppInfo leaves the row with only its checkbox
        // state and all text hidden.
        Object v = ResourceClassBridge.toResourceInfo(resource);
        bindCheckBox(vh, resource);

        if (v instanceof FolderInfo) {
            bindFolder(vh, resource, (FolderInfo) v);
        } else if (v instanceof AppInfo) {
            bindApp(vh, resource, (AppInfo) v);
        }

        // Drag listeners are attached only in EDIT mode and removed otherwise, so a holder
        // recycled out of EDIT mode cannot start a drag.
        if (showMode == ShowMode.EDIT.ordinal()) {
            // Every touch event on the handle, not only the first down event, calls onStartDrag,
            // and returning true consumes the gesture.
            vh.ivSort.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (dragListener != null) {
                        dragListener.onStartDrag(vh);
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            vh.root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (dragListener != null) {
                        dragListener.onStartDrag(vh);
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        } else {
            vh.ivSort.setOnTouchListener(null);
            vh.root.setOnLongClickListener(null);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_res_edit_suject, parent, false);
        return new ItemViewHolder(view);
    }

    private void bindCheckBox(ItemViewHolder vh, final Resource resource) {
        if (showMode == ShowMode.EDIT.ordinal()) {
            vh.cbSelector.setVisibility(View.VISIBLE);
            // The old listener is removed before setChecked so that restoring a recycled row's
            // state does not report a change for the resource that row previously showed.
            vh.cbSelector.setOnCheckedChangeListener(null);
            vh.cbSelector.setChecked(selector.isSelected(resource));
            vh.cbSelector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    selector.onSelectChanged(isChecked, resource);
                }
            });
        } else {
            vh.cbSelector.setVisibility(View.GONE);
        }
    }

    private void bindFolder(ItemViewHolder vh, final Resource resource, final FolderInfo folderInfo) {
        // FIT_XY stretches the folder drawable, while app logos use CENTER_CROP in bindApp.
        vh.ivIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        vh.ivIcon.setImageResource(R.drawable.ic_folder_private);
        vh.tvTitle.setText(folderInfo.getFolderName());
        vh.tvTitle.setVisibility(View.VISIBLE);

        if (showMode == ShowMode.MOVE.ordinal()) {
            // In MOVE mode the folder icon is hidden when the folder can be entered and shown
            // otherwise.
            if (folderNavigator != null && folderNavigator.canEnterFolder(folderInfo)) {
                vh.ivIcon.setVisibility(View.GONE);
            } else {
                vh.ivIcon.setVisibility(View.VISIBLE);
            }

            // Marked folders get the first (darker) of two opaque text colours and all others get
            // the second.
            if (selector.isMarked(resource)) {
                vh.tvTitle.setTextColor(0xff333333);
            } else {
                vh.tvTitle.setTextColor(0xff999999);
            }
            // tvFolderEnter was hidden in onBindViewHolder, so only folders for which isEnterable
            // returns true show the enter text with its right arrow.
            if (folderNavigator != null && folderNavigator.isEnterable(resource)) {
                vh.tvFolderEnter.setText(context.getString(R.string.common_enter));
                vh.tvFolderEnter.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow, 0);
                vh.tvFolderEnter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        folderNavigator.onEnterFolder(resource);
                    }
                });
                vh.tvFolderEnter.setVisibility(View.VISIBLE);
            }
        } else {
            // Only a topsign of exactly 1 shows the common_stick tag; any other value leaves it
            // hidden.
            if (resource.getTopsign() == 1) {
                vh.tvTag.setText(R.string.common_stick);
                vh.tvTag.setVisibility(View.VISIBLE);
            }
            // This branch covers NORMAL and EDIT, so the sort handle appears here only in EDIT
            // mode.
            if (showMode != ShowMode.NORMAL.ordinal()) {
                vh.ivSort.setVisibility(View.VISIBLE);
            }
        }
    }

    private void bindApp(ItemViewHolder vh, Resource resource, AppInfo appInfo) {
        vh.ivIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        vh.ivIcon.setVisibility(View.VISIBLE);
        // The logo URL is turned into a square variant with 120 passed to toSquareUrl, and
        // ic_resource_default is handed to the loader alongside it.
        ImageLoader2.loadImage(context, ImageUrls.toSquareUrl(appInfo.getLogoUrl(), 120), vh.ivIcon,
                R.drawable.ic_resource_default);

        vh.tvTitle.setText(appInfo.getName());
        vh.tvTitle.setVisibility(View.VISIBLE);

        String author = appInfo.getAuthor();
        // A missing or empty author leaves the content line hidden.
        if (!StringUtils3.isEmpty(author)) {
            vh.tvContent.setText(author);
            vh.tvContent.setVisibility(View.VISIBLE);
        }

        if (resource.getTopsign() == 1) {
            vh.tvTag.setText(R.string.common_stick);
            vh.tvTag.setVisibility(View.VISIBLE);
        }

        if (showMode == ShowMode.EDIT.ordinal()) {
            vh.ivSort.setVisibility(View.VISIBLE);
        }
    }

    public void setSelector(ResourceSelector selector) {
        this.selector = selector;
    }

    public void setFolderNavigator(FolderNavigator folderNavigator) {
        this.folderNavigator = folderNavigator;
    }

    public void setDragListener(OnStartDragListener dragListener) {
        this.dragListener = dragListener;
    }

    /**
     * Views are looked up once per inflated row and reused on every rebind of that holder.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public CheckBox cbSelector;
        public RoundedImageView ivIcon;
        public TextView tvTitle;
        public TextView tvTag;
        public TextView tvContent;
        public TextView tvFolderEnter;
        public View itemContainer;
        public ImageView ivSort;

        public ItemViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            itemContainer = itemView.findViewById(R.id.itemContainer);
            cbSelector = (CheckBox) itemView.findViewById(R.id.cb_selector);
            // The ga_icon view is cast to RoundedImageView, so the layout must declare that type
            // there.
            ivIcon = (RoundedImageView) itemView.findViewById(R.id.ga_icon);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvTag = (TextView) itemView.findViewById(R.id.tv_tag);
            tvContent = (TextView) itemView.findViewById(R.id.tv_content);
            tvFolderEnter = (TextView) itemView.findViewById(R.id.tv_folder_enter);
            ivSort = (ImageView) itemView.findViewById(R.id.iv_sort);
        }
    }
}
