/*
 * Mutable holder for a single checked flag.
 */
package app.wifi.dialog;

public class CheckState {
    public boolean checked;

    public CheckState(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
