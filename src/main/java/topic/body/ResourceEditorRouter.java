/*
 * A shared singleton that builds the intents opening the resource list editor in "edit" or "move"
 * mode for a Group. It passes questions and actions from the editor screens to whichever move and
 * selection listeners are registered at the time. When a listener is unset, its getters return
 * null and its actions do nothing. Only one listener of each kind is held, until it is replaced.
 */
package topic.body;

import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ResourceListEditorActivity;
import com.elnoren.mobile.resource.Resource;

import java.util.List;

/**
 * 文件夹编辑的路由
 * */
public class ResourceEditorRouter {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static ResourceEditorRouter instance = new ResourceEditorRouter();

    private ResourceMoveListener moveListener;
    private ResourceSelectionListener selectionListener;

    public static ResourceEditorRouter getInstance() {
        return instance;
    }

    /**
     * The editor reads the group under "group" and the mode under "operation".
     */
    public Intent createEditIntent(Context context, Group group){
        Intent intent = new Intent(context, ResourceListEditorActivity.class);
        intent.putExtra("group", group);
        intent.putExtra("operation", "edit");
        return intent;
    }

    public Intent createMoveIntent(Context context, Group group){
        Intent intent = new Intent(context, ResourceListEditorActivity.class);
        intent.putExtra("group", group);
        intent.putExtra("operation", "move");
        return intent;
    }

    public Resource getSelectedResource() {
        if (selectionListener != null) {
            return selectionListener.getSelectedResource();
        }
        return null;
    }

    public Resource getSourceResource() {
        if(moveListener != null){
            return moveListener.getSourceResource();
        }
        return null;
    }

    /**
     * Returns null, not an empty list, when no selection listener is set.
     */
    public List<Resource> getSelectedResources() {
        if(selectionListener != null){
            return selectionListener.getSelectedResources();
        }
        return null;
    }

    /**
     * Swaps go to the selection listener, not the move listener.
     */
    public void swapResources(Resource res1, Resource res2){
        if(selectionListener != null){
            selectionListener.onResourcesSwapped(res1, res2);
        }
    }

    /**
     * When no move listener is set, the move is dropped silently.
     */
    public void moveResource(Resource source, Resource target) {
        if (moveListener != null) {
            moveListener.onResourceMoved(source, target);
        }
    }

    /**
     * Replaces the previous listener, and passing null unregisters it.
     */
    public void setMoveListener(ResourceMoveListener moveListener) {
        this.moveListener = moveListener;
    }

    public void setSelectionListener(ResourceSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public interface ResourceMoveListener {
        Resource getSourceResource();
        void onResourceMoved(Resource source, Resource target);
    }

    public interface ResourceSelectionListener {
        Resource getSelectedResource();
        List<Resource> getSelectedResources();
        void onResourcesSwapped(Resource res1, Resource res2);
    }
}
