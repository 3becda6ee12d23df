/*
 * Creates or renames a class group, chosen by the mode extra, which defaults to create. save
 * checks the trimmed name, shows the wait view and sends setClassGroup for a rename or
 * createClassInnerGroup for a create. A rename returns the passed-in group with its new name. A
 * create reads the raw reply with parseGroupId and returns a new group with that id. A failure
 * hides the wait view and shows a toast, leaving the screen open.
 */
package com.elnoren.mobile.misavio.ui;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.misavio.model.ClassManageGroup;
import com.elnoren.mobile.misavio.model.CourseBaseResponse;
import com.fanzhou.loader.Result;

import org.json.JSONObject;

import java.io.IOException;

import app.lifecycle.BaseActivity;
import app.misavio.ServerUrls;
import app.network.ApiClients;
import app.network.Resource2;
import app.network.converter.ResponseConverter;
import app.network.request.RequestBuilder;
import course.api.CourseApi;
import okhttp3.ResponseBody;

/**
 * Creates (extra "mode" 2) or renames (mode 1, extra "group") a group inside a class. Extras
 * "course" and "class". The new or renamed group comes back as the result extra "group".
 */
public class ClassManageGroupEditActivity extends BaseActivity {

    /**
     * Values of the mode extra. save treats any other value, and a rename without a group, as a
     * create.
     */
    public static final int MODE_RENAME = 1;
    public static final int MODE_CREATE = 2;

    private Course course;
    private Clazz clazz;
    private ClassManageGroup group;
    private int mode;
    private EditText nameInput;
    private View waitView;

    public static void launch(Activity activity, Bundle args, int requestCode) {
        Intent intent = new Intent(activity, ClassManageGroupEditActivity.class);
        if (args != null) {
            intent.putExtras(args);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mission_name_edit);
        course = getIntent().getParcelableExtra("course");
        clazz = getIntent().getParcelableExtra("class");
        group = getIntent().getParcelableExtra("group");
        mode = getIntent().getIntExtra("mode", MODE_CREATE);
        ((TextView) findViewById(R.id.tv_name_title)).setText(mode == MODE_RENAME
                ? R.string.class_group_rename_title : R.string.class_group_create_title);
        nameInput = findViewById(R.id.et_mission_name);
        waitView = findViewById(R.id.pb_name_wait);
        // Prefills the old name with the cursor at its end; for example, a group named "A1" puts
        // the selection at 2.
        if (mode == MODE_RENAME && group != null && group.getGroupName() != null) {
            nameInput.setText(group.getGroupName());
            nameInput.setSelection(group.getGroupName().length());
        }
        findViewById(R.id.tv_name_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_name_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /** The new group's id in a create reply ({"result":1,"data":{"clsInnerGroupId":n}}), or -1. */
    public static long parseGroupId(String text) {
        try {
            JSONObject json = new JSONObject(text);
            // Either result 1 or status true counts as success. A reply with neither, or text that
            // is not a JSON object, gives -1.
            if (json.optInt("result") != 1 && !json.optBoolean("status")) {
                return -1;
            }
            JSONObject data = json.optJSONObject("data");
            // The id is looked up as clsInnerGroupId in data, then groupId in data, and only when
            // data is not an object as clsInnerGroupId at the top level. For example,
            // {"result":1,"data":{"groupId":8}} gives 8.
            return data != null ? data.optLong("clsInnerGroupId", data.optLong("groupId", -1)) : json.optLong("clsInnerGroupId", -1);
        } catch (Exception e) {
            return -1;
        }
    }

    private void save() {
        final String name = nameInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, R.string.mission_rename_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Without course or class no request can be built, so the screen closes without setting a
        // result.
        if (course == null || clazz == null) {
            finish();
            return;
        }
        // The wait view stays up until the reply arrives; only failed hides it again.
        waitView.setVisibility(View.VISIBLE);
        if (mode == MODE_RENAME && group != null) {
            ApiClients.createRequest(ServerUrls.mooc1ApiUrl).create(CourseApi.class)
                    .setClassGroup(course.id, clazz.id, name, group.getGroupId(), 1)
                    .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<CourseBaseResponse> r) {
                            if (r == null || r.isLoading()) {
                                return;
                            }
                            // A rename counts as a success on either result 1 or status true.
                            boolean ok = r.isSuccess() && r.data != null && (r.data.getResult() == 1 || r.data.isStatus());
                            if (ok) {
                                // The passed-in group object is updated and returned, so its id
                                // and count stay as they were.
                                group.setGroupName(name);
                                finishWith(group);
                            } else {
                                failed();
                            }
                        }
                    });
            // Returning here keeps a rename from also running the create request below.
            return;
        }
        // The create reply is kept as raw text in a Result so that parseGroupId can read the id
        // from it.
        LiveData<Resource2<Result>> call = new RequestBuilder<Result>().converter(new ResponseConverter<Result>() {
            @Override
            public Result convert(ResponseBody body) throws IOException {
                Result result = new Result();
                result.setRawData(body.string());
                return result;
            }
        }).client(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl).create(CourseApi.class)
                .createClassInnerGroup(course.id, clazz.id, name, 1);
        call.observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> r) {
                if (r == null || r.isLoading()) {
                    return;
                }
                long id = r.isSuccess() && r.data != null ? parseGroupId(r.data.getRawData()) : -1;
                // Any id of 0 or more counts as success; -1 marks a missing id or a failed reply.
                if (id >= 0) {
                    // The new group carries only an id and a name, and its count and type keep
                    // their default of 0.
                    ClassManageGroup created = new ClassManageGroup();
                    created.setGroupId(id);
                    created.setGroupName(name);
                    finishWith(created);
                } else {
                    failed();
                }
            }
        });
    }

    private void finishWith(ClassManageGroup g) {
        Intent data = new Intent();
        // ClassManageGroup is Parcelable, so the group can travel in the result intent.
        data.putExtra("group", g);
        setResult(RESULT_OK, data);
        finish();
    }

    private void failed() {
        // Hiding the wait view lets the user edit the name and save again.
        waitView.setVisibility(View.GONE);
        Toast.makeText(this, R.string.class_group_save_failed, Toast.LENGTH_SHORT).show();
    }
}
