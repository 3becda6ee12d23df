/*
 * Shows a petal or flower detail dialog for data the page sends, chosen by the type field. Type 1
 * parses a user's petal info into a UserFlower and an Account and shows FlowerDetailDialog2, but
 * sends guests to login instead. Type 2 reads four counts into SubFlowerData and shows
 * FlowerDetailDialog. Each dialog is shown and then registered with PopupManager; any other type
 * does nothing.
 */
package app.webapp.contacts;

import android.app.Activity;

import com.elnoren.mobile.resource.flower.SubFlowerData;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.ui.WebClient;

import json.JsonParser;
import app.net.http2.StringUtils3;
import app.base.popup.PopupManager;
import app.flower.petal.FlowerDetailDialog;
import app.flower.petal.FlowerDetailDialog2;
import app.chat.mediapick.BaseProtocol;

import org.json.JSONObject;

/**
 * 客户端-显示信息花瓣详情
 */
@Protocol(name = "CLIENT_SHOW_PETAL")
public class ShowPetalProtocol extends BaseProtocol {

	/**
	 * The values of the type field that select a dialog.
	 */
	public static final int TYPE_PETAL_INFO = 1;
	public static final int TYPE_FLOWER_COUNT = 2;

	public ShowPetalProtocol(Activity activity, WebClient client) {
		super(activity, client);
	}

	@Override
	public void execute(String tag) {
		if (StringUtils3.isEmpty(tag)) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(tag);
			int type = jsonObject.optInt("type");
			if (type == TYPE_PETAL_INFO) {
				if (!AccountManager.getInstance().isGuest()) {
					showPetalInfo(jsonObject);
				} else {
					AccountManager.getInstance().openLogin();
				}
			} else if (type == TYPE_FLOWER_COUNT) {
				// If petalInfo is missing, the next line throws; the outer catch logs it and no
				// dialog appears.
				JSONObject petalInfo = jsonObject.optJSONObject("petalInfo");
				String title = petalInfo.optString("title");
				SubFlowerData subFlowerData = parseSubFlowerData(petalInfo);
				if (subFlowerData == null) return;
				showSubFlowerDialog(title, subFlowerData);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void showPetalInfo(JSONObject jsonObject) {
		try {
			String petalInfo = jsonObject.optString("petalInfo");
			// The petalInfo string is parsed twice: once by JsonParser into a UserFlower, and once
			// into a JSONObject for the user fields.
			if (StringUtils3.isEmpty(petalInfo)) {
				return;
			}
			UserFlower userFlower = JsonParser.getInstance().fromJson(petalInfo, UserFlower.class);//得到花瓣对象
			JSONObject object = new JSONObject(petalInfo);
			JSONObject userInfo = object.optJSONObject("userInfo");//得到用户相关信息
			Account user = new Account();
			user.setUid("" + userInfo.optInt("uid"));
			// puid comes from the top level of petalInfo, while uid comes from its userInfo
			// object.
			user.setPuid(new JSONObject(petalInfo).optInt("puid") + "");
			user.setName(userInfo.optString("name"));
			user.setRights(userInfo.optInt("right"));
			// Sex defaults to -1 when the key is missing.
			user.setSex(userInfo.optInt("sex", -1));
			int isFriend = -1;
			// isFriend stays -1 when the key is absent or JSON null, which keeps it apart from an
			// explicit 0.
			if (!userInfo.isNull("isFriend")) {
				isFriend = userInfo.optInt("isFriend");
			}
			// The UserFlower's count object goes to the dialog together with the built user and
			// the friend flag.
			showUserFlowerDialog("", userFlower.getCount(), user, isFriend);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private SubFlowerData parseSubFlowerData(JSONObject petalInfo) {
		SubFlowerData subFlowerData = null;
		try {
			// Created before the counts are read, so a missing count object still returns this
			// object, with any unread counts left at their defaults; the exception is only logged.
			subFlowerData = new SubFlowerData();
			JSONObject countObject = petalInfo.optJSONObject("count");
			// A missing count key reads as 0.
			subFlowerData.setSubCount(countObject.optInt("subCount"));
			subFlowerData.setPraiseCount(countObject.optInt("praiseCount"));
			subFlowerData.setTopicCount(countObject.optInt("topicCount"));
			subFlowerData.setReadCount(countObject.optInt("readCount"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return subFlowerData;
	}

	private void showUserFlowerDialog(String title, UserFlowerData dataObject, Account user, int isFriend) {
		FlowerDetailDialog2 dialog = new FlowerDetailDialog2(activity);
		dialog.setCanceledOnTouchOutside(true);
		dialog.showFlowerData(title, dataObject, user, isFriend);
		dialog.show();
		// Registered with PopupManager after it is shown.
		PopupManager.getInstance().add(dialog);
	}

	private void showSubFlowerDialog(String title, SubFlowerData dataObject) {
		FlowerDetailDialog dialog = new FlowerDetailDialog(activity);
		dialog.setCanceledOnTouchOutside(true);
		dialog.showData(title, dataObject);
		dialog.show();
		PopupManager.getInstance().add(dialog);
	}

}
