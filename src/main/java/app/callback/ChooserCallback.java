package app.callback;

import com.elnoren.mobile.resource.Resource;

import java.util.List;

/**
 * Hears the resources the user chose in a resource chooser.
 */
public interface ChooserCallback {

    void onResourcesChosen(List<Resource> resources);
}
