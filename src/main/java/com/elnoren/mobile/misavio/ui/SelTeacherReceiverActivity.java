/*
 * Lets the user tick a course's teachers and assistants as receivers. It reuses a search layout,
 * hides the keyword field and turns the cancel text into a confirm button. The course's teacher
 * data is loaded through CourseApi as LiveData observed with this activity as lifecycle owner, and
 * is shown as a multiple-choice list. The selection starts from the incoming persons, changes on
 * each row click (matched by uid) and is returned in full on confirm.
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

import com.elnoren.mobile.R;
import com.elnoren.mobile.misavio.CourseTeacher;
import com.elnoren.mobile.misavio.model.TeacherCourseManageResponse;
import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.ArrayList;
import java.util.List;

import app.lifecycle.BaseActivity;
import app.misavio.ServerUrls;
import app.network.ApiClients;
import app.network.Resource2;
import course.api.CourseApi;

/**
 * Picks teachers and assistants of a course as copy receivers of a course notice. Extras
 * "courseId" and "selectedItems" (already picked persons); returns "selectedItems".
 */
public class SelTeacherReceiverActivity extends BaseActivity {

    /**
     * Team teachers followed by assistants, so a list position is also an index into this list.
     */
    private final List<CourseTeacher> teachers = new ArrayList<>();
    /**
     * Persons are matched by uid. Preselected persons not in the loaded list stay here and are
     * returned unchanged.
     */
    private final ArrayList<ContactPersonInfo> selected = new ArrayList<>();
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge_search);
        findViewById(R.id.et_knowledge_keyword).setVisibility(View.GONE);
        TextView done = findViewById(R.id.tv_knowledge_cancel);
        // The former cancel text now confirms and returns the selection.
        done.setText(R.string.create_class_confirm);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSelection();
            }
        });
        ArrayList<ContactPersonInfo> pre = getIntent().getParcelableArrayListExtra("selectedItems");
        if (pre != null) {
            selected.addAll(pre);
        }
        listView = findViewById(R.id.lv_knowledge_result);
        // In multiple-choice mode the ListView flips a row's check state before calling the click
        // listener, so isItemChecked gives the new state.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(teachers.get(position), listView.isItemChecked(position));
            }
        });
        String courseId = getIntent().getStringExtra("courseId");
        // Observing with this activity as owner delivers updates only while it is active.
        ApiClients.createRequest(ServerUrls.mooc1ApiUrl).create(CourseApi.class).getTeacher(courseId)
                .observe(this, new Observer<Resource2<TeacherCourseManageResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TeacherCourseManageResponse> r) {
                        // A failed or empty response leaves the list blank with no message.
                        if (r != null && r.isSuccess() && r.data != null && r.data.getData() != null) {
                            showTeachers(r.data.getData());
                        }
                    }
                });
    }

    /**
     * Rebuilds the rows from the response and checks each row whose userId is already selected.
     * Example: if the selection holds uid "u1" and the second entry has userId "u1", row 1 is
     * checked.
     */
    void showTeachers(TeacherCourseManageResponse.Data data) {
        teachers.clear();
        if (data.getTeamTeacherList() != null) {
            teachers.addAll(data.getTeamTeacherList());
        }
        if (data.getTeamAssistantList() != null) {
            teachers.addAll(data.getTeamAssistantList());
        }
        List<String> names = new ArrayList<>();
        for (CourseTeacher t : teachers) {
            names.add(t.getPersonName());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < teachers.size(); i++) {
            // A row with a null userId never starts checked, because indexOf returns -1 for null.
            listView.setItemChecked(i, indexOf(teachers.get(i).getUserId()) >= 0);
        }
    }

    /**
     * Linear scan by uid that returns the first match or -1.
     */
    private int indexOf(String uid) {
        for (int i = 0; i < selected.size(); i++) {
            if (uid != null && uid.equals(selected.get(i).getUid())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds only when absent and removes only when present, so repeated calls with the same state
     * change nothing. A new entry carries just the uid and name.
     */
    void toggle(CourseTeacher teacher, boolean checked) {
        int i = indexOf(teacher.getUserId());
        if (checked && i < 0) {
            ContactPersonInfo p = new ContactPersonInfo();
            p.setUid(teacher.getUserId());
            p.setName(teacher.getPersonName());
            selected.add(p);
        } else if (!checked && i >= 0) {
            selected.remove(i);
        }
    }

    private void finishWithSelection() {
        Intent data = new Intent();
        // Sends the whole list, including preselected persons that had no row.
        data.putParcelableArrayListExtra("selectedItems", selected);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
