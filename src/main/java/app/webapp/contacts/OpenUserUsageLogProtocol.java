/*
 * Opens the activity log fragment for a user, choosing its title string by who the user is. The
 * logged-in user gets the myAction title. For anyone else, sex 0 picks herAction, 1 picks
 * hisAction and any other value picks taAction. Errors are caught and logged.
 */
package app.webapp.contacts;

import android.app.Activity;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.ui.WebClient;

import app.net.http2.StringUtils3;
import app.groupaction.SelfActionFragment;
import app.chat.mediapick.BaseProtocol;

import org.json.JSONObject;

/**
 * 客户端-打开使用记录
 */
@Protocol(name = "CLIENT_OPEN_ABOUTUSER_USAGELOG")
public class OpenUserUsageLogProtocol extends BaseProtocol {

	public OpenUserUsageLogProtocol(Activity activity, WebClient client) {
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
			int sex = jsonObject.optInt("");
			Account user = AccountManager.getInstance().getAccount();
			// Both puids are compared as text; a match takes the myAction title whatever the sex
			// value is.
			boolean isSameUser = StringUtils3.isSameUser(user.getPuid(), "" + puid);
			String type;
			if (isSameUser) {
				type = activity.getString(R.string.something_xuexitong_myAction);
			} else {
				if (sex == 0) {
					type = activity.getString(R.string.something_xuexitong_herAction);
				} else if (sex == 1) {
					type = activity.getString(R.string.something_xuexitong_hisAction);
				} else {
					type = activity.getString(R.string.something_xuexitong_taAction);
				}
			}
			// The puid is passed as text; a missing one becomes "0".
			SelfActionFragment.start(activity, type, null, puid + "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
