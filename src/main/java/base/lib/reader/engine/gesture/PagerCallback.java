package base.lib.reader.engine.gesture;

/**
 * Told when page scrolling is to be switched off (while a gesture selects text) and on again.
 */
public interface PagerCallback {

    void onPagerEnabled();

    void onPagerDisabled();
}
