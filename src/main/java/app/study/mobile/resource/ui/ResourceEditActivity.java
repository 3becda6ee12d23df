package app.study.mobile.resource.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

import app.lifecycle.BaseActivity;
import app.mobile.main.resource.list.FolderEditorFragment;

/**
 * Edits the items of a collection folder (extras "folderId", -1 for the top, and "editMode"):
 * shows a {@link FolderEditorFragment} with the intent's extras as its arguments.
 */
public class ResourceEditActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            FolderEditorFragment fragment = new FolderEditorFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
