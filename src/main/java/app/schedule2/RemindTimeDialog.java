/*
 * Offers seven reminder offsets for a schedule entry as a centered dialog: none, on time, 5
 * minutes, 30 minutes, 1 hour, 1 day and 2 days before. Each offset is in milliseconds, with -1
 * meaning no reminder. The layout is inflated and its views are bound in onCreate. A click on an
 * option row reports the choice to RemindListener, moves the check mark with updateCheckedState
 * and closes the dialog. setRemindTime uses the same check-mark logic to show a value chosen
 * earlier.
 */
package app.schedule2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * 日程的提醒时间选择
 */

public class RemindTimeDialog extends Dialog implements View.OnClickListener {

    public TextView backView;
    public TextView zhunshiText;//准时
    public TextView fiveMinText;//5分钟前
    public TextView thirtyMinText;//30分钟前
    public TextView oneHourText;//1小时前
    public TextView noRemindText;//没有提醒
    public TextView oneDayText;//1天前
    public TextView twoDayText;//2天前
    public LinearLayout llNoRemind;
    public LinearLayout llZhunshiRemind;
    public LinearLayout ll5MinRemind;
    public LinearLayout ll30MinRemind;
    public LinearLayout llOneHourRemind;
    public LinearLayout llOneDayRemind;
    public LinearLayout llTwoDayRemind;
    /**
     * onClick calls this for every option row, so it has to be set before the user can tap a row.
     */
    public RemindListener listener;
    public CheckBox cbNoRemind;
    public CheckBox cbZhunshi;
    public CheckBox cb5Min;
    public CheckBox cb30Min;
    public CheckBox cbOneHour;
    public CheckBox cbOneDay;
    public CheckBox cbTwoDay;
    /**
     * Kept for inflating the layout in setupWindow, which runs from onCreate rather than from the
     * constructor.
     */
    public Context context;

    public void setListener(RemindListener listener) {
        this.listener = listener;
    }

    public RemindTimeDialog(Context context) {
        this(context, R.style.schedule_common_dialog_style);

    }

    /**
     * The check boxes are bound only in onCreate, so call this after show(); a value that matches
     * none of the seven offsets leaves every box unchecked.
     */
    public void setRemindTime(long remindTime) {
        updateCheckedState(remindTime);
    }

    public RemindTimeDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // Each option row sends its offset to the listener and then updates the check boxes. The
        // back view matches no case that does anything, so it only reaches dismiss() below and the
        // listener is not told.
        switch (v.getId()) {
            case R.id.dialog_remind_back:
                break;
            case R.id.ll_no_remind:
                // isRemind is false only for this row; the other rows pass true with an offset of
                // zero or more, zero meaning at the event time.
                listener.onRemindChanged(false, -1);
                updateCheckedState(-1);
                break;
            case R.id.ll_zhunshi_remind:
                listener.onRemindChanged(true, 0);
                updateCheckedState(0);
                break;
            case R.id.ll_5_min_remind:
                listener.onRemindChanged(true, 5 * 60 * 1000);
                updateCheckedState(5 * 60 * 1000);
                break;
            case R.id.ll_30_min_remind:
                listener.onRemindChanged(true, 30 * 60 * 1000);
                updateCheckedState(30 * 60 * 1000);
                break;
            case R.id.ll_one_hour_remind:
                listener.onRemindChanged(true, 1 * 60 * 60 * 1000);
                updateCheckedState(1 * 60 * 60 * 1000);
                break;
            case R.id.ll_one_day_remind:
                listener.onRemindChanged(true, 1 * 24 * 60 * 60 * 1000);
                updateCheckedState(1 * 24 * 60 * 60 * 1000);
                break;
            case R.id.ll_two_day_remind:
                // 2 * 24 * 60 * 60 * 1000 = 172,800,000, which is below the int maximum of
                // 2,147,483,647, so the int product does not overflow before it is widened to
                // long.
                listener.onRemindChanged(true, 2 * 24 * 60 * 60 * 1000);
                updateCheckedState(2 * 24 * 60 * 60 * 1000);
                break;
        }
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
    }

    /**
     * setContentView has to come before bindViews and before the window attributes are read. Width
     * and height are set to wrap content, and the dialog is centered. A tap outside cancels the
     * dialog without any call to the listener.
     */
    public void setupWindow() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_schedule_remind_time_picker, null);
        setContentView(view);
        bindViews(view);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
        /*
         * 设置对话框位置
         */
        dialogWindow.setGravity(Gravity.CENTER);
        attributes.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(attributes);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Click handlers go on the back view and the seven row layouts, not on the check boxes, so a
     * box's state changes only through updateCheckedState.
     */
    public void bindViews(View view) {
        backView = (TextView) view.findViewById(R.id.dialog_remind_back);

        zhunshiText = (TextView) view.findViewById(R.id.zhunshi_remind);
        fiveMinText = (TextView) view.findViewById(R.id.five_min_remind);
        thirtyMinText = (TextView) view.findViewById(R.id.thirty_min_remind);
        oneHourText = (TextView) view.findViewById(R.id.one_hour_remind);
        noRemindText = (TextView) view.findViewById(R.id.no_schedule_remind);
        oneDayText = (TextView) view.findViewById(R.id.one_day_remind);
        twoDayText = (TextView) view.findViewById(R.id.two_day_remind);

        llNoRemind = (LinearLayout) view.findViewById(R.id.ll_no_remind);
        llZhunshiRemind = (LinearLayout) view.findViewById(R.id.ll_zhunshi_remind);
        ll5MinRemind = (LinearLayout) view.findViewById(R.id.ll_5_min_remind);
        ll30MinRemind = (LinearLayout) view.findViewById(R.id.ll_30_min_remind);
        llOneHourRemind = (LinearLayout) view.findViewById(R.id.ll_one_hour_remind);
        llOneDayRemind = (LinearLayout) view.findViewById(R.id.ll_one_day_remind);
        llTwoDayRemind = (LinearLayout) view.findViewById(R.id.ll_two_day_remind);

        cbNoRemind = (CheckBox) view.findViewById(R.id.cb_no_remind);
        cbZhunshi = (CheckBox) view.findViewById(R.id.cb_zhunshi);
        cb5Min = (CheckBox) view.findViewById(R.id.cb_5_min);
        cb30Min = (CheckBox) view.findViewById(R.id.cb_30_min);
        cbOneHour = (CheckBox) view.findViewById(R.id.cb_one_hour);
        cbOneDay = (CheckBox) view.findViewById(R.id.cb_one_day);
        cbTwoDay = (CheckBox) view.findViewById(R.id.cb_two_day);

        backView.setOnClickListener(this);
        llNoRemind.setOnClickListener(this);
        llZhunshiRemind.setOnClickListener(this);
        ll5MinRemind.setOnClickListener(this);
        ll30MinRemind.setOnClickListener(this);
        llOneHourRemind.setOnClickListener(this);
        llOneDayRemind.setOnClickListener(this);
        llTwoDayRemind.setOnClickListener(this);
    }

    /**
     * Sets all seven boxes each time, so at most one stays checked. For example, 1,800,000 checks
     * only cb30Min, and 600,000 clears all seven.
     */
    public void updateCheckedState(long remindTime) {
        cbNoRemind.setChecked(-1 == remindTime);
        cbZhunshi.setChecked(0 == remindTime);
        cb5Min.setChecked(5 * 60 * 1000 == remindTime);
        cb30Min.setChecked(30 * 60 * 1000 == remindTime);
        cbOneHour.setChecked(1 * 60 * 60 * 1000 == remindTime);
        cbOneDay.setChecked(1 * 24 * 60 * 60 * 1000 == remindTime);
        cbTwoDay.setChecked(2 * 24 * 60 * 60 * 1000 == remindTime);
    }

    public interface RemindListener {
        void onRemindChanged(boolean isRemind, long remindTime);
    }
}
