/*
 * Shows a bottom-anchored dialog with hour and minute wheels and keeps the chosen time inside
 * bounds. The Builder collects the listener, two {hour, minute} range arrays and two flags, and
 * the constructor copies them. onCreate inflates the layout and calls setupViews, which loads a
 * saved minimum time, presets the wheels, and installs a change listener. That listener snaps any
 * out-of-bound pick back to a bound and records the accepted time in selectedHour and
 * selectedMinute. Callers read the result with getSelectedTime, typically from the shared button
 * listener.
 */
package app.wifi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.elnoren.mobile.R;
import com.elnoren.pickerview.lib.WheelView;

import app.welvatix.PunchPrefs;
import app.net.http2.StringUtils3;
import widget.picker.WheelPickerHelper;

public class BottomTimePickerDialog extends Dialog {

    public View.OnClickListener confirmListener;
    /**
     * Picks which bounds apply: when true, secondRange supplies the preset and firstRange is an
     * upper bound; when false, firstRange supplies the preset and secondRange is a lower bound.
     */
    public boolean useFirstRange;
    /**
     * When true, the saved minimum in minTime is ignored, both by the preset adjustment and by the
     * wheel listener.
     */
    public boolean clampToRange;
    /**
     * Both ranges are read as {hour, minute}; whichever branch is in use reads indexes 0 and 1
     * without checks, so those arrays must be set with two entries.
     */
    public int[] firstRange;
    public int[] secondRange;
    /**
     * Filled from preferences in setupViews and stays null until onCreate runs.
     */
    public int[] minTime;
    /**
     * Hold the accepted time, updated only after the listener has applied the bounds.
     */
    public int selectedHour;
    public int selectedMinute;
    public int initialMinute;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bottom_timepicker_view);
        setupViews();
    }

    /**
     * Keeps the builder's array references as they are, so later changes to those arrays show up
     * here.
     */
    public BottomTimePickerDialog(@NonNull Context context, Builder builder) {
        super(context, R.style.bottom_dialog_style);
        this.confirmListener = builder.listener;
        this.useFirstRange = builder.useFirstRange;
        this.firstRange = builder.firstRange;
        this.secondRange = builder.secondRange;
        this.clampToRange = builder.clampToRange;
    }

    private void setupViews() {
        Button btnCancel = findViewById(R.id.btnCancel);
        Button btnSubmit = findViewById(R.id.btnSubmit);
        // Cancel and submit share one listener, which must tell them apart by view id; with no
        // listener, neither button reacts.
        if (confirmListener != null) {
            btnCancel.setOnClickListener(confirmListener);
            btnSubmit.setOnClickListener(confirmListener);
        }

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }


        WheelView hour = (WheelView) findViewById(R.id.hour);
        WheelView min = (WheelView) findViewById(R.id.min);


        // The helper drives both wheels; cyclic scrolling joins the end of each wheel to its
        // start.
        final WheelPickerHelper wheelPicker = new WheelPickerHelper(hour, min);
        wheelPicker.setLabelCentered(Boolean.valueOf(false));
        wheelPicker.setHourTextSize(17);
        wheelPicker.setMinuteTextSize(17);
        wheelPicker.setLabelTextSize(17);
        wheelPicker.setCyclic(true);
        wheelPicker.setLabels("  ", " ");
        wheelPicker.setHourWidth(50);
        wheelPicker.setMinuteWidth(50);
        // This must run before the range checks below, because they read minTime.
        minTime = loadSavedTime();
        // Wheels and selected fields are preset together, so getSelectedTime is right even if the
        // user never scrolls.
        if (useFirstRange) {
            selectedHour = secondRange[0];
            selectedMinute = secondRange[1];
            wheelPicker.setTime(secondRange[0], secondRange[1]);
        } else {
            selectedHour = firstRange[0];
            selectedMinute = firstRange[1];
            wheelPicker.setTime(firstRange[0], firstRange[1]);
        }
        // Raise the preset time to the saved minimum when it is not later than it
        if (!clampToRange) {
            // True only when secondRange is strictly later than minTime; for example, secondRange
            // {17,30} with minTime {18,0} gives false, so in first-range mode the preset becomes
            // 18:00.
            boolean validMinMax = (secondRange[0] > minTime[0]) || (secondRange[0] == minTime[0] && secondRange[1] > minTime[1]);
            if (useFirstRange && !validMinMax) {
                // Assigns the same array, so secondRange and minTime share it from here on.
                secondRange = minTime;
                selectedHour = secondRange[0];
                selectedMinute = secondRange[1];
                wheelPicker.setTime(secondRange[0], secondRange[1]);
            }
        }


        wheelPicker.setOnWheelChangeListener(new WheelPickerHelper.WheelChangeListener() {
            @Override
            public void onMinuteChanged(int minVal) {
                // Second-range mode: minTime and secondRange both act as lower bounds, and a
                // minute below either, in that bound's hour, snaps the wheels back to that bound.
                if (!useFirstRange) {
                    //use Second range
                    if (!clampToRange && selectedHour == minTime[0] && minVal < minTime[1]) {
                        wheelPicker.setTime(minTime[0], minTime[1]);
                        selectedMinute = minTime[1];
                    } else if (selectedHour == secondRange[0] && minVal < secondRange[1]) {
                        wheelPicker.setTime(secondRange[0], secondRange[1]);
                        selectedMinute = secondRange[1];
                    } else {
                        selectedMinute = minVal;
                    }
                } else {
                    //use First range
                    if (!clampToRange && selectedHour == minTime[0] && minVal < minTime[1]) {
                        wheelPicker.setTime(minTime[0], minTime[1]);
                        selectedMinute = minTime[1];
                    } else if (selectedHour == firstRange[0] && minVal > firstRange[1]) {
                        wheelPicker.setTime(firstRange[0], firstRange[1]);
                        selectedMinute = firstRange[1];
                    } else {
                        selectedMinute = minVal;
                    }
                }

            }

            @Override
            public void onHourChanged(int hourVal) {
                // Hour checks mirror the minute checks but compare the hour alone; a snap resets
                // both wheels to the bound's hour and minute.
                if (!useFirstRange) {
                    //use Second range
                    if (!clampToRange && hourVal < minTime[0]) {
                        wheelPicker.setTime(minTime[0], minTime[1]);
                        selectedHour = minTime[0];
                    } else if (hourVal < secondRange[0]) {
                        wheelPicker.setTime(secondRange[0], secondRange[1]);
                        selectedHour = secondRange[0];
                    } else {
                        selectedHour = hourVal;
                    }
                } else {
                    //use First range
                    if (!clampToRange && hourVal < minTime[0]) {
                        wheelPicker.setTime(minTime[0], minTime[1]);
                        selectedHour = minTime[0];
                    } else if (hourVal > firstRange[0]) {
                        wheelPicker.setTime(firstRange[0], firstRange[1]);
                        selectedHour = firstRange[0];
                    } else {
                        selectedHour = hourVal;
                    }
                }
                // After an hour change, the minute bound is rechecked using the wheel's current
                // minute, which a snap above may have moved.
                onMinuteChanged(wheelPicker.minuteView.getSeletedIndex());
            }
        });
    }

    // Saved time is stored as "hour,minute"; defaults to 18:00
    private int[] loadSavedTime() {
        // A stored value such as "9,30" yields {9,30}; an empty value or one without a comma keeps
        // the default, and a non-numeric part makes Integer.parseInt throw NumberFormatException.
        String workEndTime = PunchPrefs.getNoAgWorkEndTime(getContext());
        int[] defaultTime = {18, 0};
        if (!StringUtils3.isEmpty(workEndTime) && workEndTime.contains(",")) {
            String[] time = workEndTime.split(",");
            defaultTime = new int[]{Integer.parseInt(time[0]), Integer.parseInt(time[1])};
            // initialMinute changes only when a stored value was parsed.
            this.initialMinute = defaultTime[1];
        }
        return defaultTime;
    }


    /**
     * Builds a new array on each call, so callers may keep or alter it.
     */
    public int[] getSelectedTime() {
        return new int[]{selectedHour, selectedMinute};
    }


    /**
     * Fluent setters return the builder for chaining; unset arrays stay null and unset flags stay
     * false.
     */
    public static class Builder {
        public String title;
        public View.OnClickListener listener;
        public Context context;
        public int[] secondRange;
        public int[] firstRange;
        public boolean useFirstRange;
        public boolean clampToRange;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setUseFirstRange(boolean useFirstRange) {
            this.useFirstRange = useFirstRange;
            return this;
        }

        public Builder setClampToRange(boolean clampToRange) {
            this.clampToRange = clampToRange;
            return this;
        }

        public Builder setSecondRange(int[] secondRange) {
            this.secondRange = secondRange;
            return this;
        }

        public Builder setListener(View.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setFirstRange(int[] firstRange) {
            this.firstRange = firstRange;
            return this;
        }

        public BottomTimePickerDialog build() {
            return new BottomTimePickerDialog(context, this);
        }
    }
}
