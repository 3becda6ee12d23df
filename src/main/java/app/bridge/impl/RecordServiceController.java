package app.bridge.impl;

/**
 * Recording-service bridge registered in slot Q of {@link app.registry.ServiceRegistry} at start
 * (AppStartup.initPlugins); the registry keeps it, no caller reads a member of it.
 */
public class RecordServiceController {
}
