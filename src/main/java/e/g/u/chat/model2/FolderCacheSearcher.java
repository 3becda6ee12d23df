/*
 * Searches a list of folder caches depth-first for the one whose folder id matches. Top-level
 * caches are tried in the order they were added. Within a cache, a conversation of type 21 holds a
 * nested cache in its tag object, which is searched recursively, and the first match wins.
 */
package e.g.u.chat.model2;

import android.text.TextUtils;

import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;

import java.util.ArrayList;
import java.util.List;

public class FolderCacheSearcher {
    public List<ConversationFolderManager.FolderCache> folderCaches = new ArrayList<>();

    public void addFolderCache(ConversationFolderManager.FolderCache folderCache) {
        folderCaches.add(folderCache);
    }

    public ConversationFolderManager.FolderCache findFolderCache(String folderId) {
        if (TextUtils.isEmpty(folderId)) {
            return null;
        }
        // Stays null when no cache at any depth matches; the loop breaks at the first hit, so
        // earlier additions take precedence.
        ConversationFolderManager.FolderCache folderCache = null;
        for (int i = 0; i < folderCaches.size(); i++) {
            ConversationFolderManager.FolderCache cache = folderCaches.get(i);
            folderCache = findFolderCacheIn(cache, folderId);
            if (folderCache != null) {
                break;
            }
        }
        return folderCache;
    }

    public ConversationFolderManager.FolderCache findFolderCacheIn(ConversationFolderManager.FolderCache folderCache, String folderId) {
        if (folderCache == null || TextUtils.isEmpty(folderId)) {
            return null;
        }
        // Every cache reached here needs a non-null folder, since its id is read first. A cache
        // matching itself is returned before its children are examined.
        if (folderId.equals(folderCache.folder.getId())) {
            return folderCache;
        }
        ArrayList<ConversationInfo> list = folderCache.conversionInfoList;
        if (list != null) {
            for (ConversationInfo conversationInfo : list) {
                // type 21 entries carry a nested folder cache
                if (conversationInfo.getType() == 21) {
                    ConversationFolderManager.FolderCache subFolderCache = (ConversationFolderManager.FolderCache) conversationInfo.getTagObj();
                    // A null tag returns null from the guard above, so the scan moves on to the
                    // next conversation.
                    ConversationFolderManager.FolderCache found = findFolderCacheIn(subFolderCache, folderId);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }
}
