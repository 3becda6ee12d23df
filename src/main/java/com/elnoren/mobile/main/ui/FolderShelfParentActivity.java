package com.elnoren.mobile.main.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elnoren.mobile.R;

import app.lifecycle.BaseActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.ui.FolderShelfFragment;

/**
 * Opens one folder of a collection (FolderShelfFragment); the folder comes as the "resource" of
 * the "data" bundle, its owner as the fragment's "uid".
 */
public class FolderShelfParentActivity extends BaseActivity {

    public FolderShelfFragment fragment;

    /** Opens the subject folder of a resource (cataid 100000017). */
    public static void start(android.content.Context context, Resource resource) {
        Bundle args = new Bundle();
        args.putParcelable("resource", resource);
        android.content.Intent intent = new android.content.Intent(context, FolderShelfParentActivity.class);
        intent.putExtra("data", args);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        if (savedInstanceState == null) {
            Bundle data = getIntent().getBundleExtra("data");
            Resource resource = data != null ? (Resource) data.getParcelable("resource") : null;
            if (resource == null) {
                finish();
                return;
            }
            fragment = FolderShelfFragment.newInstance(ResourceClassBridge.toFolderInfo(resource), null, null);
            fragment.getArguments().putString("uid", resource.getOwner());  // the shelf's own rows (its owner's) can be moved
            getSupportFragmentManager().beginTransaction().add(R.id.flContainer, fragment).commit();
        } else {
            fragment = (FolderShelfFragment) getSupportFragmentManager().findFragmentById(R.id.flContainer);
        }
    }
}
