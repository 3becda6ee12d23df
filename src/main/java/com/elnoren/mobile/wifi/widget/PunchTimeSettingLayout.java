/*
 * A settings panel that turns automatic punching on or off and chooses a start and end time, for
 * either the work punch or the off-work punch as selected by workPunch. It runs in one of two
 * modes: in text mode the user picks from a list of texts and the chosen list position maps to a
 * stored value string, otherwise a time dialog returns an hour and minute that are stored as
 * "hour,minute". Callers set the mode and the punch kind first, then call refreshWorkView or
 * refreshOffWorkView, which read the saved preferences into the views and fields. A click on the
 * start or end row records which end is being edited in startPicking and opens the matching
 * picker, whose callback updates the shown text and saves through saveStartTime or saveEndTime.
 */
package com.elnoren.mobile.wifi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.pickerview.TextPickerView;
import com.elnoren.pickerview.TimePickerView;
import com.kyleduo.switchbutton.SwitchButton;

import app.wifi.dialog.BottomTimePickerDialog;
import app.welvatix.PunchPrefs;
import app.welvatix.PunchTimeHelper;
import app.net.http2.StringUtils3;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** 签到时间设置控件 */

public class PunchTimeSettingLayout extends LinearLayout implements View.OnClickListener, TimePickerView.OnTimeSelectListener {

    public TextView tipsTv;
    public TextView autoPunchTextTv;
    public TextView startTimeTv;
    public TextView endTimeTv;

    public SwitchButton switchBtn;
    public LinearLayout timeSettingLayout;
    public RelativeLayout timeStartLayout;
    public RelativeLayout timeEndLayout;

    public BottomTimePickerDialog pickerDialog;

    // true 时用文本列表选择时间，false 时用时间选择对话框
    public boolean textPickerMode;
    /**
     * Selects which preference keys and which text and value lists every method uses: true for the
     * work punch, false for the off-work punch.
     */
    public boolean workPunch;
    /**
     * Whether the open picker edits the start (true) or the end (false); set in showTimePicker and
     * read later by getTimeTextList and by the picker callbacks.
     */
    public boolean startPicking;

    /**
     * Hour and minute pairs used in time-dialog mode; they start at 6:00 and 18:00 and are reset
     * by setWorkPunch.
     */
    public int[] startTime = {6, 0};
    public int[] endTime = {18, 0};

    /**
     * List positions used in text mode; refreshTimeTexts sets them from saved values, and
     * applyDefaultTimes saves whatever they hold, so both are still 0 if no refresh has run.
     */
    public int startIndex;
    public int endIndex;

    /**
     * One list reused for every text picker; getTimeTextList clears and refills it each time.
     */
    public List<String> timeTextList = new ArrayList<>();

    public PunchTimeSettingLayout(Context context) {
        this(context, null);
    }

    public PunchTimeSettingLayout setTextPickerMode(boolean textPickerMode) {
        this.textPickerMode = textPickerMode;
        return this;
    }

    /**
     * Replaces both arrays with the defaults for the chosen kind, 6:00 to 18:00 for work and 18:00
     * to 23:59 off work; call it before a refresh so parseTimes falls back to the right defaults
     * when nothing is saved.
     */
    public PunchTimeSettingLayout setWorkPunch(boolean workPunch) {
        this.workPunch = workPunch;
        if (this.workPunch) {
            startTime = new int[]{6, 0};
            endTime = new int[]{18, 0};
        } else {
            startTime = new int[]{18, 0};
            endTime = new int[]{23, 59};
        }
        return this;
    }

    /**
     * Picks one of four text lists from workPunch and startPicking, so startPicking must already
     * be set, as showTimePicker does.
     */
    private List<String> getTimeTextList() {
        timeTextList.clear();
        if (workPunch) {
            timeTextList.addAll(startPicking ? PunchTimeHelper.getWorkStartTexts(getContext()) : PunchTimeHelper.getWorkEndTexts(getContext()));
        } else {
            timeTextList.addAll(startPicking ? PunchTimeHelper.getOffWorkStartTexts(getContext()) : PunchTimeHelper.getOffWorkEndTexts(getContext()));
        }
        return timeTextList;
    }

    public PunchTimeSettingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Views are inflated and listeners attached here, but the labels, switch state and saved times
     * appear only after refreshWorkView or refreshOffWorkView.
     */
    public PunchTimeSettingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bindViews();
        bindListeners();
    }

    private void bindViews() {
        // Inflating with this as root attaches the layout's children to this LinearLayout, which
        // is why the findViewById calls below find them.
        inflate(getContext(), R.layout.view_punch_time_settings, this);
        setOrientation(LinearLayout.VERTICAL);
        tipsTv = findViewById(R.id.tipsTv);
        autoPunchTextTv = findViewById(R.id.autoPunchTextTv);
        startTimeTv = findViewById(R.id.startTimeTv);
        endTimeTv = findViewById(R.id.endTimeTv);
        switchBtn = findViewById(R.id.switchBtn);
        timeSettingLayout = findViewById(R.id.timeSettingLayout);
        timeStartLayout = findViewById(R.id.timeStartLayout);
        timeEndLayout = findViewById(R.id.timeEndLayout);
    }

    private void bindListeners() {
        timeStartLayout.setOnClickListener(this);
        timeEndLayout.setOnClickListener(this);

        switchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The switch state is saved first, then default times are written if needed, and
                // only then are the time rows shown or hidden.
                saveSwitchState(isChecked);
                applyDefaultTimes(isChecked);
                timeSettingLayout.setVisibility(isChecked ? VISIBLE : GONE);
            }
        });
    }

    private void saveSwitchState(boolean isChecked) {
        if (workPunch) {
            PunchPrefs.saveAutoWorkCard(getContext(), isChecked);
        } else {
            PunchPrefs.saveAutoOffWorkCard(getContext(), isChecked);
        }
    }

    // 开关打开且尚未保存过任何时间时，保存默认时间
    private void applyDefaultTimes(boolean isChecked) {
        // Only the keys of the current mode are checked, so a time saved in the other mode does
        // not count; if either start or end is non-blank nothing is written and a partly saved
        // pair stays as it is.
        boolean hasSavedTime;
        if (textPickerMode) {
            if (workPunch) {
                hasSavedTime = !StringUtils3.isBlank(PunchPrefs.getWorkStartTime(getContext()))
                        || !StringUtils3.isBlank(PunchPrefs.getWorkEndTime(getContext()));
            } else {
                hasSavedTime = !StringUtils3.isBlank(PunchPrefs.getOffWorkStartTime(getContext()))
                        || !StringUtils3.isBlank(PunchPrefs.getOffWorkEndTime(getContext()));
            }
        } else {
            if (workPunch) {
                hasSavedTime = !StringUtils3.isBlank(PunchPrefs.getNoAgWorkStartTime(getContext())) ||
                        !StringUtils3.isBlank(PunchPrefs.getNoAgWorkEndTime(getContext()));
            } else {
                hasSavedTime = !StringUtils3.isBlank(PunchPrefs.getNoAgOffWorkStartTime(getContext())) ||
                        !StringUtils3.isBlank(PunchPrefs.getNoAgOffWorkEndTime(getContext()));
            }
        }
        if (isChecked && !hasSavedTime) {
            // In text mode the indices choose the stored values; otherwise the arrays are written,
            // for example {6, 0} as "6,0".
            saveEndTime(endTime, endIndex);
            saveStartTime(startTime, startIndex);
        }
    }

    public void refreshWorkView() {
        tipsTv.setText(getContext().getResources().getString(R.string.auto_punch_at_work_tips));
        autoPunchTextTv.setText(getContext().getResources().getString(R.string.auto_punch_card));
        refreshTimeTexts();
        // setChecked fires the listener only when the state changes; it then saves the same value
        // back and may write default times.
        switchBtn.setChecked(PunchPrefs.isAutoWorkCard(getContext()));
        timeSettingLayout.setVisibility(PunchPrefs.isAutoWorkCard(getContext()) ? VISIBLE : GONE);
    }

    public void refreshOffWorkView() {
        tipsTv.setText(getContext().getResources().getString(R.string.auto_punch_out_of_work_tips));
        autoPunchTextTv.setText(getContext().getResources().getString(R.string.auto_punch_after_work));
        refreshTimeTexts();
        switchBtn.setChecked(PunchPrefs.isAutoOffWorkCard(getContext()));
        timeSettingLayout.setVisibility(PunchPrefs.isAutoOffWorkCard(getContext()) ? VISIBLE : GONE);
    }

    private void refreshTimeTexts() {
        if (textPickerMode) {
            // Text-mode defaults are the first start entry and the last end entry; a saved value
            // without a comma replaces them through indexOf, while a value with a comma is in the
            // time-dialog format and is ignored here.
            startIndex = 0;
            if (workPunch) {
                String start = PunchPrefs.getWorkStartTime(getContext());
                String end = PunchPrefs.getWorkEndTime(getContext());
                endIndex = PunchTimeHelper.getWorkEndValues(getContext()).size() - 1;
                if (!StringUtils3.isBlank(start) && !start.contains(",")) {
                    startIndex = PunchTimeHelper.indexOf(start, PunchTimeHelper.getWorkStartValues(getContext()));
                }
                if (!StringUtils3.isBlank(end) && !end.contains(",")) {
                    endIndex = PunchTimeHelper.indexOf(end, PunchTimeHelper.getWorkEndValues(getContext()));
                }
                showText(startTimeTv, PunchTimeHelper.getTextAt(startIndex, PunchTimeHelper.getWorkStartTexts(getContext())));
                showText(endTimeTv, PunchTimeHelper.getTextAt(endIndex, PunchTimeHelper.getWorkEndTexts(getContext())));
            } else {
                // Same defaults for the off-work lists; startIndex was already set to 0 above.
                endIndex = PunchTimeHelper.getOffWorkEndValues(getContext()).size() - 1;
                String start = PunchPrefs.getOffWorkStartTime(getContext());
                String end = PunchPrefs.getOffWorkEndTime(getContext());
                if (!StringUtils3.isBlank(start) && !start.contains(",")) {
                    startIndex = PunchTimeHelper.indexOf(start, PunchTimeHelper.getOffWorkStartValues(getContext()));
                }
                if (!StringUtils3.isBlank(end) && !end.contains(",")) {
                    endIndex = PunchTimeHelper.indexOf(end, PunchTimeHelper.getOffWorkEndValues(getContext()));
                }
                showText(startTimeTv, PunchTimeHelper.getTextAt(startIndex, PunchTimeHelper.getOffWorkStartTexts(getContext())));
                showText(endTimeTv, PunchTimeHelper.getTextAt(endIndex, PunchTimeHelper.getOffWorkEndTexts(getContext())));
            }
        } else {
            String start = PunchPrefs.getNoAgWorkStartTime(getContext());
            String end = PunchPrefs.getNoAgWorkEndTime(getContext());
            if (!workPunch) {
                start = PunchPrefs.getNoAgOffWorkStartTime(getContext());
                end = PunchPrefs.getNoAgOffWorkEndTime(getContext());
            }
            // Time mode reads the "hour,minute" strings; parseTimes keeps the current array when
            // nothing usable is saved.
            parseTimes(start, true);
            parseTimes(end, false);
        }
    }

    private void parseTimes(String text, boolean isStartTime) {
        String[] ss = null;
        // Only text containing a comma is split, so "8,30" gives {8, 30}; blank or comma-less text
        // leaves the current array and just shows it.
        if (!StringUtils3.isBlank(text) && text.contains(",")) {
            ss = text.split(",");
        }
        if (isStartTime) {
            if (ss == null) {
                showTime(startTimeTv, startTime);
            } else {
                startTime = new int[]{Integer.parseInt(ss[0]), Integer.parseInt(ss[1])};
                showTime(startTimeTv, startTime);
            }
        } else {
            if (ss == null) {
                showTime(endTimeTv, endTime);
            } else {
                endTime = new int[]{Integer.parseInt(ss[0]), Integer.parseInt(ss[1])};
                showTime(endTimeTv, endTime);
            }
        }
    }

    private void showText(TextView textView, String text) {
        // Blank text leaves the view's current text unchanged.
        if (!StringUtils3.isBlank(text)) {
            textView.setText(text);
        }
    }

    private void showTime(TextView textView, int[] times) {
        // Only the minute is padded: {9, 5} shows "9:05", {18, 30} shows "18:30" and {6, 0} shows
        // "6:00".
        if (times[1] < 10) {
            textView.setText(times[0] + ":0" + times[1]);
        } else {
            textView.setText(times[0] + ":" + times[1]);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == timeEndLayout) {
            showTimePicker(false);
        } else if (v == timeStartLayout) {
            showTimePicker(true);
        }
    }

    private void ensureSettings() {
        boolean completed;
        // Sets the completion flag after any time is saved; once it is set, later calls only read
        // it.
        completed = PunchPrefs.isDataTransferCompleted(getContext());
        if (!completed) {
            PunchPrefs.markDataTransferCompleted(getContext());
        }
    }

    private void showTimePicker(boolean isStartTime) {
        // Set before opening either picker because getTimeTextList and both callbacks read it.
        startPicking = isStartTime;
        if (textPickerMode) {
            showTextPicker();
        } else {
            showTimeDialog();
        }
    }

    private void showTextPicker() {
        new TextPickerView.Builder(getContext(), new TextPickerView.OnSubmitListener() {
            @Override
            public void onSubmit(String text, int index) {
                // The index is a position in the shown text list and is looked up in the matching
                // values list when saving, so each text list and its values list must keep the
                // same order and length; the arrays passed along are not used in text mode.
                if (startPicking) {
                    startIndex = index;
                    showText(startTimeTv, text);
                    saveStartTime(startTime, index);
                } else {
                    endIndex = index;
                    showText(endTimeTv, text);
                    saveEndTime(endTime, index);
                }
            }
        }).setCyclic(false).setSelectedPosition(startPicking ? startIndex : endIndex).setLineSpacing(2f)
                .setCancelable(false)
                .setSubmitColor(getResources().getColor(R.color.elnoren_blue))
                .setCancelColor(getResources().getColor(R.color.elnoren_blue)).setGravity(Gravity.CENTER)
                .setOptions(getTimeTextList())
                .build().show();
    }

    private void showTimeDialog() {
        // The builder gets both current times and which end is being picked, and clamping is
        // switched on only for the work punch.
        pickerDialog = new BottomTimePickerDialog.Builder(getContext())
                .setListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog closes on any button, but only btnSubmit saves the selected
                        // time.
                        pickerDialog.dismiss();
                        if (v.getId() == R.id.btnSubmit) {
                            int[] times = pickerDialog.getSelectedTime();
                            if (startPicking) {
                                startTime = times;
                                // The index 0 is ignored in this mode; the save writes
                                // "hour,minute" from the array.
                                saveStartTime(startTime, 0);
                                showTime(startTimeTv, times);
                            } else {
                                endTime = times;
                                saveEndTime(endTime, 0);
                                showTime(endTimeTv, times);
                            }
                        }
                    }
                }).setUseFirstRange(startPicking).setClampToRange(workPunch).setFirstRange(endTime).setSecondRange(startTime).build();
        pickerDialog.show();
    }

    /**
     * Text mode uses only index, which must lie within the values list or get throws; the other
     * mode uses only times.
     */
    private void saveStartTime(int[] times, int index) {
        if (textPickerMode) {
            if (workPunch) {
                PunchPrefs.saveWorkStartTime(getContext(), PunchTimeHelper.getWorkStartValues(getContext()).get(index));
            } else {
                PunchPrefs.saveOffWorkStartTime(getContext(), PunchTimeHelper.getOffWorkStartValues(getContext()).get(index));
            }
        } else {
            if (workPunch) {
                PunchPrefs.saveNoAgWorkStartTime(getContext(), times[0] + "," + times[1]);
            } else {
                PunchPrefs.saveNoAgOffWorkStartTime(getContext(), times[0] + "," + times[1]);
            }
        }
        ensureSettings();
    }

    /**
     * Mirrors saveStartTime with the end keys and lists, and likewise finishes by marking the data
     * transfer completed.
     */
    private void saveEndTime(int[] times, int index) {
        if (textPickerMode) {
            if (workPunch) {
                PunchPrefs.saveWorkEndTime(getContext(), PunchTimeHelper.getWorkEndValues(getContext()).get(index));
            } else {
                PunchPrefs.saveOffWorkEndTime(getContext(), PunchTimeHelper.getOffWorkEndValues(getContext()).get(index));
            }
        } else {
            if (workPunch) {
                PunchPrefs.saveNoAgWorkEndTime(getContext(), times[0] + "," + times[1]);
            } else {
                PunchPrefs.saveNoAgOffWorkEndTime(getContext(), times[0] + "," + times[1]);
            }
        }
        ensureSettings();
    }

    @Override
    public void onTimeSelect(Date date, View view) {
    }
}
