/*
 * Flattens a list of MissionListData into one ListView: for each entry a header row for its
 * MissionGroup, then a row with a check box for each activity. getCount and getItem walk the
 * entries in the same order, so a position maps to a header or an attachment, and getItemViewType
 * and getView branch on which one it is. Check state is not stored here; getView asks the
 * SelectionListener and reports toggles to it.
 */
package com.elnoren.mobile.misavio.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnoren.misavio.common.model.MissionGroup;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.misavio.MissionListData;

import java.util.List;

/**
 * Batch edit of a course's (or group's) activities by group: each group's header row followed by
 * its activities (chat-course attachments) with a check box. Positions are flat: group header, its
 * activities, next header... getItem returns a {@link MissionGroup} or an {@link Attachment}.
 */
public class MissionEditAdapter extends BaseAdapter {

    public interface SelectionListener {
        boolean isSelected(Attachment attachment);

        void onSelectionChanged(boolean checked, Attachment attachment);
    }

    private static final int TYPE_GROUP = 0;
    private static final int TYPE_MISSION = 1;

    private final Context context;
    private final List<MissionListData> data;
    /**
     * Stored and exposed through getStatus only; the adapter itself does not use it.
     */
    private final int status;
    private SelectionListener selectionListener;

    public MissionEditAdapter(Context context, List<MissionListData> data, int status) {
        this.context = context;
        this.data = data;
        this.status = status;
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (data != null) {
            for (MissionListData d : data) {
                // Each entry counts its header plus its activities, a null mission list counting
                // as none; entries with 2, 0 and 1 activities give 6 positions.
                count += 1 + (d.getMissionList() == null ? 0 : d.getMissionList().size());
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        if (data == null || position < 0) {
            return null;
        }
        int p = position;
        for (MissionListData d : data) {
            // With those entries, position 4 passes the first header and its 2 activities (p
            // becomes 1), the second header (p becomes 0, no activities), then returns the third
            // header; position 5 returns the third entry's first activity. Positions past the end
            // give null.
            if (p == 0) {
                return d.getMissionGroup();
            }
            p--;
            int n = d.getMissionList() == null ? 0 : d.getMissionList().size();
            if (p < n) {
                return d.getMissionList().get(p);
            }
            p -= n;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A null item, past the end or a null group, counts as a header row.
        return getItem(position) instanceof Attachment ? TYPE_MISSION : TYPE_GROUP;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        View view = convertView;
        // Both row kinds share one layout and differ only in visibility, color and text, so a
        // recycled view of either kind can be reused.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_task_edit, parent, false);
        }
        TextView nameView = view.findViewById(R.id.tv_task_edit_name);
        CheckBox checkBox = view.findViewById(R.id.cb_selector);
        view.findViewById(R.id.iv_task_edit_drag).setVisibility(item instanceof Attachment ? View.VISIBLE : View.GONE);
        // The old listener is cleared before setChecked so setting the state of a recycled row
        // does not report a change for the attachment it showed before.
        checkBox.setOnCheckedChangeListener(null);
        if (item instanceof Attachment) {
            final Attachment attachment = (Attachment) item;
            nameView.setTextColor(Color.parseColor("#333333"));
            nameView.setText(attachment.getAtt_chat_course() == null ? "" : attachment.getAtt_chat_course().getTitle());
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(selectionListener != null && selectionListener.isSelected(attachment));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (selectionListener != null) {
                        selectionListener.onSelectionChanged(isChecked, attachment);
                    }
                }
            });
        } else {
            MissionGroup group = (MissionGroup) item;
            nameView.setTextColor(Color.parseColor("#999999"));
            nameView.setText(group == null ? "" : group.getName());
            // INVISIBLE keeps the check box's space in the header row's layout while hiding it.
            checkBox.setVisibility(View.INVISIBLE);
        }
        return view;
    }
}
