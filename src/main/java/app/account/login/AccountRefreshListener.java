package app.account.login;

/**
 * Hears that the stored account was edited (AccountManager.editAccount).
 */
public interface AccountRefreshListener {

    void onRefresh();
}
