/*
 * Lets the user pick groups as receivers, and browse group folders, from a list backed by
 * searchResults, then hands the chosen groups and persons back to the calling screen. All setup
 * comes from the arguments bundle read in onViewCreated. setupAdapter then calls
 * listView.refresh(), and RefreshListener routes a refresh to the server, to the locally cached
 * groups filtered by keyword, or to the folder's own groupList. Selection state lives in
 * selectedGroups, selectedPersons and the locked fixedGroups; the adapter reads it through
 * adapterCallback and toggleGroupSelection edits it. Folders and group details open as nested
 * screens that share this fragment's arguments bundle, and their results either replace the
 * selection or finish this screen with RESULT_OK.
 */
package notice.folder.edit;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.CreateChatOrAddMemberActivity;
import com.elnoren.mobile.common.NoDataTipView;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.notify.ui.SelGroupSearchActivity;
import com.elnoren.mobile.notify.viewmodel.NoticeViewModel;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.fanzhou.to.TDataList;
import com.fanzhou.widget.PullToRefreshAndLoadListView;
import com.fanzhou.widget.PullToRefreshListView;

import app.base.util.ViewFinder;
import app.base2.Codes;
import app.contacts.select.ContactSearchHelper;
import app.contacts.select.GroupMemberFragment;
import app.group.CacheManager;
import app.group.GroupChangeListener;
import app.group.select.GroupSelectorAdapter;
import app.lifecycle.FragmentLauncher;
import app.network.Resource2;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.player.session.SessionContext;
import app.search.ui.SearchFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Works as a screen that finishes its host activity with a result, and also as a nested folder
 * screen that openFolder starts from another instance of this same class.
 */
public class SelGroupsFragment extends SearchFragment implements OnClickListener,
		ContactSearchHelper.SearchTextListener {
	/**
	 * Request code that onActivityResult checks for a returned group detail; the updated group
	 * arrives in the extras under args, then groupInfo.
	 */
	public static final int REQUEST_GROUP_DETAIL = 0xff01;
	public static final int REQUEST_CREATE_CHAT = 15;
	public static final int MODE_MULTI = 1;
	public static final int MODE_SINGLE = 2;
	public static final int REQUEST_CONTACT_PICK = 17;
	public static final int REQUEST_FOLDER = 5; // 跳转到文件夹界面
	public static final int REQUEST_SEARCH = 6; // 跳转搜索
	/**
	 * Result code that onBackPressed returns; the parent then takes over the selectedItems and
	 * selectedGroupItems lists from the returned extras instead of finishing.
	 */
	public static final int RESULT_SELECTED = 11; // 选人页面返回
	// attribute
	public FragmentActivity activity;
	public LoaderManager loaderManager;
	public NoticeViewModel noticeViewModel;
	public InputMethodManager inputMethodManager;
	// data
	public Group folderGroup;
	/**
	 * Children of the opened folder; showSearchResults copies them into searchResults when
	 * folderGroup is set.
	 */
	public ArrayList<Group> groupList = new ArrayList<>(); // 用于文件夹
	/**
	 * This is the adapter's backing list. The loaders clear and refill it in place, so replacing
	 * the object would leave the adapter showing a stale list.
	 */
	public ArrayList<Group> searchResults = new ArrayList<>();// 搜索结果
	/**
	 * Current filter text, and null when the kw argument is absent. A non-empty value makes
	 * loadData filter the cached groups by name.
	 */
	public String keyword9 = "";
	public boolean showAll = true;
	// UI
	public View waitView;
	public View reloadView;
	public ImageView loadImage;
	public Button leftButton;
	public Button rightButton;
	public TextView titleView;
	public View searchBar;
	public View selectedMemberLayout;
	public TextView addMemberView;
	public PullToRefreshAndLoadListView listView;
	public NoDataTipView noDataTip;
	public GroupSelectorAdapter adapter;
	/**
	 * Upper bound on selectedGroups.size(), fixed entries included. The default of -1 from the
	 * arguments turns the check in toggleGroupSelection off.
	 */
	public int selectMaxCount; // 限制最大选择数
	public String selectMaxCountTips; // 限制最大选择提示语
	public String contrastFrom;
	public int maxPerson;
	public int mode;
	public int source;
	public int selectType;
	public boolean choiceMode = true; // true代表选择模式， false为正常模式
	public boolean onlyChoicePerson = false; // true只能选人 false都能选

	public boolean onlyChoiceGroup=false;//true 只能选小组
	public ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<>();
	/**
	 * Groups that were already chosen when the chain of screens opened and that cannot be toggled.
	 * The adapter marks them through isSelected, and the confirm count leaves them out.
	 */
	public ArrayList<Group> fixedGroups = new ArrayList<>();
	public ArrayList<Group> selectedGroups = new ArrayList<>();// 所有选择的群组（含固定数据）

	/**
	 * Id of a group that fetchGroups leaves out of the list; folders are kept whatever their id.
	 */
	public String choiceGroupId = "";
	/**
	 * 群组信息变化时更新列表
	 */
	public GroupChangeListener folderListener = new GroupChangeListener() {
		@Override
		public void onGroupChanged(Group group) {
			updateGroupStatus(group);
		}
	};

	/**
	 * Bridge through which GroupSelectorAdapter reads the selection state and reports checkbox
	 * toggles back to this fragment.
	 */
	public GroupSelectorAdapter.AdapterCallback adapterCallback = new GroupSelectorAdapter.AdapterCallback() {
		@Override
		public int getMode() {
			// Adapter view mode: 0 while selecting, 1 when only browsing.
			if (choiceMode){
				return 0;
			}else {
				return 1;
			}
		}

		@Override
		public boolean isSelected(Group person) {
			// Reports locked state: true only for groups whose id matches an entry of fixedGroups.
			if (fixedGroups == null) {
				return false;
			}
			for (int i = 0; i < fixedGroups.size(); i++) {
				if (StringUtils3.isEqual(fixedGroups.get(i).getId(), person.getId())) {
					return true;
				}
			}
			return false;
		}

		@Override
		public boolean isChecked(Group person) {

			if (selectedGroups == null) {
				return false;
			}
			// Matches by id first, then falls back to List.contains, which compares with
			// Group.equals.
			for (int i = 0; i < selectedGroups.size(); i++) {
				if (StringUtils3.isEqual(selectedGroups.get(i).getId(), person.getId())) {
					return true;
				}
			}
			return selectedGroups.contains(person);
		}

		@Override
		public boolean isEnterable(Group person) {
			// The adapter never enters folders itself; the list's item click listener opens folder
			// rows.
			return false;
		}

		@Override
		public void onEnterFolder(Group person) {

		}

		@Override
		public void setChecked(Group person, boolean sel) {
			// The sel flag is ignored. Each call flips the group's membership, unless the group is
			// fixed or the limit is reached.
			onGroupSelected(person);
		}
	};

	/**
	 * Toggles the group, redraws the rows and then refreshes the confirm button count, so the
	 * count reflects the toggle.
	 */
	@Override
	public void onGroupSelected(Group group) {
		toggleGroupSelection(group);
		adapter.notifyDataSetChanged();
		updateSelectedCount();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		activity = getActivity();
		// Kept because later callbacks use activity for results, toasts and intents.
		inputMethodManager = (InputMethodManager) activity.getApplicationContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registered here and removed in onDestroy, so group changes that CacheManager reports
		// update the rows for the fragment's whole lifetime.
		CacheManager.getInstance().registerObserver(folderListener);
	}

	@Override
	public boolean canGoBack() {
		return true;
	}

	@Override
	public boolean onBackPressed() {
		// Returns this fragment's arguments bundle as the result under RESULT_SELECTED. When this
		// instance was opened for a folder, the parent reads the selection lists back out of it.
		Intent data = new Intent();
		data.putExtras(getArguments());
		activity.setResult(RESULT_SELECTED, data);
		activity.finish();
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 统一使用控件来做搜索条
		searchBar = inflater.inflate(R.layout.search_bar_normal, null);
		return inflater.inflate(R.layout.fragment_sel_groups_receiver, null);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		loaderManager = getLoaderManager();
		noticeViewModel = ViewModelProviders.of(this).get(NoticeViewModel.class);
		// init args
		Bundle arguments = getArguments();
		choiceGroupId = arguments.getString("choiceGroupId", "");
		// The key is spelled choiceModel, matching what openGroupDetail and the search bar click
		// put into the bundle.
		choiceMode = arguments.getBoolean("choiceModel", true);
		onlyChoicePerson = arguments.getBoolean("onlyChoicePerson", false);
		// 为了选择圈子时只能选小组
		onlyChoiceGroup = arguments.getBoolean("onlyChoiceGroup", false);
		keyword9 = arguments.getString("kw");
		// These three codes steer later behaviour: mode picks chat creation, view-only or network
		// loading; source adjusts the adapter and the detail choice mode; selectType sets the
		// adapter view mode.
		mode = arguments.getInt(Codes.EXTRA_FROM);
		source = arguments.getInt(Codes.EXTRA_FROM2);
		selectType = arguments.getInt(Codes.EXTRA_FROM3);
		if (mode == Codes.CODE_5) { // 查看时不能选择,直接进入详情
			choiceMode = false;
		}
		ArrayList<ContactPersonInfo> selectedPersonsParam = arguments.getParcelableArrayList("selectedItems");
		ArrayList<Group> selectedGroupsParam = arguments.getParcelableArrayList("selectedGroupItems");
		fixedGroups = arguments.getParcelableArrayList("fixedSelGroupItems");
		folderGroup = arguments.getParcelable("groupFolder");
		groupList = arguments.getParcelableArrayList("groupList");
		if (selectedPersonsParam != null) {
			selectedPersons = selectedPersonsParam;
		}
		if (selectedGroupsParam != null) {
			this.selectedGroups = selectedGroupsParam;
			// With no fixed list supplied, the incoming selection becomes the locked set and is
			// written back into the arguments. Nested screens that receive this bundle then
			// inherit the same fixed list instead of locking their own incoming selection.
			if (fixedGroups == null) {
				this.fixedGroups = new ArrayList<>(this.selectedGroups);
				arguments.putParcelableArrayList("fixedSelGroupItems", fixedGroups);
			}
		}
		// Ensures fixedGroups is non-null from here on, because toggleGroupSelection iterates it
		// without a null check.
		if (fixedGroups == null) {
			fixedGroups = new ArrayList<>();
			arguments.putParcelableArrayList("fixedSelGroupItems", fixedGroups);
		}

		// 获取选择的圈子个数
		selectMaxCount = arguments.getInt("selectmaxCount", -1);
		selectMaxCountTips = arguments.getString("selectmaxCountTips", "");
		contrastFrom = arguments.getString("contrastFrom", "");
		maxPerson = arguments.getInt("maxPerson", 0);
		String title = arguments.getString("title");
		initViews(view);
		// An explicit title wins, for example the folder name that openFolder passes; otherwise
		// the title depends on choiceMode.
		if (!StringUtils3.isEmpty(title)) {
			titleView.setText(title);
		} else {
			if (choiceMode) {
				titleView.setText(getString(R.string.pcenter_message_SelectGroup));
			} else {
				titleView.setText("小组");
			}
		}
		// Must run after initViews because it uses listView, searchBar and rightButton.
		setupAdapter();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Selections may have changed on another screen, so the rows and the count are redrawn on
		// every resume. adapter is checked because only setupAdapter creates it.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		updateSelectedCount();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CacheManager.getInstance().unregisterObserver(folderListener);
	}

	/**
	 * 获取数据
	 */
	@Override
	public void setKeyword(String keyword) {
		super.setKeyword(keyword);
		// Stores the new text and re-filters the locally cached groups; it does not call the
		// server.
		keyword9 = keyword;
		loadLocalGroups();
	}

	/**
	 * 更新已选择的小组数量
	 */
	private void updateSelectedCount() {
		// Fixed groups are left out of the count: with 5 selected and 2 fixed, the button shows 3.
		if (fixedGroups != null && fixedGroups.size() > 0) {
			updateConfirmButtonText(rightButton, selectedGroups.size() - fixedGroups.size());
		} else {
			updateConfirmButtonText(rightButton, selectedGroups.size());
		}
	}

	private void openFolder(Group folder) {
		// Edits and forwards this fragment's own arguments bundle, so the folder keys written here
		// stay in it afterwards. The child gets the current selections and, through the same
		// bundle, the fixed list.
		Bundle args = getArguments();
		args.putParcelable("groupFolder", folder);
		args.putParcelableArrayList("groupList", new ArrayList<>(folder.getList()));
		args.putParcelableArrayList("selectedItems", selectedPersons);
		args.putParcelableArrayList("selectedGroupItems", selectedGroups);
		args.putString("title", folder.getName());
		args.remove("kw"); // 防止搜索框自动弹出
		// The child's RESULT_SELECTED or RESULT_OK comes back through onActivityResult under
		// REQUEST_FOLDER.
		FragmentLauncher.startFragmentForResult(this, SelGroupsFragment.class, args, REQUEST_FOLDER);
	}

	private void openGroupDetail(Group group) {
		Bundle args = getArguments();
		args.putString("groupId", group.getId());
		args.putParcelable("group", group);
		args.putString("groupTitle", group.getName());
		args.putString("contrastFrom", contrastFrom);
		// For source CODE_63 the member screen always opens in choice mode, even when this screen
		// is view-only.
		if (source == Codes.CODE_63) {
			args.putBoolean("choiceModel", true);
		} else {
			args.putBoolean("choiceModel", choiceMode);
		}
		args.putParcelableArrayList("selectedItems", selectedPersons);
		args.putParcelableArrayList("selectedGroupItems", selectedGroups);
		args.remove("kw");
		// Shares REQUEST_FOLDER, so the member screen's result is handled exactly like a folder's.
		FragmentLauncher.startFragmentForResult(this, GroupMemberFragment.class, args, REQUEST_FOLDER);
	}

	// 更新群组信息
	private void updateGroupStatus(Group group) {
		// Finds the first row whose bbsid matches and whose join status differs, copies status and
		// member count into it, and redraws. Rows with the same bbsid but an unchanged status are
		// skipped.
		for (Object object : searchResults) {
			// 是文件夹,并且不需要处理
			if (!(object instanceof Group)) {
				continue;
			}
			Group oldG = (Group) object;
			if (!oldG.getBbsid().equals(group.getBbsid())) {
				continue;
			}
			if (oldG.getStatus_join() != group.getStatus_join()) {
				oldG.setStatus_join(group.getStatus_join());
				oldG.setMem_count(group.getMem_count());
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	private void showToast(String msg) {
		// Toasts only while the fragment is added, since getActivity returns null otherwise.
		if (isAdded()) {
			ToastUtils2.showToast(getActivity(), msg);
		}
	}

	private void showToastRes(int msgId) {
		if (isAdded()) {
			ToastUtils2.showToast(getActivity(), getResources().getString(msgId));
		}
	}

	private void initViews(View view) {
		titleView = (TextView) view.findViewById(R.id.tvTitle);
		noDataTip = ViewFinder.findView(view, R.id.vg_no_list_tip);
		noDataTip.setTipText(getString(R.string.has_no_data));
		noDataTip.initTip();
		listView = view.findViewById(R.id.listView);
		listView.initLoadMore();
		listView.setOnRefreshListener(new RefreshListener());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int index, long arg3) {
				// Header rows such as the search bar give a null item and are ignored.
				Group group = (Group) arg0.getItemAtPosition(index);
				if (group == null) {
					return;
				}
				// 点击文件夹
				if (group.getIsFolder() == 1) {
					openFolder(group);
					EventBus.getDefault().post(new SessionContext(getContext()));
				}
				// 点击群组
				else {

					// A tap toggles a group only when choosing is allowed and either groups-only
					// is set, or persons-only is off and the group is already selected. With both
					// flags false, tapping an unselected group opens its details and tapping a
					// selected one unselects it.
					if (choiceMode && (onlyChoiceGroup||(!onlyChoicePerson && isGroupSelected(group)))) {

						// In contrast mode a tap opens the details instead of toggling.
						if (contrastFrom.equals("contrast")) {
							openGroupDetail(group);
						} else {
							onGroupSelected(group);
						}
					} else {
						openGroupDetail(group);
					}
				}
			}
		});
		waitView = view.findViewById(R.id.pbWait);
		waitView.setVisibility(View.GONE);
		loadImage = (ImageView) view.findViewById(R.id.ivLoad);
		loadImage.setOnClickListener(this);
		searchBar.setOnClickListener(this);
		selectedMemberLayout = view.findViewById(R.id.rl_selected_member);
		selectedMemberLayout.setVisibility(View.GONE);
		addMemberView = view.findViewById(R.id.tv_add_member);
		addMemberView.setOnClickListener(this);
		rightButton = view.findViewById(R.id.btnRight);
		leftButton = view.findViewById(R.id.btnLeft);
		leftButton.setVisibility(View.VISIBLE);
		reloadView = view.findViewById(R.id.viewReload);
		reloadView.setOnClickListener(this);
		// When attached is set, the top bar is hidden, and loadData loads nothing unless a keyword
		// is set.
		if (attached) {
			view.findViewById(com.fanzhou.R.id.top).setVisibility(View.GONE);
		}

		// The confirm button appears only in choice mode; setupAdapter hides it again for
		// persons-only.
		if (choiceMode) {
			rightButton.setVisibility(View.VISIBLE);
		}
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v == leftButton) {
			getActivity().onBackPressed();
		} else if (v.equals(reloadView)) {
			listView.refresh();
		}
		// 搜索框点击打开搜索界面
		else if (v.equals(searchBar)) {
			Intent intent = new Intent(activity, SelGroupSearchActivity.class);
			Bundle args = getArguments();
			args.putParcelableArrayList("selectedGroupItems", selectedGroups);
			args.putParcelableArrayList("selectedItems", selectedPersons);
			args.putBoolean("choiceModel", choiceMode);
			if (onlyChoicePerson) {
				args.putBoolean("selectedListGroup", true);
			}
			// Passes the combined count of selected groups and persons.
			args.putInt("selCount", selectedGroups.size() + selectedPersons.size());
			// The folder key is dropped so the search screen gets no folder. This also removes the
			// key from this fragment's own arguments.
			args.remove("groupFolder");

			intent.putExtras(args);

			startActivityForResult(intent, REQUEST_SEARCH);
			getActivity().overridePendingTransition(R.anim.alpha_in, R.anim.hold); // 在这里实现界面的动画渐现效果
		}
		// 底部添加成员
		else if (v == rightButton) {
			// Mode CODE_4 creates a chat from the selection instead of returning it.
			if (mode == Codes.CODE_4) {
				createChat();
			} else {
				if (contrastFrom.equals("contrast")) {
					// Contrast mode checks the member count of the first selected group: with
					// maxPerson at 50, a group of 60 members shows the hint and blocks
					// confirmation.
					int count = 0;
					if (selectedGroups != null && selectedGroups.size() > 0) {
						Group group = selectedGroups.get(0);
						count = group.getMem_count();
					}
					if (count > maxPerson) {
						ToastUtils2.showToast(getActivity(), getResources().getString(R.string.pcenter_contents_contrasthint, maxPerson, "小组"));
						return;
					}
				}
				Intent data = new Intent();
				// Refreshes each selected group's name from the rows now shown. Ordinary groups
				// are matched by id directly, and folder rows through their child lists.
				if (selectedGroups != null && searchResults != null) {
					for (Group group : selectedGroups) {
						for (Object object : searchResults) {
							if (object instanceof Group && ((Group) object).getIsFolder() != 1) {
								Group searchGroup = (Group) object;
								if (group.getId().equals(searchGroup.getId())) {
									group.setName(searchGroup.getName());
									break;
								}
							} else {
								// Folder rows are searched through their child lists. This break
								// leaves only the child loop, so later rows are still scanned.
								Group searchGroup = (Group) object;
								List<Group> list = searchGroup.getList();
								if(list!=null){
									for(Group searchG:list){
										if (group.getId().equals(searchG.getId())) {
											group.setName(searchG.getName());
											break;
										}
									}
								}
							}
						}
					}
				}
				// Returns the lists as they stand, fixed groups included.
				data.putParcelableArrayListExtra("selectedGroupItems", selectedGroups);
				data.putParcelableArrayListExtra("selectedItems", selectedPersons);
				getActivity().setResult(Activity.RESULT_OK, data);
				getActivity().finish();
			}
		}
	}

	/**
	 * Handles list refreshes by choosing the data source.
	 */
	public class RefreshListener implements PullToRefreshListView.OnRefreshListener {
		@Override
		public void onRefresh() {
			// Only mode CODE_28, for accounts whose fid differs from the listed value, queries the
			// server through NoticeViewModel; every other case goes through loadData.
			if (!AccountManager.getInstance().getAccount().getFid().equals("1385")
					&& mode == Codes.CODE_28) {
				loadGroupsFromNetwork();
			} else {
				loadData();
			}
		}
	}

	/**
	 * Replaces searchResults with the groups whose names contain the keyword, a case-sensitive
	 * substring match. It does nothing when the keyword is empty and leaves the list untouched
	 * when groups is empty.
	 */
	private void filterGroups(List<Group> groups) {
		if (StringUtils3.isEmpty(keyword9)) {
			return;
		}
		ArrayList<Group> tempList = new ArrayList<>();
		if (tempList.size() > 0) {
			tempList.clear();
		}
		tempList.addAll(groups);
		if (tempList.size() > 0 && searchResults != null && searchResults.size() > 0) {
			searchResults.clear();
		}
		if (tempList.size() > 0) {
			// 对小组列表进行过滤

			for (Group group : tempList) {
				// Only the given top-level rows are checked; children inside folders are not
				// searched.
				if (group.getName().contains(keyword9)) {
					searchResults.add(group);
				}
			}
			adapter.notifyDataSetChanged();
			listView.onRefreshComplete();
			// 显示搜索结果
			if (searchResults.isEmpty()) {
				noDataTip.setTipText(getString(com.fanzhou.R.string.common_no_search_result));
				noDataTip.setVisibility(View.VISIBLE);
			} else {
				noDataTip.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 通知选择发送
	 */
	@Override
	public void onConfirm() {
		// Same as the confirm button path but without the contrast member check. It creates a chat
		// for mode CODE_4; otherwise it refreshes the selected names from the rows and finishes
		// with RESULT_OK.
		super.onConfirm();
		if (mode == Codes.CODE_4) {
			createChat();
		} else {
			Intent data = new Intent();
			if (selectedGroups != null && searchResults != null) {
				for (Group group : selectedGroups) {
					for (Object object : searchResults) {
						if (object instanceof Group && ((Group) object).getIsFolder() != 1) {
							Group searchGroup = (Group) object;
							if (group.getId().equals(searchGroup.getId())) {
								group.setName(searchGroup.getName());
								break;
							}
						}
						else {
							Group searchGroup = (Group) object;
							List<Group> list = searchGroup.getList();
							if(list!=null){
								for(Group searchG:list){
									if (group.getId().equals(searchG.getId())) {
										group.setName(searchG.getName());
										break;
									}
								}
							}
						}
					}
				}
			}
			data.putParcelableArrayListExtra("selectedGroupItems", selectedGroups);
			data.putParcelableArrayListExtra("selectedItems", selectedPersons);
			getActivity().setResult(Activity.RESULT_OK, data);
			getActivity().finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_GROUP_DETAIL) {
			// Returns early when the detail screen sent no args bundle.
			Bundle bundle = data.getBundleExtra("args");
			if (bundle == null) {
				return;
			}
			Group group = bundle.getParcelable("groupInfo");
			// 是新加入的群
			if (group.getStatus_join() == 1) {
				updateGroupStatus(group);
			}
			// Name sync needs a bbsid, since updateGroupName matches rows by it.
			if (!StringUtils3.isEmpty(group.getBbsid())) {
				updateGroupName(group);
			}
		}
		// 此界面和文件夹返回
		else if (requestCode == REQUEST_FOLDER || requestCode == REQUEST_SEARCH) {
			// A nested screen that went back hands over its selection, which replaces the current
			// one through clear and addAll.
			if (resultCode == RESULT_SELECTED && data != null) {
				ArrayList<ContactPersonInfo> list = data.getParcelableArrayListExtra("selectedItems");
				ArrayList<Group> groups = data.getParcelableArrayListExtra("selectedGroupItems");
				if (list != null) {
					selectedPersons.clear();
					selectedPersons.addAll(list);
					list.clear();
				}
				if (groups != null) {
					selectedGroups.clear();
					selectedGroups.addAll(groups);
					groups.clear();
				}
				adapter.notifyDataSetChanged();
				updateSelectedCount();
			} else if (resultCode == Activity.RESULT_OK) {
				getActivity().setResult(Activity.RESULT_OK, data);
				getActivity().finish();
			}
		} else if (requestCode == REQUEST_CREATE_CHAT) {
			// After a chat is created, this screen finishes with an empty RESULT_OK.
			if (resultCode == Activity.RESULT_OK) {
				Intent dat = new Intent();
				getActivity().setResult(Activity.RESULT_OK, dat);
				getActivity().finish();
			}
		}
	}

	/**
	 * Works like updateGroupStatus but syncs the name: the first row with the same bbsid and a
	 * different name is renamed.
	 */
	private void updateGroupName(Group group) {
		for (Object object : searchResults) {
			if (!(object instanceof Group)) {
				continue;
			}
			Group oldG = (Group) object;
			if (!oldG.getBbsid().equals(group.getBbsid())) {
				continue;
			}
			if (!oldG.getName().equals(group.getName())) {
				oldG.setName(group.getName());
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Loads all groups through GroupManager and replaces searchResults with them, leaving out
	 * choiceGroupId.
	 */
	private void fetchGroups() {
		GroupManager.getInstance(getActivity()).loadGroups(getActivity(), new GroupManager.GroupLoadCallback() {
			@Override
			public void onStart() {
				reloadView.setVisibility(View.GONE);
				// Unlike loadLocalGroups, this load keeps the wait view hidden when it starts.
				waitView.setVisibility(View.GONE);
			}

			@Override
			public void onComplete(boolean success, String errorMsg) {
				waitView.setVisibility(View.GONE);
				// Ends the pull animation whether or not the load succeeded.
				if (listView.isRefreshing()) {
					listView.onRefreshComplete();
				}
				if (success) {
					List<Group> groups = GroupManager.getInstance(getActivity()).getGroups();
					if (searchResults != null && searchResults.size() > 0) {
						searchResults.clear();
					}
					if (groups != null && groups.size() > 0) {
						// Example: with choiceGroupId "g2" and rows [folder f1, g1, g2], the list
						// becomes [f1, g1].
						if (!TextUtils.isEmpty(choiceGroupId)) {
							for (int i = 0; i < groups.size(); i++) {
								String gId = groups.get(i).getId();
								if (groups.get(i).getIsFolder() == 1) {
									searchResults.add(groups.get(i));
								} else if (!gId.equals(choiceGroupId)) {
									searchResults.add(groups.get(i));
								}
							}
						} else {
							searchResults.addAll(groups);
						}
					}
					// 显示搜索结果
					if (searchResults.isEmpty()) {
						noDataTip.setVisibility(View.VISIBLE);
						// The load-more footer state is set after a 500 ms delay: empty when there
						// are no rows, complete otherwise.
						listView.postDelayed(new Runnable() {
							@Override
							public void run() {
								listView.setLoadEmpty();
							}
						}, 500);
					} else {
						noDataTip.setVisibility(View.GONE);
						listView.postDelayed(new Runnable() {
							@Override
							public void run() {
								listView.setLoadComplete(true, null);
							}
						}, 500);
					}
					adapter.notifyDataSetChanged();
				} else {
					// On failure the reload view is shown, and clicking it calls
					// listView.refresh(). A toast gives the error or a fallback text.
					reloadView.setVisibility(View.VISIBLE);
					if (TextUtils.isEmpty(errorMsg)) {
						errorMsg = "数据加载失败";
					}
					ToastUtils2.showToast(activity, errorMsg);
				}
			}
		});
	}

	/**
	 * Filters the groups GroupManager already holds. Only when it holds none does it load them
	 * first, then filter on success.
	 */
	private void loadLocalGroups() {
		List<Group> groups = GroupManager.getInstance(getActivity()).getGroups();
		if (groups != null && groups.size() > 0) {
			filterGroups(groups);
		} else {
			GroupManager.getInstance(getActivity()).loadGroups(getActivity(), new GroupManager.GroupLoadCallback() {
				@Override
				public void onStart() {
					reloadView.setVisibility(View.GONE);
					waitView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onComplete(boolean success, String errorMsg) {
					waitView.setVisibility(View.GONE);
					if (listView.isRefreshing()) {
						listView.onRefreshComplete();
					}
					if (success) {
						List<Group> groups = GroupManager.getInstance(getActivity()).getGroups();
						filterGroups(groups);
					}
				}
			});
		}

	}

	private void setupAdapter() {
		// callback comes from SearchFragment; the search bar becomes a list header only when
		// callback is null.
		if (callback == null) {
			listView.addHeaderView(searchBar);
		}
		boolean bOnlyChoicePerson = onlyChoicePerson;
		// Source CODE_62 makes the adapter persons-only even if the argument said otherwise.
		if (source == Codes.CODE_62)
			bOnlyChoicePerson = true;
		// The adapter keeps searchResults itself, which is why every loader edits that list in
		// place.
		adapter = new GroupSelectorAdapter(activity, searchResults, GroupManager.getInstance(getActivity()), bOnlyChoicePerson);
		adapter.setViewMode(selectType);
		adapter.setCallback(adapterCallback);
		adapter.setOnlyChoiceGroup(onlyChoiceGroup);
		listView.setAdapter(adapter);
		// Asks the list to refresh once the adapter is in place.
		listView.refresh();
		// In persons-only mode no groups can be confirmed here, so the confirm button is hidden.
		if (onlyChoicePerson) {
			if(rightButton!=null){
				rightButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * With a keyword set, the cached groups are filtered. When attached is set and there is no
	 * keyword, nothing loads. A folder screen shows its groupList; otherwise all groups are
	 * fetched.
	 */
	private void loadData() {
		if (!StringUtils3.isEmpty(keyword9)) {
			loadLocalGroups();
		} else {
			if (attached) {
				return;
			}
			if (folderGroup != null) {
				showSearchResults();
			} else {
				fetchGroups();
			}
		}
	}

	/**
	 * Shows the folder's children from groupList, with a folder-specific empty message.
	 */
	private void showSearchResults() {
		if (searchResults != null && searchResults.size() > 0) {
			searchResults.clear();
		}
		if (groupList != null) {
			searchResults.addAll(groupList);
		}
		adapter.notifyDataSetChanged();
		listView.onRefreshComplete();
		if (searchResults.isEmpty()) {
			noDataTip.setTipText(getString(R.string.subjectfolder_no_data));
			noDataTip.setVisibility(View.VISIBLE);
		} else {
			noDataTip.setVisibility(View.GONE);
		}
	}

	/**
	 * 创建聊天
	 */
	private void createChat() {
		// Combines persons and groups; with both empty it shows a toast and stops.
		SelPersonInfo selPersonInfo = new SelPersonInfo();
		selPersonInfo.list_person.addAll(selectedPersons);
		selPersonInfo.list_group.addAll(selectedGroups);
		if (selPersonInfo.getSize() == 0) {
			ToastUtils2.showToast(getActivity(), "请选择联系人");
			return;
		}

		// 跳转到创建聊天 页面
		Intent data = new Intent(activity, CreateChatOrAddMemberActivity.class);
		// The arguments bundle, with selPersonInfo added, goes to the create-chat screen; its
		// RESULT_OK finishes this one.
		Bundle args = getArguments();
		args.putParcelable("selPersonInfo", selPersonInfo);
		data.putExtras(args);
		startActivityForResult(data, REQUEST_CREATE_CHAT);
	}

	/**
	 * Asks NoticeViewModel for groups matching keyword9 and observes the result with this fragment
	 * as lifecycle owner.
	 */
	private void loadGroupsFromNetwork() {
		waitView.setVisibility(View.VISIBLE);
		noticeViewModel.getGroups(100, 0, keyword9, 1, 20).observe(SelGroupsFragment.this,
				new Observer<Resource2<TDataList<Group>>>() {
					@Override
					public void onChanged(@Nullable Resource2<TDataList<Group>> listResource2) {
						if (listResource2.isSuccess()) {
							// Stops if the activity is already destroyed, before any view is
							// touched.
							if (ImageLoader2.isDestroyed(activity)) return;
							waitView.setVisibility(View.GONE);
							if (listView.isRefreshing()) {
								listView.onRefreshComplete();
							}
							TDataList<Group> tDataList = listResource2.data;
							if (tDataList == null) {
								return;
							}
							// A result of 1 marks a successful payload. Any other value shows the
							// reload view and a toast with the server message or a fallback.
							if (tDataList.getResult() == 1) {
								List<Group> list = tDataList.getData().getList();
								searchResults.clear();
								if (list != null) {
									searchResults.addAll(list);
								}
								// 显示搜索结果
								if (searchResults.isEmpty()) {
									noDataTip.setVisibility(View.VISIBLE);
									listView.postDelayed(new Runnable() {
										@Override
										public void run() {
											listView.setLoadEmpty();
										}
									}, 500);
								} else {
									noDataTip.setVisibility(View.GONE);
									listView.postDelayed(new Runnable() {
										@Override
										public void run() {
											listView.setLoadComplete(true, null);
										}
									}, 500);
								}
								adapter.notifyDataSetChanged();
							} else {
								reloadView.setVisibility(View.VISIBLE);
								String errorMessage = tDataList.getErrorMsg();
								if (StringUtils3.isBlank(errorMessage)) {
									errorMessage = "数据加载失败";
								}
								ToastUtils2.showToast(activity, errorMessage);
							}
						} else if (listResource2.isError()) {
							waitView.setVisibility(View.GONE);
							if (listView.isRefreshing()) {
								listView.onRefreshComplete();
							}
							if (listResource2.error != null) {
								ToastUtils2.showToast(activity, listResource2.error.getMessage());
							}

						}
					}
				});
	}

	/**
	 * Fixed groups are never toggled. A selected group is removed; an unselected one is added
	 * unless the limit is reached, and in contrast mode it replaces the previous selection.
	 */
	private void toggleGroupSelection(Group group) {
		for (Group object : fixedGroups) {
			Group oldG = object;
			if (!oldG.getId().equals(group.getId())) {
				continue;
			}
			return;
		}
		boolean isInSelect = false;
		for (Group object : selectedGroups) {
			Group oldG = object;
			if (!oldG.getId().equals(group.getId())) {
				continue;
			}
			isInSelect = true;
			selectedGroups.remove(oldG);
			break;
		}
		if (isInSelect) {
			return;
		}

		// Example: with selectMaxCount at 3 and 3 groups already selected, it shows
		// selectMaxCountTips and adds nothing; a value of -1 skips the check.
		if (selectMaxCount >= 0 && selectedGroups != null && selectedGroups.size() >= selectMaxCount) {
			ToastUtils2.showToast(activity, selectMaxCountTips + "");
			return;
		}
		// Contrast mode keeps at most one group.
		if (contrastFrom.equals("contrast")) {
			if (selectedGroups != null && selectedGroups.size() > 0) {
				selectedGroups.clear();
			}
		}
		selectedGroups.add(group);
	}

	/**
	 * Tests membership in selectedGroups by id only; the item click rule uses it.
	 */
	private boolean isGroupSelected(Group group) {
		for (Group oldG : selectedGroups) {
			if (oldG.getId().equals(group.getId())) {
				return true;
			}
		}
		return false;
	}

}
