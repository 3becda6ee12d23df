/*
 * Supplies RecyclerView rows for knowledge search results, each showing a label and a name, with
 * keyword matches in the name coloured. onBindViewHolder attaches a click listener that passes the
 * row's Knowledge to the KnowledgeClickListener, then bindKnowledge fills in the text. Clicks are
 * dropped while no listener is set. As in the class search, a case-sensitive contains check
 * decides whether to highlight, and findMatchIndices then gives the start of every
 * case-insensitive match.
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
import android.widget.TextView;

import com.elnoren.misavio.common.model.Knowledge;
import com.elnoren.mobile.R;

import app.net.http2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

public class SearchKnowledgeAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference; the caller must notify the adapter after changing this list.
     */
    private List<Knowledge> knowledges;
    private LayoutInflater inflater;
    private Context context;
    private String keyword;

    private KnowledgeClickListener listener;

    public SearchKnowledgeAdapter(Context context, List<Knowledge> knowledges) {
        super();
        this.context = context;
        this.knowledges = knowledges;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return knowledges.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof KnowledgeViewHolder) {
            KnowledgeViewHolder viewHolder = (KnowledgeViewHolder) holder;
            final Knowledge knowledge = knowledges.get(position);
            // Made fresh on each bind so a recycled row passes on the Knowledge it now shows.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onKnowledgeClick(knowledge);
                    }
                }
            });
            bindKnowledge(viewHolder, knowledge);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_search_knowledge, parent, false);
        return new KnowledgeViewHolder(view);
    }

    /**
     * The label and name are always shown, the name with colour spans if a keyword is set and
     * occurs verbatim in it.
     */
    private void bindKnowledge(KnowledgeViewHolder viewHolder, Knowledge knowledge) {
        String name = knowledge.name;
        SpannableString sp = new SpannableString(name);
        viewHolder.labelView.setText(knowledge.label);
        viewHolder.labelView.setVisibility(View.VISIBLE);

        if (!StringUtils3.isEmpty(keyword)) {
            // Name "Java java" with keyword "java" gets spans at 0 and 5, while name "JAVA" with
            // the same keyword stays plain, because contains here is case-sensitive.
            if (name.contains(keyword)) {
                sp = highlightKeyword(name, keyword, sp);
                viewHolder.contentView.setText(sp);
            } else {
                viewHolder.contentView.setText(name);
            }
        } else {
            viewHolder.contentView.setText(name);
        }
    }

    private SpannableString highlightKeyword(String orgin, String keyword, SpannableString sp) {
        // A null name is scanned as empty, which gives no matches.
        String temp = orgin == null ? "" : orgin;
        if (StringUtils3.isEmpty(keyword))
            return sp;
        List<Integer> indexes = findMatchIndices(temp, keyword, 0,
                new ArrayList<Integer>());

        // Each span covers the keyword's length from its match start, in the same fixed colour as
        // the class search; overlapping matches such as "aa" in "aaa" give spans [0,2) and [1,3).
        for (int index : indexes) {
            sp.setSpan(new ForegroundColorSpan(
                            Color.parseColor("#FF0099FF")), index, index + keyword.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sp;
    }

    /**
     * Collects the start indices of key in s, recursively, ignoring case.
     * The search resumes one character past each hit, so "abab" with "ab" yields [0, 2].
     */
    public static List<Integer> findMatchIndices(String s, String key, int start,
                                                 List<Integer> indices) {
        key = key.toUpperCase();
        String upper = s.toUpperCase();
        int index = upper.indexOf(key, start);
        if (index >= 0) {
            indices.add(index);
        }
        // Stops on a miss or on a hit at the last character; otherwise the search resumes one past
        // the hit on the upper-cased string.
        if (index < 0 || index == s.length() - 1) {
            return indices;
        } else {
            return findMatchIndices(upper, key, index + 1, indices);
        }
    }

    /**
     * Takes effect only for rows bound after the call.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setListener(KnowledgeClickListener listener) {
        this.listener = listener;
    }

    public class KnowledgeViewHolder extends RecyclerView.ViewHolder {

        TextView labelView;
        TextView contentView;
        /**
         * Holds the same view as the itemView field that RecyclerView.ViewHolder already declares.
         */
        final View itemView;

        public KnowledgeViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            labelView = itemView.findViewById(R.id.tv_label);
            contentView = itemView.findViewById(R.id.tv_content);
        }
    }

    /**
     * Called with the Knowledge of the tapped row.
     */
    public interface KnowledgeClickListener {
        void onKnowledgeClick(Knowledge knowledge);
    }
}
