/*
 * Opens the contact selection screen scoped to one department that the web page describes in JSON.
 * The constructor registers a request code through addHistory. execute parses the payload into
 * ContactsDepartmentInfo and starts the screen, and sends no reply to the page.
 */
package app.webapp.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.ui.SystemContactsActivity;
import com.fanzhou.ui.WebClient;

import json.JsonParser;
import app.base2.Codes;
import app.chat.mediapick.BaseProtocol;
import app.contacts.select.ContactSelectFragment2;

/**
 * 客户端-直接打开系统通讯录某个部门详情
 */
@Protocol(name = "CLIENT_OPEN_CONTACTSDEPARTMENT")
public class OpenContactsDepartmentProtocol extends BaseProtocol {

	public final int requestCode;

	public OpenContactsDepartmentProtocol(Activity activity, WebClient client) {
		super(activity, client);
		// Request code that addHistory returns for the system contacts screen's class name.
		requestCode = addHistory(SystemContactsActivity.class.getName());
	}

	private void openContactsDepartment(String json) {
		// Empty JSON, or a payload the parser maps to null, opens nothing.
		if (!TextUtils.isEmpty(json)) {
			ContactsDepartmentInfo info = JsonParser.getInstance().fromJson(json, ContactsDepartmentInfo.class);
			if (info != null) {
				Bundle bundle = new Bundle();
				bundle.putParcelable("dept", info);
				// The dept parcel carries the parsed department; the two integer extras tell the
				// target screen how it was opened.
				bundle.putInt("newTeamDept", 2);
				bundle.putInt(Codes.EXTRA_FROM3, Codes.CODE_20);
				Intent intent = new Intent(activity, ContactSelectFragment2.class);
				intent.putExtras(bundle);
				startIntent(intent);
			}
		}
	}

	@Override
	public void execute(String json) {
		openContactsDepartment(json);
	}
}
