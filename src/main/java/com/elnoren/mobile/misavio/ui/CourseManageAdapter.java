/*
 * Turns a flat list of CourseManageItem rows into two row kinds: section headers, and member rows
 * for every item of type 17925. A section row takes its title from its type, shows a placeholder
 * when item.isEmpty is true, and shows an add button only when canManageTeam allows; clicks on
 * that button go to OnItemActionListener. A member row shows the person's name and marks the
 * course creator by comparing the teacher's person id with course.createrid. Course and authority
 * are set separately and read on every bind, so the caller must refresh the list after changing
 * them.
 */
package com.elnoren.mobile.misavio.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.misavio.CourseAuthority;
import com.elnoren.mobile.misavio.CourseManageItem;
import com.elnoren.mobile.misavio.CourseTeacher;

import java.util.List;

/**
 * The teaching team part of course management: a "teachers" section row (type 17922), its
 * members, an "assistants" section row (17923) and its members (17925 each). A section row shows
 * an add button when the user may manage the team, or a placeholder when it is empty.
 */
public class CourseManageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Only 17923 and 17925 are tested in this class; every other type, 17922 included, is bound as
     * a section with the teachers title.
     */
    public static final int TYPE_TEACHER_SECTION = 17922;
    public static final int TYPE_ASSISTANT_SECTION = 17923;
    public static final int TYPE_MEMBER = 17925;

    /**
     * The ordinals of these constants are the view types, and each one selects its own layout and
     * holder.
     */
    public enum ItemType {
        ITEM_TYPE_SECTION,
        ITEM_TYPE_COURSE_TEACHER
    }

    public interface OnItemActionListener {
        void onAddMemberClick(CourseManageItem item);

        void onHiddenChanged(boolean isChecked);
    }

    private final List<CourseManageItem> items;
    private final Context context;
    private OnItemActionListener listener;
    /**
     * Course and authority may be null; canManageTeam and the creator check then treat the missing
     * value as granting nothing.
     */
    private Course course;
    private CourseAuthority authority;

    public CourseManageAdapter(List<CourseManageItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    public void setCourseAuthority(CourseAuthority authority) {
        this.authority = authority;
    }

    /** Only the creator (role 1) or a teacher with the course setting right may add members. */
    boolean canManageTeam() {
        // Example: role 1 returns true without an authority; role 2 with courseset 1 returns true;
        // role 2 with a null authority returns false.
        if (course != null && course.role == 1) {
            return true;
        }
        return authority != null && authority.getCourseset() == 1;
    }

    /**
     * Returns null for a null list or an out-of-range position, and onBindViewHolder then leaves
     * the row unbound.
     */
    public CourseManageItem getItem(int position) {
        return items != null && position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        CourseManageItem item = getItem(position);
        // Any item that is not a member, or a null item, is given the section view type.
        if (item != null && item.getType() == TYPE_MEMBER) {
            return ItemType.ITEM_TYPE_COURSE_TEACHER.ordinal();
        }
        return ItemType.ITEM_TYPE_SECTION.ordinal();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == ItemType.ITEM_TYPE_COURSE_TEACHER.ordinal()) {
            return new MemberHolder(inflater.inflate(R.layout.item_course_manage_teacher, parent, false));
        }
        return new SectionHolder(inflater.inflate(R.layout.item_course_manage_section, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final CourseManageItem item = getItem(position);
        if (item == null) {
            return;
        }
        if (holder instanceof SectionHolder) {
            SectionHolder h = (SectionHolder) holder;
            // An assistant section gets the assistants title, and every other section gets the
            // teachers title.
            h.titleView.setText(item.getType() == TYPE_ASSISTANT_SECTION ? R.string.course_manage_assistants : R.string.course_manage_teachers);
            h.emptyView.setVisibility(item.isEmpty() ? View.VISIBLE : View.GONE);
            // Visibility is recomputed on each bind, so a change of course or authority shows only
            // after the list is rebound.
            h.addView.setVisibility(canManageTeam() ? View.VISIBLE : View.GONE);
            h.addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddMemberClick(item);
                    }
                }
            });
        } else if (holder instanceof MemberHolder) {
            MemberHolder h = (MemberHolder) holder;
            CourseTeacher teacher = item.getCourseTeacher();
            h.nameView.setText(teacher == null ? "" : teacher.getPersonName());
            // Any null among the teacher, the course or the person id makes this false; the ids
            // are compared with equals, as strings.
            boolean creator = teacher != null && course != null && teacher.getPersonId() != null
                    && teacher.getPersonId().equals(course.createrid);
            // Other members get an empty role text, which also clears a creator label left from a
            // recycled row.
            h.roleView.setText(creator ? context.getString(R.string.course_manage_role_creator) : "");
        }
    }

    /**
     * Looks up the section row's views once per inflated layout.
     */
    static class SectionHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView addView;
        final TextView emptyView;

        SectionHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_section_title);
            addView = itemView.findViewById(R.id.tv_section_add);
            emptyView = itemView.findViewById(R.id.tv_section_empty);
        }
    }

    /**
     * Looks up the member row's views once per inflated layout.
     */
    static class MemberHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView roleView;

        MemberHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_teacher_name);
            roleView = itemView.findViewById(R.id.tv_teacher_role);
        }
    }
}
