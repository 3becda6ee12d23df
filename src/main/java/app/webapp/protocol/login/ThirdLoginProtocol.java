/*
 * Starts a login from a web page through AccountManager.loginByUrl, then reacts when the login
 * finishes. On the login event the listener refreshes the page. Depending on retainStatus it
 * either reports status 1 to the page's JavaScript or returns to the main tab screen.
 */
package app.webapp.protocol.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.WebClient;

import app.account.login.AccountAdapter;
import app.account.login.AccountListener;
import app.chat.mediapick.BaseProtocol;
import app.util2.SafeRunner;
import app.util2.ThrowingRunnable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CLIENT_THIRD_LOGIN
 * 统一登录协议
 */
@Protocol(name = "CLIENT_THIRD_LOGIN")
public class ThirdLoginProtocol extends BaseProtocol {
	/**
	 * 1 keeps the user on the page and reports the login to it; any other value, including a
	 * missing key (0), returns to MainTabActivity.
	 */
	public int retainStatus;

	public ThirdLoginProtocol(Activity host, WebClient client) {
		super(host, client);
	}

	@Override
	public void execute(String param) {
		if (TextUtils.isEmpty(param)) {
			return;
		}
		try {
			// Registered with the fragment on every call, before parsing, so the listener is in
			// place when the login started below completes.
			AccountManager.getInstance().addAccountListener( getFragment(), loginListener);

			JSONObject jsonObject = new JSONObject(param);
			String name = jsonObject.optString("name");
			String loginUrl = jsonObject.optString("loginUrl");
			retainStatus = jsonObject.optInt("retainStatus");
			AccountManager.getInstance().loginByUrl( loginUrl, 3);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public AccountListener loginListener = new AccountAdapter() {
		@Override
		public void onLogin() {
			SafeRunner.runSafely(new ThrowingRunnable() {
				@Override
				public void run() throws Throwable {
					if (client != null) {
						// The page is refreshed in both branches, before the status is sent or the
						// screen changes.
						client.refresh();

						if (retainStatus == 1) {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("status", 1);
							triggerJs("CLIENT_THIRD_LOGIN", jsonObject.toString());
						} else {
							// 回到主页
							if (getActivity() != null && !getActivity().isFinishing()) {
								Intent intent = new Intent(getActivity(), MainTabActivity.class);
								intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP);
								getActivity().startActivity(intent);
							}
						}
					}
				}
			});
		}
	};
}
