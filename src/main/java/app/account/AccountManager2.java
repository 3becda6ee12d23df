package app.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import app.base.AppContext;

/**
 * The identity the book services see: the signed-in user's name, and a number that stays the
 * same for this installation (made once, then kept).
 */
public class AccountManager2 {

    private static final String PREFS = "reader_account";
    private static final String KEY_UNIQUE_ID = "uniqueId";

    private static AccountManager2 instance;

    private final java.util.List<Object> modules = new java.util.ArrayList<>();

    public static synchronized AccountManager2 getInstance() {
        if (instance == null) {
            instance = new AccountManager2();
        }
        return instance;
    }

    /** The name of the signed-in account, or "" without one. */
    public String getUserName() {
        Account account = AccountManager.getInstance().getAccount();
        return account == null || account.getName() == null ? "" : account.getName();
    }

    public synchronized int getUniqueId() {
        SharedPreferences prefs = AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        int id = prefs.getInt(KEY_UNIQUE_ID, 0);
        if (id == 0) {
            id = (int) (System.nanoTime() ^ System.currentTimeMillis()) & 0x7fffffff;
            if (id == 0) {
                id = 1;
            }
            prefs.edit().putInt(KEY_UNIQUE_ID, id).apply();
        }
        return id;
    }

    /** Modules that keep account data of their own (such as the reader's); kept for the process. */
    public synchronized void register(Object module) {
        if (!modules.contains(module)) {
            modules.add(module);
        }
    }
}
