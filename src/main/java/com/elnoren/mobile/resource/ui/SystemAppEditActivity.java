/*
 * Lets the user move one resource between the root (cfid 0) and the other location, shown under
 * the system_app label. onCreate reads the resource from the "resource" extra and then builds the
 * views, which label its current location. Tapping the folder row flips the cfid and returns the
 * resource with RESULT_OK inside a "data" bundle. Leaving with the back button sets no result.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;

import app.base.BaseActivity2;

/**
 * 系统-应用-编辑界面
 *
 */
public class SystemAppEditActivity extends BaseActivity2 {
    public TextView titleView;
    public Button backButton;

    /**
     * Set from the launching intent in onCreate and null when that extra is absent; initViews and
     * saveAndFinish both check for null.
     */
    public Resource resource;

    public TextView folderNameView;
    public LinearLayout folderLayout;

    private void initViews(){
        backButton = (Button) findViewById(R.id.btnLeft);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.folder_move_to));

        folderNameView = (TextView) findViewById(R.id.tvFolderName);
        // With no resource passed in, the folder label stays unset and tapping the folder does
        // nothing.
        if (resource != null){
            // A cfid of 0 is labelled as the root; any other value shows the system_app label.
            if (resource.getCfid() == 0) {
                folderNameView.setText(getString(R.string.note_root));
            } else {
                folderNameView.setText(getString(R.string.system_app));
            }
        }

        folderLayout = (LinearLayout) findViewById(R.id.llFolder);
        folderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndFinish();
            }
        });
    }

    /**
     * Toggles the location: cfid 0 becomes -1, and any other value, including -1, becomes 0. A
     * resource at the root therefore returns with cfid -1, which SystemAppActivity removes from
     * its list.
     */
    private void saveAndFinish(){
        if (resource == null){
            return;
        }
        if (resource.getCfid() == 0){
            resource.setCfid(-1);
        } else {
            resource.setCfid(0);
        }

        // The "data" bundle and its "resource" key must match what
        // SystemAppActivity.onActivityResult reads.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("resource", resource);
        intent.putExtra("data", bundle);
        setResult(RESULT_OK, intent);
        finish();
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_app_edit);
        // Must be read before initViews, which labels the folder from this resource.
        resource = getIntent().getParcelableExtra("resource");
        initViews();
    }
}
