/*
 * Lets a web page open a native contact picker and receive the choice back as JSON. execute picks
 * one of two screens: AddLeaveGroupMemberActivity when choosePerson is present and false,
 * otherwise AddGroupMemberActivity set up from the page's options. onActivityResult turns the
 * returned people and departments into JSON through Gson and sends it under
 * CLIENT_CHOOSE_CONTACT_RESULT. The shared SelectedAttentionCache links the two steps, because the
 * launch clears it and the result falls back to it.
 */
package app.webapp.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.base2.Codes;
import app.cache.attention.SelectedAttentionCache;
import app.chat.mediapick.BaseProtocol;

import com.elnoren.mobile.group.ui.AddLeaveGroupMemberActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.ui.AddGroupMemberActivity;
import com.fanzhou.ui.WebClient;
import com.google.gson.Gson;

import java.util.ArrayList;

import json.JsonParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * h5选择通讯录
 * 
 */
@Protocol(name = "CLIENT_CHOOSE_CONTACT")
public class ChooseContact extends BaseProtocol {

	/**
	 * Request codes that onActivityResult uses to tell the two picker screens apart. They have the
	 * same values as those in ChooseNewContact.
	 */
	public static final int REQUEST_CHOOSE_CONTACT = 0xff32;
	public static final int REQUEST_LEAVE_MEMBER = 0xff33;

	public ChooseContact(Activity context, WebClient webClient) {
		super(context, webClient);
	}

	@Override
	public void execute(String params) {
		if(TextUtils.isEmpty(params))
			return;
		try {
			JSONObject jsonObject = new JSONObject(params);
			// This tests the raw text, not the parsed keys, so a missing choosePerson skips
			// straight to the member picker. For example, {"choosePerson":false} opens the
			// department screen, and {"multiple":true} opens the member picker.
			if (params.contains("choosePerson")) {
				boolean choosePerson = jsonObject.optBoolean("choosePerson", false);
				if (!choosePerson) {
					Intent intent = new Intent(activity, AddLeaveGroupMemberActivity.class);
					// The department screen always starts with an empty preselection.
					intent.putParcelableArrayListExtra("DeptItemsData", new ArrayList<ContactsDepartmentInfo>());
					startActivityForResult3(intent, REQUEST_LEAVE_MEMBER);
				} else {
					launchGroupMemberPicker(jsonObject);
				}
			} else {
				launchGroupMemberPicker(jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the extras for AddGroupMemberActivity from the page's options and starts it for a
	 * result under REQUEST_CHOOSE_CONTACT.
	 */
	private void launchGroupMemberPicker(JSONObject jsonObject) {
		Bundle bundle = new Bundle();
		Intent intent = null;
		intent = new Intent(activity, AddGroupMemberActivity.class);

		final ArrayList<ContactPersonInfo> cacheSelectItems = new ArrayList<ContactPersonInfo>();/* 储存selectedItems临时变量 */
		// Stores an empty list in the shared selection cache before launch. onActivityResult reads
		// this cache when the result intent has no selectedItems, so this call decides what that
		// fallback starts from.
		SelectedAttentionCache.save(cacheSelectItems);
		ArrayList<ContactsDepartmentInfo> cacheSelectedDeptItems = new ArrayList<ContactsDepartmentInfo>();
		bundle.putParcelableArrayList("selectedDeptItems", cacheSelectedDeptItems);
		bundle.putInt("NEWJSP", 1);
		boolean multiple = jsonObject.optBoolean("multiple",true);
		boolean chooseDept = jsonObject.optBoolean("chooseDept",false);
		// optInt gives 0 when deptType is absent, which leaves onlyChoicePerson false.
		int deptType = jsonObject.optInt("deptType");
		String fid = jsonObject.optString("fid","");
		bundle.putString("fid_mu", fid);
		bundle.putString("topTitle",jsonObject.optString("unitName",""));
		// Only deptType 1 or 2 limits the picker to people and adds the CODE_20 marker under
		// EXTRA_FROM3.
		if (deptType == 2 || deptType == 1) {
			bundle.putBoolean("onlyChoicePerson", true);
			bundle.putInt(Codes.EXTRA_FROM3, Codes.CODE_20);
		} else {
			bundle.putBoolean("onlyChoicePerson", false);
		}
		// Single selection takes precedence over department choice. For example, multiple=false
		// with chooseDept=true gives CODE_11, multiple=true with chooseDept=true gives CODE_9, and
		// the defaults give CODE_10.
		int from = Codes.CODE_10;
		if(!multiple){
			from = Codes.CODE_11;
		}else if(chooseDept){
			from = Codes.CODE_9;
		}
		bundle.putInt(Codes.EXTRA_FROM, from);
		intent.putExtras(bundle);
		startActivityForResult3(intent,
				REQUEST_CHOOSE_CONTACT);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker or a missing intent sends nothing back to the page.
		if (requestCode == REQUEST_CHOOSE_CONTACT && resultCode == Activity.RESULT_OK && data != null) {
			ArrayList<ContactPersonInfo> selectedItems = data
					.getParcelableArrayListExtra("selectedItems");
			if (selectedItems == null) {
				// Used only when the result intent has no people list.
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
						// Each item is serialized by Gson and parsed again, so every field that
						// Gson writes reaches the page.
						JSONObject jsonObject = new JSONObject(jsonParser.toJson(item));
						jsonArray.put(jsonObject);
					}
					returnJson.put("personList",jsonArray);
				}
				if (selectedDeptItems != null && !selectedDeptItems.isEmpty()) {
					JSONArray jsonArray = new JSONArray();
					for (ContactsDepartmentInfo item : selectedDeptItems) {
						JSONObject jsonObject = new JSONObject(jsonParser.toJson(item));
						jsonArray.put(jsonObject);
					}
					returnJson.put("deptList",jsonArray);
				}
				// Nothing is sent when neither list has entries, so an empty selection gets no
				// callback.
				if (returnJson.length() > 0) {
					sendResult("CLIENT_CHOOSE_CONTACT_RESULT", returnJson.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if (requestCode == REQUEST_LEAVE_MEMBER && resultCode == Activity.RESULT_OK && data != null) {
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
					returnJson.put("deptList",jsonArray);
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
