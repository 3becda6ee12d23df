/*
 * Eye-care settings backed by AntiAddictionConfig: an on/off flag plus a duration stored in
 * milliseconds. Picker positions map to 10-minute slots starting at 40 minutes, so
 * getMinuteOptions, getSlotIndex and setMinuteSlot share the offset of 4 and the step of 10.
 * Toggling also starts or cancels AntiAddictionTimer before the flag is flipped.
 */
package com.elnoren.mobile.main.branch.viewmodel;

import android.arch.lifecycle.ViewModel;
import android.content.Context;

import app.device.AntiAddictionTimer;
import app.settings.mode.antiaddiction.AntiAddictionConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * “护眼” 模式的 ViewModel：
 *  1. 读写开关状态；
 *  2. 读写使用时长配置；
 *  3. 输出分钟选择列表，供界面展示。
 */
public class EyesViewModel extends ViewModel {

    /**
     * 生成 40~120 分钟范围内（步长 10 分钟）的可选项列表，返回 List<String>。
     */
    public List<String> getMinuteOptions() {
        List<String> options = new ArrayList<>();
        int min = 4, max = 12; // 4 * 10分钟 = 40 分钟，12 * 10分钟 = 120 分钟
        // Nine items: indices 0 to 8 stand for 40 to 120 minutes.
        for (int i = min; i <= max; i++) {
            options.add(i * 10 + "分钟");
        }
        return options;
    }

    /** 获取已设置的分钟数（存储单位为毫秒）。 */
    public int getRemainingMinutes(Context context) {
        long duration = AntiAddictionConfig.getInstance().getDuration(context);
        // Integer division drops partial minutes, so 3,630,000 ms gives 60.
        return (int) (duration / 1000 / 60);
    }

    /** 根据分钟数反推槽位索引，便于选择器定位。 */
    public int getSlotIndex(Context context) {
        long duration = AntiAddictionConfig.getInstance().getDuration(context);
        long minutes = duration / 1000 / 60;
        // Inverse of setMinuteSlot: 3,600,000 ms becomes 60 minutes, then 6 − 4 = index 2; a
        // stored duration under 40 minutes yields a negative index.
        return (int) (minutes / 10 - 4);
    }


    // 是否启用开关。
    public boolean isYoungsterEnabled(Context context) {
        return AntiAddictionConfig.getInstance().isEnabled(context.getApplicationContext());
    }

    /** 设置或更新开关状态。 */
    public void setYoungsterEnabled(Context context, boolean enable) {
        AntiAddictionConfig.getInstance().setEnabled(context.getApplicationContext(), enable);
    }

    /** 将槽位索引转换为毫秒并存储。 */
    public void setMinuteSlot(Context context, int index) {
        // Index 2 becomes (2 + 4) × 10 = 60 minutes = 3,600,000 ms; this is int arithmetic, and
        // the largest slot, 120 minutes, is 7,200,000, well inside int range.
        AntiAddictionConfig.getInstance().setDuration(context, (index + 4) * 10 * 60 * 1000);
    }

    /** 切换开关，并返回切换后的状态。 */
    public boolean toggleYoungster(Context context) {
        // State is read before the change: if it was on, the alarm is cancelled, otherwise the
        // timer listener is registered; then the inverse is stored and returned.
        boolean enabled = isYoungsterEnabled(context.getApplicationContext());
        if (enabled) {
            AntiAddictionTimer.getInstance().cancelAlarm(context);
        } else {
            AntiAddictionTimer.getInstance().registerListener();
        }
        setYoungsterEnabled(context, !enabled);
        return !enabled;
    }

}
