/*
 * Binds TeacherAssignClazz entries to RecyclerView rows inflated from item_course_clazz, using one
 * view type. Each row shows the class name and a line giving the student count followed by the
 * names of the teachers the class is assigned to. The member count and invite code views are
 * shown, and the chat, discussion and statistics icons are hidden. The list is held by reference,
 * so callers change it and then notify the adapter.
 */
package app.chat.course.viewer;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.bean.TeacherAssignClazz;

import java.util.List;

public class TeacherClazzAdapter2 extends RecyclerView.Adapter {

    public Context context;
    public List<TeacherAssignClazz> clazzes;
    public TeacherClazzClickListener listener;


    public TeacherClazzAdapter2(Context context, List<TeacherAssignClazz> clazzes) {
        this.context = context;
        this.clazzes = clazzes;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before any data arrives.
        return clazzes == null ? 0 : clazzes.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only this holder type is bound, matching the single type that onCreateViewHolder
        // creates.
        if (holder instanceof TeacherClazzViewHolder) {
            TeacherAssignClazz clazz = clazzes.get(position);
            bindClazz((TeacherClazzViewHolder) holder, clazz);
        }
    }

    /**
     * Each visibility is set on every bind because holders are reused between rows.
     */
    private void bindClazz(TeacherClazzViewHolder holder, TeacherAssignClazz clazz) {
        holder.nameView.setText(clazz.getName());
        holder.memberCountView.setText(buildStudentInfo(clazz));
        holder.memberCountView.setVisibility(View.VISIBLE);
        holder.inviteCodeView.setVisibility(View.VISIBLE);
        holder.discussIcon.setVisibility(View.GONE);
        holder.chatIcon.setVisibility(View.GONE);
        holder.statisticIcon.setVisibility(View.GONE);
    }

    /**
     * For example, a count of 30 and teachers X and Y give the label text, then "30 分配给: X Y". An
     * empty assignment list leaves just the label and the count. getClazzAssign must not return
     * null.
     */
    private String buildStudentInfo(TeacherAssignClazz clazz) {
        StringBuilder builder = new StringBuilder();
        builder.append(context.getString(R.string.course_teacher_tag_student));
        builder.append(clazz.getStudentCount());
        if (!clazz.getClazzAssign().isEmpty()) {
            builder.append(" 分配给:");
            for (TeacherAssignClazz.TeacherDetail teacher : clazz.getClazzAssign()) {
                builder.append(" ");
                builder.append(teacher.getUserName());
            }
        }
        return builder.toString();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With a null parent, the item's root layout parameters from the XML are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.item_course_clazz, null);
        return new TeacherClazzViewHolder(view);
    }


    public void setListener(TeacherClazzClickListener listener) {
        this.listener = listener;
    }


    public interface TeacherClazzClickListener {

        void onClazzClick(Clazz clazz);
    }

    /**
     * Looks up the row views once per holder. The ids come from both com.fanzhou.R and the app's
     * R, and all of them must exist in item_course_clazz.
     */
    public static class TeacherClazzViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public TextView memberCountView;
        public TextView optionView;
        public TextView option2View;
        public TextView inviteCodeView;

        public ImageView chatIcon;
        public ImageView discussIcon;
        public ImageView statisticIcon;

        public TeacherClazzViewHolder(View view) {
            super(view);
            nameView = view.findViewById(com.fanzhou.R.id.tv_name);
            memberCountView = view.findViewById(R.id.tv_member_count);
            optionView = view.findViewById(com.fanzhou.R.id.tv_option);
            option2View = view.findViewById(com.fanzhou.R.id.tv_option2);
            inviteCodeView = view.findViewById(R.id.invite_code);
            chatIcon = view.findViewById(R.id.iv_chat);
            discussIcon = view.findViewById(R.id.iv_discuss);
            statisticIcon = view.findViewById(R.id.iv_statistic);
        }
    }

}
