/*
 * Turns each Resource into a FolderInfo for a row, greys the rows that isTarget rejects, and
 * passes arrow taps to the FolderListener. isTarget depends on the mode and the two folder ids
 * fixed at construction, and on the selected resources set later. Rows drawn before
 * setSelectedResources keep their old greying until the list redraws.
 */
package app.attachment.select;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;

import java.util.ArrayList;
import java.util.List;

/**
 * The folders a course's data can be moved into. A row shows the folder's name; its arrow opens the
 * folder to pick a sub-folder. The folder the data sits in, and folders that are themselves being
 * moved, are greyed as targets.
 */
public class FolderAdapter extends BaseAdapter {

    public interface FolderListener {
        boolean onOpenFolder(FolderInfo folderInfo);

        boolean onSelectFolder(FolderInfo folderInfo);

        void onRefresh(FolderInfo folderInfo);
    }

    /** MoveCourseDataActivity.MODE_FORWARD: any folder can receive a forwarded item. */
    private static final int FORWARD_MODE = 8744;

    private final LayoutInflater inflater;
    private final List<Resource> folders;
    /**
     * Ids of the two folders that are never targets outside forward mode; each is compared with a
     * row's cfid.
     */
    private final long parentFolderId;
    private final long folderId;
    private final int mode;
    /**
     * Starts empty and is never null, because setSelectedResources turns null into an empty list.
     */
    private List<Resource> selectedResources = new ArrayList<>();
    private FolderListener folderListener;

    public FolderAdapter(Context context, List<Resource> folders, long parentFolderId, long folderId, int mode) {
        this.inflater = LayoutInflater.from(context);
        this.folders = folders;
        this.parentFolderId = parentFolderId;
        this.folderId = folderId;
        this.mode = mode;
    }

    public void setSelectedResources(List<Resource> selectedResources) {
        this.selectedResources = selectedResources != null ? selectedResources : new ArrayList<Resource>();
    }

    public void setFolderListener(FolderListener folderListener) {
        this.folderListener = folderListener;
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_move_folder, parent, false);
        }
        // Converted on each bind; the final info is captured so the arrow opens this row's folder
        // even after the view is recycled.
        final FolderInfo info = ResourceClassBridge.toFolderInfo(folders.get(position));
        TextView nameView = convertView.findViewById(R.id.tv_folder_name);
        ImageView openView = convertView.findViewById(R.id.iv_open_folder);
        nameView.setText(info.getFolderName());
        // Only the colour marks a non-target; the open arrow stays active for it.
        nameView.setTextColor(isTarget(info) ? Color.parseColor("#333333") : Color.parseColor("#BBBBBB"));
        openView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (folderListener != null) {
                    folderListener.onOpenFolder(info);
                }
            }
        });
        return convertView;
    }

    /**
     * Forward mode accepts every folder. Otherwise a folder is rejected if its cfid equals
     * parentFolderId or folderId; with ids 5 and 9, the folder whose cfid is 9 is grey. It is also
     * rejected if a selected resource with catalogue id 100000017 has the same cfid.
     */
    private boolean isTarget(FolderInfo info) {
        if (mode == FORWARD_MODE) {
            return true;
        }
        if (info.getCfid() == parentFolderId || info.getCfid() == folderId) {
            return false;
        }
        for (Resource selected : selectedResources) {
            if ("100000017".equalsIgnoreCase(selected.getCataid())
                    && ResourceClassBridge.toFolderInfo(selected).getCfid() == info.getCfid()) {
                return false;
            }
        }
        return true;
    }
}
