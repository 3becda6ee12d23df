/*
 * Lets the user pick one or more classes of a course and returns them to the caller as an activity
 * result. onCreate reads the course and its class list from the launching intent, links each class
 * back to the course, then builds the views. The list adapter asks selectionListener whether a
 * class is checked and reports check changes, which edit selectedClazzes. Each change to that list
 * is followed by updateButtons, so the select-all label and the done count stay in step. Pressing
 * done builds detached copies of the chosen classes and finishes with RESULT_OK.
 */
package com.elnoren.mobile.forward;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.R;

import app.base.BaseActivity2;
import app.forward.ClazzForwardAdapter;

import java.util.ArrayList;
import java.util.List;

public class ClazzSelectorActivity extends BaseActivity2 implements View.OnClickListener {
    public TextView titleView;
    public Button leftButton;
    public Button selectAllButton;
    public Button doneButton;
    public ListView classListView;
    public ClazzForwardAdapter adapter;
    public List<Clazz> clazzList;
    public Course course;
    /**
     * Classes currently checked, in the order they were checked; shared by the adapter callbacks,
     * the select-all toggle and submitSelection.
     */
    public ArrayList<Clazz> selectedClazzes = new ArrayList<>();
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // A row tap only flips the row's checkbox and does not touch selectedClazzes itself.
            CheckBox box = view.findViewById(R.id.cb_selector);
            box.setChecked(!box.isChecked());
        }
    };

    public ClazzForwardAdapter.ClazzCheckListener selectionListener = new ClazzForwardAdapter.ClazzCheckListener() {
        @Override
        public boolean isClazzChecked(Clazz clazz) {
            // Membership uses Clazz equality through contains, so the check state the adapter sees
            // follows selectedClazzes.
            return selectedClazzes.contains(clazz);
        }

        @Override
        public void onCheckChanged(boolean checked, Clazz clazz) {
            if (checked) {
                selectedClazzes.add(clazz);
            } else {
                selectedClazzes.remove(clazz);
            }
            updateButtons();
        }
    };

    private void initViews() {
        titleView = findViewById(R.id.tvTitle);
        titleView.setText("选择课程");
        leftButton = findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);
        selectAllButton = findViewById(R.id.btnLeft2);
        selectAllButton.setOnClickListener(this);
        doneButton = findViewById(R.id.btnRight);
        doneButton.setOnClickListener(this);
        // updateButtons, called at the end of this method, sets this button visible again in both
        // of its branches.
        doneButton.setVisibility(View.GONE);

        classListView = findViewById(R.id.lv_class);
        // clazzList must already be filled by onCreate before this runs.
        adapter = new ClazzForwardAdapter(this, clazzList);
        adapter.setListener(selectionListener);
        classListView.setOnItemClickListener(itemClickListener);
        classListView.setAdapter(adapter);
        updateButtons();
    }

    private boolean isAllSelected() {
        // Equal sizes alone would count an empty class list as all selected; the > 0 guard makes 0
        // of 0 false, while 3 of 3 is true.
        return selectedClazzes.size() > 0 && selectedClazzes.size() == clazzList.size();
    }

    private void updateButtons() {
        if (isAllSelected()) {
            selectAllButton.setText(getString(R.string.public_cancel_select_all));
            selectAllButton.setTextColor(Color.parseColor("#0099FF"));
            selectAllButton.setVisibility(View.VISIBLE);
        } else {
            selectAllButton.setText(getString(R.string.public_select_all));
            selectAllButton.setTextColor(Color.parseColor("#0099FF"));
            selectAllButton.setVisibility(View.VISIBLE);
        }

        if (selectedClazzes.size() > 0) {
            // With two classes chosen the label reads the done text followed by (2).
            doneButton.setText(getString(R.string.comment_done) + "(" + selectedClazzes.size() + ")");
            doneButton.setTextColor(Color.parseColor("#0099FF"));
            doneButton.setVisibility(View.VISIBLE);
        } else {
            doneButton.setText(getString(R.string.comment_done));
            doneButton.setTextColor(Color.parseColor("#999999"));
            doneButton.setVisibility(View.VISIBLE);
        }
    }

    private void submitSelection() {
        Intent intent = new Intent();
        ArrayList<Clazz> cleanList = new ArrayList<>();
        // Copies are returned without their course back-reference
        for (Clazz c : selectedClazzes) {
            // copy may return null, and such a class is then left out of the result.
            Clazz clean = c.copy();
            if (clean != null) {
                clean.course = null;
                cleanList.add(clean);
            }
        }
        // The course's own class list is emptied so the parceled course does not carry the full
        // list; the chosen classes travel separately under clazzList.
        course.clazzList = new ArrayList<>();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("clazzList", cleanList);
        bundle.putParcelable("course", course);
        // The same bundle is stored both nested under data and merged as top-level extras, so the
        // caller can read it either way.
        intent.putExtra("data", bundle);
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.btnLeft2:
                // Acts as a toggle: with every class selected it clears all, otherwise it replaces
                // the selection with the whole list, so nothing is added twice.
                if (isAllSelected()) {
                    selectedClazzes.clear();
                    // Redraws the rows so their checkboxes reflect the changed list.
                    adapter.notifyDataSetChanged();
                } else {
                    selectedClazzes.clear();
                    selectedClazzes.addAll(clazzList);
                    adapter.notifyDataSetChanged();
                }
                updateButtons();
                break;
            case R.id.btnRight:
                // Done does nothing while the selection is empty.
                if (selectedClazzes.size() > 0)
                    submitSelection();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clazz_selector);
        Bundle bundle = getIntent().getExtras();
        course = (Course) bundle.get("course");
        clazzList = bundle.getParcelableArrayList("clazzList");
        // Each class gets the course as a back-reference here; submitSelection strips it again
        // from the copies it returns.
        for(Clazz clazz : clazzList){
            clazz.course = this.course;
        }
        initViews();
    }
}
