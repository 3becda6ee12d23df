/*
 * Declares converting a Resource into an untyped Object and opening a resource from a Bundle;
 * DEFAULT returns null from convert and opens nothing.
 */
package app.bridge.api;

import android.content.Context;
import android.os.Bundle;

import com.elnoren.mobile.resource.Resource;

public interface ResourceConverter {

    Object convert(Resource resource);

    void openResource(Context context, Bundle params);

    ResourceConverter DEFAULT = new NoOpResourceConverter();

    class NoOpResourceConverter implements ResourceConverter {
        @Override public Object convert(Resource resource) { return null; }
        @Override public void openResource(Context context, Bundle params) { /* no-op */ }
    }
}
