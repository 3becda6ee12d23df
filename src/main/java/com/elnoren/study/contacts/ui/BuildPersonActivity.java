/*
 * Lets the user add people to a department through the URL that ApiUrls2.addUserDept builds from
 * the "pid" extra, either by typing a name with a phone or email or by choosing them in other
 * screens. On first creation it opens the AddMemberFragment selector at once, and each row of the
 * screen starts another picker for a result. onActivityResult turns the returned selection into a
 * list and hands it to addPersonsToGroup, the same method the typed form uses. That method packs
 * the people into a JSON "users" field and starts the LOADER_SUBMIT_ID loader. Its
 * PersonLoaderCallbacks hides the progress view, then either sets the static personAdded flag and
 * finishes or shows a toast.
 */
package com.elnoren.study.contacts.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.R;
import com.fanzhou.loader.DepDataLoader;
import com.fanzhou.to.TData;

import app.api.ApiUrls2;
import app.base2.Codes;
import app.cache.attention.SelectedAttentionCache;
import app.contacts.select.AddMemberFragment;
import app.contacts.select.AttentionListFragment;
import app.contacts.select.ContactsListActivity;
import app.contacts.select.FollowerListFragment;
import app.lifecycle.BaseActivity;
import app.net.http2.StringUtils2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.registry.ServiceRegistry;
import app.search.ui.FragmentIntents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Is the single click listener for every button and row wired in initViews; onClick tells them
 * apart by identity.
 */
public class BuildPersonActivity extends BaseActivity implements View.OnClickListener {
    public int maxNameLength = 16;
    /**
     * Accepts eleven digits that start with 1 and have 3, 5, 7 or 8 as the second digit. Because
     * of the ^ and $ anchors, find() in submitNewPerson tests the whole string: "13812345678"
     * passes, while "12812345678" and any twelve-digit number fail.
     */
    public Pattern phonePattern = Pattern.compile("^1(3|5|7|8)[0-9]{9}$");
    /**
     * Used with matches(), so the whole input must be the address; the name part takes the
     * characters an address allows there, such as the apostrophe in o'brien@example.com.
     */
    public Pattern emailPattern = Pattern.compile("[\\w!#$%&'*+/=?^`{|}~-]+(\\.[\\w!#$%&'*+/=?^`{|}~-]+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");


    public InputMethodManager inputMethodManager;
    public Button leftButton;
    public Button rightButton;
    public TextView addButton;
    public EditText nameEdit;
    public EditText mobileEdit;
    public EditText emailEdit;
    public TextView titleView;
    public View progressView;
    public View fromContactsLayout;

    public View searchBar;
    public View fromSystemContactsLayout;
    public RelativeLayout fromFriendLayout;
    public RelativeLayout fromSelfContactsLayout;
    public RelativeLayout fromGroupLayout;
    public RelativeLayout fromPersonGroupLayout;
    public RelativeLayout fromMyAttentionLayout;
    public RelativeLayout fromAttentionMyLayout;
    public RelativeLayout fromGroupChatLayout;
    public RelativeLayout fromRootContactsLayout;
    public PersonGroup personGroup;
    /**
     * Read from the "pid" intent extra, so it is null when the extra is absent, and forwarded in
     * launchPersonSelector's bundle; addPersonsToGroup replaces null with an empty string before
     * building the URL.
     */
    public String pid;

    /**
     * Lets PersonLoaderCallbacks reach loaderManager through the outer instance.
     */
    public static LoaderManager getLoaderManager(BuildPersonActivity activity) {
        return activity.loaderManager;
    }

    /**
     * Assigned in onCreate only after initViews has run, so it is null until then.
     */
    public LoaderManager loaderManager;

    public final static int REQUEST_SYSTEM_CONTACTS = 1;
    public static final int REQUEST_SELECT_PERSON = 3;
    public static final int REQUEST_SELECT_FRIEND = 4;
    /**
     * Shares the value 1 with REQUEST_SYSTEM_CONTACTS. The search bar also starts its screen with
     * REQUEST_SYSTEM_CONTACTS, so both results are read from "selectedItems" in the same branch of
     * onActivityResult.
     */
    public static final int REQUEST_SEARCH_PERSON = 1;
    public static final int REQUEST_PICK_PERSON_LIST = 5;
    public static final String FROM_ADD_GROUP_MEMBER = "addGroupMember";

    /**
     * Static, so it outlives this instance; this class only ever sets it to true, after a
     * successful submit.
     */
    public static boolean personAdded;
    /** Set by screens that changed contact data elsewhere (group/chat created); the contact screens reload on resume. */
    public static boolean needReload;
    public static boolean needRefresh;
    /**
     * Cleared in onCreate for each new instance and set on any RESULT_OK result, whatever the
     * request code.
     */
    public static boolean hasActivityResult = false;
    /**
     * The empty list is replaced in onCreate by the "list_person" extra, which is null when that
     * extra is missing; it is only passed on to the attention-list picker.
     */
    public ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<>();
    public boolean addPerson = false;
    public static final int LOADER_SUBMIT_ID = 22;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_self_person_edit);
        hasActivityResult = false;
        // Must follow setContentView, since findViewById only finds views once the layout is set.
        initViews();
        loaderManager = getSupportLoaderManager();
        inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
        pid = getIntent().getStringExtra("pid");
        personGroup = getIntent().getParcelableExtra("personGroup");
        selectedPersons = getIntent().getParcelableArrayListExtra("list_person");
        addPerson = getIntent().getBooleanExtra("addPerson", false);
        // Only on a fresh start, so a restored instance does not open a second selector on top of
        // the one it launched earlier.
        if (savedInstanceState == null) {
            launchPersonSelector();
        }
    }


    private void launchFriendPicker() {
        // Intentionally left empty.
    }

    /**
     * Starts the chat service's person picker under REQUEST_PICK_PERSON_LIST; its result is
     * decoded in onActivityResult by the same service's getSelectedPersons.
     */
    private void launchPersonPicker() {
        Bundle bundle = new Bundle();
        bundle.putInt(Codes.EXTRA_FROM, Codes.FROM_CHOOSE_PERSON);
        bundle.putBoolean("choiceModel",true);
        bundle.putBoolean("onlyChoicePerson", true);
        bundle.putParcelableArrayList("selectedItems", new ArrayList<Parcelable>());
        ServiceRegistry.getChatService().startPickPerson(this, null, bundle, REQUEST_PICK_PERSON_LIST);
    }
    /**
     * Reuses this screen's own intent extras as the picker's arguments, adding an empty
     * "selectedItems" and onlyChoicePerson; it falls back to an empty bundle when the intent
     * carries no extras.
     */
    private void launchPersonPickerFromExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putParcelableArrayList("selectedItems", new ArrayList<Parcelable>());
        bundle.putBoolean("onlyChoicePerson", true);
        ServiceRegistry.getGroupService().startPickMember(this, null, bundle, REQUEST_SELECT_PERSON);
    }


    /**
     * Opens FollowerListFragment with isfollower 0 under REQUEST_SELECT_PERSON, so its result goes
     * through the "selectedItems"-or-cache branch of onActivityResult.
     */
    private void launchFollowerPicker() {
        Intent intent = new Intent(this, FollowerListFragment.class);
        intent.putExtra(Codes.EXTRA_FROM, Codes.FROM_CHOOSE_PERSON);
        intent.putExtra("choiceModel",true);
        intent.putExtra("isfollower", 0);
        intent.putParcelableArrayListExtra("selectedItems", new ArrayList<>());
        FragmentIntents.startActivityFragmentForResult(this, intent, REQUEST_SELECT_PERSON);
    }

    //我的关注
    private void launchFollowerListPicker() {
        Intent intent = new Intent(this, AttentionListFragment.class);
        intent.putExtra(Codes.EXTRA_FROM, Codes.FROM_CHOOSE_PERSON);
        intent.putExtra("choiceModel",true);
        intent.putExtra("isfollower", 1);
        intent.putParcelableArrayListExtra("selectedItems", new ArrayList<>());
        intent.putParcelableArrayListExtra("list_person", selectedPersons);
        FragmentIntents.startActivityFragmentForResult(this, intent, REQUEST_SELECT_FRIEND);
    }

    /**
     * Differs from launchAddGroupMemberFromSelf only in EXTRA_FROM3 (SOURCE_CONTACTS here); both
     * return under REQUEST_SELECT_PERSON.
     */
    private void launchAddGroupMemberFromContacts() {
        Intent intent = new Intent(this, AddGroupMemberActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", FROM_ADD_GROUP_MEMBER);
        bundle.putInt(Codes.EXTRA_FROM, Codes.FROM_ADD_MEMBER);
        bundle.putInt(Codes.EXTRA_FROM3, Codes.SOURCE_CONTACTS);
        bundle.putBoolean("onlyChoicePerson", true);
        bundle.putParcelableArrayList("selectedItems", new ArrayList<Parcelable>());
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_SELECT_PERSON);
    }

    private void launchAddGroupMemberFromSelf() {
        Intent intent = new Intent(this, AddGroupMemberActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", FROM_ADD_GROUP_MEMBER);
        bundle.putInt(Codes.EXTRA_FROM, Codes.FROM_ADD_MEMBER);
        bundle.putInt(Codes.EXTRA_FROM3, Codes.SOURCE_SELF_CONTACTS);
        bundle.putBoolean("onlyChoicePerson", true);
        bundle.putParcelableArrayList("selectedItems", new ArrayList<Parcelable>());
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_SELECT_PERSON);
    }
    /**
     * Its row, fromPersonGroupLayout, is hidden in initViews, so it runs only if that row is made
     * visible.
     */
    private void launchAddMemberPicker() {
        Intent intent = new Intent(this, ContactsListActivity.class);
        intent.putExtra(Codes.EXTRA_FROM, Codes.FROM_CHOOSE_PERSON);
        intent.putExtra("isAddMember", true);
        intent.putExtra("showSearchHeader", true);
        intent.putParcelableArrayListExtra("selectedItems", new ArrayList<>());
        FragmentIntents.startActivityFragmentForResult(this, intent, REQUEST_SELECT_PERSON);
    }

    private void launchSystemContacts() {
        Intent intent=new Intent(this,SystemContactsActivity.class);
        startActivityForResult(intent, REQUEST_SYSTEM_CONTACTS);
    }

    private void submitNewPerson() {
        String newFriendName=nameEdit.getText().toString().trim();
        String mobile=mobileEdit.getText().toString().trim();
        String email=emailEdit.getText().toString().trim();
        if(StringUtils2.isEmpty(newFriendName)){
            ToastUtils2.showMessage(BuildPersonActivity.this, "姓名不能为空");
            return;
        }
        if(StringUtils2.isEmpty(mobile) && StringUtils2.isEmpty(email)){
            ToastUtils2.showMessage(BuildPersonActivity.this, "手机和邮件不能同时为空");
            return;
        }
        if(!StringUtils2.isEmpty(mobile) && !phonePattern.matcher(mobile).find()){
            ToastUtils2.showMessage(BuildPersonActivity.this, "手机号码格式不正确");
            return;
        }
        if(!StringUtils2.isEmpty(email) && !emailPattern.matcher(email).matches()){
            ToastUtils2.showMessage(BuildPersonActivity.this, "邮箱格式不正确");
            return;
        }

        ContactPersonInfo person = new ContactPersonInfo();
        person.setName(newFriendName);

        person.setPhone(mobile);
        person.setEmail(email);

        List<ContactPersonInfo> persons = new ArrayList<>();
        persons.add(person);
        addPersonsToGroup(persons);
    }


    /**
     * Destroys any earlier submit loader first. initLoader with an id that already exists reuses
     * that loader and its old result, so without this step a second submission would not send the
     * new bundle.
     */
    public void addPersonsToGroup(List<ContactPersonInfo> persons) {
        loaderManager.destroyLoader(LOADER_SUBMIT_ID);
        progressView.setVisibility(View.VISIBLE);
        Bundle bundle = new Bundle();
        try {
            Map<String, String> map = new HashMap<>();
            JSONArray jsonArray = new JSONArray();
            for (ContactPersonInfo person : persons) {
                JSONObject jsonObject = new JSONObject();
                // People of type 4 are sent without a uid; name, phone and email are put for each
                // person.
                if (person.getType() != 4) {
                    jsonObject.put("uid", person.getUid());
                }

                jsonObject.put("name", person.getName());
                jsonObject.put("phone", person.getPhone());
                jsonObject.put("email", person.getEmail());
                jsonArray.put(jsonObject);
            }
            // The server field "users" holds the array as text, one object per person, for example
            // [{"name":"Li","phone":"13812345678","email":""}] for a typed entry with no uid.
            map.put("users", jsonArray.toString());
            // Keeps addUserDept from ever receiving null.
            if(pid ==null){
                pid ="";
            }

            bundle.putString("url", ApiUrls2.addUserDept(pid));
            // The cast holds because map was created as a HashMap, which is Serializable.
            bundle.putSerializable("fieldsMap", (HashMap) map);
            loaderManager.initLoader(LOADER_SUBMIT_ID, bundle, new PersonLoaderCallbacks());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public class PersonLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<String>> {

        public PersonLoaderCallbacks() {
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            // Only the submit id produces a loader; any other id gets null.
            if (id == LOADER_SUBMIT_ID) {
                return new DepDataLoader<>(BuildPersonActivity.this, args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            // Drops the finished loader so a restart of the activity does not deliver the same
            // result again and so the next submission starts fresh.
            BuildPersonActivity.getLoaderManager(BuildPersonActivity.this).destroyLoader(LOADER_SUBMIT_ID);
            progressView.setVisibility(View.GONE);
            // A result of 1 counts as success; anything else keeps the screen open with a message.
            if (data.getResult() == 1) {
                personAdded = true;
                finish();
            } else {
                // Falls back from msg to errorMsg and then to a fixed text, so the toast never
                // shows an empty message.
                String msg = data.getMsg();
                if (StringUtils3.isEmpty(msg)) {
                    msg = data.getErrorMsg();
                }
                if (StringUtils3.isEmpty(msg)) {
                    msg = "抱歉，添加联系人失败~~(>_<)~~，请稍后再试";
                }
                ToastUtils2.showMessage(BuildPersonActivity.this, msg);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {

        }

    }
    /**
     * Ignores any result other than RESULT_OK, then picks the source of the list by request code.
     * REQUEST_SELECT_PERSON falls back to SelectedAttentionCache.loadCache(true) when the intent
     * has no "selectedItems". For the selector that cache was saved empty just before launch, so
     * if nothing was saved there the list stays empty and no request is sent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        hasActivityResult = true;
        ArrayList<ContactPersonInfo> persons = null;
        if (requestCode == REQUEST_SYSTEM_CONTACTS && data != null) {
            persons = data.getParcelableArrayListExtra("selectedItems");
        } else if (requestCode == REQUEST_SELECT_PERSON) {
            if (data != null) {
                persons = data.getParcelableArrayListExtra("selectedItems");
            }
            if (persons == null) {
                persons = SelectedAttentionCache.loadCache(true);
            }
        } else if (requestCode == REQUEST_SELECT_FRIEND&&data!=null) {
            //我的关注
            persons = SelectedAttentionCache.loadCache(true);
        } else if (requestCode == REQUEST_SYSTEM_CONTACTS && data!=null) {
            //系统通讯录
            persons = data.getParcelableArrayListExtra("selectedItems");
        } else if (requestCode == REQUEST_PICK_PERSON_LIST && data != null) {
            Bundle args = data.getExtras();
            ArrayList<ContactPersonInfo> list = ServiceRegistry.getChatService().getSelectedPersons(args);
            persons = list;
        }

        // A null or empty list leaves the screen as it is, with no request and no progress view.
        if ( persons != null && !persons.isEmpty()) {
            addPersonsToGroup(persons);
        }
    }
    @Override
    public void onClick(View v) {
        // Closing hides the soft keyboard first so it does not linger over the previous screen.
        if (v.equals(leftButton)) {
            hideKeyboard();
            this.finish();
        } else if (v.equals(rightButton) || addButton == v) {
            submitNewPerson();
        } else if (v == fromSystemContactsLayout) {
            launchSystemContacts();
        } else if (v == fromContactsLayout) {
            launchAddGroupMemberFromContacts();
        } else if (v == fromSelfContactsLayout) {
            launchAddGroupMemberFromSelf();
        } else if (v == fromFriendLayout) {
            launchFriendPicker();
        } else if (v == fromGroupLayout) {
            launchPersonPickerFromExtras();
        } else if (v == fromPersonGroupLayout) {
            launchAddMemberPicker();
        } else if (v == fromMyAttentionLayout) {
            launchFollowerListPicker();
        } else if (v == fromAttentionMyLayout) {
            launchFollowerPicker();
        } else if (v == fromGroupChatLayout) {
            launchPersonPicker();
        } else if(v== searchBar){
            Intent intent = new Intent(this, AllPersonSearchActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("showContacts", true);
            bundle.putBoolean("choiceModel",true);
            intent.putExtras(bundle);
            startActivityForResult(intent,REQUEST_SYSTEM_CONTACTS);
        } else if (v == fromRootContactsLayout) {
            launchPersonSelector();
        }
    }

    /**
     * Also reached from the root-contacts row. The bundle carries this screen's pid, personGroup
     * and addPerson, so the selector works on the same target department.
     */
    public void launchPersonSelector() {
        Intent intent = new Intent(this, AddMemberFragment.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("showDeptList", true);
        bundle.putBoolean("showSearchHeader", true);
        bundle.remove("dept");
        bundle.putInt(Codes.EXTRA_FROM3, Codes.SOURCE_SELF_CONTACTS);
        bundle.putInt("newTeamDept", 2);
        bundle.putString("pid", pid);
        bundle.putString("from", FROM_ADD_GROUP_MEMBER);
        bundle.putInt(Codes.EXTRA_FROM, Codes.FROM_ADD_MEMBER);
        bundle.putBoolean("onlyChoicePerson", true);
        bundle.putParcelableArrayList("selectedItems", new ArrayList<Parcelable>());
        bundle.putParcelable("personGroup", personGroup);
        bundle.putBoolean("addPerson", addPerson);
        // Clears the shared selection cache before launch, so the fallback in onActivityResult
        // sees only what this selector saves.
        SelectedAttentionCache.save(new ArrayList<ContactPersonInfo>());
        intent.putExtras(bundle);
        FragmentIntents.startActivityFragmentForResult(this, intent, REQUEST_SELECT_PERSON);
    }

    /**
     * Uses nameEdit's window token, so it needs initViews and onCreate to have run.
     */
    public void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
    }

    /**
     * Looks up every view and registers this activity as its click listener; the casts assume
     * these ids are of these widget types in fragment_self_person_edit.
     */
    public void initViews() {
        this.titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.myfriend_addmember));
        this.nameEdit = (EditText) findViewById(R.id.et_name);
        this.mobileEdit= (EditText) findViewById(R.id.et_mobile);
        this.emailEdit = (EditText) findViewById(R.id.et_email);
        this.addButton = (TextView) findViewById(R.id.tv_add);
        fromContactsLayout = findViewById(R.id.v_from_contacts);
        fromSystemContactsLayout = findViewById(R.id.v_from_sys_contacts);
        this.leftButton = (Button)findViewById(R.id.btnLeft);
        this.leftButton.setVisibility(View.VISIBLE);
        this.leftButton.setOnClickListener(this);
        this.rightButton = (Button)findViewById(R.id.btnRight);
        this.rightButton.setText(getString(R.string.yes));
        this.rightButton.setTextColor(getResources().getColor(R.color.user_change_btn));
        this.rightButton.setTextSize(16);
        this.rightButton.setOnClickListener(this);
        this.addButton.setOnClickListener(this);
        fromContactsLayout.setOnClickListener(this);
        fromSystemContactsLayout.setOnClickListener(this);
        this.progressView = findViewById(R.id.pbWait);
        progressView.setVisibility(View.GONE);

        fromFriendLayout = (RelativeLayout) findViewById(R.id.v_from_friend);
        fromFriendLayout.setOnClickListener(this);
        fromSelfContactsLayout = (RelativeLayout) findViewById(R.id.v_from_self_contacts);
        fromSelfContactsLayout.setOnClickListener(this);
        fromGroupLayout = (RelativeLayout) findViewById(R.id.v_from_group);
        fromGroupLayout.setOnClickListener(this);
        fromPersonGroupLayout = (RelativeLayout) findViewById(R.id.v_from_Person_group);
        // Hidden, so launchAddMemberPicker cannot be reached from this screen as it stands.
        fromPersonGroupLayout.setVisibility(View.GONE);
        fromPersonGroupLayout.setOnClickListener(this);
        fromMyAttentionLayout = (RelativeLayout) findViewById(R.id.v_from_my_attention);
        fromMyAttentionLayout.setOnClickListener(this);
        fromAttentionMyLayout = (RelativeLayout) findViewById(R.id.v_from_attention_my);
        fromAttentionMyLayout.setOnClickListener(this);
        fromGroupChatLayout = (RelativeLayout) findViewById(R.id.v_from_group_chat);
        fromGroupChatLayout.setOnClickListener(this);
        fromRootContactsLayout = (RelativeLayout) findViewById(R.id.v_from_root_contacts);
        fromRootContactsLayout.setOnClickListener(this);
        searchBar = findViewById(R.id.searchBar);
        searchBar.setVisibility(View.VISIBLE);
        searchBar.setOnClickListener(this);
    }

}
