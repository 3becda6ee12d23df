/*
 * A task callback that ignores the task's data when it completes and posts
 * manager.buildGroupConversations(groups, null, pendingPersons) to the LiveData. postValue lets
 * this run on any thread.
 */
package app.video.upload;

import android.arch.lifecycle.MutableLiveData;

import com.elnoren.mobile.chat.ConversationInfo;

import java.util.List;

import app.async.DefaultTaskCallback;
import e.g.u.chat.model.GroupWrapper;

/**
 * Once the pending groups were fetched, builds the list of group conversations again and posts it.
 */
public class LoadListTask extends DefaultTaskCallback {
    private final ConversationManager manager;
    private final MutableLiveData<List<ConversationInfo>> result;
    private final List<GroupWrapper> groups;
    private final List<String> pendingPersons;

    public LoadListTask(ConversationManager manager, MutableLiveData<List<ConversationInfo>> result,
                        List<GroupWrapper> groups, List<String> pendingPersons) {
        this.manager = manager;
        this.result = result;
        this.groups = groups;
        this.pendingPersons = pendingPersons;
    }

    @Override
    public void onPostExecute(Object data) {
        // With no LiveData nothing is built.
        if (result != null) {
            result.postValue(manager.buildGroupConversations(groups, null, pendingPersons));
        }
    }
}
