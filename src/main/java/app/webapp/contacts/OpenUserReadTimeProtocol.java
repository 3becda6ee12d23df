/*
 * Opens the reading-time ranking web page, but only when the requested puid belongs to the
 * logged-in account. execute parses the puid, compares it with the current account and, on a
 * match, starts the web viewer with the ranking URL. Parse or lookup errors are caught and logged.
 */
package app.webapp.contacts;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.ui.WebClient;

import app.net.http2.StringUtils3;
import app.api.ApiUrls2;
import app.chat.mediapick.BaseProtocol;

import org.json.JSONObject;

/**
 * 客户端-打开阅读时长
 */
@Protocol(name = "CLIENT_OPEN_ABOUTUSER_READTIME")
public class OpenUserReadTimeProtocol extends BaseProtocol {

	public OpenUserReadTimeProtocol(Activity activity, WebClient client) {
		super(activity, client);
	}

	@Override
	public void execute(String tag) {
		if (StringUtils3.isEmpty(tag)) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(tag);
			int puid = jsonObject.optInt("puid");
			String realname = jsonObject.optString("realname");
			int sex = jsonObject.optInt("");
			Account user = AccountManager.getInstance().getAccount();
			boolean isSameUser = StringUtils3.isSameUser(user.getPuid(), "" + puid);
			// For any other user nothing opens and the page gets no reply.
			if (isSameUser) {
				openReadTimeWebApp(activity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void openReadTimeWebApp(Activity activity) {
		Intent intent = new Intent(activity, WebAppViewerActivity.class);
		intent.putExtra("url", ApiUrls2.getReadRankListUrl());
		// Passed to the web viewer together with the URL from ApiUrls2.
		intent.putExtra("useClientTool", 1);
		activity.startActivity(intent);
	}

}
