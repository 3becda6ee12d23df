/*
 * Serves the newer contact picker for web pages. It works like ChooseContact but opens
 * AddGroupNewMember2Activity, can preselect people from the page's userIds, and forwards a
 * functionalDept value. When choosePerson is present and false, execute opens
 * AddLeaveGroupMemberActivity instead. onActivityResult converts the returned people and
 * departments with Gson and sends them under CLIENT_CHOOSE_CONTACT_RESULT. SelectedAttentionCache
 * carries the preselection into the picker and acts as the fallback source of people on return.
 */
package app.webapp.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.base2.Codes;
import app.cache.attention.SelectedAttentionCache;
import app.chat.mediapick.BaseProtocol;

import com.elnoren.mobile.group.ui.AddGroupNewMember2Activity;
import com.elnoren.mobile.group.ui.AddLeaveGroupMemberActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.fanzhou.ui.WebClient;
import com.google.gson.Gson;

import java.util.ArrayList;

import json.JsonParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新版选择通讯录
 *
 */
@Protocol(name = "CLIENT_CHOOSE_NEWCONTACT")
public class ChooseNewContact extends BaseProtocol {

    /**
     * These request codes have the same values as in ChooseContact. Results are matched only
     * against this instance's own launches.
     */
    public static final int REQUEST_CHOOSE_CONTACT = 0xff32;
    public static final int REQUEST_LEAVE_MEMBER = 0xff33;

    public ChooseNewContact(Activity context, WebClient webClient) {
        super(context, webClient);
    }

    @Override
    public void execute(String params) {
        if (TextUtils.isEmpty(params)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            // The check runs on the raw text. Without a choosePerson key the new member picker
            // opens, and only an explicit false opens the department screen.
            if (params.contains("choosePerson")) {
                boolean choosePerson = jsonObject.optBoolean("choosePerson", false);
                if (!choosePerson) {
                    Intent intent = new Intent(activity, AddLeaveGroupMemberActivity.class);
                    intent.putParcelableArrayListExtra("DeptItemsData", new ArrayList<ContactsDepartmentInfo>());
                    startActivityForResult3(intent, REQUEST_LEAVE_MEMBER);
                } else {
                    launchNewMemberPicker(jsonObject);
                }
            } else {
                launchNewMemberPicker(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the extras for AddGroupNewMember2Activity, seeds the selection cache, and starts the
     * picker under REQUEST_CHOOSE_CONTACT.
     */
    private void launchNewMemberPicker(JSONObject jsonObject) {
        Bundle bundle = new Bundle();
        Intent intent = null;
        intent = new Intent(activity, AddGroupNewMember2Activity.class);

        final ArrayList<ContactPersonInfo> cacheSelectItems = new ArrayList<ContactPersonInfo>();/* 储存selectedItems临时变量 */
        // The cache is cleared first so that it holds nothing when the page sends no userIds. The
        // save after the userIds loop replaces this empty list only if at least one id was given.
        SelectedAttentionCache.save(cacheSelectItems);
        ArrayList<ContactsDepartmentInfo> cacheSelectedDeptItems = new ArrayList<ContactsDepartmentInfo>();
        bundle.putParcelableArrayList("selectedDeptItems", cacheSelectedDeptItems);
        bundle.putInt("NEWJSP", 1);
        boolean multiple = jsonObject.optBoolean("multiple", true);
        boolean chooseDept = jsonObject.optBoolean("chooseDept", false);
        int deptType = jsonObject.optInt("deptType");
        // Defaults to 0 when absent and is forwarded unchanged to the picker.
        int functionalDept = jsonObject.optInt("functionalDept");
        JSONArray userIds = jsonObject.optJSONArray("userIds");
        ArrayList<ContactPersonInfo> userList = new ArrayList<ContactPersonInfo>();
        if (userIds != null) {
            for (int i = 0; i < userIds.length(); i++) {
                // Each entry becomes a person carrying only a puid. For example, [101, 202] gives
                // puids "101" and "202", and a non-numeric entry becomes "0" because optInt falls
                // back to 0.
                int userId = userIds.optInt(i);
                ContactPersonInfo item = new ContactPersonInfo();
                item.setPuid("" + userId);
                userList.add(item);
            }
        }
        if (userList.size() > 0) {
            SelectedAttentionCache.save(userList);
        }
        // Only deptType 1 or 2 restricts the choice to people and adds the CODE_20 marker.
        if (deptType == 2 || deptType == 1) {
            bundle.putBoolean("onlyChoicePerson", true);
            bundle.putInt(Codes.EXTRA_FROM3, Codes.CODE_20);
        } else {
            bundle.putBoolean("onlyChoicePerson", false);
        }
        // When multiple is false the result is CODE_11 whatever chooseDept says. multiple=true
        // with chooseDept=true gives CODE_9, and the defaults give CODE_10.
        int from = Codes.CODE_10;
        if (!multiple) {
            from = Codes.CODE_11;
        } else if (chooseDept) {
            from = Codes.CODE_9;
        }
        bundle.putInt("functionalDept", functionalDept);
        bundle.putInt(Codes.EXTRA_FROM, from);
        intent.putExtras(bundle);
        startActivityForResult3(intent,
                REQUEST_CHOOSE_CONTACT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker's result is used only when it returns OK with an intent. Otherwise the page
        // hears nothing.
        if (requestCode == REQUEST_CHOOSE_CONTACT && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<ContactPersonInfo> selectedItems = data
                    .getParcelableArrayListExtra("selectedItems");
            if (selectedItems == null) {
                // Falls back to the cache seeded at launch when the intent has no people list.
                selectedItems = SelectedAttentionCache.loadCache(true);
            }
            ArrayList<ContactsDepartmentInfo> selectedDeptItems = data
                    .getParcelableArrayListExtra("selectedDeptItems");
            try {
                JSONObject returnJson = new JSONObject();
                Gson jsonParser = JsonParser.getGson();
                if (selectedItems != null && !selectedItems.isEmpty()) {
                    JSONArray jsonArray = new JSONArray();
                    for (ContactPersonInfo item : selectedItems) {
                        // Gson serializes each person and the text is parsed back, so every field
                        // Gson emits reaches the page.
                        JSONObject jsonObject = new JSONObject(jsonParser.toJson(item));
                        jsonArray.put(jsonObject);
                    }
                    returnJson.put("personList", jsonArray);
                }
                if (selectedDeptItems != null && !selectedDeptItems.isEmpty()) {
                    JSONArray jsonArray = new JSONArray();
                    for (ContactsDepartmentInfo item : selectedDeptItems) {
                        JSONObject jsonObject = new JSONObject(jsonParser.toJson(item));
                        jsonArray.put(jsonObject);
                    }
                    returnJson.put("deptList", jsonArray);
                }
                // The page is called back only when at least one list has entries.
                if (returnJson.length() > 0) {
                    sendResult("CLIENT_CHOOSE_CONTACT_RESULT", returnJson.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == REQUEST_LEAVE_MEMBER && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<ContactsDepartmentInfo> selectedDeptItems = data.getParcelableArrayListExtra("selectedDeptItems");
            try {
                JSONObject returnJson = new JSONObject();
                Gson jsonParser = JsonParser.getGson();
                if (selectedDeptItems != null && !selectedDeptItems.isEmpty()) {
                    JSONArray jsonArray = new JSONArray();
                    for (ContactsDepartmentInfo item : selectedDeptItems) {
                        JSONObject jsonObject = new JSONObject(jsonParser.toJson(item));
                        jsonArray.put(jsonObject);
                    }
                    returnJson.put("deptList", jsonArray);
                }
                if (returnJson.length() > 0) {
                    sendResult("CLIENT_CHOOSE_CONTACT_RESULT", returnJson.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
