/*
 * Wraps a library WheelView in a text-option picker. The constructor builds the wheel, fills it,
 * selects an entry and adds it to the given LinearLayout. Every scroll of the wheel runs report,
 * which passes the settled index to the listener only when it has changed. The getters read the
 * selection straight from the wheel.
 */
package app.core.picker.view;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elnoren.pickerview.lib.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * One wheel of text options inside a picker's container; reports the option the wheel stops on.
 */
public class WheelPicker {

    /** Told the index of the option the wheel settled on. */
    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    private final List<String> options;
    private final WheelView wheel;
    private OnItemSelectedListener listener;
    private boolean cyclic;
    private boolean linkage;
    private float lineSpacing = 1.6f;
    /**
     * Last index passed to the listener; starting at -1 makes the first scroll report any index, 0
     * included.
     */
    private int lastReported = -1;

    public WheelPicker(List<String> options, LinearLayout container, int selected) {
        // A null list becomes an empty one, so neither the wheel nor getOptions ever sees null.
        this.options = options == null ? new ArrayList<String>() : options;
        wheel = new WheelView(container.getContext()) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                report();
            }
        };
        wheel.setOffset(2);
        wheel.setItems(this.options);
        wheel.setSeletion(selected);
        // Width 0 with weight 1 makes the wheels in one container split its width equally.
        container.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    private void report() {
        int index = wheel.getSeletedIndex();
        if (index != lastReported) {
            lastReported = index;
            if (listener != null) {
                listener.onItemSelected(index);
            }
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /** How many options show above and below the selected one (0 keeps the default of 2). */
    public void setItemsVisible(int itemsVisible) {
        if (itemsVisible > 0) {
            // Entries on each side of the centre: 5 gives (5-1)/2 = 2 and 7 gives 3, while 1 or 2
            // give 0, which is raised to the floor of 1.
            wheel.setOffset(Math.max(1, (itemsVisible - 1) / 2));
        }
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public void setGravity(int gravity) {
        // This only takes effect while the wheel sits in a LinearLayout, as the constructor
        // arranges; a gravity of 0 means centred.
        ViewGroup.LayoutParams lp = wheel.getLayoutParams();
        if (lp instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) lp).gravity = gravity == 0 ? Gravity.CENTER : gravity;
        }
    }

    public void setCyclic(Boolean cyclic) {
        // A null Boolean counts as false.
        this.cyclic = cyclic != null && cyclic;
    }

    public void setLinkage(boolean linkage) {
        this.linkage = linkage;
    }

    public void setSelectedIndex(int index) {
        wheel.setSeletion(index);
    }

    public int getSelectedIndex() {
        return wheel.getSeletedIndex();
    }

    /** The selected option's text, or null when there are no options. */
    public String getSelectedText() {
        return wheel.getSeletedItem();
    }

    public List<String> getOptions() {
        return options;
    }
}
