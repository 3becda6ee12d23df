package app.bridge.impl;

/**
 * Voice-note bridge registered in slot T of {@link app.registry.ServiceRegistry} at start (AppStartup.initPlugins);
 * the registry keeps it, no caller reads a member of it.
 */
public class VoiceNoteHelper {
}
