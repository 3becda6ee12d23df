/*
 * Screen that names and creates a new task group for the course passed in the intent. The name
 * field's watcher caps input at 16 characters and recolors the confirm button. Pressing that
 * button sends the trimmed name and the course id through CourseRepository4.loadAttendance and
 * hides the keyboard. When the server status is 1, the returned TaskGroup is appended as a group
 * item to both the task list and the all list of ClassTaskCache, the cache is saved, and the
 * screen closes with RESULT_OK; otherwise the server message is shown.
 */
package com.elnoren.mobile.misavio.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.misavio.ClassTaskItem;
import com.elnoren.mobile.misavio.TaskGroup;
import com.fanzhou.loader.Result;

import app.lifecycle.BaseActivity;
import app.network.Resource2;
import api.response.CourseRepository4;
import app.iclass.sync.ClassTaskCache;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

import java.util.List;
import java.util.Map;

public class CreateTaskGroupActivity extends BaseActivity implements View.OnClickListener {

    public EditText nameEdit;    //填写名字EditText
    public ImageView clearButton;          //清空编辑框的按钮
    public TextView titleView;             //标题
    public Button leftButton;
    public Button rightButton;
    public View loadingView;

    /**
     * Read from the "course" extra in onCreate; createGroup dereferences its id, so the caller
     * must supply it.
     */
    public Course course;

    private void hideKeyboard() {
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus() can be null if no view has focus, and then nothing is hidden.
        if (getCurrentFocus() != null) {
            mgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);//软键盘
        }
    }

    private void initViews() {
        nameEdit = (EditText)findViewById(R.id.et_name);

        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);

        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setOnClickListener(this);

        clearButton = (ImageView) findViewById(R.id.iv_delete);
        // Hidden at start because the field starts empty; the watcher shows it once non-blank text
        // is typed.
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.message_new_group));

        loadingView = findViewById(R.id.viewLoading);

        //初始化确定按钮状态
        rightButton.setVisibility(View.VISIBLE);
        // The confirm button starts grey and is never disabled here, so later only its color
        // changes and it stays clickable.
        rightButton.setText(R.string.oprate_ok);
        rightButton.setTextColor(Color.parseColor("#999999"));

        nameEdit.addTextChangedListener(new TaskGroupNameWatcher());
    }

    public class TaskGroupNameWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable editable) {
            String content = editable.toString();
            // The limit is checked on the raw text, unlike the trimmed name sent later; setText
            // re-runs this watcher, where the 16-character text passes without another cut.
            if (content.length() > 16) {
                String subString = content.substring(0, 16);
                nameEdit.setText(subString);
                nameEdit.setSelection(16);
                ToastUtils2.show(CreateTaskGroupActivity.this, "最多输入16个字哦");
            }

            // Whitespace-only text counts as blank here and hides the clear button, while
            // refreshConfirmButton below still turns the button blue for it.
            if (StringUtils3.isBlank(content)) {
                clearButton.setVisibility(View.GONE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
            }

            refreshConfirmButton();
        }
    }

    private void refreshConfirmButton() {
        rightButton.setText(R.string.oprate_ok);
        if (nameEdit.getText().length() > 0) {
            rightButton.setTextColor(Color.parseColor("#0099FF"));
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setTextColor(Color.parseColor("#999999"));
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    private void createGroup() {
        final String name = nameEdit.getText().toString().trim();
        // The observer is bound to this activity's lifecycle: loading shows the spinner and
        // returns, every later state hides it, and only success is passed on, so an error leaves
        // the screen unchanged with no message.
        CourseRepository4.getInstance().loadAttendance(name, course.id).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> result) {
                if (result.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                    return;
                }
                loadingView.setVisibility(View.GONE);
                if (result.isSuccess()) {
                    onCreateResult(result.data);
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLeft: {
                finish();
            }
            break;
            case R.id.btnRight: {
                // The request starts before the keyboard is hidden; its result arrives later
                // through the observer.
                createGroup();
                hideKeyboard();
            }
            break;
            case R.id.iv_delete: {
                // Clearing the text runs the watcher, which hides this button and greys the
                // confirm button.
                nameEdit.setText("");
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_misson_group);

        // The extras may be absent, which leaves course null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            course = extras.getParcelable("course");
        }
        initViews();
    }

    private void onCreateResult(Result result) {
        // Status 1 means success; the result data is cast to TaskGroup, so the repository must
        // deliver one.
        if (result.getStatus() == 1) {
            Intent intent = new Intent();
            TaskGroup taskGroup = (TaskGroup) result.getData();
            ClassTaskCache classTaskCache = ClassTaskCache.getInstance(this);
            // The new group is appended to the very list objects held under KEY_TASK and KEY_ALL,
            // so both lists must already exist in the map, or add would fail on null.
            Map<Integer, List<ClassTaskItem>> map = classTaskCache.getTaskMap();
            List<ClassTaskItem> taskList = map.get(ClassTaskCache.KEY_TASK);
            List<ClassTaskItem> allList = map.get(ClassTaskCache.KEY_ALL);

            // The cache's loaded flag is cleared before the lists change.
            classTaskCache.setLoaded(false);
            ClassTaskItem classTaskItem = new ClassTaskItem();
            classTaskItem.setItemType(ClassTaskItem.ITEM_TYPE_TASK_GROUP);
            classTaskItem.setTaskGroup(taskGroup);
            taskList.add(classTaskItem);
            allList.add(classTaskItem);

            // The keys are removed and re-put with the same lists, so the map ends with the same
            // entries, and saveTaskMap then stores the updated map.
            map.remove(ClassTaskCache.KEY_TASK);
            map.remove(ClassTaskCache.KEY_ALL);

            map.put(ClassTaskCache.KEY_TASK, taskList);
            map.put(ClassTaskCache.KEY_ALL, allList);

            classTaskCache.saveTaskMap(map);
            // The result intent carries no data; the caller learns of the new group through the
            // cache and RESULT_OK.
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            ToastUtils2.showToast(this, result.getMessage());
        }
    }
}
