/*
 * Lets the user pick chapters of a course and hand them back. onCreate reads the course from the
 * intent, builds the list and toolbar, then loads the full course through a LiveData observer
 * whose result refills allChapters in place. The adapter, item clicks, the toolbar and the check
 * callbacks all read or change one shared selectedChapters list. After each change, updateButtons
 * refreshes the toolbar labels. Submitting passes the selection to the KnowledgeDispatcher
 * singleton and finishes with RESULT_OK; onDestroy clears that dispatcher's callback.
 */
package com.elnoren.mobile.misavio.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.CheckBox;

import com.elnoren.misavio.aphone.ui.chapter.detail.ui.ChapterDetailActivity;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.Knowledge;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.chat.course.viewer.ChapterAdapter;
import app.chat.course.viewer.KnowledgeDispatcher;
import app.lifecycle.BaseActivity;
import app.network.Resource2;
import app.resource.table.CourseResourceCache;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import app.verify.VerifyCallback;
import api.response.CourseRepository2;

import java.util.ArrayList;

public class CourseChapterSelectorActivity extends BaseActivity {

    public CToolbar toolbar;
    public SwipeRecyclerView recyclerView;
    public ChapterAdapter adapter;
    public Course course;
    /**
     * The same instance is handed to ChapterAdapter in initViews, so it must be refilled in place
     * and never reassigned.
     */
    public ArrayList<Knowledge> allChapters = new ArrayList<>();
    /**
     * Ordered selection that both the toolbar and the adapter read; membership uses List.contains
     * and List.remove(Object), so both go by equals on Knowledge.
     */
    public ArrayList<Knowledge> selectedChapters = new ArrayList<>();

    public View loadingView;
    public View reloadView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_course_selector);

        // 接收传参
        Bundle args = getIntent().getExtras();
        if (args != null) {
            this.course = (Course) args.get("course");
        }

        initViews();
        // initViews must run first, because the load callbacks touch loadingView, reloadView and
        // adapter.
        loadCourse();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dispatcher is a process-wide singleton, so its callback is cleared here and is not
        // kept past this screen.
        KnowledgeDispatcher.getInstance().clearCallback();
    }

    private void openDetail(Knowledge knowledge) {
        // Layer-1 entries are selectable groups rather than openable chapters, so they never open
        // the detail screen.
        if (knowledge.layer == 1) {
            return;
        }

        Intent intent = new Intent(this, ChapterDetailActivity.class);
        intent.putExtra("knowledgeId", knowledge.id);
        intent.putExtra("courseId", course.id);
        intent.putExtra("comefrom", "watch");
        intent.putExtra("singleBrowse", true);
        intent.putExtra("isMirror", course.isMirror);
        startActivity(intent);
    }

    /**
     * Walks the whole subtree depth-first; each remove drops one matching entry, and a child with
     * no children ends the recursion.
     */
    private void deselectDescendants(Knowledge knowledge) {
        for (Knowledge chapter : knowledge.childList) {
            selectedChapters.remove(chapter);
            if (!chapter.childList.isEmpty()) {
                deselectDescendants(chapter);
            }
        }
    }

    /**
     * Adds every descendant depth-first, recursing only into children that have children of their
     * own.
     */
    private void selectDescendants(Knowledge knowledge) {
        for (Knowledge chapter : knowledge.childList) {
            // Removing before adding keeps each child in the list only once and moves it to the
            // end, so re-checking a group adds no duplicates.
            selectedChapters.remove(chapter);
            selectedChapters.add(chapter);

            if (!chapter.childList.isEmpty()) {
                selectDescendants(chapter);
            }
        }
    }

    /**
     * The left label switches between select all and cancel select all, and stays visible either
     * way.
     */
    private void updateButtons() {
        if (isAllSelected()) {
            toolbar.getLeftAction2().setText(getString(R.string.public_cancel_select_all));
            toolbar.getLeftAction2().setTextColor(Color.parseColor("#0099FF"));
            toolbar.getLeftAction2().setVisibility(View.VISIBLE);
        } else {
            toolbar.getLeftAction2().setText(getString(R.string.public_select_all));
            toolbar.getLeftAction2().setTextColor(Color.parseColor("#0099FF"));
            toolbar.getLeftAction2().setVisibility(View.VISIBLE);
        }

        // With 3 chapters selected, the right action reads the done string followed by "(3)" in
        // blue; with none it shows plain done in grey, and submitting is then ignored.
        if (selectedChapters.size() > 0) {
            toolbar.getRightAction().setText(getString(R.string.comment_done) + ("(") + selectedChapters.size() + ")");
            toolbar.getRightAction().setTextColor(Color.parseColor("#0099FF"));
            toolbar.getRightAction().setVisibility(View.VISIBLE);
        } else {
            toolbar.getRightAction().setText(getString(R.string.comment_done));
            toolbar.getRightAction().setTextColor(Color.parseColor("#999999"));
            toolbar.getRightAction().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shallow copy: it is a new list that holds the same Knowledge objects.
     */
    private ArrayList<Knowledge> copyChapters() {
        ArrayList<Knowledge> chapters = new ArrayList<>();
        chapters.addAll(allChapters);
        return chapters;
    }

    /**
     * Compares only counts. For example, 4 chapters with 4 selected gives true; an empty course
     * gives false, so the label stays select all.
     */
    private boolean isAllSelected() {
        return copyChapters().size() > 0 && selectedChapters.size() == copyChapters().size();
    }


    private void initViews() {
        toolbar = findViewById(R.id.titleBar);
        toolbar.setOnActionClickListener(toolbarActionListener);
        toolbar.getRightAction().setVisibility(View.VISIBLE);

        loadingView = findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);

        reloadView = findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);

        recyclerView = findViewById(R.id.lv_chapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter asks selectionListener for each row's check state and reports toggles back
        // through it.
        adapter = new ChapterAdapter(this, allChapters);
        adapter.setListener(selectionListener);
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);

        updateButtons();
    }

    private void loadCourse() {
        // The teacher person id is looked up from the local cache by the current account uid and
        // the course id, and is passed along with the load request.
        String teahcerPersonId = CourseResourceCache.getInstance(this).getTeacherPersonId(
                AccountManager.getInstance().getAccount().getUid(), course.id
        );
        CourseRepository2.getInstance().loadCourse(course.id, teahcerPersonId, this,
                new VerifyCallback() {
                    @Override
                    public void onVerified() {
                        // Once verification passes, the whole load, cache lookup included, runs
                        // again and yields a new observed LiveData.
                        loadCourse();
                    }
                }
        ).observe(this, new Observer<Resource2<Course>>() {
            @Override
            public void onChanged(@Nullable Resource2<Course> r) {
                // Only the loading, success and error states are handled. On error the spinner
                // hides and the reload view shows.
                if (r.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (r.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    bindCourse(r.data);
                } else if (r.isError()) {
                    loadingView.setVisibility(View.GONE);
                    bindCourse(null);
                }
            }
        });
    }

    private void showTitle() {
        toolbar.getTitleView().setText(course.name);
    }

    private void bindCourse(Course course) {
        if (course != null) {
            // The loaded course replaces the one from the intent, so the title, the chapters and
            // the dispatched course all come from the server copy.
            this.course = course;

            showTitle();

            this.allChapters.clear();
            // The adapter holds this same list instance, so it is refilled in place and told.
            this.allChapters.addAll(this.course.chapterList);
            adapter.notifyDataSetChanged();

            reloadView.setVisibility(View.GONE);
        } else {
            reloadView.setVisibility(View.VISIBLE);
            // The listener is set again on each failure; a tap simply repeats loadCourse.
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadCourse();
                }
            });
        }
    }

    private void submitSelection() {
        // Passes the live selectedChapters list itself, not a copy.
        KnowledgeDispatcher.getInstance().dispatch(course, selectedChapters);
        setResult(Activity.RESULT_OK);
        finish();
    }

    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // The position is read from the adapter's current data, which is allChapters after a
            // successful load.
            Knowledge knowledge = (Knowledge) adapter.getItem(position);
            if (knowledge.layer == 1) {
                // A layer-1 row toggles its own checkbox instead of opening a detail screen.
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.cbSelector);
                if (checkBox != null) {
                    checkBox.setChecked(!checkBox.isChecked());
                }

                // The rows are redrawn and the toolbar recounted after the toggle, so the cascaded
                // check states and the done count show up.
                adapter.notifyDataSetChanged();
                updateButtons();
            } else {
                openDetail(knowledge);
            }
        }
    };

    public CToolbar.ToolbarActionListener toolbarActionListener = new CToolbar.ToolbarActionListener() {
        @Override
        public void onActionClick(CToolbar mToolbar, View view) {
            if (view == toolbar.getRightAction()) {         // 发送
                // A done tap with nothing selected does nothing.
                if (selectedChapters.size() > 0) {
                    submitSelection();
                }
            } else if (view == toolbar.getLeftAction2()) {  // 全选
                // This acts as a toggle: when every chapter counts as selected it clears them,
                // otherwise it replaces the selection with every top-level chapter.
                if (isAllSelected()) {
                    selectedChapters.clear();

                    adapter.notifyDataSetChanged();
                } else {
                    selectedChapters.clear();
                    selectedChapters.addAll(copyChapters());

                    adapter.notifyDataSetChanged();
                }

                updateButtons();
            } else if (view == toolbar.getLeftAction()) {   // 返回
                CourseChapterSelectorActivity.this.onBackPressed();
            }

        }
    };

    /**
     * The adapter uses this to read each row's state and to report checkbox toggles; all changes
     * to the selection from rows come through here.
     */
    public ChapterAdapter.ChapterListener selectionListener = new ChapterAdapter.ChapterListener() {
        @Override
        public boolean isChecked(Knowledge knowledge) {
            // Checked state comes from list membership, so rows reflect selection changes after
            // any notifyDataSetChanged.
            return selectedChapters.contains(knowledge);
        }

        @Override
        public void onCheckChanged(boolean isChecked, Knowledge knowledge) {
            if (isChecked) {
                selectedChapters.add(knowledge);

                // Checking a layer-1 group also selects its whole subtree and redraws the rows so
                // the children appear checked.
                if (knowledge.layer == 1) {
                    if (!selectedChapters.isEmpty()) {
                        selectDescendants(knowledge);
                    }

                    adapter.notifyDataSetChanged();
                }
            } else {
                // Unchecking a group clears its descendants first, then the group itself.
                if (knowledge.layer == 1) {
                    deselectDescendants(knowledge);
                }

                selectedChapters.remove(knowledge);
            }

            adapter.notifyDataSetChanged();
            updateButtons();
        }
    };
}
