/*
 * setup builds the whole view. It copies the given values into the dialog's own ratio, then adds a
 * flexible close area and a dark panel holding five label and SeekBar pairs. Each user slider move
 * writes into that ratio or into position, then reports both to the listener. setup has to run
 * before the view is shown, because it creates the panel that addSlider fills.
 */
package app.live.player;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.live.LiveBeautyRatio;

/**
 * Beauty panel of a live push, shown in a popup: the effect (0 smoothing, 1..13 special effects)
 * and the smoothing, whitening, ruddiness and effect strengths. Each change reports the ratios and
 * the effect position; the close row (id close) is wired by the streamer.
 */
public class BeautyDialog extends LinearLayout {

    /**
     * Each call passes the same ratio object, changed in place, so a listener that keeps the
     * values must copy them.
     */
    public interface OnBeautyChangeListener {
        void onBeautyChanged(LiveBeautyRatio beautyRatio, int position);
    }

    /**
     * The effect slider's maximum is EFFECT_COUNT - 1, giving positions 0 to 13.
     */
    public static final int EFFECT_COUNT = 14;

    /**
     * Its own object: setup copies the four fields, so slider moves do not change the caller's
     * ratio unless the listener applies them.
     */
    public final LiveBeautyRatio ratio = new LiveBeautyRatio();
    /**
     * The selected effect, 0 to 13, as set by the effect slider.
     */
    public int position;
    public OnBeautyChangeListener listener;
    public LinearLayout panel;

    public BeautyDialog(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setOnBeautyChangeListener(OnBeautyChangeListener listener) {
        this.listener = listener;
    }

    public void setup(boolean landscape, LiveBeautyRatio current, int currentPosition) {
        ratio.grindRatio = current.grindRatio;
        ratio.whiteRatio = current.whiteRatio;
        ratio.ruddyRatio = current.ruddyRatio;
        ratio.specialEffectRatio = current.specialEffectRatio;
        position = currentPosition;
        // In landscape the panel lines up at the end side; in portrait it sits at the bottom.
        setGravity(landscape ? Gravity.END : Gravity.BOTTOM);

        LinearLayout closeLayout = new LinearLayout(getContext());
        closeLayout.setId(R.id.close);
        // Zero height with weight 1 makes the close area take all space the panel leaves, so a
        // touch outside the panel lands on it.
        addView(closeLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        RelativeLayout makeup = new RelativeLayout(getContext());
        makeup.setId(R.id.rlo_makeup);
        makeup.setBackgroundColor(0xCC000000);
        panel = new LinearLayout(getContext());
        panel.setOrientation(VERTICAL);
        makeup.addView(panel);
        // In landscape the panel is half the screen width, for example 1080 of 2160 pixels; in
        // portrait it fills the width.
        addView(makeup, new LayoutParams(landscape ? getResources().getDisplayMetrics().widthPixels / 2
                : ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The effect slider shows position directly; the other sliders show ratio * 100 truncated,
        // so 0.357 appears as 35.
        addSlider(R.string.live_beauty_effect, EFFECT_COUNT - 1, position, 0);
        addSlider(R.string.live_beauty_grind, 100, (int) (ratio.grindRatio * 100), 1);
        addSlider(R.string.live_beauty_white, 100, (int) (ratio.whiteRatio * 100), 2);
        addSlider(R.string.live_beauty_ruddy, 100, (int) (ratio.ruddyRatio * 100), 3);
        addSlider(R.string.live_beauty_intensity, 100, (int) (ratio.specialEffectRatio * 100), 4);
    }

    /**
     * which picks the field a move writes: 0 position, 1 smoothing, 2 whitening, 3 ruddiness, and
     * any other value the effect strength.
     */
    private void addSlider(int label, int max, int value, final int which) {
        TextView labelView = new TextView(getContext());
        labelView.setText(label);
        labelView.setTextColor(0xFFFFFFFF);
        panel.addView(labelView);
        SeekBar seekBar = new SeekBar(getContext());
        seekBar.setMax(max);
        seekBar.setProgress(value);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Progress not set by the user's touch is ignored, so only real moves are
                // reported.
                if (!fromUser) {
                    return;
                }
                // Maps 0 to 100 onto 0.0 to 1.0, for example 35 to 0.35; the effect slider does
                // not use this value.
                float value = progress / 100f;
                switch (which) {
                    case 0:
                        // The effect slider stores its raw step, not a fraction.
                        position = progress;
                        break;
                    case 1:
                        ratio.grindRatio = value;
                        break;
                    case 2:
                        ratio.whiteRatio = value;
                        break;
                    case 3:
                        ratio.ruddyRatio = value;
                        break;
                    default:
                        ratio.specialEffectRatio = value;
                }
                if (listener != null) {
                    // Every change reports the full ratio together with the position, not only the
                    // field that moved.
                    listener.onBeautyChanged(ratio, position);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        // The panel lists the pairs in the order setup calls addSlider, each label above its bar.
        panel.addView(seekBar);
    }
}
