/*
 * Fetches, caches and edits the invite codes of the signed-in account, and tells registered
 * screens when they change. fetchInviteCodes asks InviteCodeRepository for the list, stores it as
 * JSON in SharedPrefs under a per-account key, copies the fid of the first active code into the
 * MsAccount, then notifies listeners; failures go to forwardError instead. getActiveCode,
 * setActiveCode and removeInviteCode work on the cached copy read by loadInviteData, and the two
 * editors write it back and notify too. The remaining methods forward verify and quit requests to
 * the repository or start login screens for a result.
 */
package com.elnoren.mobile.study.home;

import android.app.Activity;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;

import com.elnoren.mobile.login.ui.CompleteValueActivity;
import com.elnoren.mobile.login.ui.InvitationCodeActivity;
import com.elnoren.mobile.login.ui.ValidInvitationCodeActivity;
import com.elnoren.mobile.study.model.Data;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.MsAccount;

import app.account.login.AccountUpdateCallback;
import json.gson.GsonProvider;
import app.network.Resource2;
import app.network.callback.ApiCallback;
import app.util2.CommonUtils2;
import app.util2.ThrowingRunnable;
import app.util2.ThrowingSupplier;
import app.util2.SharedPrefs;
import app.util2.SafeRunner;
import app.util2.ErrorMessages;
import app.invite.InviteCodeRepository;
import app.invite.InviteCodeSyncListener;
import app.net.http2.StringUtils3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class InviteCodeManager {

    public static final String INVITE_CODE_KEY = "inviteCode";
    public static final String DATA_KEY = "data";
    public static InviteCodeManager instance;
    /**
     * True while a fetch is in flight; set under the class lock and cleared in both callbacks, so
     * a fetchInviteCodes call made during a request returns without starting another.
     */
    public boolean loading;
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Insertion-ordered, so notifyCallbacks and forwardError visit listeners in registration
     * order; each owner holds at most one listener.
     */
    public Map<LifecycleOwner, InviteCodeSyncListener> callbacks = new LinkedHashMap<>();

    public static InviteCodeManager getInstance() {
        if (instance == null) {
            synchronized (InviteCodeManager.class) {
                if (instance == null) {
                    instance = new InviteCodeManager();
                }
            }
        }

        return instance;
    }

    /**
     * A signed-in user gets the key plus an underscore and the puid, so puid 42 gives
     * inviteCode_42 and each account keeps its own cache; a guest uses the bare key.
     */
    private String buildCacheKey() {
        boolean isGuest = AccountManager.getInstance().isGuest();
        if (!isGuest) {
            Account account = AccountManager.getInstance().getAccount();
            return INVITE_CODE_KEY + "_" + account.getPuid();
        }

        return INVITE_CODE_KEY;
    }

    public void clearCache(Context context) {
        SharedPrefs.clearPrefs(context, buildCacheKey());
    }

    @MainThread
    public void fetchInviteCodes(Context context) {
        Context appContext = context.getApplicationContext();
        // Cheap unlocked check first; it is repeated under the lock so two callers cannot both
        // pass and both set loading.
        if (loading) {
            return;
        }

        Account account;
        synchronized (InviteCodeManager.class) {
            if (loading) {
                return;
            }

            // This account is the one saveData later compares with the current account, so a reply
            // that arrives after an account switch is not written to the new account's cache.
            account = AccountManager.getInstance().getAccount();
            if (account == null) {
                return;
            }

            loading = true;
        }

        InviteCodeRepository.getInstance().fetchInviteCodeData(account.getUid(), new ApiCallback<Data<InviteCodeData>>() {
            @Override
            public void onResponse(Data<InviteCodeData> data) {
                loading = false;
                // A result of 1 is success; a null payload or list is replaced with empty ones so
                // the save and the loop below never meet null.
                if (data.getResult() == 1) {
                    if (data.getData() == null) {
                        data.setData(new InviteCodeData());
                    }

                    if (data.getData().getList() == null) {
                        data.getData().setList(new ArrayList<>());
                    }

                    saveData(appContext, account, data.getData());
                    // Only the first active code is used: its fid is written to the MsAccount and
                    // the loop stops.
                    for (InviteCode item : data.getData().getList()) {
                        if (item.getIsActive() == 1) {
                            long fid = item.getFid();
                            AccountManager.getInstance().updateMsAccount(new AccountUpdateCallback() {
                                @Override
                                public boolean update(MsAccount msAccount) {
                                    msAccount.setWfwfid(fid);
                                    return true;
                                }
                            });
                            break;
                        }
                    }

                    notifyCallbacks();
                } else {
                    forwardError(data.getErrorMsg());
                }
            }

            @Override
            public void onFailure(Throwable e) {
                // loading is cleared before the error is forwarded, so a listener may retry the
                // fetch from within onErrorMessage.
                loading = false;
                forwardError(ErrorMessages.getErrorMessage(appContext, e));
            }
        });
    }

    /**
     * Listeners get the message in registration order; one that returns true from onErrorMessage
     * consumes it, and the later ones are not called.
     */
    private void forwardError(String errorMsg) {
        for (InviteCodeSyncListener callback : callbacks.values()) {
            if (callback != null) {
                if (callback.onErrorMessage(errorMsg)) {
                    break;
                }
            }
        }
    }

    public void registerCallback(LifecycleOwner owner, InviteCodeSyncListener callback) {
        // Passing the same listener again for the same owner changes nothing and adds no second
        // lifecycle observer.
        if (callbacks.get(owner) != callback) {
            owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        // The entry is removed and the observer detaches itself, so it acts on one
                        // destroy only.
                        removeCallback(source);
                        source.getLifecycle().removeObserver(this);
                    }
                }
            });
            callbacks.put(owner, callback);
        }
    }

    public void removeCallback(LifecycleOwner owner) {
        // Posting to the main looper defers the removal until the current main-thread task ends,
        // so a listener dropped while notifyCallbacks or forwardError iterate does not change the
        // map mid-loop.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator<Map.Entry<LifecycleOwner, InviteCodeSyncListener>> it = callbacks.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<LifecycleOwner, InviteCodeSyncListener> entry = it.next();
                    // Owners are matched by identity, not equals, as the map's own lookup would
                    // do.
                    if (entry.getKey() == owner) {
                        it.remove();
                        break;
                    }
                }
            }
        });
    }

    private void notifyCallbacks() {
        for (InviteCodeSyncListener callback : callbacks.values()) {
            if (callback != null) {
                callback.onInviteCodeChanged();
            }
        }
    }

    /**
     * The empty-list object is both the fallback given to SafeRunner.runOrDefault and the result
     * for a blank cache, so callers can walk getList without a null check.
     */
    public InviteCodeData loadInviteData(Context context) {
        InviteCodeData defaultValue = new InviteCodeData();
        defaultValue.setList(new ArrayList<>());
        return SafeRunner.runOrDefault(defaultValue, new ThrowingSupplier<InviteCodeData>() {
            @Override
            public InviteCodeData run() throws Throwable {
                String value = SharedPrefs.getString2(context,
                        buildCacheKey(), DATA_KEY, null);

                if (CommonUtils2.isNotBlank(value)) {
                    InviteCodeData data = GsonProvider.fromJson(value, InviteCodeData.class);
                    // Cached JSON without a list field parses to a null list, which is replaced
                    // here.
                    if (data.getList() == null) {
                        data.setList(new ArrayList<>());
                    }
                    return data;
                }

                return defaultValue;
            }
        });
    }

    private void saveData(Context context, Account account, InviteCodeData data) {
        // With no account nothing is written, so changes made by setActiveCode or removeInviteCode
        // while logged out are not persisted.
        // Data for an account that is no longer the current one is not written either.
        Account current = AccountManager.getInstance().getAccount();
        if (account != null && current != null && Objects.equals(account.getPuid(), current.getPuid())) {
            SharedPrefs.putString(context, buildCacheKey(), DATA_KEY, new com.google.gson.Gson().toJson(data));
        }
    }

    /**
     * Returns the first cached code with isActive 1, or null when the cache holds none.
     */
    public InviteCode getActiveCode(Context context) {
        InviteCodeData data = loadInviteData(context);
        List<InviteCode> list = data.getList();
        for (InviteCode item : list) {
            if (item.getIsActive() == 1) {
                return item;
            }
        }

        return null;
    }

    public void setActiveCode(Context context, InviteCode inviteCode) {
        InviteCodeData data = InviteCodeManager.getInstance().loadInviteData(context);
        List<InviteCode> list = data.getList();
        // When the new code is active, the first code already marked active is cleared, so the
        // list normally holds one active code.
        if (inviteCode.getIsActive() == 1) {
            // 只能有一个激活码
            for (InviteCode item : list) {
                if (item.getIsActive() == 1) {
                    item.setIsActive(0);
                    break;
                }
            }
        }

        boolean found = false;
        // A code with the same dwcode is replaced in place; otherwise the new one is put at the
        // front. For example, with cached codes A and B, a new code C gives C, A, B before
        // sorting.
        for (int i = 0, size = list.size(); i < size; i++) {
            InviteCode code = list.get(i);
            if (Objects.equals(code.getDwcode(), inviteCode.getDwcode())) {
                list.set(i, inviteCode);
                found = true;
                break;
            }
        }

        if (!found) {
            list.add(0, inviteCode);
        }

        // Active code first, then the rest by descending sort value
        Collections.sort(list, new Comparator<InviteCode>() {
            @Override
            public int compare(InviteCode o1, InviteCode o2) {
                // Two active codes, as a server list may hold, compare as equal. Among the others,
                // higher sort comes first; for example, sorts 5 and 2 give the order 5, 2.
                if (o1.getIsActive() == 1) {
                    return o2.getIsActive() == 1 ? 0 : -1;
                }

                if (o2.getIsActive() == 1) {
                    return 1;
                }

                // Equal sorts return 0, and Collections.sort is stable, so codes with equal sort
                // keep their order from the steps above.
                return o1.getSort() == o2.getSort() ? 0 : (o1.getSort() <= o2.getSort() ? 1 : -1);
            }
        });

        // Written for the current account, then every listener is told, whether or not the write
        // took place.
        saveData(context, AccountManager.getInstance().getAccount(), data);
        notifyCallbacks();
    }

    /**
     * Only the first code with a matching dwcode is removed; nothing is saved or notified when
     * none matches.
     */
    public void removeInviteCode(Context context, String dwCode) {
        InviteCodeData data = loadInviteData(context);
        Iterator<InviteCode> it = data.getList().iterator();
        while (it.hasNext()) {
            InviteCode item = it.next();
            if (Objects.equals(item.getDwcode(), dwCode)) {
                it.remove();
                saveData(context, AccountManager.getInstance().getAccount(), data);
                notifyCallbacks();
                break;
            }
        }
    }

    public void observeInviteCodeResult(LifecycleOwner owner, String code,
                                        Observer<Resource2<InviteCodeResult>> observer) {
        // A null owner or code is ignored and the observer is never called.
        if (owner != null && code != null) {
            InviteCodeRepository.getInstance().verifyInviteCode(owner, code, observer);
        }
    }

    public void observeInviteCodeList(LifecycleOwner owner, String code, int schoolFid, int wfwfId, int isReg, Observer<Resource2<InviteCodeResult>> observer) {
        if (owner != null && code != null) {
            InviteCodeRepository.getInstance().verifyInviteCodeFull(owner, code, schoolFid, wfwfId, isReg, observer);
        }
    }

    public void observeInviteCodes(LifecycleOwner owner, String code, Observer<Resource2<Data>> observer) {
        if (owner != null && code != null) {
            InviteCodeRepository.getInstance().quitInviteCode(owner, code, observer);
        }
    }

    public void startValidInvitationActivity(Activity activity, Account account, int accountType, String inviteCode) {
        Intent intent = new Intent(activity, ValidInvitationCodeActivity.class);
        intent.putExtra("accountType", accountType);
        intent.putExtra("unitInfo", account);
        intent.putExtra("inviteCode", inviteCode);
        // Requests a result with a fixed request code that the calling activity's onActivityResult
        // must match; the other two launchers below do the same with their own codes.
        activity.startActivityForResult(intent, 886);
    }

    public void startInvitationCodeActivity(Activity activity) {
        Intent intent = new Intent(activity, InvitationCodeActivity.class);
        intent.putExtra("fromWhere", "home_update");
        activity.startActivityForResult(intent, 889);
    }

    public void startCompleteValueActivity(Activity activity, InviteCodeResultData resultData) {
        SafeRunner.runSafely(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                String title = resultData.getDes();
                // An empty description falls back to a fixed prompt, while the field name is
                // passed on as the hint even when it is null.
                if (StringUtils3.isEmpty(title)) {
                    title = "请完善信息";
                }

                String hint = resultData.getField();

                Intent intent = new Intent(activity, CompleteValueActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("hint", hint);
                intent.putExtra("inviteCode", resultData.getInvitecode());
                intent.putExtra("accountType", 0);
                activity.startActivityForResult(intent, 885);
            }
        });
    }
}
