/*
 * Mutable holder for a single on/off flag set at construction.
 */
package app.home.flag;

/**
 * 切换的开关
 */
public class ToggleState {
    public boolean enabled;

    public ToggleState(boolean enabled) {
        this.enabled = enabled;
    }
}
