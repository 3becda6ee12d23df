/*
 * Builds its whole view in code: a half-transparent full-screen root with a white panel at the
 * bottom that holds a status line and a list half the screen tall. Once the view is set, the
 * groups are fetched on a background thread and the result is posted back to the main thread.
 * There the groups list and the adapter's names are refilled together, so list position i always
 * maps to groups[i]. Picking a row or cancelling sets the activity result and finishes with no
 * closing animation.
 */
package com.elnoren.mobile.group.topic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.to.TDataList;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiUrls2;
import app.group.GroupParser;

/**
 * The small picker over a transparent background that {@code TopicSelectLauncher} opens: lists the user's groups;
 * the chosen one comes back as the "group" extra (RESULT_OK). A tap outside the list or back cancels.
 */
public class SelectSmailAndTransBgActivity extends AppCompatActivity {

    public static final String EXTRA_GROUP = "group";

    /**
     * Kept in step with the adapter's names, because onGroupsLoaded adds to both in the same loop.
     * This is what lets a clicked position index this list directly.
     */
    public final List<Group> groups = new ArrayList<>();
    public ArrayAdapter<String> adapter;
    public TextView hintView;
    /**
     * Bound to the main looper so the fetch thread can hand its result to the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.BOTTOM);
        // 0x80000000 is black at about half alpha, so the screen underneath stays visible through
        // the root.
        root.setBackgroundColor(0x80000000);
        // Any tap that the list does not consume ends up here and cancels. That covers the dimmed
        // area and also the status text, because neither the text nor the panel handles clicks.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(0xFFFFFFFF);
        hintView = new TextView(this);
        hintView.setGravity(Gravity.CENTER);
        hintView.setPadding(0, 24, 0, 24);
        hintView.setText("正在加载...");
        panel.addView(hintView);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(groups.get(position));
            }
        });
        // The list height is fixed at half the display height in pixels, whatever the number of
        // groups; on a 1920-pixel-tall screen that is 960.
        panel.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                getResources().getDisplayMetrics().heightPixels / 2));
        root.addView(panel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        loadGroups();
    }

    void loadGroups() {
        Account account = AccountManager.getInstance().getAccount();
        final String url = ApiUrls2.getGroupListUrl(account.getUid(), account.getPuid());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network fetch runs on this new thread. Only its result crosses back to the
                // main thread, through the handler.
                final TDataList<Group> result = GroupParser.fetchPlainGroupList(url, getApplicationContext());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onGroupsLoaded(result);
                    }
                });
            }
        }).start();
    }

    void onGroupsLoaded(TDataList<Group> result) {
        // The activity may have closed while the fetch ran. If it is finishing, its views are left
        // alone.
        if (isFinishing()) return;
        // A null result, a null data part or a null list all count as no groups. The old rows are
        // still cleared below.
        List<Group> list = result == null || result.getData() == null ? null : result.getData().getList();
        groups.clear();
        adapter.clear();
        if (list != null) {
            for (Group g : list) {
                groups.add(g);
                adapter.add(g.getName());
            }
        }
        // Any code other than 1 shows the server's error message, or the fixed failure text when
        // there is none; rows already parsed stay listed. With code 1, the hint says whether any
        // groups exist.
        if (result == null || result.getResult() != 1) {
            hintView.setText(result == null || result.getErrorMsg() == null ? "加载失败" : result.getErrorMsg());
        } else {
            hintView.setText(groups.isEmpty() ? "暂无小组" : "选择小组");
        }
        adapter.notifyDataSetChanged();
    }

    void select(Group group) {
        Intent data = new Intent();
        data.putExtra(EXTRA_GROUP, group);
        setResult(RESULT_OK, data);
        finish();
        // Calling this right after finish removes the closing animation, so the overlay disappears
        // at once.
        overridePendingTransition(0, 0);
    }

    void cancel() {
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        cancel();
    }
}
