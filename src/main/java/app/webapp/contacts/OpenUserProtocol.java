/*
 * Opens the profile screen for the user whose puid the page sends, through
 * UserInfoActivity.startUserInfoWithPuid.
 */
package app.webapp.contacts;

import android.app.Activity;

import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.net.http2.StringUtils3;
import app.chat.mediapick.BaseProtocol;

import org.json.JSONObject;

/**
 * 客户端-打开某个用户
 */
@Protocol(name = "CLIENT_OPEN_ABOUTUSER")
public class OpenUserProtocol extends BaseProtocol {

	public OpenUserProtocol(Activity activity, WebClient client) {
		super(activity, client);
	}

	@Override
	public void execute(String tag) {
		// Empty input is ignored; malformed JSON is caught below and only logged.
		if (StringUtils3.isEmpty(tag)) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(tag);
			int puid = jsonObject.optInt("puid");
			String realname = jsonObject.optString("realname");//姓名
			int sex = jsonObject.optInt("");//性别
			// A missing or non-numeric puid is passed as "0".
			UserInfoActivity.startUserInfoWithPuid(activity, null, puid + "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
