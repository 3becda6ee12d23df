/*
 * Supplies RecyclerView rows for class search results, each showing the class name, a student
 * count and a set of action icons. The caller passes the list at construction and may set a
 * keyword, an authority and a listener at any time. bindClazz reads all three on every bind, so a
 * change only shows on rows bound after it. Name highlighting goes through highlightKeyword, which
 * colours every case-insensitive match that findMatchIndices returns. Icon clicks hand the row's
 * Clazz to the ClazzActionListener and are dropped while no listener is set.
 */
package app.attachment.select;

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

import app.net.http2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

public class SearchClazzAdapter extends RecyclerView.Adapter {
    private ClazzActionListener listener;

    /**
     * Held by reference, not copied, so getItemCount and binding read the caller's list and the
     * caller must notify the adapter after changing it.
     */
    private List<Clazz> clazzes;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Null or empty turns highlighting off.
     */
    private String keyword;
    /**
     * May stay null; bindClazz checks it before each read.
     */
    private CourseAuthority authority;

    /**
     * Does not refresh anything; rows already bound keep their old highlighting until they are
     * bound again.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public SearchClazzAdapter(Context context, List<Clazz> data) {
        super();
        this.context = context;
        this.clazzes = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return clazzes.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder from onCreateViewHolder is a ClazzViewHolder, so the check only guards the
        // cast.
        if (holder instanceof ClazzViewHolder) {
            bindClazz((ClazzViewHolder) holder, clazzes.get(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_search_clazz, parent, false);
        return new ClazzViewHolder(view);
    }

    private void bindClazz(ClazzViewHolder holder, final Clazz clazz) {
        String clazzname = clazz.name;
        // The resource label is joined straight to the count with nothing between them, so a count
        // of 25 gives the label text followed directly by 25.
        String member = context.getResources().getString(R.string.course_teacher_tag_student) + clazz.studentcount;
        holder.memberCountView.setText(member);
        holder.memberCountView.setVisibility(View.VISIBLE);

        SpannableString sp = new SpannableString(clazzname);
        // If a keyword is set and occurs verbatim in the name, the name is written with colour
        // spans; otherwise it is written as plain text.
        if (!StringUtils3.isEmpty(keyword)) {
            // contains is case-sensitive while findMatchIndices ignores case: for name "Math math"
            // and keyword "math" the check passes and spans go at 0 and 5, but for name "MATH" and
            // keyword "math" the name is written as plain text.
            if (clazzname.contains(keyword)) {
                sp = highlightKeyword(clazzname, keyword, sp);
                holder.nameView.setText(sp);
            } else {
                holder.nameView.setText(clazzname);
            }
        } else {
            holder.nameView.setText(clazzname);
        }

        holder.chatView.setVisibility(View.GONE); //隐藏群聊

        // A new listener is made on every bind so a recycled holder reports the Clazz bound now,
        // not an earlier one.
        holder.chatView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.openChat(clazz);
                }
            }
        });
        holder.discussView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.openDiscuss(clazz);
                }
            }
        });
        // Visibility is written on every bind so a recycled row does not keep an older state; with
        // the code as it stands both branches set the discuss icon to GONE.
        if (authority != null && authority.getDiscuss() == 0) {
            holder.discussView.setVisibility(View.GONE);
        } else {
            //隐藏讨论
            holder.discussView.setVisibility(View.GONE);
        }
        holder.statisticView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.openStatistic(clazz);
                }
            }
        });
        // As with the discuss icon, both branches leave the statistics icon GONE.
        if (authority != null && authority.getStatistics() == 0) {
            holder.statisticView.setVisibility(View.GONE);
        } else {
            holder.statisticView.setVisibility(View.GONE);
        }

        // Only visibility is set here; the invite code's text is not written by this method.
        holder.inviteCodeView.setVisibility(View.VISIBLE);
    }

    private SpannableString highlightKeyword(String orgin, String keyword, SpannableString sp) {
        // A null name is scanned as an empty string, which yields no matches.
        String temp = orgin == null ? "" : orgin;
        if (StringUtils3.isEmpty(keyword))
            return sp;
        List<Integer> indexes = findMatchIndices(temp, keyword, 0,
                new ArrayList<Integer>());

        // Each span runs from the match start for the keyword's length, in a fixed
        // blue (ARGB FF0099FF).
        for (int index : indexes) {
            sp.setSpan(new ForegroundColorSpan(
                            Color.parseColor("#FF0099FF")), index, index + keyword.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sp;
    }

    /**
     * Appends to indices the start of each match of key in s, found recursively from start. Both
     * sides are upper-cased, so matching ignores case. Each search
     * resumes one character after the last hit, so overlapping matches count. For example, s
     * "abab" with key "AB" gives [0, 2], and s "aaa" with key "aa" gives [0, 1].
     */
    public static List<Integer> findMatchIndices(String s, String key, int start,
                                                 List<Integer> indices) {
        key = key.toUpperCase();
        String upper = s.toUpperCase();
        int index = upper.indexOf(key, start);
        if (index >= 0) {
            indices.add(index);
        }
        // A hit on the last character ends the search, since no later start could match; otherwise
        // the next call begins one character past the hit, and each match adds one level of
        // recursion.
        if (index < 0 || index == s.length() - 1) {
            return indices;
        } else {
            // The upper-cased string is passed on, so the next call's toUpperCase leaves it
            // unchanged.
            return findMatchIndices(upper, key, index + 1, indices);
        }
    }


    /**
     * Finds the row's views once so binding does not search the view tree each time; the name
     * view's id comes from another package's R class.
     */
    public class ClazzViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView memberCountView;
        TextView inviteCodeView;
        ImageView chatView;
        ImageView discussView;
        ImageView statisticView;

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
     * Each method receives the Clazz of the row whose icon was tapped.
     */
    public interface ClazzActionListener {
        void openChat(Clazz clazz);
        void openDiscuss(Clazz clazz);
        void openStatistic(Clazz clazz);
    }

    public void setAuthority(CourseAuthority authority) {
        this.authority = authority;
    }

    public void setListener(ClazzActionListener listener) {
        this.listener = listener;
    }
}
