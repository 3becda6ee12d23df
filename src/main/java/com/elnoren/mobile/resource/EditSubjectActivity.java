/*
 * Loads one course's chapter outline, lets the user drag chapters into a new order, and posts that
 * order back to the server. onCreate reads the title, course id, start row and sort mode from the
 * intent, builds the views and starts loadSubject. The loaded data goes through onSubjectLoaded
 * and showChapters, which rebuild the shared chapters list behind the drag list. The drop listener
 * reorders that same list, and the toolbar's right action serializes it in submitChapters. A
 * successful submit returns RESULT_OK and closes the screen.
 */
package com.elnoren.mobile.resource;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.bean.SubjectList;
import com.elnoren.mobile.resource.bean.SubjectResponse;
import com.elnoren.mobile.resource.viewmodel.EditSubjectViewModel;
import com.mobeta.android.dslv.DragSortListView;

import app.lifecycle.BaseActivity;
import exception.message.ExceptionMessages;
import app.network.Resource2;
import app.widget.ToastUtils2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditSubjectActivity extends BaseActivity {

    public String title;
    /**
     * Row to scroll to after the first load, taken from the intent; showChapters clamps it to the
     * list size and resets it to 0 once it has been used.
     */
    public int position;
    public String courseId;

    public CToolbar toolbar;
    public DragSortListView chapterListView;
    public TextView promptView;
    public View loadingView;
    public View reloadView;

    public EditSubjectViewModel viewModel;

    public Subject subject;

    /**
     * Display-ordered chapters shared by the adapter, the drop listener and submitChapters. It is
     * changed in place and never replaced, because the adapter was built on this instance.
     */
    public List<Chapter> chapters = new ArrayList<>();
    public ChapterAdapter chapterAdapter;
    /**
     * Value 1 keeps only layer-1 chapters and never scrolls to the start row; value 0 shows layers
     * 1 and 2 and forbids drops onto the first row. It is also handed to the adapter as its menu
     * mode.
     */
    public int sortMode;

    public CToolbar.ToolbarActionListener toolbarListener = new CToolbar.ToolbarActionListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            // The left action goes back without submitting; the right action submits the current
            // order.
            if (v == toolbar.getLeftAction()) {
                onBackPressed();
            } else if (v == toolbar.getRightAction()) {
                submitChapters();
            }
        }
    };

    public View.OnClickListener reloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.reload) {
                loadSubject();
            }
        }
    };

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(toolbarListener);
        toolbar.setTitle(title);

        toolbar.getRightAction().setActionText("完成");
        toolbar.getRightAction().setTextColor(0xff0099ff);

        chapterListView = findViewById(R.id.lv_chapter);
        chapterListView.setDragEnabled(true);
        chapterListView.setDropListener(dropListener);
        // The adapter is bound to the chapters field itself, so later edits to that list only
        // appear after notifyDataSetChanged.
        chapterAdapter = new ChapterAdapter(this, chapters);
        chapterAdapter.setEditable(true);
        chapterAdapter.setMenuMode(sortMode);
        chapterListView.setAdapter(chapterAdapter);

        promptView = findViewById(R.id.tv_prompt_message);
        promptView.setVisibility(View.GONE);

        loadingView = findViewById(R.id.loading_transparent);
        reloadView = findViewById(R.id.reload);
        reloadView.setOnClickListener(reloadListener);
    }

    public DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {

        // from and to are list positions. The item is removed and reinserted, so dropping row 3 at
        // row 1 turns A,B,C,D into A,D,B,C.
        @Override
        public void drop(int from, int to) {
            if (from == to) {
                return;
            }
            // In sort mode 0 nothing may be dropped into the first row, so the head chapter keeps
            // its place.
            if (sortMode == 0 && to == 0) {
                return;
            }
            Chapter item = chapters.remove(from);
            chapters.add(to, item);
            chapterAdapter.notifyDataSetChanged();

            // Reveals the submit action once the order has changed.
            toolbar.getRightAction().setVisibility(View.VISIBLE);
        }
    };

    private void loadSubject() {
        // Shows the loading overlay and hides the reload button until a response arrives;
        // onSubjectLoaded hides the overlay again.
        loadingView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);

        viewModel.loadSubjectList(courseId).observe(this, new Observer<Resource2<SubjectList>>() {
            @Override
            public void onChanged(@Nullable Resource2<SubjectList> resource) {
                // Success is wrapped in a SubjectResponse so that success and error share
                // onSubjectLoaded. The result is set to 1 only when data is non-null.
                if (resource.isSuccess()) {
                    SubjectList subjectList = resource.data;
                    SubjectResponse subjectResponse = new SubjectResponse();
                    if (subjectList != null) {
                        subjectResponse.setData(subjectList);
                        subjectResponse.setResult(1);
                    }
                    onSubjectLoaded(subjectResponse, false);
                } else if (resource.isError()) {
                    SubjectResponse subjectResponse = new SubjectResponse();
                    subjectResponse.setResult(0);
                    subjectResponse.setErrorMsg(ExceptionMessages.getErrorMessage(resource.error));
                    onSubjectLoaded(subjectResponse, false);
                }
            }
        });
    }

    private void submitChapters() {
        try {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            builder.addFormDataPart("courseid", courseId);

            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            // Only layer-1 and layer-2 chapters are sent, in their current list order, each with
            // its own indexorder, id, layer and parent id.
            for (Chapter chapter : chapters) {
                if (chapter.getLayer() == 1 || chapter.getLayer() == 2) {
                    JSONObject chapterObj = new JSONObject();
                    chapterObj.put("indexorder", chapter.getIndexorder());
                    chapterObj.put("id", chapter.getId());
                    chapterObj.put("layer", chapter.getLayer());
                    chapterObj.put("parentnodeid", chapter.getParentnodeid());
                    jsonArray.put(chapterObj);
                }
            }
            jsonObject.put("data", jsonArray);
            // The array is wrapped as {"data": [...]} and sent as a form field beside courseid.
            builder.addFormDataPart("data", jsonObject.toString());

            viewModel.editSubject(builder.build()).observe(this, new Observer<Resource2<SubjectResponse>>() {
                @Override
                public void onChanged(@Nullable Resource2<SubjectResponse> resource) {
                    // While loading, the overlay is shown and the right action is disabled so the
                    // order cannot be submitted twice; onSubmitResult re-enables it.
                    if (resource.isLoading()) {
                        loadingView.setVisibility(View.VISIBLE);
                        toolbar.getRightAction().setEnabled(false);
                    } else if (resource.isSuccess()) {
                        SubjectResponse subjectResponse = resource.data;
                        if (subjectResponse == null) {
                            subjectResponse = new SubjectResponse();
                        }
                        onSubmitResult(subjectResponse);
                    } else if (resource.isError()) {
                        // A missing body is replaced by an empty response, so onSubmitResult
                        // always gets an object that carries the error message.
                        SubjectResponse subjectResponse = resource.data;
                        if (subjectResponse == null) {
                            subjectResponse = new SubjectResponse();
                        }
                        subjectResponse.setErrorMsg(ExceptionMessages.getErrorMessage(resource.error));
                        onSubmitResult(subjectResponse);
                    }
                }
            });
        } catch (Exception e) {
            // If building the JSON or the request fails, the error is only printed: no request is
            // sent and the screen stays as it is.
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_subject);
        viewModel = ViewModelProviders.of(this).get(EditSubjectViewModel.class);
        // The extras must be read before initViews, which uses title and sortMode, and before
        // loadSubject, which needs courseId.
        title = getIntent().getStringExtra("title");
        courseId = getIntent().getStringExtra("id");
        position = getIntent().getIntExtra("position", 0);
        sortMode = getIntent().getIntExtra("sortMode", 0);
        initViews();
        loadSubject();
    }

    /**
     * Builds a depth-first order: layer-1 chapters sorted by indexorder, each followed by its
     * descendants. It removes the layer-1 chapters from the given list, and addChildChapters
     * removes placed children, so chapters whose parent never appears are left out of the result.
     */
    private List<Chapter> buildChapterTree(List<Chapter> chapterList) {
        List<Chapter> level1 = new ArrayList<>();
        Iterator<Chapter> iterator = chapterList.iterator();
        while (iterator.hasNext()) {
            Chapter chapter = iterator.next();
            if (chapter.getLayer() == 1) {
                level1.add(chapter);
                iterator.remove();
            }
        }
        sortByIndexorder(level1);

        List<Chapter> chapters = new ArrayList<>();
        for (Chapter chapter : level1) {
            chapters.add(chapter);
            addChildChapters(chapter, chapterList, chapters);
        }
        return chapters;
    }

    private void showChapters(List<Chapter> chapterList) {
        // Flat mode drops every chapter below layer 1 before the tree is built.
        if (sortMode == 1) { //扁平化
            Iterator<Chapter> iterator = chapterList.iterator();
            while (iterator.hasNext()) {
                Chapter chapter = iterator.next();
                if (chapter.getLayer() != 1) {
                    iterator.remove();
                }
            }
        }

        List<Chapter> sortedChapters = buildChapterTree(chapterList);

        chapters.clear();
        chapters.addAll(sortedChapters);
        chapterAdapter.notifyDataSetChanged();
        // Clamps the start row. With 5 rows a position of 7 becomes 4; with no rows it becomes -1
        // and then 0.
        if (position >= chapterAdapter.getCount()) {
            position = chapterAdapter.getCount() - 1;
            if (position < 0) {
                position = 0;
            }
        }

        if (sortMode == 1) { //扁平化
            position = 0;
        }

        // Scrolls only for a positive row and then resets it, so a later reload starts at the top.
        if (position > 0) {
            chapterListView.setSelection(position);
            position = 0;
        }

        // The field already holds its own references, so clearing this temporary list does not
        // empty the display.
        sortedChapters.clear();

        // The prompt message is shown only when no chapters remain.
        if (chapters.isEmpty()) {
            promptView.setVisibility(View.VISIBLE);
        } else {
            promptView.setVisibility(View.GONE);
        }
    }

    /**
     * isContinue suppresses the error toast and the reload button; every call here passes false.
     * Only the first subject's knowledge chapters are used, and chapters of layer 3 or deeper are
     * dropped before display. A successful response without subjects leaves the list unchanged.
     */
    private void onSubjectLoaded(SubjectResponse<SubjectList> subjectResponse, boolean isContinue) {
        loadingView.setVisibility(View.GONE);
        if (subjectResponse.getResult() == 1) {
            if (subjectResponse.getData() != null) {
                List<Subject> subjects = subjectResponse.getData().getData();
                if (subjects != null && !subjects.isEmpty()) {
                    List<Chapter> chapters = new ArrayList<>();
                    subject = subjects.get(0);
                    if (subject.getKnowledge() != null && subject.getKnowledge().getData() != null) {
                        chapters.addAll(subject.getKnowledge().getData());
                    }
                    List<Chapter> chapterList = new ArrayList<>();
                    for (Chapter chapter : chapters) {
                        if (chapter.getLayer() < 3) {
                            chapterList.add(chapter);
                        }
                    }
                    showChapters(chapterList);
                }
            }
        } else {
            if (!isContinue) {
                ToastUtils2.showToast(this, subjectResponse.getErrorMsg());
                reloadView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Always hides the overlay and re-enables the right action. Only result 1 closes the screen
     * with RESULT_OK; otherwise the error message is shown and the user can submit again.
     */
    private void onSubmitResult(SubjectResponse subjectResponse) {
        loadingView.setVisibility(View.GONE);
        toolbar.getRightAction().setEnabled(true);
        if (subjectResponse.getResult() == 1) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            ToastUtils2.showToast(this, subjectResponse.getErrorMsg());
        }
    }

    /**
     * Moves every direct child of sortedChapter (one layer deeper, with a parent id equal to its
     * id) from the pool into result, sorted by indexorder. Each child is followed recursively by
     * its own children. Removing children from the pool means each chapter is placed at most once.
     */
    private void addChildChapters(Chapter sortedChapter, List<Chapter> chapters, List<Chapter> result) {
        List<Chapter> sortedChapters = new ArrayList<>();
        Iterator<Chapter> iterator = chapters.iterator();
        while (iterator.hasNext()) {
            Chapter chapter = iterator.next();
            if (chapter.getLayer() == sortedChapter.getLayer() + 1
                    && chapter.getParentnodeid()  == sortedChapter.getId()) {
                sortedChapters.add(chapter);
                iterator.remove();
            }
        }
        if (sortedChapters.isEmpty()) {
            return;
        }
        sortByIndexorder(sortedChapters);
        for (Chapter item : sortedChapters) {
            result.add(item);
            addChildChapters(item, chapters, result);
        }
    }

    /**
     * Sorts in place by indexorder, doing adjacent swaps as remove-and-insert. Only strictly
     * smaller values move, so equal indexorders keep their order. Example: in the first pass 3,1,2
     * becomes 1,3,2 and then 1,2,3.
     */
    private void sortByIndexorder(List<Chapter> chapters) {
        for (int i = chapters.size() - 1; i > 0; i--) {
            for (int j = 0; j < i; j++) {
                if (chapters.get(j + 1).getIndexorder() < chapters.get(j).getIndexorder()) {
                    chapters.add(j, chapters.remove(j + 1));
                }
            }
        }
    }
}
