/*
 * Opens one of three contact screens depending on the page's showType, and for the picker case
 * returns the chosen contacts to the page. execute reads showType and refresh: types 1 and 2 open
 * the contacts screen, type 3 opens a department list, and any other value starts the system
 * contacts picker for a result. onActivityResult matches the request code from addHistory and
 * sends the picked contacts through sendResult.
 */
package app.webapp.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.SystemContactsActivity;
import com.fanzhou.ui.WebClient;

import app.base2.Codes;
import app.chat.mediapick.BaseProtocol;
import app.contacts.select.ContactFragment;
import app.contacts.select.ContactsListActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端-打开系统通讯录列表
 */
@Protocol(name = "CLIENT_OPEN_CONTACTS")
public class OpenContactsProtocol extends BaseProtocol {
	/**
	 * Identifies the picker's result; set once from addHistory in the constructor.
	 */
	public final int requestCode;

	public OpenContactsProtocol(Activity activity, WebClient client) {
		super(activity, client);
		requestCode = addHistory(SystemContactsActivity.class.getName());
	}

	private void openContacts(String json) {
		boolean refresh = false;
		int showType = 0;
		// Malformed JSON leaves showType at 0 and refresh at false, which falls through to the
		// picker.
		try {
			JSONObject jsonObject = new JSONObject(json);
			showType = jsonObject.optInt("showType", 0);
			refresh = jsonObject.optBoolean("refresh");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// showType 为 1、2 时打开通讯录，为 3 时打开部门列表，其余情况选择联系人并把结果返回
		if (showType == 1 || showType == 2) {
			Intent intent = new Intent(activity, ContactFragment.class);
			intent.putExtra(Codes.EXTRA_FROM, Codes.CODE_17);
			intent.putExtra("refresh", refresh);
			startIntent(intent);
		} else if (showType == 3) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("showDeptList", true);
			bundle.putBoolean("showSearchHeader", true);
			Intent intent = new Intent(activity, ContactsListActivity.class);
			intent.putExtras(bundle);
			startIntent(intent);
		} else {
			Intent intent = new Intent(getContext(), SystemContactsActivity.class);
			// Started from the fragment so the result comes back to onActivityResult with this
			// requestCode.
			getFragment().startActivityForResult(intent, requestCode);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A reply needs the matching code, RESULT_OK and a non-null intent; otherwise the page
		// gets nothing.
		if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK && data != null) {
			ArrayList<ContactPersonInfo> list = data.getParcelableArrayListExtra("selectedItems");
			sendSelectedContacts(list);
		}
	}

	@Override
	public void execute(String json) {
		openContacts(json);
	}

	private void sendSelectedContacts(ArrayList<ContactPersonInfo> list) {
		// A missing or empty selection sends no callback at all rather than an empty list.
		if (list == null || list.isEmpty()) {
			return;
		}
		try {
			JSONObject data = new JSONObject();
			JSONArray contactsJson = new JSONArray();
			// Each contact becomes an object with name, phone, email and photo; for example two
			// picks produce {"contacts":[{...},{...}]}.
			for (ContactPersonInfo info : list) {
				JSONObject item = new JSONObject();
				item.put("name", info.getName());
				item.put("phone", info.getPhone());
				item.put("email", info.getEmail());
				item.put("photo", info.getPic());
				contactsJson.put(item);
			}
			data.put("contacts", contactsJson);
			sendResult(data.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
