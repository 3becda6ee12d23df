package com.elnoren.mobile.group.branch;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.SimpleData;

import app.lifecycle.BaseActivity;
import app.network.Resource2;
import group.api.repo.GroupApiRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the group list's folders (GroupEditorLauncher's extras). "edit": the groups of the folder
 * "editFolderId" are listed, and the ticked ones can be moved into another folder. "move": the
 * groups of "movedIdList" are moved into a folder picked from the folder tree (all folders but
 * "currentFolder"). The move is GroupApiRepository.addGroupToList; the result's "result" bundle
 * says "changed" / "moved", so the list reloads.
 */
public class GroupListEditorActivity extends BaseActivity {

    private ListView listView;
    private Button actionButton;
    private ArrayList<GroupId> movedIds = new ArrayList<>();
    private Group currentFolder;
    private final List<Group> rows = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(this);
        content.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        actionButton = new Button(this);
        actionButton.setText(R.string.group_list_move_to);
        content.addView(actionButton);
        setContentView(content);

        Bundle args = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        currentFolder = args.getParcelable("currentFolder");
        if ("move".equals(args.getString("option"))) {
            ArrayList<GroupId> ids = args.getParcelableArrayList("movedIdList");
            if (ids != null) {
                movedIds.addAll(ids);
            }
            showFolders();
        } else {
            GroupId folderId = args.getParcelable("editFolderId");
            showFolderGroups(folderId);
        }
    }

    /** The folder's own groups, with a tick each; the button moves the ticked ones. */
    private void showFolderGroups(GroupId folderId) {
        GroupManager manager = GroupManager.getInstance(this);
        Group folder = folderId == null ? null : manager.findGroup(folderId.getId());
        currentFolder = folder;
        rows.clear();
        for (Group child : manager.getChildGroups(folder)) {
            if (child.getIsFolder() != 1) {
                rows.add(child);
            }
        }
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names(rows)));
        listView.setOnItemClickListener(null);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                movedIds.clear();
                for (int i = 0; i < rows.size(); i++) {
                    if (listView.isItemChecked(i)) {
                        movedIds.add(toId(rows.get(i)));
                    }
                }
                if (!movedIds.isEmpty()) {
                    showFolders();
                }
            }
        });
    }

    /** Every folder of the tree (the root first) but the one the groups are in; a tap moves them. */
    private void showFolders() {
        Group root = GroupManager.getInstance(this).getRootGroup();
        rows.clear();
        if (root != null) {
            collectFolders(root, rows);
        }
        List<String> names = names(rows);
        if (!names.isEmpty() && root != null && rows.get(0) == root) {
            names.set(0, getString(R.string.comment_root_folder));
        }
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        actionButton.setVisibility(View.GONE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                moveTo(rows.get(position));
            }
        });
    }

    private void collectFolders(Group folder, List<Group> out) {
        if (currentFolder == null || !folder.getId().equals(currentFolder.getId())) {
            out.add(folder);
        }
        if (folder.getList() == null) {
            return;
        }
        for (Group child : folder.getList()) {
            if (child.getIsFolder() == 1) {
                collectFolders(child, out);
            }
        }
    }

    private void moveTo(Group target) {
        StringBuilder circleIds = new StringBuilder();
        StringBuilder folderIds = new StringBuilder();
        for (GroupId id : movedIds) {
            StringBuilder ids = id.getIsFolder() == 1 ? folderIds : circleIds;
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(id.getId());
        }
        String puid = AccountManager.getInstance().getAccount().getPuid();
        GroupApiRepository.getInstance().addGroupToList(puid, circleIds.toString(), folderIds.toString(),
                target.getId()).observe(this, new Observer<Resource2<SimpleData>>() {
            @Override
            public void onChanged(@Nullable Resource2<SimpleData> resource) {
                if (resource == null || resource.isLoading()) {
                    return;
                }
                if (resource.isSuccess() && resource.data != null && resource.data.getResult() == 1) {
                    Bundle result = new Bundle();
                    result.putBoolean("moved", true);
                    result.putBoolean("changed", true);
                    Intent data = new Intent();
                    data.putExtra("result", result);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    String msg = resource.data != null ? resource.data.getErrorMsg() : null;
                    Toast.makeText(GroupListEditorActivity.this, msg != null ? msg : getString(R.string.group_list_move_failed), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private static GroupId toId(Group group) {
        GroupId id = new GroupId();
        id.setId(group.getId());
        id.setBbsId(group.getBbsid());
        id.setIsFolder(group.getIsFolder());
        id.setFolderId(group.getFolderId());
        return id;
    }

    private static List<String> names(List<Group> groups) {
        List<String> names = new ArrayList<>();
        for (Group group : groups) {
            names.add(group.getName() == null ? "" : group.getName());
        }
        return names;
    }
}
