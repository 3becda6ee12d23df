/*
 * Holds one checked flag, set by the constructor.
 */
package e.g.u.b1.livemodel;

public class CheckBean {
    public boolean checked;

    public CheckBean(boolean checked) {
        this.checked = checked;
    }

    public boolean getChecked() {
        return checked;
    }
}
