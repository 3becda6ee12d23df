package app.bridge.api;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * Seam: The floating record window: its layout params, foreground/background, and the record page.
 * DEFAULT does nothing and answers false/0/null.
 */
public interface RecordWindow {

    WindowManager.LayoutParams createLayoutParams();
    void onForeground(Activity activity);
    void onBackground(Activity activity);
    void open(Bundle recordBundle);

    RecordWindow DEFAULT = new NoOpRecordWindow();

    class NoOpRecordWindow implements RecordWindow {
        @Override public WindowManager.LayoutParams createLayoutParams() { return null; }
        @Override public void onForeground(Activity activity) { }
        @Override public void onBackground(Activity activity) { }
        @Override public void open(Bundle recordBundle) { }
    }
}
