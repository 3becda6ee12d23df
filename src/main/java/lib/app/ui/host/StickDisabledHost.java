package lib.app.ui.host;

/**
 * A screen whose notebook rows offer no "stick to top" action.
 */
public interface StickDisabledHost {
}
