package com.elnoren.mobile.misavio.ui;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.misavio.CourseAuthority;
import com.elnoren.mobile.misavio.viewmodel.ClassTaskViewModel;

import app.chat.course.viewer.ClassTaskListFragment;
import app.lifecycle.BaseActivity;

/**
 * The activities (tasks) of one class, for a teacher. Extras: "course", "clazz",
 * "courseAuthority" and optional "from". The list is {@link ClassTaskListFragment}; the
 * authority is shared with it through the activity's {@link ClassTaskViewModel}.
 */
public class ClassTaskActivity extends BaseActivity {

    /**
     * The result this screen sets when the user goes back to the course (not away from it); a
     * caller that gets any other result closes the course screen too.
     */
    public static final int RESULT_BACK_TO_COURSE = 0x3f1;
    /** The same code under the name older callers use. */
    public static final int magicCode = RESULT_BACK_TO_COURSE;

    /**
     * Counts the requests to refresh the task panel; observers (the list and its header) reload
     * when it changes.
     */
    public final MutableLiveData<Integer> taskPanelRefresh = new MutableLiveData<>();

    /** Opens the tasks of a class the caller holds; from tells the screen where it was opened from. */
    public static void startClassTaskWithName(Context context, Clazz clazz, String courseId, String courseName, int from) {
        Course course = clazz.course != null ? clazz.course : new Course();
        course.id = courseId;
        course.name = courseName;
        Intent intent = new Intent(context, ClassTaskActivity.class);
        intent.putExtra("course", (android.os.Parcelable) course);
        intent.putExtra("clazz", (android.os.Parcelable) clazz);
        intent.putExtra("from", from);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens the tasks of a class known only by its ids. */
    public static void startClassTaskById(Context context, String clazzId, String courseId, int from) {
        Clazz clazz = new Clazz();
        clazz.id = clazzId;
        startClassTaskWithName(context, clazz, courseId, null, from);
    }

    /** Asks the task panel to reload (e.g. after a task was added from the list). */
    public void showTaskPanel() {
        Integer n = taskPanelRefresh.getValue();
        taskPanelRefresh.setValue(n == null ? 1 : n + 1);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_BACK_TO_COURSE);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_list);
        Course course = getIntent().getParcelableExtra("course");
        Clazz clazz = getIntent().getParcelableExtra("clazz");
        CourseAuthority authority = getIntent().getParcelableExtra("courseAuthority");
        ClassTaskViewModel viewModel = ViewModelProviders.of(this).get(ClassTaskViewModel.class);
        viewModel.setAuthority(authority);
        if (clazz != null && course != null && clazz.course == null) {
            clazz.course = course;
        }
        if (savedInstanceState == null) {
            Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
            ClassTaskListFragment fragment = ClassTaskListFragment.newInstance(args);
            fragment.setCourse(course);
            fragment.setClazz(clazz);
            getSupportFragmentManager().beginTransaction().replace(R.id.fra_main, fragment).commit();
        }
    }
}
