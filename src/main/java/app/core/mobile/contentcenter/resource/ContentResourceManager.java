package app.core.mobile.contentcenter.resource;

import com.elnoren.mobile.IResourceInfo;

import app.base.AppContext;
import rss.subscription.ResourceTimeStore;

/**
 * Notes that the user subscribed to a resource of the content centre or dropped it, so the screens
 * that list the subscriptions (the home page among them) load them again.
 */
public class ContentResourceManager {
    private static final ContentResourceManager INSTANCE = new ContentResourceManager();

    public static ContentResourceManager getInstance() {
        return INSTANCE;
    }

    public void updateState(IResourceInfo resource) {
        if (resource != null && AppContext.getContext() != null) {
            ResourceTimeStore.setLastResourceTime(AppContext.getContext(), System.currentTimeMillis());
        }
    }
}
