package app.download;

import com.google.inject.AbstractModule;

public class DownloadModule extends AbstractModule {
    @Override
    public void configure() {
        // Binds the manager with no scope given, so Guice's default applies.
        bind(BookDownloadManager.class);
    }
}
