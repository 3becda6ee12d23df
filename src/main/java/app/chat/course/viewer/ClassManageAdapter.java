/*
 * Feeds a RecyclerView one flat list built from two lists: all group entries come first, then all
 * student entries. A position below groups.size() indexes groups, and any later position is offset
 * into students. Each entry's own type value decides whether it shows as a section header or as a
 * plain group or student row, and onCreateViewHolder picks one of three layouts to match. Binding
 * reads the selection state and the no-group header count from the ClassManageListener, and sends
 * taps, delete requests and check changes back through it. The lists are held by reference, so
 * callers that change them must notify the adapter afterward.
 */
package app.chat.course.viewer;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.ui.SwipeLeftDeleteItem;
import com.elnoren.mobile.misavio.model.ClassManageGroup;
import com.elnoren.mobile.misavio.model.ClassManageInfo;
import com.elnoren.mobile.misavio.model.ClassManageStudent;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util2.ImageLoader2;
import app.net.http2.QueryStrings;

import java.util.ArrayList;
import java.util.List;

public class ClassManageAdapter extends RecyclerView.Adapter {

    /**
     * View type codes returned by getItemViewType. The two section codes share one header layout
     * and one holder class, so onBindViewHolder has to check the type again to tell them apart.
     */
    public static final int TYPE_GROUP = 0;
    public static final int TYPE_STUDENT = 1;
    public static final int TYPE_SECTION_GROUP = 2;
    public static final int TYPE_SECTION_NO_GROUP = 3;

    /**
     * Replaced with empty lists in the constructor when null, so the size() and get() calls
     * elsewhere need no null checks.
     */
    public List<ClassManageGroup> groups;
    public List<ClassManageStudent> students;
    public final LayoutInflater inflater;

    /**
     * Every click handler checks this for null before calling it. bindStudent calls
     * isStudentChecked on it directly, so it must be set before the first student row is bound.
     */
    public ClassManageListener listener;
    public Context context;

    public ClassManageAdapter(Context context, List<ClassManageGroup> groups, List<ClassManageStudent> students) {
        this.groups = groups;
        this.students = students;
        this.context = context;
        inflater = LayoutInflater.from(context);

        if (this.groups == null) {
            this.groups = new ArrayList<>();
        }

        if (this.students == null) {
            this.students = new ArrayList<>();
        }
    }

    /**
     * Maps a flat position onto the two lists. With 2 groups, position 1 returns groups.get(1) and
     * position 3 returns students.get(1). A position past the total throws from List.get.
     */
    public Object getItem(int position) {
        if (groups.size() > position) {
            return groups.get(position);
        } else {
            return students.get(position - groups.size());
        }
    }

    @Override
    public int getItemCount() {
        return groups.size() + students.size();
    }

    /**
     * A type value of 1 marks an entry as a header. In groups it gives the group section header,
     * and in students it gives the no-group section header. Any other value gives a plain row.
     */
    @Override
    public int getItemViewType(int position) {
        if (groups.size() > position) {
            ClassManageGroup group = groups.get(position);
            if (group.getType() == 1) {
                return TYPE_SECTION_GROUP;
            }
            return TYPE_GROUP;
        } else {
            ClassManageStudent student = students.get(position - groups.size());
            if (student.getType() == 1) {
                return TYPE_SECTION_NO_GROUP;
            }
            return TYPE_STUDENT;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);

        // Dispatch goes by holder class, and for headers also by the recomputed view type, because
        // both header kinds use SectionViewHolder.
        if (holder instanceof SectionViewHolder) {
            if (type == TYPE_SECTION_GROUP) {
                bindSection((SectionViewHolder) holder, context.getString(R.string.class_manager_class_group));
            } else if (type == TYPE_SECTION_NO_GROUP) {
                // When manage info is available, the header appends students.size() - 1, which
                // leaves the header entry itself out of the count. A header plus 4 students shows
                // "(4)". Without manage info, no count is shown.
                ClassManageInfo manageInfo = listener != null ? listener.getManageInfo() : null;
                if (manageInfo != null) {
                    bindSection((SectionViewHolder) holder, context.getString(R.string.class_manager_no_group_student) + "(" + (students.size() - 1) + ")");
                } else {
                    bindSection((SectionViewHolder) holder, context.getString(R.string.class_manager_no_group_student));
                }
            }
        } else if (holder instanceof ManageGroupViewHolder) {
            // Group holders only occur at positions below groups.size(), so the raw position
            // indexes groups directly.
            ClassManageGroup group = groups.get(position);
            bindGroup((ManageGroupViewHolder) holder, group);
        } else if (holder instanceof StudentViewHolder) {
            // Student positions follow all groups, so the group count is subtracted. With 3
            // groups, position 5 is students.get(2).
            ClassManageStudent student = students.get(position - groups.size());
            bindStudent((StudentViewHolder) holder, student);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == TYPE_SECTION_GROUP || viewType == TYPE_SECTION_NO_GROUP) {
            view = LayoutInflater.from(context).inflate(R.layout.item_class_manager_group_sapar, parent, false);
            return new SectionViewHolder(view);
        } else if (viewType == TYPE_GROUP) {
            view = LayoutInflater.from(context).inflate(R.layout.item_class_manage_group, parent, false);
            return new ManageGroupViewHolder(view);
        } else if (viewType == TYPE_STUDENT) {
            view = LayoutInflater.from(context).inflate(R.layout.item_class_manage_student, parent, false);
            return new StudentViewHolder(view);
        } else {
            // Unknown view types return null. getItemViewType only produces the four constants, so
            // this branch is not reached from it.
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so an id follows the slot and not the item when the
        // lists are reordered.
        return position;
    }


    /**
     * Fills a student row. A null holder or student returns early and leaves the recycled row
     * showing whatever it had before.
     */
    private void bindStudent(StudentViewHolder holder, ClassManageStudent student) {
        if (holder == null || student == null) {
            return;
        }
        ImageLoader2.loadImage(context, student.getImg(), holder.avatarView);
        holder.nameView.setText(student.getName());
        // The login-name line is hidden when blank and shown again otherwise, because a recycled
        // row may carry the previous student's visibility.
        if (QueryStrings.isBlank(student.getLoginName())) {
            holder.loginNameView.setVisibility(View.GONE);
        } else {
            holder.loginNameView.setText(student.getLoginName());
            holder.loginNameView.setVisibility(View.VISIBLE);
        }
        holder.integralView.setVisibility(View.GONE);

        // A tap on the row container reports a delete request for this student. A tap on the
        // avatar (below) reports a plain student click instead.
        holder.containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener(ClassManageAdapter.this) != null) {
                    getListener(ClassManageAdapter.this).onStudentDelete(student);
                }
            }
        });

        // Role 3 shows the tag label. Every other role hides it, which also clears a tag left over
        // on a recycled row.
        if (student.getRole() == 3) {
            holder.tagView.setVisibility(View.VISIBLE);
        } else {
            holder.tagView.setVisibility(View.GONE);
        }

        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener(ClassManageAdapter.this) != null) {
                    getListener(ClassManageAdapter.this).onStudentClick(student);
                }
            }
        });

        // The old listener is cleared and the checked state set before the new listener is attached,
        // so a recycled box does not report the previous student's listener on rebind.
        holder.checkBox.setButtonDrawable(com.fanzhou.R.drawable.checkbox_group_member);
        // Selection is kept by the listener, not by the adapter, so the box state is read again on
        // every bind.
        boolean checked = listener.isStudentChecked(student);
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(checked);
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getListener(ClassManageAdapter.this).onStudentChecked(student, isChecked);
            }
        });
    }

    /**
     * Fills a group row. The delete icon and the member count have their visibility reset on each
     * bind because rows are recycled. A null holder or group returns early.
     */
    private void bindGroup(ManageGroupViewHolder holder, ClassManageGroup group) {
        if (holder == null || group == null) {
            return;
        }

        holder.deleteView.setVisibility(View.VISIBLE);
        holder.nameView.setText(group.getGroupName());
        holder.countView.setVisibility(View.GONE);

        holder.swipeItem.setCanSlide(false);
        if (group.getGroupId() == 0) {
            holder.swipeItem.setCanSlide(false);
        }

        // Closes the swipe item before reporting the group click to the listener.
        holder.containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.swipeItem.close(true);
                if (getListener(ClassManageAdapter.this) != null) {
                    getListener(ClassManageAdapter.this).onGroupClick(group);
                }
            }
        });

        // The delete icon forwards the bound group to onGroupDelete. Nothing is removed from
        // groups here, so the listener must change the list and notify the adapter.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener(ClassManageAdapter.this) != null) {
                    getListener(ClassManageAdapter.this).onGroupDelete(group);
                }
            }
        });
    }

    private void bindSection(SectionViewHolder holder, String name) {
        holder.rightTagView.setVisibility(View.GONE);
        if (holder != null) {
            holder.titleView.setText(name);
        }
    }

    public void setListener(ClassManageListener listener) {
        this.listener = listener;
    }


    /**
     * Used by the anonymous click handlers to read the listener when the tap happens, so a
     * listener set after binding is still reached.
     */
    public static ClassManageListener getListener(ClassManageAdapter adapter) {
        return adapter.listener;
    }


    /**
     * Callbacks that the hosting screen implements. getManageInfo and isStudentChecked are queried
     * during binding, and the other methods are fired from user taps.
     */
    public interface ClassManageListener {

        void onGroupClick(ClassManageGroup group);

        void onStudentClick(ClassManageStudent student);

        void onGroupDelete(ClassManageGroup group);

        void onStudentDelete(ClassManageStudent student);

        ClassManageInfo getManageInfo();

        boolean isStudentChecked(ClassManageStudent student);

        void onStudentChecked(ClassManageStudent student, boolean isChecked);

    }

    /**
     * Views of one student row, looked up once when the row is inflated and reused on every
     * rebind.
     */
    public class StudentViewHolder extends RecyclerView.ViewHolder {

        public RoundedImageView avatarView;
        public TextView nameView;
        public TextView loginNameView;
        public TextView integralView;
        public View deliverView;
        public View containerView;
        public RelativeLayout rootView;
        public CheckBox checkBox;
        public TextView tagView;

        public StudentViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.ivLogo);
            nameView = itemView.findViewById(R.id.tvName);
            loginNameView = itemView.findViewById(R.id.tvNum);
            integralView = itemView.findViewById(R.id.tvIntegralNum);
            deliverView = itemView.findViewById(R.id.view_deliver);
            containerView = itemView.findViewById(com.fanzhou.R.id.rlContainer);
            rootView = itemView.findViewById(R.id.rootView);
            checkBox = itemView.findViewById(R.id.cb_selector);
            tagView = itemView.findViewById(com.fanzhou.R.id.tv_tag);
        }
    }

    public class SectionViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView rightTagView;

        public SectionViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvName);
            rightTagView = itemView.findViewById(R.id.tvRightTag);
        }
    }

    /**
     * Views of one group row. swipeItem is the row root, looked up as the swipe-to-delete
     * container, and deleteView is the icon that triggers onGroupDelete.
     */
    public static class ManageGroupViewHolder extends RecyclerView.ViewHolder {

        public TextView editView;
        public TextView dismissView;
        public TextView nameView;
        public TextView countView;
        public View dividerView;
        public View containerView;
        public SwipeLeftDeleteItem swipeItem;
        public View deleteView;


        public ManageGroupViewHolder(View itemView) {
            super(itemView);
            editView = itemView.findViewById(R.id.tvEdit);
            dismissView = itemView.findViewById(R.id.tvDismiss);
            nameView = itemView.findViewById(R.id.tvGroupName);
            countView = itemView.findViewById(R.id.tvStudentCount);
            dividerView = itemView.findViewById(R.id.viewSp);
            containerView = itemView.findViewById(com.fanzhou.R.id.rlContainer);
            swipeItem = itemView.findViewById(R.id.rootView);
            deleteView = itemView.findViewById(R.id.ivDelteGroup);
        }

        public static View getDeleteView(ManageGroupViewHolder holder) {
            return holder.deleteView;
        }
    }
}
