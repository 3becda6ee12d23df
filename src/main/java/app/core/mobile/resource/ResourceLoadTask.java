package app.core.mobile.resource;

import android.content.Context;

import app.market.PageLoader;

/**
 * Loads a page of a market's resources (the RSS market's name for the market page loader).
 */
public class ResourceLoadTask extends PageLoader {
    public ResourceLoadTask(Context context) {
        super(context);
    }
}
