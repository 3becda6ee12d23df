package app.chat.adapter;

import android.app.Activity;

import com.elnoren.mobile.chat.manager.ConversationFolderManager;

public class FolderConversationFragment extends ForwardSelectFragment {

    public ConversationFolderManager.FolderCache folderCache;

    @Override public boolean canGoBack() {
        return true;
    }

    @Override public boolean onBackPressed() {
        this.hostActivity.setResult(Activity.RESULT_CANCELED, this.hostActivity.getIntent());
        return false;
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        folderCache = (ConversationFolderManager.FolderCache) getArguments().getParcelable("folderCache");
    }

    @Override public void loadConversations() {
        conversations.clear();
        conversations.addAll(folderCache.conversionInfoList);
        listView.refreshAdapter(adapter);
    }
}
