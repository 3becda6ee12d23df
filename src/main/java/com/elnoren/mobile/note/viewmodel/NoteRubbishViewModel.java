package com.elnoren.mobile.note.viewmodel;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Transformations;
import android.arch.lifecycle.ViewModel;

import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;

import app.attachment.popup.api.NoteApi;
import app.network.ApiClients;
import app.network.Resource2;

/**
 * Puts notes and notebooks of the recycle bin back, or deletes them for good (cids joined with
 * commas).
 */
public class NoteRubbishViewModel extends ViewModel {
    private static final String BASE_URL = "https://note.service.example/";

    public LiveData<TData<String>> restoreNotes(Activity activity, String cids) {
        return toResult(api().restoreResource(AccountManager.getInstance().getCurrentAccount().getPuid(), cids));
    }

    /** deleteAll also deletes the notes' data, not only their place in the bin. */
    public LiveData<TData<String>> deleteNotes(Activity activity, String cids, boolean deleteAll) {
        return toResult(api().deleteResource(AccountManager.getInstance().getCurrentAccount().getPuid(), cids, deleteAll ? 1 : 0));
    }

    private static NoteApi api() {
        return ApiClients.createRequest(BASE_URL).create(NoteApi.class);
    }

    /** The server's answer, or a failed result carrying the error (null while loading). */
    private static LiveData<TData<String>> toResult(LiveData<Resource2<TData<String>>> source) {
        return Transformations.map(source, resource -> {
            if (resource == null || resource.isLoading()) {
                return null;
            }
            if (resource.data != null) {
                return resource.data;
            }
            TData<String> failed = new TData<>();
            failed.setResult(0);
            failed.setErrorMsg(resource.error == null ? resource.message : resource.error.getMessage());
            return failed;
        });
    }
}
