/*
 * Lists class groups with each group's name and student count, using the hooks of BaseGroupAdapter
 * (item view holder creation, data count, data view type and binding). Every row uses the same
 * layout and holder. The view type depends on the manage info given through setManageInfo and on
 * each group's id.
 */
package app.chat.course.viewer;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.misavio.model.ClassManageGroup;
import com.elnoren.mobile.misavio.model.ClassManageInfo;

import app.iclass.sync.BaseGroupAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 课堂管理小组适配器
 */
public class ClassManageGroupAdapter extends BaseGroupAdapter {

    /**
     * TYPE_DEFAULT_GROUP marks rows from getDataItemViewType. Holder creation here does not branch
     * on it.
     */
    public static final int TYPE_GROUP = 0;
    public static final int TYPE_DEFAULT_GROUP = 1;

    public final LayoutInflater inflater;
    public List<ClassManageGroup> groups;
    public ClassManageInfo manageInfo;
    public final Context context;


    public ClassManageGroupAdapter(Context context, List<ClassManageGroup> groups) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // A null list is replaced by an empty one, so getDataItemCount never sees null.
        this.groups = groups;
        if (this.groups == null) {
            this.groups = new ArrayList<>();
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With a null parent, the root's layout params from the XML are not resolved against the
        // list.
        View view = inflater.inflate(R.layout.item_class_manage_group_new, null);
        return new ClassGroupViewHolder(view);
    }

    @Override
    public int getDataItemCount() {
        return groups.size();
    }

    public ClassManageGroup getItem(int position) {
        return groups.get(position);
    }

    /**
     * When manage info has groupPower 0, every row is a default group. Otherwise only a group with
     * id 0 is. For example, with groupPower 1, groups with ids 0 and 7 give types 1 and 0.
     */
    @Override
    public int getDataItemViewType(int position) {
        ClassManageGroup group = getItem(position);
        if (manageInfo != null && manageInfo.getGroupPower() == 0) {
            return TYPE_DEFAULT_GROUP;
        }
        if (group.getGroupId() == 0) {
            return TYPE_DEFAULT_GROUP;
        }
        return TYPE_GROUP;
    }

    @Override
    public void onBindItemViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The position received here is a data position, used directly as the index into groups.
        ClassManageGroup group = groups.get(position);
        bindGroup(holder, group);
    }

    private void bindGroup(RecyclerView.ViewHolder holder, ClassManageGroup group) {
        if (holder == null || !(holder instanceof ClassGroupViewHolder) || group == null) {
            return;
        }
        ClassGroupViewHolder classGroupViewHolder = (ClassGroupViewHolder) holder;
        // The delete icon is hidden on every row of this adapter.
        ClassGroupViewHolder.getDeleteView(classGroupViewHolder).setVisibility(View.GONE);

        classGroupViewHolder.nameView.setText(group.getGroupName());
        // Concatenating with "" makes a string, so setText(CharSequence) runs instead of the
        // overload that treats an int as a resource id.
        classGroupViewHolder.countView.setText(group.getGroupStudentCount() + "");
    }

    /**
     * Only rows typed or bound after this call see the new value. Nothing refreshes the list here.
     */
    public void setManageInfo(ClassManageInfo manageInfo) {
        this.manageInfo = manageInfo;
    }

    public static class ClassGroupViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView countView;
        public View divider;
        public View container;
        public View deleteView;


        public ClassGroupViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvGroupName);
            countView = itemView.findViewById(R.id.tvStudentCount);
            divider = itemView.findViewById(R.id.viewSp);
            container = itemView.findViewById(com.fanzhou.R.id.rlContainer);
            deleteView = itemView.findViewById(R.id.ivDelteGroup);

        }

        public static View getDeleteView(ClassGroupViewHolder holder) {
            return holder.deleteView;
        }
    }
}
