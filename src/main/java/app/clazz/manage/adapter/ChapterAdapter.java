/*
 * Shows a flat list of Knowledge entries as a two-level outline: entries with layer 1 become
 * chapter rows and every other layer becomes a sub row, each with its own layout and holder.
 * getItemViewType and onBindViewHolder both branch on the same layer test, so the holder cast in
 * binding always matches the layout made for that position. Display mode, add button, edit mode
 * and level are plain fields read during binding, and their setters do not notify the adapter, so
 * a change shows only on rows bound afterwards. Touches on sort handles and taps on add icons are
 * reported through one ChapterListener.
 */
package app.clazz.manage.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.misavio.common.model.Knowledge;
import com.elnoren.mobile.R;

import java.util.ArrayList;

public class ChapterAdapter extends RecyclerView.Adapter {


    private static final int TYPE_CHAPTER = 0x0000;
    private static final int TYPE_SUB = 0x0001;
    private Context context;
    private ArrayList<Knowledge> knowledges;
    private boolean editMode = false; //编辑排序的模式
    private boolean showAddButton;
    private ChapterListener listener;
    /**
     * Null, empty or "Number" shows each row's label as its index; "Dot" blanks the index.
     */
    private String displayMode;
    /**
     * Chapter rows show their sort handle only when this is 1 and edit mode is on; sub rows ignore
     * it.
     */
    private int viewLevel = 0;

    public void setEditable(boolean isEdit) {
        editMode = isEdit;
    }

    public void setLevel(int level) {
        viewLevel = level;
    }

    /**
     * Returns null only when there is no list, in which case getItemCount is 0 and RecyclerView
     * never asks for a position.
     */
    public Knowledge getItem(int position) {
        if (knowledges != null)
            return knowledges.get(position);
        return null;
    }

    public ChapterAdapter(Context context, ArrayList<Knowledge> knowledges) {
        this.context = context;
        this.knowledges = knowledges;
    }

    @Override
    public int getItemCount() {
        if (knowledges != null)
            return knowledges.size();
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Layer 1 maps to a chapter row; any other value, such as 2 or 3, maps to a sub row.
        int layer = getItem(position).layer;
        if (layer == 1)
            return TYPE_CHAPTER;
        return TYPE_SUB;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        Knowledge knowledge = getItem(position);
        // Uses the same layer test as getItemViewType, so a layer-1 position always arrives with a
        // NodeHolder and the casts hold.
        if (knowledge.layer == 1) {
            bindChapterNode(position, knowledge, (NodeHolder) viewHolder);
        } else {
            bindSubNode(position, knowledge, (SubNodeHolder) viewHolder);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        if (viewType == TYPE_CHAPTER) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_chapter_node, null);
            return new NodeHolder(itemView);
        }
        if (viewType == TYPE_SUB){
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_chapter_sub, null);
            return new SubNodeHolder(itemView);
        }
        return null;
    }

    private void bindSubNode(int position, Knowledge knowledge, final SubNodeHolder holder) {

        if (knowledge.jobcount > 0) {

            // Single digits get a leading space so they line up with two-digit counts: 5 shows as
            // " 5", 12 as "12".
            if (knowledge.jobcount <= 9) {
                holder.iconView.setText(" "+knowledge.jobcount);
            } else {
                holder.iconView.setText(knowledge.jobcount+"");
            }
            holder.iconView.setBackgroundResource(R.drawable.yellownode);
        } else {
            // With no jobs the badge turns white and its text is cleared, so a recycled view keeps
            // no old count.
            holder.iconView.setBackgroundResource(R.drawable.whitenode);
            holder.iconView.setText("");
        }

        holder.titleView.setText(knowledge.name);

        if (!TextUtils.isEmpty(displayMode) && !TextUtils.equals(getDisplayMode(), "Number")) {
            if (TextUtils.equals(displayMode, "Dot")) {
                holder.indexView.setText("");
            }
        } else {
            holder.indexView.setText(knowledge.label);
        }

        if (editMode) {
            holder.sortIcon.setVisibility(View.VISIBLE);
            // The listener is replaced on every bind; it fires onStartDrag on ACTION_DOWN and
            // returns true so the handle consumes the whole gesture.
            holder.sortIcon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN && listener != null)
                        listener.onStartDrag(holder);
                    return true;
                }
            });
        } else {
            holder.sortIcon.setVisibility(View.GONE);
        }
    }

    public String getDisplayMode() {
        return displayMode;
    }

    private void bindChapterNode(int position, final Knowledge knowledge, final NodeHolder holder) {
        holder.titleView.setText(knowledge.name);

        if (!TextUtils.isEmpty(displayMode) && !TextUtils.equals(getDisplayMode(), "Number")) {
            if (TextUtils.equals(displayMode, "Dot")) {
                holder.indexView.setText("");
            }
        } else {
            // A one-character label gets a leading space, so label "3" shows as " 3" while "12"
            // shows unchanged.
            if (knowledge.label.length() == 1)
                holder.indexView.setText(" " + knowledge.label);
            else
                holder.indexView.setText(knowledge.label);
        }

        if (showAddButton) {
            // The click handler captures this bind's knowledge, so a recycled row reports the
            // entry it now shows.
            holder.addIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddClick(knowledge);
                    }
                }
            });
            holder.addIcon.setVisibility(View.VISIBLE);
        } else holder.addIcon.setVisibility(View.GONE);

        // Unlike sub rows, chapter rows need both edit mode and viewLevel 1 before the drag handle
        // appears.
        if (editMode  && viewLevel == 1){  //编辑排序
            holder.sortIcon.setVisibility(View.VISIBLE);
            holder.sortIcon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN && listener != null)
                        listener.onStartDrag(holder);
                    return true;
                }
            });
        } else {
            holder.sortIcon.setVisibility(View.GONE);
        }
    }

    public class NodeHolder extends RecyclerView.ViewHolder {

        TextView indexView;
        TextView titleView;
        AppCompatImageView addIcon;
        AppCompatImageView sortIcon;

        public NodeHolder(View itemView) {
            super(itemView);
            indexView = itemView.findViewById(R.id.tv_node_index);
            titleView = itemView.findViewById(R.id.tv_node_title);
            addIcon = itemView.findViewById(R.id.iv_add);
            sortIcon = itemView.findViewById(R.id.iv_sort);
        }
    }

    public class SubNodeHolder extends RecyclerView.ViewHolder {

        AppCompatTextView iconView;
        AppCompatTextView indexView;
        AppCompatTextView titleView;
        AppCompatImageView sortIcon;

        public SubNodeHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.tv_icon);
            indexView = itemView.findViewById(R.id.tv_index);
            titleView = itemView.findViewById(com.fanzhou.R.id.tv_title);
            sortIcon = itemView.findViewById(R.id.iv_sort);
        }
    }


    /**
     * Callbacks for drag starts from sort handles and taps on a chapter's add icon; the listener
     * may be absent, as every call checks it for null first.
     */
    public interface ChapterListener {
        void onStartDrag(RecyclerView.ViewHolder holder);

        void onAddClick(Knowledge knowledge);
    }

    public void setListener(ChapterListener listener) {
        this.listener = listener;
    }

    public void setShowAddButton(boolean showAddButton) {
        this.showAddButton = showAddButton;
    }

    public void setDisplayMode(String displayMode) {
        this.displayMode = displayMode;
    }
}
