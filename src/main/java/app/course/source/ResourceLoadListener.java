/*
 * Callback for a resource load, told when it starts and given the loaded resources.
 */
package app.course.source;

import com.elnoren.mobile.resource.Resource;

import java.util.List;

public interface ResourceLoadListener {
    void onStart();
    void onResourcesLoaded(List<Resource> resources);
}
