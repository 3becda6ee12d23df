/*
 * Uploads a batch of local files to the cloud disk one at a time and reports the outcome to the
 * caller. onCreate gathers the files from the intent extras, adds one row per file marked as
 * waiting, and starts the chain with uploadNext. Each upload's onResult records success, updates
 * its row and calls uploadNext again, which advances current; a missing file is marked failed and
 * skipped at once. Once current passes the last file, the activity finishes with the uploaded list
 * under "data", RESULT_OK if any upload succeeded and RESULT_CANCELED otherwise.
 */
package com.elnoren.mobile.dalnetia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.loader.Result;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.cloud.upload.UploadListener;
import app.lifecycle.BaseActivity;
import cloud.belrafen.upload.CloudUploadManager;

/**
 * Uploads the local files the caller chose ("selectFile": files of the file manager;
 * "selectImage"/"selectAlbum": album items) to the user's cloud disk one after the other, showing
 * each one's state; when all have been tried it returns the uploaded disk files under "data".
 */
public class UploadListActivity extends BaseActivity {

    /**
     * files and rows are parallel: row i shows the name of files.get(i) plus its state, so one
     * index from uploadNext addresses both.
     */
    public final List<File> files = new ArrayList<>();
    public final List<String> rows = new ArrayList<>();
    /**
     * Holds only the successful uploads, in the order they finished.
     */
    public final ArrayList<DalneTiaFile1> uploaded = new ArrayList<>();
    public ArrayAdapter<String> adapter;
    /**
     * Index of the file in progress. It starts at -1 so that the first uploadNext moves it to 0.
     */
    public int current = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_list);
        CToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.upload_list_title));
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar bar, View view) {
                if (view == bar.getLeftAction()) {
                    onBackPressed();
                }
            }
        });
        // Must run before the rows are built and before uploadNext, since both read files.
        collectFiles(getIntent().getExtras());
        for (File file : files) {
            rows.add(file.getName() + "  " + getString(R.string.upload_state_waiting));
        }
        ListView listView = findViewById(R.id.lv_upload);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        uploadNext();
    }

    /**
     * Each of the three extras is optional. Items of the wrong type, and album items with no media
     * path, are dropped silently. File-manager files come first, then selectImage, then
     * selectAlbum, which sets the upload order.
     */
    private void collectFiles(Bundle extras) {
        if (extras == null) {
            return;
        }
        Serializable selected = extras.getSerializable("selectFile");
        // getSerializable returns whatever the caller put; the instanceof checks keep a non-list,
        // or a list holding other types, from throwing a ClassCastException.
        if (selected instanceof List) {
            for (Object item : (List<?>) selected) {
                if (item instanceof File) {
                    files.add((File) item);
                }
            }
        }
        for (String key : new String[]{"selectImage", "selectAlbum"}) {
            ArrayList<Parcelable> items = extras.getParcelableArrayList(key);
            if (items == null) {
                continue;
            }
            for (Parcelable item : items) {
                if (item instanceof AlbumItem && ((AlbumItem) item).getMediaPath() != null) {
                    files.add(new File(((AlbumItem) item).getMediaPath()));
                }
            }
        }
    }

    private void uploadNext() {
        current++;
        // With no files at all, the first call lands here at once; uploaded is then empty, so the
        // caller gets RESULT_CANCELED with an empty list.
        if (current >= files.size()) {
            Intent data = new Intent();
            data.putParcelableArrayListExtra("data", uploaded);
            setResult(uploaded.isEmpty() ? RESULT_CANCELED : RESULT_OK, data);
            finish();
            return;
        }
        // Captured as a final local so the listener updates this file's row even after uploadNext
        // has moved current on.
        final int index = current;
        final File file = files.get(index);
        // A file deleted since it was chosen is marked failed and skipped without calling the
        // upload manager.
        if (!file.exists()) {
            showState(index, getString(R.string.upload_state_failed));
            uploadNext();
            return;
        }
        CloudUploadManager.getInstance().uploadFile(file, new UploadListener() {
            @Override
            public void onStart() {
                showState(index, "0%");
            }

            @Override
            public void onProgress(int done, int total) {
                // Uses long math so done * 100 cannot overflow int. For example, done 30,000,000
                // of total 60,000,000 gives 3,000,000,000 / 60,000,000 = 50%. A total of 0 shows
                // an empty state instead of dividing by zero.
                showState(index, total > 0 ? (done * 100L / total) + "%" : "");
            }

            @Override
            public void onResult(Result result) {
                // Counts as uploaded only with status 1 and a DalneTiaFile1 in data; any other
                // outcome, including a null result, marks the row failed.
                if (result != null && result.getStatus() == 1 && result.getData() instanceof DalneTiaFile1) {
                    uploaded.add((DalneTiaFile1) result.getData());
                    showState(index, getString(R.string.upload_state_done));
                } else {
                    showState(index, getString(R.string.upload_state_failed));
                }
                // Runs after every result, success or not, so one failure never stops the rest of
                // the batch.
                uploadNext();
            }
        });
    }

    private void showState(final int index, final String state) {
        // Listener callbacks may arrive off the main thread, so row updates are posted to the UI
        // thread before the adapter is touched.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Guards the index against the rows list; for example, with no files rows.size()
                // is 0 and nothing is changed.
                if (index < rows.size()) {
                    rows.set(index, files.get(index).getName() + "  " + state);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
