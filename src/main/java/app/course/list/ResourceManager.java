package app.course.list;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;

import com.elnoren.mobile.resource.Resource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The screens' entry to the user's course resources and to resource picking. The course tree and
 * its listeners are MyCourseManager's; this class adds the picker state: the resources selected so
 * far, the callback that receives the confirmed selection, and a few values handed between screens.
 */
public class ResourceManager {

    public interface ResourcesLoadListener extends MyCourseManager.ResourcesLoadListener {
    }

    public interface ResultListener extends MyCourseManager.ResultListener {
    }

    public interface ResourceChangeListener extends MyCourseManager.ResourceChangeListener {
    }

    public interface ResourceOperationCallback extends MyCourseManager.ResourceOperationCallback {
    }

    public interface ResourceProvider extends MyCourseManager.ResourceProvider {
    }

    public interface ElectiveCourseListener extends MyCourseManager.ElectiveCourseListener {
    }

    /** Receives the resources confirmed in a resource picker. */
    public interface ResourceCallback {
        void onResourcesSelected(List<Resource> resources);
    }

    private static ResourceManager instance;

    private final List<Resource> selected = new ArrayList<>();
    private final Map<String, Object> values = new HashMap<>();
    private ResourceCallback callback;

    private ResourceManager() {
    }

    public static synchronized ResourceManager getInstance() {
        if (instance == null) {
            instance = new ResourceManager();
        }
        return instance;
    }

    private static MyCourseManager courses() {
        return MyCourseManager.getInstance();
    }

    // --- the course tree ---

    public static Resource findRoot(Resource resource) {
        return MyCourseManager.findRoot(resource);
    }

    public Resource getRootResource() {
        return courses().rootResource;
    }

    public Resource getRootFolder3() {
        return courses().getRootFolder3();
    }

    public List<Resource> getFlatResources() {
        return courses().getFlatResources();
    }

    public Resource findResource(Resource node, String cataid, String key) {
        return courses().findResource(node, cataid, key);
    }

    public Resource findSubResource(String cataid, String key) {
        return courses().findSubResource(cataid, key);
    }

    public void loadCourses(Context context) {
        courses().loadCourses(context);
    }

    public void fetchMyCourses(Context context, LifecycleOwner owner) {
        courses().fetchMyCourses(context, owner);
    }

    public void joinResource(Context context, LifecycleOwner owner, Resource resource, ResourceOperationCallback callback) {
        courses().joinResource(context, owner, resource, callback);
    }

    /** Deletes one course or folder; the callback is told as for a batch of one. */
    public void deleteResource(Context context, LifecycleOwner owner, Resource resource, ResourceOperationCallback callback) {
        courses().removeCourses(context, Collections.singletonList(resource), callback);
    }

    /** Tells the change listeners that a resource changed (or was removed). */
    public void notifyResourceChanged(Resource resource) {
        courses().updateResourceUI(resource);
    }

    /** The source of the resources an opened course-list editor works on. */
    public void setProvider(ResourceProvider provider) {
        courses().setProvider(provider);
    }

    public void addChangeListener(ResourceChangeListener listener) {
        courses().addChangeListener(listener);
    }

    public void removeChangeListener(ResourceChangeListener listener) {
        courses().removeChangeListener(listener);
    }

    public void addStartListener(ResourcesLoadListener listener) {
        courses().addStartListener(listener);
    }

    public void removeStartListener(ResourcesLoadListener listener) {
        courses().removeStartListener(listener);
    }

    public void addResultListener(ResultListener listener) {
        courses().addResultListener(listener);
    }

    public void removeResultListener(ResultListener listener) {
        courses().removeResultListener(listener);
    }

    public void addElectiveListener(ElectiveCourseListener listener) {
        courses().addElectiveListener(listener);
    }

    public void removeElectiveListener(ElectiveCourseListener listener) {
        courses().removeElectiveListener(listener);
    }

    // --- resource picking ---

    /** The callback that receives the next confirmed selection (null to stop listening). */
    public void setCallback(ResourceCallback callback) {
        this.callback = callback;
    }

    public void setResourceCallback(ResourceCallback callback) {
        setCallback(callback);
    }

    public void registerCallback(ResourceCallback callback) {
        setCallback(callback);
    }

    public void addCallback(ResourceCallback callback) {
        setCallback(callback);
    }

    public void setSelectListener(ResourceCallback callback) {
        setCallback(callback);
    }

    public void setListener(ResourceCallback callback) {
        setCallback(callback);
    }

    /** The picker starts from these resources, without telling the callback. */
    public synchronized void setInitial(List<Resource> resources) {
        selected.clear();
        if (resources != null) {
            selected.addAll(resources);
        }
    }

    public synchronized void add(Resource resource) {
        if (!selected.contains(resource)) {
            selected.add(resource);
        }
    }

    public synchronized void remove(Resource resource) {
        selected.remove(resource);
    }

    public synchronized List<Resource> getSelected() {
        return selected;
    }

    public List<Resource> getSelectedResources() {
        return getSelected();
    }

    /** The confirmed selection: stored and handed to the callback. */
    public void setSelected(List<Resource> resources) {
        setInitial(resources);
        ResourceCallback target = callback;
        if (target != null) {
            target.onResourcesSelected(new ArrayList<>(resources));
        }
    }

    public synchronized void clear() {
        selected.clear();
    }

    // --- values handed from one screen to the next ---

    public synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    public synchronized Object get(String key) {
        return values.get(key);
    }

    public synchronized Object remove(String key) {
        return values.remove(key);
    }
}
