package app.core.mobile.market;

/**
 * What a market screen and its pages tell each other.
 */
public class MarketContract {

    /** A market screen hears its pages refreshing and their data changing. */
    public interface MarketCallback {
        void onRefresh();

        void onDataChanged(Object data);
    }
}
