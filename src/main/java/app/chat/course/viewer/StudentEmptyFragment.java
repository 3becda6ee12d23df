/*
 * Shows a fixed empty-state layout for students, built through newInstance with whatever arguments
 * are passed.
 */
package app.chat.course.viewer;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;

import app.base.BaseFragment;

/**
 * 学员空视图
 */

public class StudentEmptyFragment extends BaseFragment {

    public Activity activity;

    public static StudentEmptyFragment newInstance(Bundle args) {
        StudentEmptyFragment studentEmptyFragment = new StudentEmptyFragment();
        studentEmptyFragment.setArguments(args);
        return studentEmptyFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored in the public activity field; nothing in this class reads it.
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so layout_ attributes on the layout's root are not resolved
        // against the container.
        return inflater.inflate(R.layout.fragment_student_emptyview, null);
    }
}
