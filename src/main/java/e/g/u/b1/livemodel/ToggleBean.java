/*
 * Holds one enabled flag, set by the constructor.
 */
package e.g.u.b1.livemodel;

public class ToggleBean {
    public boolean enabled;

    public ToggleBean(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
