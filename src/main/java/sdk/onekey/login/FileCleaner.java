package sdk.onekey.login;

/**
 * A listener of the one-key login that ListenerRegistry keeps (the active, the login and the
 * default one). Its callers call none of its methods.
 */
public interface FileCleaner {
}
