/*
 * Builds a screen listing receiver sources from a JSON config and collects the user's picks into
 * one SelPersonInfo. launch stores the config in a DataHolder and passes only its id. onAttach
 * reads it back and parseArguments fills the fields before onActivityCreated builds the list.
 * Tapping a row opens a picker, handing it the current selection and limits. onActivityResult
 * merges what the picker returns into the selection, then finishes the host activity with a new
 * DataHolder id when anything came back.
 */
package app.base2;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.library.data.DataHolder;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.ui.MyChatGroupsActivity;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.notify.ui.SelGroupReceiverActivity;
import com.elnoren.mobile.notify.ui.SelMyCoursesActivity;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.fanzhou.R;

import app.cache.attention.SelectedAttentionCache;
import app.contacts.select.DeptListFragment;
import app.lifecycle.FragmentLauncher;
import app.media.WebViewLauncher;
import app.net.http2.DisplayUtils;
import app.net.http2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Lets the user pick receivers from contacts, courses, groups or chat groups and returns the selection through a DataHolder
public class SubjectTableCallback extends SearchListViewFragment implements AdapterView.OnItemClickListener {
    /**
     * Key for a DataHolder id in both directions: the config id in the arguments that onAttach
     * reads, and the result id in the intent that onActivityResult sets on the host activity.
     */
    public static final String DATA_HOLDER_ID_KEY = "_data_holder_id_sel_person";

    /**
     * Request codes handed to startActivityForResult or startFragmentForResult; onActivityResult
     * picks its merge branch by these values.
     */
    public static final int REQUEST_GROUP_RECEIVER = 1;  //自己的群
    public static final int REQUEST_CONTACTS = 2;       //通信录
    public static final int REQUEST_COURSES = 3;        //自己的课程
    public static final int REQUEST_MIXED = 6;          // 混合操作
    public static final int REQUEST_CHAT_GROUPS = 7;    //聊天群

    /**
     * Keys under which the cap on non-person items and its tip text are forwarded, unchanged, to
     * every picker.
     */
    public static String KEY_MAX_COUNT = "selectmaxCount";
    public static String KEY_MAX_COUNT_TIPS = "selectmaxCountTips";

    /**
     * When the config's "from" equals this value, onActivityCreated shows the title bar's right
     * button; any other value hides it.
     */
    public static final String CONTRAST_FROM = "contrast";
    /**
     * Request code under which launch starts this fragment, so the caller's result arrives with
     * this code.
     */
    public static final int REQUEST_SELECT = 65299;

    /**
     * Set in onAttach from the DataHolder; stays null when the holder is not found, and
     * parseArguments then returns early, leaving every field at its default.
     */
    public JSONObject configJson;
    public int multiple;
    public String title;
    /**
     * Stays -1 when the config has no such key; openContacts, openMyCourses, openReceiverGroups
     * and openChatGroups all pass it on as is.
     */
    public int maxCountWithoutPerson =-1;
    /**
     * String resource ids of the rows shown, in the fixed order contacts, courses, groups, chat
     * groups; the adapter uses each id both as the row text and as the row id.
     */
    public List<Integer> itemNameIds = new ArrayList<>();
    public String maxCountWithoutPersonTips;
    /**
     * Seeded from "currentSelected" in the config, overwritten piece by piece by picker results,
     * and handed back to the caller.
     */
    public SelPersonInfo selection = new SelPersonInfo();

    /**
     * Each flag is 1 unless "canChooseItem" gives another value; the open methods turn them into
     * picker extras such as "choiceModel" or "onlyChoicePerson".
     */
    public int canChoosePerson = 1;
    public int canChooseDept = 1;
    public int canChooseCourse = 1;
    public int canChooseGroup = 1;
    public int canChooseChatGroup = 1;
    /**
     * Defaults to 0 when the config omits "maxPerson"; forwarded to every picker.
     */
    public int maxPerson;
    public String source;
    public String channel;


    /**
     * Returns the live itemNameIds list rather than a copy, so the adapter always reflects what
     * parseArguments added.
     */
    public static List getSelectedIds(SubjectTableCallback sub) {
        return sub.itemNameIds;
    }

    /**
     * A row is added only when its flag is exactly 1. With no "showItem" object all four rows
     * appear; with {"showCourse":0} the rows are contacts, groups and chat groups, in that order.
     */
    private void parseArguments() {
        if (configJson == null) return;
        multiple = configJson.optInt("multiple", 1);
        title = configJson.optString("title", "");
        maxCountWithoutPerson = configJson.optInt("maxCountWithoutPerson",-1);
        maxCountWithoutPersonTips = configJson.optString("maxCountWithoutPersonTips","");

        int showContact = 1;
        int showCourse = 1;
        int showGroup = 1;
        int showChatGroup = 1;
        JSONObject showItem = configJson.optJSONObject("showItem");

        if (showItem != null) {
            showContact = showItem.optInt("showContact", 1);
            showCourse = showItem.optInt("showCourse", 1);
            showGroup = showItem.optInt("showGroup", 1);
            showChatGroup = showItem.optInt("showChatGroup", 1);
        }
        if (showContact == 1) {
            itemNameIds.add(R.string.pcenter_message_root_contacts);
        }

        if (showCourse == 1) {
            itemNameIds.add(com.elnoren.mobile.R.string.pcenter_contents_myCourse);
        }

        if (showGroup == 1) {
            itemNameIds.add(com.elnoren.mobile.R.string.pcenter_contents_myGroup);
        }
        if (showChatGroup==1){
            itemNameIds.add(com.elnoren.mobile.R.string.pcenter_contents_myChat);
        }

        // Both helpers dereference configJson and are safe only because of the null check at the
        // top.
        parseCanChoose();
        parseCurrentSelected();
        source = configJson.optString("from", "");
        maxPerson = configJson.optInt("maxPerson", 0);
        channel = configJson.optString("channel","");
    }

    /**
     * Appends each kind of prior selection to the matching list in selection. An array entry that
     * is not an object is skipped with a printed stack trace. Missing fields become empty strings,
     * or 0 for "custom". Nothing is added when "currentSelected" is absent.
     */
    private void parseCurrentSelected() {
        JSONObject selected = configJson.optJSONObject("currentSelected");
        if (selected != null) {
            JSONArray selectedChatGroup = selected.optJSONArray("selectedChatGroup");
            List<AttChatGroup> listChatGroups = new ArrayList<>();
            if (selectedChatGroup != null) {
                for (int i = 0; i < selectedChatGroup.length(); i++) {
                    try {
                        JSONObject jsonValue = selectedChatGroup.getJSONObject(i);
                        AttChatGroup attChatGroup = new AttChatGroup();
                        attChatGroup.setGroupName(jsonValue.optString("name"));
                        attChatGroup.setGroupId(jsonValue.optString("id"));
                        listChatGroups.add(attChatGroup);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
            selection.list_chat_group.addAll(listChatGroups);

            JSONArray selectedClazz = selected.optJSONArray("selectedClazz");
            List<Clazz> listClazz = new ArrayList<>();
            if (selectedClazz != null) {
                for (int i = 0; i < selectedClazz.length(); i++) {
                    try {
                        JSONObject jsonValue = selectedClazz.getJSONObject(i);
                        Clazz clazz = new Clazz();
                        clazz.setId(jsonValue.optString("id"));
                        clazz.name = jsonValue.optString("name");
                        listClazz.add(clazz);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
            selection.list_clazz.addAll(listClazz);

            JSONArray selectedDept = selected.optJSONArray("selectedDept");
            List<ContactsDepartmentInfo> listDept = new ArrayList<>();
            if (selectedDept != null) {
                for (int i = 0; i < selectedDept.length(); i++) {
                    try {
                        JSONObject jsonValue = selectedDept.getJSONObject(i);
                        ContactsDepartmentInfo departmentInfo = new ContactsDepartmentInfo();
                        departmentInfo.setId(jsonValue.optString("id"));
                        departmentInfo.setName(jsonValue.optString("name"));
                        departmentInfo.setCustom(jsonValue.optInt("custom"));
                        listDept.add(departmentInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
            selection.list_dept.addAll(listDept);

            JSONArray selectedGroup = selected.optJSONArray("selectedGroup");
            List<Group> listGroup = new ArrayList<>();
            if (selectedGroup != null) {
                for (int i = 0; i < selectedGroup.length(); i++) {
                    try {
                        JSONObject jsonValue = selectedGroup.getJSONObject(i);
                        Group group = new Group();
                        group.setId(jsonValue.optString("id"));
                        group.setName(jsonValue.optString("name"));
                        group.setBbsid(jsonValue.optString("bbsid"));
                        listGroup.add(group);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            selection.list_group.addAll(listGroup);

            JSONArray selectedPerson = selected.optJSONArray("selectedPerson");
            List<ContactPersonInfo> listPerson = new ArrayList<>();
            if (selectedPerson != null) {
                for (int i = 0; i < selectedPerson.length(); i++) {
                    try {
                        JSONObject jsonValue = selectedPerson.getJSONObject(i);
                        ContactPersonInfo group = new ContactPersonInfo();
                        group.setName(jsonValue.optString("name"));
                        group.setPic(jsonValue.optString("pic"));
                        group.setPuid(jsonValue.optString("puid"));
                        listPerson.add(group);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Persons go through addPersonList instead of a direct list addAll, unlike the other
            // four kinds.
            selection.addPersonList(listPerson);
        }
    }

    /**
     * Overrides the can-choose flags only when "canChooseItem" exists; any key absent inside it
     * keeps the value 1.
     */
    private void parseCanChoose() {
        JSONObject canChooseItem = configJson.optJSONObject("canChooseItem");
        if (canChooseItem != null) {
            canChoosePerson = canChooseItem.optInt("choosePerson", 1);
            canChooseDept = canChooseItem.optInt("chooseDept", 1);
            canChooseCourse = canChooseItem.optInt("chooseClazz", 1);
            canChooseGroup = canChooseItem.optInt("chooseGroup", 1);
            canChooseChatGroup = canChooseItem.optInt("chooseChatGroup",1);
        }
    }

    /**
     * Opens DeptListFragment for REQUEST_CONTACTS. The "selectedItems" extra is an empty list; the
     * current persons travel through SelectedAttentionCache instead, and the current departments
     * go directly in the bundle.
     */
    private void openContacts() {
        Bundle bundle = new Bundle();

        bundle.putBoolean("showDeptList", true);
        bundle.putBoolean("showSearchHeader", true);
        bundle.remove("dept");
        bundle.putInt(Codes.EXTRA_FROM3, Codes.CODE_20);
        bundle.putInt("newTeamDept", 2);
        bundle.putString("from", "addGroupMember");

        bundle.putParcelableArrayList("selectedItems", new ArrayList<Parcelable>());
        // onActivityResult falls back to SelectedAttentionCache.loadCache(true) when the picker's
        // result has no person list, so both sides share this cache.
        SelectedAttentionCache.save(selection.getPersonList(0));
        bundle.putParcelableArrayList("selectedDeptItems", selection.list_dept);
        // Any canChooseDept value other than 1 restricts the contact picker to persons only.
        if (canChooseDept == 1) {
            bundle.putBoolean("onlyChoicePerson", false);
        } else {
            bundle.putBoolean("onlyChoicePerson", true);
        }
        bundle.putInt("fromNotice", 1);
        bundle.putInt("functionalDept", 1);
        bundle.putInt("fromType", 0);
        bundle.putInt(KEY_MAX_COUNT, maxCountWithoutPerson);
        bundle.putString(KEY_MAX_COUNT_TIPS, maxCountWithoutPersonTips);
        bundle.putString("contrastFrom", source);
        bundle.putInt("maxPerson", maxPerson);

        FragmentLauncher.startFragmentForResult(this, DeptListFragment.class, bundle, REQUEST_CONTACTS);
    }


    /**
     * Opens the course picker with the current classes and persons. "choiceModel" is true only
     * when canChooseCourse is exactly 1.
     */
    private void openMyCourses() {
        Intent intent = new Intent(activity, SelMyCoursesActivity.class);
        intent.putExtra("showCheckAll", 1);
        intent.putExtra("selectedClazzItems", selection.list_clazz);
        intent.putParcelableArrayListExtra("selectedItems", selection.getPersonList(0));

        intent.putExtra(KEY_MAX_COUNT, maxCountWithoutPerson);
        intent.putExtra(KEY_MAX_COUNT_TIPS, maxCountWithoutPersonTips);
        if (canChooseCourse == 1) {
            intent.putExtra("choiceModel", true);
        } else {
            intent.putExtra("choiceModel", false);
        }
        intent.putExtra("contrastFrom", source);
        intent.putExtra("maxPerson", maxPerson);
        startActivityForResult(intent, REQUEST_COURSES);
    }

    /**
     * Opens the group picker with the current groups and persons. When groups cannot be chosen, it
     * adds the EXTRA_FROM2 code as well as setting "choiceModel" to false.
     */
    private void openReceiverGroups() {
        Intent intent = new Intent(activity, SelGroupReceiverActivity.class);
        if (canChooseGroup == 1) {
            intent.putExtra("choiceModel", true);
        } else {
            intent.putExtra("choiceModel", false);
            intent.putExtra(Codes.EXTRA_FROM2, Codes.CODE_63);
        }


        intent.putParcelableArrayListExtra("selectedGroupItems", selection.list_group);
        intent.putParcelableArrayListExtra("selectedItems", selection.getPersonList(0));
        intent.putExtra(Codes.EXTRA_FROM, Codes.CODE_28);

        intent.putExtra(KEY_MAX_COUNT, maxCountWithoutPerson);
        intent.putExtra(KEY_MAX_COUNT_TIPS, maxCountWithoutPersonTips);

        intent.putExtra("contrastFrom", source);
        intent.putExtra("maxPerson", maxPerson);
        startActivityForResult(intent, REQUEST_GROUP_RECEIVER);
    }

    /**
     * Opens the chat group picker. "choiceModel" is always true here; canChooseChatGroup only
     * decides whether the picker is limited to persons.
     */
    private void openChatGroups(){
        Intent intent = new Intent(activity, MyChatGroupsActivity.class);

        intent.putExtra("choiceModel", true);
        if (canChooseChatGroup == 1){
            intent.putExtra("onlyChoicePerson", false);
        } else {
            intent.putExtra("onlyChoicePerson", true);
        }

        // Each held AttChatGroup is converted to a ConversationInfo carrying only its id and
        // title, because the picker takes ConversationInfo items.
        ArrayList<ConversationInfo> listGroups = new ArrayList<>();
        if (!selection.list_chat_group.isEmpty()){
            for (int i = 0; i < selection.list_chat_group.size(); i++) {
                ConversationInfo conversationInfo = new ConversationInfo();
                conversationInfo.setId(selection.list_chat_group.get(i).getGroupId());
                conversationInfo.setTitle(selection.list_chat_group.get(i).getGroupName());
                listGroups.add(conversationInfo);
            }
        }

        intent.putParcelableArrayListExtra("selectedItems",listGroups );
        intent.putParcelableArrayListExtra("selectedPersonItems", selection.getPersonList(0));
        intent.putExtra(Codes.EXTRA_FROM, Codes.CODE_28);
        intent.putExtra(KEY_MAX_COUNT, maxCountWithoutPerson);
        intent.putExtra(KEY_MAX_COUNT_TIPS, maxCountWithoutPersonTips);
        intent.putExtra("contrastFrom", source);
        intent.putExtra("maxPerson", maxPerson);
        startActivityForResult(intent, REQUEST_CHAT_GROUPS);
    }

    /**
     * Depends on title and source, which onAttach has already filled, to set up the title bar and
     * the row list.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!TextUtils.isEmpty(title)) {
           titleBar.tvTitle.setText(title + "");
        } else {
           titleBar.tvTitle.setText(getString(com.elnoren.mobile.R.string.pcenter_contents_selBasice));
        }
        // Only a source of "contrast" shows the right button, widened to 65dp; its click listener
        // below is attached either way but can only fire when the button is visible.
        if (CONTRAST_FROM.equals(source)) {
            ViewGroup.LayoutParams textLp = titleBar.btnRight.getLayoutParams();
            textLp.width = DisplayUtils.dp2px(activity, 65.0F);
            textLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            titleBar.btnRight.setLayoutParams(textLp);
            titleBar.btnRight.setText(getString(com.elnoren.mobile.R.string.pcenter_contents_historyhint));
           titleBar.btnRight.setVisibility(View.VISIBLE);
        } else {
           titleBar.btnRight.setVisibility(View.GONE);
        }
        loadingView.setVisibility(View.GONE);
        // The adapter reads itemNameIds, so the rows match what parseArguments added.
        listView.setAdapter(new SelectedItemsAdapter());
        listView.setOnItemClickListener(this);
        // Builds the URL by formatting HISTORY_URL_FORMAT with the current auth string and opens
        // it in a web page.
        titleBar.btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LessonOnlineManager lessonOnlineManager = LessonOnlineManager.getInstance(getActivity());
                String auth = lessonOnlineManager.getAuth();
                String url = String.format(LessonOnlineManager.HISTORY_URL_FORMAT, auth);
                WebViewLauncher.openWebPage(activity, url);
            }
        });
    }


    /**
     * Here size counts only the items received in this one result, not the whole selection. For
     * example, a contacts result with 2 persons and 1 department gives size 3 and finishes the
     * screen. Empty returned lists give 0, so the user stays on this list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int size = 0;
        if (requestCode == REQUEST_CONTACTS && data != null && resultCode == Activity.RESULT_OK) {
            ArrayList<ContactPersonInfo> listPerson = data.getParcelableArrayListExtra("selectedItems");
            // The contact picker may return persons through SelectedAttentionCache rather than the
            // intent.
            if (listPerson == null) {
                listPerson = SelectedAttentionCache.loadCache(true);
            }
            ArrayList<ContactsDepartmentInfo> listDept = data.getParcelableArrayListExtra("selectedDeptItems");

            if (listPerson == null && listDept == null) {
                return;
            }
            if (listPerson != null) {
                // Index 0 is the same slot the open methods read with getPersonList(0).
                selection.setPersonList(listPerson, 0);
                size += listPerson.size();
            }
            if (listDept != null) {
                // Departments replace those already held, like groups and classes below, because
                // the picker was given the current selection and returns the full set.
                selection.list_dept.clear();
                selection.list_dept.addAll(listDept);
                size += listDept.size();
            }

        } else if (requestCode == REQUEST_GROUP_RECEIVER && data != null && resultCode == Activity.RESULT_OK) {
            ArrayList<ContactPersonInfo> listPerson = data.getParcelableArrayListExtra("selectedItems");
            if (listPerson == null) {
                listPerson = SelectedAttentionCache.loadCache(true);
            }
            ArrayList<Group> listGroup = data.getParcelableArrayListExtra("selectedGroupItems");
            if (listGroup != null) {
                selection.list_group.clear();
                selection.list_group.addAll(listGroup);
                size += listGroup.size();
            }

            if (listPerson != null) {
                selection.setPersonList(listPerson, 0);
                size += listPerson.size();
            }
        } else if (requestCode == REQUEST_COURSES && data != null) {
            ArrayList<ContactPersonInfo> listPerson = data.getParcelableArrayListExtra("selectedItems");
            ArrayList<Clazz> listClazz = data.getParcelableArrayListExtra("selectedClazzItems");
            if (listClazz != null) {
                selection.list_clazz.clear();
                selection.list_clazz.addAll(listClazz);
                size += listClazz.size();
            }
            if (listPerson != null) {
                selection.setPersonList(listPerson, 0);
                size += listPerson.size();
            }
        } else if (requestCode == REQUEST_MIXED && data != null && resultCode == Activity.RESULT_OK) {
            ArrayList<ContactPersonInfo> listPerson = data.getParcelableArrayListExtra("selectedItems");
            ArrayList<ContactsDepartmentInfo> listDept = data.getParcelableArrayListExtra("selectedDeptItems");
            ArrayList<Group> listGroup = data.getParcelableArrayListExtra("selectedGroupItems");
            if (listPerson == null && listGroup == null) {
                return;
            }
            if (listPerson != null) {
                selection.setPersonList(listPerson, 0);
                size += listPerson.size();
            }
            if (listDept != null) {
                selection.setDepartmentInfoList(listDept, false);
                size += listDept.size();
            }
            if (listGroup != null) {
                selection.list_group.clear();
                selection.list_group.addAll(listGroup);
                size += listGroup.size();
            }

        }else if (requestCode == REQUEST_CHAT_GROUPS && resultCode == Activity.RESULT_OK && data != null){
            ArrayList<ConversationInfo> listPerson = data.getParcelableArrayListExtra("selectedItems");
            ArrayList<ContactPersonInfo> listPersonChoice = data.getParcelableArrayListExtra("selectedPersonItems");
            if (listPersonChoice!=null &&listPersonChoice.size()>0){
                selection.setPersonList(listPersonChoice,0);
                size = listPersonChoice.size();
            }
            // Each returned conversation becomes an AttChatGroup added via addItem. An empty id,
            // title or picture list leaves that field unset. The existing list_chat_group is not
            // cleared here first.
            if (listPerson!=null &&listPerson.size()>0){
                size = listPerson.size();
                for (ConversationInfo conversationInfo : listPerson) {
                    AttChatGroup attChatGroup = new AttChatGroup();
                    if (conversationInfo.getId() != null && conversationInfo.getId().length() != 0) {
                        attChatGroup.setGroupId(conversationInfo.getId());
                    }
                    if (conversationInfo.getTitle() != null && conversationInfo.getTitle().length() != 0) {
                        attChatGroup.setGroupName(conversationInfo.getTitle());
                    }
                    if (conversationInfo.getListPic() != null && !conversationInfo.getListPic().isEmpty()) {
                        // Copies the picture list so the AttChatGroup does not share the
                        // ConversationInfo's list.
                        attChatGroup.setListPic(new ArrayList<>(conversationInfo.getListPic()));
                    }
                    selection.addItem(attChatGroup);
                }
            }
        }

        // Stores the whole selection in a DataHolder marked setRemoveOnRead(true) and returns its
        // id under DATA_HOLDER_ID_KEY, so the caller reads the result through DataHolder.fromId.
        if (size != 0) {
            DataHolder<SelPersonInfo> dataHolder = DataHolder.create(activity, SelPersonInfo.class).set(selection).setRemoveOnRead(true);
            Intent intent = new Intent();
            intent.putExtra(DATA_HOLDER_ID_KEY, dataHolder.getId());
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    /**
     * Runs before onActivityCreated, so configJson and the parsed fields are ready when the list
     * is built. Without an id in the arguments, the host activity is finished and nothing is
     * parsed.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        String id = getArguments().getString(DATA_HOLDER_ID_KEY);
        if (StringUtils3.isEmpty(id)) {
            getActivity().finish();
            return;
        }
        DataHolder<JSONObject> jsonObjectDataHolder = DataHolder.fromId(id, JSONObject.class);
        if (jsonObjectDataHolder != null)
            configJson = jsonObjectDataHolder.get();
        parseArguments();
    }

    /**
     * The row id equals that row's string resource id (see getItemId). Each of the four constants
     * opens one picker, and a row whose id matches none of them does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (id == 2131692680L) {
            openContacts();
        } else if (id == 2131692591L) {
            openMyCourses();
        } else if (id == 2131692592L) {
            openReceiverGroups();
        }else if (id == 2131692590L){ //聊天群
            openChatGroups();
        }

    }

    /**
     * Adapter over itemNameIds; getItemId returns the resource id itself so onItemClick can route
     * on it.
     */
    public class SelectedItemsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return getSelectedIds(SubjectTableCallback.this).size();
        }

        @Override
        public Object getItem(int position) {
            return getSelectedIds(SubjectTableCallback.this).get(position);
        }

        @Override
        public long getItemId(int position) {
            return ((Integer) getSelectedIds(SubjectTableCallback.this).get(position)).intValue();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The icon is hidden only on fresh inflation; a recycled view already had it hidden.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(com.elnoren.mobile.R.layout.sel_receiver_item, null);
                convertView.findViewById(R.id.iv_icon).setVisibility(View.GONE);
            }
            TextView textView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tvName);
            // The Integer is unboxed so setText takes it as a string resource id and shows the
            // localized label.
            textView.setText(((Integer) getSelectedIds(SubjectTableCallback.this).get(position)).intValue());

            return convertView;
        }
    }

    /**
     * Casts activity to LifecycleOwner, so callers must pass one. The config holder is marked
     * setRemoveOnRead(true), so onAttach reads it once. The final selection comes back to the
     * caller under REQUEST_SELECT with a DATA_HOLDER_ID_KEY extra.
     */
    public static void launch(Activity activity, JSONObject configJson) {
        DataHolder<JSONObject> jsonObjectDataHolder = DataHolder.create((LifecycleOwner) activity, JSONObject.class);
        Bundle bundle = new Bundle();
        jsonObjectDataHolder.set(configJson).setRemoveOnRead(true);
        bundle.putString(DATA_HOLDER_ID_KEY, jsonObjectDataHolder.getId());
        FragmentLauncher.startFragmentForResult(activity, SubjectTableCallback.class, bundle, REQUEST_SELECT);
    }


}
