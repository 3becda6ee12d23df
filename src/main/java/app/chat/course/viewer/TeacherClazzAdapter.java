/*
 * Shows one row per class, with the class name, a student count and action icons. When a search
 * keyword is set and the name contains it, matching text is coloured. The search keyword, display
 * mode and course authority are plain fields set through setters and read on every bind, so a
 * change takes effect only once rows are bound again. Taps on the invite code, chat, discuss and
 * statistic views are forwarded with the row's Clazz to the OnClazzActionListener, if one is set.
 * A single layout and holder type serve every row.
 */
package app.chat.course.viewer;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.misavio.CourseAuthority;

import app.net.http2.QueryStrings;

import java.util.ArrayList;
import java.util.List;

/**
 * 老师创建的班级适配器
 */
public class TeacherClazzAdapter extends RecyclerView.Adapter {

    public Context context;
    /**
     * Must be non-null, because getItemCount calls size() on it directly. The list is held by
     * reference, so the caller notifies the adapter after changing it.
     */
    public List<Clazz> clazzes;
    public LayoutInflater inflater;

    public OnClazzActionListener listener;
    /**
     * Search term used for highlighting. Null or empty turns highlighting off.
     */
    public String keyword;

    /**
     * A value of 1 hides the invite-code view on every row, and any other value shows it. The
     * default of 0 shows it.
     */
    public int displayMode;
    public CourseAuthority authority;

    public TeacherClazzAdapter(Context context, List<Clazz> clazzes) {
        this.context = context;
        this.clazzes = clazzes;
        inflater = LayoutInflater.from(context);
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    @Override
    public int getItemCount() {
        return clazzes.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ClazzViewHolder) {
            Clazz clazz = clazzes.get(position);
            bindClazz((ClazzViewHolder) holder, clazz);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_teacher_clazz, parent, false);
        return new ClazzViewHolder(view);
    }

    private void bindClazz(ClazzViewHolder holder, Clazz clazz) {
        String name = clazz.name;
        // The count text is the student tag string followed directly by the number, with no
        // separator added here.
        holder.memberCountView.setText(context.getResources().getString(R.string.course_teacher_tag_student) + clazz.studentcount);
        holder.memberCountView.setVisibility(View.VISIBLE);

        //名称包含关键字时高亮显示
        SpannableString spannableString = new SpannableString(name);
        if (QueryStrings.isEmpty(keyword)) {
            holder.nameView.setText(name);
        } else {
            // contains() is case-sensitive, so highlighting runs only when the keyword appears in
            // the same case. highlightKeyword then marks every match regardless of case.
            if (name.contains(keyword)) {
                spannableString = highlightKeyword(name, keyword, spannableString);
                holder.nameView.setText(spannableString);
            } else {
                holder.nameView.setText(name);
            }
        }

        // The chat icon is hidden on every bind, though its click handler is still attached.
        holder.chatView.setVisibility(View.GONE);
        holder.chatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener(TeacherClazzAdapter.this) != null) {
                    getListener(TeacherClazzAdapter.this).onChatClick(clazz);
                }
            }
        });

        holder.discussView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener(TeacherClazzAdapter.this) != null) {
                    getListener(TeacherClazzAdapter.this).onDiscussClick(clazz);
                }
            }
        });
        if (authority != null && authority.getDiscuss() == 0) {
            holder.discussView.setVisibility(View.GONE);
        } else {
            holder.discussView.setVisibility(View.GONE);
        }

        holder.statisticView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener(TeacherClazzAdapter.this) != null) {
                    getListener(TeacherClazzAdapter.this).onStatisticClick(clazz);
                }
            }
        });
        if (authority != null && authority.getStatistics() == 0) {
            holder.statisticView.setVisibility(View.GONE);
        } else {
            holder.statisticView.setVisibility(View.GONE);
        }
        // Visibility is set in both branches so a recycled row never keeps the previous mode.
        if (displayMode == 1) {
            holder.inviteCodeView.setVisibility(View.GONE);
        } else {
            holder.inviteCodeView.setVisibility(View.VISIBLE);
        }
        holder.inviteCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener(TeacherClazzAdapter.this) != null) {
                    getListener(TeacherClazzAdapter.this).onInviteCodeClick(clazz);
                }
            }
        });

    }

    /**
     * Colours every case-insensitive occurrence of keyword in content onto the given spannable and
     * returns that same object. An empty keyword returns it unchanged. For content "Math math" and
     * keyword "math", spans cover 0–4 and 5–9.
     */
    private SpannableString highlightKeyword(String content, String keyword, SpannableString spannableString) {
        if (content == null) {
            content = "";
        }
        if (QueryStrings.isEmpty(keyword)) {
            return spannableString;
        }

        List<Integer> listMatchIndex = new ArrayList<Integer>();
        findMatchIndices(content, keyword, 0, listMatchIndex);

        for(Integer index: listMatchIndex){
            // Each span covers the keyword's length from the match start, matching the text found.
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), index, index + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }

    // 忽略大小写
    public static List<Integer> findMatchIndices(String content, String keyword, int index, List<Integer> listMatchIndex) {
        String upperKeyword = keyword.toUpperCase();
        String upperContent = content.toUpperCase();
        int newindex = upperContent.indexOf(upperKeyword, index);
        if (newindex >= 0) {
            listMatchIndex.add(newindex);
        }
        if (newindex >= 0 && newindex != content.length() - 1){
            return findMatchIndices(upperContent, upperKeyword, newindex + 1, listMatchIndex);
        }
        return listMatchIndex;
    }

    /**
     * Affects only rows bound after the call, so the caller must notify the adapter for visible
     * rows to update.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setAuthority(CourseAuthority authority) {
        this.authority = authority;
    }

    /**
     * Row actions handled by the host screen. Each callback receives the Clazz bound to the tapped
     * row at the time of the tap.
     */
    public interface OnClazzActionListener {
        /**
         * 邀请码字段
         */
        void onInviteCodeClick(Clazz clazz);

        /**
         * 聊天按钮
         */
        void onChatClick(Clazz clazz);

        /**
         * 统计按钮
         */
        void onStatisticClick(Clazz clazz);

        /**
         * 讨论按钮
         */
        void onDiscussClick(Clazz clazz);
    }

    /**
     * Views of one class row, looked up once when the row is inflated.
     */
    public class ClazzViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public TextView memberCountView;
        public ImageView chatView;
        public ImageView discussView;
        public ImageView statisticView;
        public TextView inviteCodeView;

        public ClazzViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(com.fanzhou.R.id.tv_name);
            memberCountView = itemView.findViewById(R.id.tv_member_count);
            inviteCodeView = itemView.findViewById(R.id.invite_code);
            chatView = itemView.findViewById(R.id.iv_chat);
            discussView = itemView.findViewById(R.id.iv_discuss);
            statisticView = itemView.findViewById(R.id.iv_statistic);
        }

    }

    /**
     * Read by the click handlers when the tap happens, so a listener set after binding is still
     * used, and taps are ignored while it is null.
     */
    public static OnClazzActionListener getListener(TeacherClazzAdapter adapter) {
        return adapter.listener;
    }

    public void setListener(OnClazzActionListener listener) {
        this.listener = listener;
    }
}
