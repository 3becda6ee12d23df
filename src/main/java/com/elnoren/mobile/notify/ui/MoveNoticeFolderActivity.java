/*
 * Builds a folder picker entirely in code: a "移动到" title above a list holding an inbox entry with
 * no id set, then each stored folder whose send-folder flag is not 1. The adapter is told which
 * entry is the current folder. Tapping an entry returns that Folders object as the "folder" extra
 * with RESULT_OK and closes the screen. Leaving with back sets no result.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.notify.bean.Folders;

import java.util.ArrayList;
import java.util.List;

import notice.db.FolderDao;
import notice.folder.edit.FolderMoveAdapter;

/**
 * Chooses the folder to move notices into: "收件箱" (no folder, id 0) and the account's folders;
 * the folder they are in now ("folderId") cannot be chosen. The choice comes back as "folder".
 */
public class MoveNoticeFolderActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "folderId" reads as 0, which the code below treats as the inbox.
        int currentId = getIntent().getIntExtra("folderId", 0);
        List<Folders> folders = new ArrayList<>();
        Folders inbox = new Folders();
        inbox.setFolderName("收件箱");
        folders.add(inbox);
        // current stays null when currentId is neither 0 nor the id of a listed folder; e.g.
        // currentId 7 where folder 7 is a send folder leaves no entry marked current.
        Folders current = currentId == 0 ? inbox : null;
        for (Folders folder : FolderDao.getInstance(this).getAll()) {
            // Send folders (flag 1) are left out, so they are neither offered as targets nor
            // matched as current.
            if (folder.getSendFolder() == 1) {
                continue;
            }
            folders.add(folder);
            if (folder.getId() == currentId) {
                current = folder;
            }
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("移动到");
        // 12dp in pixels; at density 2.0 this is 24px on each side.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        title.setPadding(padding, padding, padding, padding);
        root.addView(title);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        FolderMoveAdapter adapter = new FolderMoveAdapter(this, folders);
        adapter.setCurrentFolder(current);
        adapter.setListener(new FolderMoveAdapter.OnFolderClickListener() {
            @Override
            public void onFolderClick(Folders folder) {
                Intent data = new Intent();
                // Choosing the inbox returns the synthetic entry, which has only its name set.
                data.putExtra("folder", folder);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        list.setAdapter(adapter);
        // Height 0 with weight 1 makes the list take all the space the title leaves.
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }
}
