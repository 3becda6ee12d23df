/*
 * Shows each course unit's name in an editable row so units can be renamed or deleted. Each field
 * starts non-focusable. A tap makes it focusable, focuses it, moves the cursor to the end and
 * opens the keyboard. Gaining focus attaches a text watcher that reports every edit through
 * onUnitRenamed; losing focus detaches it and hides the keyboard. The holder keeps the watcher
 * from its latest bind, so a rebind can detach it before new text is set.
 */
package app.clazz.manage.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import app.core.util.KeyboardUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.course.bean.CourseUnit;
import com.elnoren.mobile.course.bean.UnitCourseItem;

import java.util.List;

public class UnitEditAdapter extends RecyclerView.Adapter {

    public Context context;
    public List<UnitCourseItem> units;
    public UnitEditListener listener;

    public UnitEditAdapter(Context context, List<UnitCourseItem> units) {
        this.context = context;
        this.units = units;
    }

    public UnitCourseItem getItem(int position) {
        return units.get(position);
    }

    @Override
    public int getItemCount() {
        // The list must be non-null.
        return units.size();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.teach_course_edit_unit_item, parent, false);
        return new UnitEditViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CourseUnit u = getItem(position).getUnit();
        if (holder instanceof UnitEditViewHolder){
            bindUnit((UnitEditViewHolder) holder, u, position);
        }
    }

    private void bindUnit(UnitEditViewHolder holder, CourseUnit u, int position) {
        holder.sortIcon.setVisibility(View.GONE);
        // The icon is hidden when the list holds only one unit, so the last unit can't be deleted
        // from this row.
        if (getItemCount() > 1) {
            holder.deleteIcon.setVisibility(View.VISIBLE);
        }else {
            holder.deleteIcon.setVisibility(View.GONE);
        }
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUnitSelected(u);
                }
            }
        });
        bindEditor(holder, u);
    }

    private void bindEditor(final UnitEditViewHolder holder, final CourseUnit u) {
        holder.clearIcon.setVisibility(View.GONE);
        // Detaching the previous watcher before setText keeps the new unit's name from being
        // reported as a rename of the unit the view showed before.
        if (holder.activeWatcher != null) {
            holder.labelEdit.removeTextChangedListener(holder.activeWatcher);
        }
        holder.labelEdit.setText(u.getUnitName());
        // A new watcher is made on each bind. It is removed when focus is lost or when the view
        // is rebound to another unit.
        final TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.onUnitRenamed(s.toString(), u);
                }
            }
        };
        // Stored so the next bind of this holder can detach it.
        holder.activeWatcher = watcher;
        holder.clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the field is focused the watcher is attached, so clearing reports an empty
                // name to onUnitRenamed.
                holder.labelEdit.setText("");
            }
        });
        // Keeps the field non-focusable until tapped, so the first tap reaches the click listener,
        // which then enables focus.
        holder.labelEdit.setFocusable(false);
        holder.labelEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.labelEdit.setFocusable(true);
                holder.labelEdit.setFocusableInTouchMode(true);
                holder.labelEdit.requestFocus();
                holder.labelEdit.setSelection(holder.labelEdit.length());
                KeyboardUtils.showSoftInput(holder.labelEdit);
            }
        });
        // Replaced on each bind, so it always adds and removes the watcher made in this bind.
        holder.labelEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    holder.labelEdit.addTextChangedListener(watcher);
                    holder.clearIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.labelEdit.removeTextChangedListener(watcher);
                    holder.clearIcon.setVisibility(View.GONE);
                    KeyboardUtils.hideSoftInput(holder.labelEdit);
                }
            }
        });
    }

    public void setListener(UnitEditListener listener) {
        this.listener = listener;
    }

    public interface UnitEditListener {
        void onUnitSelected(CourseUnit unit);

        void onUnitRenamed(String name, CourseUnit unit);
    }

    public class UnitEditViewHolder extends RecyclerView.ViewHolder {
        public EditText labelEdit;
        public ImageView deleteIcon;
        public ImageView sortIcon;
        public ImageView clearIcon;
        /**
         * Holds the watcher from this holder's latest bind, or null before the first bind.
         */
        TextWatcher activeWatcher;

        public UnitEditViewHolder(View itemView) {
            super(itemView);
            labelEdit = itemView.findViewById(R.id.tv_label);
            deleteIcon = itemView.findViewById(R.id.iv_delete);
            sortIcon = itemView.findViewById(R.id.iv_sort);
            clearIcon = itemView.findViewById(R.id.iv_clear);
        }
    }
}
