/*
 * Lets the user pick a target group for one or more students and moves them there with one
 * request. When both course and class are present, loadGroups fetches the class detail, parses it
 * into a ClassManageInfo and passes it through choices, which drops the current group. showGroups
 * refills the shared groups list and the adapter together. Tapping a row calls move, which on
 * result 1 returns the same uid string.
 */
package com.elnoren.mobile.misavio.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.misavio.model.ClassManageGroup;
import com.elnoren.mobile.misavio.model.ClassManageInfo;
import com.elnoren.mobile.misavio.model.CourseBaseResponse;
import com.fanzhou.loader.Result;

import java.util.ArrayList;
import java.util.List;

import app.iclass.sync.ClassManageParser;
import app.lifecycle.BaseActivity;
import app.misavio.ServerUrls;
import app.network.Resource2;
import app.network.converter.ResponseConverter;
import app.network.request.RequestBuilder;
import app.network.ApiClients;
import course.api.CourseApi;
import okhttp3.ResponseBody;

/**
 * Moves students of a class into another group of the class. Extras (via {@link #launch}): "class",
 * "course", "group" (the current group, left out of the choices) and "userId" (one uid or several
 * joined by commas). Returns "userId" with RESULT_OK once moved.
 */
public class ClassManageChooseGroupActivity extends BaseActivity {

    private Course course;
    private Clazz clazz;
    private ClassManageGroup currentGroup;
    private String userId;
    private final List<ClassManageGroup> groups = new ArrayList<>();
    private ListView listView;

    public static void launch(Activity activity, Bundle args, int requestCode) {
        Intent intent = new Intent(activity, ClassManageChooseGroupActivity.class);
        if (args != null) {
            intent.putExtras(args);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge_search);
        // The keyword box of the reused search layout is hidden; only its result list, empty text
        // and cancel button are used.
        findViewById(R.id.et_knowledge_keyword).setVisibility(View.GONE);
        findViewById(R.id.tv_knowledge_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        course = getIntent().getParcelableExtra("course");
        clazz = getIntent().getParcelableExtra("class");
        currentGroup = getIntent().getParcelableExtra("group");
        userId = getIntent().getStringExtra("userId");
        listView = findViewById(R.id.lv_knowledge_result);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                move(groups.get(position));
            }
        });
        // Without course or class no request is made, and the list never gets an adapter.
        if (course != null && clazz != null) {
            loadGroups();
        }
    }

    private void loadGroups() {
        // A custom converter stores the raw body text in a Result and runs ClassManageParser over
        // it before the observer sees it.
        new RequestBuilder<Result>().converter(new ResponseConverter<Result>() {
            @Override
            public Result convert(ResponseBody body) throws java.io.IOException {
                Result result = new Result();
                result.setRawData(body.string());
                ClassManageParser.getInstance().parseClassManageInfo(result);
                return result;
            }
        }).client(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl).create(CourseApi.class)
                .fetchClassDetail(course.id, clazz.id, "t").observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> r) {
                // Only status 1 with data is used, and failures leave the list unchanged with no
                // message. The cast requires the parser to have stored a ClassManageInfo as the
                // result data.
                if (r != null && r.isSuccess() && r.data != null && r.data.getStatus() == 1) {
                    showGroups(choices((ClassManageInfo) r.data.getData(), currentGroup));
                }
            }
        });
    }

    /** The groups of the class a student can move to: all but the current one. */
    public static List<ClassManageGroup> choices(ClassManageInfo info, ClassManageGroup current) {
        // Returns a new list, empty for null info or a null group list. Null entries are skipped
        // and groups are compared by id: with a current id of 0 and groups 0, 5 and 7, the result
        // is 5 and 7. A null current keeps every non-null group.
        List<ClassManageGroup> list = new ArrayList<>();
        if (info == null || info.getGroup() == null) {
            return list;
        }
        for (ClassManageGroup g : info.getGroup()) {
            if (g != null && (current == null || g.getGroupId() != current.getGroupId())) {
                list.add(g);
            }
        }
        return list;
    }

    void showGroups(List<ClassManageGroup> list) {
        // Clearing before adding keeps groups equal to the given list, and names is built from it
        // in the same order, so row n always shows groups.get(n).
        groups.clear();
        groups.addAll(list);
        List<String> names = new ArrayList<>();
        for (ClassManageGroup g : groups) {
            names.add(g.getGroupName());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        ((TextView) findViewById(R.id.tv_knowledge_empty)).setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void move(ClassManageGroup target) {
        // userId is sent to updateGroup exactly as it came in the extras, whether it holds one uid
        // or several.
        ApiClients.createRequest(ServerUrls.mooc1ApiUrl).create(CourseApi.class)
                .updateGroup(course.id, clazz.id, userId, target.getGroupId())
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> r) {
                        // Loading updates are skipped, so the outcome is handled once, when the
                        // request settles.
                        if (r == null || r.isLoading()) {
                            return;
                        }
                        // Success needs a reply with result 1, and the caller then gets the same
                        // userId string back.
                        if (r.isSuccess() && r.data != null && r.data.getResult() == 1) {
                            Intent data = new Intent();
                            data.putExtra("userId", userId);
                            setResult(RESULT_OK, data);
                            finish();
                        } else {
                            // On failure the server's errorMsg is shown, or an empty toast when
                            // there is none, and the screen stays open for another choice.
                            String msg = r.data != null ? r.data.getErrorMsg() : null;
                            Toast.makeText(ClassManageChooseGroupActivity.this, msg == null ? "" : msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
