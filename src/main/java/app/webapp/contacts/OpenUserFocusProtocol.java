/*
 * Opens the attention list screen in mode 1 for a user the page names, and otherwise works like
 * OpenUserFocusOnProtocol. execute builds a lightweight Account with puid and name and marks
 * whether it is the logged-in user. It then starts the screen directly from the host activity
 * without waiting for a result.
 */
package app.webapp.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ui.PersonAttentionActivity;
import com.fanzhou.ui.WebClient;

import app.net.http2.StringUtils3;
import app.chat.mediapick.BaseProtocol;

import org.json.JSONObject;

/**
 * 客户端-打开个人关注
 */
@Protocol(name = "CLIENT_OPEN_ABOUTUSER_FOCUS")
public class OpenUserFocusProtocol extends BaseProtocol {

	public OpenUserFocusProtocol(Activity activity, WebClient client) {
		super(activity, client);
	}

	@Override
	public void execute(String tag) {
		if (StringUtils3.isEmpty(tag)) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(tag);
			// optInt gives 0 when puid is absent or not numeric.
			int puid = jsonObject.optInt("puid");
			String realname = jsonObject.optString("realname");//姓名
			int sex = jsonObject.optInt("");//性别
			Account user = AccountManager.getInstance().getAccount();
			// The result goes to the screen as isCurrentUser; both puids are compared as text.
			boolean isSameUser = StringUtils3.isSameUser(user.getPuid(), "" + puid);
			Account account = new Account();
			account.setPuid("" + puid);
			account.setName(realname);
			account.setSex(sex);
			openPersonAttention(activity, isSameUser, account);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only puid, name and sex are set on the Account passed as user; every other field keeps its
	 * default.
	 */
	private void openPersonAttention(Activity activity, Boolean isCurrentUser, Account user) {
		Intent intent = new Intent(activity, PersonAttentionActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("isCurrentUser", isCurrentUser);
		bundle.putParcelable("user", user);
		bundle.putInt("attentionType", 1);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

}
