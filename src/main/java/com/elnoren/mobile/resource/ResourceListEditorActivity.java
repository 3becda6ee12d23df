/*
 * Lets the user pick items of one collection folder and delete them in one batch. onCreate looks
 * the folder up by the "folderKey" extra, falls back to the root folder, and closes at once if
 * neither exists or the folder has no child list. The children are copied into items and their
 * names into a multiple-choice list, so row positions and indexes in items match. The delete
 * button collects the checked rows and hands them to ResourceCollector, which reports back through
 * a callback that closes the screen on success or re-enables the button and shows the message on
 * failure.
 */
package com.elnoren.mobile.resource;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.fanzhou.loader.Result;

import java.util.ArrayList;
import java.util.List;

import app.course.list.CollectionManager;
import app.course.list.ResourceAdapter2;
import app.course.list.ResourceCollector;
import app.course.list.ResourceUtils;
import app.lifecycle.BaseActivity;
import app.widget.ToastUtils2;

/**
 * Batch edit of one folder of the collected resources (extra "folderKey", the root when it is not
 * found): its items are listed for choosing, and the chosen ones are removed from the collection.
 */
public class ResourceListEditorActivity extends BaseActivity {

    /**
     * Filled once in onCreate in the same order as the displayed names, so a checked row position
     * is also an index here.
     */
    private final List<Resource> items = new ArrayList<>();
    private ListView listView;
    private View deleteButton;

    public static void start(Activity activity, String folderKey) {
        Intent intent = new Intent(activity, ResourceListEditorActivity.class);
        intent.putExtra("folderKey", folderKey);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_resource_list_editor);
        CollectionManager manager = CollectionManager.getInstance(this);
        // A null or unknown folderKey makes findResource fail to match, and the root folder is
        // used instead.
        Resource folder = manager.findResource(CollectionManager.FOLDER_CATAID, getIntent().getStringExtra("folderKey"));
        if (folder == null) {
            folder = manager.getRoot();
        }
        // Without a folder or a child list there is nothing to edit; the return stops the setup
        // below from running on a screen that is already finishing.
        if (folder == null || folder.getSubResource() == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tvTitle)).setText(ResourceUtils.getFolderInfo(folder).getFolderName());
        findViewById(R.id.btnLeft).setOnClickListener(v -> finish());
        // The right toolbar button has no use on this screen and is hidden.
        findViewById(R.id.btnRight).setVisibility(View.GONE);
        List<String> names = new ArrayList<>();
        for (Resource item : folder.getSubResource()) {
            items.add(item);
            names.add(ResourceAdapter2.nameOf(item));
        }
        listView = findViewById(R.id.lvFolder);
        // Multiple choice lets several rows be checked at once; the checks are read back only when
        // delete is tapped.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        deleteButton = findViewById(R.id.btnDelete);
        deleteButton.setOnClickListener(v -> removeChosen());
    }

    private void removeChosen() {
        List<Resource> chosen = new ArrayList<>();
        // Positions never checked are absent from this array and read as false, so they are
        // skipped.
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < items.size(); i++) {
            if (checked.get(i)) {
                chosen.add(items.get(i));
            }
        }
        // With nothing checked no request is sent and the button stays enabled.
        if (chosen.isEmpty()) {
            return;
        }
        ResourceCollector.removeResources(this, chosen, new ResourceCollector.ResultCallback2() {
            @Override
            public void onStart() {
                // Disabled while the removal runs so a second tap cannot send the same batch
                // again.
                deleteButton.setEnabled(false);
            }

            @Override
            public void onResult(Result result) {
                // The activity may be closing by the time the result arrives; touching its views
                // then is skipped.
                if (isFinishing()) {
                    return;
                }
                // Status 1 counts as success and closes the editor; any other status keeps it open
                // so the user can retry.
                if (result.getStatus() == 1) {
                    finish();
                } else {
                    deleteButton.setEnabled(true);
                    ToastUtils2.show(ResourceListEditorActivity.this, result.getMessage());
                }
            }
        });
    }
}
