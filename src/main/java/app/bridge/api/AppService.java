package app.bridge.api;

/**
 * The app-wide service slot of {@link app.registry.ServiceRegistry}; nothing in the app calls a member of it, so it
 * holds only the default the registry falls back to.
 */
public interface AppService {

    AppService DEFAULT = new AppService() {
    };
}
