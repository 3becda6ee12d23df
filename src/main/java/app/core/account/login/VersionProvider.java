package app.core.account.login;

/**
 * The app version that the account module's clean-up of old data depends on.
 */
public interface VersionProvider {

    String getVersion();
}
