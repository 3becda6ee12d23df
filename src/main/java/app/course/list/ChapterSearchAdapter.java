/*
 * Shows search results as a list of chapter titles and colours the part of each title that matches
 * the current keyword. The owner passes in a list, which the adapter keeps by reference, so
 * refilling that same list and calling notifyDataSetChanged is enough to change what is shown.
 * setKeyword should run before binding so the highlight has a keyword to find. A tap on a row
 * hands that row's Chapter to the listener, if one is set.
 */
package app.course.list;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Chapter;

import java.util.List;

public class ChapterSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<Chapter> chapters;
    private String keyword;
    private OnChapterClickListener listener;

    public ChapterSearchAdapter(Context context, List<Chapter> chapters) {
        this.context = context;
        this.chapters = chapters;
    }

    public void setKeyword(String keyword) {
        // A null keyword is stored as an empty string.
        this.keyword = (keyword == null ? "" : keyword);
    }

    public void setListener(OnChapterClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (chapters == null) return 0;
        return chapters.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ChapterViewHolder h = (ChapterViewHolder) holder;
        // Reads from the list given to the constructor, so rows follow any change the owner makes
        // to that list.
        final Chapter chapter = chapters.get(position);
        String title = chapter.getName();

        //设置搜索关键字高亮
        SpannableString ss = new SpannableString(title);
        // Highlights only the first match. For example, title "Chapter 3 Limits" with keyword
        // "Limits" gives start 10 and len 6, so characters 10 to 16 are coloured.
        final int start = title.indexOf(keyword);
        final int len =  (keyword == null ? 0 : keyword.length());
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), start, start+len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  // 设置字体颜色

        h.getTitle().setText(ss);
        // The listener is read when the tap happens, not when the row is bound, so a listener set
        // later still receives taps.
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChapterClick(chapter);
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_subject_chapter_search, parent,false);
        return new ChapterViewHolder(itemView);
    }

    public static class ChapterViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        public ChapterViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvTitle);
        }

        private TextView getTitle() {
            return title;
        }
    }


    public interface OnChapterClickListener {
        void onChapterClick(Chapter chapter);
    }
}
