/*
 * View model that only holds a UserRepository, created along with it, for screens to use.
 */
package com.elnoren.mobile.main.branch.viewmodel;

import android.arch.lifecycle.ViewModel;

import account.api.UserRepository;

public class MineViewModel extends ViewModel {
    public UserRepository mineInfo = new UserRepository();
}
