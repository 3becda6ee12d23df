/*
 * Handles the web page's student-ID binding request by reading a bind URL and a skip URL from the
 * JSON parameters and handing both to StudentIdBindDialog. Blank parameters are ignored, and
 * malformed JSON is only logged.
 */
package app.webapp.contacts;

import android.app.Activity;

import app.chat.mediapick.BaseProtocol;
import app.login.account.StudentIdBindDialog;
import app.net.http2.StringUtils3;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import org.json.JSONObject;

/**
 * 绑定学号协议
 *
 */
@Protocol(name = "CLIENT_BIND_XUEHAO")
public class BindXuehao extends BaseProtocol {

	public BindXuehao(Activity context, WebClient webClient) {
		super(context, webClient);
	}

	/**
	 * 绑定学号
	 *
	 * @param ignoreUrl 跳过的url
	 * @param bindUrl 绑定的url
	 */
	private void bindAccount(String ignoreUrl,String bindUrl) {
		// The dialog takes the bind URL before the skip URL, the reverse of this method's own
		// parameter order.
		StudentIdBindDialog.showStudentIdBindDialog(activity, bindUrl,ignoreUrl);
	}

	@Override
	public void execute(String params) {
		if (StringUtils3.isBlank(params)) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(params);
			// optString gives an empty value rather than null for a missing key, so the dialog is
			// still shown when either URL is absent.
			String bindUrl = jsonObject.optString("bindUrl");
			String ignoreUrl = jsonObject.optString("ignoreUrl");
			bindAccount(ignoreUrl,bindUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
