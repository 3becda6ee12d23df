/*
 * Lets the user either create a course folder or rename one, chosen by the "operation" extra that
 * onCreate reads before initViews sets up the title and prefilled name. A text watcher keeps the
 * confirm button disabled while the trimmed name is empty or, when renaming, equal to the original
 * name. On confirm, the name goes out through a Retrofit call while a loading overlay is shown. On
 * success the activity finishes with RESULT_OK and an Intent that holds the new folder or the
 * renamed key and name; otherwise it shows the server message in a toast.
 */
package com.elnoren.mobile.resource;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.umeng.analytics.MobclickAgent;

import json.JsonParser;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.misavio.ServerUrls;
import app.network.ApiClients;
import app.lifecycle.BaseActivity;
import course.api.CourseApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CourseFolderCreatorActivity extends BaseActivity {

    /**
     * Values of the "operation" extra; when there are no extras at all, operation stays 0, so the
     * screen acts as CREATE.
     */
    public static final int CREATE = 0;
    public static final int RENAME = 1;

    public Button backButton;
    public TextView titleView;
    public Button confirmButton;
    public EditText nameInput;
    public ImageButton clearButton;
    public View loadingView;

    public int operation;
    // This is only used if operation is {@link #RENAME}.
    public String folderKey;
    /**
     * Sent to the server as the "cfid" parameter when renaming.
     */
    public long folderId;
    /**
     * The name passed in, used to prefill the input and to disable confirm until the name changes.
     */
    public String folderName;

    private void initViews() {
        backButton = (Button) findViewById(R.id.btnLeft);
        backButton.setOnClickListener(clickListener);

        titleView = (TextView) findViewById(R.id.tvTitle);
        if (isCreateOperation()) {
            titleView.setText(R.string.create_folder);
        } else if (isRenameOperation()) {
            titleView.setText(R.string.common_rename);
        }

        // The confirm button must be found before the watcher is attached, because setText during
        // rename fires afterTextChanged, which calls updateConfirmButton.
        confirmButton = (Button) findViewById(R.id.btnRight);
        confirmButton.setOnClickListener(clickListener);

        nameInput = (EditText) findViewById(R.id.et_name);
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateConfirmButton();
            }
        });
        if (isRenameOperation()) {
            nameInput.setText(folderName);
            // Puts the cursor after the prefilled name.
            nameInput.setSelection(nameInput.length());
        }

        clearButton = (ImageButton) findViewById(R.id.ibtn_clear);
        clearButton.setOnClickListener(clickListener);

        loadingView = findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);

        // Runs once more for the create case, where no setText has fired the watcher, so confirm
        // starts disabled on an empty field.
        updateConfirmButton();
    }

    private boolean isCreateOperation() {
        return operation == CREATE;
    }

    private boolean isRenameOperation() {
        return operation == RENAME;
    }

    private void updateConfirmButton() {
        boolean showConfirmButton = true;
        // Trace: renaming "Notes" with input " Notes " trims to "Notes", which equals the
        // original, so confirm is disabled.
        if (isRenameOperation() && StringUtils3.isEqual(nameInput.getText().toString().trim(), folderName)) {
            showConfirmButton = false;
        }
        // Both branches set the same label; only the colour and the enabled state differ.
        if (nameInput.getText().toString().trim().length() <= 0 || !showConfirmButton) {
            confirmButton.setText(R.string.comment_finish);
            confirmButton.setTextColor(Color.parseColor("#999999"));
            confirmButton.setEnabled(false);
            confirmButton.setVisibility(View.VISIBLE);
        } else {
            confirmButton.setText(R.string.comment_finish);
            confirmButton.setTextColor(Color.parseColor("#0099FF"));
            confirmButton.setEnabled(true);
            confirmButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set up as a field initializer, so it exists before onCreate calls initViews and hands it to
     * the buttons.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.btnLeft) {
                onBackPressed();
            } else if (id == R.id.btnRight) {
                submit();
            } else if (id == R.id.ibtn_clear) {
                // Clearing the text fires the watcher, which disables confirm.
                nameInput.setText("");
            }
        }
    };

    private void submit() {
        // This local shadows the field; the field keeps the original name for comparison.
        String folderName = nameInput.getText().toString().trim();
        if(StringUtils3.isEmpty(folderName)){
            return;
        }
        // Catches only exceptions thrown while the request is being started; response errors are
        // handled in the callbacks.
        try {
            if (isCreateOperation()) {
                createFolder(folderName);
            } else if (isRenameOperation()) {
                renameFolder(folderName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createFolder(String folderName) {
        loadingView.setVisibility(View.VISIBLE);

        Map<String, String> params = new HashMap<>();
        params.put("name", folderName);
        // On Android, Retrofit runs enqueue callbacks on the main thread, so they can change views
        // directly.
        ApiClients.createRequest(ServerUrls.mooc1ApiUrl).create(CourseApi.class).createFolder(params).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingView.setVisibility(View.GONE);
                // A non-2xx response only hides the overlay and shows no message.
                if (response.isSuccessful()) {
                    String raw = response.body();
                    Result result = new Result<String>();
                    result.setRawData(raw);
                    handleCreateResult(result);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    private void renameFolder(String folderName) {
        loadingView.setVisibility(View.VISIBLE);

        Map<String, String> params = new HashMap<String, String>();
        params.put("name", folderName);
        // The id goes out as a decimal string; for example, 42 becomes "42".
        params.put("cfid", folderId + "");
        ApiClients.createRequest(ServerUrls.mooc1ApiUrl).create(CourseApi.class).renameFolder(params).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingView.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    String raw = response.body();
                    Result result = new Result<String>();
                    result.setRawData(raw);
                    handleRenameResult(result);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    private void handleCreateResult(Result result) {
        try {
            String raw = result.getRawData();
            // An empty body does nothing: no toast and no finish.
            if (!StringUtils3.isEmpty(raw)) {
                JSONObject tempObject = new JSONObject(raw);
                int code = tempObject.optInt("result");
                result.setMessage(tempObject.optString("msg"));
                // This method sets status 1 only when "result" is 1, "infor" is an object and it
                // parses into a Resource; any other case shows "msg" in a toast, which is empty if
                // that key is absent.
                if(code == 1) {
                    JSONObject resourceObj = tempObject.optJSONObject("infor");
                    if(resourceObj != null) {
                        Resource resource = JsonParser.getInstance().fromJson(resourceObj.toString(), Resource.class);
                        if(resource != null) {
                            result.setMessage(tempObject.optString("msg"));
                            result.setData(resource);
                            result.setStatus(1);
                        }
                    }
                }

                if (result.getStatus() == 1) {
                    Intent data = new Intent();
                    data.putExtra("newFolder", (Resource)result.getData());
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    ToastUtils2.showToast(this, result.getMessage());
                }
            }
        } catch (Exception e) {
            // A malformed JSON body ends up here and is only logged.
            e.printStackTrace();
        }
    }

    private void handleRenameResult(Result result) {
        // Status and message come from DataParser.parseResultStatus, which reads the raw data set
        // in renameFolder.
        DataParser.parseResultStatus(this, result);
        if (result.getStatus() == 1) {
            Intent data = new Intent();
            // Returns the incoming key so the caller can tell which folder was renamed, together
            // with the trimmed name the user typed.
            data.putExtra("folderKey", folderKey);
            data.putExtra("folderName", nameInput.getText().toString().trim());
            setResult(RESULT_OK, data);
            finish();
        } else {
            ToastUtils2.showToast(this, result.getMessage());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Logs an analytics event each time the screen is created, before the base class setup.
        MobclickAgent.onEvent(this, "createFolder");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_folder_creator);
        // Extras are read before initViews because it relies on operation and folderName.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            operation = extras.getInt("operation");
            folderKey = extras.getString("folderKey");
            folderId = extras.getLong("folderId");
            folderName = extras.getString("folderName");
        }
        initViews();
    }
}
