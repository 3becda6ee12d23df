/*
 * Shows a contact list of persons grouped into sections, optionally with departments, and in
 * choice mode lets the user pick persons and departments and hand them back to the host activity.
 * onViewCreated reads the arguments and binds views, and onActivityCreated then builds the adapter
 * and stores, wires the listeners and title, and calls loadContent to pick a load mode.
 * setLoadMode sends each mode to its own loader: a remote sync then local groups, department
 * persons, a department tree, or a local keyword search; most paths end in updatePersonList and
 * updateGroupsAndPersons. Worker threads hand their results back through fields and loadHandler
 * messages. selectedPersons and selectedDepts hold the selection shared with the adapter, and
 * sortMode reorders persons by flower statistics through flowerComparator.
 */
package app.contacts.select;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonGroup;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.ListContactsDepartmentInfo;
import com.elnoren.study.contacts.PersonsDeptsInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.bean.CreateDeptData;
import com.elnoren.study.contacts.ui.BuildNewDeptActivity;
import com.elnoren.study.contacts.ui.BuildPersonActivity;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.study.contacts.viewmodel.ContactAllViewModel;
import com.elnoren.study.contacts.widget.ContactsPersonList;
import com.elnoren.study.contacts.widget.DeptItemView;
import com.elnoren.study.contacts.widget.DeptTeamView;
import com.elnoren.study.contacts.widget.LetterBar;
import com.elnoren.study.contacts.widget.PersonItemView;
import com.fanzhou.to.TMsg;
import com.fanzhou.to.TMsgList;
import com.fanzhou.to.TMsgList2;
import com.fanzhou.refresh.PullToRefreshExpandableListView;
import com.fanzhou.widget.SwipeExpandableListView;

import app.async.DefaultTaskCallback;
import json.JsonParser;
import app.net.http2.DisplayUtils;
import app.widget.ToastUtils2;
import app.base.popup.PopupManager;
import app.lifecycle.FragmentLauncher;
import app.core.task.BackgroundTask;
import app.async.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.util2.CommonUtils2;
import app.search.ui.BaseFragment3;
import app.choice.BackHandler;
import app.choice.ChoiceController;
import app.base2.Codes;
import app.base2.ThreadPools;
import app.main.mobile.host.RightButtonHost;
import app.registry.ServiceRegistry;
import app.bridge.api.FlowerDialogManager;
import app.player.session.SessionContext;
import app.media.ButtonStyler;
import app.contacts.ContactGrouper2;
import app.main.study.contacts.ContactsHost;
import app.contacts.ContactsSync;
import app.contacts.SortOptions;
import contact.repository.AttentionManager;
import app.cache.attention.SelectedAttentionCache;
import app.contacts.dao.ContactPersonInfoDao;
import app.contacts.dao.DepartmentDao;
import app.contacts.dao.PersonsDeptsDao;
import app.main.study.contacts.popup.DeptMenuPopup;
import app.team.share.SortMenuPopup;
import app.team.share.SortPopup;
import app.reader.net.RateLimiter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

/**
 * 选择联系人
 */
public class ContactSelectFragment extends BaseFragment3
        implements View.OnClickListener, BasePersonAdapter.PersonActionListener, BackHandler,
        DeptTeamView.GroupHeaderListener {

    public static Executor sExecutor = ThreadPools.getExecutor();
    /**
     * onActivityResult matches requests 1 and 2 by literal value, so a result for either code
     * takes the same merge-or-finish path.
     */
    public static final int REQUEST_SELECT_PERSON = 1;
    public static final int REQUEST_SELECT_DEPT = 2;
    public static final int REQUEST_CREATE_TEAM = 3;
    public static final int REQUEST_CHOOSE_FROM = 5;
    public static final int REQUEST_EXTERNAL_LIST = 0xFF00;
    public static final int REQUEST_EXTERNAL_ACTIVITY = 0xFF01;
    public static final int REQUEST_EXTERNAL_PICK = 0xFF02;

    /**
     * Custom result code. onBackPressed finishes with it, and when a child screen returns it for
     * request 1 or 2, onActivityResult merges the child's selection into this screen instead of
     * finishing.
     */
    public static final int RESULT_SELECTED = 11;

    /**
     * These two share their values with REQUEST_SELECT_DEPT and REQUEST_CREATE_TEAM, so
     * onActivityResult handles both names of each pair in the same branch.
     */
    public static final int REQUEST_PICK_DEPT = 2;
    public static final int REQUEST_PICK_TEAM = 3;

    /**
     * Matched against the "from" argument, this value forces choice mode. Matched against
     * addMemberFrom, it lets finishWithSelection return a typed phone or email keyword when
     * nothing is selected. launchPersonPicker also writes it as "from".
     */
    public final static String FROM_ADD_GROUP_MEMBER = "addGroupMember";

    public View topBar;
    public TextView titleView;

    public Button backButton;

    /**
     * Replaced by the "selectedItems" argument list in onViewCreated before onActivityCreated
     * hands it to the adapter. onActivityResult later updates it in place with clear and addAll
     * rather than assigning a new list.
     */
    public ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<>();
    public ArrayList<ContactsDepartmentInfo> selectedDepts = new ArrayList<>();

    /**
     * Static, so every instance shares it. Department member loads assign it, and
     * launchPersonPicker saves it into SelectedAttentionCache before opening AddMemberFragment.
     */
    public static ArrayList<ContactPersonInfo> cachedPersons = new ArrayList<>();
    /**
     * Created in onActivityCreated. runLoadTask and the OK branch of onClick sync through it.
     */
    public ContactsSync loadTask;

    /**
     * Set only in choice mode, from a ContactsHost activity's button or else rightButton. It stays
     * null otherwise, which updateConfirmCount checks before use.
     */
    public Button confirmButton;

    /**
     * Read from the "choiceModel" argument and forced on for some sources. It drives adapter
     * selectability, child-click toggling, swipe mode, the title and the confirm button.
     */
    public boolean choiceMode;
    /**
     * Null at the root list. Together with keyword it decides which load mode loadContent picks.
     */
    public ContactsDepartmentInfo currentDept;
    public String keyword;
    public boolean showDeptList = false;

    /**
     * Evaluates to 2046.
     */
    public static int sPageSize = 1023 * 2;
    public View waitView;
    public ImageView reloadView;
    public BasePersonAdapter adapter;
    public ContactsPersonList personList;

    /**
     * When true, updateConfirmButton leaves departments out of the confirm count.
     */
    public boolean onlyChoicePerson = false;
    public ArrayList<ForwardPictureInfo> forwardPictures;
    /**
     * Set true after a list has been filled. While it is false, loaders show the wait spinner and
     * show error toasts and the reload icon on failure. Once it is true, failures stay silent and
     * the old rows remain.
     */
    public boolean dataLoaded = false;
    /**
     * Mode 1 syncs and then reads local groups, 2 loads department persons, 3 loads a department
     * tree with its members, and 4 runs a local keyword search. Pull-to-refresh and the reload
     * icon rerun whatever mode is stored here.
     */
    public int loadMode = 1;

    public CheckBox selectAllBox;

    /**
     * sourceType comes from Codes.EXTRA_FROM and viewType from Codes.EXTRA_FROM3. Both are
     * compared against Codes constants throughout to change click, title and button behaviour.
     */
    public int sourceType;
    public int viewType;

    /**
     * Runs before onActivityCreated, so every field read from the arguments here is ready when the
     * adapter is configured there. The views are bound last.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            sourceType = bundle.getInt(Codes.EXTRA_FROM);
            viewType = bundle.getInt(Codes.EXTRA_FROM3);
            teamCode = bundle.getInt("newTeamDept", 0);
            deptJson = bundle.getString("deptJsonData");
            addMemberFrom = bundle.getString("addMemberFrom");
            fromAddChatSearch = bundle.getBoolean("fromAddChatPersonSearch");

            // Either selection list may be missing from the arguments; the field defaults then
            // keep empty lists.
            ArrayList<ContactPersonInfo> sPersons = bundle.getParcelableArrayList("selectedItems");
            ArrayList<ContactsDepartmentInfo> sDeps = bundle.getParcelableArrayList("selectedDeptItems");

            if (sPersons != null) {
                this.selectedPersons = sPersons;
            }
            if (sDeps != null) {
                this.selectedDepts = sDeps;
            }

            choiceMode = bundle.getBoolean("choiceModel");

            // The forced choice mode is written back into the arguments Bundle. Code that later
            // forwards getArguments(), such as startPersonAction and the person-card click path,
            // therefore sees the same flag.
            if (FROM_ADD_GROUP_MEMBER.equals(bundle.getString("from"))
                    || sourceType == Codes.CODE_4
                    || sourceType == Codes.CODE_10
                    || sourceType == Codes.CODE_9) {
                choiceMode = true;
                bundle.putBoolean("choiceModel", choiceMode);
            }

            // For these two sources the chat service is prepared up front, since clicks under one
            // of them open a person card through it.
            if (sourceType == Codes.CODE_4 || sourceType == Codes.CODE_5) {
                ServiceRegistry.getChatService().prepare(this.getContext());
            }

            onlyChoicePerson = bundle.getBoolean("onlyChoicePerson", false);

        }
        bindViews(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root view's own layout_ attributes are ignored.
        return inflater.inflate(R.layout.fragment_person2, null);
    }

    public FragmentActivity hostActivity;

    /**
     * Runs first in the lifecycle. It caches the host activity that all later callbacks use and
     * gets the ViewModel scoped to this fragment.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = this.getActivity();
        viewModel = ViewModelProviders.of(this).get(ContactAllViewModel.class);
    }

    private void openPicker() {
        launchPersonPicker();
    }

    /**
     * Maps departments to member uids. collectDeptUids reads it to build the uid list for local
     * member queries.
     */
    public PersonsDeptsDao personsDeptsStore;
    public ContactAllViewModel viewModel;
    /**
     * Holds the LiveData from the most recent quit, remove, delete or invite request. Each request
     * replaces it and observes the new one with this fragment as lifecycle owner.
     */
    public LiveData<TMsg<String>> liveResult;
    /**
     * Created once in onActivityCreated and added as a list header only when deptJson is
     * non-empty. updatePersonList writes the member count into it.
     */
    public DeptTeamView teamHeaderView;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Sets a process-wide system property named for the legacy merge sort option of
        // java.util.Arrays. As a system property it is visible to all code in the process, not
        // only to this fragment.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");

        this.loadTask = new ContactsSync(hostActivity);

        // Released in onDestroy. The adapter uses it as its data helper, and loadFlowerData
        // queries it for flower data.
        this.personCache = new AttentionManager(hostActivity);

        this.adapter = new BasePersonAdapter(hostActivity);
        this.adapter.setDataHelper(this.personCache);
        // In choice mode the confirm button is the host activity's right button when the host is a
        // ContactsHost, and otherwise this screen's rightButton.
        if (choiceMode) {
            if (hostActivity instanceof ContactsHost) {
                confirmButton = ((ContactsHost) hostActivity).getRightButton();
                confirmButton.setBackgroundColor(0);
                confirmButton.setVisibility(View.VISIBLE);
            } else {
                confirmButton = rightButton;
            }
            rightButton.setVisibility(View.VISIBLE);
        }
        // Hides the right button for these sources, but updateTitleBar and the loaders run later
        // and may show it again.
        if (sourceType == Codes.CODE_5 || sourceType == Codes.CODE_11 || sourceType == Codes.CODE_6) {
            rightButton.setVisibility(View.GONE);
        }
        deptStore = DepartmentDao.getInstance(hostActivity);
        contactStore = ContactPersonInfoDao.getInstance(hostActivity);
        personsDeptsStore = PersonsDeptsDao.getInstance(hostActivity);

        // The arguments must be present here: unlike onViewCreated, this path reads them without a
        // null check.
        Bundle myArguments = this.getArguments();

        currentDept = myArguments.getParcelable("dept");
        keyword = myArguments.getString("kw");
        showDeptList = myArguments.getBoolean("showDeptList", false);

        // Listeners are attached before the adapter is set. They only read the adapter when an
        // event fires, by which time it is in place.
        bindListeners();

        // The adapter gets its full configuration, including the shared selection lists, before
        // setAdapter attaches it to the list.
        adapter.setSelectable(choiceMode);
        adapter.setOnlyChoicePerson(onlyChoicePerson);
        adapter.setSourceType(sourceType);
        adapter.setViewType(viewType);
        adapter.setSelectedPersons(selectedPersons);
        adapter.setSelectedDepts(selectedDepts);
        adapter.setTeamCode(teamCode);
        adapter.setDisplayMode(3);

        // Any selection change made inside the list widget recomputes the confirm-button count.
        personList.setOnSelectedItemUpdateListener(new ContactsPersonList.SelectedItemUpdateListener() {
            @Override
            public void onUpdate(List<ContactPersonInfo> list) {
                updateConfirmCount();
            }
        });
        // Choice mode and one source use the choice swipe mode; every other case uses the normal
        // one.
        personList.setSwipeMode(choiceMode || sourceType == Codes.CODE_6 ? SwipeExpandableListView.SWIPE_MODE_CHOICE
                : SwipeExpandableListView.SWIPE_MODE_NORMAL);

        setupListView();

        // For modes 2 and 3, refreshPending makes the loaders fetch from the network instead of
        // the local store. Nothing in this class clears it, so after the first pull every later
        // load in those modes also goes to the network.
        personList.setOnRefreshListener(new PullToRefreshExpandableListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(loadMode == 2 || loadMode == 3) {
                    refreshPending = true;
                }
                setLoadMode(loadMode);
            }
        });
        personList.setOpenLongClickMod(true);
        // A uid that is not numeric becomes -1. isOwnTeam can then only be true for a department
        // whose creator id is also -1.
        try {
            currentUid = Integer.parseInt(AccountManager.getInstance().getAccount().getUid());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            currentUid = -1;
        }
        // isOwnTeam means the department is custom (getCustom() == 1) and was created by the
        // current user. It unlocks deletion and show types in member lists and the menu icon in
        // the title bar.
        if (currentDept != null && currentDept.getCustom() == 1 && currentDept.getCreatorid() == currentUid) {
            isOwnTeam = true;
        }else{
            isOwnTeam = false;
        }

        updateTitleBar();

        personList.setAdapter(adapter);
        adapter.setPersonActionListener(this);
        // Chooses the load mode and starts the first load, after the adapter is attached and the
        // title bar is set up.
        loadContent();

        registerDataObserver();
        if (choiceMode) {
            confirmButton.setBackgroundColor(0);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWithSelection();
                }
            });
        }

        // All rows arrive in one load, so paging is turned off.
        personList.setHasMoreData(false);
        personList.refreshGroupState();

        if (teamHeaderView == null) {
            teamHeaderView = new DeptTeamView(hostActivity);
            teamHeaderView.setContactAllVewModel(viewModel);
        }

        // A non-empty deptJson puts the screen into team-creation header mode. The static
        // newDeptName is reset, the parsed CreateDeptData fills the header (a null parse leaves it
        // unset), and letter grouping is turned off.
        if (!TextUtils.isEmpty(deptJson)) {
            newDeptName = "";
            CreateDeptData createDeptData = JsonParser.getInstance().fromJson(deptJson, CreateDeptData.class);
            if (createDeptData != null) {
                teamHeaderView.setCreateDeptData(createDeptData);
            }
            teamHeaderView.setGroupInfoHeaderListener(this);
            personList.addHeaderView(teamHeaderView);
            personList.setGroupByLetter(false);
        }
    }

    /**
     * Registers with the flower service. A selection with effect 2 redraws the list so flower data
     * shows up; cancel does nothing.
     */
    private void registerDataObserver() {
        ServiceRegistry.getFlowerService().register(hostActivity, new FlowerDialogManager.FlowerActionListener() {
            @Override
            public void onSelect(int effect_no) {
                if (effect_no == 2) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Repeated taps within 500 ms are dropped, and source CODE_4 never returns a result from here.
     * With nothing selected, only the add-group-member flow can finish, and only when keyword
     * looks like a phone number or an email address; anything else shows a toast. With a
     * selection, the persons go to SelectedAttentionCache and the departments into the Intent.
     */
    private void finishWithSelection() {
        if (RateLimiter.isTooSoon(500L)) {
            return;
        }
        if (sourceType == Codes.CODE_4) {
            return;
        }
        if (selectedDepts.isEmpty() && selectedPersons.isEmpty()) {
            if(FROM_ADD_GROUP_MEMBER.equals(addMemberFrom)) {
                boolean qualified = keyword != null && (Pattern.matches("^(1[34578])[\\d]{9}$", keyword) ||
                        Pattern.matches("^[a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$", keyword));
                if(qualified) {
                    Intent data = new Intent();
                    data.putParcelableArrayListExtra("selectedItems", new ArrayList<ContactPersonInfo>());
                    data.putParcelableArrayListExtra("selectedDeptItems", new ArrayList<ContactsDepartmentInfo>());
                    data.putExtra("kw", keyword);
                    hostActivity.setResult(Activity.RESULT_OK, data);
                    hostActivity.finish();
                } else {
                    ToastUtils2.showToast(hostActivity, "请输入正确的邮箱或者手机号!");
                }
            }
            return;
        }

        Intent data = new Intent();
        // Selected persons travel through SelectedAttentionCache rather than as an Intent extra,
        // so the receiver must read them from that cache.
        SelectedAttentionCache.save(selectedPersons);
        data.putParcelableArrayListExtra("selectedDeptItems", selectedDepts);
        hostActivity.setResult(Activity.RESULT_OK, data);
        hostActivity.finish();
    }

    /**
     * Mode 2 network path: searches the current department with the URL-encoded keyword. Found
     * persons are tagged cata 16 with the department id and replace that department's cached unit
     * contacts before being shown. An empty result sends message 0, which hides the select-all
     * box, and shows a toast when the adapter has no departments either.
     */
    private void loadDeptPersons() {
        if (currentDept == null) {
            return;
        }
        waitView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);

        String deptId = currentDept != null ? currentDept.getId() : "";
        viewModel.searchContacts("", deptId, encodeKeyword(keyword)).observe(this, new Observer<TMsgList<ContactPersonInfo>>() {
            @Override
            public void onChanged(@Nullable TMsgList<ContactPersonInfo> result) {
                personList.stopRefreshing();
                waitView.setVisibility(View.GONE);
                if (result != null) {
                    if(result.getResult() == 1) {
                        List<ContactPersonInfo> persons = result.getMsg();
                        if(persons!=null&&!persons.isEmpty()){
                            for (ContactPersonInfo personInfo : persons) {
                                // Cata 16 matches the "16" passed to replaceUnitContacts here and
                                // to listByUids in loadByFlower, so the next local load of this
                                // mode finds the stored copy.
                                personInfo.setCata(16);
                                if(currentDept!=null){
                                    personInfo.setDeptID(currentDept.getId());
                                }
                            }
                            String deptIdValue = currentDept != null ? currentDept.getId() : "";
                            contactStore.replaceUnitContacts(persons, "16", deptIdValue);
                        }else {
                            loadHandler.sendEmptyMessage(0);
                        }
                    }
                    // The first block stores the result and the second shows it; both key on the
                    // same result code, so on success the store is updated before the list is
                    // redrawn.
                    if (result.getResult() == 1) {
                        List<ContactPersonInfo> persons = result.getMsg();
                        updatePersonList(persons);
                        if(result.getMsg()==null || result.getMsg().isEmpty()){
                            deptList = adapter.getDeptList();
                            if(deptList == null || deptList.isEmpty()){
                                ToastUtils2.showToast(hostActivity, "抱歉，没找到相应的结果");
                            }
                        } else {
                            if (viewType != Codes.CODE_20) rightButton.setVisibility(View.VISIBLE);
                            loadFlowerData(persons);
                        }
                    } else {
                        ToastUtils2.showToast(hostActivity, result.getErrorMsg());
                        reloadView.setVisibility(View.VISIBLE);
                    }

                }
            }
        });
    }

    /**
     * Joins the member uids of the current department with commas: uids 5 and 8 give "5,8," and
     * the trailing comma is then removed, leaving "5,8". It returns "" when there is no
     * department, no id or no rows.
     */
    private String collectDeptUids() {
        StringBuilder sb = new StringBuilder();
        if (currentDept != null && !TextUtils.isEmpty(currentDept.getId())) {
            List<PersonsDeptsInfo> personsDeptsInfos = personsDeptsStore.queryByDeptid(currentDept.getId());
            if (personsDeptsInfos != null && personsDeptsInfos.size() > 0) {
                for (int i = 0; i < personsDeptsInfos.size(); i++) {
                    sb.append(personsDeptsInfos.get(i).getUid() + ",");
                }
            }
            if (!TextUtils.isEmpty(sb.toString()) && (sb.substring(sb.length() - 1, sb.length()).equals(",")))
                sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Mode 3 member load. currentDept must be non-null because it is dereferenced without a check.
     * The creator gets show type 3; in your own team every other member becomes deletable and,
     * unless their dxfid matches yours, gets show type 2. All members are tagged cata 17 and
     * replace the department's cached unit contacts.
     */
    private void loadDeptMembers() {
        if (!dataLoaded) {
            waitView.setVisibility(View.VISIBLE);
            reloadView.setVisibility(View.GONE);
        }
        viewModel.listContactsByDept(currentDept.getId(), "").observe(this, new Observer<TMsgList<ContactPersonInfo>>() {
            @Override
            public void onChanged(@Nullable TMsgList<ContactPersonInfo> result) {
                personList.stopRefreshing();
                if (result != null) {
                    if (result.getResult() == 1) {
                        List<ContactPersonInfo> normalList = new ArrayList<ContactPersonInfo>();
                        ArrayList<ContactPersonInfo> allList = new ArrayList<ContactPersonInfo>();
                        if (result.getMsg() != null && !result.getMsg().isEmpty()) {
                            String leaderId = "" + currentDept.getCreatorid();
                            // An empty own dxfid is replaced by "-2" so that members with an empty
                            // dxfid are not taken for the current user.
                            String dxfid = AccountManager.getInstance().getAccount().getDxfid();
                            if (TextUtils.isEmpty(dxfid)) {
                                dxfid = "-2";
                            }

                            for (Object item : result.getMsg()) {
                                if (item instanceof ContactPersonInfo) {
                                    ContactPersonInfo p = (ContactPersonInfo) item;
                                    allList.add(p);
                                    if (leaderId.equals(p.getUid())) {
                                        p.setShowType(3);
                                        if (currentDept != null && currentDept.getCustom() == 1) {
                                            // The creator is shown first only in a custom
                                            // department. In any other department the creator
                                            // stays out of the displayed list but is still in
                                            // allList, so it is stored and gets flower data.
                                            normalList.add(0, p);
                                        }
                                    } else {
                                        if (isOwnTeam) {
                                            p.setCanDel(true);
                                            if (!dxfid.equals(p.getDxfid()))
                                                p.setShowType(2);
                                        }
                                        normalList.add(p);
                                    }
                                }
                            }
                            loadFlowerData(allList);
                            if (!allList.isEmpty()) {
                                // The static cache gets the full member list, which
                                // launchPersonPicker later hands to the add-member screen.
                                cachedPersons = allList;
                                for (ContactPersonInfo personInfo : allList) {
                                    personInfo.setCata(17);
                                    if(currentDept!=null){
                                        personInfo.setDeptID(currentDept.getId());
                                    }
                                }
                                String deptIdValue = currentDept != null ? currentDept.getId() : "";
                                contactStore.replaceUnitContacts(allList, "17", deptIdValue);
                            }
                            if (viewType != Codes.CODE_20) rightButton.setVisibility(View.VISIBLE);
                        }
                        updatePersonList(normalList);
                        dataLoaded = true;
                        if (adapter.getGroupCount() == 0) {
                            setEmptyState(true);
                        } else {
                            setEmptyState(false);
                        }
                    } else {
                        // After a successful earlier load, failures leave the old rows and show
                        // nothing.
                        if (!dataLoaded) {
                            ToastUtils2.showToast(hostActivity, result.getErrorMsg());
                            reloadView.setVisibility(View.VISIBLE);
                        }
                    }
                    waitView.setVisibility(View.GONE);
                }
            }
        });
    }

    public boolean refreshPending = false;

    /**
     * Mode 3 network path: asks for child departments one level below the current one, for example
     * level 3 when currentDept is at level 2. The departments are stored, and loadDeptMembers then
     * fetches the members from the network.
     */
    private void loadSubDepts() {
        if (currentDept == null) {
            return;
        }
        if (!dataLoaded) {
            waitView.setVisibility(View.VISIBLE);
            reloadView.setVisibility(View.GONE);
        }
        viewModel.listDepartments(currentDept.getId(),
                currentDept.getLevel() + 1).observe(this, new Observer<TMsgList2<ListContactsDepartmentInfo>>() {
            @Override
            public void onChanged(@Nullable final TMsgList2<ListContactsDepartmentInfo> result) {
                if(result == null) {
                    personList.stopRefreshing();
                    return;
                }
                // The child departments are saved to the store on a worker thread. loadDeptMembers
                // is posted back to the main thread, since it observes LiveData and changes views.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // deptList is rebuilt only on a successful result while showDeptList is
                        // on; otherwise the previous deptList is left as it was. Each stored child
                        // gets type 2.
                        if (result.getResult() == 1 && showDeptList
                                && result.getData().getDepts() != null) {
                            deptList = new ArrayList<>();
                            for (Object item : result.getData().getDepts()) {
                                if (item instanceof ContactsDepartmentInfo) {
                                    ContactsDepartmentInfo dept = (ContactsDepartmentInfo) item;
                                    dept.setType(2);
                                    deptStore.saveDepartment(dept);
                                    deptList.add(dept);
                                }
                            }
                        }

                       loadHandler.post(new Runnable() {
                           @Override
                           public void run() {
                               loadDeptMembers();
                           }
                       });
                    }
                }).start();
                personList.stopRefreshing();
            }
        });
    }

    /**
     * Does nothing without arguments. The person-action screen is opened with REQUEST_CHOOSE_FROM,
     * so when it returns RESULT_OK, onActivityResult finishes this screen with the current
     * selection.
     */
    private void startPersonAction(ContactPersonInfo personInfo) {
        Bundle bundle = this.getArguments();
        if (bundle == null) {
            return;
        }
        ServiceRegistry.getPersonActionService().openPersonAction(getActivity(), this, personInfo, bundle, REQUEST_CHOOSE_FROM);
    }

    @Override
    public void onAddMemberClick() {
        openPicker();
    }

    /**
     * Keeps the box's checked state and its label in step. updateTitleBar calls it with true and
     * the box's own click listener calls it with its new state.
     */
    private void setSelectAllState(boolean select) {
        if (select) {
            selectAllBox.setChecked(true);
            selectAllBox.setText(getString(R.string.public_select_all));
        } else {
            selectAllBox.setChecked(false);
            selectAllBox.setText(getString(R.string.public_cancel_select_all));
        }
    }

    /**
     * Null or empty input gives "". Otherwise the keyword is URL-encoded as UTF-8, so "a b"
     * becomes "a+b". Java requires UTF-8 support, so the catch branch is not expected to run.
     */
    private String encodeKeyword(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return "";
        } else {
            try {
                return URLEncoder.encode(keyword, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "";
            }
        }
    }

    /**
     * keyword must be non-null. An empty name shows the empty-name message. An all-digit keyword
     * gets a length-based message: "12345" has length 5, so the "too short" text is formatted with
     * 5, and exactly eleven digits gets a fixed text. Anything else, such as "abc", shows the
     * email-error message.
     */
    private void checkGroupName(String keyword) {
        if (keyword.length() == 0) {
            ToastUtils2.showToastRes(hostActivity, R.string.message_create_group_name_null);
        } else {
            boolean isPhone = Pattern.matches("^[0-9]+$", keyword);
            if (isPhone) {
                int len = keyword.length();
                String message = "";
                if (len < 11) {
                    message = String.format(hostActivity.getResources().getString(R.string.message_create_group_phone_less), len);
                } else if (len > 11) {
                    message = String.format(hostActivity.getResources().getString(R.string.message_create_group_phone_more), len);
                } else if (len == 11) {
                    message = "亲，这个手机号不存在哦╯﹏╰";
                }
                ToastUtils2.showToast(hostActivity, message);
            } else {
                ToastUtils2.showToastRes(hostActivity, R.string.message_create_group_email_error);
            }
        }
    }

    /**
     * The body is empty, so the loaders' calls at each outcome change nothing on screen.
     */
    public void setEmptyState(boolean isEmpty) {
    }

    /**
     * Stores the mode first, so a loader that later reads loadMode sees the new value. Values
     * outside 1 to 4 are stored but start no load.
     */
    public void setLoadMode(int loadMode) {
        this.loadMode = loadMode;
        if (this.loadMode == 1) runLoadTask();
        else if (this.loadMode == 2) loadByFlower();
        else if (this.loadMode == 3) loadDeptTree();
        else if (this.loadMode == 4) showSearchResult();
    }

    /**
     * Back always returns the current selection with RESULT_SELECTED and consumes the event. A
     * parent screen of this kind that started this one with request 1 or 2 merges the selection in
     * onActivityResult.
     */
    @Override
    public boolean onBackPressed() {
        Intent data = new Intent();
        data.putParcelableArrayListExtra("selectedItems", selectedPersons);
        data.putParcelableArrayListExtra("selectedDeptItems", selectedDepts);
        this.hostActivity.setResult(RESULT_SELECTED, data);
        this.hostActivity.finish();
        return true;
    }

    /**
     * When the parent fragment is a RightButtonHost, its right button replaces this layout's
     * button and this layout's top bar is hidden.
     */
    private void bindViews(View rootView) {
        this.selectAllBox = (CheckBox) rootView.findViewById(R.id.btnAllSel);
        this.personList = (ContactsPersonList) rootView.findViewById(R.id.listView);
        this.personList.setCacheColorHint(0);
        this.waitView = rootView.findViewById(R.id.pbWait);
        this.reloadView = (ImageView) rootView.findViewById(R.id.ivLoad);
        LetterBar letterBar = (LetterBar) rootView.findViewById(R.id.vg_letter_bar);
        this.personList.setLetterBar(letterBar);
        this.reloadView.setOnClickListener(this);
        this.waitView.setVisibility(View.GONE);
        this.reloadView.setVisibility(View.GONE);

        this.backButton = (Button) rootView.findViewById(R.id.btnLeft);
        this.rightButton = (Button) rootView.findViewById(R.id.btnRight);
        this.titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        this.topBar = rootView.findViewById(R.id.top);
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null && parentFragment instanceof RightButtonHost) {
            this.rightButton = ((RightButtonHost) parentFragment).getRightButton();
            this.topBar.setVisibility(View.GONE);
        }
        this.titleView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds fresh arguments for AddMemberFragment: department list and search header on, view
     * type CODE_20, team code 2, the current department as "pid", the add-group-member origin,
     * persons only, and an empty starting selection. The current department's cached members go
     * into SelectedAttentionCache before the screen is launched.
     */
    public void launchPersonPicker() {
        Bundle args = new Bundle();
        args.putBoolean("showDeptList", true);
        args.putBoolean("showSearchHeader", true);
        args.remove("dept");
        args.putInt(Codes.EXTRA_FROM3, Codes.CODE_20);
        args.putInt("newTeamDept", 2);
        if (currentDept != null) {
            args.putString("pid", currentDept.getId());
        }
        args.putString("from", FROM_ADD_GROUP_MEMBER);
        args.putInt(Codes.EXTRA_FROM, Codes.CODE_7);
        args.putBoolean("onlyChoicePerson", true);
        args.putParcelableArrayList("selectedItems", new ArrayList<ContactPersonInfo>());
        SelectedAttentionCache.save(cachedPersons);
        FragmentLauncher.startFragment(getContext(), AddMemberFragment.class, args);
    }

    /**
     * The new-department screen is started without a request code, so its outcome reaches this
     * screen only through the static flags that onResume checks. newTeamDept is passed only when
     * teamCode is 2.
     */
    public void openCreateDept() {
        Intent intent = new Intent(hostActivity, BuildNewDeptActivity.class);
        if (currentDept != null) {
            intent.putExtra("pid", currentDept.getId());
        }
        int teamCode = this.teamCode;
        if (teamCode == 2) {
            intent.putExtra("newTeamDept", teamCode);
        }
        this.startActivity(intent);
    }

    public void showDeptFilter() {
        showSortPopup(titleView);
    }

    /**
     * For requests 1 and 2, RESULT_SELECTED merges the child's selection into this screen's lists
     * and redraws, while RESULT_OK passes the child's data up and finishes without a transition
     * animation. Request 3 with RESULT_OK refreshes the groups. REQUEST_CHOOSE_FROM with RESULT_OK
     * finishes with this screen's selection. REQUEST_EXTERNAL_ACTIVITY with RESULT_OK is handed to
     * the person-action service.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 || requestCode == 1) {
            if (resultCode == RESULT_SELECTED && data != null) {
                ArrayList<ContactPersonInfo> persons = data.getParcelableArrayListExtra("selectedItems");
                ArrayList<ContactsDepartmentInfo> depts = data.getParcelableArrayListExtra("selectedDeptItems");
                if (persons != null) {
                    // The lists are refilled in place rather than reassigned, keeping the same
                    // list objects that were given to the adapter.
                    selectedPersons.clear();
                    selectedPersons.addAll(persons);
                    // The received lists are emptied after copying. They are the lists held in the
                    // Intent's extras, so anything reading data afterwards sees them empty.
                    persons.clear();
                }
                if (depts != null) {
                    selectedDepts.clear();
                    selectedDepts.addAll(depts);
                    depts.clear();
                }
                adapter.notifyDataSetChanged();
                updateConfirmCount();
            } else if (resultCode == Activity.RESULT_OK) {
                hostActivity.setResult(Activity.RESULT_OK, data);
                hostActivity.overridePendingTransition(0, 0);
                hostActivity.getIntent().putExtra("animType", 0);
                hostActivity.finish();
            }
        } else if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                this.personList.refreshGroups();
            }
        } else if (requestCode == REQUEST_CHOOSE_FROM) {
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("selectedItems", selectedPersons);
                intent.putParcelableArrayListExtra("selectedDeptItems", selectedDepts);
                hostActivity.setResult(Activity.RESULT_OK, intent);
                hostActivity.getIntent().putExtra("animType", 0);
                hostActivity.finish();
            }
        } else if (requestCode == REQUEST_EXTERNAL_ACTIVITY && resultCode == Activity.RESULT_OK) {
            ServiceRegistry.getPersonActionService().handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * When the right button's text equals the ok_button string, a sync runs with no callback, a
     * success toast is shown, and the static deptCreated and personAdded flags are set before
     * going back, so a screen that checks them in onResume reloads. Otherwise the button opens the
     * menu popup. The reload icon reruns the current mode.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLeft) {
            this.hostActivity.onBackPressed();
        } else if (v.getId() == R.id.btnRight) {
            if (rightButton.getText().equals(getResources().getString(R.string.ok_button))) {
                if (this.loadTask != null) {
                    loadTask.syncWithCallback((TaskCallback) null);
                }
                ToastUtils2.showToast(hostActivity, getString(R.string.pcenter_team_new_success));
                BuildNewDeptActivity.deptCreated = true;
                BuildPersonActivity.personAdded = true;
                hostActivity.onBackPressed();
            } else {
                this.showMorePopup(v);
            }
        } else if (v.getId() == R.id.ivLoad) {
            setLoadMode(loadMode);
        }
    }

    /**
     * Screens such as BuildNewDeptActivity and BuildPersonActivity report changes through static
     * flags. needReload and needRefresh are folded into deptCreated and cleared. A reload happens
     * only in modes 1 and 3, and the inner check sets refreshPending only for mode 3; for example,
     * mode 3 with personAdded set marks the data stale and refetches the tree from the network. In
     * modes 2 and 4 the flags stay set. The list is redrawn in every case.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateConfirmCount();
        if (BuildNewDeptActivity.needReload || BuildNewDeptActivity.needRefresh
                || BuildPersonActivity.needReload || BuildPersonActivity.needRefresh) {
            BuildNewDeptActivity.deptCreated = true;
            BuildNewDeptActivity.needReload = BuildNewDeptActivity.needRefresh = false;
            BuildPersonActivity.needReload = BuildPersonActivity.needRefresh = false;
        }
        if (BuildNewDeptActivity.deptCreated || BuildPersonActivity.personAdded) {
            if (loadMode == 1 || loadMode == 3) {
                dataLoaded = false;
                if (loadMode == 2 || loadMode == 3) {
                    refreshPending = true;
                }
                setLoadMode(loadMode);
                BuildNewDeptActivity.deptCreated = false;
                BuildPersonActivity.personAdded = false;
                if (teamHeaderView != null && !TextUtils.isEmpty(newDeptName)) {
                    teamHeaderView.setTvLabGroupNameText(newDeptName);
                }
            }
        }
        notifyListChanged(true);
    }

    @Override
    public void onDestroy() {
        // personCache is released before the base class tears down.
        personCache.release();
        super.onDestroy();
    }

    /**
     * Starts from an empty department list. loadGroups(true) means an empty local store shows the
     * empty state instead of starting another sync.
     */
    private void loadRootList() {
        deptList = null;
        loadGroups(true);
    }

    /**
     * Only valid when a department or a keyword is present; loadContent guarantees this. No
     * department with a keyword means search mode 4, a custom department means tree mode 3, and
     * any other department means mode 2.
     */
    private void loadByType() {
        if (currentDept == null && !TextUtils.isEmpty(keyword))
            setLoadMode(4);
        else if (currentDept.getCustom() == 1)
            setLoadMode(3);
        else
            setLoadMode(2);
    }

    /**
     * Root list when there is neither a department nor a keyword. An account type other than 1
     * sets restricted before the groups load.
     */
    private void loadContent() {
        if (currentDept == null && TextUtils.isEmpty(keyword)) {
            if(AccountManager.getInstance().getAccount().getType() != 1) {
                this.restricted = true;
            }
            loadRootList();
        }
        else {
            loadByType();
        }
    }

    /**
     * Mode 4 search runs only against the local stores. Found departments go to the adapter.
     * Persons with cata 2 or 6 become deletable and are shown, with flower data only in the
     * add-chat search. When no person matches, the list is hidden and a toast is shown, even if
     * departments were found.
     */
    private void showSearchResult() {
        waitView.setVisibility(View.GONE);
        if (personList != null) {
            personList.stopRefreshing();
        }
        // The flag is set once in the shared arguments; nothing in this class reads it.
        if(fromAddChatSearch && !getArguments().getBoolean("alreadyLoadFriend", false)) {
            getArguments().putBoolean("alreadyLoadFriend", true);
        }
        List<ContactsDepartmentInfo> resultDeptList = deptStore.searchDepartments(keyword, viewType != Codes.CODE_20);
        adapter.setDeptList(resultDeptList);
        deptList = resultDeptList;
        List<ContactPersonInfo> personInfos = contactStore.searchByKeywordType(keyword, viewType != Codes.CODE_20);
        if (personInfos != null && personInfos.size() > 0) {
            personList.setVisibility(View.VISIBLE);
            for (ContactPersonInfo n : personInfos) {
                int cata = n.getCata();
                n.setCanDel(cata == 2 || cata == 6);
            }
            if(fromAddChatSearch) { //处理搜索结果的花朵信息
                loadFlowerData(personInfos);
            }
            updatePersonList(personInfos);
        } else {
            personList.setVisibility(View.GONE);

            ToastUtils2.showToast(hostActivity, "抱歉，没找到相应的结果");
        }
    }

    private void bindListeners() {

        // Department rows are consumed without action. Person rows toggle in choice mode.
        // Otherwise, by source: CODE_5 sends the person card through the chat service and
        // finishes, CODE_6 opens the person-action screen, CODE_11 returns the single person, and
        // any other source opens a chat.
        this.personList
                .setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                        if (adapter.getChild(groupPosition, childPosition) instanceof ContactsDepartmentInfo) {
                            return true;
                        }
                        if (v instanceof PersonItemView) {
                            PersonItemView itemView = (PersonItemView) v;
                            if (choiceMode) {
                                itemView.toggleSelect();
                            } else {
                                ContactPersonInfo personInfo = itemView.getPersonInfo();
                                if (sourceType == Codes.CODE_5) {
                                    Bundle data = getArguments();
                                    if(data == null) {
                                        data = new Bundle();
                                    }
                                    // The person goes into the fragment's own arguments Bundle,
                                    // which the chat service then receives.
                                    data.putParcelable("personInfo", personInfo);
                                    ServiceRegistry.getChatService().openPersonCard(hostActivity, data);
                                    hostActivity.setResult(Activity.RESULT_OK, new Intent());
                                    hostActivity.finish();
                                }
                                else if (sourceType == Codes.CODE_6) {
                                    startPersonAction(personInfo);
                                } else if (sourceType == Codes.CODE_11) {
                                    // Clearing first makes the result hold exactly the one clicked
                                    // person.
                                    selectedPersons.clear();
                                    selectedPersons.add(personInfo);
                                    Intent data = new Intent();
                                    data.putParcelableArrayListExtra("selectedItems", selectedPersons);
                                    hostActivity.setResult(Activity.RESULT_OK, data);
                                    hostActivity.finish();

                                } else {
                                    // The session event is posted before the chat screen is
                                    // opened.
                                    EventBus.getDefault().post(new SessionContext(getContext()));
                                    ServiceRegistry.getMessageService().openChat(hostActivity, personInfo.getUid(), null);
                                }
                            }
                        }
                        return true;
                    }
                });

        // The box's checked state after the click decides between selectAll and clearSelection on
        // the adapter; the confirm count is recomputed either way.
        selectAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean select = selectAllBox.isChecked();
                if (!select) {
                    adapter.clearSelection();
                    setSelectAllState(false);
                } else {
                    adapter.selectAll();
                    setSelectAllState(true);
                }
                updateConfirmCount();
            }
        });

        // Ignored while sortMode is 0. The sort popup is reached first through the menu's sort
        // item, and only after that through the title.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sortMode == 0) {
                    return;
                }
                showSortPopup(v);
                updateFilterTitle(true);
            }
        });
        // Offers an invite only for persons whose status is 2 and who have a phone number. Every
        // long click is consumed.
        this.personList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                if (item instanceof ContactPersonInfo) {
                    ContactPersonInfo person = (ContactPersonInfo) item;
                    if (person.getStatus() == 2 && !TextUtils.isEmpty(person.getPhone())) {
                        onInvitePerson(person);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Feeds the persons the list already holds back through updatePersonList, so a new sortMode
     * re-sorts and regroups them without loading again.
     */
    private void reloadPersonList() {
        updatePersonList(personList.getList_person());
    }

    /**
     * flowerList is emptied before AttentionManager is queried, and the list is redrawn when the
     * query completes. In sort mode, updateGroupsAndPersons treats an empty flowerList as not
     * ready and shows the spinner.
     */
    private void loadFlowerData(List<ContactPersonInfo> list) {
        flowerList.clear();
        personCache.queryContacts(list, new DefaultTaskCallback() {
            @Override
            public void onPostExecute(Object o) {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Mode 3 entry point. After a pull-to-refresh it goes to the network through loadSubDepts.
     * Otherwise a worker thread reads the child departments and the cata 17 members from the local
     * store and sends message 2 so loadHandler finishes on the main thread.
     */
    private void loadDeptTree() {

        if (childDepts != null && childDepts.size() > 0) childDepts.clear();
        if(refreshPending) {
            loadSubDepts();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (currentDept != null) {
                        childDepts = deptStore.listByParentId(currentDept.getId());
                        deptPersons = contactStore.listByUids("17", collectDeptUids());
                        // The cast assumes the store returns an ArrayList.
                        cachedPersons = (ArrayList<ContactPersonInfo>) deptPersons;
                    }
                    loadHandler.sendEmptyMessage(2);
                }
            }).start();
        }
    }

    public void setupListView() {
        personList.reset();
    }

    /**
     * Shows the spinner, then on a background task reads the level-one departments (when shown)
     * and all persons. Every person gets show type 1; under CODE_20 persons are not deletable, and
     * with team code 2 the department list is emptied. In sort mode persons are ordered by
     * flowerComparator before grouping. The callback shows the result, or, when both lists are
     * empty, either starts a sync or shows the empty state depending on autoRefresh.
     */
    public void loadGroups(final boolean autoRefresh) {
        waitView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);
        TaskExecutor.getInstance().execute(new BackgroundTask<List<ContactPersonGroup>>() {
            @Override
            public List<ContactPersonGroup> doInBackground() {
                if(showDeptList) {
                    deptList = deptStore.listLevelOneDepartments(viewType != Codes.CODE_20);
                }
                groupPersons = contactStore.listByType(viewType != Codes.CODE_20);
                List<ContactPersonGroup> groupList = null;
                if (groupPersons != null && !groupPersons.isEmpty()) {
                    if(viewType == Codes.CODE_20 && teamCode==2) {
                        deptList = new ArrayList<>();
                    }

                    for (ContactPersonInfo person : groupPersons) {
                        person.setShowType(1);
                        if(viewType == Codes.CODE_20) person.setCanDel(false);
                    }

                    if (sortMode != 0) {
                        Collections.sort(groupPersons, flowerComparator);
                    }
                    // The grouping flag is true only in the default order, sortMode 0.
                    groupList = ContactGrouper2.getInstance().groupPersons(groupPersons,
                            sortMode == 0);
                }
                return groupList;
            }
        }).setCallback(new app.core.task.TaskCallback<List<ContactPersonGroup>>() {
            @Override
            public void onComplete(List<ContactPersonGroup> result) {
                waitView.setVisibility(View.GONE);
                if ((groupPersons != null && !groupPersons.isEmpty()) || (deptList != null && !deptList.isEmpty())) {
                    loadFlowerData(groupPersons);
                    updateGroupsAndPersons(result, groupPersons);

                    if(viewType == Codes.CODE_20&&teamCode==2) setEmptyState(true);
                    else setEmptyState(false);
                    dataLoaded = true;
                } else {
                    // runLoadTask calls loadGroups(true) on success, so an empty store after the
                    // sync shows the empty state.
                    if (!autoRefresh) {
                        runLoadTask();
                        return;
                    } else {
                        setEmptyState(true);
                        updateGroupsAndPersons(new ArrayList<ContactPersonGroup>(), new ArrayList<ContactPersonInfo>());
                    }
                }
                // Under CODE_20 with team code 2 the button is hidden. Outside CODE_20 with no
                // persons it is hidden even if departments exist. In every other case it is shown.
                if (viewType == Codes.CODE_20 && teamCode == 2) rightButton.setVisibility(View.GONE);
                else {
                    if ((groupPersons == null || groupPersons.isEmpty()) && viewType != Codes.CODE_20) {
                        rightButton.setVisibility(View.GONE);
                    } else rightButton.setVisibility(View.VISIBLE);
                }

            }

            // Errors are ignored, so the spinner started above stays visible.
            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * With a count controller attached, the top bar is hidden. With a department, the title is its
     * name, choice mode shows the select-all box checked, and team-creation mode switches to the
     * team title, hides back, and gives the right button the OK text with no icon. At the root,
     * the title depends on choice mode and viewType. Both buttons get this fragment as click
     * listener in every case.
     */
    public void updateTitleBar() {
        Fragment parentFragment = getParentFragment();
        backButton.setVisibility(View.VISIBLE);
        if (countCallback != null) {
            topBar.setVisibility(View.GONE);
        } else if (currentDept != null) {

            titleView.setText(currentDept.getName());
            rightButton.setVisibility(View.VISIBLE);

            if (isOwnTeam && !choiceMode){
                rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.home_menu_left, 0);

            }
            if (choiceMode) {
                selectAllBox.setVisibility(View.VISIBLE);
                setSelectAllState(true);
            } else if (viewType != Codes.CODE_20) {
                rightButton.setVisibility(View.GONE);
                rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.home_menu_left, 0);
            }
            if(!TextUtils.isEmpty(deptJson)){
                titleView.setText(getResources().getString(R.string.pcenter_contents_team));
                backButton.setVisibility(View.GONE);
                rightButton.setText(R.string.comment_ok);
                rightButton.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            }
        } else {
            if (parentFragment == null || !(parentFragment instanceof RightButtonHost)) {
                rightButton.setVisibility(View.VISIBLE);
            }
            if (choiceMode) {
                titleView.setText(getString(R.string.pcenter_contents_selectcontants));
            } else {
                boolean isRequestTeamDept = viewType == Codes.CODE_20;
                if (isRequestTeamDept) {
                    titleView.setText(hostActivity.getString(R.string.pcenter_contents_team));
                    rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.home_menu_left, 0);
                } else {
                    titleView.setText(hostActivity.getString(R.string.pcenter_message_SendWeChat_OrganizationContacts));
                    rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.home_menu_left, 0);
                }
            }
        }
        backButton.setOnClickListener(this);
        this.rightButton.setOnClickListener(this);
    }

    // 0: hide the select-all box, 2: local dept tree loaded, 3: local dept persons loaded
    public Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    selectAllBox.setVisibility(View.GONE);
                    break;
                case 2:
                    // Rebuilds deptList from the locally read children, marking each with type 2.
                    // It reaches the adapter later through updatePersonList and
                    // updateGroupsAndPersons.
                    if (childDepts != null && childDepts.size() > 0) {
                        if (showDeptList) {
                            deptList = new ArrayList<>();
                            for (Object childDept : childDepts) {
                                if (childDept instanceof ContactsDepartmentInfo) {
                                    ((ContactsDepartmentInfo) childDept).setType(2);
                                    deptList.add((ContactsDepartmentInfo) childDept);
                                }
                            }
                        }
                    }
                    // Offline, whatever was read locally is shown, even an empty list. Online, an
                    // empty local result falls back to the network tree load.
                    if (!CommonUtils2.isNetworkConnected(ContactSelectFragment.this.hostActivity)) {
                        processPersonList(deptPersons);
                    } else {
                        if ((deptPersons != null) && (deptPersons.size() > 0)) {
                            processPersonList(deptPersons);
                        } else {
                            loadSubDepts();
                        }
                    }
                    break;

                case 3:
                    // Same rule for mode 2: local persons are shown offline or when present, and
                    // otherwise loadDeptPersons fetches them.
                    if (!CommonUtils2.isNetworkConnected(ContactSelectFragment.this.hostActivity)) {
                        showLoadedPersons(loadedPersons);
                    } else {
                        if ((loadedPersons != null) && (loadedPersons.size() > 0)) {
                            showLoadedPersons(loadedPersons);
                        } else {
                            loadDeptPersons();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * The header's confirm action uses the same path as the confirm button.
     */
    @Override
    public void onConfirm() {
        finishWithSelection();
    }

    @Override
    public void onGroupNameClick() {
        Intent intent = new Intent(hostActivity, BuildNewDeptActivity.class);
        // A pending static newDeptName is copied into currentDept before the editor opens, so
        // currentDept must be non-null here.
        if(!TextUtils.isEmpty(newDeptName)){
            currentDept.setName(newDeptName);
        }
        intent.putExtra("dept",currentDept);
        startActivity(intent);
        personList.closeSwipeItem();
    }

    /**
     * Local counterpart of loadDeptMembers, with the same creator and deletion rules. The creator
     * goes to adapter.addCreator instead of the head of the list, and nothing is written to the
     * store. currentDept must be non-null when the list is non-empty.
     */
    private void processPersonList(List<ContactPersonInfo> list) {
        personList.stopRefreshing();
        List<ContactPersonInfo> normalList = new ArrayList<ContactPersonInfo>();
        List<ContactPersonInfo> allList = new ArrayList<ContactPersonInfo>();
        if (list != null && !list.isEmpty()) {
            String leaderId = "" + currentDept.getCreatorid();
            String dxfid = AccountManager.getInstance().getAccount().getDxfid();
            if (TextUtils.isEmpty(dxfid)) {
                dxfid = "-2";
            }

            for (Object item : list) {
                if (item instanceof ContactPersonInfo) {
                    ContactPersonInfo p = (ContactPersonInfo) item;
                    allList.add(p);
                    if (leaderId.equals(p.getUid())) {
                        p.setShowType(3);
                        if (currentDept != null && currentDept.getCustom() == 1) {
                            adapter.addCreator(p);
                        }
                    } else {
                        if (isOwnTeam) {
                            p.setCanDel(true);
                            if (!dxfid.equals(p.getDxfid()))
                                p.setShowType(2);
                        }
                        normalList.add(p);
                    }
                }
            }
            // Flower data is requested for all members, the creator included.
            loadFlowerData(allList);
            if (viewType != Codes.CODE_20) rightButton.setVisibility(View.VISIBLE);
        }
        updatePersonList(normalList);
        dataLoaded = true;
        if (adapter.getGroupCount() == 0) {
            setEmptyState(true);
        } else {
            setEmptyState(false);
        }
        waitView.setVisibility(View.GONE);
    }

    private void showLoadedPersons(List<ContactPersonInfo> persons) {
        personList.stopRefreshing();
        waitView.setVisibility(View.GONE);

        updatePersonList(persons);
        // A null or empty list takes this branch.
        if (persons == null || persons.isEmpty()) {
            deptList = adapter.getDeptList();
            if(deptList == null || deptList.isEmpty()){
                ToastUtils2.showToast(hostActivity, "抱歉，没找到相应的结果");
            }
            // Message 0 hides the select-all box when there is nothing to select.
            loadHandler.sendEmptyMessage(0);
        } else {
            if (viewType != Codes.CODE_20) rightButton.setVisibility(View.VISIBLE);
            loadFlowerData(persons);
        }
    }

    /**
     * Mode 2 entry point. currentDept is dereferenced without a check. With showDeptList on, child
     * departments are read from the store on the calling thread. After a pull-to-refresh, persons
     * come from the network; otherwise a worker thread reads the cata 16 persons for the
     * department's uids and sends message 3.
     */
    private void loadByFlower() {
        if(showDeptList) {
            this.deptList = deptStore.listByParentId(this.currentDept.getId());
            adapter.setDeptList(deptList);
        }

        if (refreshPending)
            loadDeptPersons();
        else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (currentDept != null) {
                        loadedPersons = contactStore.listByUids("16", collectDeptUids());
                    }
                    loadHandler.sendEmptyMessage(3);
                }
            }).start();
        }
    }

    @Override
    public void notifyListChanged(boolean refresh) {
        if (personList != null && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the department page through the department service, passing only the id.
     */
    @Override
    public void onOpenDept(ContactsDepartmentInfo dept) {
        Bundle bundle = new Bundle();
        bundle.putString("deptId", dept.getId());
        ServiceRegistry.getDeptService().openDeptPage(hostActivity, bundle);
    }

    @Override
    public void onChatWithDept(ContactsDepartmentInfo dept) {
        personList.closeSwipeItem();
        // Adds the chat keys to the fragment's own arguments Bundle when one exists, so later
        // readers of the arguments see them.
        Bundle arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }
        SelPersonInfo selPersonInfo = new SelPersonInfo();
        selPersonInfo.list_dept.add(dept);
        arguments.putParcelable("selPersonInfo", selPersonInfo);
        arguments.putString("groupName", dept.getName());
        arguments.putInt("chatCreateFrom", 2);
        ServiceRegistry.getChatService().createGroupChat(getContext(), arguments);
    }

    @Override
    public void onEditDept(ContactsDepartmentInfo dept) {
        Intent intent = new Intent(hostActivity, BuildNewDeptActivity.class);
        intent.putExtra("dept", dept);
        startActivity(intent);
        personList.closeSwipeItem();
    }

    @Override
    public void onTeamChat(ContactsDepartmentInfo dept) {
        // Only shows a toast.
        ToastUtils2.showToast(hostActivity, "团队群聊");
    }

    @Override
    public void onPersonDelete(final ContactPersonInfo person) {
        // Persons not marked deletable by the loaders are refused with a toast before any dialog
        // appears.
        if (!person.isCanDel()) {
            ToastUtils2.showToast(hostActivity, "无法删除该联系人");
            return;
        }
        new CustomerDialog(hostActivity)
                .setMessageText("确定删除？")
                .setCancelButton("取消", null)
                .setConfirmButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deletePerson(person);
                    }
                })
                .show();
    }

    @Override
    public void onDeptDelete(final ContactsDepartmentInfo dept) {
        // A deletable department gets the delete dialog, which leads to quitDept; any other
        // department gets the leave dialog, which leads to removeSelfFromDept. Cancelling either
        // closes the open swipe row.
        if (dept.isCanDel()) {
            new CustomerDialog(hostActivity)
                    .setMessageText("您确定要删除该部门？")
                    .setCancelButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (personList != null) {
                                personList.closeSwipeItem();
                            }
                        }
                    })
                    .setConfirmButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            quitDept(dept);
                        }
                    })
                    .show();
        } else {
            new CustomerDialog(hostActivity)
                    .setMessageText("您确定要退出该部门？")
                    .setCancelButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (personList != null) {
                                personList.closeSwipeItem();
                            }
                        }
                    })
                    .setConfirmButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            removeSelfFromDept(dept);
                        }
                    })
                    .show();
        }
    }

    /**
     * Asks the server through getMessage with the department id. On success the department is
     * removed from the adapter's list (matched by equals), the groups are refreshed and its row is
     * deleted from the store, and dataLoaded is cleared so the next load shows the spinner again.
     */
    public void quitDept(final ContactsDepartmentInfo dept) {
        personList.closeSwipeItem();
        waitView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);

        liveResult = viewModel.getMessage(dept.getId());
        liveResult.observe(this, new Observer<TMsg<String>>() {
            @Override
            public void onChanged(@Nullable TMsg<String> result) {
                waitView.setVisibility(View.GONE);
                if (result != null) {
                    // msg starts null, so the fixed success or failure text is always used; no
                    // message from the server is shown here.
                    String msg = null;
                    if (result.getResult() == 1) {
                        if(TextUtils.isEmpty(msg)) msg = "退出成功";
                        dataLoaded = false;
                        List<ContactsDepartmentInfo> adaptList = adapter.getDeptList();
                        if(adaptList != null) {
                            adaptList.remove(dept);
                            personList.refreshGroups();
                        }
                        deptStore.deleteById(dept.getId());
                    } else {
                        if(TextUtils.isEmpty(msg)) msg = "退出失败";
                    }
                    ToastUtils2.showToast(hostActivity, msg);
                }
            }
        });
    }

    /**
     * Sends the current uid as a JSON array of strings, for example ["42"] when currentUid is 42.
     * Success is handled the same way as in quitDept.
     */
    public void removeSelfFromDept(final ContactsDepartmentInfo dept) {
        personList.closeSwipeItem();
        waitView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);

        JSONArray userIds = new JSONArray();
        userIds.put("" + currentUid);
        Map<String, String> map = new HashMap<>();
        map.put("userids", userIds.toString());
        liveResult = viewModel.getMessageWithParams(dept.getId(), map);
        liveResult.observe(this, new Observer<TMsg<String>>() {
            @Override
            public void onChanged(@Nullable TMsg<String> result) {
                waitView.setVisibility(View.GONE);
                if (result != null) {
                    String msg = null;
                    if (result.getResult() == 1) {
                        if(TextUtils.isEmpty(msg)) msg = "退出成功";
                        dataLoaded = false;
                        List<ContactsDepartmentInfo> adaptList = adapter.getDeptList();
                        if(adaptList != null) {
                            adaptList.remove(dept);
                            personList.refreshGroups();
                        }
                        deptStore.deleteById(dept.getId());
                    } else {
                        if(TextUtils.isEmpty(msg)) msg = "退出失败";
                    }
                    ToastUtils2.showToast(hostActivity, msg);
                }
            }
        });
    }

    /**
     * Sends the person's uid as a JSON array under "userids", with the current department id or ""
     * at the root. At the root, success shows the toast and reruns the full sync. Inside a
     * department, the person is removed from the store by puid and department, removed from the
     * shown list, and the list is redrawn. The server's message is preferred over the fixed texts.
     */
    public void deletePerson(final ContactPersonInfo person) {
        personList.closeSwipeItem();
        waitView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);

        JSONArray userIds = new JSONArray();
        userIds.put(person.getUid());
        Map<String, String> map = new HashMap<>();
        map.put("userids", userIds.toString());
        ContactAllViewModel model = viewModel;
        liveResult = model.getMessageWithParams(currentDept != null ? currentDept.getId() : "", map);
        liveResult.observe(this, new Observer<TMsg<String>>() {
            @Override
            public void onChanged(@Nullable TMsg<String> result) {
                waitView.setVisibility(View.GONE);
                if (result != null) {
                    String msg;
                    if (result.getResult() == 1) {
                        msg = result.getMsg();
                        if (TextUtils.isEmpty(msg)) {
                            msg = "删除联系人成功";
                        }
                        // The list is mutated in place; removal relies on ContactPersonInfo.equals
                        // to find the person.
                        List<ContactPersonInfo> currentPersons = personList.getList_person();
                        if (currentDept == null) {
                            dataLoaded = false;
                            ToastUtils2.showToast(hostActivity, msg);
                            runLoadTask();
                            return;
                        }
                        if (currentPersons != null) {
                            if (person != null && currentDept != null) {
                                contactStore.deleteInPuidDept(person.getPuid(), currentDept.getId());
                                currentPersons.remove(person);
                            }
                            updatePersonList(currentPersons);
                        }
                    } else {
                        msg = result.getErrorMsg();
                        if (TextUtils.isEmpty(msg)) {
                            msg = "删除联系人失败";
                        }
                    }
                    ToastUtils2.showToast(hostActivity, msg);
                }
            }
        });
    }

    public void invitePerson(ContactPersonInfo person) {
        personList.closeSwipeItem();
        waitView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);
        // Sends the uid, phone and email together; the server's message is preferred over the
        // fixed texts.
        liveResult = viewModel.requestMessage(person.getUid(), person.getPhone(), person.getEmail());
        liveResult.observe(this, new Observer<TMsg<String>>() {
            @Override
            public void onChanged(@Nullable TMsg<String> result) {
                waitView.setVisibility(View.GONE);
                if (result != null) {
                    String msg;
                    if (result.getResult() == 1) {
                        msg = result.getMsg();
                        if (TextUtils.isEmpty(msg)) {
                            msg = "发送邀请成功";
                        }
                    } else {
                        msg = result.getErrorMsg();
                        if (TextUtils.isEmpty(msg)) {
                            msg = "发送邀请失败";
                        }
                    }
                    ToastUtils2.showToast(hostActivity, msg);
                }
            }
        });
    }

    @Override
    public void onDeptItemClick(DeptItemView itemView) {
        toggleDeptItem(itemView);
    }

    /**
     * A newly checked department goes to the front of the list. Unchecking removes the first entry
     * with the same id, not the same object: entries that came in through the arguments were
     * parcelled and are separate objects from the adapter's.
     */
    private void toggleDeptItem(DeptItemView itemView) {
        ContactsDepartmentInfo depInfo = itemView.getDepartmentInfo();
        boolean checked = itemView.isChecked();
        itemView.setChecked(!checked);
        if (itemView.isChecked()) {
            selectedDepts.add(0, depInfo);
        } else {
            for (int i = 0; i < selectedDepts.size(); i++) {
                String dID = selectedDepts.get(i).getId();
                String tempID = depInfo.getId();

                if (tempID.equals(dID)) {
                    selectedDepts.remove(i);
                    break;
                }
            }
        }
        updateConfirmCount();

    }

    @Override
    public void onPersonSelected(ContactPersonInfo person) {
    }

    /**
     * Counts only selected persons of type 0 or 9: three persons of types 0, 9 and 5 give 2. The
     * button is updated only in choice mode when a confirm button exists.
     */
    public void updateConfirmCount() {
        if (selectedPersons == null) return;
        int count = 0;
        for (ContactPersonInfo person : selectedPersons) {
            if (person.getType() == 0 || person.getType() == 9) {
                count++;
            }
        }

        if (choiceMode && confirmButton != null) {
            updateConfirmButton(selectedDepts, count, confirmButton);
        }
    }

    /**
     * Departments are added to the count unless only persons can be chosen or the source is CODE_7
     * or CODE_10. For example, 2 persons and 1 department give 3, or 2 under CODE_7. With a count
     * controller attached, the number goes to it instead of the button.
     */
    public void updateConfirmButton(ArrayList<ContactsDepartmentInfo> depts, int count, Button button) {
        if (choiceMode && !onlyChoicePerson) {
            if (sourceType != Codes.CODE_7 && sourceType != Codes.CODE_10 && (depts.size() > 0 || count > 0)) {
                count += depts.size();
            }
        }
        if (countCallback != null) {
            countCallback.onSelectCountChanged(count);
        } else {
            ButtonStyler.updateCount(hostActivity, button, count);
        }
    }

    @Override
    public void setCallback(ChoiceController callback) {
        // Once set, updateTitleBar hides the top bar and confirm counts are sent to this
        // controller.
        countCallback = callback;
    }

    @Override
    public void onPersonCheck(ContactPersonInfo person, boolean selected) {
    }

    @Override
    public void onValidateFriend(ContactPersonInfo person, boolean isFriend) {
        ValidateFriendActivity.startByFriendId(hostActivity, 3, person.getUid(), !isFriend);
    }

    @Override
    public void onQrCodeReady(String s, long l) {

    }

    /**
     * Syncs contacts through ContactsSync. The spinner shows only before the first load. A null
     * result just stops; mode 4 reruns the search; result 1 or 2 loads the local groups with
     * autoRefresh true, so an empty store shows the empty state instead of syncing again. Other
     * results show an error only if nothing has been loaded yet.
     */
    private void runLoadTask() {
        DefaultTaskCallback callback = new DefaultTaskCallback() {
            @Override
            public void onUpdateProgress(Object progress) {
            }

            @Override
            public void onPreExecute() {
                if (!dataLoaded) {
                    waitView.setVisibility(View.VISIBLE);
                    reloadView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPostExecute(Object result) {
                waitView.setVisibility(View.GONE);
                personList.stopRefreshing();
                if (result == null) return;
                if (loadMode == 4) {
                    setLoadMode(loadMode);
                    return;
                }
                TMsg teamMsg = (TMsg<?>) result;
                int code = teamMsg.getResult();
                if (code == 1) {
                    loadGroups(true);
                } else if (code == 2) {
                    loadGroups(true);
                } else {
                    if (!dataLoaded) {
                        ToastUtils2.showToast(hostActivity, teamMsg.getErrorMsg());
                        reloadView.setVisibility(View.VISIBLE);
                    }
                }
            }
        };

        loadTask.syncWithCallback(callback);
    }

    /**
     * Static, so a name set by another screen is seen here. It is reset under the team header in
     * onActivityCreated, shown in the header in onResume, and copied into currentDept in
     * onGroupNameClick.
     */
    public static String newDeptName = "";
    public List<ContactsDepartmentInfo> deptList;
    public AttentionManager personCache;

    /**
     * For users who are not contacts admins (bit 2 of rosterrights unset) outside CODE_20,
     * department counts are hidden by setting them to -1: rosterrights 3 keeps them, since 3 & 2 =
     * 2, and 5 hides them, since 5 & 2 = 0. The department list reaches the adapter before the
     * person branch. In sort mode an empty flowerList leaves the spinner showing and returns
     * before the persons are shown.
     */
    public void updateGroupsAndPersons(List<ContactPersonGroup> groups, List<ContactPersonInfo> persons) {
        if (deptList != null
                && viewType != Codes.CODE_20
                && ((AccountManager.getInstance().getAccount().getRosterrights() & 2) != 2)) {
            //非通讯录管理员，隐藏部门人数
            for (ContactsDepartmentInfo info : deptList) {
                info.setUsercount(-1);
            }
        }
        adapter.setDeptList(deptList);
        if (sortMode == 0) {
            personList.setGroupByLetter(false);
            if (groups != null) {
                refreshPersonDesc(persons);
                personList.setList_group(groups);
                personList.refreshGroups();
            }
        } else {
            if (groups == null) return;
            if (flowerList == null || flowerList.isEmpty()) {
                waitView.setVisibility(View.VISIBLE);
                return;
            }
            personList.setGroupByLetter(false);
            refreshPersonDesc(persons);
            personList.setList_group(groups);
            personList.refreshGroups();
            // With team code 2 the group state is refreshed; otherwise every group is expanded.
            if (teamCode == 2) {
                personList.refreshGroupState();
            } else {
                personList.setGroupExpanded(true, null);
            }
        }
    }

    /**
     * A null input gives null. Because of type erasure, the per-element cast checks nothing here;
     * a wrong element type fails later, where an element is used as T.
     */
    private <T>  List<T> castList(List<Object> objList) {
        if(objList == null) {
            return null;
        }
        List<T> tList = new ArrayList<>();
        for(Object o : objList) {
            tList.add((T)o);
        }
        return tList;
    }

    // The rank is 1-based
    private void refreshPersonDesc(List<ContactPersonInfo> persons) {
        // rank is incremented before each call, so the first person gets rank 1, the second rank
        // 2, and so on. persons must be non-null.
        int rank = 0;
        while (rank < persons.size()) {
            ContactPersonInfo person = persons.get(rank);
            rank++;
            setPersonDesc(rank, person);
        }
    }

    /**
     * In default order any description is cleared. Otherwise ranks 1, 2 and 3 each have their own
     * format and every later rank shares one, formatted with the rank number. Sort modes 1 to 5
     * then append a label and the matching statistic, with 0 when the person has no flower data.
     * Mode 5 shows the reading time through formatDuration, and any other mode keeps only the rank
     * text.
     */
    private void setPersonDesc(int rank, ContactPersonInfo person) {
        if (sortMode == 0) {
            person.setShowDesc(null);
            return;
        }
        String rankFormat = rank == 1 ? getString(R.string.message_contacts_pm)
                : rank == 2 ? getString(R.string.message_contacts_pm1)
                : rank == 3 ? getString(R.string.message_contacts_pm2) : getString(R.string.message_contacts_pm3);
        String desc = String.format(rankFormat, rank);
        UserFlowerData flowerData = person.getUserFlowerData();
        if (sortMode == 1) {
            desc = desc + getString(R.string.message_contacts_bscl)
                    + (flowerData == null ? 0L : flowerData.getMySpecialsSubCount());
        } else if (sortMode == 2) {
            desc = desc + getString(R.string.message_contacts)
                    + (flowerData != null ? flowerData.getPv() : 0);
        } else if (sortMode == 3) {
            desc = desc + getString(R.string.message_contacts_bjs)
                    + (flowerData != null ? flowerData.getNote_topic_count() : 0);
        } else if (sortMode == 4) {
            desc = desc + getString(R.string.message_contacts_scs)
                    + (flowerData != null ? flowerData.getSubCount() : 0);
        } else if (sortMode == 5) {
            desc = desc + getString(R.string.message_contacts_ydsc)
                    + (flowerData == null ? (Object) Integer.valueOf(0)
                    : (Object) formatDuration(flowerData.getReadDuration()));
        }
        person.setShowDesc(desc);
    }

    /**
     * Splits minutes into hours and minutes: 135 gives 2 hours and 15 minutes, 120 gives 2 hours
     * with no minute part, 45 gives 45 minutes, and 0 gives 0 minutes.
     */
    private String formatDuration(int minutes) {
        int hours = minutes / 60;
        int rest = minutes % 60;
        String text;
        if (hours > 0) {
            text = hours + getString(R.string.message_contacts_time_xs);
            if (rest > 0) {
                text = text + rest + getString(R.string.message_contacts_time_fz);
            }
        } else {
            text = rest + getString(R.string.message_contacts_time_fz);
        }
        return text;
    }

    private void applyFlowerData(ContactPersonInfo person) throws ConcurrentModificationException {
        // Iterates over a copy of flowerList, so later changes to the shared list do not disturb
        // the loop. The first entry with a non-empty puid equal to the person's sets the count and
        // ends the search.
        List<FriendFlowerData> flowers = new ArrayList<>(flowerList);
        for (int i = 0; i < flowers.size(); i++) {
            FriendFlowerData data = flowers.get(i);
            if (data != null && !TextUtils.isEmpty(data.getPuid()) && TextUtils.equals(data.getPuid(), person.getPuid())) {
                person.setUserFlowerData(data.getCount());
                return;
            }
        }
    }

    /**
     * 0 is the default letter order; 1 to 5 sort by one flower statistic each. It also indexes
     * SortOptions.sortOptionIds for the title.
     */
    public int sortMode = 0;

    public ContactPersonInfoDao contactStore;
    public DepartmentDao deptStore;

    /**
     * Re-sorts and regroups the persons already shown, then selects group 1 when a department list
     * is present and group 0 otherwise.
     */
    public void setSortMode(int sortMode) {
        this.sortMode = sortMode;
        reloadPersonList();
        if (deptList != null && !deptList.isEmpty()) {
            personList.setSelectedGroup(1);
        } else {
            personList.setSelectedGroup(0);
        }
    }

    public Handler mainHandler = new Handler();

    /**
     * Orders persons from the highest statistic to the lowest, with persons without flower data
     * after all those with data. In mode 2 with pv 30 for the first and 50 for the second, 50 - 30
     * = 20 > 0, so the first sorts after the second. Mode 1 compares longs and maps the difference
     * to its sign rather than returning it. Unknown modes treat everyone as equal, and the stable
     * list sort then keeps the existing order.
     */
    public Comparator<ContactPersonInfo> flowerComparator = new Comparator<ContactPersonInfo>() {
        @Override
        public int compare(ContactPersonInfo first, ContactPersonInfo second) {
            UserFlowerData firstData = first.getUserFlowerData();
            UserFlowerData secondData = second.getUserFlowerData();
            if (firstData == null) {
                if (secondData == null) {
                    return 0;
                }
                return 1;
            }
            if (secondData == null) {
                return -1;
            }
            int mode = sortMode;
            if (mode == 1) {
                long diff = secondData.getMySpecialsSubCount() - firstData.getMySpecialsSubCount();
                return diff != 0L ? diff > 0L ? 1 : -1 : 0;
            }
            int secondValue;
            int firstValue;
            if (mode == 2) {
                secondValue = secondData.getPv();
                firstValue = firstData.getPv();
            } else if (mode == 3) {
                secondValue = secondData.getNote_topic_count();
                firstValue = firstData.getNote_topic_count();
            } else if (mode == 4) {
                secondValue = secondData.getSubCount();
                firstValue = firstData.getSubCount();
            } else {
                if (mode != 5) {
                    return 0;
                }
                secondValue = secondData.getReadDuration();
                firstValue = firstData.getReadDuration();
            }
            return secondValue - firstValue;
        }
    };

    /**
     * Default order restores the plain title chosen by viewType, removes the icon padding and
     * shows the right button. A sort mode hides the right button and titles the screen with that
     * option's name, with an up arrow while the sort popup is open (sort true) and a down arrow
     * otherwise.
     */
    public void updateFilterTitle(boolean sort) {
        if (sortMode == 0) {
            if (viewType == Codes.CODE_20) {
                titleView.setText(hostActivity.getString(R.string.pcenter_message_SendWeChat_MyContacts));
            } else {
                titleView.setText(hostActivity.getString(R.string.pcenter_message_SendWeChat_OrganizationContacts));
            }
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 50L);
            titleView.setCompoundDrawablePadding(DisplayUtils.dp2px(hostActivity, 0.0F));
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.GONE);
            titleView.setText(SortOptions.sortOptionIds[sortMode]);
            titleView.setCompoundDrawablePadding(DisplayUtils.dp2px(hostActivity, 2.0F));
            if (sort)
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up, 0);
            else
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
        }
    }

    /**
     * The popup fills the space below the clicked view: its top is the view's bottom in the window
     * plus 1 dp, so a view at y 100 with height 48 on a 1920 px screen leaves about 1771 px.
     * Dismissing resets the arrow icon, and the window is registered with PopupManager.
     */
    private void showSortPopup(View clickView) {
        SortPopup popup = new SortPopup(sortMode);
        popup.setListener(new SortPopup.UnitSelectListener() {
            @Override
            public void onUnitSelected(int sortMode) {
                setSortMode(sortMode);
                updateFilterTitle(false);
            }
        });

        int[] locations = new int[2];
        clickView.getLocationInWindow(locations);

        int top = locations[1] + clickView.getHeight() + DisplayUtils.dp2px(hostActivity, 1.0F);
        int height = DisplayUtils.screenHeight(getContext()) - top;
        PopupWindow window = popup.createPopup(hostActivity, height);

        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (sortMode != 0) {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
                } else {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        });

        window.showAtLocation(clickView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        updateFilterTitle(true);
        PopupManager.getInstance().register(window);
    }

    @Override
    public void onInvitePerson(final ContactPersonInfo person) {
        // The message starts with the person's display name; confirming sends the invite.
        new CustomerDialog(hostActivity)
                .setMessageText(person.getShowName() + "还没有使用云枫客户端\n快邀请你的小伙伴吧")
                .setCancelButton("取消", null)
                .setConfirmButton("发送", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        invitePerson(person);
                    }
                })
                .show();
    }

    private void showMorePopup(View v) {
        // Under CODE_20 the menu offers creating a department and adding members; in every other
        // view it offers sorting, group chat and the department page.
        if (viewType == Codes.CODE_20) {
            showCreatePopup(v);
        } else {
            showSharePopup(v);
        }
    }

    private void showCreatePopup(View v) {

        // Only the create and pick actions do something; the other two callbacks are empty. The
        // window is placed 1 dp from the right and 64 dp from the top.
        DeptMenuPopup popup = new DeptMenuPopup();
        popup.setListener(new DeptMenuPopup.DeptMenuListener() {
            @Override
            public void onCreateDept() {
                openCreateDept();
            }

            @Override
            public void onFirstAction() {

            }

            @Override
            public void onPickPerson() {
                openPicker();
            }

            @Override
            public void onThirdAction() {

            }
        });
        PopupWindow window = popup.createPopup(hostActivity);
        window.showAtLocation(v, Gravity.RIGHT | Gravity.TOP, DisplayUtils.dp2px(hostActivity, 1.0F),
                DisplayUtils.dp2px(hostActivity, 64.0F));
        PopupManager.getInstance().register(window);
    }

    private void showSharePopup(View v) {
        // The popup is told whether this is the root list. Group chat and the department page both
        // act on currentDept.
        SortMenuPopup popup = new SortMenuPopup(currentDept == null, hostActivity);
        popup.setListener(new SortMenuPopup.MenuActionListener() {
            @Override
            public void onSortSelected() {
                showDeptFilter();
            }

            @Override
            public void onGroupChatSelected() {
                onChatWithDept(currentDept);
            }

            @Override
            public void onGroupFormSelected() {
                onOpenDept(currentDept);
            }
        });

        PopupWindow window = popup.createPopup(hostActivity);
        window.showAtLocation(v, Gravity.RIGHT | Gravity.TOP, DisplayUtils.dp2px(hostActivity, 1.0F),
                DisplayUtils.dp2px(hostActivity, 64.0F));
        PopupManager.getInstance().register(window);
    }

    /**
     * Under the team header (team-creation JSON), without a result from BuildPersonActivity, the
     * header shows zero members and an empty list is passed on, whatever persons were loaded; other
     * lists show the persons loaded.
     */
    public void updatePersonList(List<ContactPersonInfo> persons) {
        if(teamHeaderView != null && !TextUtils.isEmpty(deptJson)) {
            if (BuildPersonActivity.hasActivityResult) {
                teamHeaderView.setIsShowText(true);
            } else {
                teamHeaderView.setIsShowText(false);
                persons = new ArrayList<>();
            }
            teamHeaderView.setTvMemberLableText("" + persons.size());
        }
        // In sort mode the given list is sorted in place, so the caller's list is reordered as
        // well.
        if(sortMode != 0) {
            Collections.sort(persons, flowerComparator);
        }

        updateGroupsAndPersons(ContactGrouper2.getInstance().groupPersons(persons, false), persons);
    }

    @Override
    public void setKeyword(String keyword) {
        // An empty keyword is ignored. Any other keyword switches to mode 4 and searches the local
        // stores at once.
        if (!TextUtils.isEmpty(keyword)) {
            this.keyword = keyword;
            loadMode = 4;
            setLoadMode(4);
        }
    }

    public boolean fromAddChatSearch = false;

    public boolean restricted = false;
    /**
     * Set in onActivityCreated. It gives members of your own custom team the delete and show-type
     * marks.
     */
    public boolean isOwnTeam = false;
    /**
     * Read from the "newTeamDept" argument. A value of 2 changes department handling in
     * loadGroups, group expansion in updateGroupsAndPersons and the extras in openCreateDept.
     */
    public int teamCode = 0;

    public String addMemberFrom;

    /**
     * Holds -1 when the account uid is not numeric; removeSelfFromDept sends it as the user to
     * remove.
     */
    public int currentUid;
    public ChoiceController countCallback;

    public List<FriendFlowerData> flowerList = new ArrayList<>();
    /**
     * Written on the background task in loadGroups and read in that task's completion callback.
     */
    public List<ContactPersonInfo> groupPersons = null;
    public List<ContactsDepartmentInfo> childDepts = new ArrayList<ContactsDepartmentInfo>();
    public Button rightButton;

    /**
     * Defaults to "". A non-empty value turns on the team-creation header, title and member-count
     * handling.
     */
    public String deptJson = "";
    /**
     * The worker thread in loadDeptTree writes this field and loadDeptPersons' sibling, and
     * message 2 reads them on the handler's thread; loadedPersons plays the same role for
     * loadByFlower and message 3.
     */
    public List<ContactPersonInfo> deptPersons = null;

    public List<ContactPersonInfo> loadedPersons = null;

}
