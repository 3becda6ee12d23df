/*
 * Lays out a class roster for a RecyclerView as one flat list: teachers first, then assistants,
 * then students. In each list, an entry whose getType() is 1 is drawn as that group's header.
 * Positions map onto the three lists by subtracting the sizes of the lists before them.
 * getViewType picks a header or row type from that, onCreateItemViewHolder inflates the matching
 * layout, and onBindItemViewHolder works out the type again and fills the holder. The
 * MemberActionListener supplies the student header's count and receives avatar taps, student row
 * taps and sort requests; with no listener these give 0 or do nothing.
 */
package app.attachment.select;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.misavio.common.model.StudentClassMember;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.makeramen.roundedimageview.RoundedImageView;

import app.iclass.sync.BaseGroupAdapter;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;

import java.util.List;

public class StudentMemberAdapter extends BaseGroupAdapter {

    /**
     * The header types 1, 3 and 5 share the tag layout, and VIEW_MEMBER and VIEW_STUDENT share the
     * member layout; getViewType returns 0 for positions past the end, which matches none of them.
     */
    public static final int VIEW_TEACHER_TAG = 1;
    public static final int VIEW_MEMBER = 2;
    public static final int VIEW_ASSISTANT_TAG = 3;
    public static final int VIEW_ASSISTANT = 4;
    public static final int VIEW_STUDENT_TAG = 5;
    public static final int VIEW_STUDENT = 6;
    //可排序的最大数量
    private static final int MAX_SORTABLE_COUNT = 500;

    /**
     * May be null; every use checks it first.
     */
    MemberActionListener listener;

    private Context context;
    /**
     * Held by reference; getTotalCount accepts null lists, but getItemAt, getViewType and binding
     * call size() directly, so they need all three lists non-null.
     */
    private List<StudentClassMember> teachers;
    private List<StudentClassMember> assistants;
    private List<StudentClassMember> students;

    public StudentMemberAdapter(Context context, List<StudentClassMember> teachers, List<StudentClassMember> assistants,
                                List<StudentClassMember> students) {
        this.context = context;
        this.teachers = teachers;
        this.assistants = assistants;
        this.students = students;
    }

    @Override
    public int getTotalCount() {
        // For 3 teachers, 2 assistants and 5 students this gives 10.
        int count = teachers == null ? 0 : teachers.size();
        count += assistants == null ? 0 : assistants.size();
        count += students == null ? 0 : students.size();
        return count;
    }

    /**
     * With sizes 3, 2 and 5, position 4 gives assistants.get(1), position 9 gives students.get(4),
     * and position 10 gives null.
     */
    public Object getItemAt(int position) {
        int ts = teachers.size();
        if (position < ts) {
            return teachers.get(position);
        }
        int as = assistants.size();
        if (position < ts + as) {
            return assistants.get(position - ts);
        }
        if (position < ts + as + students.size()) {
            return students.get(position - ts - as);
        }
        return null;
    }

    @Override
    public int getViewType(int position) {

        if (position < teachers.size()) {
            // Teacher and assistant entries that are not headers both get VIEW_MEMBER, so they
            // bind the same way.
            if (teachers.get(position).getType() == 1) {
                return VIEW_TEACHER_TAG;
            } else {
                return VIEW_MEMBER;
            }
        }
        if (position < teachers.size() + assistants.size()) {
            position -= teachers.size();
            if (assistants.get(position).getType() == 1) {
                return VIEW_ASSISTANT_TAG;
            } else {
                return VIEW_MEMBER;
            }
        }
        // Student entries that are not headers get VIEW_STUDENT, which binds the login name, the
        // score and a row click.
        if (position < teachers.size() + assistants.size() + students.size()) {
            position -= teachers.size() + assistants.size();
            if (students.get(position).getType() == 1) {
                return VIEW_STUDENT_TAG;
            } else {
                return VIEW_STUDENT;
            }
        }

        return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Other values, including the 0 returned past the end, match neither branch and leave
        // holder null.
        if (viewType == VIEW_TEACHER_TAG || viewType == VIEW_ASSISTANT_TAG || viewType == VIEW_STUDENT_TAG) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_tag_rv_student_class, parent, false);
            holder = new TagViewHolder(view);
        } else if (viewType == VIEW_MEMBER || viewType == VIEW_STUDENT) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_rv_student_class, parent, false);
            holder = new MemberViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindItemViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type is computed again from the position, so the casts below rely on getViewType
        // returning what it did when the holder was created.
        int type = getViewType(position);
        if (type == VIEW_TEACHER_TAG) {
            final TagViewHolder vh = (TagViewHolder) holder;
            // Size minus one leaves out the header entry itself: a teacher list of one header and
            // 2 members shows a count of 2.
            bindTagHeader(vh, context.getString(R.string.team_teacher), teachers.size() - 1, false);
        } else if (type == VIEW_MEMBER) {
            final StudentClassMember member = (StudentClassMember) getItemAt(position);
            bindMember((MemberViewHolder) holder, member);
        } else if (type == VIEW_ASSISTANT_TAG) {
            final TagViewHolder vh = (TagViewHolder) holder;
            bindTagHeader(vh, context.getString(R.string.team_assistant), assistants.size() - 1, false);
        } else if (type == VIEW_ASSISTANT) {
            final StudentClassMember member = (StudentClassMember) getItemAt(position);
            bindMember((MemberViewHolder) holder, member);
        } else if (type == VIEW_STUDENT_TAG) {
            final TagViewHolder vh = (TagViewHolder) holder;
            // The student count comes from the listener rather than from the list size, and is 0
            // without a listener.
            int count = listener != null ? listener.getStudentCount() : 0;
            bindTagHeader(vh, context.getString(R.string.student), count, true);
        } else if (type == VIEW_STUDENT) {
            final StudentClassMember member = (StudentClassMember) getItemAt(position);
            bindStudent((MemberViewHolder) holder, member);
        }
    }

    private void bindTagHeader(TagViewHolder vh, String tag, int count, boolean showSort) {
        // The count is given a 人 suffix and wrapped in parentheses after the tag, so a count of 3
        // gives tag(3人).
        String countStr = count + "人";
        vh.tagView.setText(tag + "(" + countStr + ")");

        //隐藏学生排序功能
        vh.sortView.setVisibility(View.GONE);
        // The sort label is hidden whatever happens; a click listener is set only on the student
        // header and only when the count is below MAX_SORTABLE_COUNT, so 499 gets one and 500 does
        // not.
        if (showSort && count < MAX_SORTABLE_COUNT) {
            vh.sortView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.sort();
                    }
                }
            });
        }
    }

    private void bindMember(MemberViewHolder vh, final StudentClassMember member) {
        ImageLoader2.loadImage(context, member.getImg(), vh.logoView);
        vh.nameView.setText(member.getName());
        vh.contentView.setVisibility(View.GONE);
        vh.scoreView.setVisibility(View.GONE);
        vh.flowerView.setVisibility(View.GONE);
        // Clears any row click so that only the avatar responds; it reports action 0, whereas
        // student avatars report 1.
        vh.itemView.setOnClickListener(null);
        vh.logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMemberAction(member, 0);
                }
            }
        });
    }

    private void bindStudent(MemberViewHolder vh, final StudentClassMember member) {
        // Everything optional is hidden first, and then only the content view is shown again, when
        // a login name exists; the score text is written below, but nothing here makes it visible.
        vh.scoreView.setVisibility(View.GONE);
        vh.contentView.setVisibility(View.GONE);
        vh.flowerView.setVisibility(View.GONE);
        ImageLoader2.loadImage(context, member.getImg(), vh.logoView);
        vh.nameView.setText(member.getName());
        // Cleared so a recycled row does not keep the previous member's login name when this
        // member has none.
        vh.contentView.setText("");
        String loginName = member.getLoginName();
        if (!StringUtils3.isEmpty(loginName)) {
            vh.contentView.setText(loginName);
            vh.contentView.setVisibility(View.VISIBLE);
        } else {
            vh.contentView.setVisibility(View.GONE);
        }
        // The integral gets a 分 suffix, so 80 gives 80分.
        String score = member.getIntegral() + "分";
        vh.scoreView.setText(score);

        vh.logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMemberAction(member, 1);
                }
            }
        });

        // A tap on the row is reported apart from a tap on the avatar.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onMemberClick(member);
                }
            }
        });
    }

    public class MemberViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView logoView;
        TextView nameView;
        TextView scoreView;
        StatisUserDataView flowerView;

        TextView contentView;

        public MemberViewHolder(View itemView) {
            super(itemView);

            logoView = itemView.findViewById(R.id.ivLogo);
            nameView = itemView.findViewById(R.id.tvName);
            flowerView = itemView.findViewById(R.id.flower);
            contentView = itemView.findViewById(com.fanzhou.R.id.tvContent);
            scoreView = itemView.findViewById(R.id.tvScore);
        }
    }

    public class TagViewHolder extends RecyclerView.ViewHolder {

        TextView tagView;
        TextView sortView;

        public TagViewHolder(View itemView) {
            super(itemView);

            tagView = itemView.findViewById(com.fanzhou.R.id.tvTag);
            sortView = itemView.findViewById(R.id.tvSort);
        }
    }


    /**
     * onMemberAction receives 0 from teacher and assistant avatars and 1 from student avatars;
     * getStudentCount supplies the count for the student header.
     */
    public interface MemberActionListener {
        void onMemberAction(StudentClassMember member, int action);
        void onMemberClick(StudentClassMember member);
        int getStudentCount();
        UserFlower getFlower(StudentClassMember member);
        void sort();
    }

    public void setListener(MemberActionListener listener) {
        this.listener = listener;
    }
}
