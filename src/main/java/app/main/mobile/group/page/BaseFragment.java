/*
 * Fragment base that records the activity in onAttach and, in onViewCreated, sets a touch listener
 * on its root view that turns a swipe from the left edge into the activity's back press. canGoBack
 * and onBackPressed return false for subclasses to override. isFinishing combines the activity's
 * state with isAdded().
 */
package app.main.mobile.group.page;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

/**
 * Base of the group's pages: keeps the attached activity and closes it on a swipe from the left
 * edge when swipe back is enabled (edge and distance in dp).
 */
public class BaseFragment extends Fragment {

    protected Activity attachedActivity;
    protected boolean swipeBackEnabled = true;
    protected int swipeEdgeSize = 24;
    protected int swipeMinDistance = 50;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attachedActivity = activity;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setOnTouchListener(new View.OnTouchListener() {
            // -1 means the current gesture did not start at the left edge.
            private float downX = -1;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!swipeBackEnabled) {
                    return false;
                }
                float density = v.getResources().getDisplayMetrics().density;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The edge is in dp: at density 3 a down within 72 px of the left counts, and
                    // returning true claims the gesture so its later events reach this listener.
                    downX = event.getX() <= swipeEdgeSize * density ? event.getX() : -1;
                    return downX >= 0;
                }
                if (event.getAction() == MotionEvent.ACTION_UP && downX >= 0) {
                    // Only rightward travel counts, at least swipeMinDistance dp: at density 3, a
                    // swipe starting at x 20 px must lift at 170 px or more.
                    if (event.getX() - downX >= swipeMinDistance * density && attachedActivity != null) {
                        attachedActivity.onBackPressed();
                    }
                    downX = -1;
                    return true;
                }
                // Move events of an edge gesture are consumed; all others go on to the view.
                return downX >= 0;
            }
        });
    }

    public boolean canGoBack() {
        return false;
    }

    public boolean onBackPressed() {
        return false;
    }

    /**
     * Also true before onAttach and after removal, so late callbacks can check it before using the
     * activity.
     */
    public boolean isFinishing() {
        return attachedActivity == null || attachedActivity.isFinishing() || !isAdded();
    }
}
