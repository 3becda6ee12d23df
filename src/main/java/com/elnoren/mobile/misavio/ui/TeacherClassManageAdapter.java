/*
 * Shows two caller-owned lists as one flat list: groups first, then students. Each position gets a
 * view type: group, section title for a student of type 1, or one of several student variants
 * chosen from the slide mode and the student's role. All student variants share one layout and
 * holder; the type only tells the host which swipe buttons a row gets. Clicks on rows, avatars,
 * scores and group buttons go to ManageListener and are skipped while it is null.
 */
package com.elnoren.mobile.misavio.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.misavio.model.ClassManageGroup;
import com.elnoren.mobile.misavio.model.ClassManageInfo;
import com.elnoren.mobile.misavio.model.ClassManageStudent;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import app.net.http2.QueryStrings;
import app.util2.ImageLoader2;

/**
 * The teacher's class management list: groups first, then students. The view type of a student row
 * tells the host which swipe buttons it gets; it follows the slide mode (0 delete, 1 move to a
 * group, 2 assistant setting) and the student's role (3 is an assistant).
 */
public class TeacherClassManageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Ordinals serve as view type ints, so reordering the constants changes the values the host
     * sees.
     */
    public enum ITEM_TYPE {
        ITEM_TYPE_GROUP,
        ITEM_TYPE_SECTION,
        ITEM_TYPE_STUDENT,
        ITEM_TYPE_STUDENT_SLIDE_DELETE,
        ITEM_TYPE_STUDENT_SLIDE_SETTING_DELETE,
        ITEM_TYPE_STUDENT_SLIDE_CANCEL_DELETE,
        ITEM_TYPE_STUDENT_SLIDE_MOVE
    }

    /**
     * Slide modes for setSlideMode; any other value gives plain student rows.
     */
    public static final int SLIDE_MODE_DELETE = 0;
    public static final int SLIDE_MODE_MOVE = 1;
    public static final int SLIDE_MODE_ASSISTANT = 2;

    public interface ManageListener {
        ClassManageInfo getClassInfo();

        void onUserClick(ClassManageStudent student);

        void onGroupClick(ClassManageGroup group);

        void onAddGroupClick();

        void onGroupEditClick(ClassManageGroup group);

        void onScoreClick(ClassManageStudent student);

        void onGroupDeleteClick(ClassManageGroup group);

        UserFlower getUserFlower(ClassManageStudent student);

        void onStudentDetailClick(ClassManageStudent student);
    }

    private final Context context;
    /**
     * Null lists become empty lists; otherwise both are kept by reference, so the caller must
     * notify after changing them.
     */
    private final List<ClassManageGroup> groups;
    private final List<ClassManageStudent> students;
    private ManageListener listener;
    /**
     * Student rows default to the delete swipe type.
     */
    private int slideMode = SLIDE_MODE_DELETE;

    public TeacherClassManageAdapter(Context context, List<ClassManageGroup> groups, List<ClassManageStudent> students) {
        this.context = context;
        this.groups = groups == null ? new ArrayList<ClassManageGroup>() : groups;
        this.students = students == null ? new ArrayList<ClassManageStudent>() : students;
    }

    public void setListener(ManageListener listener) {
        this.listener = listener;
    }

    /**
     * Does not refresh rows; the caller must notify so existing rows get the new view type.
     */
    public void setSlideMode(int slideMode) {
        this.slideMode = slideMode;
    }

    public int getSlideMode() {
        return slideMode;
    }

    /** Groups fill the first positions, students follow. */
    public Object getItem(int position) {
        // Returns null outside 0 to getItemCount()-1.
        if (position < 0 || position >= getItemCount()) {
            return null;
        }
        if (position < groups.size()) {
            return groups.get(position);
        }
        // Students are offset by the group count. Example: with 2 groups and 3 students, position
        // 3 maps to students.get(1).
        return students.get(position - groups.size());
    }

    @Override
    public int getItemCount() {
        return groups.size() + students.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item instanceof ClassManageGroup) {
            return ITEM_TYPE.ITEM_TYPE_GROUP.ordinal();
        }
        ClassManageStudent student = (ClassManageStudent) item;
        // A student entry of type 1 is drawn as a section title using its name.
        if (student == null || student.getType() == 1) {
            return ITEM_TYPE.ITEM_TYPE_SECTION.ordinal();
        }
        return studentType(student).ordinal();
    }

    /**
     * Picks the student row variant from the slide mode. In assistant mode, role 3 gives
     * CANCEL_DELETE, role 4 gives SETTING_DELETE and any other role gives plain STUDENT. Move and
     * delete modes ignore the role, and an unknown mode gives STUDENT.
     */
    ITEM_TYPE studentType(ClassManageStudent student) {
        switch (slideMode) {
            case SLIDE_MODE_MOVE:
                return ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_MOVE;
            case SLIDE_MODE_ASSISTANT:
                if (student.getRole() == 3) {
                    return ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_CANCEL_DELETE;
                }
                if (student.getRole() == 4) {
                    return ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_SETTING_DELETE;
                }
                return ITEM_TYPE.ITEM_TYPE_STUDENT;
            case SLIDE_MODE_DELETE:
                return ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_DELETE;
            default:
                return ITEM_TYPE.ITEM_TYPE_STUDENT;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Groups and section titles have their own layouts; every student variant falls through to
        // the student layout.
        if (viewType == ITEM_TYPE.ITEM_TYPE_GROUP.ordinal()) {
            return new GroupViewHolder(inflater.inflate(R.layout.item_class_manage_group, parent, false));
        }
        if (viewType == ITEM_TYPE.ITEM_TYPE_SECTION.ordinal()) {
            return new SectionViewHolder(inflater.inflate(R.layout.item_class_manager_group_sapar, parent, false));
        }
        return new StudentViewHolder(inflater.inflate(R.layout.item_class_manage_student, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = getItem(position);
        // Dispatches on the holder class instead of the view type, because the student variants
        // share StudentViewHolder.
        if (holder instanceof GroupViewHolder) {
            bindGroup((GroupViewHolder) holder, (ClassManageGroup) item);
        } else if (holder instanceof SectionViewHolder) {
            ((SectionViewHolder) holder).titleView.setText(((ClassManageStudent) item).getName());
        } else if (holder instanceof StudentViewHolder) {
            bindStudent((StudentViewHolder) holder, (ClassManageStudent) item);
        }
    }

    private void bindGroup(GroupViewHolder holder, final ClassManageGroup group) {
        holder.nameView.setText(group.getGroupName());
        // The count is the group's stored student count, not a count of the students list.
        holder.countView.setText(String.valueOf(group.getGroupStudentCount()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGroupClick(group);
                }
            }
        });
        // The edit and delete views may be absent from the layout, so listeners are set only when
        // they were found.
        if (holder.editView != null) {
            holder.editView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onGroupEditClick(group);
                    }
                }
            });
        }
        if (holder.deleteView != null) {
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onGroupDeleteClick(group);
                    }
                }
            });
        }
    }

    private void bindStudent(StudentViewHolder holder, final ClassManageStudent student) {
        // The avatar is reloaded on every bind, so a recycled row does not keep the previous
        // student's image.
        ImageLoader2.loadImage(context, student.getImg(), holder.avatarView);
        holder.nameView.setText(student.getName());
        // Blank login names hide the line; visibility is set in both branches because rows are
        // recycled.
        if (QueryStrings.isBlank(student.getLoginName())) {
            holder.loginNameView.setVisibility(View.GONE);
        } else {
            holder.loginNameView.setText(student.getLoginName());
            holder.loginNameView.setVisibility(View.VISIBLE);
        }
        // The score is always shown, and tapping it reports the student for scoring.
        holder.integralView.setText(String.valueOf(student.getIntegral()));
        holder.integralView.setVisibility(View.VISIBLE);
        holder.integralView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onScoreClick(student);
                }
            }
        });
        if (holder.tagView != null) {
            // The tag shows only for role 3 (assistant) and is hidden otherwise, which also clears
            // it on recycled rows.
            holder.tagView.setVisibility(student.getRole() == 3 ? View.VISIBLE : View.GONE);
        }
        if (holder.checkBox != null) {
            // The shared layout's check box is never used in this list.
            holder.checkBox.setVisibility(View.GONE);
        }
        // A tap on the avatar and a tap on the row go to different callbacks.
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUserClick(student);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStudentDetailClick(student);
                }
            }
        });
    }

    static class StudentViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView avatarView;
        TextView nameView;
        TextView loginNameView;
        TextView integralView;
        CheckBox checkBox;
        TextView tagView;

        StudentViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.ivLogo);
            nameView = itemView.findViewById(R.id.tvName);
            loginNameView = itemView.findViewById(R.id.tvNum);
            integralView = itemView.findViewById(R.id.tvIntegralNum);
            checkBox = itemView.findViewById(R.id.cb_selector);
            tagView = itemView.findViewById(R.id.tv_tag);
        }
    }

    static class GroupViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView countView;
        TextView editView;
        View deleteView;

        GroupViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvGroupName);
            countView = itemView.findViewById(R.id.tvStudentCount);
            editView = itemView.findViewById(R.id.tvEdit);
            deleteView = itemView.findViewById(R.id.ivDelteGroup);
        }
    }

    static class SectionViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        SectionViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvName);
        }
    }
}
