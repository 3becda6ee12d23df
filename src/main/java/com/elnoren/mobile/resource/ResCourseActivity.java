/*
 * Hosts a two-page course screen: a course list fragment and a web page of the phone course URL,
 * held in a ViewPager with swiping turned off so that only the radio tabs switch pages. While the
 * left tab is shown, the right button opens a popup offering course creation (only when
 * createPermission is 1) and course sorting. onCreate must run initViews before initFragments,
 * which uses the pager. Back presses go to the course list while it can go back.
 */
package com.elnoren.mobile.resource;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.widget.ForbidenScrollViewPager;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

import app.misavio.settings.ApiUrls;
import app.lifecycle.BaseActivity;
import app.api.ApiUrls2;
import app.clazz.manage.CourseListFragment;
import app.net.http2.StringUtils3;
import app.common.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

public class ResCourseActivity extends BaseActivity implements View.OnClickListener {

    public RadioButton leftTab;
    public RadioButton rightTab;
    public ForbidenScrollViewPager viewPager;
    /**
     * Page list read by FragmentsAdapter: index 0 is the course list and index 1 the web page,
     * matching the indexes used by the tab handler.
     */
    public List<Fragment> fragments = new ArrayList<>();
    public CourseListFragment courseFragment;
    public WebAppViewerFragment webFragment;
    public WebViewerParams params;
    public Button leftButton;
    public Button rightButton;
    public RadioGroup tabGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_market);
        initViews();
        initFragments();
        initListener();
    }

    private void initFragments() {
        courseFragment = CourseListFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putInt("toolBar", 2);
        bundle.putInt("mode", 26928);
        courseFragment.setArguments(bundle);
        params = new WebViewerParams();
        String url = ApiUrls2.phoneCoursesUrl();
        params.setUrl(url);
        params.setToolbarType(2);
        params.setIsOffline(2);
        params.setLoadType(0);
        webFragment = WebAppViewerFragment.newInstance(params);
        fragments.add(courseFragment);
        fragments.add(webFragment);
        viewPager.setCurrentItem(0, false);
        viewPager.setForbidenScroll(true);
        viewPager.setAdapter(new FragmentsAdapter(getSupportFragmentManager()));
    }

    private void initViews() {
        tabGroup = findViewById(R.id.rgContainer);
        leftTab = findViewById(R.id.rbtnLeft);
        rightTab = findViewById(R.id.rbtnRight);
        viewPager = findViewById(R.id.viewpager);

        leftButton = findViewById(R.id.btnLeft);
        rightButton = findViewById(R.id.btnRight);
        // The right button shows an add icon and starts visible, matching page 0 selected in
        // initFragments.
        rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_group_add, 0, 0, 0);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        rightButton.setVisibility(View.VISIBLE);
    }

    /**
     * Defaults to 1, so the create entry is offered until the course list pushes another value.
     */
    private int createPermission = 1;

    private void openCreateCourse() {
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(2);
        params.setUrl(ApiUrls.courseFactorsUrl());
        params.setTitle("新建课程");
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /** The server's createcourse flag (1: may create a course), pushed by the course list. */
    public void setCreatePermission(int createPermission) {
        this.createPermission = createPermission;
    }

    /**
     * Entries are built fresh on each open, so a permission change shows up next time. The click
     * handler matches entries by comparing their text with the same string resources.
     */
    private void showAddMenu() {
        List<String> items = new ArrayList<>();
        if (createPermission == 1) {
            items.add(getString(R.string.create_course));
        }
        items.add(getString(R.string.sort_resource));
        final PopupMenu popupMenu = new PopupMenu();
        popupMenu.init(this, items);
        popupMenu.show(rightButton, Gravity.TOP | Gravity.RIGHT);
        popupMenu.setItemListener(new PopupMenu.ActionSheetItemListener() {
            @Override
            public void onItemClick(String text) {
                popupMenu.dismiss();
                if (StringUtils3.isEqual(text, getString(R.string.create_course))) {
                    openCreateCourse();
                } else if (StringUtils3.isEqual(text, getString(R.string.sort_resource))) {
                    startCourseListEditor();
                }
            }
        });
    }

    private void initListener() {
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any tab other than the left one shows the web page and hides the right button.
                int selectedId = group.getCheckedRadioButtonId();
                if (selectedId == R.id.rbtnLeft) {
                    viewPager.setCurrentItem(0, false);
                    rightButton.setVisibility(View.VISIBLE);
                } else {
                    viewPager.setCurrentItem(1, false);
                    rightButton.setVisibility(View.GONE);
                }

            }
        });
    }

    @Override
    public void onBackPressed() {
        // The course list handles back first, while it reports canGoBack; otherwise the activity
        // closes.
        if (courseFragment != null && courseFragment.canGoBack()) {
            courseFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Serves the pages from the fragments list by index, so that list must be filled before this
     * adapter is set on the pager.
     */
    public class FragmentsAdapter extends FragmentPagerAdapter {

        public FragmentsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The left button acts as back, including the course list's own back handling.
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.btnRight:
                showAddMenu();
                break;
            default:
                break;
        }
    }

    private void startCourseListEditor() {
        startActivity(new Intent(this, CourseListEditorActivity.class));
    }
}
