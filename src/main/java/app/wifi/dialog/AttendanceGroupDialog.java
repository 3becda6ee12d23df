/*
 * A dialog that shows an attendance group's weekly schedule; its nested Builder carries the rules
 * into the constructor. On creation it fills a seven-slot week from the rules and folds days whose
 * schedules compare equal into one text block each. It then adds one TextView per block inside a
 * scroll view sized to about half the screen. Days with no entry keep a placeholder named
 * EMPTY_OBJ_NAME and are printed as rest days. Tapping the confirm text, pressing back or touching
 * outside closes it.
 */
package app.wifi.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.wifi.apiresponse.AttendanceRulesBean;
import com.elnoren.mobile.wifi.bean.AttendanceScheduleGroup;

import app.media.ListUtils;
import app.welvatix.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * AttendanceGroupDialog 考勤组排班信息弹窗
 * </p>
 */
public class AttendanceGroupDialog extends Dialog implements View.OnClickListener {

    //星期数量
    public static final int WEEK_DAY_COUNT = 7;
    //空对象名称
    public static final String EMPTY_OBJ_NAME = "emptyObjName";

    public TextView confirmView;
    public TextView workTimeLabel;
    public Context context;
    public ScrollView contentScrollView;
    public LinearLayout groupInfoLayout;
    //dip转像素的参数
    public int density;
    //排班信息
    public List<String> groupTexts = new ArrayList<>();
    //一周内班级信息
    public List<AttendanceScheduleGroup> groups = new ArrayList<>(WEEK_DAY_COUNT);
    //班级数据
    public AttendanceRulesBean rules;

    /**
     * Rules come only from the Builder; without withRules they stay null, and the dialog then
     * shows no group name and no schedule lines.
     */
    public AttendanceGroupDialog(@NonNull Context context, Builder builder) {
        super(context, R.style.welvatix_dialog_style);
        this.context = context;
        rules = Builder.getRules(builder);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attendance_group_dialog);
        initViews();
    }

    private void initViews() {
        // Rounds density to a whole multiplier for dpToPx: 2.75 becomes (int) 3.25 = 3, and 1.5
        // becomes 2.
        density = (int) (context.getResources().getDisplayMetrics().density + 0.5f);
        Window window = getWindow();
        // The context given to the constructor must be an Activity, since it is cast to one next
        // to read the real display size including system bars.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            if (!ListUtils.isEmpty(groupTexts)) {
                //设置最大高度，固定屏幕1/2高度
                layoutParams.height = dm.heightPixels / 2;
            } else {
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            }
            window.setAttributes(layoutParams);
        }
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        confirmView = (TextView) findViewById(R.id.iKnowTv);
        workTimeLabel = (TextView) findViewById(R.id.workTimeLabel);
        contentScrollView = (ScrollView) findViewById(R.id.contentSV);
        groupInfoLayout = (LinearLayout) findViewById(R.id.attGroupInfoLayout);
        confirmView.setOnClickListener(this);
        TextView attNameTv = (TextView) findViewById(R.id.attNameTv);
        // The title is the group name of the first schedule entry only.
        if (rules != null && !ListUtils.isEmpty(rules.getAttendScheduleGroup())) {
            attNameTv.setText(rules.getAttendScheduleGroup().get(0).getGroupName());
        }
        loadGroups();
        showGroupInfo();
    }

    /**
     * 加载班级信息
     */
    private void loadGroups() {
        // With no rules or no schedule entries nothing is collected, so groupTexts stays empty and
        // showGroupInfo leaves the info area as laid out.
        if (rules == null || ListUtils.isEmpty(rules.getAttendScheduleGroup())) {
            return;
        }
        //先填满全部天数
        for (int i = 0; i < WEEK_DAY_COUNT; i++) {
            // Each placeholder keeps its slot index 0 to 6, so an unset day can still be given a
            // title later.
            AttendanceScheduleGroup group;
            group = new AttendanceScheduleGroup();
            group.setIndex(i);
            group.setName(EMPTY_OBJ_NAME);
            groups.add(group);
        }
        //根据接口数据填充
        for (int i = 0; i < rules.getAttendScheduleGroup().size(); i++) {
            // An entry's index must be 0 to 6 to replace its slot; -1 is skipped and leaves that
            // day a rest placeholder, any other out-of-range value makes set throw, and when two
            // entries share an index the later one wins.
            AttendanceScheduleGroup group = rules.getAttendScheduleGroup().get(i);
            if (group.getIndex() != -1) {
                groups.set(group.getIndex(), group);
            }
        }
        collectGroupTexts();
    }

    /**
     * 收集班级信息
     */
    private void collectGroupTexts() {
        // Which days merge into one block is decided by AttendanceScheduleGroup.equals against the
        // first remaining day.
        List<AttendanceScheduleGroup> list = findEqualGroups();
        // A block is printed as rest when its first day is still a placeholder, matched by name
        // with case ignored.
        if (list.get(0).getName().equalsIgnoreCase(EMPTY_OBJ_NAME)) {
            groupTexts.add(buildGroupTextWithRest(list));
        } else {
            groupTexts.add(buildGroupText(list));
        }
        // removeAll drops every remaining day equal to a matched one, and the recursion ends once
        // the list is empty; since groups is in slot order, blocks come out ordered by their
        // earliest day.
        groups.removeAll(list);
        if (!groups.isEmpty()) {
            collectGroupTexts();
        }
    }

    /**
     * 为排班信息拼装字符串，包含星期和各时段的起止时间
     */
    private String buildGroupText(List<AttendanceScheduleGroup> groups) {
        if (ListUtils.isEmpty(groups)) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        // Only the first day's times are printed, as every day in the list matched it.
        AttendanceScheduleGroup itemAllDay = groups.get(0);
        for (int i = 0; i < groups.size(); i++) {
            AttendanceScheduleGroup group = groups.get(i);
            if (i == 0) {
                // Text starts with R.string.week and the first title; later titles follow after
                // "、", so titles A, B, C give the week string then "A、B、C".
                builder.append(getContext().getResources().getString(R.string.week));
                builder.append(getWeekDayTitle(group.getIndex()));
            } else {
                builder.append("、");
                builder.append(getWeekDayTitle(group.getIndex()));
            }
        }
        // scheduleNum sets how many ranges follow the newline: 3 prints three, 2 prints two, and
        // any other value, including 0, prints one; each range is "start—end" through
        // TimeUtils.formatTime, and ranges are separated by a space.
        if (itemAllDay.getScheduleNum() == 3) {
            builder.append("\n");
            builder.append(TimeUtils.formatTime(itemAllDay.getStartTime()));
            builder.append("—");
            builder.append(TimeUtils.formatTime(itemAllDay.getEndTime()));
            builder.append(" ");
            builder.append(TimeUtils.formatTime(itemAllDay.getSecondStartTime()));
            builder.append("—");
            builder.append(TimeUtils.formatTime(itemAllDay.getSecondEndTime()));
            builder.append(" ");
            builder.append(TimeUtils.formatTime(itemAllDay.getThirdStartTime()));
            builder.append("—");
            builder.append(TimeUtils.formatTime(itemAllDay.getThirdEndTime()));
        } else if (itemAllDay.getScheduleNum() == 2) {
            builder.append("\n");
            builder.append(TimeUtils.formatTime(itemAllDay.getStartTime()));
            builder.append("—");
            builder.append(TimeUtils.formatTime(itemAllDay.getEndTime()));
            builder.append(" ");
            builder.append(TimeUtils.formatTime(itemAllDay.getSecondStartTime()));
            builder.append("—");
            builder.append(TimeUtils.formatTime(itemAllDay.getSecondEndTime()));
        } else {
            builder.append("\n");
            builder.append(TimeUtils.formatTime(itemAllDay.getStartTime()));
            builder.append("—");
            builder.append(TimeUtils.formatTime(itemAllDay.getEndTime()));
        }
        return builder.toString();
    }

    /**
     * 为排班信息拼装字符串<br>
     * 这个方法用于对未设置班级的休息日的文本输出
     */
    private String buildGroupTextWithRest(List<AttendanceScheduleGroup> groups) {
        if (ListUtils.isEmpty(groups)) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < groups.size(); i++) {
            AttendanceScheduleGroup item = groups.get(i);
            int index = item.getIndex();
            if (i == 0) {
                builder.append(getContext().getResources().getString(R.string.week));
                builder.append(getWeekDayTitle(index));
            } else {
                builder.append("、");
                builder.append(getWeekDayTitle(index));
            }
        }
        builder.append("\n");
        // After the titles, a newline and R.string.rest stand in for time ranges.
        builder.append(getContext().getResources().getString(R.string.rest));
        return builder.toString();
    }

    /**
     * 获取周几的文本
     *
     * @param index 这一天的周几
     * @return 周几的文本，越界时为空字符串
     */
    private String getWeekDayTitle(int index) {
        // The title array is loaded on every call; an index outside it yields an empty title
        // instead of an exception.
        String[] weekArray = getContext().getResources().getStringArray(R.array.week_day_title);
        if (index >= 0 && index <= weekArray.length - 1) {
            return weekArray[index];
        } else {
            return "";
        }
    }

    /**
     * 找到与第一项排班信息相同的所有班级
     */
    private List<AttendanceScheduleGroup> findEqualGroups() {
        // Called only while groups is non-empty, so get(0) has an element.
        AttendanceScheduleGroup pre = groups.get(0);
        List<AttendanceScheduleGroup> temp = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++) {
            AttendanceScheduleGroup group = groups.get(i);
            if (pre != null && pre.equals(group)) {
                temp.add(group);
            }
        }
        return temp;
    }

    private void showGroupInfo() {
        if (!ListUtils.isEmpty(groupTexts)) {
            groupInfoLayout.setVisibility(View.VISIBLE);
            workTimeLabel.setVisibility(View.VISIBLE);
            groupInfoLayout.removeAllViews();
            // The scroll view's parent must be a LinearLayout, as its params are cast to
            // LinearLayout.LayoutParams.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentScrollView.getLayoutParams();
            //设置groupInfo除了scrollview以外的高度，这些高度可以通过计算得出
            int oneWeekAreaHeight = dpToPx(30);
            int oneDayAreaHeight = dpToPx(25);
            int dividerHeight = dpToPx(8);
            int dialogScreenPadding = dpToPx(30);
            int onePx = 1;
            // Scroll height is half the screen minus the fixed heights above plus 1 px: at density
            // 3 that is 90+75+24+90+1 = 280 px, so a 2400 px screen gives 1200 − 280 = 920 px.
            params.height = context.getResources().getDisplayMetrics().heightPixels / 2 - (oneWeekAreaHeight + oneDayAreaHeight + dividerHeight + dialogScreenPadding + onePx);
            contentScrollView.setLayoutParams(params);
            for (int i = 0; i < groupTexts.size(); i++) {
                ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                TextView tv = new TextView(getContext());
                tv.setTextSize(13);
                tv.setTextColor(Color.parseColor("#666666"));
                tv.setText(groupTexts.get(i));
                // Every block but the last gets a 20 dp bottom margin; the last keeps the default
                // params that addView assigns.
                if (i != groupTexts.size() - 1) {
                    layoutParams.setMargins(0, 0, 0, dpToPx(20));
                    tv.setLayoutParams(layoutParams);
                }
                groupInfoLayout.addView(tv);
            }
        }
    }

    private int dpToPx(int dp) {
        // Multiplies by the rounded density set in initViews, so before initViews runs it returns
        // 0.
        return dp * density;
    }

    @Override
    public void onClick(View v) {
        // Only the confirm view dismisses here; back and outside touches also close the dialog
        // through the settings made in initViews.
        if (v == confirmView) {
            dismiss();
        }
    }

    /**
     * Collects the Context and rules; each build() call makes a new dialog sharing the same rules
     * object.
     */
    public static class Builder {
        public Context context;

        public Builder(Context ctx) {
            context = ctx;
        }

        public Builder withRules(AttendanceRulesBean rules) {
            this.rules = rules;
            return this;
        }

        public AttendanceRulesBean rules;

        /**
         * Static accessor the dialog constructor uses to read the builder's rules.
         */
        public static AttendanceRulesBean getRules(Builder builder) {
            return builder.rules;
        }

        public AttendanceGroupDialog build() {
            return new AttendanceGroupDialog(context, this);
        }
    }
}
