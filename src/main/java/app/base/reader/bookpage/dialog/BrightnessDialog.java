/*
 * Shows a single seek bar from 0 to MAX as the dialog's content and passes the user's moves to one
 * listener. setBrightness positions the bar without notifying it, because changes made in code
 * arrive with fromUser false.
 */
package app.base.reader.bookpage.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.SeekBar;

/**
 * The reader's brightness slider (0..255). Every move tells the listener the new value.
 */
public class BrightnessDialog extends Dialog {

    public interface OnBrightnessChangeListener {
        void onBrightnessChanged(int progress);
    }

    public static final int MAX = 255;

    private final SeekBar seekBar;
    private OnBrightnessChangeListener listener;

    public BrightnessDialog(Context context) {
        super(context);
        seekBar = new SeekBar(context);
        seekBar.setMax(MAX);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only the user's drags reach the listener, so a value set in code never echoes
                // back; with no listener set, moves are dropped.
                if (fromUser && listener != null) {
                    listener.onBrightnessChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        setContentView(seekBar);
    }

    /** A negative brightness (none stored) shows the middle of the range. */
    public void setBrightness(int brightness) {
        // Values above MAX are clamped, so 300 shows 255, and -1 shows 127, which is 255 / 2 in
        // integer division.
        seekBar.setProgress(brightness < 0 ? MAX / 2 : Math.min(brightness, MAX));
    }

    public void setOnBrightnessChangeListener(OnBrightnessChangeListener listener) {
        this.listener = listener;
    }
}
