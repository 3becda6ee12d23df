/*
 * Keeps the privacy-policy acceptance flag in shared preferences, along with a static list of
 * listeners that are told when the policy flow starts and stops. notifyStart and notifyStop call
 * each listener in list order. They print anything a listener throws instead of passing it on, so
 * one failing listener does not stop the rest. addListener can tie a listener to a lifecycle
 * owner, and the listener is then removed on ON_DESTROY.
 */
package com.elnoren.mobile.activity;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;

import app.policy.PrivacyPolicyListener;
import app.util2.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

public class PrivacyPolicyHelper {

    public static final String prefName = "study_privacy_policy";
    public static final String acceptedKey = "accepted";

    /**
     * A listener added twice is notified twice, and each removal drops only its first occurrence.
     */
    public static List<PrivacyPolicyListener> policyListeners = new ArrayList<>();

    public static List getListeners() {
        return policyListeners;
    }

    /**
     * Reads false until setAccepted stores true, and false again after clearAccepted.
     */
    public static boolean isAccepted(Context context) {
        return SharedPrefs.getBoolean2(context, prefName, acceptedKey, false);
    }

    public static void setAccepted(Context context) {
        SharedPrefs.putBoolean(context, prefName, acceptedKey, true);
    }

    public static void clearAccepted(Context context) {
        SharedPrefs.putBoolean(context, prefName, acceptedKey, false);
    }

    public static void notifyStart() {
        for (PrivacyPolicyListener listener : policyListeners) {
            try {
                listener.onStart();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public static void notifyStop() {
        for (PrivacyPolicyListener listener : policyListeners) {
            try {
                listener.onStop();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public static void addListener(LifecycleOwner owner, final PrivacyPolicyListener listener) {
        policyListeners.add(listener);

        // With a null owner, the listener stays in the list until removeListener is called.
        if (owner != null) {
            owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        getListeners().remove(listener);
                    }
                }
            });
        }
    }

    public static void removeListener(PrivacyPolicyListener listener) {
        policyListeners.remove(listener);
    }


}
