package app.account.login;

import com.elnoren.study.account.model.MsAccount;

/**
 * Changes the course-platform account in place (AccountManager.updateMsAccount); true when it
 * changed, so that it is saved. Implement either name.
 */
public interface AccountUpdateCallback {

    default boolean update(MsAccount account) {
        return false;
    }

    default boolean updateAccount(MsAccount account) {
        return update(account);
    }
}
