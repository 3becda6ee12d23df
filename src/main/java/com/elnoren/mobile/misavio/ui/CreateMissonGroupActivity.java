/*
 * Asks for a name and creates a mission group either under a course (type 0) or under a chat group
 * (any other type). create builds the request with createUrl and createParams, posts the form on
 * an AsyncTask, parses the JSON reply into a MissionGroup holding the returned id and the typed
 * name, and returns it to the caller as the "data" extra. Any failure, from the network, the JSON
 * or the server's flags, leaves the screen open with a toast.
 */
package com.elnoren.mobile.misavio.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.MissionGroup;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.misavio.ServerUrls;
import app.net.util.HttpHelper;

/**
 * Creates an activity group: of a course (extra "type" 0 with "course") or of a chat group (type 1
 * with "group"). On success the new group comes back as the result extra "data" ({@link MissionGroup}).
 */
public class CreateMissonGroupActivity extends Activity {

    /**
     * Default and only named type; every other value of the "type" extra selects the chat-group
     * endpoint and the groupId parameter.
     */
    public static final int TYPE_COURSE = 0;

    private int type;
    private Course course;
    private Group group;
    private EditText nameInput;
    private View waitView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mission_name_edit);
        type = getIntent().getIntExtra("type", TYPE_COURSE);
        course = getIntent().getParcelableExtra("course");
        group = getIntent().getParcelableExtra("group");
        ((TextView) findViewById(R.id.tv_name_title)).setText(R.string.mission_group_create_title);
        nameInput = findViewById(R.id.et_mission_name);
        waitView = findViewById(R.id.pb_name_wait);
        findViewById(R.id.tv_name_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_name_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                create();
            }
        });
    }

    /** The endpoint and form of the new group: a course group or a chat-group group. */
    static String createUrl(int type) {
        return ServerUrls.mobileLearnUrl + (type == TYPE_COURSE ? "ppt/taskAPI/addtp" : "ppt/groupAPI/addtp");
    }

    /**
     * Null owner and user ids are sent as empty strings; the name goes in as given, and create
     * only passes a trimmed, non-empty one. For type 0 with owner "7" the form holds courseId=7,
     * uid and name.
     */
    static Map<String, String> createParams(int type, String ownerId, String uid, String name) {
        Map<String, String> params = new HashMap<>();
        params.put(type == TYPE_COURSE ? "courseId" : "groupId", ownerId == null ? "" : ownerId);
        params.put("uid", uid == null ? "" : uid);
        params.put("name", name);
        return params;
    }

    private void create() {
        final String name = nameInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, R.string.mission_rename_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // The owner id is the course id for type 0 and the chat group id otherwise; a missing
        // extra leaves it null, which createParams turns into an empty string.
        String ownerId = type == TYPE_COURSE ? (course == null ? null : course.id) : (group == null ? null : group.id);
        String uid;
        // A RuntimeException from the account lookup does not stop the request; the uid is then
        // sent empty.
        try {
            uid = AccountManager.getInstance().getAccount().getPuid();
        } catch (RuntimeException e) {
            uid = "";
        }
        final Map<String, String> params = createParams(type, ownerId, uid, name);
        waitView.setVisibility(View.VISIBLE);
        new AsyncTask<Void, Void, MissionGroup>() {
            @Override
            protected MissionGroup doInBackground(Void... voids) {
                try {
                    JSONObject json = new JSONObject(HttpHelper.postForm(createUrl(type), params));
                    // The reply counts as success if result is 1 or status is true; otherwise no
                    // group is returned.
                    if (json.optInt("result") != 1 && !json.optBoolean("status")) {
                        return null;
                    }
                    JSONObject data = json.optJSONObject("data");
                    MissionGroup g = new MissionGroup();
                    // The id is read from a nested data object when there is one, else from the
                    // top level; optString yields an empty string if the key is absent.
                    g.setId(data != null ? data.optString("id") : json.optString("id"));
                    g.setName(name);
                    return g;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(MissionGroup g) {
                // The task can finish after the user has closed the screen; the result is then
                // dropped instead of updating a finishing activity.
                if (isFinishing()) {
                    return;
                }
                waitView.setVisibility(View.GONE);
                if (g != null) {
                    Intent data = new Intent();
                    data.putExtra("data", g);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    Toast.makeText(CreateMissonGroupActivity.this, R.string.mission_group_create_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }
}
