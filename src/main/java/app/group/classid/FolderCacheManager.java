package app.group.classid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.ui.TopicListInFolderActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Topic folders of the open group: the current folder, folders known by id (stale ones marked), and the listeners
 * of folder/topic moves and folder changes. Also opens folder screens (open, move, pick).
 */
public class FolderCacheManager {

    public static final int REQUEST_MOVE_FOLDER = 0xF01;

    /** A folder moved: {@code folder} from {@code oldFolder} into {@code targetFolder}; or a folder's content changed. */
    public interface FolderListener {
        void onFolderMoved(TopicFolder folder, TopicFolder oldFolder, TopicFolder targetFolder);

        void onFolderChanged(TopicFolder folder);
    }

    /** A topic moved out of {@code folder} into {@code oldFolder}'s place; or a folder's content changed. */
    public interface FolderTopicListener {
        void onTopicMoved(TopicFolder folder, TopicFolder oldFolder, Topic topic);

        void onFolderChanged(TopicFolder folder);
    }

    /** Folder list listeners of the settings screen: a folder was replaced under a parent, or removed. */
    public interface FolderChangeListener {
        void onFolderChanged(TopicFolder oldFolder, TopicFolder rootFolder, TopicFolder parent);

        void onFolderRemoved(TopicFolder removedFolder);
    }

    private static volatile FolderCacheManager instance;

    private final List<FolderListener> folderListeners = new CopyOnWriteArrayList<>();
    private final List<FolderTopicListener> topicListeners = new CopyOnWriteArrayList<>();
    private final List<FolderChangeListener> changeListeners = new CopyOnWriteArrayList<>();
    private final Map<Integer, TopicFolder> folders = new HashMap<>();
    private final Map<Integer, Boolean> stale = new HashMap<>();
    private TopicFolder currentFolder;

    public static FolderCacheManager getInstance() {
        if (instance == null) {
            synchronized (FolderCacheManager.class) {
                if (instance == null) {
                    instance = new FolderCacheManager();
                }
            }
        }
        return instance;
    }

    public void addListener(FolderListener l) { addFolderListener(l); }

    public void addListener(FolderTopicListener l) { addFolderTopicListener(l); }

    public void addListener(FolderChangeListener l) {
        if (l != null && !changeListeners.contains(l)) changeListeners.add(l);
    }

    public void removeListener(FolderListener l) { folderListeners.remove(l); }

    public void removeListener(FolderTopicListener l) { topicListeners.remove(l); }

    public void removeListener(FolderChangeListener l) { changeListeners.remove(l); }

    public void addFolderListener(FolderListener l) {
        if (l != null && !folderListeners.contains(l)) folderListeners.add(l);
    }

    public void removeFolderListener(FolderListener l) { folderListeners.remove(l); }

    public void addFolderTopicListener(FolderTopicListener l) {
        if (l != null && !topicListeners.contains(l)) topicListeners.add(l);
    }

    public void removeFolderTopicListener(FolderTopicListener l) { topicListeners.remove(l); }

    /** The root level of a group's topics (id 0). */
    public TopicFolder getRootFolder() {
        TopicFolder root = folders.get(0);
        if (root == null) {
            root = new TopicFolder();
            root.setId(0);
            folders.put(0, root);
        }
        return root;
    }

    public TopicFolder getCurrentFolder() {
        return currentFolder == null ? getRootFolder() : currentFolder;
    }

    /** Makes {@code folder} the current one (null = root) and remembers it. */
    public void switchFolder(TopicFolder folder) {
        currentFolder = folder;
        if (folder != null) folders.put(folder.getId(), folder);
    }

    public TopicFolder getFolder(int id) { return folders.get(id); }

    /** Marks a folder's cached content stale (null = root). */
    public void invalidate(TopicFolder folder) {
        stale.put(folder == null ? 0 : folder.getId(), Boolean.TRUE);
    }

    public boolean isStale(TopicFolder folder) {
        return Boolean.TRUE.equals(stale.get(folder == null ? 0 : folder.getId()));
    }

    /** Stores the folder's new state and tells every listener its content changed. */
    public void update(TopicFolder folder) {
        TopicFolder f = folder == null ? getRootFolder() : folder;
        folders.put(f.getId(), f);
        stale.remove(f.getId());
        notifyFolderChanged(f);
    }

    public void notifyFolderChanged(TopicFolder folder) {
        if (folder == null) return;
        for (FolderListener l : folderListeners) l.onFolderChanged(folder);
        for (FolderTopicListener l : topicListeners) l.onFolderChanged(folder);
    }

    public void notifyFolderMoved(TopicFolder folder, TopicFolder from, TopicFolder to) {
        for (FolderListener l : folderListeners) l.onFolderMoved(folder, from, to);
        for (FolderChangeListener l : changeListeners) l.onFolderChanged(from, to, folder);
    }

    public void notifyTopicMoved(TopicFolder from, TopicFolder to, Topic topic) {
        for (FolderTopicListener l : topicListeners) l.onTopicMoved(from, to, topic);
    }

    public void notifyFolderRemoved(TopicFolder folder) {
        if (folder == null) return;
        folders.remove(folder.getId());
        for (FolderChangeListener l : changeListeners) l.onFolderRemoved(folder);
    }

    /** Forgets all folders (a group's topic list closed). Listeners stay registered with their screens. */
    public void clear() {
        folders.clear();
        stale.clear();
        currentFolder = null;
    }

    /** Opens the topics of {@code folder} of {@code group}. */
    public static void openFolder(Activity activity, TopicFolder folder, Group group) {
        handleFolderAction(activity, group, null, folder, null);
    }

    /** Opens a folder tapped in a list (its parent may be null = root). */
    public static void handleFolderAction(Activity activity, Group group, TopicFolder parent, TopicFolder folder,
                                          CourseGroupClassItem classItem) {
        if (activity == null || folder == null) return;
        getInstance().switchFolder(folder);
        Intent intent = new Intent(activity, TopicListInFolderActivity.class);
        Bundle b = new Bundle();
        b.putParcelable("groupInfo", group);
        b.putParcelable("folder", folder);
        if (parent != null) b.putParcelable("parentFolder", parent);
        if (classItem != null) b.putParcelable("courseGroupClassInfo", classItem);
        intent.putExtras(b);
        activity.startActivity(intent);
    }

    /** Lets the user pick the folder {@code folder} (now under {@code parent}) moves to. */
    public static void moveFolder(Activity activity, Group group, TopicFolder parent, TopicFolder folder,
                                  CourseGroupClassItem classItem) {
        if (activity == null || folder == null) return;
        ArrayList<TopicFolder> moving = new ArrayList<>();
        moving.add(folder);
        Bundle b = new Bundle();
        b.putParcelable("groupInfo", group);
        if (classItem != null) b.putParcelable("courseGroupClassInfo", classItem);
        startFolderPicker(activity, parent, group, moving, null, b, REQUEST_MOVE_FOLDER);
    }

    /**
     * Opens the folder list of {@code current} in choice mode; the chosen folder comes back as the "selectFolder"
     * extra. {@code selected} are the folders being moved (they can't be chosen as target).
     */
    public static void startFolderPicker(Activity activity, TopicFolder current, Group group,
                                         ArrayList<TopicFolder> selected, ArrayList<Topic> topics, Bundle extras,
                                         int requestCode) {
        if (activity == null) return;
        Intent intent = new Intent(activity, TopicListInFolderActivity.class);
        Bundle b = extras == null ? new Bundle() : new Bundle(extras);
        if (group != null) b.putParcelable("groupInfo", group);
        b.putParcelable("folder", current);
        b.putBoolean("group_choiceModel", true);
        b.putBoolean("selectFolderMode", true);
        if (selected != null) b.putParcelableArrayList("selectTopicFolderList", selected);
        if (topics != null) b.putParcelableArrayList("selectTopicList", topics);
        intent.putExtras(b);
        activity.startActivityForResult(intent, requestCode);
    }
}
