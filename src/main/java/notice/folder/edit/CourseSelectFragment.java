/*
 * Shows the locally cached courses so the user can open one course's classes and pick receivers
 * from them. The current selections arrive in the fragment arguments as selectedItems and
 * selectedClazzItems. Tapping a course hands them on to SelClazzReceiverActivity, and a RESULT_OK
 * from that screen is passed on unchanged as this activity's result before it finishes. The right
 * button instead returns the selections as they are held here. hostActivity is set in onAttach,
 * which runs before onViewCreated reads the course cache through it.
 */
package notice.folder.edit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.misavio.ui.SelClazzReceiverActivity;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.widget.PullToRefreshAndLoadListView;

import app.base2.Codes;
import app.base.BaseFragment;
import app.video.upload.ClassCourseCache;

import java.util.ArrayList;

public class CourseSelectFragment extends BaseFragment implements View.OnClickListener, CourseAdapter.OnCourseClickListener {

    public static final int REQUEST_SELECT_COURSE = 10;
    /**
     * Request code that onActivityResult matches to recognise the class picker's reply.
     */
    public static final int REQUEST_SELECT_CLAZZ = 11;

    public TextView titleView;
    public PullToRefreshAndLoadListView listView;
    public View waitView;
    public ImageView loadImage;
    public Button leftButton;
    public Button rightButton;
    public CourseAdapter adapter;
    /**
     * Both lists start empty and are replaced only by non-null arguments, so the later puts into
     * intents and bundles never receive null.
     */
    public ArrayList<ContactPersonInfo> selectedItems = new ArrayList<>();
    public ArrayList<Clazz> selectedClazzItems = new ArrayList<>();

    /**
     * Read from the Codes.EXTRA_FROM argument, and 0 when that key is absent.
     */
    public int selectType;

    /**
     * Passed on unchanged to the class picker, and 0 when the argument is absent.
     */
    public int showCheckAll = 0;

    public Activity hostActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sel_mycourseist, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment must be created with an argument bundle, because b is dereferenced right
        // away.
        Bundle b = getArguments();
        ArrayList<ContactPersonInfo> selectedItems = b.getParcelableArrayList("selectedItems");
        ArrayList<Clazz> selectedClazzItems = b.getParcelableArrayList("selectedClazzItems");
        showCheckAll = b.getInt("showCheckAll", 0);
        selectType = b.getInt(Codes.EXTRA_FROM);
        if (selectedItems != null) {
            this.selectedItems = selectedItems;
        }
        if (selectedClazzItems != null) {
            this.selectedClazzItems = selectedClazzItems;
        }

        initViews(view);

        // Rows come only from ClassCourseCache and there is no network load, which is why
        // initViews turns off pull-to-refresh and hides the wait view.
        adapter = new CourseAdapter(ClassCourseCache.getInstance(hostActivity).getAllCourses());
        adapter.setListener(this);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
    }

    private void initViews(View view) {
        titleView = view.findViewById(R.id.tvTitle);
        titleView.setText("课程");

        listView = (PullToRefreshAndLoadListView) view.findViewById(R.id.listView);
        listView.setRefreshEnable(false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The item is read through the list view's own adapter rather than the
                // CourseAdapter directly. openClazzList ignores a null result.
                Course course = (Course) adapterView.getItemAtPosition(position);
                openClazzList(course);
            }
        });

        waitView = view.findViewById(R.id.pbWait);
        waitView.setVisibility(View.GONE);
        loadImage = view.findViewById(R.id.ivLoad);
        loadImage.setOnClickListener(this);

        leftButton = view.findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        rightButton = view.findViewById(R.id.btnRight);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The left button acts as back and returns no result. The right button confirms the
        // current selections as the activity result.
        if (view == leftButton) {
            getActivity().onBackPressed();
        } else if (view == rightButton) {
            Intent intent = new Intent();
            // The class list goes in through the Serializable overload of putExtra, while
            // receivers go in as a Parcelable list, so a reader must use the matching getter for
            // each.
            intent.putExtra("selectedClazzItems", selectedClazzItems);
            intent.putParcelableArrayListExtra("selectedItems", selectedItems);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    @Override
    public void onCourseClick(Course course) {
        // A course click only redraws the rows.
        adapter.notifyDataSetChanged();
    }

    private void openClazzList(Course course) {
        if (course == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), SelClazzReceiverActivity.class);
        // Reuses the fragment's own argument bundle, so courseId and the current selections are
        // written back into the arguments. The class picker also receives every original argument,
        // such as the EXTRA_FROM value and the courseId of the last tapped course.
        Bundle b = getArguments();
        b.putString("courseId", course.id);
        b.putParcelableArrayList("selectedItems", selectedItems);
        b.putSerializable("selectedClazzItems", selectedClazzItems);
        b.putInt("showCheckAll", showCheckAll);
        intent.putExtras(b);
        startActivityForResult(intent, REQUEST_SELECT_CLAZZ);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the class picker closes this screen. A cancel keeps it open with its
        // previous selections.
        if (requestCode == REQUEST_SELECT_CLAZZ && resultCode == Activity.RESULT_OK) {
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

}
