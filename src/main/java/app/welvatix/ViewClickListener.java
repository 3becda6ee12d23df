/*
 * Debounces clicks: only a click more than 2000 ms after the last accepted one reaches
 * onDebouncedClick.
 */
package app.welvatix;

import android.view.View;

import java.util.Calendar;

public abstract class ViewClickListener implements View.OnClickListener {
    public static final int CLICK_INTERVAL_MS = 2000;
    //设置上次点击时间，为0
    public long lastClickTime = 0;

    /**
     * 在OnClick方法中，判断点击间隔是否<=规定的防抖间隔，如果是则不响应点击
     * 如果不是则刷新点击时间为当前的点击时间，再响应本次OnClick.
     */
    @Override
    public void onClick(View view) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // Example: after a click accepted at 10000 ms, a click at 12000 is dropped and one at
        // 12001 passes. Dropped clicks do not reset the reference time.
        if (currentTime - lastClickTime > CLICK_INTERVAL_MS) {
            lastClickTime = currentTime;
            onDebouncedClick(view);
        }
    }

    //使用抽象类的方式，让用户在需要的地方重写该方法，可定制自己想要的功能
    public abstract void onDebouncedClick(View v);
}
