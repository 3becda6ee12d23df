/*
 * Binds folder resources into rows that show the folder name from ResourceUtils and, while editing
 * is allowed, edit and delete buttons. The buttons sit in an options area pushed past the right
 * edge by a negative margin, so they show only when a swipeable row slides. Taps on them go to the
 * ResourceActionListener. Each row keeps its view lookups in a FolderViewHolder stored as the
 * view's tag.
 */
package topic.body;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.fanzhou.widget.ViewSwipeListItem;

import app.course.list.ResourceUtils;

import java.util.List;

/**
 * 文件夹列表适配器
 * */
public class ResourceFolderAdapter extends ArrayAdapter<Resource> {
    private Context context;
    private LayoutInflater inflater;

    /**
     * Read on each getView, so a change affects only rows bound afterwards.
     */
    private boolean editable = true;

    /**
     * The same list handed to ArrayAdapter, which getView indexes directly.
     */
    private List<Resource> resources;

    private ResourceActionListener actionListener;

    public interface ResourceActionListener {
        void onEdit(Resource res);

        void onDelete(Resource res);
    }


    public ResourceFolderAdapter(Context context, List<Resource> resources) {
        super(context, R.layout.item_group_res_folder_item, resources);
        this.context = context;
        this.resources = resources;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Resource resource = resources.get(position);
        FolderViewHolder holder;
        // A new row is inflated and its views are looked up once, and a recycled row reuses the
        // holder from its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_group_res_folder_item, parent, false);
            holder = new FolderViewHolder();
            holder.container = convertView.findViewById(R.id.itemContainer);
            holder.icon = convertView.findViewById(com.fanzhou.R.id.ivIcon);
            holder.folderName = convertView.findViewById(R.id.tvFolderName);
            holder.optionsLayout = convertView.findViewById(R.id.ll_options);
            holder.editButton = convertView.findViewById(R.id.tv_option1);
            holder.deleteButton = convertView.findViewById(com.fanzhou.R.id.tv_option2);
            convertView.setTag(holder);
        } else {
            holder = (FolderViewHolder) convertView.getTag();
        }

        bindName(holder, resource);
        bindActions(convertView, holder, resource);
        return convertView;
    }


    private void bindName(FolderViewHolder holder, Resource resource) {
        holder.folderName.setText(ResourceUtils.getFolderInfo(resource).getFolderName());
    }

    private void bindActions(View logicalView, final FolderViewHolder holder, final Resource resource) {
        if (editable) {
            holder.editButton.setVisibility(View.VISIBLE);
            holder.editButton.setText(context.getResources().getString(R.string.grouplist_Edit));
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // There is no null check, so setActionListener must be called before a button
                    // can be tapped.
                    actionListener.onEdit(resource);
                }
            });
            // This only takes effect when the row's root view is a ViewSwipeListItem.
            setItemSlideable(logicalView, true);

            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setText(context.getResources().getString(R.string.grouplist_Delete));
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onDelete(resource);
                }
            });
            setItemSlideable(logicalView, true);
        } else {
            holder.editButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
            setItemSlideable(logicalView, false);
        }

        // Runs for every row, editable or not, so the container always leaves room for the options
        // area.
        layoutSwipeMargin(holder);
    }

    private void layoutSwipeMargin(FolderViewHolder holder) {
        // 右边距设为选项区宽度的负值，选项按钮默认隐藏在右侧
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        holder.optionsLayout.measure(widthSpec, heightSpec);
        int spaceWidth = holder.optionsLayout.getMeasuredWidth();
        // The container's layout params must be MarginLayoutParams, or this cast fails.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.container.getLayoutParams();
        params.rightMargin = -spaceWidth;
        holder.container.setLayoutParams(params);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    private void setItemSlideable(View view, boolean slideable) {
        // For any other view this does nothing.
        if (ViewSwipeListItem.class.isInstance(view)) {
            (((ViewSwipeListItem) view)).setSlideable(slideable);
        }
    }

    public void setActionListener(final ResourceActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Holds the views of one row so that recycled rows skip findViewById.
     */
    public class FolderViewHolder {
        LinearLayout container;
        ImageView icon;
        TextView folderName;

        LinearLayout optionsLayout;
        TextView editButton;
        TextView deleteButton;
    }
}
