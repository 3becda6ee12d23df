/*
 * Builds a dialog in code: a bar with cancel, a centered title and confirm sits above a WheelView
 * of the builder's items, and the window is stretched to full width at the bottom of the screen.
 * The selected index is held in this object and taken from the wheel only when confirm is pressed;
 * cancel leaves it as it was.
 */
package app.core.study.main.branch;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.pickerview.lib.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * A bottom dialog to pick one of a list of durations on a wheel; the confirm button reports the
 * pick (read it with getSelectedIndex) and closes the dialog. Made with a Builder.
 */
public class TimePickerDialog {

    private final Dialog dialog;
    private final WheelView wheel;
    /**
     * Index of the last confirmed pick or of the last one set; it does not follow the wheel while
     * the wheel scrolls.
     */
    private int selectedIndex;

    private TimePickerDialog(final Builder b) {
        Context context = b.context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // 14dp in pixels for the current screen, for example 28 at a density of 2.0; used as the
        // padding of both buttons.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = new TextView(context);
        cancel.setText(android.R.string.cancel);
        cancel.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(context);
        title.setText(b.title);
        title.setGravity(Gravity.CENTER);
        TextView confirm = new TextView(context);
        confirm.setText(android.R.string.ok);
        confirm.setTextColor(0xFF0099FF);
        confirm.setPadding(pad, pad, pad, pad);
        bar.addView(cancel);
        // Width 0 with weight 1 gives the title all the width the buttons leave, keeping cancel at
        // the left edge and confirm at the right.
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(confirm);
        root.addView(bar);

        wheel = new WheelView(context);
        wheel.setOffset(2);
        wheel.setItems(b.items);
        root.addView(wheel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Runs after the wheel exists and has its items, since setSelectedIndex also moves the
        // wheel.
        setSelectedIndex(b.selectedIndex);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wheel is read before dismissing and before the listener runs, so the
                // listener can call getSelectedIndex and get the new pick.
                selectedIndex = wheel.getSeletedIndex();
                dialog.dismiss();
                if (b.confirmListener != null) {
                    b.confirmListener.onClick(v);
                }
            }
        });
        dialog.setContentView(root);
        // Layout and gravity are set after setContentView; a null window leaves the dialog at its
        // default size and position.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    /** The index confirmed last (or the one set). */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        // Negative indexes become 0, so -1 selects the first item; indexes past the last item are
        // passed to the wheel unchanged.
        selectedIndex = Math.max(0, index);
        wheel.setSeletion(selectedIndex);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public static class Builder {
        final Context context;
        String title;
        /**
         * Defaults to an empty list, as setItems does for null; selectedIndex defaults to 0.
         */
        List<String> items = new ArrayList<>();
        int selectedIndex;
        /**
         * Optional; the view passed to it is the confirm button.
         */
        View.OnClickListener confirmListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setItems(List<String> items) {
            this.items = items == null ? new ArrayList<String>() : items;
            return this;
        }

        public Builder setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            return this;
        }

        public Builder setOnConfirmListener(View.OnClickListener listener) {
            this.confirmListener = listener;
            return this;
        }

        public TimePickerDialog build() {
            return new TimePickerDialog(this);
        }
    }
}
