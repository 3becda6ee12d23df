/*
 * RecyclerView adapter that lists topic folders for editing, with an optional header row first and
 * extra views, such as a ListFooter, after the folders. A position maps to a folder once the
 * header is subtracted, and positions past the folders map to extraViews. Each extra view gets its
 * own view type, typeFooter plus its index, so onCreateViewHolder can return that exact view.
 * Folder rows show the name and a checkbox whose state comes from OnFolderCheckListener, which
 * also receives check changes and sort-icon touches. The adapter reads selectedFolders only to
 * compare its size with maxCount.
 */
package topic.body;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.base2.ItemViewHolder;
import app.widget.ToastUtils2;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.fanzhou.widget.ListFooter;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题文件夹Adapter
 */
public class TopicFolderAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * 选中状态监听器
     */
    public interface OnFolderCheckListener {
        void onFolderChecked(TopicFolder folder, boolean isChecked);

        void onTopicChecked(Topic topic, boolean isChecked);

        /**
         * The adapter keeps no checked state of its own; this is asked on every bind and again on
         * every click.
         */
        boolean isFolderChecked(TopicFolder folder);

        void onFolderTouched(TopicFolderHolder holder);
    }

    public Context context;
    public List<TopicFolder> topicFolders;
    public boolean checkable;
    /**
     * Extra views take types typeFooter + index (5, 6, 7, ...), which stay clear of the item type
     * 0 and the header type 2.
     */
    public int typeItem = 0;
    public int typeHeader = 2;
    public int typeFooter = 5;
    public boolean headerShown = false;
    /**
     * Once selectedFolders holds this many folders, a click that would check another folder is
     * refused with a toast.
     */
    public int maxCount = 100;
    public ArrayList<TopicFolder> selectedFolders = new ArrayList<>();
    public OnFolderCheckListener listener;

    // 用于底部刷新的View
    public List<View> extraViews = new ArrayList<>();

    public List<View> getExtraViews() {
        return extraViews;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public boolean isHeaderShown() {
        return headerShown;
    }

    public TopicFolderAdapter2(Context context, List<TopicFolder> fileInfos) {
        this.context = context;
        this.topicFolders = fileInfos;
    }

    /**
     * Ids are plain positions, so they shift whenever rows are inserted, removed or the header is
     * toggled.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * With the header shown, 3 folders and 1 extra view, position 0 gives null, positions 1 to 3
     * give folders 0 to 2, and position 4 gives extraViews[0].
     */
    public Object getItem(int position) {
        if (isHeaderShown()) {
            if (position == 0) {
                return null;
            } else {
                position--;
            }
        }
        if (position < topicFolders.size()) {
            return topicFolders.get(position);
        } else {
            return extraViews.get(position - topicFolders.size());
        }
    }

    @Override
    public int getItemCount() {
        return topicFolders.size() + (isHeaderShown() ? 1 : 0) + extraViews.size();
    }

    /**
     * The header adjustment must match getItem; with no header and 3 folders, position 3 is type 5
     * and position 4 is type 6.
     */
    @Override
    public int getItemViewType(int position) {
        if (headerShown) {
            if (position == 0) {
                return typeHeader;
            } else {
                position--;
            }
        }
        if (position < topicFolders.size()) {
            return typeItem;
        } else {
            return typeFooter + position - topicFolders.size();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final int type = getItemViewType(position);
        if (type == typeItem) {
            final TopicFolderHolder holder = (TopicFolderHolder) viewHolder;
            final TopicFolder folder = (TopicFolder) getItem(position);
            holder.nameView.setText(folder.getName());

            // Without a listener there is no checked state to show, so only the name is bound.
            if (listener == null) {
                return;
            }

            holder.checkBox.setChecked(listener.isFolderChecked(folder));
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The state is asked again at click time rather than captured at bind, because
                    // it may have changed since the row was bound.
                    boolean isChecked = listener.isFolderChecked(folder);
                    // The limit only blocks checking; unchecking is always allowed. With maxCount
                    // 100 and 100 folders selected, clicking an unchecked folder shows the toast
                    // and changes nothing.
                    if (selectedFolders.size() >= maxCount && !isChecked) {
                        ToastUtils2.showToast(context, context.getString(R.string.group_choose_max_count, maxCount));
                    } else {
                        holder.checkBox.setChecked(!isChecked);
                        listener.onFolderChecked(folder, !isChecked);
                    }
                }
            });
            // The checkbox does not take clicks itself, so its state changes only through the
            // container's handler and the limit check always runs.
            holder.checkBox.setClickable(false);
            // Hands the holder to the listener on any touch of the sort icon; returning false
            // leaves the touch unconsumed.
            holder.sortIcon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (listener !=null){
                        listener.onFolderTouched(holder);
                    }
                    return false;
                }
            });
        } else if (type >= typeFooter) {
            // Only extra views that are ListFooter instances are bound; other extra views need no
            // binding.
            Object item = getItem(position);
            if (item instanceof ListFooter) {
                ((ListFooter) item).onBind();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == typeHeader) {
            View view = LayoutInflater.from(context).inflate(R.layout.header_label_edit, viewGroup, false);
            // The header row needs no binding, so a plain anonymous holder is enough.
            return new RecyclerView.ViewHolder(view){};
        } else if (viewType == typeItem) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_edit_topicfolder, null);
            return new TopicFolderHolder(view);
        } else {
            // Each footer row has its own view type, so the holder wraps the extra view at that
            // index, and no extra view is inflated here.
            return new ItemViewHolder(extraViews.get(viewType - typeFooter));
        }
    }

    /**
     * Replaces the list reference; the adapter never adds to or removes from it, so the caller
     * must keep it in step with the listener's callbacks.
     */
    public void setSelectedFolders(ArrayList<TopicFolder> selectedFolders) {
        this.selectedFolders = selectedFolders;
    }

    public void setHeaderShown(boolean headerShown) {
        // Toggling the header shifts every position by one, so the whole list is refreshed, but
        // only when the value actually changes.
        if (this.headerShown != headerShown) {
            this.headerShown = headerShown;
            notifyDataSetChanged();
        }
    }

    public void setListener(OnFolderCheckListener listener) {
        this.listener = listener;
    }

    /**
     * No notify call is made here, so the new row appears only after the caller refreshes the
     * adapter.
     */
    public void addExtraView(View extraView) {
        this.extraViews.add(extraView);
    }
    public class TopicFolderHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final ImageView sortIcon;
        public final CheckBox checkBox;
        public final View container;

        public TopicFolderHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.tvName);
            sortIcon = view.findViewById(R.id.iv_sort);
            checkBox = (CheckBox) view.findViewById(R.id.cbSelect);
            container = view.findViewById(com.fanzhou.R.id.rlContainer);
        }
    }


    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }
}
