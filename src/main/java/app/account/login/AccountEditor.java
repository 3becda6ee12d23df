package app.account.login;

import com.elnoren.study.account.model.Account;

/**
 * Changes the current account in place (AccountManager.editAccount); true when it changed, so
 * that the account is saved.
 */
public interface AccountEditor {

    boolean edit(Account account);
}
