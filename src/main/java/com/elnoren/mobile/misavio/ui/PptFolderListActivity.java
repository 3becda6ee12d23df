package com.elnoren.mobile.misavio.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.misavio.ClassPPT;

import app.lifecycle.BaseActivity;
import app.web.toolbar.StatusBarHelper;
import app.main.core.lifecycle.helper.AddedChecker;
import app.chat.course.viewer.FolderPickerFragment;

import java.util.ArrayList;
import java.util.List;

public class PptFolderListActivity extends BaseActivity {
    public List<ClassPPT> selectedPpts = new ArrayList<>(); //选定的文件和文件夹
    public FolderPickerFragment folderFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_common_fragment);

        StatusBarHelper.get(this).addChecker(backHandler);
        folderFragment = (FolderPickerFragment) getSupportFragmentManager().findFragmentById(R.id.flContainer);
        if (folderFragment == null) {
            folderFragment = FolderPickerFragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.flContainer, folderFragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is used first by the fragment's own folder navigation. Only when it does not handle
        // the press does the activity close.
        if (folderFragment.onBackPressed()) {
            return;
        }
        selectedPpts = folderFragment.getFolders();
        if (selectedPpts.isEmpty()) {
            super.onBackPressed();
        } else {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            ArrayList<ClassPPT> list = new ArrayList<>();
            list.addAll(selectedPpts);
            bundle.putParcelableArrayList("selectedList", list);
            intent.putExtra("data", bundle);
            // The selection is returned with RESULT_CANCELED, not RESULT_OK, so the caller must
            // read the data whatever the result code is. The list is nested in a bundle under
            // "data".
            setResult(Activity.RESULT_CANCELED, intent);
            finish();
        }
    }

    public AddedChecker backHandler = new AddedChecker() {
        @Override
        public boolean check() {
            return folderFragment.canGoBack();
        }
    };
}
