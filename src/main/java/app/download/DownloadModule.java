package app.download;

import com.elnoren.pathserver.AsynPathRequest;
import com.elnoren.pathserver.BookPathUriProvider;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.name.Named;

import java.io.File;

import app.base.reader.bookpage.util.ReaderUtils;

public class DownloadModule extends AbstractModule {
    @Override
    public void configure() {
        // Binds the manager with no scope given, so Guice's default applies.
        bind(BookDownloadManager.class);
        bind(AsynPathRequest.RequestUriProvider.class).to(BookPathUriProvider.class);
    }

    /** The installation's id, as the shelf's imports and the readers are given it. */
    @Provides
    @Named("uniqueId")
    public String provideUniqueId() {
        return String.valueOf(ReaderUtils.getUniqueId());
    }

    /** The folder the books are kept in. */
    @Provides
    @Named("homeFolder")
    public File provideHomeFolder() {
        return ReaderUtils.getHomeFolder();
    }
}
