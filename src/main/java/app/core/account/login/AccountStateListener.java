package app.core.account.login;

/**
 * Listens to the account module for as long as its lifecycle owner lives.
 */
public interface AccountStateListener {
}
