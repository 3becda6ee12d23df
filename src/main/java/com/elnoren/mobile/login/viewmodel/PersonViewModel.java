/*
 * Wraps UserRepository calls for the signed-in account, reading its uid from AccountManager on
 * each call. loadUnitAccount and removeUnit return the repository's LiveData unchanged. quitUnit
 * turns the repository's Resource2 stream into a single ResponseResult: it skips loading states,
 * sets one value, then stops listening. Nothing here caches results, so each call starts a new
 * request.
 */
package com.elnoren.mobile.login.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModel;
import android.support.annotation.Nullable;

import com.elnoren.mobile.login.personalInfo.UnitAccountData;
import com.elnoren.mobile.login.personalInfo.UnitItem;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.study.account.AccountManager;

import account.api.UserRepository;
import app.network.Resource2;
import exception.message.ExceptionMessages;

/**
 * The units (schools) of the signed-in account: load them, make one the default unit, leave one.
 */
public class PersonViewModel extends ViewModel {

    public UserRepository repository = new UserRepository();

    public LiveData<ResponseResult<UnitAccountData>> loadUnitAccount() {
        // The uid is read at call time, so an account switch applies from the next call.
        return repository.getExtendUserInfo(AccountManager.getInstance().getAccount().getUid());
    }

    /** Makes the unit the account's default (main) unit. */
    public LiveData<Resource2<ResponseResult>> removeUnit(UnitItem unit) {
        return repository.setMainFid(unit.getFid());
    }

    /** Removes the account's login at the unit; the result once the request ended. */
    public LiveData<ResponseResult> quitUnit(Object owner, UnitItem unit) {
        final MediatorLiveData<ResponseResult> result = new MediatorLiveData<>();
        // The unit's fid is sent as a string, together with the unit's uname.
        final LiveData<Resource2<ResponseResult>> source = repository.removeLoginInfo(
                AccountManager.getInstance().getAccount().getUid(), String.valueOf(unit.getFid()), unit.getUname());
        result.addSource(source, new Observer<Resource2<ResponseResult>>() {
            @Override
            public void onChanged(@Nullable Resource2<ResponseResult> resource) {
                // Null and loading emissions are skipped, so result only ever receives a final
                // state.
                if (resource == null || resource.isLoading()) {
                    return;
                }
                // Detaching first means later emissions from source no longer reach result, which
                // keeps a single value.
                result.removeSource(source);
                // A success with null data is treated the same as an error.
                if (resource.isSuccess() && resource.data != null) {
                    result.setValue(resource.data);
                } else {
                    // The failure reply is a new ResponseResult whose result stays 0 and whose msg
                    // holds the mapped error text. Callers can tell the outcome apart by result.
                    ResponseResult error = new ResponseResult();
                    error.setMsg(ExceptionMessages.getErrorMessage(resource.error));
                    result.setValue(error);
                }
            }
        });
        return result;
    }
}
