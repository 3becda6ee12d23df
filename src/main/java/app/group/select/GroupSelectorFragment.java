/*
 * Shows a folder tree of groups in a list, lets the user check groups, and hands the checked
 * groups, plus any topics and topic folders returned by a child screen, to the callback held by
 * GroupSelectorHelper. onCreateView reads the arguments and loads groups through GroupManager.
 * switchFolder and openFolder then copy one folder's children into currentGroups, the list the
 * adapter draws. Checks flow through the adapter callback into checkedGroups, and updateDoneButton
 * refreshes the count. Opening search hands checkedGroups to the helper and starts a screen with
 * from = 1, and an instance created that way runs in search mode. Confirming goes through
 * finishSelection, which branches on from.
 */
package app.group.select;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.branch.GroupSelectorSearchActivity;
import com.elnoren.mobile.group.branch.TopicRootListFragment;
import com.elnoren.mobile.group.forward.FowordTopicFolderListActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;

import app.cache.queue.LinkedQueue;
import app.cache.queue.ParcelableQueue;
import app.core.mobile.search.SearchHistory;
import search.dao.SearchHistoryDao;
import app.forward.ForwardBuilder;
import app.group.GroupResourceSelector;
import app.group.event.ForwardCompleteEvent;
import app.lifecycle.FragmentLauncher;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.base.BaseFragment;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GroupSelectorFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Passed to the adapter's constructor; openFolder and startSearch clear and refill this same
     * list rather than assigning a new one.
     */
    public     List<Group>                          currentGroups    = new ArrayList<>();
    public     GroupSelectorAdapter                 adapter;
    public     ListView                             listView;
    public     Button                               leftButton;
    public     TextView                             titleView;
    public     Button                               rightButton;
    /**
     * Read from the arguments with Integer.MAX_VALUE as the default, but stays 0 when there are no
     * arguments at all, and then every attempt to check a new group is refused.
     */
    public     int                                  maxSelectCount;
    public     View                                 loadingView;
    /**
     * 0 is multi-select with a counting done button; 1 checks the tapped group and confirms at
     * once, with the done button hidden.
     */
    public     int                                  selectMode       = 0;
    public     Activity                             activity;
    public     OnSelectionChangedListener           selectionListener;
    /**
     * Replaced from the REQUEST_CODE_SELECT result with code 1 and deduplicated by id; every value
     * assigned here is an ArrayList, which the casts in openTopicRootList depend on.
     */
    public     List<Topic>                          selectedTopics   = new ArrayList<>();
    public     List<TopicFolder>                    selectedTopicFolders = new ArrayList<>();
    public     View                                 loadingTransparentView;
    public     View                                 reloadView;                                // 重新加载
    public     String                               title;
    public     Resource                             resource;
    public     TextView                             promptView;
    public     View                                 searchBar;
    /**
     * First visible list row per folder key, stored when descending into a subfolder and removed
     * when leaving that folder upward.
     */
    public     Map<Long, Integer>                   scrollPositions  = new HashMap<>();
    public         Group                                currentFolder;                             // 当前打开的群目录
    /**
     * Static, so it outlives this instance. It is set when search returns without confirming, so
     * that the search copy's onDestroy keeps the helper callbacks.
     */
    public static  boolean                              keepCache;
    public         boolean                              choiceMode;
    /**
     * Shared queue, emptied in onAttach and kept in step with checks and unchecks in setChecked.
     */
    public         ParcelableQueue<Parcelable>          parcelCache;
    public         LinkedQueue<Group>                   groupCache;
    /**
     * Groups currently checked; membership tests use Group.equals, and this list object is never
     * replaced.
     */
    public         List<Group>                          checkedGroups = new ArrayList<>();
    /**
     * 0 by default, 1 marks search mode (toolbar hidden, no search bar, no initial load, result
     * returned through the helper), and 2 selects the transfer title and the folder-permission
     * path in finishSelection.
     */
    public         int                                  from;
    public         View                                 toolbar;
    public         Handler                              handler          = new Handler();
    public         String                               searchKeyword;
    public         List<Group>                          allGroups        = new ArrayList<>();
    /**
     * Stops startSearch from launching a second search while one is marked as running.
     */
    public         boolean                              searching;

    /**
     * Hard cap applied alongside maxSelectCount, so the lower of the two wins: with maxSelectCount
     * 50 and 30 groups checked, the next new group is refused with 30 in the message.
     */
    public static final  int MAX_SELECT_COUNT = 30;
    /**
     * Request codes that tell onActivityResult whether the search screen or the topic selection
     * screen is returning.
     */
    public static final  int REQUEST_CODE_SEARCH = 0x8989;
    public static final  int REQUEST_CODE_SELECT = 0x898a;
    public static final String SELECT_MODE_KEY   = "selectMode";       // 是否单选
    /**
     * Stays null until a REQUEST_CODE_SELECT result with code 1 arrives, and then is never null;
     * submitResult passes it on as is.
     */
    public List<Group> selectGroups;

    /**
     * The bundle's keys are read in onCreateView: selectMode, maxSelectCount, from, title,
     * resource and group_choiceModel.
     */
    public static GroupSelectorFragment newInstance(Bundle bundle) {
        GroupSelectorFragment selectorFragment = new GroupSelectorFragment();
        selectorFragment.setArguments(bundle);
        return selectorFragment;
    }

    public int getSelectMode() {
        return selectMode;
    }

    /**
     * Runs for each posted ForwardCompleteEvent while registered, from onCreateView until
     * onDestroy, and closes the host activity.
     */
    @Subscribe
    public void completeForward(ForwardCompleteEvent completeEvent) {
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SEARCH) {
            // The search screen wrote its final selection back to the helper, so that selection
            // replaces the local one whether or not search was confirmed.
            checkedGroups.clear();
            checkedGroups.addAll(GroupSelectorHelper.getInstance().getSelectedGroups());
            GroupSelectorHelper.getInstance().clearSelectedGroups();
            if (resultCode == Activity.RESULT_OK) {
                // Here from is not 1, so this goes on to the transfer check or straight to
                // submitResult.
                confirmSelection();
            } else {
                keepCache = true;
                // Redraws the checkboxes and the count for the selection brought back from search.
                adapter.notifyDataSetChanged();
                updateDoneButton();
            }
        } else if (requestCode == REQUEST_CODE_SELECT) {
            if (resultCode == Activity.RESULT_OK) {
                // The topic screen finished the whole flow, so the OK result is passed up and this
                // screen closes as well.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            } else if (resultCode == 1) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // Result code 1 carries the choices made on the topic screen back here.
                        selectGroups = bundle.getParcelableArrayList("selectGroup");
                        if (selectGroups == null) {
                            selectGroups = new ArrayList<>();
                        }
                        ArrayList<Topic> singleSelectTopics = bundle.getParcelableArrayList("selectTopicList");
                        ArrayList<TopicFolder> singleSelectTopicFolders =
                                bundle.getParcelableArrayList("selectTopicFolderList");
                        // A non-empty incoming list replaces the current one, while a missing or
                        // empty list clears it, so after this block both lists hold exactly what
                        // the child sent. For example, if 3 topics were held and 1 comes back, 1
                        // remains.
                        if (null != singleSelectTopics && singleSelectTopics.size() > 0) {
                            if (null != selectedTopics && selectedTopics.size() > 0) {
                                selectedTopics.clear();
                            }
                            selectedTopics.addAll(singleSelectTopics);
                        } else {
                            selectedTopics.clear();
                        }

                        if (null != singleSelectTopicFolders && singleSelectTopicFolders.size() > 0) {
                            if (null != selectedTopicFolders && selectedTopicFolders.size() > 0) {
                                selectedTopicFolders.clear();
                            }
                            selectedTopicFolders.addAll(singleSelectTopicFolders);
                        } else {
                            selectedTopicFolders.clear();
                        }
                        // Deduplicates the new lists and shows the new total.
                        updateDoneButton();
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        parcelCache = ParcelableQueue.getInstance();
        if (parcelCache != null && parcelCache.size() > 0) {
            parcelCache.clear();
        }
        groupCache = LinkedQueue.getInstance();
        if (groupCache != null && groupCache.size() > 0) {
            groupCache.clear();
        }
    }

    @Override
    public boolean onBackPressed() {
        if (hasParentFolder()) {
            goToParentFolder();
            return false;
        }
        keepCache = false;
        getActivity().finish();
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnLeft) {
            onBackPressed();
        } else if (id == R.id.btnRight) {
            confirmSelection();
        } else if (v.equals(searchBar)) {
            // Seeds the helper with the current checks so the search screen opens with them
            // ticked.
            GroupSelectorHelper.getInstance().replaceSelectedGroups(checkedGroups);
            Intent intent = new Intent(getActivity(), GroupSelectorSearchActivity.class);
            // When arguments exist, that same Bundle is changed and reused for the intent, so this
            // fragment's own arguments also carry from = 1 afterwards.
            Bundle bundle = getArguments();
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putInt("from", 1);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CODE_SEARCH);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        if (AccountManager.getInstance().isInvalid()) {
            getActivity().finish();
            return null;
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            selectMode = bundle.getInt(SELECT_MODE_KEY, 0);
            // An absent key means no limit of its own, leaving only MAX_SELECT_COUNT.
            maxSelectCount = bundle.getInt("maxSelectCount", Integer.MAX_VALUE);
            from = bundle.getInt("from", 0);
            title = bundle.getString("title", null);
            resource = bundle.getParcelable("resource");
            choiceMode = bundle.getBoolean("group_choiceModel", false);
        }
        if (isFromSearch()) {
            // A search-mode instance starts with the checks the opener put into the helper, and it
            // skips loadGroups below.
            checkedGroups.addAll(GroupSelectorHelper.getInstance().getSelectedGroups());
        }
        // Read before inflation so the first folder is known; loadGroups rereads it after a
        // successful fetch.
        currentFolder = GroupManager.getInstance(getActivity()).getCurrentGroup();
        View v = inflater.inflate(R.layout.fragment_group_selector2, container, false);
        initView(v);
        if (!isFromSearch()) {
            loadGroups();
        }
        return v;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (!keepCache || !isFromSearch()) {
            GroupSelectorHelper.getInstance().clearCallbacks();
        }
        super.onDestroy();
    }

    /**
     * The keyword is stored before the finishing check, so it is kept even when no search starts;
     * a null argument throws at trim.
     */
    public void search(String keywords) {
        this.searchKeyword = keywords.trim();
        if (isFinishing()) {
            return;
        }
        startSearch();
    }

    private void confirmSelection() {
        finishSelection(true);
    }

    private boolean isFromSearch() {
        return from == 1;
    }

    /**
     * onStart hides the retry view and shows the overlay. On success it opens the current group
     * with back = true, so that folder's saved row is dropped and the list starts at row 0. On
     * failure, tapping the retry view runs a fresh fetch.
     */
    private void loadGroups() {
        GroupManager.getInstance(getActivity()).fetchGroups(getActivity(),
                new GroupManager.GroupLoadCallback() {
                    @Override
                    public void onStart() {
                        reloadView.setVisibility(View.GONE);
                        loadingTransparentView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onComplete(boolean bSuccess, String errorTip) {
                        loadingTransparentView.setVisibility(View.GONE);
                        if (bSuccess) {
                            currentFolder = GroupManager.getInstance(getActivity()).getCurrentGroup();
                            switchFolder(currentFolder, true);
                        } else {
                            reloadView.setVisibility(View.VISIBLE);
                            reloadView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadGroups();
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Only modes 0 and 1 change the button; any other mode leaves it as it was.
     */
    private void updateDoneButton() {
        if (selectMode == 0) {
            if (selectedTopics != null && selectedTopics.size() > 0) {
                // Deduplication replaces the lists before counting, so a topic id picked twice
                // counts once.
                selectedTopics = dedupeTopics(selectedTopics);
            }
            if (selectedTopicFolders != null && selectedTopicFolders.size() > 0) {
                selectedTopicFolders = dedupeTopicFolders(selectedTopicFolders);
            }
            // onlyGroup is true when no topics and no topic folders are held; the button is
            // disabled only when the groups are empty as well.
            boolean onlyGroup = selectedTopics.isEmpty() && selectedTopicFolders.isEmpty();
            if (checkedGroups.isEmpty() && onlyGroup) {
                rightButton.setEnabled(false);
                rightButton.setText(getString(R.string.comment_done));
                rightButton.setTextColor(0xff999999);
            } else {
                // The label counts all three kinds: 2 groups, 3 topics of which two share an id,
                // and no folders give 2 + 2 + 0 = 4.
                int count = checkedGroups.size() + selectedTopics.size() + selectedTopicFolders.size();
                rightButton.setEnabled(true);
                rightButton.setText(getString(R.string.comment_done) + "(" + count + ")");
                rightButton.setTextColor(0xff0099ff);
            }
            rightButton.setVisibility(View.VISIBLE);
            // The listener gets only the groups, on every refresh in mode 0.
            if (null != selectionListener) {
                selectionListener.onSelectionChanged(checkedGroups);
            }
        } else if (selectMode == 1) {
            rightButton.setVisibility(View.GONE);
        }
    }

    /**
     * Anchored on the title view. Choosing a resource goes to the resource picker, choosing a
     * topic submits right away, and dismissing the menu empties checkedGroups.
     */
    private void showPopupMenu() {
        ForwardMenu popMenu = new ForwardMenu(titleView, activity);
        popMenu.setListener(new ForwardMenu.MenuListener() {
            @Override
            public void onResourceChosen() {
                startTransfer();
            }

            @Override
            public void onTopicChosen() {
                submitResult();
            }

            @Override
            public void onDismiss() {
                checkedGroups.clear();
            }
        });
        popMenu.show();
    }

    /**
     * Acts only when exactly one group is checked, which checkFolderAuth guarantees before showing
     * the menu. Its answer comes back as REQUEST_CODE_SELECT.
     */
    private void startTransfer() {
        if (checkedGroups.size() == 1) {
            Group singleSelectGroup = checkedGroups.get(0);
            if (resource == null) {
                ToastUtils2.showToast(activity, "数据源出错!");
                return;
            }
            GroupResourceSelector.startResourceSelect(activity, singleSelectGroup, resource, REQUEST_CODE_SELECT);
        }
    }

    private void submitResult() {
        // Without a registered callback, nothing is delivered, but the activity still closes.
        GroupSelectorHelper.GroupSelectionCallback callback = GroupSelectorHelper.getInstance().getGroupCallback();
        if (callback != null) {
            List<Group> list = new ArrayList<>();
            // The callback gets a separate list, so later changes to checkedGroups don't reach it.
            list.addAll(checkedGroups);
            if (list.isEmpty()) {
            }
            if (selectedTopics != null && selectedTopics.size() > 0) {
                selectedTopics = dedupeTopics(selectedTopics);
            }
            if (selectedTopicFolders != null && selectedTopicFolders.size() > 0) {
                selectedTopicFolders = dedupeTopicFolders(selectedTopicFolders);
            }
            // selectGroups can still be null here when no topic-screen result has arrived.
            callback.onSelectionResult(list, selectedTopics, selectedTopicFolders, selectGroups);
        }
        getActivity().finish();
    }

    /**
     * In search mode it writes the checks back to the helper, records the keyword only when
     * confirming, and returns OK or CANCELED to the opener. With from = 2, one checked group, a
     * forwardable resource and an addDataFolder value of 1, the group's folder permission is
     * checked first. Every other case submits at once; with from = 2 and two groups checked, for
     * example, the check is skipped.
     */
    public void finishSelection(boolean ok) {
        if (isFromSearch()) {
            GroupSelectorHelper.getInstance().replaceSelectedGroups(checkedGroups);
            if (ok) {
                saveRecentGroup();
                getActivity().setResult(Activity.RESULT_OK);
            } else {
                getActivity().setResult(Activity.RESULT_CANCELED);
            }
            getActivity().finish();
        } else if (from == 2 &&
                checkedGroups.size() == 1 && resource != null && ForwardBuilder.getInstance().isForwardable(resource) &&
                checkedGroups.get(0).getGroupAuth().getAddDataFolder() == 1) {
            checkFolderAuth();
        } else {
            submitResult();
        }
    }

    /**
     * With permission, the resource/topic menu is shown; without it, or on error, only the
     * selection is submitted. The loading view is hidden in every outcome.
     */
    private void checkFolderAuth() {
        GroupManager.getInstance(activity).checkGroupAuth(checkedGroups.get(0), new GroupManager.GroupAuthCallback() {
            @Override
            public void onStart() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAuthResult(boolean hasAuth) {
                if (hasAuth) {
                    showPopupMenu();
                } else {
                    submitResult();
                }
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onError(String errorMsg) {
                submitResult();
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    private void openForwardFolderList(Group group) {
        Bundle args = new Bundle();
        args.putParcelable("group", group);
        Intent intent = new Intent(getContext(), FowordTopicFolderListActivity.class);
        intent.putExtras(args);
        startActivity(intent);
    }

    private Group createRootFolder() {
        Group group = new Group();
        group.setIsFolder(1);
        group.setId("0");
        group.setFolderId(0L);
        group.setName(getString(R.string.comment_root_folder));
        group.setList(new ArrayList<>());
        return group;
    }

    /**
     * Finds views and applies the mode. updateDoneButton runs only after rightButton is assigned,
     * because it writes to that button.
     */
    private void initView(View contentView) {
        toolbar = contentView.findViewById(R.id.toolbar);
        if (isFromSearch()) {
            toolbar.setVisibility(View.GONE);
        }
        leftButton = (Button) contentView.findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);
        titleView = (TextView) contentView.findViewById(R.id.tvTitle);
        // An explicit title wins, then the transfer title for from = 2, then the default.
        if (title != null) {
            titleView.setText(title);
        } else if (from == 2) {
            titleView.setText(getString(R.string.menu_group_list_transfer));
        } else {
            titleView.setText(getString(R.string.group_message_select));
        }
        rightButton = (Button) contentView.findViewById(R.id.btnRight);
        rightButton.setOnClickListener(this);
        updateDoneButton();

        listView = (ListView) contentView.findViewById(R.id.lv_group);
        // The search bar becomes a list header only outside search mode.
        if (!isFromSearch()) {
            searchBar = LayoutInflater.from(getActivity()).inflate(R.layout.search_bar_normal, null);
            searchBar.setOnClickListener(this);
            listView.addHeaderView(searchBar);
        }

        adapter = new GroupSelectorAdapter(getActivity(), currentGroups, GroupManager.getInstance(getActivity()));
        adapter.setCallback(adapterCallback);
        // View mode 1 follows choiceMode, and in that mode a tap on a group opens its topics
        // instead of toggling a checkbox.
        adapter.setViewMode(choiceMode ? 1 : 0);
        listView.setOnItemClickListener(itemClickListener);
        listView.setAdapter(adapter);
        loadingTransparentView = contentView.findViewById(com.fanzhou.R.id.loading_transparent);
        loadingTransparentView.setVisibility(View.GONE);
        reloadView = contentView.findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);

        promptView = (TextView) contentView.findViewById(R.id.tv_prompt_message);
        // from = 0 gets the empty-folder text; every other source gets the no-results text.
        if (from == 0) {
            promptView.setText(R.string.folder_empty_tip);
        } else {
            promptView.setText(R.string.find_group_nodata_tip);
        }
        promptView.setVisibility(View.GONE);

        loadingView = contentView.findViewById(com.fanzhou.R.id.loading);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Taps that CommonUtils.isFastClick(100L) flags are dropped. Items with isFolder 0 or -65409
     * are handled as groups, 1 opens the folder, and any other value is ignored.
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (CommonUtils.isFastClick(100L)) {
                return;
            }

            Group item = (Group) parent.getItemAtPosition(position);
            // 群
            if (item.getIsFolder() == 0) {
                handleItemClick(item, view);
            }
            // 目录
            else if (item.getIsFolder() == 1) {
                switchFolder(item, false);
            }
            else if (item.getIsFolder() == -65409) {
                handleItemClick(item, view);
            }
        }
    };

    /**
     * Both limits apply only to groups not yet checked, so tapping an already checked group always
     * gets through.
     */
    private void handleItemClick(Group group, View view) {
        if (!checkedGroups.contains(group) && checkedGroups.size() >= maxSelectCount) {
            ToastUtils2.showToast(getActivity(), getString(R.string.group_list_select_count, maxSelectCount));
            return;
        }
        if (!checkedGroups.contains(group) && checkedGroups.size() >= MAX_SELECT_COUNT) {
            ToastUtils2.showToast(getActivity(), getString(R.string.group_list_select_count, MAX_SELECT_COUNT));
            return;
        }
        if (selectMode == 1) {
            // In single mode the tapped group is added and the selection is confirmed in the same
            // step.
            checkedGroups.add(group);
            adapter.notifyDataSetChanged();
            updateDoneButton();
            confirmSelection();
        } else {
            // The row's tag must be the adapter's ViewHolder for this cast to hold.
            GroupSelectorAdapter.ViewHolder holder = (GroupSelectorAdapter.ViewHolder) view.getTag();
            if (!choiceMode) {
                CheckBox checkBox = holder.checkBox;
                // Only toggles the checkbox. The change is expected to reach setChecked
                // through the adapter's checkbox listener.
                checkBox.setChecked(!checkBox.isChecked());
            } else {
                openTopicRootList(activity, group);
            }
        }
    }

    /**
     * In choice mode the current groups, topics and folders go along as the fixed lists, and the
     * child's answer comes back under REQUEST_CODE_SELECT with result code 1.
     */
    private void openTopicRootList(Context context, Group group) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", group);
        bundle.putBoolean("group_choiceModel", choiceMode);
        if (choiceMode) {
            bundle.putParcelableArrayList("fixedGroupList", (ArrayList<Group>) checkedGroups);
            bundle.putParcelableArrayList("fixedTopicList", (ArrayList<Topic>) selectedTopics);
            bundle.putParcelableArrayList("fixedTopicFolderList", (ArrayList<TopicFolder>) selectedTopicFolders);
        }
        FragmentLauncher.startForResult(getActivity(), TopicRootListFragment.class, bundle, REQUEST_CODE_SELECT);
    }

    /**
     * Called only after hasParentFolder has returned true, so getParent is not null here.
     */
    private void goToParentFolder() {
        switchFolder(currentFolder.getParent(), true);
    }

    private boolean hasParentFolder() {
        return currentFolder != null && currentFolder.getParent() != null;
    }

    /**
     * A null target changes nothing. Going back forgets the row saved for the folder being left;
     * going down saves the current folder's row under its own key. For example, scroll a folder to
     * row 12 and enter a subfolder: the folder's key stores 12, and going back reopens it at row
     * 12.
     */
    private void switchFolder(Group item, boolean back) {
        if (item == null) {
            return;
        }
        if (back) {
            clearScrollPosition();
        } else {
            saveScrollPosition();
        }
        openFolder(item);
    }

    private void clearScrollPosition() {
        if (scrollPositions == null || currentFolder == null) return;
        scrollPositions.remove(FolderKeys.keyOf(currentFolder));
    }

    private void saveScrollPosition() {
        if (scrollPositions == null || currentFolder == null || listView == null) return;
        scrollPositions.put(FolderKeys.keyOf(currentFolder), listView.getFirstVisiblePosition());
    }

    /**
     * The row visible before the switch is captured first, so restoring happens only when the
     * saved row differs from it.
     */
    private void openFolder(Group item) {
        int scrollPosition = listView.getFirstVisiblePosition();
        currentFolder = item;
        // Guarantees a non-null child list, so later code can work with the folder's list
        // directly.
        if (currentFolder.getList() == null) {
            currentFolder.setList(new ArrayList<>());
        }
        currentGroups.clear();
        List<Group> list = currentFolder.getList();
        if (null != list) {
            currentGroups.addAll(list);
        }
        adapter.notifyDataSetChanged();
        if (currentGroups.isEmpty()) {
            promptView.setVisibility(View.VISIBLE);
        } else {
            promptView.setVisibility(View.GONE);
        }
        int selectPosition = getSavedScrollPosition();
        if (selectPosition != scrollPosition) {
            // Setting the adapter again resets the scroll, and setSelection then moves to the
            // saved row, which is 0 when none is stored.
            listView.setAdapter(adapter);
            listView.setSelection(selectPosition);
        }
    }

    /**
     * Returns 0 when there is no map, no folder or no entry for the folder's key.
     */
    private int getSavedScrollPosition() {
        return scrollPositions == null || currentFolder == null || scrollPositions.get(FolderKeys.keyOf(currentFolder)) == null
                ? 0 : scrollPositions.get(FolderKeys.keyOf(currentFolder));
    }

    /**
     * isSelected and isEnterable always answer false. onEnterFolder opens the folder directly,
     * without saving the scroll row as switchFolder does.
     */
    public GroupSelectorAdapter.AdapterCallback adapterCallback = new GroupSelectorAdapter.AdapterCallback() {
        @Override
        public boolean isSelected(Group item) {
            return false;
        }

        @Override
        public boolean isEnterable(Group item) {
            return false;
        }

        @Override
        public void onEnterFolder(Group folder) {
            openFolder(folder);
        }

        @Override
        public int getMode() {
            return selectMode;
        }

        @Override
        public boolean isChecked(Group item) {
            return checkedGroups.contains(item);
        }

        // Checking is refused at either limit, and notifyDataSetChanged then redraws the row to
        // undo the checkbox flip; unchecking is always allowed.
        @Override
        public void setChecked(Group item, boolean isChecked) {
            if (isChecked) {
                if (checkedGroups.size() >= maxSelectCount) {
                    ToastUtils2.showToast(getActivity(), getString(R.string.group_list_select_count, maxSelectCount));
                    adapter.notifyDataSetChanged();
                    return;
                } else if (checkedGroups.size() >= MAX_SELECT_COUNT) {
                    ToastUtils2.showToast(getActivity(), getString(R.string.group_list_select_count, MAX_SELECT_COUNT));
                    adapter.notifyDataSetChanged();
                    return;
                }
                checkedGroups.add(item);
                // The shared queue mirrors every check and uncheck made here.
                parcelCache.add(item);
            } else {
                checkedGroups.remove(item);
                parcelCache.remove(item);
            }
            updateDoneButton();
        }
    };

    /**
     * Does nothing for an empty keyword. Otherwise it runs on a new thread, stores entries under
     * type 2, bumps the count and time of an existing entry, or inserts a new entry with count 1.
     */
    private void saveRecentGroup() {
        if (StringUtils3.isEmpty(searchKeyword)) {
            return;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                SearchHistoryDao dao = SearchHistoryDao.getInstance(activity.getApplicationContext());
                SearchHistory history = dao.findHistory(2, searchKeyword);
                if (history != null) {
                    history.setCount(history.getCount() + 1);
                    history.setTime(System.currentTimeMillis());
                    dao.updateHistory(history);
                } else {
                    history = new SearchHistory();
                    history.setCount(1);
                    history.setTime(System.currentTimeMillis());
                    history.setKeyword(searchKeyword);
                    history.setType(2);
                    dao.insertHistory(history);
                }
            }
        }).start();
    }

    /**
     * The ids are compared as strings, so the order is lexicographic: ids 10, 9, 10 become [10,
     * 9], because "10" sorts before "9". For equal ids, TreeSet keeps the first one added.
     */
    private List<Topic> dedupeTopics(List<Topic> topics) {

        // 使用TreeSet对原始顺序list去重，用id排序
        TreeSet<Topic> set = new TreeSet<Topic>(new Comparator<Topic>() {
            @Override
            public int compare(Topic o1, Topic o2) {
                return String.valueOf(o1.getId()).compareTo(String.valueOf(o2.getId()));
            }
        });
        set.addAll(topics);

        // 再将输出的set转回list
        return new ArrayList<Topic>(set);

    }

    /**
     * Works the same way as dedupeTopics: the string form of the id decides both order and
     * sameness.
     */
    private List<TopicFolder> dedupeTopicFolders(List<TopicFolder> folders) {

        // 使用TreeSet对原始顺序list去重，用id排序
        TreeSet<TopicFolder> set = new TreeSet<TopicFolder>(new Comparator<TopicFolder>() {
            @Override
            public int compare(TopicFolder o1, TopicFolder o2) {
                return String.valueOf(o1.getId()).compareTo(String.valueOf(o2.getId()));
            }
        });
        set.addAll(folders);

        // 再将输出的set转回list
        return new ArrayList<>(set);
    }

    /**
     * A non-empty keyword clears the shown list and resets the flag before the worker starts. An
     * empty keyword leaves the flag set; setSearching is the only other writer in this class.
     */
    private void startSearch() {
        if (searching) {
            return;
        }
        searching = true;
        String keyword = searchKeyword;
        if (StringUtils3.isNotEmpty(keyword)) {
            currentGroups.clear();
            adapter.notifyDataSetChanged();
            searching = false;
        }
        Context context = getActivity().getApplicationContext();
        // The worker gets this fragment and the application context.
        new Thread(new SearchTask(this, context, keyword)).start();
    }

    /**
     * Package-private, so they can be reached from classes in this package, such as the SearchTask
     * that startSearch hands this fragment.
     */
    void setSearching(boolean searching) {
        this.searching = searching;
    }

    void triggerSearch() {
        startSearch();
    }

    TextView getPromptView() {
        return promptView;
    }

    List<Group> getCurrentGroups() {
        return currentGroups;
    }

    GroupSelectorAdapter getAdapter() {
        return adapter;
    }

    String getSearchKeyword() {
        return searchKeyword;
    }

    List<Group> getAllGroups() {
        return allGroups;
    }

    Handler getHandler() {
        return handler;
    }

    /**
     * Receives the fragment's own checkedGroups list, not a copy.
     */
    public interface OnSelectionChangedListener {
        void onSelectionChanged(List<Group> items);
    }

    /**
     * May be null; updateDoneButton then skips the notification.
     */
    public void setSelectionListener(OnSelectionChangedListener listener) {
        this.selectionListener = listener;
    }
}
