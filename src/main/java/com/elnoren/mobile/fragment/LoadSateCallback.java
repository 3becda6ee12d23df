/*
 * Declares callbacks reporting a load's start, success with a child FragmentManager, failure, and
 * loading text.
 */
package com.elnoren.mobile.fragment;

import android.support.v4.app.FragmentManager;

public interface LoadSateCallback {
    void loading(String what, int arg1);
    void loadSuccess(FragmentManager childFragmentManager);
    void loadFailed(String what, int arg1);
    void setLoadingText(String text);
}
