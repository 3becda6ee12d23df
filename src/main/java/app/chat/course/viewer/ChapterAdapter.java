/*
 * Shows a list of Knowledge entries as rows with a checkbox and a title, and keeps the check state
 * outside the adapter. Each bind asks the ChapterListener whether an entry is checked and reports
 * user toggles back through it, so the adapter holds no selection of its own. setListener must be
 * called before any row is bound. Rows for layer 1 are styled differently from rows of every other
 * layer.
 */
package app.chat.course.viewer;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnoren.misavio.common.model.Knowledge;
import com.elnoren.mobile.R;

import java.util.ArrayList;

public class ChapterAdapter extends RecyclerView.Adapter {

    public Context context;
    public ArrayList<Knowledge> items;
    public LayoutInflater inflater;
    public ChapterListener listener;

    public static class ChapterViewHolder extends RecyclerView.ViewHolder {

        public CheckBox checkBox;
        public TextView indexText;
        public TextView titleText;
        public View divider;

        public ChapterViewHolder(View itemView) {
            super(itemView);

            checkBox = itemView.findViewById(com.fanzhou.R.id.cbSelector);
            indexText = itemView.findViewById(R.id.tv_part_index);
            titleText = itemView.findViewById(R.id.tv_part_title);
            divider = itemView.findViewById(R.id.item_divider);
        }

    }

    /**
     * The inflater is built once from the given context and reused for every row. Only the list
     * reference is stored, so later changes to that list appear after a notify call.
     */
    public ChapterAdapter(Context context, ArrayList<Knowledge> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ChapterViewHolder rows.
        Knowledge item = (Knowledge) getItem(position);
        bindChapter((ChapterViewHolder)holder, item);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With a null parent, the root layout parameters from the row XML are not applied.
        View view = inflater.inflate(R.layout.course_chapter_item, null);
        return new ChapterViewHolder(view);
    }

    private void bindChapter(ChapterViewHolder holder, final Knowledge knowledge) {
        // The old listener is removed first. Otherwise setChecked below, on a recycled holder,
        // would report the new state against the entry that holder showed before.
        holder.checkBox.setOnCheckedChangeListener(null);
        // Layer 1 rows get no divider and a 17sp title in the theme title colour. Any other layer
        // gets a divider and a 16sp title in a fixed colour parsed from a hex string.
        if (knowledge.layer == 1) {
//            章节的处理
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.GONE);
            // The check state is fetched from the listener on every bind, so rows stay correct
            // after scrolling recycles them.
            boolean flag = listener.isChecked(knowledge);
            holder.checkBox.setChecked(flag);
            holder.checkBox.setButtonDrawable(com.fanzhou.R.drawable.checkbox_group_member);
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    listener.onCheckChanged(isChecked, knowledge);
                }
            });
            holder.titleText.setText(knowledge.name);
            holder.titleText.setTextSize(17.0f);
            holder.titleText.setTextColor(context.getResources().getColor(com.fanzhou.R.color.normal_title_color));
        } else {
            holder.divider.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.VISIBLE);
            boolean flag = listener.isChecked(knowledge);
            holder.checkBox.setChecked(flag);
            holder.checkBox.setButtonDrawable(com.fanzhou.R.drawable.checkbox_group_member);
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    listener.onCheckChanged(isChecked, knowledge);
                }
            });
            holder.titleText.setText(knowledge.name);
            holder.titleText.setTextSize(16.0f);
            holder.titleText.setTextColor(Color.parseColor("#808080"));
        }
    }

    public void setListener(ChapterListener listener) {
        this.listener = listener;
    }

    /**
     * Owns the selection: isChecked is queried on every bind, and onCheckChanged receives each
     * user toggle together with that row's entry.
     */
    public interface ChapterListener {
        void onCheckChanged(boolean checked, final Knowledge knowledge);
        boolean isChecked(final Knowledge knowledge);
    }
}
