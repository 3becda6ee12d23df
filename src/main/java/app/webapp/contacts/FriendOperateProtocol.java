/*
 * Bridges a web page's request to add or remove a friend to a native validation screen, then
 * reports the outcome back to the page. execute parses the JSON into the friendId and friendPuid
 * fields and launches the validation activity for a result. onActivityResult later reads friendId
 * again to build the callback JSON. If the friend list is not loaded yet, the reply waits for an
 * asynchronous load; otherwise it is sent at once. The fields must therefore keep their values
 * between execute and the activity result.
 */
package app.webapp.contacts;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.fanzhou.to.TDataList;
import com.fanzhou.ui.WebClient;

import app.async.TaskCallback;
import app.util2.ImageLoader2;
import app.chat.mediapick.BaseProtocol;
import app.contacts.ContactManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端-添加或删除好友
 */
@Protocol(name = "CLIENT_OPERATE_FRIEND")
public class FriendOperateProtocol extends BaseProtocol {

	/**
	 * Contact store used after validation to look up the friend's relation status.
	 */
	public ContactManager friendDataManager;

	/**
	 * Request code that routes the validation activity's result back to onActivityResult.
	 */
	public static final int REQUEST_VALIDATE_FRIEND = 36995;

	/**
	 * Kept from the last request so onActivityResult can name the friend in its reply, since the
	 * returned intent is not read for it.
	 */
	public String friendId;
	public String friendPuid;

	public FriendOperateProtocol(Activity activity, WebClient client) {
		super(activity, client);
		friendDataManager = ContactManager.getInstance(activity);
	}

	public void handleOperateFriend(String jsonData) {
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			friendId = jsonObject.optString("friendid");
			friendPuid = jsonObject.optString("puid");
			// operate 1 means remove; any other value, including a missing key (optInt gives 0),
			// means add.
			boolean removeFriend = jsonObject.optInt("operate") == 1;
			startValidateFriendActivity(getFragment(), REQUEST_VALIDATE_FRIEND, friendId, friendPuid, removeFriend);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static, so other screens can start the same validation flow; the result arrives at the given
	 * fragment's onActivityResult.
	 */
	public static void startValidateFriendActivity(Fragment fragment, int requestCode,
													String friendUid, String friendPuid, boolean removeFriend) {
		Intent intent = new Intent(fragment.getContext(), ValidateFriendActivity.class);
		intent.putExtra("friendid", friendUid);
		intent.putExtra("friendPid", friendPuid);
		intent.putExtra("removeFriend", removeFriend);
		fragment.startActivityForResult(intent, requestCode);
	}

	@Override
	public void execute(String tag) {
		handleOperateFriend(tag);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Canceled or unrelated results send nothing back to the page.
		if (requestCode == REQUEST_VALIDATE_FRIEND && resultCode == Activity.RESULT_OK) {
			try {
				final int Success = Activity.RESULT_OK;
				// Inside this branch resultCode is already RESULT_OK, so result is sent as 1.
				final boolean isSuccess = resultCode == Success;
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("friendid", friendId);
				jsonObject.put("result", isSuccess ? 1 : 0);
				// Without a friend id no relation can be looked up, so status 0 is reported.
				if (!TextUtils.isEmpty(friendId)) {
					// The relation lookup reads the in-memory friend list, so the list is loaded
					// first when it is not yet available.
					if (!ContactManager.isFriendsLoaded()) {
						friendDataManager.loadFriendList(new TaskCallback() {
							@Override
							public void onPreExecute() {

							}

							@Override
							public void onUpdateProgress(Object progress) {

							}

							@Override
							public void onPostExecute(Object result) {
								// The load finishes later; if the page's activity has finished by
								// then, no callback is sent.
								if (ImageLoader2.isActivityFinished(getContext())) {
									return;
								}
								TDataList dataList = (TDataList) result;
								try {
									JSONObject jsonObject = new JSONObject();
									jsonObject.put("friendid", getFriendId(FriendOperateProtocol.this));
									jsonObject.put("result", isSuccess ? 1 : 0);
									// A load result other than 1 counts as failure and is reported
									// as status 0.
									if (dataList.getResult() == 1) {
										int relation = friendDataManager.getRelationByUid(getFriendId(FriendOperateProtocol.this));
										// Maps relation to page status: relation 1 becomes 2 and
										// gives status 1; relation 2 becomes 3 and gives status 2;
										// a relation already at 3 gives status 2; any other value
										// gives status 1.
										if (relation == 1) {
											relation = 2;
										} else if (relation == 2) {
											relation = 3;
										}
										jsonObject.put("status", relation == 3 ? 2 : 1);
									} else {
										jsonObject.put("status", 0);
									}
									getWebClient(FriendOperateProtocol.this).invokeCallback(getCallbackName(FriendOperateProtocol.this), jsonObject.toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					} else {
						// Same mapping as in the asynchronous branch; for example relation 2
						// becomes 3 and is sent as status 2.
						int relation = friendDataManager.getRelationByUid(friendId);
						if (relation == 1) {
							relation = 2;
						} else if (relation == 2) {
							relation = 3;
						}
						jsonObject.put("status", relation == 3 ? 2 : 1);
						client.invokeCallback(callbackName, jsonObject.toString());
					}
				} else {
					jsonObject.put("status", 0);
					client.invokeCallback(callbackName, jsonObject.toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * These static accessors let the anonymous callback reach the protocol's fields through the
	 * outer instance.
	 */
	public static String getFriendId(FriendOperateProtocol protocol) {
		return protocol.friendId;
	}

	public static String getCallbackName(FriendOperateProtocol protocol) {
		return protocol.callbackName;
	}

	public static WebClient getWebClient(FriendOperateProtocol protocol) {
		return protocol.client;
	}

}
