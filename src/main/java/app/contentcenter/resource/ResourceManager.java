package app.contentcenter.resource;

import com.elnoren.mobile.IResourceInfo;

import app.core.mobile.contentcenter.resource.ContentResourceManager;

/**
 * The content centre's record of changed subscriptions, under the name its market pages use.
 */
public class ResourceManager {
    private static final ResourceManager INSTANCE = new ResourceManager();

    public static ResourceManager getInstance() {
        return INSTANCE;
    }

    /** A resource was subscribed to or dropped. */
    public void addResource(IResourceInfo resource) {
        ContentResourceManager.getInstance().updateState(resource);
    }
}
