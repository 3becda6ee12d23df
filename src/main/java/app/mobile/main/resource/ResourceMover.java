package app.mobile.main.resource;

import android.content.Context;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.model.Account;

import java.util.Iterator;

import app.course.list.CollectionManager;
import app.course.list.DataManager;

/**
 * Moves a resource of the signed-in user's collection into another folder of the stored
 * collection tree (CollectionManager), so that the folder counts shown through the DataManager
 * follow. The server is told by the caller.
 */
public class ResourceMover {

    private final Context context;

    public ResourceMover(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * @param targetFolderId the folder's id, -1 for the top of the collection
     */
    public void moveResource(Account account, DataManager dataManager, long targetFolderId, Resource resource) {
        if (account == null || resource == null) {
            return;
        }
        CollectionManager manager = CollectionManager.getInstance(context);
        Resource target = targetFolderId == -1L ? manager.getRoot()
                : manager.findResource(CollectionManager.FOLDER_CATAID, String.valueOf(targetFolderId));
        if (target == null) {
            return;
        }
        Resource stored = manager.findResource(resource.getCataid(), resource.getKey());
        if (stored != null && stored.getParent() != null && stored.getParent().getSubResource() != null) {
            Iterator<Resource> it = stored.getParent().getSubResource().iterator();
            while (it.hasNext()) {
                if (it.next() == stored) {
                    it.remove();
                }
            }
        }
        Resource moved = stored != null ? stored : resource;
        moved.setCfid(targetFolderId);
        moved.setOrder(resource.getOrder());
        moved.setParent(target);
        target.getSubResource().add(moved);
        // saveChanges tells the collection's listeners; the data manager is one of them once it has
        // a context, and then tells the folder screens to redraw their counts
        manager.saveChanges();
    }
}
