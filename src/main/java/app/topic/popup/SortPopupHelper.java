/*
 * Builds a sort menu in code as a vertical list of text rows inside a focusable popup.
 * createPopupWindow fills the rows array that setCheckedSortField recolours, so marking a row only
 * works once a popup exists. A tap closes the popup, marks the tapped row and hands its index and
 * matching VALUES entry to the listener.
 */
package app.topic.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The sort menu of the group list (GroupListFragment2): one row per way of sorting, the checked
 * one marked; a pick closes the menu and reports the row's index and the value the list request
 * sends for it.
 */
public class SortPopupHelper {

    /** Row labels, and per row the value sent with the list request (4 is the list's default). */
    private static final int[] LABELS = {R.string.group_sort_default, R.string.group_sort_members,
            R.string.group_sort_topics, R.string.group_sort_newest};
    /**
     * Lines up with LABELS by index; both must keep the same length, since rows is sized from
     * LABELS and a click reads VALUES[index].
     */
    private static final int[] VALUES = {4, 1, 2, 3};

    public final Activity activity;
    public OnSortSelectedListener listener;
    /**
     * Replaced row by row on every createPopupWindow call, so it holds the rows of the latest
     * popup only.
     */
    public TextView[] rows = new TextView[LABELS.length];

    public SortPopupHelper(Activity activity) {
        this.activity = activity;
    }

    public void setOnSortSelectedListener(OnSortSelectedListener listener) {
        this.listener = listener;
    }

    public PopupWindow createPopupWindow(int checkedField) {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        // 12dp in pixels; at density 2 this gives 24px above and below each row and 48px at its
        // sides.
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        final PopupWindow popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        for (int i = 0; i < LABELS.length; i++) {
            final int index = i;
            TextView row = new TextView(activity);
            row.setText(LABELS[i]);
            row.setTextSize(15);
            row.setPadding(padding * 2, padding, padding * 2, padding);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    // Example: tapping the first row reports (0, 4) to the listener, the third row
                    // (2, 2).
                    setCheckedSortField(index);
                    if (listener != null) {
                        listener.onSortSelected(index, VALUES[index]);
                    }
                }
            });
            rows[i] = row;
            content.addView(row);
        }
        // With a background set and outside touch enabled, a touch outside the menu closes it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        setCheckedSortField(checkedField);
        return popupWindow;
    }

    /**
     * The row whose index equals field turns blue and the rest dark grey; a field outside 0 to 3,
     * such as -1, leaves no row marked.
     */
    public void setCheckedSortField(int field) {
        for (int i = 0; i < rows.length; i++) {
            if (rows[i] != null) {
                rows[i].setTextColor(i == field ? 0xFF0099FF : 0xFF333333);
            }
        }
    }

    public interface OnSortSelectedListener {
        void onSortSelected(int sortOrder, int selectedSize);
    }
}
