package app.main.widget.picker.listener;

/**
 * Told when one of the picker's wheels (first, second, third) settles on another index.
 */
public interface OnWheelChangedListener {
    void onFirstWheelChanged(int option1);

    void onSecondWheelChanged(int option1);

    void onThirdWheelChanged(int option1);
}
