package app.study.api.bridge.reader;

import android.app.Application;

/**
 * The reader's part in the account: registered with the account module at start.
 */
public class ReaderModule {

    private final Application application;

    public ReaderModule(Application application) {
        this.application = application;
    }
}
