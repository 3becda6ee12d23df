/*
 * Backs a two-level expandable list: each CourseItem in the list is a group row, and its sub list
 * supplies the child rows. A group of type 0 shows a class name with chat and statistics buttons.
 * Any other group shows a mission group name with both buttons hidden. Children show a mission
 * title with open and move buttons, and move appears only on tab 0 or when no tab provider is set.
 * Group and child rows share one layout and reuse convertView, so each bind resets titles,
 * visibility and listeners.
 */
package com.elnoren.mobile.misavio.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.misavio.CourseAuthority;

import java.util.List;

/**
 * 教师课程页的列表：班级(type 0)或任务分组(type 1)为组，分组下的任务(type 2)为子项。
 * 行上的按钮交给 OnItemActionListener：班级群聊、统计、重命名、删除，任务的网页和删除。
 */
public class TeacherCourseAdapter extends BaseExpandableListAdapter {

    /**
     * Row buttons report through this listener; clicks are dropped while it is null.
     */
    public interface OnItemActionListener {
        void onMissionGroupClick(CourseItem item, int position);

        void onRenameClick(CourseItem item);

        void onDeleteClick(CourseItem item);

        void onDeleteMission(CourseItem item, int position);

        void onChatClick(Clazz clazz);

        void onMissionWebClick(CourseItem item, int position);

        void onStatisticsClick(Clazz clazz);

        void onDiscussClick(Clazz clazz, int position);

        void onMissionClick(CourseItem item);
    }

    /** 当前选中的状态标签(未开始、进行中、已结束) */
    public interface TabProvider {
        int getTab();
    }

    private final Context context;
    private final List<CourseItem> items;
    private OnItemActionListener listener;
    private TabProvider tabProvider;
    private CourseAuthority authority;

    public TeacherCourseAdapter(Context context, List<CourseItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public void setTabProvider(TabProvider tabProvider) {
        this.tabProvider = tabProvider;
    }

    /**
     * Storing a new authority redraws every row.
     */
    public void setCourseAuthority(CourseAuthority authority) {
        this.authority = authority;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        // A null list gives no groups; the other lookups assume a non-null list.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose sub list is null has no children.
        List<CourseItem> sub = items.get(groupPosition).getSubList();
        return sub == null ? 0 : sub.size();
    }

    @Override
    public CourseItem getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public CourseItem getChild(int groupPosition, int childPosition) {
        // Called by the list only for positions below getChildrenCount, so the sub list is
        // non-null here.
        return items.get(groupPosition).getSubList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions serve as ids. With hasStableIds false, the list does not rely on them across
        // data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Group and child rows share one layout, so a recycled view may come from either kind.
        // That is why both branches set every title, button visibility and listener.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_teacher_course, parent, false);
        final CourseItem item = items.get(groupPosition);
        TextView title = view.findViewById(R.id.tvTitle);
        TextView action = view.findViewById(R.id.tvAction);
        TextView subAction = view.findViewById(R.id.tvSubAction);
        // Type 0 marks a class row; the chat and statistics buttons act on that class.
        if (item.getType() == 0) {
            final Clazz clazz = item.getClazz();
            title.setText(clazz.name);
            action.setVisibility(View.VISIBLE);
            action.setText(R.string.course_class_chat);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onChatClick(clazz);
                    }
                }
            });
            subAction.setVisibility(View.VISIBLE);
            subAction.setText(R.string.course_statistics);
            subAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onStatisticsClick(clazz);
                    }
                }
            });
        } else {
            // A row with no mission group shows an empty title.
            title.setText(item.getMissionGroup() != null ? item.getMissionGroup().getName() : "");
            // Both buttons are hidden so a view recycled from a class or child row does not keep
            // its buttons.
            action.setVisibility(View.GONE);
            subAction.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_teacher_course, parent, false);
        final CourseItem item = getChild(groupPosition, childPosition);
        Attachment mission = item.getMission();
        // The title is empty when the mission or its chat course is missing.
        AttChatCourse chatCourse = mission != null ? mission.getAtt_chat_course() : null;
        ((TextView) view.findViewById(R.id.tvTitle)).setText(chatCourse != null ? chatCourse.getTitle() : "");
        TextView action = view.findViewById(R.id.tvAction);
        action.setVisibility(View.VISIBLE);
        action.setText(R.string.course_open);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMissionWebClick(item, childPosition);
                }
            }
        });
        TextView subAction = view.findViewById(R.id.tvSubAction);
        // Example: a provider returning 1 hides the move button, while a null provider shows it.
        boolean canMove = tabProvider == null || tabProvider.getTab() == 0;
        subAction.setVisibility(canMove ? View.VISIBLE : View.GONE);
        // The text is set even when hidden, because a recycled view may still say "statistics".
        subAction.setText(R.string.course_move);
        subAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMissionGroupClick(item, childPosition);
                }
            }
        });
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is selectable, so child clicks reach the list's child-click listener.
        return true;
    }
}
