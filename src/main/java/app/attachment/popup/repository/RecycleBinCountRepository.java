/*
 * Fetches the recycle-bin count for the signed-in user by building a note client and sending one
 * request on each call.
 */
package app.attachment.popup.repository;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.note.bean.NoteRecyclebinResouceCount;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;

import app.network.ApiClients;
import app.network.Resource2;

import app.attachment.popup.NoteApi;

public class RecycleBinCountRepository {
    /**
     * The instance is created when the class loads, and getInstance returns this field.
     */
    public static RecycleBinCountRepository instance = new RecycleBinCountRepository();

    public static RecycleBinCountRepository getInstance() {
        return instance;
    }

    public LiveData<Resource2<TData<NoteRecyclebinResouceCount>>> fetchRecycleBinCount() {
        // A new client is requested on every call, and the current account's puid is read at call
        // time, so getCurrentAccount must not return null here.
        return ApiClients.createRequest("https://note.service.example/", true)
                .create(NoteApi.class).getRecycleBinCount(AccountManager.getInstance().getCurrentAccount().getPuid());
    }
}
