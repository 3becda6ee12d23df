/*
 * One ListView serves two screens: a multiple-choice list of the source folder's items, and a
 * folder picker that loads one level of subfolders from the server per visit. The field browsing
 * tells them apart, null on the item list and the shown folder in the picker, and item clicks, the
 * back key and the end of a batch all branch on it. Each move or delete is a batch of one request
 * per resource whose answers are posted to the main thread, where a shared counter decides when
 * the batch ends and whether it closes the screen or re-enables it.
 */
package com.elnoren.mobile.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.fanzhou.loader.DataLoadThread;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiUrls2;
import app.course.list.ResourceAdapter2;
import app.course.list.ResourceUtils;
import app.lifecycle.BaseActivity;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import topic.body.ResourceEditorRouter;

/**
 * Edits the resources of a group, opened through {@link ResourceEditorRouter} with the extras
 * "group" and "operation". "edit": the items of the router's source folder are listed for choosing;
 * the chosen ones are deleted, or moved into a folder picked here (each move is handed to the
 * router's move listener). "move": the router's selected resources are moved into a folder picked
 * from its root; the result carries "folderId" and "folderCfid" of that folder.
 */
public class ResourceListEditorActivity extends BaseActivity {

    /**
     * Resources whose cataid equals this count as folders: only they are listed in the picker, and
     * deleting one uses the folder delete URL.
     */
    private static final String FOLDER_CATAID = "100000017";

    private Group group;
    private boolean moveMode;
    /**
     * Edit mode only: the folder whose sub-resources are listed; each successful move or delete
     * removes the item from that list.
     */
    private Resource source;
    /**
     * Null while the item list is shown, otherwise the folder on screen in the picker;
     * browseFolder sets it and showItems clears it.
     */
    private Resource browsing;
    /**
     * Resources to be moved; the picker leaves them out, matched by id, so a folder being moved is
     * never offered as a place to go.
     */
    private final List<Resource> moving = new ArrayList<>();
    /**
     * items and names run in parallel: list position i shows names.get(i) and stands for
     * items.get(i); names backs the adapter, so both are cleared and filled together.
     */
    private final List<Resource> items = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private ListView listView;
    private TextView titleView;
    private Button rightButton;
    private View deleteButton;
    /**
     * Answers still awaited in the running batch, and whether any of them failed; both are touched
     * only on the main thread.
     */
    private int pending;
    private boolean failed;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_resource_list_editor);
        group = getIntent().getParcelableExtra("group");
        moveMode = StringUtils3.isEqual("move", getIntent().getStringExtra("operation"));
        listView = findViewById(R.id.lvFolder);
        titleView = findViewById(R.id.tvTitle);
        rightButton = findViewById(R.id.btnRight);
        deleteButton = findViewById(R.id.btnDelete);
        findViewById(R.id.btnLeft).setOnClickListener(v -> onBackPressed());
        // Only the picker navigates: the clicked folder gets browsing as its parent, which
        // onBackPressed later climbs. On the item list a click just toggles its check mark.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (browsing != null) {
                    Resource child = items.get(position);
                    child.setParent(browsing);
                    browseFolder(child);
                }
            }
        });
        ResourceEditorRouter router = ResourceEditorRouter.getInstance();
        if (moveMode) {
            List<Resource> selected = router.getSelectedResources();
            Resource root = router.getSelectedResource();
            // Move mode needs the group, a non-empty selection and a root folder; without them the
            // screen closes at once.
            if (group == null || selected == null || selected.isEmpty() || root == null) {
                finish();
                return;
            }
            moving.addAll(selected);
            browseFolder(root);
        } else {
            source = router.getSourceResource();
            // Edit mode needs a group and a source with a sub-resource list, which showItems
            // iterates and the requests remove from.
            if (group == null || source == null || source.getSubResource() == null) {
                finish();
                return;
            }
            deleteButton.setOnClickListener(v -> deleteChosen());
            showItems();
        }
    }

    @Override
    public void onBackPressed() {
        // Back climbs one folder up in the picker; from a folder without parent it returns to the
        // item list in edit mode, and it leaves the screen in move mode or from the item list.
        if (browsing != null && browsing.getParent() != null) {
            browseFolder(browsing.getParent());
        } else if (browsing != null && !moveMode) {
            showItems();
        } else {
            super.onBackPressed();
        }
    }

    /** Edit mode: the items of the source folder, for choosing. */
    private void showItems() {
        browsing = null;
        items.clear();
        names.clear();
        for (Resource res : source.getSubResource()) {
            items.add(res);
            names.add(ResourceAdapter2.nameOf(res));
        }
        titleView.setText(R.string.group_res_edit_title);
        deleteButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.common_move);
        rightButton.setOnClickListener(v -> moveChosen());
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
    }

    private List<Resource> chosenItems() {
        List<Resource> chosen = new ArrayList<>();
        // Positions never checked are missing from the array and read as false. Example: three
        // items with 0 and 2 checked give items 0 and 2, in list order.
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < items.size(); i++) {
            if (checked.get(i)) {
                chosen.add(items.get(i));
            }
        }
        return chosen;
    }

    private void moveChosen() {
        List<Resource> chosen = chosenItems();
        if (chosen.isEmpty()) {
            return;
        }
        moving.clear();
        moving.addAll(chosen);
        // The picker starts at the topmost ancestor reachable through parent links, or at source
        // itself when it has no parent.
        Resource top = source;
        while (top.getParent() != null) {
            top = top.getParent();
        }
        browseFolder(top);
    }

    /** The folders inside the given one, without those being moved; loaded from the server. */
    private void browseFolder(final Resource folder) {
        browsing = folder;
        items.clear();
        names.clear();
        titleView.setText(ResourceUtils.getFolderInfo(folder).getFolderName());
        deleteButton.setVisibility(View.GONE);
        rightButton.setText(R.string.group_res_move_here);
        // The lambda reads browsing at click time, so it moves into whichever folder is on screen
        // then.
        rightButton.setOnClickListener(v -> moveInto(browsing));
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        String url = ApiUrls2.recsUrl(1, group.getId(), ResourceUtils.getFolderInfo(folder).getCfid());
        DataLoadThread thread = new DataLoadThread(this, 0, url);
        thread.setOnCompleteListener(new DataLoadThread.OnCompleteListener() {
            @Override
            public void onCompleteInBackground(Context context, boolean isSuccess, int id, final Result result) {
                DataParser.parseList3(context, result, Resource.class);
                handler.post(() -> showFolders(folder, result));
            }
        });
        thread.loadData();
    }

    private void showFolders(Resource folder, Result result) {
        // Drops answers that arrive after the screen closed or the user went to another folder.
        // Example: open A, then B before A answers; A's answer finds browsing == B and is ignored.
        if (isFinishing() || folder != browsing) {
            return;
        }
        // Any status other than 1 leaves the folder list empty and shows the server's message.
        if (result.getStatus() != 1) {
            ToastUtils2.show(this, result.getMessage());
            return;
        }
        for (Object item : (List<?>) result.getData()) {
            Resource res = (Resource) item;
            if (StringUtils3.isEqual(FOLDER_CATAID, res.getCataid()) && !isMoving(res)) {
                items.add(res);
                names.add(ResourceUtils.getFolderInfo(res).getFolderName());
            }
        }
        ((ArrayAdapter<?>) listView.getAdapter()).notifyDataSetChanged();
    }

    private boolean isMoving(Resource res) {
        for (Resource item : moving) {
            // Compared by id, not by reference, because the answer holds newly parsed Resource
            // objects.
            if (StringUtils3.isEqual(item.getId(), res.getId())) {
                return true;
            }
        }
        return false;
    }

    private void moveInto(final Resource target) {
        final long cfid = ResourceUtils.getFolderInfo(target).getCfid();
        final List<Resource> batch = new ArrayList<>(moving);
        startBatch(batch.size());
        for (final Resource res : batch) {
            request(ApiUrls2.moveResourceUrl(this, cfid, res.getKey(), res.getCataid()), () -> {
                // In edit mode each moved item leaves the source list and the router hears of the
                // move at once; in move mode nothing changes until the whole batch has succeeded.
                if (!moveMode) {
                    source.getSubResource().remove(res);
                    ResourceEditorRouter.getInstance().moveResource(res, target);
                }
            }, () -> {
                Intent data = new Intent();
                data.putExtra("folderId", target.getId());
                data.putExtra("folderCfid", cfid);
                setResult(Activity.RESULT_OK, data);
                finish();
            });
        }
    }

    private void deleteChosen() {
        List<Resource> chosen = chosenItems();
        if (chosen.isEmpty()) {
            return;
        }
        startBatch(chosen.size());
        for (final Resource res : chosen) {
            // Folders and other resources have different delete URLs, told apart by cataid.
            String url = StringUtils3.isEqual(FOLDER_CATAID, res.getCataid())
                    ? ApiUrls2.getDeleteNoticeUrlFolder(1, group.getId(), res.getId(), 1)
                    : ApiUrls2.deleteRecsUrl(1, group.getId(), res.getId(), 0);
            request(url, () -> source.getSubResource().remove(res), () -> {
                setResult(Activity.RESULT_OK);
                finish();
            });
        }
    }

    private void startBatch(int count) {
        // Both buttons stay disabled until the batch ends, so no second batch can reset pending
        // and failed while answers are still coming.
        pending = count;
        failed = false;
        rightButton.setEnabled(false);
        deleteButton.setEnabled(false);
    }

    /**
     * Runs one request of a batch: onSuccess on the main thread for each item the server accepts,
     * onDone once every item succeeded. After a failure the message shows and the screen stays.
     */
    private void request(String url, final Runnable onSuccess, final Runnable onDone) {
        DataLoadThread thread = new DataLoadThread(this, 0, url);
        thread.setOnCompleteListener(new DataLoadThread.OnCompleteListener() {
            @Override
            public void onCompleteInBackground(Context context, boolean isSuccess, int id, final Result result) {
                DataParser.parseResultStatus(context, result);
                // Posting to the main thread keeps every update of pending and failed on one
                // thread, and lets onSuccess touch lists and views.
                handler.post(() -> {
                    if (result.getStatus() == 1) {
                        onSuccess.run();
                    } else {
                        failed = true;
                        ToastUtils2.show(ResourceListEditorActivity.this, result.getMessage());
                    }
                    // Only the last answer ends the batch. Example: three deletes where the second
                    // fails: pending goes 3, 2, 1, 0, two items leave source, and at 0 failed is
                    // true, so the list is rebuilt with the one left instead of closing.
                    if (--pending == 0) {
                        if (failed) {
                            setResult(Activity.RESULT_OK);
                            rightButton.setEnabled(true);
                            deleteButton.setEnabled(true);
                            // In the picker the folder view stays as it is; on the item list it is
                            // rebuilt without the items that succeeded.
                            if (browsing == null) {
                                showItems();
                            }
                        } else {
                            onDone.run();
                        }
                    }
                });
            }
        });
        thread.loadData();
    }
}
