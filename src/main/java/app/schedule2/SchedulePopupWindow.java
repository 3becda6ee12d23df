/*
 * Builds one centred text row for each entry of SORT_NAMES inside a white full-width popup, and
 * tells the listener the index of the row tapped, which is the sort flag.
 */
package app.schedule2;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The orders of the to-do list, opened under the title: own order (0), by time (1), by when made
 * (2), by priority (3), by label (4).
 */
public class SchedulePopupWindow extends PopupWindow {

    public interface SortListener {
        void onSortChanged(int sortFlag);
    }

    /**
     * The index of each name is the sort flag sent, so reordering the array changes what each flag
     * means to the listener.
     */
    public static final String[] SORT_NAMES = {"默认排序", "按时间排序", "按创建时间排序", "按优先级排序", "按标签分组"};

    private SortListener sortListener;

    public SchedulePopupWindow(Activity activity) {
        super(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // Converts 14 dp to pixels; at density 3 this gives 42 px of padding on each side.
        int padding = (int) (14 * activity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < SORT_NAMES.length; i++) {
            // A final copy on each pass gives each row's listener its own index.
            final int flag = i;
            TextView item = new TextView(activity);
            item.setText(SORT_NAMES[i]);
            item.setTextSize(15);
            item.setTextColor(Color.parseColor("#333333"));
            item.setGravity(Gravity.CENTER);
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap does not close the popup; that is left to the listener or to a touch
                    // outside.
                    if (sortListener != null) {
                        sortListener.onSortChanged(flag);
                    }
                }
            });
            layout.addView(item);
        }
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // With a background set, setOutsideTouchable lets a touch outside close the popup.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setOnSortListener(SortListener sortListener) {
        this.sortListener = sortListener;
    }

    public void showAsPopup(View anchor) {
        showAsDropDown(anchor);
    }
}
