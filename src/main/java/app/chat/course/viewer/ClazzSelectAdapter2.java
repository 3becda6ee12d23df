/*
 * A RecyclerView adapter that shows one row per Clazz, with its name, a student-count label and a
 * checkbox. Whether a row is checked is worked out on each bind by matching the row's id against
 * selectedClazzes. A tap on a row goes to the listener with the position and the Clazz. Nothing in
 * this class changes selectedClazzes. Both lists are kept by reference, so a caller that edits
 * them must call a notify method before the rows are drawn again.
 */
package app.chat.course.viewer;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.mobile.R;

import java.util.List;

/**
 * The fields are public and set through the constructor and setters. The class adds no view types,
 * so every row uses the same holder.
 */
public class ClazzSelectAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public List<Clazz> clazzList;
    public List<Clazz> selectedClazzes;
    public OnClazzClickListener itemClickListener;
    public boolean multiSelect;

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of a NullPointerException.
        return clazzList == null ? 0 : clazzList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ClazzViewHolder viewHolder = (ClazzViewHolder) holder;
        final Clazz clazz = clazzList.get(position);
        viewHolder.nameView.setText(clazz.name);
        // The label is the string resource followed directly by the count, so a count of 12 shows
        // as the tag text with 12 appended and no separator.
        viewHolder.contentView.setText(context.getResources().getString(R.string.course_teacher_tag_student) + clazz.studentcount);
        // The checked state is set on every bind because recycled holders keep the checkbox state
        // of whatever row they last showed.
        boolean isSelect = isSelected(clazz);
        viewHolder.checkBox.setChecked(isSelect);

        // A new listener is attached on each bind, and it holds the position and Clazz of that
        // bind.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, clazz);
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_select_clazz, null);
        return new ClazzViewHolder(view);
    }

    private boolean isSelected(Clazz clazz) {
        // A null selection list means no row is checked.
        if (selectedClazzes == null) {
            return false;
        }
        for (Clazz clazz1 : selectedClazzes) {
            // Matching is by id and not by object identity, so a different Clazz instance with the
            // same id still counts as selected.
            if (clazz1.id.equals(clazz.id)) {
                return true;
            }
        }
        return false;
    }

    public class ClazzViewHolder extends RecyclerView.ViewHolder {

        public CheckBox checkBox;
        public TextView nameView;
        public TextView contentView;

        /**
         * The three child views are looked up once here, so binding does no findViewById calls.
         */
        public ClazzViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.cbSelected);
            nameView = (TextView) itemView.findViewById(R.id.tvName);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }


    public ClazzSelectAdapter2(Context context, List<Clazz> clazzList, List<Clazz> selectedClazzes) {
        this.context = context;
        this.clazzList = clazzList;
        this.selectedClazzes = selectedClazzes;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setItemClickListener(OnClazzClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnClazzClickListener {
        void onItemClick(int position, Clazz clazz);
    }
}
