/*
 * Shows the scan-history rows, each a map whose "resultInfo" entry is the book, and tracks which
 * row positions are selected in edit mode. The adapter reads the caller's list directly and never
 * removes a row itself. deleteSelected only passes positions to OnDeleteListener, which must drop
 * each row from that list and refresh the adapter.
 */
package app.common.module.scan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.fanzhou.document.SearchResultInfo;

import app.util2.ImageLoader2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Rows of the scan history (cover, title, author); in edit mode each row shows a box and taps
 * select it, and deleteSelected hands every selected row to the delete listener.
 */
public class RecordAdapter extends BaseAdapter {
    private final Context context;
    private final List<Map<String, Object>> records;
    private final int layoutRes;
    /**
     * Holds row positions, not books. They stay correct only while the list is not reordered or
     * shrunk, and leaving edit mode clears them.
     */
    private final List<Integer> selected = new ArrayList<>();
    private boolean editMode;
    private OnDeleteListener deleteListener;

    public interface OnDeleteListener {
        void onDelete(int index);
    }

    public RecordAdapter(Context context, List<Map<String, Object>> records, int layoutRes) {
        this.context = context;
        this.records = records;
        this.layoutRes = layoutRes;
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        this.deleteListener = listener;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (!editMode) {
            selected.clear();
        }
    }

    public void toggleItem(int position) {
        // Integer.valueOf makes this remove the value rather than the element at that index. A
        // selected position is unselected; any other position is added.
        if (!selected.remove(Integer.valueOf(position))) {
            selected.add(position);
        }
        notifyDataSetChanged();
    }

    /** Deletes from the last selected row up, so the indexes still to go keep their rows. */
    public void deleteSelected() {
        // With rows 1 and 3 selected, the listener gets 3 and then 1. If 1 went first, the row at
        // 3 would shift to 2.
        List<Integer> rows = new ArrayList<>(selected);
        Collections.sort(rows, Collections.reverseOrder());
        // The selection is cleared before the listener runs, so rows refreshed during the deletes
        // show no box checked. With no listener, the selection is simply dropped.
        selected.clear();
        if (deleteListener != null) {
            for (int index : rows) {
                deleteListener.onDelete(index);
            }
        }
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old views, so title, author, cover and box are all set again,
        // and nothing carries over from another book.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layoutRes, parent, false);
        SearchResultInfo info = (SearchResultInfo) records.get(position).get("resultInfo");
        ((TextView) view.findViewById(R.id.tvTitle)).setText(info.getTitle());
        ((TextView) view.findViewById(R.id.tvAuthor)).setText(info.getAuthor());
        ImageLoader2.loadImage(context, info.getCoverUrl(), (ImageView) view.findViewById(R.id.ivCover));
        CheckBox box = view.findViewById(R.id.cbSelect);
        box.setVisibility(editMode ? View.VISIBLE : View.GONE);
        box.setChecked(selected.contains(position));
        return view;
    }
}
