package app.verify.reserved;

/**
 * Posted (EventBus) when the server config of the app changed, so the Me page applies it again.
 */
public class ConfigUpdateEvent {
}
