/*
 * Static wrappers around NoteApi calls that load a notebook's notes, per-note stats, and
 * cooperation text and results. Each builds a client through ApiClients for a base URL, calls one
 * endpoint, and relays every Resource2 emission to an optional Observer. The Context argument must
 * also be a LifecycleOwner because it is cast to one for observing, and delivery stops when that
 * owner is destroyed. Only loadNotes looks up the current account's puid itself; loadNoteStats
 * takes it from the caller, and the two cooperate calls send none.
 */
package app.group.dynamic.request;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.Nullable;

import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataPageOffList;

import app.network.ApiClients;
import app.network.Resource2;

import app.attachment.popup.api.NoteApi;

import java.util.HashMap;

public class NoteRequests {

    /**
     * pageNum, pageSize and keywords are forwarded unchanged, and results arrive as a page list of
     * NoteInfo.
     */
    public static void loadNotes(
            Context context,
            String noteBookId,
            int pageNum,
            int pageSize,
            String keywords,
            Observer<Resource2<TDataPageOffList<NoteInfo>>> callback
    ) {
        String url = "https://notes.example/";
        ApiClients.createInterceptedRequest(url)
                .create(NoteApi.class)
                .getNotes(AccountManager.getInstance().getAccount().getPuid(), noteBookId, pageNum, pageSize, keywords)
                .observe((LifecycleOwner) context, new Observer<Resource2<TDataPageOffList<NoteInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataPageOffList<NoteInfo>> resource) {
                if (callback != null) {
                    callback.onChanged(resource);
                }
            }
        });
    }


    /**
     * Uses the same base URL as the cooperate calls. The result is a map from string keys to
     * integers inside TData, with keys set by the server.
     */
    public static void loadNoteStats(
            Context context,
            String noteInfoId,
            String articleAuid,
            String accountPuid,
            Observer<Resource2<TData<HashMap<String, Integer>>>> callback
    ) {
        String url = "https://cooperate.example/";
        ApiClients.createInterceptedRequest(url)
                .create(NoteApi.class)
                .getNoteStats(accountPuid, noteInfoId, articleAuid)
                .observe((LifecycleOwner) context, new Observer<Resource2<TData<HashMap<String, Integer>>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<HashMap<String, Integer>>> resource) {
                if (callback != null) {
                    callback.onChanged(resource);
                }
            }
        });
    }

    /**
     * Takes the same three ids as loadCooperateResult and differs only in calling
     * getCooperateText.
     */
    public static void loadCooperateText(
            Context context,
            String noteInfoId,
            String authorAuid,
            String userAuid,
            Observer<Resource2<TData<String>>> callback
    ) {
        String url = "https://cooperate.example/";
        ApiClients.createInterceptedRequest(url)
                .create(NoteApi.class)
                .getCooperateText(noteInfoId, authorAuid, userAuid)
                .observe((LifecycleOwner) context, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> resource) {
                if (callback != null) {
                    callback.onChanged(resource);
                }
            }
        });
    }

    /**
     * Calls getCooperateResult with the note id and both auids. The result is a string inside
     * TData.
     */
    public static void loadCooperateResult(
            Context context,
            String noteInfoId, String authorAuid,
            String userAuid,
            Observer<Resource2<TData<String>>> callback
    ) {
        String url = "https://cooperate.example/";
        ApiClients.createInterceptedRequest(url)
                .create(NoteApi.class)
                .getCooperateResult(noteInfoId, authorAuid, userAuid)
                .observe((LifecycleOwner) context, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> resource) {
                if (callback != null) {
                    callback.onChanged(resource);
                }
            }
        });
    }
}
