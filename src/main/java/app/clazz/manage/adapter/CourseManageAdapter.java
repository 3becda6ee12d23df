/*
 * Builds a selectable list of course teacher entries with a fixed header row first: position 0 is
 * a divider, and every later position p reads items[p-1]. Items whose type is 17922 or 17923
 * become role title rows, and all others become checkable name rows. Tapping a name row toggles
 * that item in the shared selectedItems list, which is edited in place, and then reports the click
 * to an ItemClickListener; the adapter itself does not refresh any row.
 */
package app.clazz.manage.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.misavio.CourseManageItem;
import com.elnoren.mobile.misavio.CourseTeacher;

import java.util.List;

public class CourseManageAdapter extends RecyclerView.Adapter {


    private final static int TYPE_ITEM = 0x0000;
    private final static int TYPE_HEADER = 0x0001;
    private final static int TYPE_DIVIDER = 0x0002;
    private Context context;
    private List<CourseManageItem> items;
    private List<CourseManageItem> selectedItems;

    public CourseManageAdapter(Context context, List<CourseManageItem> items, List<CourseManageItem> selectedItems) {
        super();
        this.context = context;
        this.items = items;
        this.selectedItems = selectedItems;
    }

    @Override
    public int getItemCount() {
        // Counts the header row, so 3 items give 4 rows and a null list still gives 1.
        return items != null ? 1 + items.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        int type = items.get(position - 1).getType();
        // These two type codes mark title rows; every other code is a selectable entry.
        if (type == 17922 || type == 17923) {
            return TYPE_DIVIDER;
        }
        return TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Both branches subtract one to skip the header; the header DividerHolder matches neither
        // and binds nothing.
        if (holder instanceof RoleHolder) {  //教师/助教标题
            CourseManageItem item = items.get(position - 1);
            bindRoleTitle((RoleHolder) holder, item);
        } else if (holder instanceof CourseManageHolder) {  //普通item
            CourseManageItem item = items.get(position - 1);
            bindItem((CourseManageHolder) holder, item);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new DividerHolder(LayoutInflater.from(context).inflate(R.layout.item_clazz_assign_select_divider1, parent, false));
        } else if (viewType == TYPE_DIVIDER) {
            return new RoleHolder(LayoutInflater.from(context).inflate(R.layout.item_clazz_assign_select_divider2, parent, false));
        }
        return new CourseManageHolder(LayoutInflater.from(context).inflate(R.layout.item_clazz_assign_select, parent, false));
    }

    private void bindItem(CourseManageHolder holder, CourseManageItem item) {
        CourseTeacher teacher = item.getCourseTeacher();
        holder.nameView.setText(teacher.getPersonName());
        // The checkbox mirrors membership in selectedItems, found through the items' equals
        // method, so a rebind after a toggle shows the new state.
        holder.checkBox.setChecked(selectedItems.contains(item));
    }

    private void bindRoleTitle(RoleHolder holder, CourseManageItem item) {
        // Type 17923 shows the assistant title; any other type reaching here, namely 17922, shows
        // the teacher title.
        holder.titleView.setText(item.getType() == 17923 ? context.getString(R.string.team_assistant) : context.getString(R.string.team_teacher));
    }


    public class RoleHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public RoleHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(com.fanzhou.R.id.tv_title);
        }
    }

    public class DividerHolder extends RecyclerView.ViewHolder {

        public DividerHolder(View itemView) {
            super(itemView);
        }
    }

    public class CourseManageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout itemLayout;
        CheckBox checkBox;
        TextView nameView;
        View divider;

        public CourseManageHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.rl_item);
            checkBox = itemView.findViewById(R.id.cb);
            nameView = itemView.findViewById(com.fanzhou.R.id.tv_title);
            divider = itemView.findViewById(R.id.view_divider);
            // Clicks are handled on the whole row layout; the checkbox is only set in bindItem.
            itemLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rl_item) {
                // getAdapterPosition includes the header, so a tap on position 2 edits items[1].
                CourseManageItem item = items.get(getAdapterPosition() - 1);
                if (selectedItems.contains(item)) {  //已经选中,点击取消选中.
                    selectedItems.remove(item);
                } else {  //点击,选中
                    // New selections go to the front, so selectedItems lists the latest pick
                    // first.
                    selectedItems.add(0, item);
                }
                if (listener != null) {
                    // The listener gets the adapter position, header included, and runs after
                    // selectedItems has already changed.
                    listener.onItemClick(v, getAdapterPosition());
                }
            }
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Optional; clicks still toggle selection when it is null.
     */
    private ItemClickListener listener;

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }
}
