/*
 * A PopupWindow built in code: a white vertical LinearLayout holds two centred text rows, and each
 * row calls its own method of the listener. The window spans the screen width and is as tall as
 * its two rows; where it appears is set by the caller's show call. Neither row closes the window,
 * so the listener's methods must dismiss it when that is wanted.
 */
package lib.app.reminder.widget;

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
 * A menu of two actions that opens at the bottom of the screen (e.g. forward / save a picture).
 */
public class FileUtils2 extends PopupWindow {

    public interface OnPopupItemClickListener {
        void onPopupFirstItemClick();

        void onPopupSecondItemClick();
    }

    public FileUtils2(Activity activity, final OnPopupItemClickListener listener, String firstText, String secondText) {
        // The activity is the popup's context; the layout and both rows are made from it too.
        super(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.addView(item(activity, firstText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called directly, so it must not be null.
                listener.onPopupFirstItemClick();
            }
        }));
        layout.addView(item(activity, secondText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPopupSecondItemClick();
            }
        }));
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background, together with focusable and outside-touchable, lets a touch
        // outside or the back key dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    private static TextView item(Activity activity, String text, View.OnClickListener listener) {
        TextView view = new TextView(activity);
        view.setText(text);
        // With one argument the size is in scaled pixels (sp), so it follows the user's font
        // scale.
        view.setTextSize(16);
        view.setTextColor(Color.parseColor("#333333"));
        view.setGravity(Gravity.CENTER);
        // 14 dp turned into pixels by the screen density, e.g. 42 px at density 3.0; the cast
        // drops any fraction.
        int padding = (int) (14 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setOnClickListener(listener);
        return view;
    }
}
