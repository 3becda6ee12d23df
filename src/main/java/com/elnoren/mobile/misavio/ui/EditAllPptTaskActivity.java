/*
 * Lets the user tick courseware items of a course and then move or delete them together. The items
 * come from the sticky ClassPptListEvent at creation time, and the adapter runs in select mode,
 * asking this activity through its SelectionListener whether an item is ticked and reporting each
 * toggle to select. The selected list drives the title count and the enabled state of both
 * buttons. Delete sends the joined ids after a confirm dialog; move hands the selection to
 * PptFolderListActivity and, when that returns RESULT_OK, drops the moved items the same way a
 * delete does.
 */
package com.elnoren.mobile.misavio.ui;

import android.app.AlertDialog;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.misavio.ClassPPT;
import com.elnoren.mobile.misavio.model.CourseBaseResponse;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import app.chat.course.viewer.ClassPptListEvent;
import app.lifecycle.BaseActivity;
import app.misavio.ServerUrls;
import app.network.ApiClients;
import app.network.Resource2;
import course.api.CourseApi;

/**
 * Batch edit of a course's courseware: pick items, then move them to a folder or delete them. The
 * list comes from the sticky {@link ClassPptListEvent}; extras "course" and "folder" (the folder
 * shown, null for the root).
 */
public class EditAllPptTaskActivity extends BaseActivity {

    /**
     * Request code for the folder picker, matched in onActivityResult.
     */
    public static final int REQUEST_MOVE = 0x9201;

    private final List<ClassPPT> items = new ArrayList<>();
    private final ArrayList<ClassPPT> selected = new ArrayList<>();
    private Course course;
    private ClassPPT folder;
    private ClassPPTAdapter adapter;
    private TextView titleView;
    private Button moveButton;
    private Button deleteButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_all_ppt);
        course = getIntent().getParcelableExtra("course");
        folder = getIntent().getParcelableExtra("folder");
        // Only the list held by the sticky event at creation time is copied; without one the
        // screen opens empty with both buttons disabled.
        ClassPptListEvent event = EventBus.getDefault().getStickyEvent(ClassPptListEvent.class);
        if (event != null) {
            items.addAll(event.getList());
        }
        titleView = findViewById(R.id.tv_edit_ppt_title);
        moveButton = findViewById(R.id.btn_edit_ppt_move);
        deleteButton = findViewById(R.id.btn_edit_ppt_delete);
        RecyclerView recyclerView = findViewById(R.id.rv_edit_ppt);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ClassPPTAdapter(this, items);
        adapter.setSelectMode(true);
        adapter.setSelectionListener(new ClassPPTAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(boolean isSelected, ClassPPT ppt) {
                select(ppt, isSelected);
            }

            @Override
            public boolean isSelected(ClassPPT ppt) {
                // Selection state lives in the selected list, not in the adapter, so a rebound row
                // shows as ticked when an item with the same aid was picked.
                return indexOf(ppt) >= 0;
            }
        });
        recyclerView.setAdapter(adapter);
        findViewById(R.id.tv_edit_ppt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        moveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMove();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });
        refreshButtons();
    }

    /**
     * Linear search by aid; returns -1 when the item is not selected.
     */
    private int indexOf(ClassPPT ppt) {
        for (int i = 0; i < selected.size(); i++) {
            if (selected.get(i).getAid() == ppt.getAid()) {
                return i;
            }
        }
        return -1;
    }

    void select(ClassPPT ppt, boolean isSelected) {
        int i = indexOf(ppt);
        // Adding an item already selected or removing one that is not selected is ignored, so
        // repeated check events cannot create duplicates or wrong removals.
        if (isSelected && i < 0) {
            selected.add(ppt);
        } else if (!isSelected && i >= 0) {
            selected.remove(i);
        }
        refreshButtons();
    }

    /**
     * Returns the live list, not a copy, so callers see and can change the current selection.
     */
    public List<ClassPPT> getSelected() {
        return selected;
    }

    private void refreshButtons() {
        titleView.setText(getString(R.string.edit_ppt_selected, selected.size()));
        moveButton.setEnabled(!selected.isEmpty());
        deleteButton.setEnabled(!selected.isEmpty());
    }

    /** The ids of the picked items joined by commas, e.g. "12,15". */
    public static String joinIds(List<ClassPPT> list) {
        StringBuilder sb = new StringBuilder();
        for (ClassPPT p : list) {
            // No comma goes before the first id, and an empty list gives an empty string; the
            // buttons stay disabled while nothing is selected.
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(p.getAid());
        }
        return sb.toString();
    }

    private void openMove() {
        Intent intent = new Intent(this, PptFolderListActivity.class);
        intent.putExtra("course", (Parcelable) course);
        intent.putExtra("parentFolder", folder);
        // The picker receives a copy of the selection together with the course and the folder
        // shown here.
        intent.putParcelableArrayListExtra("moveList", new ArrayList<>(selected));
        startActivityForResult(intent, REQUEST_MOVE);
    }

    private void confirmDelete() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.edit_ppt_delete_confirm)
                .setNegativeButton(R.string.knowledge_search_cancel, null)
                .setPositiveButton(R.string.edit_ppt_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delete();
                    }
                }).show();
    }

    private void delete() {
        // All selected ids go in one request; on a response with result 1 or a true status the
        // items leave the list, otherwise a toast appears and the selection stays.
        ApiClients.createRequest(ServerUrls.mobileLearnUrl).create(CourseApi.class).deleteCPlansById(joinIds(selected))
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> r) {
                        if (r == null || r.isLoading()) {
                            return;
                        }
                        if (r.isSuccess() && r.data != null && (r.data.getResult() == 1 || r.data.isStatus())) {
                            removeSelected();
                        } else {
                            Toast.makeText(EditAllPptTaskActivity.this, R.string.edit_ppt_delete_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void removeSelected() {
        for (ClassPPT p : selected) {
            // The inner loop runs backwards so removing an item does not shift the next index
            // still to be checked; every item with a matching aid is removed.
            for (int i = items.size() - 1; i >= 0; i--) {
                if (items.get(i).getAid() == p.getAid()) {
                    items.remove(i);
                }
            }
        }
        selected.clear();
        adapter.notifyDataSetChanged();
        refreshButtons();
        // RESULT_OK is set without finishing, so the caller learns of the change whenever the user
        // leaves this screen.
        setResult(RESULT_OK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MOVE && resultCode == RESULT_OK) {
            removeSelected();
        }
    }
}
