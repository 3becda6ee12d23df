package app.chat.mediapick;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.fanzhou.ui.WebClient;

import app.capture.task.AudioPanel;
import app.web.toolbar.ToolbarController;
import app.log.Logger;
import app.search.ui.FragmentIntents;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BaseProtocol implements JsNotificationHandler {
	public WebAppViewerFragment fragment;

	public ArrayList<String> history = new ArrayList<String>();
	public Activity activity;
	/** The hosting activity under the name the bridge actions use. */
	public Activity hostActivity;
	public WebClient client;
	/** The page's client under the name the page protocols use. */
	public WebClient webClient;
	public WebViewerParams params;
	/** The page's parameters under the name the lesson protocols use. */
	public WebViewerParams viewerParams;
	/** The hosting activity as a context, for the protocols that read it so. */
	public Context context;
	public List<Integer> pendingRequestCodes = new ArrayList<Integer>();
	public String protocolName = "";
	/** The page event a protocol answers on: its own name unless set. */
	public String callbackName;

	public static final int DEFAULT_REQUEST_CODE = 256;

	public View contentView;

	public AudioPanel callback;
	/** The page's viewer under the name the toolbar and swipe protocols use (set with the callback). */
	public AudioPanel listener;
	/** The viewer's toolbar state, for the protocols that restyle it. */
	public ToolbarController toolbarSettings;

	public BaseProtocol(Activity activity, WebClient client) {
		this.activity = activity;
		this.hostActivity = activity;
		this.client = client;
		this.webClient = client;
		this.context = activity;

		Protocol protocol = getClass().getAnnotation(Protocol.class);
		if (protocol != null) {
			protocolName = protocol.name();
		}
		callbackName = protocolName;
	}

	public void setContentView(View contentView) {
		this.contentView = contentView;
	}

	public boolean isEnabled() {
		return true;
	}

	/**
	 * False while an activity this protocol started has not returned its result yet.
	 */
	public boolean isFinished() {
		return pendingRequestCodes.isEmpty();
	}

	/**
	 * Asked when the user presses back on the page; false keeps the page open.
	 */
	public boolean onBackPressed() {
		return true;
	}

	/** Closes the page the protocol runs in. */
	public void onClose() {
		if (activity != null) {
			activity.finish();
		}
	}

	@Override
	public boolean matchesProtocol(String protocol) {
		if (TextUtils.isEmpty(getProtocolName())
				|| TextUtils.isEmpty(protocol)) {
			return false;
		}
		return getProtocolName().equals(protocol);
	}


	/**
	 * After this, triggerJs does nothing, because client is null.
	 */
	@Override
	public void destory() {
		activity = null;
		client = null;
	}

	/**
	 * id must not be null. Returns 257 when id is already recorded; otherwise it records id and
	 * returns the new history size.
	 */
	public int addHistory(String id) {
		for (String hisId : history) {
			if (id.equals(hisId)) {
				return 257;
			}
		}
		history.add(id);
		return history.size();
	}

	public void onShow() {

	}


	public void onHide() {

	}


	public void triggerEvent(String data) {
		triggerJs(getProtocolName(), data);
	}

	/** Hands a protocol's result back to the page, under the protocol's own event name. */
	public void sendResult(String data) {
		triggerEvent(data);
	}

	/** Hands a result back to the page under the given event name (the protocol's own when null). */
	public void sendResult(String event, String data) {
		triggerJs(event != null ? event : getProtocolName(), data);
	}


	public void setProtocolName(String name) {
		if (TextUtils.isEmpty(callbackName)) {
			callbackName = name;
		}
		this.protocolName = name;
	}

	public WebAppViewerFragment getFragment() {
		return fragment;
	}

	public Context getContext() {
		return activity;
	}

	/** The page's fragment, which starts the activities whose results come back here. */
	public WebAppViewerFragment getHostFragment() {
		return fragment;
	}

	/** Answers the page's call under the given callback id. */
	public void sendCallback(String callbackId, String data) {
		if (client != null) {
			client.sendCallback(callbackId, data);
		}
	}

	/** The page's view, for a protocol that shows controls in it. */
	public void bindView(View view) {
		this.contentView = view;
	}

	public void onPause() {
	}

	public void onResume() {
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}


	public String getProtocolName() {
		return protocolName;
	}

	/**
	 * Does nothing when no view has focus.
	 */
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		View focus = activity.getCurrentFocus();
		if (focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}


	public void setParams(WebViewerParams params) {
		this.params = params;
		this.viewerParams = params;
	}


	public void triggerJs(String event, String msg) {

		// msg "ok" gives jsBridge.trigger('E', "ok"). msg {"a":1} gives jsBridge.trigger('E',
		// {"a":1}).
		String triggerStr = String.format("jsBridge.trigger('%s', %s)", event, toJsValue(msg));
		if (client != null) {
			Logger.debug(event);
			client.callJs(triggerStr);
		}
	}

	/**
	 * JSON objects, arrays, numbers, booleans and null pass through as JS literals, and any other
	 * text is quoted, as is a number written with a leading zero (e.g. "007"). Empty input is
	 * returned unchanged, and %s writes a null message as null.
	 */
	private static String toJsValue(String msg) {
		if (TextUtils.isEmpty(msg)) {
			return msg;
		}
		try {
			// Only the first value is read, so "1 abc" is sent as 1. A JSON string literal is not
			// unwrapped: the whole raw text gets quoted again.
			Object value = new JSONTokener(msg).nextValue();
			if (value instanceof JSONObject || value instanceof JSONArray) {
				return value.toString();
			}
			if ((value instanceof Number && !msg.trim().matches("(?s)-?0[0-9xX].*"))
					|| value instanceof Boolean) {
				return String.valueOf(value);
			}
			if (value == JSONObject.NULL) {
				return "null";
			}
		} catch (JSONException e) {
			// not a JSON value, passed on as a string below
		}
		return JSONObject.quote(msg);
	}


	/** Runs the page's call; a protocol that handles it as invoke(data) gets it there. */
	@Override
	public void execute(String data) {
		invoke(data);
	}

	public void invoke(String data) {
		handle(data);
	}

	/** Runs the page's call, for a protocol written against handle(params). */
	public void handle(String params) {
		handleCall(params);
	}

	/** Runs the page's call, for a protocol written against handleCall(params). */
	public void handleCall(String params) {
		onCall(params);
	}

	/** Runs the page's call, for a protocol written against onCall(params). */
	public void onCall(String params) {
	}

	/** Hands a result back to the page under the protocol's own event name. */
	public void sendToWeb(String data) {
		sendResult(data);
	}

	public void returnResult(String data) {
		sendResult(data);
	}

	public void postResult(String data) {
		sendResult(data);
	}

	/** The page's fragment, whose lifecycle and activity results the protocol uses. */
	public WebAppViewerFragment getHost() {
		return fragment;
	}

	public WebAppViewerFragment getResultHost() {
		return fragment;
	}

	/** Starts an activity whose result comes back to this protocol. */
	public void startActivityForResult(Intent intent, int requestCode) {
		startActivityForResult3(intent, requestCode);
	}

	public void startForResult(Intent intent, int requestCode) {
		startActivityForResult3(intent, requestCode);
	}


	/**
	 * Handles only request codes this protocol started. Each result consumes one matching pending
	 * entry, so a code registered twice needs two results.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode,
                                        Intent data) {
		boolean accepted = false;
		Iterator<Integer> rcIt = pendingRequestCodes.iterator();
		while (rcIt.hasNext()) {
			if (rcIt.next().intValue() == requestCode) {
				rcIt.remove();
				accepted = true;
				break;
			}
		}
		if (accepted) {
			onActivityResult(requestCode, resultCode, data);
		}
		return accepted;
	}

	public void setCallback(AudioPanel callback) {
		this.callback = callback;
		this.listener = callback;
	}

	public void startIntent(Intent intent) {
		FragmentIntents.startFragment(this.activity, intent);
	}


	public Activity getActivity() {
		return activity;
	}


	/**
	 * The code is recorded before launch so the result can be matched. A fragment must be set
	 * first. A null intent is ignored.
	 */
	public void startActivityForResult3(Intent intent, int requestCode) {
		if (intent != null) {
			pendingRequestCodes.add(requestCode);
			getFragment().startActivityForResult(intent, requestCode);
		}
	}


	public void startActivityForResultFromActivity(Intent intent,
													  int requestCode) {
		if (intent != null) {
			pendingRequestCodes.add(requestCode);
			FragmentIntents.startActivityFragmentForResult(this.activity, intent,
					requestCode);
		}
	}


	/**
	 * Passing null keeps the previous content view.
	 */
	public void setFragment(WebAppViewerFragment fragment) {
		this.fragment = fragment;
		if (fragment != null) {
			toolbarSettings = fragment.toolbarHelper;
			setContentView(fragment.getRootView());
		}
	}
}
