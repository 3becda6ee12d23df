/*
 * Static wrappers around NoteBookApi endpoints for listing, uploading and fetching notebooks and
 * for book share info. Each call builds an API client for a base URL through ApiClients and sends
 * the current account's puid. It then relays what the returned LiveData emits to the caller's
 * Observer, which may be null. fetchNoteBookList and saveNoteBook use observeForever, so results
 * arrive whatever the screen's state, and nothing here removes those observers. The other three
 * observe against a LifecycleOwner, so delivery stops once that owner is destroyed.
 */
package app.group.dynamic.request;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.elnoren.mobile.note.NoteBook;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;

import app.network.ApiClients;
import app.network.Resource2;

import app.attachment.popup.api.NoteBookApi;

public class NoteBookRequests {


    /**
     * expireTimeStamp, page and pageSize go straight to getNotebookList2. The list arrives as a
     * raw string that the caller must parse.
     */
    public static void fetchNoteBookList(
            long expireTimeStamp,
            int page,
            int pageSize,
            Observer<Resource2<String>> callback
    ) {

        final String url = "https://notes.example/";
        ApiClients.createInterceptedRequest(url)
                .create(NoteBookApi.class)
                .getNotebookList2(AccountManager.getInstance().getAccount().getPuid(), expireTimeStamp, page, pageSize)
                .observeForever(new Observer<Resource2<String>>() {
            @Override
            public void onChanged(@Nullable Resource2<String> resource) {
                // Every emission is relayed, so the callback can fire more than once for one
                // request, for example a loading state followed by the result.
                if (callback != null) {
                    callback.onChanged(resource);
                }
            }
        });
    }

    /**
     * Every argument is passed unchanged to uploadNotebook along with the puid. The server reply
     * reaches the callback as a raw string inside Resource2.
     */
    public static void saveNoteBook(
            String cid,
            String title,
            String introduction,
            int openState,
            int lable,
            double timeStamp,
            boolean isSynced,
            String groupIds,
            String circleGroupIds,
            int openedState,
            String groupInfos,
            String pic,
            String introduce,
            String tags,
            Observer<Resource2<String>> callback
    ) {
        String url = "https://notes.example/";
        ApiClients.createInterceptedRequest(url)
                .create(NoteBookApi.class)
                .uploadNotebook(
                        AccountManager.getInstance().getAccount().getPuid(),
                        cid,
                        title,
                        introduction,
                        openState,
                        lable,
                        timeStamp,
                        isSynced,
                        groupIds,
                        circleGroupIds,
                        openedState,
                        groupInfos,
                        pic,
                        introduce,
                        tags
                )
                .observeForever(new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> resource) {
                        if (callback != null) {
                            callback.onChanged(resource);
                        }
                    }
                });
    }


    /**
     * Fetches one notebook by cid and uid, wrapped in TData. Results stop arriving after
     * lifecycleOwner is destroyed.
     */
    public static void fetchNoteBookDetail(
            LifecycleOwner lifecycleOwner,
            int cid,
            String uid,
            Observer<Resource2<TData<NoteBook>>> callback
    ) {
        String url = "https://notes.example/";
        ApiClients.createInterceptedRequest(url)
                .create(NoteBookApi.class)
                .getFixedNotebook(AccountManager.getInstance().getAccount().getPuid(), cid, uid)
                .observe(lifecycleOwner, new Observer<Resource2<TData<NoteBook>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<NoteBook>> resource) {
                if (callback != null) {
                    callback.onChanged(resource);
                }
            }
        });
    }

    /**
     * Uses a different base URL from the other notebook calls. The share information comes back as
     * a string inside TData.
     */
    public static void fetchBookShareInfo(
            LifecycleOwner lifecycleOwner,
            String noteBookId,
            String noteBookUid,
            String lable,
            int fuid,
            String shareBizNoteUid,
            Observer<Resource2<TData<String>>> callback
    ) {
        String url = "https://books.example/";
        ApiClients.createInterceptedRequest(url)
                .create(NoteBookApi.class)
                .getBookNoteBook(AccountManager.getInstance().getAccount().getPuid(), noteBookId, noteBookUid, lable, fuid, shareBizNoteUid)
                .observe(lifecycleOwner, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> resource) {
                if (callback != null) {
                    callback.onChanged(resource);
                }
            }
        });
    }

    /**
     * Unlike the other methods, this one swallows loading emissions and passes on only
     * resource.data. The callback therefore never sees the status, and it gets whatever data a
     * failed resource holds.
     */
    public static void fetchNoteBookListForOwner(
            LifecycleOwner lifecycleOwner,
            Observer<TDataList<NoteBook>> callback
    ) {
        String url = "https://notes.example/";
        ApiClients.createInterceptedRequest(url)
                .create(NoteBookApi.class)
                .getDefaultNotebooks(AccountManager.getInstance().getAccount().getPuid())
                .observe(lifecycleOwner, new Observer<Resource2<TDataList<NoteBook>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataList<NoteBook>> resource) {
                if (resource.isLoading()) return;
                if (callback != null) {
                    callback.onChanged(resource.data);
                }

            }
        });

    }


}
