package app.study.user.login;

import app.core.account.login.VersionProvider;

/**
 * What the account module asks the app at start: the version the app had when it was first
 * started, which decides the clean-up of old account data.
 */
public interface AccountInitCallback extends VersionProvider {

    String getFirstLaunchVersion();

    @Override
    default String getVersion() {
        return getFirstLaunchVersion();
    }
}
