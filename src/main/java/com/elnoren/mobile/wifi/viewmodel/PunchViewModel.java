package com.elnoren.mobile.wifi.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

/**
 * State of the punch screen: whether punching is allowed right now (off while a face photo is
 * being checked).
 */
public class PunchViewModel extends ViewModel {

    public final MutableLiveData<Boolean> punchEnabled = new MutableLiveData<>();

    public void setPunchEnabled(boolean enabled) {
        punchEnabled.setValue(enabled);
    }
}
