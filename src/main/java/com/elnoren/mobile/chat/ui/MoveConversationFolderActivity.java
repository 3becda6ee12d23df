/*
 * Collects the conversations to move and lists every folder except the current one. A tap asks
 * ConversationFolderManager to move the conversations into that folder, and the screen then
 * finishes with RESULT_OK.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;

import java.util.ArrayList;
import java.util.List;

import app.async.DefaultTaskCallback;
import app.lifecycle.BaseActivity;

/**
 * Moves conversations (extra "conversationInfo", or the list "listConversation") into a folder the
 * user picks; the folder they are in ("curFolderId") is not offered.
 */
public class MoveConversationFolderActivity extends BaseActivity {
    /**
     * This list stays index-aligned with the names shown, so a tapped position picks its folder.
     */
    private final List<ConversationFolder> folders = new ArrayList<>();
    private ArrayList<ConversationInfo> conversations;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list extra takes priority; the single "conversationInfo" is used only when the list
        // is absent, and with neither extra the list stays empty.
        conversations = getIntent().getParcelableArrayListExtra("listConversation");
        if (conversations == null) {
            conversations = new ArrayList<>();
            ConversationInfo info = getIntent().getParcelableExtra("conversationInfo");
            if (info != null) {
                conversations.add(info);
            }
        }
        String currentFolderId = getIntent().getStringExtra("curFolderId");
        final ConversationFolderManager manager = ConversationFolderManager.getInstance(this);
        List<String> names = new ArrayList<>();
        for (ConversationFolder folder : manager.listFolders()) {
            // A null current folder id matches no folder, so in that case every folder is offered.
            if (!folder.getId().equals(currentFolderId)) {
                folders.add(folder);
                names.add(folder.getName());
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) ->
                manager.moveToFolder(conversations, folders.get(position).getId(), new DefaultTaskCallback() {
                    @Override
                    public void onPostExecute(Object result) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }));
        setContentView(list);
    }
}
