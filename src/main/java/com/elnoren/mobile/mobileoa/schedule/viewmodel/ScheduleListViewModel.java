/*
 * Loads the current account's to-do list from ScheduleDao on a background executor and hands it to
 * the UI through LiveData, choosing the DAO query by sort flag. For flat orders the list is built
 * from two queries, done state 0 then 1, joined end to end.
 */
package com.elnoren.mobile.mobileoa.schedule.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.elnoren.mobile.mobileoa.schedule.ScheduleInfo;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

import app.base2.ThreadPools;
import app.schedule2.ScheduleDao;

/**
 * The to-do list of the account in the chosen order, read off the main thread: own order (0),
 * by time (1), by when made (2), by priority (3) — undone items first, then the done ones — or
 * grouped by label with header rows (4).
 */
public class ScheduleListViewModel extends AndroidViewModel {

    public ScheduleListViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Each call starts a new load and returns a fresh LiveData, which stays empty until the
     * background task posts the list.
     */
    public LiveData<List<ScheduleInfo>> getSortedSchedules(final int sortFlag) {
        final MutableLiveData<List<ScheduleInfo>> result = new MutableLiveData<>();
        // Read on the calling thread before the task runs, so the list belongs to the account
        // active at call time.
        final String account = AccountManager.getInstance().getAccount().getUid();
        ThreadPools.getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // postValue is used because this runs off the main thread.
                result.postValue(load(ScheduleDao.getInstance(getApplication()), sortFlag, account));
            }
        });
        return result;
    }

    /**
     * Example: sortFlag 2 gives the state-0 items by creation time, then the state-1 items by
     * creation time. Any flag other than 1 to 4, such as 0 or 7, uses the own-order query.
     */
    static List<ScheduleInfo> load(ScheduleDao dao, int sortFlag, String account) {
        if (sortFlag == 4) {
            return dao.getGroupedSchedulesByLabelId(account);
        }
        List<ScheduleInfo> list = new ArrayList<>();
        for (int donestate = 0; donestate <= 1; donestate++) {
            switch (sortFlag) {
                case 1:
                    list.addAll(dao.listSchedulesByHappenTime(donestate, account));
                    break;
                case 2:
                    list.addAll(dao.listSchedulesByCreateTime(donestate, account));
                    break;
                case 3:
                    list.addAll(dao.listDoneStateSchedulesByPriority(donestate, account));
                    break;
                default:
                    list.addAll(dao.listSchedulesByOrderPosition(donestate, account));
                    break;
            }
        }
        return list;
    }
}
