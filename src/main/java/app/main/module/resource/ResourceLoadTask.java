package app.main.module.resource;

import android.content.Context;

import app.market.PageLoader;

/**
 * Loads a page of the resource centre's resources (its name for the market page loader).
 */
public class ResourceLoadTask extends PageLoader {
    public ResourceLoadTask(Context context) {
        super(context);
    }
}
