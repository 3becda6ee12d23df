/*
 * Fills an hour wheel with 24 and a minute wheel with 60 two-digit items and forwards each wheel's
 * selected index to a WheelChangeListener. Every setter that changes labels, label position or
 * text sizes rebuilds both item lists through fill, which keeps the current selections. Since item
 * i shows the number i, the index a wheel reports is the hour or minute itself.
 */
package widget.picker;

import android.util.TypedValue;
import android.view.ViewGroup;

import com.elnoren.pickerview.lib.WheelView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Binds an hour wheel (0-23) and a minute wheel (0-59) into one time picker and reports each
 * wheel's change.
 */
public class WheelPickerHelper {

    public interface WheelChangeListener {
        void onMinuteChanged(int minVal);

        void onHourChanged(int hourVal);
    }

    /**
     * Public and shared with fill, which rewrites their items and text size.
     */
    public WheelView hourView;
    public WheelView minuteView;
    public String hourLabel = "";
    public String minuteLabel = "";
    public boolean labelCentered = true;
    public boolean cyclic;
    public float hourTextSize = 16;
    public float minuteTextSize = 16;
    public float labelTextSize = 16;
    /**
     * Null until set; wheel changes before that are dropped.
     */
    public WheelChangeListener listener;

    public WheelPickerHelper(WheelView hourView, WheelView minuteView) {
        this.hourView = hourView;
        this.minuteView = minuteView;
        // Runs with the default empty labels and size 16, so the wheels show plain "00".."23" and
        // "00".."59" at once.
        fill();
        // The index is passed on as the value, which holds because fill puts number i at index i.
        hourView.onWheelSelectedListener = index -> {
            if (listener != null) {
                listener.onHourChanged(index);
            }
        };
        minuteView.onWheelSelectedListener = index -> {
            if (listener != null) {
                listener.onMinuteChanged(index);
            }
        };
    }

    /** Items are "08" + label; a centred label gets a space on each side of the number. */
    private void fill() {
        // A wheel has one text size, so it takes the larger of the number and label sizes, e.g. 14
        // and 18 give 18.
        hourView.textSize = Math.max(hourTextSize, labelTextSize);
        minuteView.textSize = Math.max(minuteTextSize, labelTextSize);
        // Read before setItems and restored after, so relabelling or resizing keeps the selected
        // time.
        int hour = hourView.getSeletedIndex();
        int minute = minuteView.getSeletedIndex();
        hourView.setItems(numbers(24, hourLabel));
        minuteView.setItems(numbers(60, minuteLabel));
        hourView.setSeletion(hour);
        minuteView.setSeletion(minute);
    }

    private List<String> numbers(int count, String label) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Zero-padded to two digits, e.g. 5 becomes "05", with the device's default locale.
            String number = String.format(Locale.getDefault(), "%02d", i);
            // With label "h", a centred item is "h05h", otherwise "05h"; an empty label leaves
            // just "05".
            list.add(labelCentered ? label + number + label : number + label);
        }
        return list;
    }

    public void setLabelCentered(Boolean centered) {
        // Null counts as false.
        labelCentered = centered != null && centered;
        fill();
    }

    public void setHourTextSize(float size) {
        hourTextSize = size;
        fill();
    }

    public void setMinuteTextSize(float size) {
        minuteTextSize = size;
        fill();
    }

    public void setLabelTextSize(float size) {
        labelTextSize = size;
        fill();
    }

    /** Kept for the caller; these wheels stop at 0 and at the last value. */
    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setLabels(String hourLabel, String minuteLabel) {
        // Null becomes an empty string so no "null" text appears in the items.
        this.hourLabel = hourLabel == null ? "" : hourLabel;
        this.minuteLabel = minuteLabel == null ? "" : minuteLabel;
        fill();
    }

    public void setHourWidth(int dp) {
        setWidth(hourView, dp);
    }

    public void setMinuteWidth(int dp) {
        setWidth(minuteView, dp);
    }

    /**
     * Converts dp to pixels with the view's display metrics, e.g. 60 dp at density 2 gives 120 px;
     * a view without layout params is left unchanged.
     */
    private void setWidth(WheelView view, int dp) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, view.getResources().getDisplayMetrics());
            view.setLayoutParams(params);
        }
    }

    public void setTime(int hour, int minute) {
        hourView.setSeletion(hour);
        minuteView.setSeletion(minute);
    }

    public void setOnWheelChangeListener(WheelChangeListener listener) {
        this.listener = listener;
    }
}
