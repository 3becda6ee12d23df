/*
 * Hosts two fragments in a pager that only changes tabs through code: a group list at position 0
 * and a web app viewer at position 1, which is built from the "webViewerParams" Parcelable extra
 * and shown first. A radio group switches between them; choosing the list tab shows the right
 * button and asks GroupManager to init groups. The right button opens a popup menu whose entries
 * depend on the list fragment's current folder, and each entry starts an editor, creator or
 * category screen. Results for request codes 0 and 1 make GroupManager reload groups in REFRESH
 * mode.
 */
package com.elnoren.mobile.group;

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
import com.elnoren.mobile.group.branch.GroupFolderEditorActivity;
import com.elnoren.mobile.group.branch.GroupId;
import com.elnoren.mobile.group.branch.GroupListFragment;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.group.ui.CreateNewGroupActivity;
import com.elnoren.mobile.group.ui.NoScrollViewPager;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

import app.lifecycle.BaseActivity;
import app.webapp.viewer.WebAppGroupFragment;
import topic.body.GroupCategoryFragment;
import app.group.select.GroupEditorLauncher;
import app.group.select.GroupNavigator;
import app.net.http2.StringUtils3;
import app.core.AppConfig;
import app.common.widget.PopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GroupInSupermaketActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tab indices are positions in fragments, so they must match the order in which initViewPager
     * adds the list and web fragments.
     */
    public static final int TAB_LIST     = 0;
    public static final int TAB_WEB      = 1;

    public RadioGroup tabGroup;
    public RadioButton leftRadio;
    public RadioButton rightRadio;
    public Button leftButton;
    public Button rightButton;
    public NoScrollViewPager viewPager;

    public WebViewerParams viewerParams;

    /**
     * The adapter reads this list by position and size, so its order defines which tab each index
     * shows.
     */
    public List<Fragment> fragments = new ArrayList<>();
    public GroupListFragment groupListFragment;
    public WebAppViewerFragment webAppFragment;

    /**
     * Set again from the list fragment's current folder each time the menu, edit or create path
     * runs.
     */
    public Group currentGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.groupsupermaket_activity);

        Bundle bundle = getIntent().getExtras();
        viewerParams = bundle.getParcelable("webViewerParams");
        // Without params the method returns before any view is bound, so viewPager stays null;
        // onBackPressed checks for that and falls through to the default back handling.
        if (viewerParams == null) {
            return;
        }
        initViews();
        initViewPager();
        initListener();

        // The call inside initViewPager runs before the adapter is attached and so cannot select a
        // page; this call, made after the adapter is set, is what opens the web tab.
        viewPager.setCurrentItem(TAB_WEB, false);
    }

    private void initViews() {
        tabGroup = findViewById(R.id.rgContainer);
        leftRadio = findViewById(R.id.rbtnLeft);
        rightRadio = findViewById(R.id.rbtnRight);
        viewPager = findViewById(R.id.viewpager);

        leftButton = findViewById(R.id.btnLeft);
        rightButton = findViewById(R.id.btnRight);

        rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        // Made visible here, but initViewPager hides it again, so it starts hidden on the web tab
        // and only the list tab shows it.
        rightButton.setVisibility(View.VISIBLE);
    }

    private void initViewPager() {
        Bundle bundle = new Bundle();
        // The toolbar style goes to the fragment as the enum's ordinal, stored as an int under
        // "toolbarStyle".
        bundle.putInt("toolbarStyle", GroupListFragment.ToolbarStyle.HIDE.ordinal());
        groupListFragment = GroupListFragment.newInstance(bundle);

        // Both setters run before newInstance, so the web fragment is built from params that
        // already hold these values.
        viewerParams.setIsOffline(2);
        viewerParams.setLoadType(0);
        webAppFragment = WebAppGroupFragment.newInstance(viewerParams);

        fragments.add(groupListFragment);
        fragments.add(webAppFragment);

        viewPager.setCurrentItem(TAB_WEB, false);
        rightButton.setVisibility(View.GONE);
        viewPager.setNoScroll(true);
        // The pager gets its adapter only after both fragments are in the list, so getCount
        // returns 2 on the first layout.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
    }

    /**
     * Serves the activity's fragments list directly: getItem returns the fragment at that index
     * and getCount returns the list size.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    private void initListener() {
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // The group's checked id is read instead of the checkedId argument; any id other
                // than rbtnLeft selects the web tab and hides the right button.
                if (radioGroup.getCheckedRadioButtonId() == R.id.rbtnLeft) {
                    viewPager.setCurrentItem(TAB_LIST, false);
                    rightButton.setVisibility(View.VISIBLE);

                    // Groups are initialised on every switch to the list tab, not once.
                    GroupManager.getInstance(GroupInSupermaketActivity.this).initGroups(GroupInSupermaketActivity.this);
                } else {
                    viewPager.setCurrentItem(TAB_WEB, false);
                    rightButton.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 0 refreshes only when the returned "result" bundle has "changed" set to true; code
        // 1, used by the new-folder menu entry, refreshes on any RESULT_OK.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Bundle bundle = data.getBundleExtra("result");
                    if (bundle != null && bundle.getBoolean("changed")) {
                        GroupManager.getInstance(this)
                                .loadGroups(GroupInSupermaketActivity.this, GroupManager.LoadMode.REFRESH);
                    }
                }
            }
        } else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                GroupManager.getInstance(this).loadGroups(this, GroupManager.LoadMode.REFRESH);
            }
        }
    }

    /**
     * 重写返回按钮，获取Fragment，传送点击事件
     */
    @Override
    public void onBackPressed() {
        // On the list tab the fragment gets the press first; the activity handles it only when the
        // fragment returns false. Any other tab, or a null pager, goes straight to the default
        // handling.
        if (viewPager != null && viewPager.getCurrentItem() == 0) {
            if (groupListFragment != null) {
                if (!groupListFragment.onBackPressed()) {
                    super.onBackPressed();
                }
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The left button reuses onBackPressed, so it follows the same delegation to the list
        // fragment.
        if (id == R.id.btnLeft) {
            onBackPressed();
        } else if (id == R.id.btnRight){
            showMoreMenu(v);
        }
    }

    private void openEditGroup(int page) {
        currentGroup = groupListFragment.getCurrentFolder();
        // With no current folder there is nothing to edit, so no editor is launched.
        if (currentGroup == null) return;

        // The editor receives a GroupId copied field by field from the current folder: id, bbsid,
        // folder flag and folder id.
        GroupId groupId = new GroupId();
        groupId.setId(currentGroup.getId());
        groupId.setBbsId(currentGroup.getBbsid());
        groupId.setIsFolder(currentGroup.getIsFolder());
        groupId.setFolderId(currentGroup.getFolderId());
        GroupEditorLauncher.startEditFolder(this,
                groupId, page, 0);
    }

    private void openCreateGroup() {
        Intent intent = new Intent(this, CreateNewGroupActivity.class);
        currentGroup = groupListFragment.getCurrentFolder();
        // "0" is sent as the folder id when the list fragment has no current folder.
        intent.putExtra("folderid", (currentGroup == null ? "0" : currentGroup.getId()));
        startActivity(intent);
    }

    private void openJoinGroupPage() {
        // A fixed category, named "小组" with ispublic 0, is put as a Serializable in a nested
        // "data" bundle, and the fragment class name goes under "class" for the container
        // activity.
        GroupCate cate = new GroupCate();
        cate.setCateName("小组");
        cate.setIspublic(0);
        Intent intent = new Intent(this, ContainerFragmentActivity.class);
        intent.putExtra("class", GroupCategoryFragment.class.getName());
        Bundle data = new Bundle();
        data.putSerializable("cate", cate);
        data.putBoolean("isShowTopBar", true);
        intent.putExtra("data", data);
        startActivity(intent);
    }

    private void showMoreMenu(View window) {
        List<String> menuList = new ArrayList<>();
        currentGroup = groupListFragment.getCurrentFolder();
        if (currentGroup != null) {
            // A parsed id of 0 picks the menu_group_list entries; a non-zero id, or no current
            // folder, picks menu_groupfolder_list.
            long id = GroupNavigator.parseGroupId(currentGroup);
            if (id == 0) {
                menuList.addAll(Arrays.asList(getResources().getStringArray(R.array.menu_group_list)));
            } else {
                menuList.addAll(Arrays.asList(getResources().getStringArray(R.array.menu_groupfolder_list)));
            }
        } else {
            menuList.addAll(Arrays.asList(getResources().getStringArray(R.array.menu_groupfolder_list)));
        }
        
        if (!AppConfig.enableCreateGroup) {
            // Entries are matched by their text, so only the first item equal to the new-group
            // string is removed when group creation is disabled.
            menuList.remove(getString(R.string.menu_group_list_new_group));
        }

        PopupMenu menu = new PopupMenu();

        menu.setup(this, menuList);
        menu.show(window, Gravity.TOP | Gravity.RIGHT);
        // The listener is attached after show; clicks still reach it because they can only arrive
        // once the menu is on screen.
        menu.setOnItemClickListener(new PopupMenu.ActionSheetItemListener() {

            @Override
            public void onItemClick(String itemData) {
                // Items are matched against display strings, so the labels in the string arrays
                // must equal these resources exactly; an item that matches none of them only
                // dismisses the menu.
                menu.dismiss();

                if (StringUtils3.isEqual(itemData, getString(R.string.menu_group_list_new_folder))) {
                    Intent intent = GroupFolderEditorActivity.createIntent(GroupInSupermaketActivity.this, null);
                    // Request code 1 makes onActivityResult reload groups whenever the folder
                    // editor returns RESULT_OK.
                    startActivityForResult(intent, 1);
                } else if (StringUtils3.isEqual(itemData, getString(R.string.menu_group_list_new_group))) {
                    createNewGroup(GroupInSupermaketActivity.this);
                } else if (StringUtils3.isEqual(itemData, getString(R.string.menu_group_list_join))) {
                    joinGroup(GroupInSupermaketActivity.this);
                } else if (StringUtils3.isEqual(itemData, getString(R.string.menu_group_list_edit))) {
                    startEditGroup(GroupInSupermaketActivity.this, 0);
                }
            }
        });
    }

    /**
     * These static helpers forward to the instance's private methods, so the menu listener, or
     * code outside the class, can call them with an explicit activity.
     */
    public static void startEditGroup(GroupInSupermaketActivity groupInSupermaketActivity, int page) {
        groupInSupermaketActivity.openEditGroup(page);
    }

    public static void createNewGroup(GroupInSupermaketActivity groupInSupermaketActivity) {
        groupInSupermaketActivity.openCreateGroup();
    }

    public static void joinGroup(GroupInSupermaketActivity groupInSupermaketActivity) {
        groupInSupermaketActivity.openJoinGroupPage();
    }

    /**
     * Returns the live list as a raw List, so callers see and can change the same fragments the
     * adapter serves.
     */
    public static List getFragments(GroupInSupermaketActivity groupInSupermaketActivity) {
        return groupInSupermaketActivity.fragments;
    }

    public static Button getRightButton(GroupInSupermaketActivity groupInSupermaketActivity) {
        return groupInSupermaketActivity.rightButton;
    }

    public static NoScrollViewPager getViewPager(GroupInSupermaketActivity groupInSupermaketActivity) {
        return groupInSupermaketActivity.viewPager;
    }

}
