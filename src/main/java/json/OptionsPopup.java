/*
 * Each show call builds a new white vertical layout inside a focusable, full-width PopupWindow
 * placed at the bottom of the anchor's window. The layout holds an optional grey title and then a
 * ListView of the options. The selected flag is reset on every show and separates the two endings.
 * An item click sets it before dismissing, so the dismiss listener stays quiet. Any other
 * dismissal, such as a touch outside, leaves it clear and yields onCancel. The popup field holds
 * only the latest window.
 */
package json;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * A list of options shown from the bottom of the screen, with an optional title: a tapped option
 * reaches onOptionSelected, closing the list any other way reaches onCancel.
 */
public class OptionsPopup {

    public interface OptionsListener {
        void onOptionSelected(String option);

        void onCancel();
    }

    private PopupWindow popup;
    private boolean selected;

    public void show(Activity activity, View anchor, final List<String> options, String title,
                     final OptionsListener listener) {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xFFFFFFFF);
        // 12 dp converted to pixels, e.g. 36 at density 3.0.
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(activity);
            titleView.setText(title);
            titleView.setTextColor(0xFF888888);
            titleView.setPadding(pad, pad, pad, pad);
            content.addView(titleView);
        }
        ListView listView = new ListView(activity);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, options));
        content.addView(listView);
        popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(true);
        selected = false;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set before dismiss because the dismiss listener checks it, which keeps a
                // selection from also being reported as onCancel.
                selected = true;
                popup.dismiss();
                if (listener != null) {
                    // The adapter shows this same list, so the clicked position indexes straight
                    // into it.
                    listener.onOptionSelected(options.get(position));
                }
            }
        });
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (!selected && listener != null) {
                    listener.onCancel();
                }
            }
        });
        popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }
}
