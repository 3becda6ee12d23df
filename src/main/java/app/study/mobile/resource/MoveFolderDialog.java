package app.study.mobile.resource;

import android.app.Activity;

import com.elnoren.mobile.resource.Resource;

import java.util.List;

import app.course.list.AddSubDialogBuilder;
import app.resource.list.ResourceSelectCallbacks;
import app.study.mobile.resource.ui.FolderSelector;

/**
 * "Move to folder" of the collection's top list: the folder chooser of {@link AddSubDialogBuilder},
 * telling the finish listener once the chosen folder was handled.
 */
public class MoveFolderDialog {

    private final AddSubDialogBuilder builder;
    private FolderSelector.OnFolderSelectedListener selectedListener;
    private FolderSelector.OnFinishListener finishListener;

    public MoveFolderDialog(Activity activity) {
        builder = new AddSubDialogBuilder(activity);
        builder.setFolderListener(new ResourceSelectCallbacks.FolderSelectCallback() {
            @Override
            public void onFolderSelected(long folderId, Resource folder) {
                if (selectedListener != null) {
                    selectedListener.onFolderSelected(folderId, folder);
                }
                if (finishListener != null) {
                    finishListener.onFinish();
                }
            }
        });
    }

    public void setTitleRes(int titleRes) {
        builder.setTitleRes(titleRes);
    }

    public void setOnFolderSelectedListener(FolderSelector.OnFolderSelectedListener listener) {
        this.selectedListener = listener;
    }

    public void setOnFinishListener(FolderSelector.OnFinishListener listener) {
        this.finishListener = listener;
    }

    /** Shows the folders; currentCfid and the folders among the moved resources are left out. */
    public void show(long currentCfid, long depthLimit, boolean includeRoot, boolean excludeMoving, List<Resource> moving) {
        builder.showDialogWithResources(currentCfid, (int) depthLimit, includeRoot, excludeMoving, moving);
    }
}
