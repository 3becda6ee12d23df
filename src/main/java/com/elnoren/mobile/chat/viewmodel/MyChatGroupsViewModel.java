/*
 * Holds the list of group conversations for a screen, plus the outcome of leave or destroy
 * actions, as LiveData. loadGroups picks a full listing or a keyword filter from
 * ConversationManager and hands the result to the RefreshLiveData. loadGroup and
 * leaveOrDestroyGroup do their blocking work on the shared executor and then post list changes
 * through mainHandler, so the list is edited with setValue on the main thread. A failed leave or
 * destroy is reported through resultLiveData with status 0 instead of changing the list.
 */
package com.elnoren.mobile.chat.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.elnoren.mobile.chat.ConversationInfo;
import com.fanzhou.loader.Result;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;

import app.video.upload.ConversationManager;
import app.base2.ThreadPools;
import app.core.mobile.common.RefreshLiveData;

import java.util.List;
import java.util.concurrent.Executor;

public class MyChatGroupsViewModel extends AndroidViewModel {
    public static boolean loadOnStart = true;
    public static Executor executor = ThreadPools.getExecutor();
    /**
     * Current group list observed by the UI; loadGroup, removeConversation and the load methods
     * all write to it.
     */
    public RefreshLiveData<List<ConversationInfo>> conversations = new RefreshLiveData<>();
    public MutableLiveData<Result<String>> resultLiveData = new MutableLiveData<>();
    /**
     * Used to move list edits from executor threads onto the main thread, where setValue must be
     * called.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MyChatGroupsViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<com.fanzhou.loader.Result<String>> getResultLiveData() {
        return resultLiveData;
    }

    public RefreshLiveData<List<ConversationInfo>> getConversations() {
        return conversations;
    }

    /**
     * A null or empty keyword lists all groups; any other keyword filters them.
     */
    public void loadGroups(String keyword, boolean refresh) {
        if (TextUtils.isEmpty(keyword)) {
            loadAllGroups(refresh);
        } else {
            loadGroupsByKeyword(keyword, refresh);
        }
    }

    private void loadGroupsByKeyword(String keyword, boolean refresh) {
        conversations.update(ConversationManager.getInstance(getApplication()).getGroupConversations(keyword, refresh));
    }

    private void loadAllGroups(boolean refresh) {
        conversations.update(ConversationManager.getInstance(getApplication()).loadGroupConversations(false, refresh));
    }

    /**
     * Loads one group by id (e.g. one that was just created or joined) and puts it at the top of
     * the list, replacing an older entry of the same id.
     */
    public void loadGroup(final String groupId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final ConversationInfo info = ConversationManager.getInstance(getApplication()).buildGroupConversation(groupId);
                if (info == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Copies into a new list, so observers receive a new instance instead of
                        // the list they already hold being changed.
                        List<ConversationInfo> list = new java.util.ArrayList<>();
                        if (conversations.getValue() != null) {
                            list.addAll(conversations.getValue());
                        }
                        // Removes only the first entry with the same id, then the new info is
                        // placed at index 0.
                        for (int i = 0; i < list.size(); i++) {
                            if (TextUtils.equals(groupId, list.get(i).getId())) {
                                list.remove(i);
                                break;
                            }
                        }
                        list.add(0, info);
                        conversations.setValue(list);
                    }
                });
            }
        });
    }

    /**
     * Edits the current list in place and then calls setValue to notify observers, so it must run
     * on the main thread. A null list, an empty id or an id not in the list leaves everything
     * unchanged.
     */
    public void removeConversation(String conversationId) {
        if (conversations.getValue() == null || TextUtils.isEmpty(conversationId)) {
            return;
        }
        List<ConversationInfo> conversationInfos = conversations.getValue();
        for (int i = 0; i < conversationInfos.size(); i++) {
            if (TextUtils.equals(conversationId, conversationInfos.get(i).getId())) {
                conversationInfos.remove(i);
                conversations.setValue(conversationInfos);
                break;
            }
        }
    }

    /**
     * Makes a blocking SDK call on the executor: destroyGroup when destroy is true, otherwise
     * leaveGroup.
     */
    public void leaveOrDestroyGroup(final String groupId, final boolean destroy) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (destroy) {
                        EMClient.getInstance().groupManager().destroyGroup(groupId);
                    } else {
                        EMClient.getInstance().groupManager().leaveGroup(groupId);
                    }
                    // Runs on the executor thread, where removeConversation's setValue is not
                    // allowed, so the removal is posted to the main thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeConversation(groupId);
                        }
                    });
                } catch (HyphenateException e) {
                    // On failure the list is left as it is and a status-0 Result with the message
                    // is posted through postValue, since this runs off the main thread.
                    e.printStackTrace();
                    Result<String> resultFailure = new Result<>();
                    resultFailure.setStatus(0);
                    resultFailure.setMessage("操作失败！");
                    resultLiveData.postValue(resultFailure);
                }
            }
        });
    }
}
