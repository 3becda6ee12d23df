/*
 * Holds one visible flag, set by the constructor.
 */
package e.g.u.b1.livemodel;

public class VisibleBean {
    public boolean visible;

    public VisibleBean(boolean visible) {
        this.visible = visible;
    }

    public boolean getVisible() {
        return visible;
    }
}
