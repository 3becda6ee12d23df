/*
 * Shows an edit field prefilled with the item's title and handles saving it. Save posts the
 * trimmed name with the item's aid to the task-update URL on an AsyncTask, then copies the name
 * into the item and returns it with RESULT_OK. An empty name only shows a toast. A missing item or
 * an unchanged name closes the screen without a result, so the caller sees RESULT_CANCELED.
 */
package com.elnoren.mobile.misavio.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elnoren.mobile.R;
import com.elnoren.mobile.misavio.ClassPPT;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.misavio.settings.ApiUrls;
import app.net.util.HttpHelper;

/**
 * Renames a courseware item (a PPT or a folder). Extra "task" ({@link ClassPPT}); on success the
 * item with its new title comes back as the result extra "task".
 */
public class MissionNameEditActivity extends Activity {

    private ClassPPT task;
    private EditText nameInput;
    private View waitView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mission_name_edit);
        // May be null when the extra is absent; save then just finishes without any request.
        task = getIntent().getParcelableExtra("task");
        nameInput = findViewById(R.id.et_mission_name);
        waitView = findViewById(R.id.pb_name_wait);
        if (task != null && task.getTitle() != null) {
            nameInput.setText(task.getTitle());
            // Puts the cursor after the last character so typing appends to the old title.
            nameInput.setSelection(task.getTitle().length());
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

    private void save() {
        // Trimming makes a whitespace-only entry such as "   " count as empty, which shows the
        // toast and keeps the screen open.
        final String name = nameInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, R.string.mission_rename_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (task == null || name.equals(task.getTitle())) {
            finish();
            return;
        }
        waitView.setVisibility(View.VISIBLE);
        final Map<String, String> params = new HashMap<>();
        // The server id is the item's aid sent as a decimal string.
        params.put("id", String.valueOf(task.getAid()));
        params.put("name", name);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    JSONObject json = new JSONObject(HttpHelper.postForm(ApiUrls.taskUpdateTpUrl(), params));
                    // Either a "result" of 1 or a true "status" counts as success; optInt and
                    // optBoolean give 0 and false for missing keys. Any exception, such as a
                    // network error or a non-JSON body, makes this return false.
                    return json.optInt("result") == 1 || json.optBoolean("status");
                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                // The activity may have closed while the request ran, so its views and result are
                // left alone.
                if (isFinishing()) {
                    return;
                }
                waitView.setVisibility(View.GONE);
                if (ok) {
                    // The title changes only after the server confirms, so a failure leaves the
                    // item and the typed text as they were for another try.
                    task.setTitle(name);
                    Intent data = new Intent();
                    data.putExtra("task", task);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    Toast.makeText(MissionNameEditActivity.this, R.string.mission_rename_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }
}
