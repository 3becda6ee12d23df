/*
 * Updates the stored account's certification flag from the page and posts a RefreshDataEvent on
 * the default EventBus. The event is posted on every call, even for empty input. In that case the
 * status stays at its default of 2 and the account is left unchanged.
 */
package app.webapp.contacts;

import android.app.Activity;

import com.elnoren.mobile.login.RefreshDataEvent;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.ui.WebClient;

import app.net.http2.StringUtils3;
import app.chat.mediapick.BaseProtocol;
import app.account.login.AccountEditor;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端-刷新认证状态
 */
@Protocol(name = "CLIENT_REFRESH_CERTIFY_STATUS")
public class RefreshCertifyStatusProtocol extends BaseProtocol {

	public RefreshCertifyStatusProtocol(Activity activity, WebClient client) {
		super(activity, client);
	}

	@Override
	public void execute(String tag) {
		int certifyStatus = 2;
		if (!StringUtils3.isEmpty(tag)) {
			try {
				JSONObject jsonObject = new JSONObject(tag);
				// A missing key gives 0, and that 0 is written to the account.
				certifyStatus = jsonObject.optInt("certifyStatus");
				final int status = certifyStatus;
				// The status is copied into a final local so the anonymous editor can capture it;
				// the editor sets isCertify and returns true.
				AccountManager.getInstance().updateAccount(new AccountEditor() {
					@Override
					public boolean edit(Account user) {
						user.setIsCertify(status);
						return true;
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// If the JSON fails to parse, certifyStatus is still 2 here, and the raw tag goes out with
		// the event.
		RefreshDataEvent event = new RefreshDataEvent(certifyStatus, tag);
		EventBus.getDefault().post(event);
	}

}
