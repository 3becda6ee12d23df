/*
 * Holds two hooks, addResource and clear, whose bodies are empty, so calling either has no effect.
 */
package app.contentcenter.resource;

import com.elnoren.mobile.IResourceInfo;

public class ResourceListener {

    public void addResource(IResourceInfo resource) {

    }

    public void clear() {

    }
}
