package com.elnoren.mobile.settings;

/**
 * Cache clearing of the settings screen: whoever can clear the app's cache hands a
 * {@link CacheCleaner} to the screen, which calls it when the user taps "clear cache".
 */
public class ClearCacheService {

    public interface CacheCleaner {
        void clean();
    }
}
