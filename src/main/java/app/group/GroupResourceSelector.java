/*
 * Lets the user walk a group's folder tree and save the forwarded resource into the folder on
 * screen. onCreate reads the group and resource from the intent and opens the root folder. Tapping
 * a row links the child to the current folder as its parent and opens it; back follows those links
 * upward and closes the screen when there is none. Each openFolder clears the list and fetches the
 * folder on a background thread, then posts the result to the main thread, where only folder
 * entries are kept. Saving posts the resource to the current folder and finishes with RESULT_OK
 * when the status is 1.
 */
package app.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DataLoadThread;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.api.ApiUrls2;
import app.course.list.ResourceUtils;
import app.group.select.GroupNavigator;
import app.lifecycle.BaseActivity;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import topic.body.ResourceFolderAdapter;

/**
 * Saves a forwarded resource into the resources of one group: the group's folders are walked from
 * the root, and "save here" adds the resource to the folder shown. The result is RESULT_OK once
 * the group holds it.
 */
public class GroupResourceSelector extends BaseActivity {

    /**
     * Only listing entries whose cataid equals this value count as folders; every other resource
     * in a folder is left out of the list.
     */
    private static final String FOLDER_CATAID = "100000017";

    private Group group;
    private Resource resource;
    /**
     * The folder on screen is the target of both listing and saving, and showFolders compares
     * against it to drop late responses.
     */
    private Resource folder;
    /**
     * This list is shared with the adapter and is cleared and refilled in place, so the adapter
     * keeps seeing the same list object.
     */
    private final List<Resource> folders = new ArrayList<>();
    private ResourceFolderAdapter adapter;
    private TextView titleView;
    /**
     * Load callbacks run in the background, so their results are posted through this main-looper
     * handler before views or the folder list are touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The caller gets RESULT_OK for requestCode only after a successful save; backing out gives no
     * OK result.
     */
    public static void startResourceSelect(Activity activity, Group group, Resource resource, int requestCode) {
        Intent intent = new Intent(activity, GroupResourceSelector.class);
        intent.putExtra("group", group);
        intent.putExtra("resource", resource);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_folder_picker);
        group = getIntent().getParcelableExtra("group");
        resource = getIntent().getParcelableExtra("resource");
        // The group id is needed by every request and the resource by the save, so the screen
        // closes at once without either extra.
        if (group == null || resource == null) {
            finish();
            return;
        }
        titleView = findViewById(R.id.tvTitle);
        findViewById(R.id.btnLeft).setOnClickListener(v -> onBackPressed());
        Button saveButton = findViewById(R.id.btnRight);
        saveButton.setText(R.string.group_res_save_here);
        saveButton.setOnClickListener(v -> saveToFolder());
        ListView listView = findViewById(R.id.lvFolder);
        adapter = new ResourceFolderAdapter(this, folders);
        adapter.setEditable(false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Resource child = folders.get(position);
                // This parent link is what onBackPressed follows; it is set at tap time, when the
                // current folder is the one the child was listed in.
                child.setParent(folder);
                openFolder(child);
            }
        });
        openFolder(GroupNavigator.createRootFolderResource(this));
    }

    @Override
    public void onBackPressed() {
        // With a parent set by a row tap, back opens that parent instead of closing; after root,
        // A, B, back opens A and then the root.
        if (folder != null && folder.getParent() != null) {
            openFolder(folder.getParent());
        } else {
            super.onBackPressed();
        }
    }

    private void openFolder(final Resource target) {
        // The folder is assigned before the request, so a response for a folder the user has
        // already left fails the target check in showFolders.
        folder = target;
        titleView.setText(ResourceUtils.getFolderInfo(target).getFolderName());
        // Clearing and notifying at once stops the old folder's rows from showing, or being
        // tapped, while the new folder loads.
        folders.clear();
        adapter.notifyDataSetChanged();
        String url = ApiUrls2.recsUrl(1, group.getId(), ResourceUtils.getFolderInfo(target).getCfid());
        DataLoadThread thread = new DataLoadThread(this, 0, url);
        thread.setOnCompleteListener(new DataLoadThread.OnCompleteListener() {
            @Override
            public void onCompleteInBackground(Context context, boolean isSuccess, int id, final Result result) {
                // Parsing happens here in the background, turning the result data into the
                // Resource list that showFolders casts.
                DataParser.parseList3(context, result, Resource.class);
                handler.post(() -> showFolders(target, result));
            }
        });
        thread.loadData();
    }

    private void showFolders(Resource target, Result result) {
        // Stale results are dropped, or they would be appended to the rows of the folder now
        // shown.
        if (isFinishing() || target != folder) {
            return;
        }
        // Any status other than 1 is a failure: its message is toasted and the list stays empty.
        if (result.getStatus() != 1) {
            ToastUtils2.show(this, result.getMessage());
            return;
        }
        for (Object item : (List<?>) result.getData()) {
            Resource res = (Resource) item;
            if (StringUtils3.isEqual(FOLDER_CATAID, res.getCataid())) {
                folders.add(res);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /** The same fields the group's resource screen sends when it adds resources to a folder. */
    private void saveToFolder() {
        HashMap<String, String> fields = new HashMap<>();
        fields.put("ownertype", String.valueOf(1));
        fields.put("ownerId", group.getId());
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // creatorId is sent only when the account has a non-empty puid.
        if (!StringUtils3.isEmpty(puid)) {
            fields.put("creatorId", puid);
        }
        // The target is the folder currently shown, so saving before opening any folder saves into
        // the root.
        fields.put("cfid", String.valueOf(ResourceUtils.getFolderInfo(folder).getCfid()));
        fields.put("atTop", String.valueOf(0));
        List<Resource> data = new ArrayList<>();
        data.add(resource);
        // The resource is sent as a one-element JSON array under "data".
        fields.put("data", json.JsonParser.getInstance().toJson(data));
        DataLoadThread thread = new DataLoadThread(this, 0, ApiUrls2.insertRecsUrl(), fields);
        thread.setOnCompleteListener(new DataLoadThread.OnCompleteListener() {
            @Override
            public void onCompleteInBackground(Context context, boolean isSuccess, int id, final Result result) {
                DataParser.parseResultStatus(context, result);
                handler.post(() -> onSaved(result));
            }
        });
        thread.loadData();
    }

    private void onSaved(Result result) {
        ToastUtils2.show(this, result.getMessage());
        // On failure only the toast appears and the screen stays open, so the user can retry or
        // choose another folder.
        if (result.getStatus() == 1) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
