/*
 * Lists the current user's collected resources of one catalogue and opens a tapped one. onCreate
 * reads them from the local ResourceDao for the signed-in uid, fills two parallel lists, resources
 * and their titles, and shows the titles in a plain ListView. A tap maps the row position back
 * into the resource list and hands that resource to ResourceLauncher, which handles any login
 * step. An empty result still shows the empty list, plus a short toast.
 */
package com.elnoren.mobile.resource;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.course.list.ResourceLauncher;
import app.lifecycle.BaseActivity;
import app.resource.table.ResourceDao;

/**
 * The special topics (catalogue 100000001) in the user's collection; a tap opens the topic.
 */
public class ResSubjectActivity extends BaseActivity {

    /**
     * The catalogue id passed to listByCatalog; only resources stored under this id appear in the
     * list.
     */
    public static final String CATA_ID_SUBJECT = "100000001";

    /**
     * Kept index-aligned with titles: each resource is added together with its title, so a row
     * position in the list view is also its index here.
     */
    public final List<Resource> subjects = new ArrayList<>();
    public final List<String> titles = new ArrayList<>();
    /**
     * Shared by every row tap; launchWithLogin receives this activity twice, once as context and
     * once as the caller it reports to.
     */
    public ResourceLauncher launcher = new ResourceLauncher();

    public static void start(Context context) {
        Intent intent = new Intent(context, ResSubjectActivity.class);
        // A non-Activity context has no task to start into, so startActivity needs
        // FLAG_ACTIVITY_NEW_TASK there; an Activity context starts it in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opened from a web page (from names it) in the given mode. */
    public static void start(Activity activity, String from, int mode) {
        // The extras "from" and "mode" are put on the intent, but onCreate in this class does not
        // read them.
        Intent intent = new Intent(activity, ResSubjectActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("mode", mode);
        activity.startActivity(intent);
    }

    /** The topic's title from the resource's content (its "title", else its "name"). */
    private static String titleOf(Resource resource) {
        try {
            // The content is parsed as JSON; with {"name":"Sets"} there is no title, so optString
            // falls back to the name and returns "Sets", and with neither key it returns "".
            JSONObject content = new JSONObject(resource.getContent());
            return content.optString("title", content.optString("name", ""));
        } catch (Exception e) {
            // Any parse failure, such as content that is not a JSON object, gives an empty title
            // instead of dropping the row, which keeps the two lists aligned.
            return "";
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainpage_channels);
        CToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.res_subject_title));
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar bar, View view) {
                if (view == bar.getLeftAction()) {
                    onBackPressed();
                }
            }
        });
        String uid = AccountManager.getInstance().getAccount().getUid();
        // Reads from the local database, not the server, so only resources already stored for this
        // uid are shown.
        List<Resource> list = ResourceDao.getInstance(this).listByCatalog(uid, CATA_ID_SUBJECT);
        // listByCatalog may return null; that case is treated like an empty catalogue.
        if (list != null) {
            for (Resource resource : list) {
                subjects.add(resource);
                titles.add(titleOf(resource));
            }
        }
        // The list is still set up below when empty, so the screen shows no rows and the toast
        // explains why.
        if (subjects.isEmpty()) {
            Toast.makeText(this, R.string.res_subject_empty, Toast.LENGTH_SHORT).show();
        }
        ListView listView = findViewById(R.id.lv_channels);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // subjects.get(position) is valid only because subjects and titles were filled in
                // step; adding to one list without the other would open the wrong resource.
                launcher.launchWithLogin(ResSubjectActivity.this, ResSubjectActivity.this, subjects.get(position));
            }
        });
    }
}
