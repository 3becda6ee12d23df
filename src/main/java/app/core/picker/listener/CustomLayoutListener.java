package app.core.picker.listener;

import android.view.View;

/** Given the picker's own layout once it is inflated, to find and wire its views. */
public interface CustomLayoutListener {
    void onLayoutInflated(View view);
}
