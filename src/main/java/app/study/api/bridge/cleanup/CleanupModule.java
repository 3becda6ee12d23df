package app.study.api.bridge.cleanup;

/**
 * The clean-up of temporary files, scheduled at start (see AppStartup.cleanTempFiles).
 */
public class CleanupModule {
}
