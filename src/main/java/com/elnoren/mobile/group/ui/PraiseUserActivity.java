/*
 * Shows the praise count in the title, then loads the user list on a background thread and posts
 * it back to the main thread. A loading view is shown while the request runs. On failure the
 * reload view appears, and tapping it repeats the same load. On success the users list and the
 * adapter's names are refilled together, so a tapped row's position indexes praiseUsers directly.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.login.ui.UserInfoActivity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiUrls2;
import app.lifecycle.BaseActivity;
import app.net.util.HttpHelper;
import e.g.u.v0.topicutil.JsonUtils;

/**
 * The users who praised a topic (opened from the praise row of a topic body with extras topicId and praiseCount),
 * loaded from the server in one list; a row opens that user's profile.
 */
public class PraiseUserActivity extends BaseActivity {

    public final List<PraiseUser> praiseUsers = new ArrayList<>();
    public ArrayAdapter<String> adapter;
    public View loadingView;
    public View reloadView;
    public long topicId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_praise_user);
        // A missing extra gives 0, and the request is still made with that id.
        topicId = getIntent().getLongExtra("topicId", 0);
        int praiseCount = getIntent().getIntExtra("praiseCount", 0);
        findViewById(R.id.btnLeft).setOnClickListener(v -> onBackPressed());
        ((TextView) findViewById(R.id.tvTitle)).setText(praiseCount + "人觉得这个话题很赞");
        findViewById(R.id.btnRight).setVisibility(View.GONE);
        loadingView = findViewById(R.id.viewLoading);
        reloadView = findViewById(R.id.viewReload);
        reloadView.setOnClickListener(v -> loadPraiseUsers());
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listView = findViewById(R.id.lvPraiseUser);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PraiseUser user = praiseUsers.get(position);
                Intent intent = new Intent(PraiseUserActivity.this, UserInfoActivity.class);
                // Concatenating with "" turns the numeric ids into the strings that are put into
                // the profile screen's extras.
                intent.putExtra("uid", "" + user.getUid());
                intent.putExtra("puid", "" + user.getPuid());
                startActivity(intent);
            }
        });
        loadPraiseUsers();
    }

    private void loadPraiseUsers() {
        loadingView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);
        final String url = ApiUrls2.getTopicPraiseUsersUrl(topicId);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            List<PraiseUser> users = null;
            try {
                JSONObject json = new JSONObject(HttpHelper.fetchString(url));
                // Only result code 1 produces a list. Any other code, or an exception thrown while
                // fetching or parsing, leaves users null, and the catch below absorbs the
                // exception. A null list later brings up the reload view.
                if (json.optInt("result") == 1) {
                    users = JsonUtils.fromJsonList(json.optJSONObject("data").optString("list"), PraiseUser.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Copied into a final local so the lambda posted to the main thread can capture it.
            final List<PraiseUser> loaded = users;
            main.post(() -> showPraiseUsers(loaded));
        }).start();
    }

    private void showPraiseUsers(List<PraiseUser> users) {
        // Skips the update when the activity is already closing by the time the result arrives.
        if (isFinishing()) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        if (users == null) {
            reloadView.setVisibility(View.VISIBLE);
            return;
        }
        // A successful load replaces the rows instead of appending to them, so reloading never
        // duplicates users. An empty list counts as success and shows no rows, with the reload
        // view kept hidden.
        praiseUsers.clear();
        praiseUsers.addAll(users);
        adapter.clear();
        for (PraiseUser user : users) {
            adapter.add(user.getUname());
        }
    }
}
