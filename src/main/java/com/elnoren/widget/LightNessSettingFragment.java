/*
 * Builds a row of equal-width swatches, one for each day colour plus a night label, and reports
 * each tap to the listener as a read mode and a colour. A tap is only heard if the listener has
 * been set by then; with no listener, taps do nothing.
 */
package com.elnoren.widget;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The page-colour choices of the EPUB reader's settings: day colours and night. */
public class LightNessSettingFragment extends Fragment {

    /** A page colour was picked: read mode 0 with the colour, or 1 (night). */
    public interface onColorSelectChanged {
        void onColorSelectChanged(int readMode, int currentColor);
    }

    /**
     * The order here is the order of the swatches on screen, and each entry adds one swatch.
     */
    public static final int[] DAY_COLORS = {0xFFF5F6F8, 0xFFFAF3E3, 0xFFE3EDCD};

    private onColorSelectChanged listener;

    public void setOnColorSelectChanged(onColorSelectChanged listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout row = new LinearLayout(getContext());
        for (final int color : DAY_COLORS) {
            View swatch = new View(getContext());
            swatch.setBackgroundColor(color);
            // Each day swatch reports mode 0 with its own colour, e.g. the second reports (0,
            // 0xFFFAF3E3).
            swatch.setOnClickListener(v -> select(0, color));
            // Zero width with weight 1 splits the row equally, and the height of 80 is in pixels.
            row.addView(swatch, new LinearLayout.LayoutParams(0, 80, 1));
        }
        TextView night = new TextView(getContext());
        night.setText("夜间");
        // Night reports mode 1 with the same fixed colour the EPUB bars use for night mode.
        night.setOnClickListener(v -> select(1, 0xFF2B2B2B));
        row.addView(night, new LinearLayout.LayoutParams(0, 80, 1));
        return row;
    }

    private void select(int readMode, int color) {
        if (listener != null) {
            listener.onColorSelectChanged(readMode, color);
        }
    }
}
