/*
 * Binds a list of resources to rows, each with a check box and a drag handle that shows only in
 * edit mode. Selection is not stored here: every bind asks the host's AdapterCallback whether the
 * resource is selected. Every check change and every touch-down on the handle is reported back to
 * it, so the host owns both the selection set and the drag. The resource list is held by
 * reference, so changes the host makes to it show once the host notifies the adapter.
 */
package com.elnoren.mobile.course.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;

import java.util.List;

/**
 * Batch edit of a course's resource library: a check box per resource and, in edit mode, a drag
 * handle to reorder. The host keeps the selection and starts the drag (AdapterCallback).
 */
public class TeacherResourcesEditAdapter extends RecyclerView.Adapter<TeacherResourcesEditAdapter.ItemState> {

    /**
     * Every call site checks for a null callback, so with none set the check boxes start unchecked
     * and taps and drags do nothing.
     */
    public interface AdapterCallback {
        boolean isSelected(Resource resource);

        void onSelectChanged(boolean isChecked, Resource data);

        void onStartDrag(ItemState state);
    }

    private final Context context;
    /**
     * Held by reference and may be null, which counts as an empty list.
     */
    private final List<Resource> resources;
    private AdapterCallback callback;
    private boolean editMode;

    public TeacherResourcesEditAdapter(Context context, List<Resource> resources) {
        this.context = context;
        this.resources = resources;
    }

    public void setAdapterCallback(AdapterCallback callback) {
        this.callback = callback;
    }

    /**
     * Only read in onBindViewHolder, so rows already on screen keep their handle visibility until
     * they are bound again.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public Resource getItem(int position) {
        // Returns null for a null list or an out-of-range position, e.g. position 3 of a 3-item
        // list; nameOf and the callbacks then receive null.
        return resources != null && position >= 0 && position < resources.size() ? resources.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return resources == null ? 0 : resources.size();
    }

    /** The shown name: the data name, else the key. */
    public static String nameOf(Resource r) {
        if (r == null) {
            return "";
        }
        return !TextUtils.isEmpty(r.getDataName()) ? r.getDataName() : (r.getKey() == null ? "" : r.getKey());
    }

    @NonNull
    @Override
    public ItemState onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemState(LayoutInflater.from(context).inflate(R.layout.item_teacher_resource_edit, parent, false));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull final ItemState holder, int position) {
        final Resource resource = getItem(position);
        holder.nameView.setText(nameOf(resource));
        // The old listener is dropped first because a recycled holder still carries the listener
        // of its previous resource, and setChecked below would otherwise report a change for that
        // resource.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(callback != null && callback.isSelected(resource));
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (callback != null) {
                    callback.onSelectChanged(isChecked, resource);
                }
            }
        });
        holder.dragView.setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.dragView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the touch-down starts the drag; returning false leaves the event
                // unconsumed, so the view's own touch handling still runs.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && callback != null) {
                    callback.onStartDrag(holder);
                }
                return false;
            }
        });
    }

    /** One row; handed to the host as the thing to drag. */
    public static class ItemState extends RecyclerView.ViewHolder {
        /**
         * Looked up by id once per holder, so binds need no lookups.
         */
        final CheckBox checkBox;
        final TextView nameView;
        final ImageView dragView;

        ItemState(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cb_resource_selected);
            nameView = itemView.findViewById(R.id.tv_resource_name);
            dragView = itemView.findViewById(R.id.iv_resource_drag);
        }
    }
}
