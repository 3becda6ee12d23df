/*
 * Keeps its own copy of the groups and a selection key made of selectedId and selectedGroupId,
 * which the grid adapter reads on every redraw. Callers set the groups, the selection and the
 * listener; onCreate builds the grid, and refreshList redraws it only after that. Tapping an item
 * updates the selection, tells the listener and dismisses. Tapping the outer container only
 * dismisses.
 */
package app.core.mobile.note.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down of the note list's title bar: the friend groups a note list can be filtered by, the
 * selected one (by id and group id) in blue; tapping one hands it to the listener and closes.
 */
public class NoteGroupDialog extends Dialog {
    private final List<NoteGroup> groups = new ArrayList<>();
    private final Context context;
    private GroupSelectListener listener;
    private GroupAdapter adapter;
    /**
     * Together with selectedGroupId it forms the selection key. The defaults, 0 and null,
     * highlight only a group whose id is 0 and whose group id is null.
     */
    private int selectedId;
    private String selectedGroupId;

    public interface GroupSelectListener {
        void onGroupSelected(NoteGroup group);
    }

    public NoteGroupDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_note_group);
        // Tapping the background container closes the dialog without calling the listener.
        findViewById(com.fanzhou.R.id.rlcontainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        GridView gridView = (GridView) findViewById(R.id.gridView);
        adapter = new GroupAdapter();
        gridView.setAdapter(adapter);
    }

    /** The entries are copied; refreshList shows them once the dialog is created. */
    public void setGroups(List<NoteGroup> groups) {
        // Does not redraw by itself: once the dialog is created, refreshList must be called for
        // the grid to show the new entries.
        this.groups.clear();
        this.groups.addAll(groups);
    }

    /** The group with this id and, unless groupId is null, this group id; null when none. */
    public NoteGroup findGroup(int id, String groupId) {
        for (NoteGroup group : groups) {
            // A null groupId matches on id alone; otherwise both values must match. When several
            // entries share the key, the first one in list order is returned.
            if (group.getId() == id && (groupId == null || TextUtils.equals(group.getGroupId(), groupId))) {
                return group;
            }
        }
        return null;
    }

    /**
     * Like setSelectedGroupId, this changes no row color until the grid redraws.
     */
    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
    }

    public void setSelectedGroupId(String selectedGroupId) {
        this.selectedGroupId = selectedGroupId;
    }

    public void setGroupSelectListener(GroupSelectListener listener) {
        this.listener = listener;
    }

    public void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public class GroupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated with a null parent, so the layout's root parameters are not applied.
                // Recycled views are reused, and their click listener is replaced on every bind.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.popupwindow_item_dynamic, null);
            }
            TextView textView = (TextView) convertView.findViewById(com.fanzhou.R.id.tv_item);
            final NoteGroup group = groups.get(position);
            textView.setText(group.getName());
            convertView.findViewById(R.id.ll_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedId = group.getId();
                    selectedGroupId = group.getGroupId();
                    if (listener != null) {
                        listener.onGroupSelected(group);
                    }
                    // The selection is stored before the listener runs, so it is already current
                    // if the dialog is shown again.
                    dismiss();
                }
            });
            // Unlike findGroup, a null selectedGroupId here matches only groups whose group id is
            // also null.
            boolean selected = group.getId() == selectedId && TextUtils.equals(group.getGroupId(), selectedGroupId);
            textView.setTextColor(context.getResources().getColor(selected ? com.fanzhou.R.color.blue_0099ff : com.fanzhou.R.color.color_333333));
            return convertView;
        }
    }
}
