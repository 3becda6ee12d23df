/*
 * Collects picked persons and departments on a contact-selection screen, then acts on them in one
 * of several ways chosen by the launch arguments. It can return them to the caller, add them to a
 * person group, post them as new contacts, share them to a chat group, or add them to a course
 * class. onActivityCreated reads the arguments, builds the header and footer views and installs
 * one confirm click handler whose if/else chain picks the action. onActivityResult merges
 * selections returned by search and department screens back into contactData and redraws the strip
 * of picked persons. Network submissions run on the host activity's LoaderManager under two fixed
 * loader ids, each destroyed before it starts and again when it finishes.
 */
package app.contacts.select;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.group.Group;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.MultipleUnitsInfo;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.ui.AddCourseStudentDialogActivity;
import com.elnoren.study.contacts.ui.AllPersonSearchActivity;
import com.elnoren.study.contacts.ui.BuildPersonActivity;
import com.elnoren.study.contacts.ui.ContactPersonSearchActivity;
import com.elnoren.study.contacts.widget.DeptItemView;
import com.elnoren.study.contacts.widget.SelSearchPersonView;
import com.fanzhou.loader.DepDataLoader;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;

import app.contacts.ContactManager;
import app.contacts.dao.MultipleUnitsDao;
import app.cache.attention.SelectedAttentionCache;
import app.registry.ServiceRegistry;
import app.lifecycle.FragmentLauncher;
import app.reader.net.RateLimiter;
import app.api.ApiUrls2;
import app.base2.Codes;
import app.async.TaskCallback;
import app.async.DefaultTaskCallback;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.util2.ImageLoader2;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 1. add members or contacts
 * 2. share to group
 * 3. course add member
 */
public class AddMemberFragment extends ContactSelectFragment2 {

    /**
     * Key under which contactData stores the picked members. It is also the addGroupMode value
     * that makes confirm hand the selection back to the caller instead of submitting it.
     */
    public static int SELECT_MODE_MEMBERS = 11;

    /**
     * Each loader id is destroyed before initLoader. Otherwise LoaderManager would reuse the
     * finished loader and its old result instead of running a new request.
     */
    public static final int LOADER_ADD_MEMBER = 23;     //add course member
    public static final int LOADER_ADD_CONTACT = 22;     //add contact
    /**
     * When either request code comes back with RESULT_OK, onActivityResult finishes the host with
     * RESULT_OK. Any other result code is ignored.
     */
    public static final int REQUEST_GROUP_ADD = 255;      //share to group
    public static final int REQUEST_CLASS_ADD = 254;       //add course member

    /**
     * Read from the addPerson argument. When true, addMembersToGroup sends nothing to the server
     * and hands the picks back through SelectedAttentionCache.
     */
    public boolean addPersonMode = false;

    public PersonListAdapter personAdapter;

    /**
     * Read from the classChat argument and passed unchanged to the chat group service in
     * confirmSelection.
     */
    public boolean classChatMode = false;
    /**
     * Read from the pid argument, defaulting to empty. It is the department id in the add-contact
     * url.
     */
    public String parentId;
    /**
     * Read from the course arguments and cleared when the first picked person has cata 1 or 16. It
     * selects the course url and decides whether RESULT_OK is set after the course submit.
     */
    public boolean needVerification;
    /**
     * Value 1 marks the share-to-group flow; only then is groupInfo read from the arguments.
     */
    public int fromAddGroupMode;
    public Group groupInfo;//add group info
    public String classId;  //class id
    public String courseId; //course id
    public int memberType;//member type

    /**
     * The host activity's support LoaderManager, set in onCreateView, so the loaders belong to the
     * activity rather than this fragment. The loader callbacks reach it through getLoaderManager.
     */
    public LoaderManager loaderManager3;
    public ContactManager groupMemberHelper;

    /**
     * Both views are inflated hidden. footerView becomes a list footer only outside choiceMode,
     * and clicking it acts like the right button. deptFooterView is shown once a non-empty
     * department list loads.
     */
    public View footerView, deptFooterView;
    /**
     * Built by createUnitsLayout and rebuilt in setLoadMode. updatePersonList treats its
     * visibility as the sign that it is currently attached as a list header.
     */
    public View searchHeaderView;

    public MultipleUnitsDao orgContactsHelper;
    /**
     * Filled from orgContactsHelper.listAll on each createUnitsLayout call; each entry becomes one
     * clickable department row.
     */
    public List<MultipleUnitsInfo> units;
    public View deptGroupView;

    /**
     * Parcelable argument. When it is non-null, the default confirm branch adds the picks to this
     * group instead of posting them as contacts.
     */
    public PersonGroup personGroup;
    /**
     * Holds the search bar, whose clicks open the search screens, and a list of picked members
     * driven by personAdapter.
     */
    public SelSearchPersonView selSearchView;

    /**
     * Shows the right button; called each time the picked-member strip is redrawn.
     */
    private void onAddMemberAction() {
        rightButton.setVisibility(View.VISIBLE);
    }

    /**
     * Clears needVerification when the first picked member has cata 1 or 16. It returns without
     * change when nothing is picked or courseId is empty, the same checks submitMembers makes.
     */
    private void registerChatListener() {
        ArrayList<ContactPersonInfo> sel_person = contactData.getPersonList(SELECT_MODE_MEMBERS);
        if (sel_person == null || sel_person.isEmpty()) {
            return;
        }
        if (TextUtils.isEmpty(courseId)) {
            return;
        }

        ContactPersonInfo personInfo = sel_person.get(0);
        if (personInfo.getCata() == 1 || personInfo.getCata() == 16) {
            needVerification = false;
        }

    }


    /**
     * Sends contactData to the chat group service for the group id given in the imGroupId
     * argument. The wait view covers the call. A result of 1 finishes with RESULT_OK; any other
     * value makes confirm clickable again, because the click handler disabled it before calling
     * here.
     */
    private void confirmSelection() {
        Bundle bundle = getArguments();
        String imGroupId = null;
        if (bundle != null) {
            imGroupId = bundle.getString("imGroupId");
        }
        ServiceRegistry.getChatGroupService().addMembers(getContext(), contactData,
                imGroupId, classChatMode, new DefaultTaskCallback() {
                    @Override
                    public void onPreExecute() {
                        waitView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onPostExecute(Object result) {
                        waitView.setVisibility(View.GONE);
                        // The callback result is unboxed to int, so the service must deliver a
                        // non-null Integer.
                        int r = (int) result;
                        if (r == 1) {
                            hostActivity.setResult(Activity.RESULT_OK);
                            hostActivity.finish();
                        } else {
                            confirmButton.setClickable(true);
                        }
                    }
                });
        // Runs right after the request is started, not after it completes.
        SelectedAttentionCache.refreshCache();
    }

    /**
     * Path for course adds that need verification. It parks the picks in SelectedAttentionCache
     * with a timeout of 10000 and opens the course dialog. That dialog's RESULT_OK under
     * REQUEST_CLASS_ADD finishes this screen in onActivityResult.
     */
    private void loadDeptPersons() {
        ArrayList<ContactPersonInfo> contacts = contactData.getPersonList(SELECT_MODE_MEMBERS);
        SelectedAttentionCache.saveWithTimeout(contacts, 10000);
        AddCourseStudentDialogActivity.start(hostActivity, classId,
                courseId, needVerification, memberType, REQUEST_CLASS_ADD);
    }

    //选中人员相关操作
    private void joinSelectedPersonIds() {
        if (contactData.getPersonList(SELECT_MODE_MEMBERS).isEmpty()) {
            selSearchView.list.setVisibility(View.GONE);
        } else {
            if (pickMode == 5) {
                selSearchView.list.setVisibility(View.GONE);
            } else {
                selSearchView.list.setVisibility(View.VISIBLE);
            }
        }
        personAdapter.notifyDataSetChanged();

        onAddMemberAction();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
    }


    /**
     * A non-empty pageTitle argument always wins. Otherwise choiceMode chooses between the
     * add-member and contacts titles.
     */
    @Override
    public void updateTitleBar() {
        super.updateTitleBar();
        Bundle bundle = getArguments();
        String title = null;
        if (bundle != null) {
            title = bundle.getString("pageTitle", "");
        }
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            if (choiceMode) {
                titleView.setText(getStringById(R.string.myfriend_addmember));
            } else {
                titleView.setText(getStringById(R.string.pcenter_message_Contacts));
            }
        }
    }


    @Override
    public void updateConfirmCount() {

        // Returns early when selectedPersons is not yet set, so the count cannot be computed
        // before onActivityCreated runs.
        if (selectedPersons == null) {
            return;
        }
        int selectCount = 0;
        // The count is selected persons plus departments in contactData. updateConfirmButton may
        // add selectedDepts again on top of that.
        selectCount = selectedPersons.size() + contactData.list_dept.size();
        if (choiceMode) {
            if (confirmButton != null) {
                updateConfirmButton(selectedDepts, selectCount, confirmButton);
            }
            // The strip is redrawn only while selectedDepts exists and resultCode is still 0.
            if (!(selectedDepts == null || resultCode != 0)) {
                joinSelectedPersonIds();
            }
        } else if (addGroupMode == SELECT_MODE_MEMBERS) {

            if (rightButton != null) {
                rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                // confirmButton is pointed at rightButton, so later updates and clicks go to the
                // menu button.
                confirmButton = rightButton;
                updateConfirmButton(selectedDepts, selectCount, confirmButton);
            }
        }
    }

    @Override
    public void onDeptListLoaded(List<ContactsDepartmentInfo> deptList) {
        super.onDeptListLoaded(deptList);

        if (deptList != null && deptList.size() > 0) {
            deptFooterView.setVisibility(View.VISIBLE);
        } else {
            listContainer.setBackground(null);
            listContainer.setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.GONE);
            deptFooterView.setVisibility(View.GONE);
            emptyView.setText(getString(R.string.no_team_and_create));
        }
    }

    /**
     * adds the selected persons to the person group
     *
     * @param contacts
     */
    public void addMembersToGroup(List<ContactPersonInfo> contacts) {

        // Normal path: posts the contacts to the person group by name and id, with the id turned
        // into a string. A null result only hides the wait view. A result of 1 finishes with
        // RESULT_OK. Any other result shows the server error, or a fixed fallback when the server
        // sends none.
        if (addPersonMode == false) {
            groupMemberHelper.addMembersToGroup(personGroup.getName(), personGroup.getId() + "",
                    contacts, new TaskCallback() {
                        @Override
                        public void onPreExecute() {
                            waitView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onPostExecute(Object result) {
                            waitView.setVisibility(View.GONE);
                            if (result == null) {
                                return;
                            }
                            TDataList tData = (TDataList) result;
                            if (tData.getResult() == 1) {
                                hostActivity.setResult(Activity.RESULT_OK);
                                hostActivity.finish();
                            } else {
                                String errorMsg = tData.getErrorMsg();
                                if (StringUtils3.isEmpty(errorMsg)) {
                                    errorMsg = "抱歉，添加个人失败~~(>_<)~~，请稍后再试";
                                }
                                ToastUtils2.show(hostActivity, errorMsg);
                            }
                        }

                        @Override
                        public void onUpdateProgress(Object values) {
                        }

                    });

        } else {

            // No request is made in addPerson mode. The raw cast holds for the shown caller, whose
            // list comes from getPersonList as an ArrayList.
            SelectedAttentionCache.save((ArrayList) contacts);
            hostActivity.setResult(Activity.RESULT_OK);
            hostActivity.finish();

        }
    }

    /**
     * Posts the picks as new contacts under parentId. Each person becomes an object with name,
     * phone, email and, unless type is 4, uid. The array is sent as a JSON string in the users
     * field. For example, a type-4 entry with name and phone gives an object with no uid key.
     */
    public void addContacts(List<ContactPersonInfo> contacts) {

        loaderManager3.destroyLoader(LOADER_ADD_CONTACT);


        // The wait view is hidden again in TDataLoaderCallbacks.onLoadFinished.
        waitView.setVisibility(View.VISIBLE);

        Bundle bundle = new Bundle();
        HashMap<String, String> fieldsMap = new HashMap<String, String>();
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray();
            for (ContactPersonInfo personInfo : contacts) {
                JSONObject jsonObject = new JSONObject();
                if(personInfo.getType()!=4) {
                    jsonObject.put("uid", personInfo.getUid());
                }
                jsonObject.put("name", personInfo.getName());
                jsonObject.put("phone", personInfo.getPhone());
                jsonObject.put("email", personInfo.getEmail());
                jsonArray.put(jsonObject);
            }

            fieldsMap.put("users", jsonArray.toString());    //这里调接口添加联系人
            // A null parentId is normalized to empty so the url builder always receives a string.
            if (parentId == null) {
                parentId = "";
            }
            bundle.putString("url", ApiUrls2.addUserDept(parentId));

            bundle.putSerializable("fieldsMap", fieldsMap);
            // The fields map travels inside the loader args bundle, which DepDataLoader reads
            // along with the url.
            loaderManager3.initLoader(LOADER_ADD_CONTACT, bundle, new TDataLoaderCallbacks());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the add-contact response. It only creates a loader for LOADER_ADD_CONTACT and
     * returns null for any other id.
     */
    public class TDataLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<String>> {

        public TDataLoaderCallbacks() {
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_ADD_CONTACT) {
                return new DepDataLoader<String>(hostActivity, args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            // The finished loader is destroyed so its result is not kept and delivered again, and
            // the next addContacts starts a fresh request.
            getLoaderManager(AddMemberFragment.this).destroyLoader(LOADER_ADD_CONTACT);
            waitView.setVisibility(View.GONE);

            // On success the static flags on BuildPersonActivity tell that screen a person was
            // added. The host then finishes without setting a result code.
            if (data.getResult() == 1) {
                if(loadTask!=null) {
                    loadTask.syncWithCallback((TaskCallback) null);
                }
                BuildPersonActivity.personAdded = true;
                BuildPersonActivity.hasActivityResult = true;
                hostActivity.finish();
            } else {
                // The error text falls back from msg to errorMsg to a fixed message.
                String msg = data.getMsg();
                if (StringUtils3.isEmpty(msg)) {
                    msg = data.getErrorMsg();
                }
                if (StringUtils3.isEmpty(msg)) {
                    msg = "抱歉，添加联系人失败~~(>_<)~~，请稍后再试";
                }
                ToastUtils2.show(hostActivity, msg);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {

        }

    }

    /**
     * Reads the launch arguments, wires the picked-member strip to contactData and builds the list
     * headers and footers. It then installs the confirm click handler. Arguments are required
     * here; a null bundle would throw on the first read.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        personGroup = bundle.getParcelable("personGroup");
        groupMemberHelper = ContactManager.getInstance(hostActivity);
        addPersonMode = bundle.getBoolean("addPerson", false);
        parentId = bundle.getString("pid", "");   //join contacts
        fromAddGroupMode = bundle.getInt("fromAddGroupMember");
        if (fromAddGroupMode == 1) {
            groupInfo = bundle.getParcelable("group");
        }
        // Course fields are read only when fromCourseAddMember is 1; otherwise classId and
        // courseId stay null, which makes submitMembers return early.
        if (fromCourseAddMember == 1) {
            classId = bundle.getString("classId");
            courseId = bundle.getString("courseId");
            memberType = bundle.getInt("memberType");
            needVerification = bundle.getBoolean("needVerification");
        }
        //classChat mode
        classChatMode = bundle.getBoolean("classChat", false);

        footerView = LayoutInflater.from(hostActivity).inflate(R.layout.item_deptfooter_view, null);
        footerView.setVisibility(View.GONE);
        deptFooterView = LayoutInflater.from(hostActivity).inflate(R.layout.item_deptfooter_2view, null);
        deptFooterView.setVisibility(View.GONE);
        personAdapter = new PersonListAdapter(hostActivity, contactData);
        selSearchView.list.setAdapter(personAdapter);
        // Any initial selection is copied into contactData under the members key. Then
        // selectedPersons is repointed to contactData.list_person.
        if (selectedPersons == null || selectedPersons.size() <= 0) {
            selSearchView.list.setVisibility(View.GONE);
        } else {
            selSearchView.list.setVisibility(View.VISIBLE);
            contactData.addPersonList(selectedPersons, SELECT_MODE_MEMBERS);   //选择添加人员列表
            joinSelectedPersonIds();
        }
        // From here selectedPersons and contactData.list_person are the same list object, so
        // clearing one clears the other, as onActivityResult does.
        selectedPersons = contactData.list_person;
        adapter.setSelectedPersons(selectedPersons);
        // Header order follows add order: the search and unit header first, the department footer
        // after it.
        personList.addHeaderView(searchHeaderView);
        adapter.setHeaderVisible(false);
        rightButton.setVisibility(View.GONE);
        // After the load task finishes, the wait view is hidden, load mode 1 is set (which may
        // rebuild the headers) and onLoadingChanged(true) is reported.
        loadTask.syncWithCallback(new DefaultTaskCallback() {

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                waitView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Object result) {
                waitView.setVisibility(View.GONE);
                setLoadMode(1);
                onLoadingChanged(true);
            }
        });
        footerView.setOnClickListener(this);
        // In choiceMode the right button stays hidden and the footer is never added; otherwise the
        // footer gives a second way to reach onRightClick.
        if (choiceMode == true) {
            rightButton.setVisibility(View.GONE);
        } else {
            personList.addFooterView(footerView);
        }
        personList.addHeaderView(deptFooterView);
        personList.refreshGroups();
        if (choiceMode == true) {
            // Branches are tried in order and the first match wins. For example, a launch with
            // chatSign 2 always goes to confirmSelection, whatever the other flags are.
            confirmButton.setOnClickListener(v -> {
                if (chatSign == 2) { //confirm select
                    // Disabled to block double taps; confirmSelection re-enables it only when the
                    // service reports failure.
                    confirmButton.setClickable(false);
                    confirmSelection();
                } else if (addGroupMode == AddMemberFragment.SELECT_MODE_MEMBERS) {
                    Intent intent = new Intent();
                    ArrayList<ContactPersonInfo> newPerson = new ArrayList<>();
                    if (selectedPersons != null && selectedPersons.size() > 0) {
                        for (int i = 0; i < selectedPersons.size(); i++) {
                            // A member is returned only if it has a puid or a uid. Department
                            // placeholders built in onActivityResult set only pic and name, so
                            // they pass only if the constructor fills an id.
                            if (!TextUtils.isEmpty(selectedPersons.get(i).getPuid()) || !TextUtils.isEmpty(selectedPersons.get(i).getUid())) {
                                newPerson.add(selectedPersons.get(i));
                            }
                        }
                    }
                    SelectedAttentionCache.save(newPerson);
                    // Picked departments are appended to contactData.list_dept and returned with
                    // it under selectedDeptItems.
                    if (selectedDepts != null && selectedDepts.size() > 0) { //unit selection
                        contactData.list_dept.addAll(selectedDepts);
                    }
                    intent.putParcelableArrayListExtra("selectedDeptItems", contactData.list_dept);    //In add group deptlist
                    hostActivity.setResult(Activity.RESULT_OK, intent);
                    hostActivity.finish();
                } else if (fromAddGroupMode == 1) {     //share to group

                    // Only acts when there are picks and groupInfo was read; otherwise the tap
                    // does nothing.
                    shareToGroup(contactData.getPersonList(SELECT_MODE_MEMBERS));

                } else if (fromCourseAddMember == 1) { //to add course member
                    // With verification the course dialog collects the message first; without it
                    // the members are submitted at once with an empty message.
                    if (needVerification) {
                        loadDeptPersons();
                    } else {
                        submitMembers("");
                    }
                } else if (pickMode == 5) {  //改变已选单位
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra("selectedDeptItems", selectedDepts);
                    hostActivity.setResult(Activity.RESULT_OK, intent);
                    hostActivity.finish();
                } else if (fromConference) {//联排会议
                    ArrayList<ContactPersonInfo> selectPersons = contactData.getPersonList(SELECT_MODE_MEMBERS);
                    ArrayList<String> userIds = new ArrayList<>();
                    if (selectPersons != null && selectPersons.size() > 0) {
                        for (int i = 0; i < selectPersons.size(); i++) {
                            if (!TextUtils.isEmpty(selectPersons.get(i).getUid())) {
                                userIds.add(selectPersons.get(i).getUid());
                            }
                        }
                    }
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("members", userIds);
                    hostActivity.setResult(Activity.RESULT_OK, intent);
                    hostActivity.finish();

                } else if (pickMode == 6) {
                    ArrayList<ContactPersonInfo> personList = contactData.getPersonList(SELECT_MODE_MEMBERS);
                    SelectedAttentionCache.save(personList);
                    Intent intent = new Intent();
                    hostActivity.setResult(Activity.RESULT_OK, intent);
                    hostActivity.finish();
                } else {
                    List<ContactPersonInfo> contacts = contactData.getPersonList(
                            SELECT_MODE_MEMBERS);

                    // With no picks the tap does nothing and the screen stays open.
                    if (null == contacts || contacts.size() <= 0) {
                        return;
                    }
                    if (personGroup != null) {
                        addMembersToGroup(contacts);
                    } else {
                        addContacts(contacts);
                    }
                }
            });
        }
    }

    /**
     * Merges selections returned from child screens, or finishes for the group and course flows.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // In CODE_11 mode any returned data is forwarded with RESULT_OK, whatever resultCode was.
        if (sourceType == Codes.CODE_11) {
            hostActivity.setResult(Activity.RESULT_OK, data);
            hostActivity.finish();
            return;
        }

        if (requestCode==REQUEST_GROUP_ADD||requestCode==REQUEST_CLASS_ADD){
            if (resultCode==Activity.RESULT_OK){
                hostActivity.setResult(Activity.RESULT_OK);
                hostActivity.finish();
            }
            return;
        }

        // Request code 1 comes from the search screens in onClick and the department screens in
        // onDeptItemClick.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    ArrayList<ContactPersonInfo> selectedPersonInfos = data.getParcelableArrayListExtra("selectedItems");
                    // With no selectedItems extra, the picks are read back from
                    // SelectedAttentionCache.
                    if (selectedPersonInfos == null) {  // 当前页人员选择为空
                        selectedPersonInfos = SelectedAttentionCache.loadCache(true);
                    }
                    ArrayList<ContactsDepartmentInfo> deptInfos = data.getParcelableArrayListExtra("selectedDeptItems");   //目前选中单位列表
                    // dept
                    if (selectedPersonInfos != null && selectedPersonInfos.size() > 0) {
                        contactData.list_person.clear();
                        contactData.addPersonList(selectedPersonInfos, SELECT_MODE_MEMBERS);
                    }
                    // Returned departments replace list_dept, then each gets a placeholder person
                    // carrying only its name so it shows in the strip. For example, departments A
                    // and B add two extra entries named A and B.
                    if (deptInfos != null && deptInfos.size() > 0) {
                        contactData.list_dept.clear();
                        contactData.list_dept.addAll(deptInfos);

                        //这里需要处理 纯快速单位的选择
                        ArrayList<ContactsDepartmentInfo> list_dept = contactData.list_dept;
                        ArrayList<ContactPersonInfo> depContacts = new ArrayList<>();
                        if (null != list_dept && list_dept.size() > 0) {
                            for (int i = 0; i < contactData.list_dept.size(); i++) {
                                ContactPersonInfo personInfo = new ContactPersonInfo();
                                personInfo.setPic("");
                                personInfo.setName(contactData.list_dept.get(i).getName());
                                depContacts.add(personInfo);
                            }
                            if (depContacts.size() > 0) {
                                contactData.addPersonList(depContacts, SELECT_MODE_MEMBERS);
                            }
                        }
                    }

                    // In pickMode 5 the returned departments go straight back to the caller;
                    // otherwise the strip is redrawn.
                    if (pickMode == 5) {//选单位
                        Intent intent = new Intent();
                        intent.putParcelableArrayListExtra("selectedDeptItems", deptInfos);
                        hostActivity.setResult(Activity.RESULT_OK, intent);
                        hostActivity.finish();
                    } else {
                        joinSelectedPersonIds();
                    }
                }
            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    ArrayList<ContactPersonInfo> selectedPersonInfos = data.getParcelableArrayListExtra("selectedItems");
                    if (selectedPersonInfos == null) {  // 当前页人员选择为空
                        selectedPersonInfos = SelectedAttentionCache.loadCache(true);
                    }
                    ArrayList<ContactsDepartmentInfo> deptInfos = data.getParcelableArrayListExtra("selectedDeptItems");   //目前选中单位列表
                    // dept
                    if (selectedPersonInfos != null && selectedPersonInfos.size() > 0) {
                        contactData.list_person.clear();
                        contactData.addPersonList(selectedPersonInfos, SELECT_MODE_MEMBERS);
                        if (deptInfos != null && deptInfos.size() > 0) {//no add group
                            if (addGroupMode != SELECT_MODE_MEMBERS) {
                                contactData.list_dept.clear();
                                contactData.list_dept.addAll(deptInfos);
                            }
                        }
                    }
                    if (pickMode == 5) {
                        Intent intent = new Intent();
                        intent.putParcelableArrayListExtra("selectedDeptItems", deptInfos);
                        hostActivity.setResult(Activity.RESULT_OK, intent);
                        hostActivity.finish();
                    } else {
                        joinSelectedPersonIds();
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // hostActivity is set here because onCreateView and every later step use it.
        hostActivity = getActivity();
    }

    @Override
    public void onClick(View v) {

        // Search bar taps open a search screen under request code 1.
        if (v == selSearchView.searchBar) {
            // pickMode 5 copies the arguments without dept into a new bundle. In choiceMode it
            // adds the current picks and their total count, so selectedDepts must be non-null
            // there.
            if (pickMode == 5) { //选择人员和单位
                Intent intent = new Intent(hostActivity, ContactPersonSearchActivity.class);
                Bundle bundle = getArguments();
                Bundle extras = new Bundle();
                if (bundle != null) {
                    extras.putAll(bundle);
                }
                extras.remove("dept");
                if (choiceMode == true) {
                    extras.putParcelableArrayList("selectedItems", selectedPersons);
                    extras.putParcelableArrayList("selectedDeptItems", selectedDepts);
                    extras.putInt("selCount", selectedPersons.size() + selectedDepts.size());
                    intent.putExtras(extras);
                    startActivityForResult(intent, 1);
                } else {
                    intent.putExtras(extras);
                    startActivityForResult(intent, 1);
                }
            } else {

                Intent intent = new Intent(getActivity(), AllPersonSearchActivity.class);
                // getArguments returns the fragment's own bundle, so the keys put below stay in
                // this fragment's arguments for later reads.
                Bundle bundle = getArguments();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putBoolean("showContacts", true);
                bundle.putParcelableArrayList("selectedItems", selectedPersons);
                bundle.putInt("AddGroupNewMember2Activity", addGroupMode);
                // The cached picks are stored for the search screen to read.
                SelectedAttentionCache.save(selectedPersonsCache);

                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            }
        } else if (v == footerView) {
            onRightClick();   //the same as menubutton
        } else if (v.getId() == R.id.btnRight) {
            onRightClick();
        }else {
            super.onClick(v);
        }
    }

    /**
     * selSearchView and the unit header are built before the superclass creates its views, so both
     * exist when onActivityCreated attaches them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        orgContactsHelper = MultipleUnitsDao.getInstance(hostActivity);
        selSearchView = new SelSearchPersonView(hostActivity);
        selSearchView.searchBar.setOnClickListener(this);
        searchHeaderView = createUnitsLayout(inflater);
        loaderManager3 = hostActivity.getSupportLoaderManager();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Sorts by puid and keeps one person per puid, the first one added. For example, puids b, a, b
     * give [a, b]. A null puid throws in compareTo.
     */
    private ArrayList<ContactPersonInfo> removeDuplicatePersons(List<ContactPersonInfo> contactList) {
        //按puid去重排序
        Set<ContactPersonInfo> personSet = new TreeSet<>(new Comparator<ContactPersonInfo>() {

            @Override
            public int compare(ContactPersonInfo o1, ContactPersonInfo o2) {
                return o1.getPuid().compareTo(o2.getPuid());
            }
        });
        personSet.addAll(contactList);
        return new ArrayList<>(personSet);
    }

    /**
     * Builds one course member object, sending puid as uid. It returns null for a null person, an
     * empty puid or a failed put, and the caller skips nulls.
     */
    private JSONObject exitDept(ContactPersonInfo info) {
        if (info == null || StringUtils3.isEmpty(info.getPuid()))
            return null;
        try {
            JSONObject object = new JSONObject();
            object.put("uid", info.getPuid());
            object.put("uname", info.getUname());
            object.put("name", info.getName());
            object.put("email", info.getEmail());
            object.put("phone", info.getPhone());
            return object;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Submits the picks to the course class. It does nothing without picks or a courseId. The
     * verification flag, which may be cleared here by the first person's cata, picks the url and
     * whether msgContent is sent.
     */
    private void submitMembers(final String msgContent) {
        ArrayList<ContactPersonInfo> contacts = contactData.getPersonList(SELECT_MODE_MEMBERS);
        if (contacts == null || contacts.isEmpty())
            return;

        if (TextUtils.isEmpty(courseId))
            return;

        loaderManager3.destroyLoader(LOADER_ADD_MEMBER);
        try {
            JSONArray array = new JSONArray();
            for (ContactPersonInfo info : contacts) {
                JSONObject object = exitDept(info);
                if (null != object) {
                    array.put(object);
                }
            }

            ContactPersonInfo personInfo = contacts.get(0);
            if (personInfo.getCata() == 1 || personInfo.getCata() == 16) {
                needVerification = false;
            }

            JSONObject param = new JSONObject();
            param.put("memberInfo", array);
            String memberInfo = param.toString();
            HashMap<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("classId", classId);
            paramsMap.put("courseId", courseId);
            paramsMap.put("memberType", memberType + "");
            paramsMap.put("needVerification", needVerification + "");
            if (needVerification) {
                paramsMap.put("msgContent", msgContent);
            }
            paramsMap.put("memberInfo", memberInfo);
            String url = null;
            if (needVerification) {
                url = ApiUrls2.addClsMultiMemberUrl();  //ver
            } else {
                url = ApiUrls2.addClsMultiMember();     //no ver
            }

            Bundle bundle = new Bundle();
            // Only the url goes in the bundle; ResultLoaderCallbacks adds the fields map when it
            // creates the loader.
            bundle.putString("apiUrl", url);
            waitView.setVisibility(View.VISIBLE);
            loaderManager3.initLoader(LOADER_ADD_MEMBER, bundle, new ResultLoaderCallbacks(paramsMap));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries the course form fields and handles the raw JSON response of the course submit.
     */
    public final class ResultLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        public HashMap<String, String> fieldsMap;

        public ResultLoaderCallbacks(HashMap<String, String> fieldsMap) {
            this.fieldsMap = fieldsMap;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_ADD_MEMBER) {
                // Writes into the args bundle passed to initLoader, so DataLoader sees both apiUrl
                // and fieldsMap.
                args.putSerializable("fieldsMap", fieldsMap);
                return new DataLoader(hostActivity, args);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            // The loader is destroyed first so a later submit starts a new request.
            getLoaderManager(AddMemberFragment.this).destroyLoader(LOADER_ADD_MEMBER);
            waitView.setVisibility(View.GONE);
            try {
                JSONObject resultObject = new JSONObject(data.getRawData());
                // optInt yields 0 when result is missing, which is treated as failure.
                int result = resultObject.optInt("result");
                if (result == 1) {
                    String msg = resultObject.optString("msg");
                    if (!StringUtils3.isEmpty(msg)) {
                        ToastUtils2.show(hostActivity, msg);
                    }
                    // With verification the host finishes without RESULT_OK, so the caller sees
                    // the Activity default, RESULT_CANCELED.
                    if (!isNeedVerification(AddMemberFragment.this)) {
                        hostActivity.setResult(Activity.RESULT_OK);
                    }
                    hostActivity.finish();

                } else {
                    String errorMsg = resultObject.optString("errorMsg");
                    if (!StringUtils3.isEmpty(errorMsg)) {
                        ToastUtils2.show(hostActivity, errorMsg);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils2.show(hostActivity, ImageLoader2.getErrorMessage(hostActivity, e));
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }

    }

    /**
     * Static accessors used by the inner loader callbacks.
     */
    public static LoaderManager getLoaderManager(AddMemberFragment fragment) {
        return fragment.loaderManager3;
    }

    public static boolean isNeedVerification(AddMemberFragment fragment) {
        return fragment.needVerification;
    }

    @Override
    public void updateMenuState(boolean hasVisibleItems) {
        listContainer.setVisibility(View.GONE);
        if (hasVisibleItems) {
            // Source types CODE_11, CODE_9 and CODE_10 never show the right button here.
            if (sourceType == Codes.CODE_11 || sourceType == Codes.CODE_9 || sourceType == Codes.CODE_10) {
                rightButton.setVisibility(View.GONE);
            } else if (choiceMode == true) {
                // In person-only choice mode the button appears only once at least one member is
                // picked.
                if (onlyChoicePerson) {
                    List<ContactPersonInfo> contactPersons = contactData.getPersonList(SELECT_MODE_MEMBERS);
                    if (contactPersons != null && contactPersons.size() > 0) {
                        rightButton.setVisibility(View.VISIBLE);
                    } else {
                        rightButton.setVisibility(View.GONE);
                    }
                } else {
                    rightButton.setVisibility(View.VISIBLE);
                }
            } else {
                rightButton.setVisibility(View.VISIBLE);//Add Button show add person
                rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_group_add, 0);
            }

        }
    }

    @Override
    public void setSortMode(int sortMode) {
        super.setSortMode(sortMode);
    }

    /**
     * Needs hostActivity, so it is only usable after onAttach.
     */
    public String getStringById(int id) {
        return hostActivity.getString(id);
    }

    /**
     * Stacks selSearchView, then the organization label and one department row per stored unit
     * when any exist. selSearchView must have no parent when this runs, which setLoadMode ensures
     * before rebuilding.
     */
    private LinearLayout createUnitsLayout(LayoutInflater inflater) {
        LinearLayout mainLayout = new LinearLayout(hostActivity);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        units = orgContactsHelper.listAll();

        // 搜索/邀请人员
        mainLayout.addView(selSearchView, layoutParams);

        // 组织通讯录
        deptGroupView = LayoutInflater.from(hostActivity).inflate(R.layout.item_dept_group, null);
        TextView tv_label = (TextView) deptGroupView.findViewById(R.id.tv_label);
        tv_label.setText(getStringById(R.string.pcenter_message_new_OrganizationContacts));
        if (units != null && units.size() > 0) {
            mainLayout.addView(deptGroupView);
        }
        if (units != null && units.size() > 0) {
            for (int i = 0; i < units.size(); i++) {
                mainLayout.addView(createDeptItem(inflater, units.get(i).getName(), units.get(i).getFid()), layoutParams);
            }
        }
        return mainLayout;
    }

    @Override
    public void onLoadingChanged(boolean loadingEnded) {
        // The wait view is shown before the superclass handles the change.
        waitView.setVisibility(View.VISIBLE);
        super.onLoadingChanged(loadingEnded);
    }

    /**
     * Unless pageMode and pageSubMode are both 1, the headers are torn down and rebuilt in the
     * original order: unit header, then department footer.
     */
    @Override
    public void setLoadMode(int mode) {
        super.setLoadMode(mode);
        if (pageMode != 1 || pageSubMode != 1) {

            if(deptFooterView!=null) {
                personList.removeHeaderView(deptFooterView);
            }
            if(searchHeaderView!=null) {
                personList.removeHeaderView(searchHeaderView);
            }
            // A View can have only one parent, so selSearchView is detached before
            // createUnitsLayout adds it again; addView would otherwise throw
            // IllegalStateException.
            if(selSearchView!=null) {
                ViewGroup parent = (ViewGroup) selSearchView.getParent();
                if (parent != null) {
                    parent.removeView(selSearchView);
                }
            }


            searchHeaderView = createUnitsLayout(LayoutInflater.from(hostActivity));
            personList.addHeaderView(searchHeaderView);
            personList.addHeaderView(deptFooterView);
        }
    }

    /**
     * Builds a unit row with no right buttons and a user count of -1. The row's fid is captured
     * for the click handler.
     */
    private DeptItemView createDeptItem(final LayoutInflater inflater, String name, final String fid_mu) {
        DeptItemView deptItem = (DeptItemView) inflater.inflate(R.layout.item_contacts_dept_team, null);
        deptItem.setRightButtons(false, false, false);
        deptItem.setOnClickListener(v -> onDeptItemClick((DeptItemView) v, fid_mu));
        ContactsDepartmentInfo deptInfo = new ContactsDepartmentInfo();
        deptInfo.setUsercount(-1);
        deptInfo.setName(name);
        deptItem.setDepartmentInfo(deptInfo);
        return deptItem;
    }

    /**
     * Opens a ContactSelectFragment2 for a unit under request code 1, so its result arrives in the
     * first branch of onActivityResult.
     */
    private void onDeptItemClick(DeptItemView itemView, String fid_mu) {

        // Taps that RateLimiter.isTooSoon(500L) rejects are ignored, so a double tap opens one
        // screen.
        if (RateLimiter.isTooSoon(500L)) return;  // 不足0.5秒点击效果重复

        // fid -1 opens the general department list with the current picks.
        if (fid_mu.equals("-1")) {
            Bundle bundle = getArguments();
            Bundle childArgs;
            if (bundle == null) {
                childArgs = new Bundle();
            } else {
                // The arguments are copied, so the removals and additions below leave this
                // fragment's own arguments untouched.
                childArgs = new Bundle(bundle);
            }
            childArgs.putBoolean("showDeptList", true);
            childArgs.putBoolean("showSearchHeader", true);
            childArgs.remove("dept");
            childArgs.remove(Codes.EXTRA_FROM3);
            childArgs.remove("newTeamDept");

            childArgs.putParcelableArrayList("selectedItems", selectedPersons);
            childArgs.putParcelableArrayList("selectedDeptItems", selectedDepts);

            if (pickMode == 5) {
                childArgs.putBoolean("choiceModel", true);
            }
            FragmentLauncher.startFragmentForResult(this, ContactSelectFragment2.class, childArgs, 1);
        } else {
            Bundle bundle = getArguments();
            Bundle childArgs;
            if (bundle == null) {
                childArgs = new Bundle();
            } else {
                childArgs = new Bundle(bundle);
            }
            childArgs.putBoolean("showDeptList", true);
            childArgs.putBoolean("showSearchHeader", true);
            childArgs.remove("dept");
            childArgs.remove(Codes.EXTRA_FROM3);
            childArgs.remove("newTeamDept");

            // For a specific unit, the child gets the row's shown name as title and the unit's
            // fid.
            childArgs.putString("topTitle", itemView.nameView.getText().toString());
            childArgs.putString("fid_mu", fid_mu);
            childArgs.putParcelableArrayList("selectedItems", selectedPersons);
            if (choiceMode == true) {
                if (selectedPersonsCache != null && selectedPersonsCache.size() > 0) {
                    SelectedAttentionCache.save(selectedPersonsCache);
                }
            }
            // In pickMode 5 the child sees previousDepts; otherwise it sees the departments in
            // contactData.
            if (pickMode == 5) {
                childArgs.putParcelableArrayList("selectedDeptItems", previousDepts);
                childArgs.putBoolean("choiceModel", true);
            } else {
                childArgs.putParcelableArrayList("selectedDeptItems", contactData.list_dept);
            }
            FragmentLauncher.startFragmentForResult(this, ContactSelectFragment2.class, childArgs, 1);
        }
    }

    /**
     * Requires picks and groupInfo. The persons travel through SelectedAttentionCache with a
     * timeout of 10000, not the bundle, and the nested args bundle stays empty. The launcher's
     * result returns under REQUEST_GROUP_ADD.
     */
    private void shareToGroup(ArrayList<ContactPersonInfo> personInfos) {
        if (personInfos == null || personInfos.isEmpty() || groupInfo == null) {
            return;
        }
        Bundle args = new Bundle();
        SelectedAttentionCache.saveWithTimeout(personInfos, 10000);
        Bundle arg = new Bundle();
        arg.putParcelable("groupInfo", groupInfo);
        arg.putBundle("args", args);
        ServiceRegistry.getGroupMemberLauncher().startForResult(getActivity(), this, arg, REQUEST_GROUP_ADD);
    }

    @Override
    public void updatePersonList(List<ContactPersonInfo> persons) {
        super.updatePersonList(persons);
        // Sort mode 0 keeps the unit header attached; any other mode removes it. Visibility marks
        // whether it is attached, so it is never added twice.
        if (sortMode == 0) {
            if (searchHeaderView.getVisibility() == View.GONE) {
                searchHeaderView.setVisibility(View.VISIBLE);
                personList.addHeaderView(searchHeaderView);
            }
        } else {
            if (searchHeaderView.getVisibility() == View.VISIBLE) {
                searchHeaderView.setVisibility(View.GONE);
                personList.removeHeaderView(searchHeaderView);
            }
        }
    }

    @Override
    public void updateConfirmButton(ArrayList<ContactsDepartmentInfo> selectedDepts, int selectCount, Button headerBtn) {

        // In choice mode without person-only picking, and when sourceType is not CODE_7 or CODE_10,
        // the selected departments are added to the count. For example, 2 persons plus 1
        // department in contactData gives 3 from updateConfirmCount, and with 1 selected department
        // the count becomes 4.
        if (choiceMode == true && onlyChoicePerson == false) {//不是个人选择
            if (!(sourceType == Codes.CODE_7 || sourceType == Codes.CODE_10)) {
                if (selectedDepts.size() > 0 || selectCount > 0) {
                    selectCount = selectCount + selectedDepts.size();
                }
            }
        }
        // A registered count callback takes over, and the button itself is then left unchanged.
        if (countCallback != null) {
            countCallback.onSelectCountChanged(selectCount);
        } else {

            updateButtonState(hostActivity, headerBtn, selectCount);
        }
    }

    /**
     * A count of zero greys out the button and makes it unclickable; any other count restores the
     * active color and clickability. The text is the same in both cases, and a null button is
     * ignored.
     */
    private void updateButtonState(Context context, Button headerBtn, int selectCount) {
        if (headerBtn != null) {
            if (selectCount == 0) {
                headerBtn.setTextColor(Color.parseColor("#999999"));
                headerBtn.setText(context.getString(R.string.comment_finish));
                headerBtn.setClickable(false);
            } else {
                headerBtn.setTextColor(Color.parseColor("#0099ff"));
                headerBtn.setText(context.getString(R.string.comment_finish));
                headerBtn.setClickable(true);
            }
        }
    }
}
