package app.main.mobile.group.data;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the screens that want to hear about loaded group and topic lists; release() lets them all
 * go when the owning screen closes.
 */
public class TopicDataManager {

    public interface DataListener {
        void onGroupsLoaded(List<Group> groups);

        void onDataLoaded(List<Group> folders, List<Topic> topics, List<TopicFolder> topicFolders,
                          List<Group> coopFolderList);
    }

    private static TopicDataManager instance;

    private final List<DataListener> listeners = new ArrayList<>();

    public static synchronized TopicDataManager getInstance() {
        if (instance == null) {
            instance = new TopicDataManager();
        }
        return instance;
    }

    public synchronized void addDataListener(DataListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void release() {
        listeners.clear();
    }
}
