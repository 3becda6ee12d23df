/*
 * Works as a relay. A fragment starts it for a result; it immediately starts the group creator
 * with the one-key flag, then passes that screen's result code and data unchanged to its own
 * caller and closes.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import app.lifecycle.BaseActivity;

/**
 * A page's one-key operation: creates the one-key group (CreateNewGroupActivity in its one-key mode) and hands its
 * result back to the page's protocol.
 */
public class OneKeyOperationActivity extends BaseActivity {

    public static final int REQUEST_CREATE = 1;

    public static void start(Fragment fragment, Bundle bundle, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), OneKeyOperationActivity.class);
        intent.putExtras(bundle);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The creator is started only on first creation, so recreating this activity does not
        // launch it twice.
        if (savedInstanceState == null) {
            Intent intent = new Intent(this, CreateNewGroupActivity.class);
            intent.putExtra("oneKeyCircle", true);
            startActivityForResult(intent, REQUEST_CREATE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CREATE) {
            // The result code and data are passed on exactly as they arrived, including a
            // cancellation with null data.
            setResult(resultCode, data);
            finish();
        }
    }
}
