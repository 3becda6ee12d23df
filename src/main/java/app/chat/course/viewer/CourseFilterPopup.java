/*
 * Builds and shows a popup that lets the user filter by grade, by category and by course. show()
 * inflates the layout, binds the adapter to the shared labels list, wires the reset and confirm
 * buttons and anchors the window. If the caller passes no labels, show() starts a course load
 * through MyCourseManager and registers a listener. When the resources arrive, that listener
 * copies every Course into courses and rebuilds the three labels in place. Confirm hands the
 * labels to the FilterCallback, and each dismissal ends in dismiss(), which notifies the callback.
 * The load listener stays registered with the manager until unregisterResourceListener is called.
 */
package app.chat.course.viewer;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import app.course.list.MyCourseManager;
import app.net.http2.StringUtils3;
import app.ui.popup.anchor.PopupAnchorHelper;

import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.misavio.FilterItemBean;
import com.elnoren.mobile.misavio.FilterLabelBean;
import com.elnoren.mobile.resource.Resource;

import java.util.ArrayList;
import java.util.List;

public class CourseFilterPopup {

    /**
     * Created lazily by registerResourceListener and reused afterwards, so
     * unregisterResourceListener removes the same object the manager holds. It stays null unless
     * show() has received an empty label list.
     */
    public MyCourseManager.ResourcesLoadListener resourceListener;

    public PopupWindow popupWindow;
    public FilterCallback listener;

    /**
     * Compared with each course id in buildCourseFilterItems; the matching course is pre-checked
     * and placed first.
     */
    public String selectedCourseId;

    public Activity activity;
    public LabelFactory labelFactory;


    public View contentView;
    public Button resetButton;
    public Button confirmButton;
    public ListView listView;
    public FilterAdapter adapter;

    /**
     * Shared by reference with the adapter created in show(). Every change must be made in place
     * on this list and followed by notifyDataSetChanged, never by assigning a new list.
     */
    public List<FilterLabelBean> labels = new ArrayList<>();
    public List<Course> courses = new ArrayList<>();
    /**
     * Item list handed to missionLabel when that label is created; rebuildFilterLabels clears and
     * refills it in place.
     */
    public List<FilterItemBean> filterItems = new ArrayList<>();

    public FilterLabelBean categoryLabel;
    public FilterLabelBean gradeLabel;
    public FilterLabelBean missionLabel;


    /**
     * Returns false before show() has created the window.
     */
    public boolean isShowing() {
        if (null != popupWindow) {
            return popupWindow.isShowing();
        } else {
            return false;
        }
    }

    public CourseFilterPopup(Activity activity, String courseId) {
        this.activity = activity;
        this.labelFactory = new LabelFactory();
        this.selectedCourseId = courseId;
    }

    public void unregisterResourceListener() {
        if (resourceListener != null) {
            MyCourseManager.getInstance().removeStartListener(resourceListener);
        }
    }

    public void show(List<FilterLabelBean> labels, View contentView) {
        this.contentView = LayoutInflater.from(activity).inflate(R.layout.filter_popwindow_view, null);
        // -1 and -2 are the MATCH_PARENT and WRAP_CONTENT layout constants: full width, with the
        // height fitted to the content.
        this.popupWindow = new PopupWindow(this.contentView, -1, -2);

        this.listView = this.contentView.findViewById(R.id.list_view);
        // The adapter is bound to the field this.labels, not to the labels argument; the
        // argument's items are copied into the field further down.
        this.adapter = new FilterAdapter(activity, this.labels);
        this.adapter.setOnDataChangedListener(adapterCallback);
        this.listView.setAdapter(adapter);

        this.resetButton = this.contentView.findViewById(R.id.btn_reset);
        this.confirmButton = this.contentView.findViewById(R.id.btn_positive);

        // A non-null background, together with outside-touchable and focusable, lets taps outside
        // the window and the back key dismiss it.
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setFocusable(true);
        this.popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // Every dismissal, including outside taps and confirm, passes through dismiss(). By then
        // the window is no longer showing, so that call reaches listener.onDismiss().
        this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismiss();
            }
        });
        // Here contentView is the method parameter, used as the anchor, while this.contentView is
        // the inflated popup content.
        PopupAnchorHelper.show(activity, contentView, popupWindow);

        confirmButton.setOnClickListener(clickListener);
        resetButton.setOnClickListener(clickListener);

        // An empty list means no labels exist yet, so courses are loaded and the labels are built
        // later in onLoaded. Otherwise the caller's labels replace the current ones directly.
        if (labels.isEmpty()) {
            registerResourceListener();
        } else {
            if (!this.labels.isEmpty()) {
                this.labels.clear();
            }
            this.labels.addAll(labels);
        }
    }

    /**
     * Works in two steps. If the window is showing, it is dismissed, which fires the
     * OnDismissListener and calls this method again. The second call finds the window hidden and
     * notifies the callback, so onDismiss runs once per dismissal. Without a window, it notifies
     * at once.
     */
    public void dismiss() {

        if (null != popupWindow && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            if (null != listener) {
                listener.onDismiss();
            }
        }
    }

    private void registerResourceListener() {

        // Loading starts before the listener is added. onLoaded ignores its argument and reads the
        // manager's flat resource list instead.
        MyCourseManager.getInstance().loadCourses(this.activity);

        if (null == this.resourceListener) {
            this.resourceListener = new MyCourseManager.ResourcesLoadListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onLoaded(List<Resource> resourceList) {
                    updateCoursesFromResources(MyCourseManager.getInstance().getFlatResources());
                    rebuildFilterLabels();
                }

            };
        }

        MyCourseManager.getInstance().addStartListener(resourceListener);
    }

    /**
     * Cleared first so that a repeated load does not duplicate courses; resources whose contents
     * are not a Course are skipped.
     */
    private void updateCoursesFromResources(List<Resource> list) {

        courses.clear();
        for (Resource resource : list) {
            Object contents = resource.getContents();
            if (contents instanceof Course) {
                Course course = (Course) contents;
                courses.add(course);
            }
        }
    }

    /**
     * Example: 14 courses exceed 13, so the list becomes the all item, the first 11 courses and a
     * more item, 13 entries in total. With exactly 13 courses, it is the all item plus all 13
     * courses.
     */
    private void rebuildFilterLabels() {

        List<FilterItemBean> filterItemList = buildCourseFilterItems();

        filterItems.clear();
        filterItems.add(createAllFilterItem());
        if (filterItemList.size() > 13) {
            filterItems.addAll(filterItemList.subList(0, 11));
            filterItems.add(createMoreFilterItem());
        } else {
            filterItems.addAll(filterItemList);
        }

        // missionLabel is created only once and keeps a reference to filterItems; clearFilters
        // sets it to null to force a fresh label.
        if (missionLabel == null) {
            missionLabel = new FilterLabelBean();
            missionLabel.setName(activity.getResources().getString(R.string.mission_course_label));
            missionLabel.setFold(false);
            missionLabel.setType(1);
            missionLabel.setFilterList(filterItems);
        }

        // The grade and category labels are recreated on every rebuild, so their selections reset.
        // The final order is grade, category, mission.
        categoryLabel = labelFactory.createCategoryLabel(activity);
        gradeLabel = labelFactory.createGradeLabel(activity);

        if (!labels.isEmpty()) {
            labels.clear();
        }

        labels.add(gradeLabel);
        labels.add(categoryLabel);
        labels.add(missionLabel);

        adapter.notifyDataSetChanged();
    }

    private FilterItemBean createAllFilterItem() {
        FilterItemBean allFilterItem = new FilterItemBean();
        allFilterItem.setName(activity.getResources().getString(R.string.mission_lib_task_all));
        allFilterItem.setChecked(false);
        allFilterItem.setCourseId("-1");
        allFilterItem.setFilterType(1);
        return allFilterItem;
    }

    private FilterItemBean createMoreFilterItem() {
        FilterItemBean filterItem = new FilterItemBean();
        filterItem.setName(activity.getResources().getString(com.fanzhou.R.string.more));
        filterItem.setChecked(false);
        filterItem.setCourseId("-2");
        filterItem.setFilterType(4);
        return filterItem;
    }

    /**
     * Replaces the mission label's items with the plain course list, without the all or more items
     * and without the 11-course cap, then redraws. Does nothing until a rebuild has created
     * missionLabel.
     */
    public FilterAdapter.OnDataChangedListener adapterCallback = new FilterAdapter.OnDataChangedListener() {
        @Override
        public void onDataChanged() {
            if (missionLabel == null) {
                return;
            }

            List<FilterItemBean> filterItemList = new ArrayList<>();
            filterItemList.addAll(buildCourseFilterItems());

            missionLabel.setFilterList(filterItemList);
            adapter.notifyDataSetChanged();

        }
    };

    @NonNull
    private List<FilterItemBean> buildCourseFilterItems() {
        List<FilterItemBean> courseFilterItems = new ArrayList<>();
        for (Course course : this.courses) {
            FilterItemBean newCourse = new FilterItemBean();
            newCourse.setFilterType(1);
            newCourse.setCourseId(course.id);
            newCourse.setName(course.name);

            // the currently selected course goes first
            if (StringUtils3.isEqual(selectedCourseId, course.id)) {
                newCourse.setChecked(true);
                courseFilterItems.add(0, newCourse);
            } else {
                newCourse.setChecked(false);
                courseFilterItems.add(newCourse);
            }
        }
        return courseFilterItems;
    }


    /**
     * Does nothing while no labels are shown. Otherwise everything is rebuilt from the loaded
     * courses, so the selected course comes back checked.
     */
    private void clearFilters() {
        if (labels.isEmpty()) {
            return;
        }
        labels.clear();
        filterItems.clear();
        missionLabel = null;
        rebuildFilterLabels();
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_reset:
                    clearFilters();
                    break;
                case R.id.btn_positive:
                    // The shared labels list itself is passed, not a copy. Dismissing afterwards
                    // leads to onDismiss through the dismiss listener.
                    listener.onFilterSelected(labels);
                    popupWindow.dismiss();
                    break;
            }
        }
    };


    public void setListener(FilterCallback listener) {
        this.listener = listener;
    }

    public interface FilterCallback {

        void onFilterSelected(List<FilterLabelBean> labels);

        void onDismiss();
    }
}
