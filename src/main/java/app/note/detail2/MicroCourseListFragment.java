/*
 * Lists the user's micro courses page by page. A tap either opens a course in a web viewer or, in
 * choice mode, toggles it into a selection that is returned to the caller as attachments. Fragment
 * arguments supply choice mode, the fixed courses that cannot be toggled, and the courses already
 * selected. Paging runs through currentPage: buildUrl requests it, onItemsLoaded advances it, and
 * setKeyword resets it to 1. The search bar opens a separate search screen with the same selection
 * state. A confirmed result from that screen is passed back unchanged to this fragment's caller.
 */
package app.note.detail2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.MicroCourse;
import com.elnoren.mobile.note.ui.MyClassListSearchActivity;
import com.elnoren.mobile.note.widget.MyClassListItem;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.fanzhou.widget.SwipeListView;

import app.api.ApiUrls2;
import app.base2.BaseResultListFragment;
import app.net.http2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

public class MicroCourseListFragment extends BaseResultListFragment implements View.OnClickListener {

    /**
     * 1 << 8 is 256. The search screen is started with this code, and onActivityResult compares
     * against it.
     */
    public static int requestCode = 1 << 8;
    public static int getRequestCode(){
        return requestCode;
    }
    /**
     * Read from the "choiceModel" argument; false means taps open courses instead of selecting
     * them.
     */
    public boolean choiceMode;
    /** Page of the class list that the next request asks for (1-based). */
    public int currentPage = 1;
    /**
     * Courses toggled by the user, compared by URL; each becomes one attachment on confirm.
     */
    public ArrayList<MicroCourse> selectedCourses = new ArrayList<>();
    /**
     * Courses whose URL matches one of these cannot be toggled in choice mode.
     */
    public ArrayList<MicroCourse> fixedCourses = new ArrayList<>();

    @Override
    public BaseAdapter createAdapter() {
        // The fragment's selectedCourses go in as the adapter's checked courses, and its
        // fixedCourses as the adapter's selected courses.
        MicroCourseAdapter adapter = new MicroCourseAdapter(activity, items);
        adapter.setChoiceMode(choiceMode);
        adapter.setCheckedCourses(selectedCourses);
        adapter.setSelectedCourses(fixedCourses);
        return adapter;
    }

    /** A page came in: the next request asks for the one after it. */
    @Override
    public void onItemsLoaded(List items) {
        super.onItemsLoaded(items);
        currentPage++;
    }

    @Override
    public Class getItemClass() {
        return MicroCourse.class;
    }

    /**
     * Wraps each selected course in an attachment of type 41 under "attachmentList" and finishes
     * the host with RESULT_OK; an empty selection returns an empty list.
     */
    public void confirmSelection() {
        Intent intent = new Intent();
        ArrayList<Attachment> attachments = new ArrayList<>();
        for (MicroCourse microCourse : selectedCourses) {
            Attachment attachment = new Attachment();
            attachment.setAtt_micro_course(microCourse);
            attachment.setAttachmentType(41);
            attachments.add(attachment);
        }
        intent.putParcelableArrayListExtra("attachmentList", attachments);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        titleBar.titleView.setText(R.string.my_microcourse);
        Bundle arg = getArguments();
        // A missing argument key yields null for that list, which replaces the empty default;
        // refreshSelectedCount guards against a null selection.
        if (arg != null) {
            choiceMode = arg.getBoolean("choiceModel", false);
            fixedCourses = arg.getParcelableArrayList("mSelectedFixedItemList");
            selectedCourses = arg.getParcelableArrayList("selectedItems");
        }

        super.onActivityCreated(savedInstanceState);
        if (choiceMode) {
            titleBar.rightButton.setVisibility(View.VISIBLE);
            titleBar.rightButton.setOnClickListener(this);
            this.refreshSelectedCount();

        } else {
            titleBar.rightButton.setVisibility(View.GONE);
        }

        // With no keyword the fragment shows its title bar and adds a search bar; with a keyword
        // set it hides the title bar.
        if (keyword == null) {
            titleBar.setVisibility(View.VISIBLE);
            addSearchBar();
            searchBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands the search screen the current mode, fixed courses, selection and
                    // selection count so it can continue the same selection.
                    Intent intent = new Intent(getHostActivity(MicroCourseListFragment.this), MyClassListSearchActivity.class);
                    intent.putExtra("choiceModel", isChoiceMode(MicroCourseListFragment.this));
                    intent.putParcelableArrayListExtra("mSelectedFixedItemList", getFixedCourses(MicroCourseListFragment.this));
                    intent.putParcelableArrayListExtra("selectedItems", getSelectedCourses(MicroCourseListFragment.this));
                    intent.putExtra("selCount",  getSelectedCourses(MicroCourseListFragment.this).size());
                    // Started from the fragment, so the result comes back to this fragment's
                    // onActivityResult.
                    startActivityForResult(intent, getRequestCode());
                }
            });
        } else {
            titleBar.setVisibility(View.GONE);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                MicroCourse course = (MicroCourse) getListView(MicroCourseListFragment.this).getItemAtPosition(position);
                if (isChoiceMode(MicroCourseListFragment.this)) {
                    // In choice mode a tap on a course whose URL matches a fixed course is
                    // ignored. Outside choice mode the fixed list is not checked.
                    if (getFixedCourses(MicroCourseListFragment.this) != null && getFixedCourses(MicroCourseListFragment.this).size() > 0) {
                        for (int i = 0; i < getFixedCourses(MicroCourseListFragment.this).size(); i++) {
                            if (StringUtils3.isEqual(((MicroCourse) getFixedCourses(MicroCourseListFragment.this).get(i)).getUrl(), course.getUrl()))
                                return;
                        }
                    }
                }
                // The cast requires every row view to be a MyClassListItem.
                MyClassListItem myClassListItem = (MyClassListItem) view;
                handleItemClick(MicroCourseListFragment.this, course, myClassListItem);
            }
        });
        noDataTipView.setTipText("暂无速课");
    }

    public static FragmentActivity getHostActivity(MicroCourseListFragment microCourseListFragment) {
        return microCourseListFragment.activity;
    }

    public static boolean isChoiceMode(MicroCourseListFragment microCourseListFragment) {
        return microCourseListFragment.choiceMode;
    }

    public static ArrayList getFixedCourses(MicroCourseListFragment microCourseListFragment) {
        return microCourseListFragment.fixedCourses;
    }

    public static ArrayList getSelectedCourses(MicroCourseListFragment microCourseListFragment) {
        return microCourseListFragment.selectedCourses;
    }

    public static SwipeListView getListView(MicroCourseListFragment microCourseListFragment) {
        return microCourseListFragment.listView;
    }

    /** Shows the number of chosen courses on the confirm button. */
    private void setSelectedCount(Button button, int count) {
        // For example, count 3 gives the confirm label followed by "(3)" and enables the button;
        // count 0 shows the plain label and disables it.
        button.setText(getString(R.string.sure) + (count > 0 ? "(" + count + ")" : ""));
        button.setEnabled(count > 0);
    }

    /**
     * Only choice mode shows the button, so the count is applied only then.
     */
    private void refreshSelectedCount() {
        if (selectedCourses != null) {
            int count = selectedCourses.size();
            if (choiceMode) {
                setSelectedCount(titleBar.rightButton, count);
            }
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // Only a RESULT_OK with data from the search screen is forwarded, and this screen closes
        // with the same intent.
        if (reqCode == requestCode && resultCode == activity.RESULT_OK && data != null) {
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Builds the same attachment list as confirmSelection when the title bar's right button is
        // pressed.
        if (v == titleBar.rightButton) {
            Intent intent = new Intent();
            ArrayList<Attachment> attachments = new ArrayList<>();
            for (MicroCourse microCourse : selectedCourses) {
                Attachment attachment = new Attachment();
                attachment.setAtt_micro_course(microCourse);
                attachment.setAttachmentType(41);
                attachments.add(attachment);
            }
            intent.putParcelableArrayListExtra("attachmentList", attachments);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    @Override
    public String buildUrl(String query, int page) {
        // Page size is 20; the page comes from currentPage and the query from the keyword typed, not the parameters.
        return ApiUrls2.myClassListUrl(activity, keyword, 20, currentPage);
    }

    @Override
    public void setKeyword(String query) {
        // Clears loaded rows and resets paging before the base class applies the query, so a new
        // search starts at page 1 with no rows from the old one.
        items.clear();
        currentPage = 1;
        super.setKeyword(query);
    }

    /**
     * Static bridge that lets the anonymous listeners reach the private toggle method.
     */
    public static void handleItemClick(MicroCourseListFragment microCourseListFragment, MicroCourse course, MyClassListItem myClassListItem){
        microCourseListFragment.toggleCourseSelection(course, myClassListItem);
    }

    private void openCourse(MicroCourse course) {
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("url", course.getUrl());
        intent.putExtra("title", course.getTitle());
        intent.putExtra("useClientTool", 1);
        activity.startActivity(intent);
    }

    private void toggleCourseSelection(MicroCourse course, MyClassListItem myClassListItem) {
        if (choiceMode) {
            // The row's check box decides the direction. Unchecking removes the first course with
            // an equal URL. Checking appends without testing for duplicates.
            if (myClassListItem.checkBox.isChecked()) {
                myClassListItem.checkBox.setChecked(false);
                for (int i = 0; i < selectedCourses.size(); i++) {
                    MicroCourse mcourse = selectedCourses.get(i);
                    if (StringUtils3.isEqual(course.getUrl(), mcourse.getUrl())) {
                        selectedCourses.remove(i);
                        break;
                    }
                }
            } else {
                myClassListItem.checkBox.setChecked(true);
                selectedCourses.add(course);
            }
            refreshSelectedCount();
        } else {
            // A null course is ignored only outside choice mode, where it would otherwise be
            // opened.
            if (course == null)
                return;
            openCourse(course);
        }
    }
}
