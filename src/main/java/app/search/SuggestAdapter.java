/*
 * Lists suggested words, colors the first occurrence of the current keyword in each, and reports a
 * tapped word to its listener. setWords copies the given words into the adapter's own list and
 * refreshes it. setKeyword only stores the text, which takes effect from the next bind.
 */
package app.search;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索自动提示
 */
public class SuggestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public List<String> words;
    public String keyword;
    public OnWordClickListener listener;

    public SuggestAdapter(Context context) {
        this.context = context;
        this.words = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return words == null ? 0 : words.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        WordViewHolder wordViewHolder = (WordViewHolder) holder;
        String word = words.get(position);
        // Only the first occurrence is colored: for the word "android studio" and keyword
        // "studio", the index is 8 and the span covers 8 to 14. A word that does not contain the
        // keyword is shown plain.
        int index = word.indexOf(keyword);
        SpannableString spannableString = new SpannableString(word);
        if (index >= 0) {
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")),
                    index, index + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        wordViewHolder.wordView.setText(spannableString);
        // The listener field is read when the row is clicked, so a listener set after binding is
        // still used.
        wordViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onWordClick(word);
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.item_source_search_word_tip, parent, false);
        return new WordViewHolder(inflate);
    }

    public class WordViewHolder extends RecyclerView.ViewHolder {
        public TextView wordView;

        public WordViewHolder(View itemView) {
            super(itemView);

            wordView = itemView.findViewById(R.id.tvWord);
        }
    }

    /**
     * Copies into the existing list instead of keeping the caller's list, so later changes to the
     * caller's list do not affect the rows. Null or empty input clears the rows.
     */
    public void setWords(List<String> words) {
        this.words.clear();
        if (words != null && !words.isEmpty()) {
            this.words.addAll(words);
        }

        notifyDataSetChanged();
    }

    /**
     * Does not notify the adapter; rows already shown keep the old highlight until they are
     * rebound, for example after setWords.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setListener(OnWordClickListener listener) {
        this.listener = listener;
    }

    public interface OnWordClickListener {
        void onWordClick(String word);
    }
}
