/*
 * Keeps the app's signed-in account as one shared instance, and falls back to a built-in guest
 * account when nothing is stored. It also drives the login flows that replace that account.
 * Methods that start a login check loginInProgress before and inside a class lock, then hand a
 * handler to LoginExecutor. completeLogin or completeLoginAndRefresh then stores the account,
 * reloads the cached copy, clears the flag and runs the one pending VoidCallback. Screens register
 * listeners, dismissibles and callbacks keyed by their LifecycleOwner, and lifecycle observers
 * drop these when the owner is destroyed. init must run first: it builds the instance and, once
 * per preference flag, clears legacy account and cookie data depending on the app version and the
 * SSO cookie count.
 */
package com.elnoren.study.account;

import android.app.Application;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Intent;
import android.os.SystemClock;
import android.support.annotation.MainThread;

import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.AccountInfo;
import com.elnoren.study.account.model.AccountInfoMerge;
import com.elnoren.study.account.model.Controlinfo;
import com.elnoren.study.account.model.CxMisavio;
import com.elnoren.study.account.model.CxOpac;
import com.elnoren.study.account.model.Mirror;
import com.elnoren.study.account.model.MsAccount;
import com.elnoren.study.account.model.MsInfo;
import com.elnoren.study.account.model.UnitConfigInfo;
import com.elnoren.study.account.old.CookieResetInfo;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;

import app.account.login.AccountEditor;
import app.account.login.AccountListener;
import app.account.login.AccountLoginHandler;
import app.core.account.login.AccountNavigator;
import app.account.login.AccountRefreshListener;
import app.core.account.login.AccountStateListener;
import app.core.account.login.AccountStorage;
import app.account.login.AccountSwitchLoginHandler;
import app.account.login.AccountUpdateCallback;
import app.core.account.login.AccountUrlBuilder;
import app.account.login.Dismissible;
import app.core.account.login.LessonMeetingState;
import app.account.login.ListenerDelegate;
import app.core.account.login.LoginExecutor;
import app.account.login.LoginListener;
import app.account.login.LoginPresenter;
import app.account.login.LoginPresenterHandler;
import app.account.login.PassportHandler;
import app.account.login.RequestCodeHandler;
import app.account.login.ResultListener;
import app.core.account.login.VersionProvider;
import app.account.login.VoidCallback;
import app.account.login.UrlHandler;
import app.core.account.login.legacy.LegacyCookieStore;
import json.gson.GsonProvider;
import app.log.Logger;
import app.net.util.CookieUtils;
import app.util2.CommonUtils2;
import app.util2.SafeRunner;
import app.util2.SharedPrefs;
import app.util2.ThrowingRunnable;
import app.util2.ThrowingSupplier;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * All state lives in instance fields of the single instance that init builds, and most fields are
 * public, so other code can also write them directly.
 */
public class AccountManager {


    public static final String TAG = "AccountManager";

    /**
     * Set true when a login is handed to LoginExecutor and set false by completeLogin and
     * completeLoginAndRefresh. The methods that start a login check it before and inside the class
     * lock, so only one login starts at a time.
     */
    public boolean loginInProgress;

    /**
     * Preference file and keys for the one-time legacy cleanup: CLEAN_FLAG_KEY marks that the
     * cleanup ran, and DELETE_COOKIES_KEY holds the JSON report of the cookie file deletion.
     */
    public static final String CLEAR_OLD_DATA_PREFS = "clearOldAccountData";
    public static final String CLEAN_FLAG_KEY = "clean5";
    public static final String DELETE_COOKIES_KEY = "deleteCookies";

    /**
     * Threshold on cookie counts. In checkLegacyData, more than 3 SSO cookies keeps a stored
     * account and more than 3 legacy domains are carried over. In refreshAccount, 3 or fewer sends
     * old app versions to the login page.
     */
    public static final int MAX_COOKIE_COUNT = 3;
    public static final String GUEST_NAME = "guest";

    /**
     * Bit flags tested against the account's loginId and boundaccount masks; TYPE_NONE is what
     * typeOf returns for an unknown name.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_OPAC = 1;
    public static final int TYPE_MISAVIO = 1 << 1;

    /**
     * Sub-account names. typeOf and nameOf map them to and from TYPE_OPAC and TYPE_MISAVIO, and
     * getAccountInfoMerge uses them to pick the matching part of AccountInfo.
     */
    private static final String cx_opac = "cx_opac";
    private static final String cx_misavio = "cx_misavio";

    /**
     * Values given to the guest's uid, puid and fid. isGuest compares against the first two, so
     * any account whose uid or puid equals them counts as the guest.
     */
    public static final String EMPTY_VALUE_1 = "";

    public static final String EMPTY_VALUE_2 = "";

    public static final String EMPTY_VALUE_3 = "";

    /**
     * Set once by init and returned by getInstance; null until init has run.
     */
    public static AccountManager INSTANCE;

    public AccountNavigator navigator;

    public AccountStateListener accountStateListener;

    public VersionProvider versionProvider;
    public Application application;
    public AccountLoginHandler loginHandler;

    public boolean loginChecked;
    public LoginPresenter loginPresenter;
    public ResultListener resultListener;
    public ListenerDelegate listenerDelegate;
    public LessonMeetingState meetingState;
    public LoginExecutor loginExecutor;

    /**
     * Set by checkLegacyData when legacy cookie domains were carried over, so that refreshAccount
     * runs once even when no account is stored; refreshAccount clears it again.
     */
    public boolean needsRefresh;
    /**
     * Used when no VersionProvider is given; isVersionSupported treats this default as older than
     * 4.1, so the legacy cleanup still runs.
     */
    public String appVersion = "1.0";
    /**
     * Legacy cookie strings collected by checkLegacyData that wait for syncPendingCookies, which
     * moves them onto the SSO address and empties the list.
     */
    public List<String> cookieDomains = new ArrayList<>();

    /**
     * Cached accounts. currentAccount is loaded from AccountStorage on first read and falls back
     * to guestAccount; msAccount is built from it. reloadAccount drops both caches.
     */
    public Account guestAccount;
    public Account currentAccount;
    public MsAccount msAccount;

    /**
     * The one pending callback that completeLogin or completeLoginAndRefresh runs after a
     * successful login and then clears. Storing a new one replaces the old one. goToLoginIfNeeded,
     * logout and each openLoginUrl variant without an owner clear it, so it does not fire for an
     * unrelated login.
     */
    public VoidCallback voidCallback;

    /**
     * One entry per LifecycleOwner. Adding again for the same owner replaces the value, and
     * lifecycle observers remove the entry when the owner is destroyed.
     */
    public Map<LifecycleOwner, Dismissible> dismissibles = new HashMap<>();
    public Map<LifecycleOwner, AccountListener> accountListeners = new HashMap<>();
    public Map<LifecycleOwner, AccountRefreshListener> refreshListeners = new HashMap<>();

    /**
     * Only stores the collaborators and creates its own presenter, delegate, meeting state and
     * executor; init starts the legacy cleanup, not this constructor.
     */
    public AccountManager(Application application, AccountNavigator navigator,
                          VersionProvider versionProvider) {
        this.application = application;
        this.navigator = navigator;
        this.versionProvider = versionProvider;
        loginPresenter = new LoginPresenter();
        listenerDelegate = new ListenerDelegate();
        meetingState = new LessonMeetingState();
        loginExecutor = new LoginExecutor();
    }

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    /**
     * Same as the three-argument init with no VersionProvider, so appVersion keeps its default.
     */
    public static AccountManager init(Application application, AccountNavigator navigator) {
        return init(application, navigator, null);
    }

    /**
     * Creates the instance with double-checked locking on the class. The first call builds it and
     * runs checkLegacyData once; later calls return the existing instance and ignore their
     * arguments.
     */
    public static AccountManager init(Application application, AccountNavigator navigator,
                                      VersionProvider versionProvider) {
        if (INSTANCE == null) {
            synchronized (AccountManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AccountManager(application, navigator, versionProvider);
                    INSTANCE.checkLegacyData();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Runs at most once, because the flag is written before any cleanup work, so a failure midway
     * is not retried. It is skipped entirely for versions 4.1 and newer and for version strings
     * without a minor part.
     */
    private synchronized void checkLegacyData() {
        if (versionProvider != null) {
            appVersion = versionProvider.getVersion();
        }
        if (!isVersionSupported(appVersion)) return;
        if (SharedPrefs.getBoolean2(application, CLEAR_OLD_DATA_PREFS, CLEAN_FLAG_KEY, false))
            return;

        // Written before the work, so the cleanup is attempted only once whatever happens below.
        SharedPrefs.putBoolean(application, CLEAR_OLD_DATA_PREFS, CLEAN_FLAG_KEY, true);
        this.cookieDomains.clear();
        this.needsRefresh = false;

        boolean clearCookie = true;

        // With a stored account, more than 3 SSO cookies keeps the account and leaves the WebView
        // cookie files alone. With 3 or fewer, the account and the login token are dropped and the
        // files are deleted below.
        if (AccountStorage.getAccount(application) != null) {

            final List<String> list = CookieUtils.getCookieList("https://sso.example/");
            if (list.size() > MAX_COOKIE_COUNT) {
                clearCookie = false;
            } else {
                AccountStorage.clearAccount(application);
                AccountStorage.clearLoginToken(application);
            }
        }
        // else if no account is saved
        // still check if there are too many cookies
        else {
            // Carries the legacy cookies over for syncPendingCookies only when more than 3 domains
            // are stored. It also sets needsRefresh, so refreshAccount runs even without a stored
            // account.
            List<String> cookieDomains = LegacyCookieStore.getCookieDomains(application);
            if (cookieDomains.size() > MAX_COOKIE_COUNT) {
                this.cookieDomains.addAll(cookieDomains);
                this.needsRefresh = true;
            }
        }
        // Legacy cookies are cleared in every branch; after this, only the branch that kept the
        // account returns early.
        LegacyCookieStore.clearCookies(application);
        if (!clearCookie) return;

        // Deletes the WebView cookie database and its journal. It records which files existed,
        // were readable or writable and were deleted, plus the time. The report is saved as JSON
        // in finally, so it is written even when a step throws.
        CookieResetInfo cookieResetInfo = new CookieResetInfo();
        try {
            File cookies = new File("/data/data/com.example.mobile/app_webview/Cookies");
            final boolean cookiesExist = cookies.exists();
            cookieResetInfo.setCookiesExist(cookiesExist);
            cookieResetInfo.setCookiesCanRead(cookies.canRead());
            cookieResetInfo.setCookiesCanWrite(cookies.canWrite());

            File cookiesJournal = new File("/data/data/com.example.mobile/app_webview/Cookies-journal");
            final boolean cookiesJournalExist = cookiesJournal.exists();
            cookieResetInfo.setCookiesJournalExist(cookiesJournalExist);


            if (cookiesExist) {
                final boolean cookiesDeleted = cookies.delete();
                cookieResetInfo.setCookiesDeleted(cookiesDeleted);
            }
            if (cookiesJournalExist) {
                final boolean deleteCookiesJournal = cookiesJournal.delete();
                cookieResetInfo.setCookiesJournalDeleted(deleteCookiesJournal);
            }
            long time = System.currentTimeMillis();
            cookieResetInfo.setTime(time);
            String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(time));
            cookieResetInfo.setDate(date);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            SharedPrefs.putString(application, CLEAR_OLD_DATA_PREFS,
                    DELETE_COOKIES_KEY, GsonProvider.toJson(cookieResetInfo));
        }
    }

    /**
     * Built once and reused, so isGuest and edits through editAccount see the same object while no
     * account is stored.
     */
    private Account getGuestAccount() {
        if (guestAccount == null) {
            guestAccount = new Account();
            guestAccount.setUid(EMPTY_VALUE_1);
            guestAccount.setPuid(EMPTY_VALUE_2);
            guestAccount.setFid(EMPTY_VALUE_3);
            guestAccount.setName(GUEST_NAME);
        }
        return guestAccount;
    }

    /**
     * Iterates a snapshot, so a listener may add or remove listeners during onRefresh. Each call
     * runs through SafeRunner, so one failing listener does not stop the rest.
     */
    @MainThread
    private void notifyRefreshListeners() {
        ImmutableMap<LifecycleOwner, AccountRefreshListener> listeners = ImmutableMap.copyOf(refreshListeners);
        for (Map.Entry<LifecycleOwner, AccountRefreshListener> entry :
                listeners.entrySet()) {
            final AccountRefreshListener refreshListener = entry.getValue();
            if (refreshListener != null) {
                SafeRunner.runSafely(new ThrowingRunnable() {
                    @Override
                    public void run() throws Throwable {
                        refreshListener.onRefresh();
                    }
                });
            }
        }
    }

    /**
     * Drops both caches before reading, so getCurrentAccount goes back to AccountStorage and falls
     * back to the guest when storage is empty. msAccount is rebuilt lazily on its next read.
     */
    private void reloadAccount() {
        currentAccount = null;
        msAccount = null;
        currentAccount = getCurrentAccount();
    }

    /**
     * Calls onDetached on a snapshot of the account listeners. For each owner class it logs how
     * many milliseconds the call took, measured with elapsedRealtime.
     */
    @MainThread
    public void detachAccountListeners() {

        ImmutableMap<LifecycleOwner, AccountListener> listeners =
                ImmutableMap.copyOf(accountListeners);

        for (final Map.Entry<LifecycleOwner, AccountListener> entry :
                listeners.entrySet()) {

            final AccountListener listener = entry.getValue();
            if (listener != null) {
                final long start = SystemClock.elapsedRealtime();
                SafeRunner.runSafely(new ThrowingRunnable() {
                    @Override
                    public void run() throws Throwable {
                        listener.onDetached();
                    }
                });
                final long end = SystemClock.elapsedRealtime();
                Logger.debug(TAG,
                        "AccountManager: " + entry.getKey().getClass().getSimpleName() + "(" +
                                (end - start) + ")");
            }
        }
    }

    /**
     * Same snapshot-and-SafeRunner pattern as detachAccountListeners, calling onShow; logout calls
     * it before clearing the account.
     */
    @MainThread
    public void showAccountListeners() {
        ImmutableMap<LifecycleOwner, AccountListener> listeners = ImmutableMap.copyOf(accountListeners);
        for (Map.Entry<LifecycleOwner, AccountListener> entry :
                listeners.entrySet()) {
            final AccountListener listener = entry.getValue();
            if (listener != null) {
                SafeRunner.runSafely(new ThrowingRunnable() {
                    @Override
                    public void run() throws Throwable {
                        listener.onShow();
                    }
                });
            }
        }
    }

    /**
     * Calls onHide on each listener; logout calls it after the account has been cleared and
     * reloaded.
     */
    @MainThread
    public void hideAccountListeners() {
        ImmutableMap<LifecycleOwner, AccountListener> listeners =
                ImmutableMap.copyOf(accountListeners);

        for (Map.Entry<LifecycleOwner, AccountListener> entry :
                listeners.entrySet()) {
            final AccountListener listener = entry.getValue();
            if (listener != null) {
                SafeRunner.runSafely(new ThrowingRunnable() {
                    @Override
                    public void run() throws Throwable {
                        listener.onHide();
                    }
                });
            }
        }
    }

    /**
     * Calls onRefresh on each account listener with the same timing log as detachAccountListeners;
     * completeLoginAndRefresh calls it once the new account is loaded.
     */
    @MainThread
    public void refreshAccountListeners() {

        ImmutableMap<LifecycleOwner, AccountListener> listeners =
                ImmutableMap.copyOf(accountListeners);

        for (Map.Entry<LifecycleOwner, AccountListener> entry :
                listeners.entrySet()) {

            final AccountListener listener = entry.getValue();
            if (listener != null) {
                final long start = SystemClock.elapsedRealtime();
                SafeRunner.runSafely(new ThrowingRunnable() {
                    @Override
                    public void run() throws Throwable {
                        listener.onRefresh();
                    }
                });
                final long end = SystemClock.elapsedRealtime();
                Logger.debug(TAG,
                        "AccountManager: " + entry.getKey().getClass().getSimpleName() + "(" +
                                (end - start) + ")");
            }
        }
    }

    /**
     * Clears any pending callback even when the login is already confirmed. The navigator opens
     * the login screen only when isLoginChecked is false.
     */
    @MainThread
    public void goToLoginIfNeeded() {
        voidCallback = null;
        if (isLoginChecked()) return;
        if (navigator != null) {
            navigator.navigate();
        }
    }

    /**
     * Never returns null: the stored account is read once and cached, and when storage has none
     * the shared guest account is used instead. Because the guest is also cached in
     * currentAccount, a login stored later is seen only after reloadAccount.
     */
    public Account getCurrentAccount() {
        if (currentAccount == null) {
            currentAccount = AccountStorage.getAccount(application);
        }
        if (currentAccount == null) {
            currentAccount = getGuestAccount();
        }
        return currentAccount;
    }

    /**
     * Builds the MsAccount once from the current account's fid, puid and nick, plus the wfwfid
     * stored under that puid. The result stays cached until reloadAccount, and the method is
     * synchronized so two threads do not build it twice.
     */
    public synchronized MsAccount getMsAccount() {

        if (msAccount == null) {
            Account account = getCurrentAccount();
            if (account != null) {
                MsInfo msInfo = AccountStorage.getMsInfo(application, account.getPuid());
                msAccount = new MsAccount();
                msAccount.setWfwfid(msInfo.getWfwfid());
                msAccount.setFid(account.getFid());
                msAccount.setPuid(account.getPuid());
                msAccount.setNick(account.getNick());
            }
        }
        return msAccount;
    }

    public AccountNavigator getNavigator() {
        return navigator;
    }

    public AccountStateListener getAccountStateListener() {
        return accountStateListener;
    }

    /**
     * maintype 1 returns the email and maintype 2 the phone, even if blank. Any other maintype
     * takes the first non-blank of uname, email and phone. The guest, or an account with all three
     * blank, gets EMPTY_VALUE_3. Example: maintype 0 with a blank uname and an email set returns
     * the email.
     */
    public String getLoginName() {
        String result = EMPTY_VALUE_3;
        if (!isGuest()) {
            Account account = getCurrentAccount();

            if (account.getMaintype() == 1) {
                return account.getEmail();
            } else if (account.getMaintype() == 2) {
                return account.getPhone();
            } else {
                if (CommonUtils2.isNotBlank(account.getUname())) {
                    return account.getUname();
                } else if (CommonUtils2.isNotBlank(account.getEmail())) {
                    return account.getEmail();
                } else if (CommonUtils2.isNotBlank(account.getPhone())) {
                    return account.getPhone();
                }
            }

        }
        return result;
    }

    public LoginPresenter getLoginPresenter() {
        return loginPresenter;
    }

    /**
     * Null when no navigator was given.
     */
    public Intent getLoginIntent() {
        return navigator == null ? null : navigator.createIntent();
    }

    /**
     * With a non-empty list, the first available entry wins and the single unitConfigInfo is
     * ignored, so a list with no available entry returns null. The single unitConfigInfo is
     * checked only when the list is null or empty.
     */
    public UnitConfigInfo getUnitConfig() {
        List<UnitConfigInfo> unitConfigInfos =
                getCurrentAccount().getUnitConfigInfos();
        UnitConfigInfo info = null;
        if (unitConfigInfos == null || unitConfigInfos.isEmpty()) {
            info = getCurrentAccount().getUnitConfigInfo();
        } else {
            for (UnitConfigInfo tmp : unitConfigInfos) {
                if (isUnitAvailable(tmp)) {
                    return tmp;
                }
            }
        }

        if (isUnitAvailable(info)) {
            return info;
        }
        return null;
    }

    public ResultListener getResultListener() {
        return resultListener;
    }

    /**
     * Copies and empties the list under the lock before using the copy, so each pending cookie is
     * set at most once even when this is called repeatedly.
     */
    public synchronized void syncPendingCookies() {
        List<String> copy = new ArrayList<>();
        copy.addAll(cookieDomains);
        cookieDomains.clear();
        if (!copy.isEmpty()) {
            CookieUtils.setCookies("https://sso.example/", copy);
        }
    }

    public boolean isMisavioBound() {
        return isBound(TYPE_MISAVIO);
    }


    public boolean isOpacBound() {
        return isBound(TYPE_OPAC);
    }

    /** How many account-aware pages are open as sub pages of another screen (the home page shown on its own). */
    public int subPageDepth;

    public void enterSubPage() {
        subPageDepth++;
    }

    /**
     * The guest built by getGuestAccount always matches. So does any stored account whose uid or
     * puid is null or equals EMPTY_VALUE_1 or EMPTY_VALUE_2.
     */
    public boolean isGuest() {
        Account account = getCurrentAccount();
        return account.getUid() == null ||
                account.getPuid() == null ||
                Objects.equals(account.getUid(), EMPTY_VALUE_1) ||
                Objects.equals(account.getPuid(), EMPTY_VALUE_2);
    }

    /**
     * Once true, it stays true until clearAccountCache, clearLoginState, resetLoginState or
     * setCheckLogin resets it. While a login is running the storage check is skipped. Otherwise it
     * becomes true when the saved puid is non-blank and equals the stored account's puid;
     * completeLogin and completeLoginAndRefresh write both.
     */
    public boolean isLoginChecked() {
        if (loginChecked) return true;
        if (!isLoginInProgress()) {
            String savedPuid = AccountStorage.getSavedPuid(application);
            if (CommonUtils2.isNotBlank(savedPuid)) {
                Account account = AccountStorage.getAccount(application);
                if (account != null && Objects.equals(account.getPuid(), savedPuid)) {
                    loginChecked = true;
                }
            }
        }
        return loginChecked;
    }

    public boolean isMisavioLoggedIn() {
        return isLoggedIn(TYPE_MISAVIO);
    }

    public boolean isOpacLoggedIn() {
        return isLoggedIn(TYPE_OPAC);
    }

    public boolean isLoginInProgress() {
        return loginInProgress;
    }

    /**
     * Same choice as getUnitConfig, as a boolean: any available list entry counts, or the single
     * unitConfigInfo when the list is null or empty.
     */
    public boolean hasAvailableUnit() {

        List<UnitConfigInfo> unitConfigInfos = getCurrentAccount().getUnitConfigInfos();
        if (unitConfigInfos == null || unitConfigInfos.isEmpty()) {
            return isUnitAvailable(getCurrentAccount().getUnitConfigInfo());
        }
        for (UnitConfigInfo info : unitConfigInfos) {
            if (isUnitAvailable(info)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses three separate SafeRunner blocks. A listener that throws in onShow does not stop the
     * account from being cleared, and a failure while clearing does not stop onHide. The reload
     * after clearAccountCache reads storage again, so the old cached account does not survive.
     */
    public void logout() {
        voidCallback = null;

        SafeRunner.runSafely(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                showAccountListeners();
            }
        });

        SafeRunner.runSafely(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                clearAccountCache();
                AccountStorage.clearLoginToken(application);
                reloadAccount();
                CookieUtils.clearAllCookies(null);
            }
        });

        SafeRunner.runSafely(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                hideAccountListeners();
            }
        });
    }

    public void setLoginInProgress(boolean loginInProgress) {
        this.loginInProgress = loginInProgress;
    }

    /**
     * Drops the stored account and the confirmed flag but not the cached currentAccount; logout
     * calls reloadAccount afterwards for that.
     */
    public void clearAccountCache() {
        AccountStorage.clearAccount(application);
        loginChecked = false;
    }

    /**
     * True only for a version older than 4.1 with at least two dot-separated parts. Examples:
     * "3.9" and "4.0" give true, while "4.1" and "10.2" give false. "5" gives false because it has
     * one part, and a blank version gives false without parsing. Parsing runs in SafeRunner with
     * false passed as the default.
     */
    private boolean isVersionSupported(final String version) {
        if (CommonUtils2.isBlank(version)) return false;
        return SafeRunner.runOrDefault(false, new ThrowingSupplier<Boolean>() {
            @Override
            public Boolean run() throws Throwable {
                boolean flag = false;
                String[] s = version.split("\\.");
                if (s.length >= 2) {
                    if (Integer.parseInt(s[0]) < 4)
                        flag = true;
                    else if (Integer.parseInt(s[0]) == 4 && Integer.parseInt(s[1]) < 1)
                        flag = true;
                }
                return flag;
            }
        });
    }

    /**
     * With TYPE_NONE the mask test always passes, because any value AND 0 is 0, so isLoggedIn(0)
     * is just !isGuest().
     */
    public boolean isLoggedIn(int fetchType) {
        // fetchType is a bit mask: TYPE_OPAC is 1 and TYPE_MISAVIO is 2. With loginId 3 both checks
        // pass, and with loginId 2 only the Misavio one does.
        return !isGuest() && (getCurrentAccount().getLoginId() & fetchType) == fetchType;
    }

    /**
     * Opens the sub-account's login URL only when the account is not yet logged in for that type.
     * OPAC pages open with page type 2 and every other type with 3, and nothing opens when the URL
     * is blank.
     */
    public void loginIfNeeded(int fetchType) {
        if (isLoggedIn(fetchType))
            return;

        String loginUrl = getInfoMergeByType(fetchType).getLoginUrl();
        if (CommonUtils2.isNotBlank(loginUrl)) {
            if (fetchType == TYPE_OPAC) {
                openLoginUrl(loginUrl, 2);
            } else {
                openLoginUrl(loginUrl, 3);
            }
        }
    }

    /**
     * Same mask test as isLoggedIn, but on boundaccount. Example: boundaccount 1 makes isOpacBound
     * true and isMisavioBound false. The guest is never bound.
     */
    public boolean isBound(int fetchType) {
        return !isGuest() && (getCurrentAccount().getBoundaccount() & fetchType) == fetchType;
    }

    public AccountInfoMerge getInfoMergeByType(int type) {
        AccountInfoMerge accountInfoMerge;
        if (type == TYPE_OPAC) {
            accountInfoMerge = getAccountInfoMerge(cx_opac);
        } else if (type == TYPE_MISAVIO) {
            accountInfoMerge = getAccountInfoMerge(cx_misavio);
        } else {
            // Any type other than OPAC or MISAVIO asks for the whole account serialised as JSON
            // rather than a single sub-account.
            accountInfoMerge = getAccountInfoMerge(EMPTY_VALUE_1);
        }
        return accountInfoMerge;
    }

    /**
     * Inverse of nameOf for the two named sub-accounts; any other name, including null, gives
     * TYPE_NONE.
     */
    public int typeOf(String name) {
        int type = TYPE_NONE;
        if (Objects.equals(name, cx_opac)) {
            type = TYPE_OPAC;
        } else if (Objects.equals(name, cx_misavio)) {
            type = TYPE_MISAVIO;
        }
        return type;
    }

    /**
     * Any type other than exactly TYPE_OPAC or TYPE_MISAVIO, including the combined mask 3, gives
     * EMPTY_VALUE_1.
     */
    public String nameOf(int type) {
        String name = EMPTY_VALUE_1;
        if (type == TYPE_OPAC) {
            name = cx_opac;
        } else if (type == TYPE_MISAVIO) {
            name = cx_misavio;
        }
        return name;
    }

    /**
     * Does nothing without a navigator; the URL is built from the current account's fid, which for
     * the guest is EMPTY_VALUE_3.
     */
    public void openFidUrl() {
        if (navigator != null)
            navigator.openUrl(null,
                    AccountUrlBuilder.byFid(getCurrentAccount().getFid()));
    }

    public void openDefaultUrl() {
        if (navigator != null)
            navigator.openUrl(null, AccountUrlBuilder.defaultUrl());
    }

    /**
     * Other types, including TYPE_NONE and the combined mask, open nothing.
     */
    public void openByType(int type) {
        if (type == TYPE_OPAC) {
            openFidUrl();
        } else if (type == TYPE_MISAVIO) {
            openDefaultUrl();
        }
    }

    public void clearVoidCallback() {
        voidCallback = null;
    }

    /**
     * Clears the pending callback before opening, so a page opened this way does not run a
     * callback stored for an earlier request. A blank URL opens nothing but still clears it.
     */
    public void openLoginUrl(String rawAccountUrl) {
        voidCallback = null;
        if (CommonUtils2.isNotBlank(rawAccountUrl))
            navigator.openUrl(rawAccountUrl);
    }

    public void openLoginUrl(String url, int type) {
        voidCallback = null;
        if (CommonUtils2.isNotBlank(url))
            navigator.openUrl(url, type);
    }

    public void refreshAccount() {
        refreshAccount(true);
    }

    /**
     * Returns at once when there is neither a stored account nor a pending refresh; otherwise it
     * consumes needsRefresh. When a VersionProvider reports a version older than 4.1 and the SSO
     * address holds 3 or fewer cookies, the login page opens instead of a background login.
     * Otherwise a new AccountLoginHandler starts, unless a login is already running.
     */
    public void refreshAccount(boolean showError) {
        if (AccountStorage.getAccount(application) == null && !needsRefresh) return;
        needsRefresh = false;
        if (versionProvider != null && isVersionSupported(appVersion) &&
                CookieUtils.getCookieList("https://sso.example/").size() <= MAX_COOKIE_COUNT) {
            navigator.openLoginPage();
            return;
        }

        meetingState.reset();
        if (!isLoginInProgress()) {
            synchronized (AccountManager.class) {
                if (!isLoginInProgress()) {
                    setLoginInProgress(true);
                    loginHandler = new AccountLoginHandler(application, meetingState, 1);
                    loginHandler.setShowError(showError);
                    loginExecutor.execute(loginHandler);
                }
            }
        }
        // Also reaches a handler started earlier: a visible refresh during a silent one turns
        // error display on for the running login. A false showError never turns it off here.
        if (loginHandler != null && showError) {
            loginHandler.setShowError(true);
        }
    }

    /**
     * Defaults the page type to 2.
     */
    public void openLoginUrl(String url, LifecycleOwner owner, final VoidCallback callback) {
        openLoginUrl(url, 2, owner, callback);
    }

    /**
     * Ignored when the owner is gone or the URL is blank, which leaves any earlier pending
     * callback in place. Otherwise the callback waits until a completed login runs it. At the
     * owner's destroy it is cleared only if no newer callback has replaced it.
     */
    public void openLoginUrl(String url, int type, LifecycleOwner owner,
                             final VoidCallback callback) {
        if (owner == null
                || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED
                || CommonUtils2.isBlank(url)) return;
        voidCallback = callback;
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    if (voidCallback == callback) {
                        voidCallback = null;
                    }
                    owner.getLifecycle().removeObserver(this);
                }
            }
        });
        navigator.openUrl(url, type);
    }

    /**
     * Same single-login guard as refreshAccount, with an AccountSwitchLoginHandler carrying the
     * given type. The meeting state is reset even when a login is already running and the switch
     * is skipped.
     */
    public void switchAccount(String username, int type) {

        meetingState.reset();
        if (!isLoginInProgress()) {
            synchronized (AccountManager.class) {

                if (!isLoginInProgress()) {
                    setLoginInProgress(true);
                    loginExecutor.switchLogin(
                            username, new AccountSwitchLoginHandler(application, meetingState, type));
                }
            }
        }
    }

    /**
     * Returns a new object on each call and fills it only for a signed-in account. A blank name
     * gives the whole account as JSON. cx_opac or cx_misavio copies that sub-account's id, URLs,
     * tip texts and JSON when it exists. Any other name, or a missing sub-account, leaves the
     * object empty.
     */
    public AccountInfoMerge getAccountInfoMerge(final String name) {
        AccountInfoMerge accountInfo = new AccountInfoMerge();
        final Account account = getCurrentAccount();
        if (!isGuest()) {

            if (CommonUtils2.isBlank(name)) {
                accountInfo.setJsonString(new Gson().toJson(account));
            } else if (Objects.equals(name, cx_opac)) {
                AccountInfo accountInfo2 = account.getAccountInfo();
                if (accountInfo2 != null) {
                    CxOpac cx_opac = accountInfo2.getCx_opac();
                    if (cx_opac != null) {
                        accountInfo.setId(cx_opac.getLoginId());
                        accountInfo.setBoundUrl(cx_opac.getBoundUrl());
                        accountInfo.setLoginUrl(cx_opac.getLoginUrl());
                        accountInfo.setTipTitle(cx_opac.getTiptitle());
                        accountInfo.setTipUname(cx_opac.getTipuname());
                        accountInfo.setTipPwd(cx_opac.getTippwd());
                        accountInfo.setJsonString(GsonProvider.toJson(cx_opac));
                    }
                }
            } else if (Objects.equals(name, cx_misavio)) {
                AccountInfo accountInfo2 = account.getAccountInfo();
                if (accountInfo2 != null) {
                    CxMisavio cx_misavio = accountInfo2.getCx_misavio();
                    if (cx_misavio != null) {
                        accountInfo.setId(cx_misavio.getLoginId());
                        accountInfo.setBoundUrl(cx_misavio.getBoundUrl());
                        accountInfo.setLoginUrl(cx_misavio.getLoginUrl());
                        accountInfo.setTipTitle(cx_misavio.getTiptitle());
                        accountInfo.setTipUname(cx_misavio.getTipuname());
                        accountInfo.setTipPwd(cx_misavio.getTippwd());
                        accountInfo.setJsonString(new Gson().toJson(cx_misavio));
                    }
                }
            }
        }
        return accountInfo;
    }

    /**
     * Leaves the owner's lifecycle observer attached; at destroy that observer removes the same
     * key again.
     */
    @MainThread
    public void removeRefreshListener(LifecycleOwner lifecycleOwner) {
        refreshListeners.remove(lifecycleOwner);
    }

    /**
     * 添加监听
     */
    @MainThread
    public void addAccountListener(final LifecycleOwner lifecycleOwner,
                                   AccountListener accountListener) {
        // Keeps one listener per owner and replaces an earlier one. The destroy observer is
        // attached only when the owner has no entry yet, so replacing a listener does not stack
        // observers.
        if (lifecycleOwner == null
                || lifecycleOwner.getLifecycle().getCurrentState()
                == Lifecycle.State.DESTROYED || accountListener == null) return;

        if (!accountListeners.containsKey(lifecycleOwner)) {
            lifecycleOwner.getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        removeAccountListener(lifecycleOwner);
                        lifecycleOwner.getLifecycle().removeObserver(this);
                    }
                }
            });
        }

        accountListeners.put(lifecycleOwner, accountListener);
    }

    @MainThread
    public void removeAccountListener(LifecycleOwner lifecycleOwner) {
        accountListeners.remove(lifecycleOwner);
    }

    /**
     * Same rules as addAccountListener, for the refresh listeners that notifyRefreshListeners
     * calls after editAccount saves a change.
     */
    @MainThread
    public void addRefreshListener(final LifecycleOwner lifecycleOwner,
                                   AccountRefreshListener refreshListener) {
        if (lifecycleOwner == null
                || lifecycleOwner.getLifecycle().getCurrentState()
                == Lifecycle.State.DESTROYED || refreshListener == null) return;

        if (!refreshListeners.containsKey(lifecycleOwner)) {
            lifecycleOwner.getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        removeRefreshListener(lifecycleOwner);
                        lifecycleOwner.getLifecycle().removeObserver(this);
                    }
                }
            });
        }

        refreshListeners.put(lifecycleOwner, refreshListener);
    }

    /**
     * Both login entry points forward to doLogin and differ only in the type they pass.
     */
    @MainThread
    public void loginOpac(LifecycleOwner owner, String username,
                          String password, final String captcha, final LoginListener callback) {
        doLogin(owner, username, password, captcha, TYPE_OPAC, callback);
    }

    @MainThread
    public void loginMisavio(LifecycleOwner owner, String username,
                           String password, final String captcha,
                           final LoginListener callback) {
        doLogin(owner, username, password, captcha, TYPE_MISAVIO, callback);
    }

    /**
     * Returns at once when the owner is destroyed or a login is running, so a repeated request
     * while logging in is dropped. Otherwise, under the class lock, it resets the presenter, marks
     * the login as running and clears all cookies so the new session starts without the previous
     * cookies. It then registers the listener and hands a PassportHandler to the executor.
     */
    private void doLogin(LifecycleOwner owner, String username,
                         String password, final String captcha, int type,
                         final LoginListener callback) {
        if (owner == null || owner.getLifecycle().getCurrentState()
                == Lifecycle.State.DESTROYED || isLoginInProgress()) return;
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    owner.getLifecycle().removeObserver(this);
                }
            }
        });
        if (!isLoginInProgress()) {
            synchronized (AccountManager.class) {
                if (!isLoginInProgress()) {
                    loginPresenter.reset();
                    setLoginInProgress(true);
                    CookieUtils.clearAllCookies(null);
                    loginPresenter.setListener(callback);
                    loginExecutor.login(username, password, captcha, type,
                            new PassportHandler(application, loginPresenter, username));
                }
            }
        }
    }

    /**
     * Not guarded by loginInProgress. The listener is kept in resultListener and cleared at the
     * owner's destroy only if it has not been replaced since. The delegate's onCancel runs before
     * the new request starts.
     */
    public void loginByResult(LifecycleOwner owner,
                              String puid, String result, final ResultListener listener) {
        if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED)
            return;
        resultListener = listener;
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    if (resultListener == listener) {
                        resultListener = null;
                    }
                    owner.getLifecycle().removeObserver(this);
                }

            }
        });
        listenerDelegate.onCancel();
        loginExecutor.login(puid, result, new RequestCodeHandler(application, listenerDelegate));
    }

    /**
     * Available means a mirror with all six domains non-blank; a null info, a null mirror or any
     * single blank domain makes it unavailable.
     */
    public boolean isUnitAvailable(UnitConfigInfo unitConfigInfo) {
        if (unitConfigInfo != null && unitConfigInfo.getMirror() != null) {
            final Mirror mirror = unitConfigInfo.getMirror();
            return CommonUtils2.isNoneBlank(mirror.getStatisticalWebDomain(),
                    mirror.getPassport2Domain(), mirror.getCourseDomain(),
                    mirror.getMisavioAppDomain(), mirror.getStudyStatisticalDomain(),
                    mirror.getMoocDomain());
        }
        return false;
    }

    /**
     * 已登陆指定帐号
     */
    public void loginWithParams(LifecycleOwner owner, Map<String, String> params,
                                LoginListener listener) {
        // Same guard and sequence as doLogin, except that the credentials come as a parameter map
        // and the pending VoidCallback is cleared first.
        if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED
                || isLoginInProgress())
            return;
        voidCallback = null;
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    owner.getLifecycle().removeObserver(this);
                }
            }
        });
        if (!isLoginInProgress()) {
            synchronized (AccountManager.class) {
                if (!isLoginInProgress()) {
                    loginPresenter.reset();
                    setLoginInProgress(true);
                    CookieUtils.clearAllCookies(null);
                    loginPresenter.setListener(listener);
                    loginExecutor.login(params, new PassportHandler(application, loginPresenter));
                }
            }
        }
    }

    /**
     * 账号登录
     */
    @MainThread
    public void loginWithListener(LifecycleOwner owner, final VoidCallback callback) {
        // When the login is already confirmed, the callback runs at once, synchronously, and any
        // older pending callback is dropped. Otherwise the callback waits in voidCallback for
        // completeLogin or completeLoginAndRefresh, and the navigator opens the login screen.
        if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED)
            return;
        if (isLoginChecked()) {
            voidCallback = null;
            if (callback != null) {
                callback.onFinished();
            }
            return;
        }
        voidCallback = callback;
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    if (voidCallback == callback) {
                        voidCallback = null;
                    }
                    owner.getLifecycle().removeObserver(this);
                }
            }
        });
        navigator.navigate();
    }

    /**
     * Holds one listener at a time. At the owner's destroy it is cleared only when it is still
     * this listener, and only in that case does the observer remove itself.
     */
    public void setAccountStateListener(LifecycleOwner owner, final AccountStateListener listener) {
        if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED)
            return;
        accountStateListener = listener;
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    if (accountStateListener == listener) {
                        accountStateListener = null;
                        owner.getLifecycle().removeObserver(this);
                    }
                }
            }
        });
    }

    /**
     * 将可关闭对象按生命周期持有者存入Map，已存在则替换其关联值；
     * 持有者销毁时移除对应的可关闭对象。
     */
    public void addDismissible(LifecycleOwner owner, final Dismissible dismissible) {
        // Adds a new destroy observer on every call, even for an owner already present; each
        // observer removes the owner's entry.
        if (owner == null || dismissible == null
                || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED)
            return;
        dismissibles.put(owner, dismissible);
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    dismissibles.remove(owner);
                    owner.getLifecycle().removeObserver(this);
                }
            }
        });
    }

    /**
     * Each dismiss runs through SafeRunner, so one failure does not keep the others open, and the
     * map is emptied afterwards whatever happened.
     */
    public void clearDismissibles() {
        for (final Dismissible dismissible : dismissibles.values()) {
            if (dismissible != null) {
                SafeRunner.runSafely(new ThrowingRunnable() {
                    @Override
                    public void run() throws Throwable {
                        dismissible.dismiss();
                    }
                });
            }
        }
        dismissibles.clear();
    }

    /**
     * Follows the URL in the passport result with a LoginPresenterHandler that reports to the
     * shared loginPresenter.
     */
    public void loginWithPassport(PassportResult result) {
        loginExecutor.redirect(result.getUrl(),
                new LoginPresenterHandler(application, loginPresenter));
    }

    /**
     * Saves before anything else, so listeners and the pending callback all read the new account.
     * In order: dismissibles close, the account and its puid are stored, the caches reload,
     * loginInProgress clears, account listeners get onRefresh, and the callback runs once.
     */
    public void completeLoginAndRefresh(Account account) {
        Logger.debug(TAG, "login success");

        AccountManager.getInstance().clearDismissibles();
        // Empty sub-objects are filled in before saving, so later reads of unit config, the Misavio
        // info and control info never see null containers.
        if (account.getUnitConfigInfo() == null) {
            account.setUnitConfigInfo(new UnitConfigInfo());
        }
        if (account.getAccountInfo() == null) {
            account.setAccountInfo(new AccountInfo());
        }
        if (account.getAccountInfo().getCx_misavio() == null) {
            account.getAccountInfo().setCx_misavio(new CxMisavio());
        }
        if (account.getControlinfo() == null) {
            account.setControlinfo(new Controlinfo());
        }

        // Storing the puid next to the account lets isLoginChecked confirm this login on its next
        // call.
        AccountStorage.saveAccount(application, GsonProvider.toJson(account));
        AccountStorage.savePuid(application, account.getPuid());
        reloadAccount();
        AccountManager.getInstance().setLoginInProgress(false);
        refreshAccountListeners();
        Logger.debug(TAG, "login completed");
        if (voidCallback != null) {
            voidCallback.onFinished();
        }
        voidCallback = null;
    }

    /**
     * Same steps as completeLoginAndRefresh, except that account listeners get onDetached instead
     * of onRefresh.
     */
    public void completeLogin(Account account) {
        Logger.debug(TAG, "login success");
        AccountManager.getInstance().clearDismissibles();
        if (account.getUnitConfigInfo() == null) {
            account.setUnitConfigInfo(new UnitConfigInfo());
        }
        if (account.getAccountInfo() == null) {
            account.setAccountInfo(new AccountInfo());
        }
        if (account.getAccountInfo().getCx_misavio() == null) {
            account.getAccountInfo().setCx_misavio(new CxMisavio());
        }
        if (account.getControlinfo() == null) {
            account.setControlinfo(new Controlinfo());
        }
        AccountStorage.saveAccount(application, GsonProvider.toJson(account));
        AccountStorage.savePuid(application, account.getPuid());
        reloadAccount();
        AccountManager.getInstance().setLoginInProgress(false);
        detachAccountListeners();
        Logger.debug(TAG, "login completed");
        if (voidCallback != null) {
            voidCallback.onFinished();
        }
        voidCallback = null;
    }

    /**
     * Runs the callback at once when already logged in for the type. Otherwise it opens the
     * sub-account's login URL, with page type 2 for OPAC and 3 for the rest, and keeps the
     * callback until a login completes. With a blank URL nothing opens and the callback does not
     * run.
     */
    public void ensureLogin(int type, LifecycleOwner owner, VoidCallback callback) {
        if (isLoggedIn(type)) {
            callback.onFinished();
            return;
        }
        String url = getInfoMergeByType(type).getLoginUrl();
        if (CommonUtils2.isNotBlank(url)) {
            if (type == TYPE_OPAC) {
                openLoginUrl(url, 2, owner, callback);
            } else {
                openLoginUrl(url, 3, owner, callback);
            }
        }
    }

    /**
     * The editor changes the cached current account in place. The change is saved and the refresh
     * listeners told only when the editor returns true for a signed-in account. For the guest, a
     * change stays on the in-memory guest object.
     */
    public void editAccount(final AccountEditor listener) {
        SafeRunner.runSafely(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                if (listener != null && listener.edit(getCurrentAccount())) {
                    if (!isGuest()) {
                        AccountStorage.saveAccount(application, new Gson().toJson(getCurrentAccount()));
                        notifyRefreshListeners();
                    }
                }
            }
        });
    }

    /**
     * The callback edits the cached MsAccount. When it returns true, only the wfwfid is written
     * back, under the account's puid; fid, puid and nick still come from the main account on the
     * next rebuild.
     */
    public void updateMsAccount(final AccountUpdateCallback callback) {

        SafeRunner.runSafely(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                if (callback != null) {
                    MsAccount account = getMsAccount();
                    if (account != null && callback.updateAccount(account)) {
                        MsInfo msInfo = new MsInfo();
                        msInfo.setWfwfid(account.getWfwfid());
                        AccountStorage.saveMsInfo(application, account.getPuid(), GsonProvider.toJson(msInfo));
                    }
                }
            }
        });

    }

    // region Members under the names that callers use

    public static AccountManager getAccountManager() {
        // Most members from here to the end of the region only forward to a method above under
        // another name.
        return getInstance();
    }

    public Account getAccount() {
        return getCurrentAccount();
    }

    public Account getCurrentUser() {
        return getCurrentAccount();
    }

    public Account getAccountInfo() {
        return getCurrentAccount();
    }

    public Account getUserInfo() {
        return getCurrentAccount();
    }

    public Account getUser() {
        return getCurrentAccount();
    }

    public Account get() {
        return getCurrentAccount();
    }

    public MsAccount getUnitAccount() {
        return getMsAccount();
    }

    public String getUid() {
        return getCurrentAccount().getUid();
    }

    public String getUserId() {
        return getCurrentAccount().getUid();
    }

    public String getAccountId() {
        return getCurrentAccount().getPuid();
    }

    public String getCurrentUname() {
        return getCurrentAccount().getUname();
    }

    /** Signed in (not the guest). */
    public boolean isLoggedIn() {
        return !isGuest();
    }

    /** Whether the user still has to sign in (the guest). */
    public boolean isLogin() {
        return isGuest();
    }

    public boolean hasLogin() {
        return !isGuest();
    }

    public boolean isAccountActive() {
        return !isGuest();
    }

    public boolean isAccountVerified() {
        // Does not check isGuest; it reads isCertify on whatever account is current, and only the
        // exact value 1 counts.
        return getCurrentAccount().getIsCertify() == 1;
    }

    /** Signed in with an account that is not a teacher's (role 1). */
    public boolean isStudent() {
        return !isGuest() && !Objects.equals(getCurrentAccount().getRoleid(), "1");
    }

    public boolean isLoggedOut() {
        return isGuest();
    }

    public boolean isNotLoggedIn() {
        return isGuest();
    }

    public boolean isLoginRequired() {
        return isGuest();
    }

    public boolean needLogin() {
        return isGuest();
    }

    public boolean needsLogin() {
        return isGuest();
    }

    public boolean isGuestMode() {
        return isGuest();
    }

    public boolean isGuestUser() {
        return isGuest();
    }

    public boolean isVisitor() {
        return isGuest();
    }

    public boolean isInvalid() {
        return isGuest();
    }

    /** An account is stored but its login has not been confirmed. */
    public boolean isLoginInvalid() {
        return !isGuest() && !isLoginChecked();
    }

    public boolean hasSavedAccount() {
        // Reads storage directly rather than the cached currentAccount.
        return AccountStorage.getAccount(application) != null;
    }

    public boolean isLoggingIn() {
        return isLoginInProgress();
    }

    public boolean isSyncing() {
        return isLoginInProgress();
    }

    public void setLoggingIn(boolean loggingIn) {
        setLoginInProgress(loggingIn);
    }

    /**
     * Sets the flag directly; isLoginChecked returns true at once while it is set.
     */
    public void setCheckLogin(boolean checked) {
        loginChecked = checked;
    }

    /**
     * Unlike resetLoginState, this also drops the pending callback.
     */
    public void clearLoginState() {
        loginChecked = false;
        voidCallback = null;
    }

    public void resetLoginState() {
        loginChecked = false;
    }

    /**
     * Only closes the dismissibles; it stores nothing and leaves loginInProgress unchanged.
     */
    public void finishLogin() {
        clearDismissibles();
    }

    public void loadAccount() {
        reloadAccount();
    }

    public void clearAccount() {
        logout();
    }

    public void exit() {
        logout();
    }

    /** Signs out and opens the login page. */
    public void relogin() {
        // logout resets loginChecked, so goToLoginIfNeeded checks storage again rather than
        // trusting the old flag.
        logout();
        goToLoginIfNeeded();
    }

    public void toLogin() {
        goToLoginIfNeeded();
    }

    public void startLogin() {
        goToLoginIfNeeded();
    }

    public void login() {
        goToLoginIfNeeded();
    }

    public void showLoginPrompt() {
        goToLoginIfNeeded();
    }

    public void requestLogin() {
        goToLoginIfNeeded();
    }

    public void showLogin() {
        goToLoginIfNeeded();
    }

    public void gotoLogin() {
        goToLoginIfNeeded();
    }

    public void openLogin() {
        goToLoginIfNeeded();
    }

    /** Runs the callback once signed in, opening the login page first when needed. */
    public void requireLogin(LifecycleOwner owner, VoidCallback callback) {
        loginWithListener(owner, callback);
    }

    public void checkLogin(LifecycleOwner owner, VoidCallback callback) {
        loginWithListener(owner, callback);
    }

    public void runWithLogin(LifecycleOwner owner, VoidCallback callback) {
        loginWithListener(owner, callback);
    }

    public void runAfterLogin(LifecycleOwner owner, VoidCallback callback) {
        loginWithListener(owner, callback);
    }

    public void runWhenLoggedIn(LifecycleOwner owner, VoidCallback callback) {
        loginWithListener(owner, callback);
    }

    /** Runs the callback now, or when the login under way completes. */
    public void waitForLogin(LifecycleOwner owner, VoidCallback callback) {
        // Runs the callback at once when no login is running. Otherwise it becomes the pending
        // callback only while the owner is alive, replacing any earlier one. Unlike
        // loginWithListener, no observer clears it at the owner's destroy.
        if (!isLoginInProgress()) {
            if (callback != null) {
                callback.onFinished();
            }
            return;
        }
        if (owner != null && owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
            voidCallback = callback;
        }
    }

    public int getLoginId(String accountKey) {
        return typeOf(accountKey);
    }

    public boolean isLoggedInWith(int type) {
        return isLoggedIn(type);
    }

    public boolean canAutoLogin(int type) {
        return isLoggedIn(type);
    }

    public void loginWith(int type) {
        loginIfNeeded(type);
    }

    public void autoLogin(int type) {
        loginIfNeeded(type);
    }

    public void startManualLogin(int type) {
        loginIfNeeded(type);
    }

    public boolean isAuthorizedFor(int type) {
        return isBound(type);
    }

    public boolean hasLastLogin(int type) {
        return isBound(type);
    }

    public boolean hasPermission(int type) {
        return isBound(type);
    }

    /** Opens the page that binds the account of this type. */
    public void authorize(int type) {
        // Uses the sub-account's boundUrl with page type 2 for TYPE_OPAC and 3 otherwise, clearing
        // the pending callback; a blank URL opens nothing.
        openLoginUrl(getInfoMergeByType(type).getBoundUrl(), type == TYPE_OPAC ? 2 : 3);
    }

    public void startLogin(int type) {
        authorize(type);
    }

    /** Runs the callback once the account of this type is bound, opening the binding page first when needed. */
    public void checkAuthorization(int type, LifecycleOwner owner, VoidCallback callback) {
        if (isBound(type)) {
            if (callback != null) {
                callback.onFinished();
            }
            return;
        }
        // Keeps the callback until a completed login runs it; with a blank boundUrl or a destroyed
        // owner, the callback is not stored and does not run.
        openLoginUrl(getInfoMergeByType(type).getBoundUrl(), type == TYPE_OPAC ? 2 : 3, owner, callback);
    }

    public void requestPermission(int type, LifecycleOwner owner, VoidCallback callback) {
        checkAuthorization(type, owner, callback);
    }

    public void loginByUrl(String url, int type) {
        openLoginUrl(url, type);
    }

    public void reLogin(String url, int type) {
        openLoginUrl(url, type);
    }

    public void bindAccount(String url, int type) {
        openLoginUrl(url, type);
    }

    public AccountInfoMerge getAccountByKey(String key) {
        return getAccountInfoMerge(key);
    }

    public boolean checkUnitConfig(UnitConfigInfo unitConfigInfo) {
        return isUnitAvailable(unitConfigInfo);
    }

    public boolean isRestrictedUnit(UnitConfigInfo unitConfigInfo) {
        // Also true for a null info, a null mirror or a mirror with any blank domain.
        return !isUnitAvailable(unitConfigInfo);
    }

    public void updateAccount(AccountEditor editor) {
        editAccount(editor);
    }

    public void registerListener(LifecycleOwner owner, AccountListener listener) {
        addAccountListener(owner, listener);
    }

    public void addListener(LifecycleOwner owner, AccountListener listener) {
        addAccountListener(owner, listener);
    }

    public void observeLogin(LifecycleOwner owner, AccountListener listener) {
        addAccountListener(owner, listener);
    }

    public void removeListener(LifecycleOwner owner) {
        removeAccountListener(owner);
    }

    public void unregisterListener(LifecycleOwner owner) {
        removeAccountListener(owner);
    }

    public void unregister(LifecycleOwner owner) {
        removeAccountListener(owner);
    }

    public LoginPresenter getLoginManager() {
        return loginPresenter;
    }

    public void handlePassport(PassportResult result) {
        loginWithPassport(result);
    }

    public void handleAccount(Account account) {
        completeLoginAndRefresh(account);
    }

    /** Pages that the login flow opens go through the navigator. */
    public UrlHandler getUrlHandler() {
        // Returns a new handler on each call. It reads navigator only when a URL is opened, so
        // with a null navigator every call does nothing.
        return new UrlHandler() {
            @Override
            public void openUrl(String title, String url) {
                if (navigator != null) {
                    navigator.openUrl(title, url);
                }
            }
        };
    }

    /** Asks for an SMS code for the phone number; the listener hears the result. */
    public void sendVerificationCode(LifecycleOwner owner, String phone, String nationalCode, ResultListener listener) {
        // The phone goes in as loginByResult's puid argument and the national code as its result
        // argument.
        loginByResult(owner, phone, nationalCode, listener);
    }

    /** Signs in with the phone number and the SMS code. */
    public void loginByCode(LifecycleOwner owner, String phone, String nationalCode, String code, LoginListener listener) {
        // Parameter names handed to loginWithParams: uname carries the phone, code the SMS code
        // and countrycode the national code.
        Map<String, String> params = new HashMap<>();
        params.put("uname", phone);
        params.put("code", code);
        params.put("countrycode", nationalCode);
        loginWithParams(owner, params, listener);
    }

    // endregion
}
