package app.core.widget.popup;

import android.view.View;
import android.widget.PopupWindow;

/**
 * A popup panel that holds on to what it shows until released (after it was dismissed).
 */
public class LessonMeetingState extends PopupWindow {

    public LessonMeetingState(View contentView, int width, int height) {
        super(contentView, width, height, true);
    }

    /** Lets go of the panel's content; the panel is not shown again afterwards. */
    public void release() {
        if (isShowing()) {
            dismiss();
        }
        setContentView(null);
    }
}
