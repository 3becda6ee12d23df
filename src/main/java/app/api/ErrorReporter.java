package app.api;

import com.umeng.analytics.MobclickAgent;

import app.base.AppContext;
import app.log.Logger;

/**
 * Reports errors that the app recovers from, so that they can be looked into.
 */
public class ErrorReporter {

    private static final ErrorReporter INSTANCE = new ErrorReporter();

    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    public void report(Throwable error) {
        Logger.warnTrace("ErrorReporter", error);
        if (AppContext.getContext() != null) {
            MobclickAgent.reportError(AppContext.getContext(), error);
        }
    }
}
