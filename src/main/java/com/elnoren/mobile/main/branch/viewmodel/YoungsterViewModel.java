/*
 * Teen-mode view model that delegates to the YoungsterTimeManager singleton. The picker works in
 * positions within getDurations: getMinuteOptions labels each entry, getMinutes turns the stored
 * limit into a position, and setTime and indexToMinutes turn a picked position back into minutes.
 * toggle flips the enabled flag and starts or cancels AntiAddictionTimer to match.
 */
package com.elnoren.mobile.main.branch.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.content.Context;
import android.support.annotation.NonNull;

import app.device.AntiAddictionTimer;
import app.settings.mode.timer.YoungsterTimeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 青少年防沉迷（Youngster）配置的 ViewModel：
 *  - 封装 YoungsterTimeManager 的数据访问；
 *  - 提供开关状态、可选时长及当前值读取/设置。
 */
public class YoungsterViewModel extends AndroidViewModel {

    /**
     * AndroidViewModel requires this Application constructor, which the default ViewModelProviders
     * factory calls.
     */
    public YoungsterViewModel(@NonNull Application application) {
        super(application);
    }

    /** 生成所有可选分钟文案，供时间选择控件展示。 */
    public List<String> getMinuteOptions() {
        List<String> options = new ArrayList<>();
        List<Integer> durations = YoungsterTimeManager.getInstance().getDurations();
        for (int i = 0; i < durations.size(); i++) {
            // One label per entry of getDurations, in the same order, so a label's position is the
            // index later passed to setTime.
            options.add(durations.get(i) + "分钟");
        }
        return options;
    }

    /** 获取当前已配置的分钟数对应的槽位索引。 */
    public int getMinutes(Context context) {
        // Returns a position, not minutes: the stored limit is looked up with indexOfDuration.
        return minutesToIndex(YoungsterTimeManager.getInstance().getLimitMinutes(context));
    }

    // 读取防沉迷开关状态。
    public boolean isEnabled(Context context) {
        return YoungsterTimeManager.getInstance().isYoungsterModeOn(context.getApplicationContext());
    }

    /** 切换开关状态，并返回切换后的状态。 */
    public boolean toggle(Context context) {
        // The state is read before flipping: on cancels the alarm, off registers the listener;
        // then the inverse is stored and returned.
        boolean enabled = isEnabled(context.getApplicationContext());
        if (enabled) {
            AntiAddictionTimer.getInstance().cancelAlarm(context);
        } else {
            AntiAddictionTimer.getInstance().registerListener();
        }
        setEnabled(context, !enabled);
        return !enabled;
    }

    /** 将槽位索引转换为分钟值。 */
    public int indexToMinutes(int index) {
        return YoungsterTimeManager.getInstance().getDurationAt(index);
    }

    /** 仅更新开关状态。 */
    public void setEnabled(Context context, boolean enable) {
        YoungsterTimeManager.getInstance().setTimingEnabled(context.getApplicationContext(), enable);
    }

    public int getStoredValue(Context context) {
        // Raw stored minute count, used for display.
        return YoungsterTimeManager.getInstance().getLimitMinutes(context);
    }

    public void setTime(Context context, int index) { // index 代表的是点击第几个
        // Stores the minute value found at the picked position, not the position itself.
        YoungsterTimeManager.getInstance().setLimitMinutes(context,
                YoungsterTimeManager.getInstance().getDurationAt(index));
    }

    public int minutesToIndex(int minutes) {
        return YoungsterTimeManager.getInstance().indexOfDuration(minutes);
    }


}
