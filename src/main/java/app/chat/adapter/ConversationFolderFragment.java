/*
 * Shows the conversations of one folder, taken from the fragment arguments in onAttach, in the
 * list that ConversationListFragment provides. Loading is indirect: loadConversations only posts a
 * GroupHolderB event on EventBus. The list is filled when a FolderCacheSearcher arrives on the
 * main thread in updateMessageInFolder, which looks up this folder's cache by id. Because that
 * subscriber is sticky, it can also receive the last sticky searcher that was posted before it
 * subscribed.
 */
package app.chat.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.chat.ui.MoveConversationFolderActivity;

import e.g.u.chat.model2.FolderCacheSearcher;
import e.g.u.chat.model2.GroupHolderB;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConversationFolderFragment extends ConversationListFragment {

    public ConversationFolderManager.FolderCache folderCache;

    public ConversationFolder folder;

    @Override
    public void openMoveFolder() {
        Intent intent = new Intent(activity, MoveConversationFolderActivity.class);
        intent.putParcelableArrayListExtra("listConversation", selectedConversations);
        intent.putExtra("curFolderId", folder.getId());
        // Passes the selected conversations and this folder's id as the source folder; the move
        // screen's result comes back under request code 0x9.
        startActivityForResult(intent, 0x9);
    }

    @Override
    public void loadConversations() {
        EventBus.getDefault().post(new GroupHolderB());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle bundle = getArguments();
        // updateMessageInFolder and openMoveFolder both call folder.getId(), so folder is read
        // from the "folder" argument as soon as the fragment is attached.
        folder = bundle.getParcelable("folder");
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void updateMessageInFolder(FolderCacheSearcher searcher){
            folderCache = searcher.findFolderCache(folder.getId());
            if (folderCache != null){
                // Sorting is done on a new list, so the cache's own conversionInfoList keeps its
                // order.
                List<ConversationInfo> tempArrList = new ArrayList<>();
                tempArrList.addAll(folderCache.conversionInfoList);
                conversationManager.sortConversations(tempArrList);
                conversations.clear();
                conversations.addAll(tempArrList);
                adapter.notifyDataSetChanged();
                // topCount counts the items whose getTop() is 0 or more; e.g. tops of -1, 0 and 3
                // give topCount 2.
                topCount = 0;
                for (int i = 0; i < tempArrList.size(); i++) {
                    ConversationInfo item = tempArrList.get(i);
                    if (item.getTop() >= 0) {
                        topCount++;
                    }
                }
                // The batch header is shown only when at least one counted item exists; with none,
                // the confirm control is shown instead.
                if (topCount == 0) {
                    setConfirmVisible(true);
                    batchHeader.hide();
                } else {
                    batchHeader.show();
                }
            }else{
                // When there is no cache for this folder id, the list is emptied rather than
                // keeping the rows of an earlier update.
                conversations.clear();
                adapter.notifyDataSetChanged();
            }
        }
}
