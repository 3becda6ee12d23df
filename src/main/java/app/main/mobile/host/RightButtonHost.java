package app.main.mobile.host;

import android.widget.Button;

/**
 * A parent fragment whose title bar owns the right button (confirm / more); a child list fragment
 * uses that button instead of showing its own.
 */
public interface RightButtonHost {
    Button getRightButton();
}
