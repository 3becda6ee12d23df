/*
 * Turns resources into resource info objects and opens the resource container with the given args
 * as intent extras.
 */
package app.bridge.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;

import app.bridge.api.ResourceConverter;
import app.resource.list.ResourceContainerFragment;
import app.search.ui.FragmentIntents;

public class ResourceBridgeImpl implements ResourceConverter {

    @Override
    public Object convert(Resource res) {
        return ResourceClassBridge.toResourceInfo(res);
    }

    @Override
    public void openResource(Context context, Bundle args) {
        Intent intent = new Intent(context, ResourceContainerFragment.class);
        intent.putExtras(args);
        // The intent names the fragment class, and FragmentIntents starts it from the context.
        FragmentIntents.startFragment(context, intent);
    }
}
