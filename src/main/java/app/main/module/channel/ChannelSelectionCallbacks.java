package app.main.module.channel;

/**
 * Callbacks of the channel pickers (the cover flow of CoverFlowFragment): the host activity
 * implements {@link Listener} and is told which channel the user picked.
 */
public final class ChannelSelectionCallbacks {

    private ChannelSelectionCallbacks() {
    }

    public interface Listener {

        /** The user picked this item (an RssChannelInfo for a channel). */
        void onSelected(Object object);

        /** The picker has loaded a new set of items. */
        void onRefresh();
    }
}
