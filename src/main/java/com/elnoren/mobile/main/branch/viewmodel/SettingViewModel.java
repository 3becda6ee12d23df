/*
 * Account settings view model over RemoteRepository. changePassword picks a login name from the
 * current account and calls renewPassword, while fetchResult loads details by uuid. Cases that
 * fail without a request return a LiveData that already holds its value, so callers observe both
 * paths the same way.
 */
package com.elnoren.mobile.main.branch.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.settings.loader.SetPwdResult;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import app.net.http2.StringUtils3;
import app.device.UniqueIdStore;
import app.settings.mode.remote.RemoteRepository;

public class SettingViewModel extends ViewModel {

    /** 设置相关的数据仓库。 */
    public RemoteRepository repository = new RemoteRepository();

    /**
     * 修改密码：根据当前登录账号信息优先使用 phone/email/uname，
     * 若账号非法或未登录则返回失败结果。
     */
    public LiveData<SetPwdResult> changePassword(String newPassword, String oldPassword) {
        Account account = AccountManager.getInstance().getAccount();
        // Guests and a missing account fail at once, with no request.
        if (AccountManager.getInstance().isGuest() || account == null) {
            return failedResult();
        }

        String username;
        // The unit code stays empty unless the login name is the username, which is paired with
        // the account's fid.
        String unitCode = "";
        if (!StringUtils3.isEmpty(account.getPhone())) {
            username = account.getPhone();
        } else if (!StringUtils3.isEmpty(account.getEmail())) {
            username = account.getEmail();
        } else if (!StringUtils3.isEmpty(account.getUname())) {
            username = account.getUname();
            unitCode = account.getFid();
        } else {
            username = "";
        }
        // isBlank also rejects a name made only of whitespace, which the isEmpty checks above let
        // through.
        if (StringUtils3.isBlank(username)) {
            return failedResult();
        }

        // The device id from UniqueIdStore is sent together with the credentials.
        String deviceId = UniqueIdStore.peekInstance().getUniqueId();
        return repository.renewPassword(username, oldPassword, newPassword,
                deviceId, unitCode);
    }

    private LiveData<SetPwdResult> failedResult() {
        // setValue gives the result to observers straight away, but LiveData requires it on the
        // main thread, so changePassword must be called there as well.
        MutableLiveData<SetPwdResult> liveData = new MutableLiveData<>();
        SetPwdResult result = new SetPwdResult();
        result.setResult(false);
        liveData.setValue(result);
        return liveData;
    }

    /** 通过数据仓库加载结果。 */
    public LiveData<ResponseResult> fetchResult(String uuid) {
        return repository.loadApkDetail(uuid);
    }

}
