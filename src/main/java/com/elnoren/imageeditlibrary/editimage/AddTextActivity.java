package com.elnoren.imageeditlibrary.editimage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;

import editimage.fragment.AddTextFragment;

/**
 * Text input screen of the image editor: hosts AddTextFragment without a sticker list, so the typed text comes
 * back as the result ("text", "textcolor", "operationType").
 */
public class AddTextActivity extends AppCompatActivity {

    public static void start(Activity activity, int requestCode) {
        start(activity, requestCode, null);
    }

    /** arguments: the fragment's "textColor", "operationType" (1 edits "inputText"), "colorConfig". */
    public static void start(Activity activity, int requestCode, Bundle arguments) {
        Intent intent = new Intent(activity, AddTextActivity.class);
        if (arguments != null) {
            intent.putExtras(arguments);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);
        if (savedInstanceState == null) {
            AddTextFragment fragment = AddTextFragment.newInstance();
            if (getIntent().getExtras() != null) {
                fragment.setArguments(getIntent().getExtras());
            }
            getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commit();
        }
    }
}
