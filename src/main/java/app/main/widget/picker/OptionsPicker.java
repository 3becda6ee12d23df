package app.main.widget.picker;

/**
 * Wheel picker callbacks: which of the (up to three) wheels moved, and to which index.
 */
public class OptionsPicker {

    public interface OnOptionChangedListener {
        void onFirstChanged(int index);

        void onSecondChanged(int index);

        void onThirdChanged(int index);
    }
}
