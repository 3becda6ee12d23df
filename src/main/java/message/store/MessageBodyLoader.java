/*
 * Downloads the body of one message for the profile it holds, either from a single detail request
 * or, for type 6, through a second request keyed by the dxid found in the first response.
 * fetchBody does the blocking work and stores a user-facing error text in errorMessage on each
 * failure path. loadBodyAsync runs fetchBody on the shared TaskExecutor and passes the callback
 * either the MessageBody or that text. The constructor fills the injected uniqueId field through
 * RoboGuice.
 */
package message.store;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.messagecenter.MessageBody;
import com.elnoren.mobile.messagecenter.MessageProfile;
import com.fanzhou.R;
import com.google.inject.Inject;
import com.google.inject.name.Named;


import app.api.ApiUrls2;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.net.util.HttpHelper;

import org.json.JSONObject;

import roboguice.RoboGuice;

public class MessageBodyLoader {

	@Inject
    @Named("uniqueId")
    public String uniqueId;
	
	public Context context;
	
	public MessageProfile profile;
	
	/**
	 * Written by fetchBody on the background thread and read in onComplete. Only failure paths set
	 * it, so a successful fetch leaves any earlier text in place.
	 */
	public String errorMessage;
	
	public MessageBodyLoader(Context context, MessageProfile profile) {
		this.context = context;
		this.profile = profile;
		RoboGuice.getInjector(context).injectMembersWithoutViews(this);
	}
	
	public static String errorMessageOf(MessageBodyLoader loader) {
		return loader.errorMessage;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	public MessageProfile getProfile() {
		return profile;
	}
	
	public void setProfile(MessageProfile profile) {
		this.profile = profile;
	}
	
	/**
	 * Both outcomes reach the caller through onPostExecute: a MessageBody on success, the
	 * errorMessage String otherwise. A null callback turns completion into a no-op.
	 */
	public void loadBodyAsync(final app.async.TaskCallback callback){
		TaskExecutor.getInstance().execute(new BackgroundTask<MessageBody>(){

			@Override
			public MessageBody doInBackground() {
				return fetchBody();
			}
			
		}).setCallback(new TaskCallback<MessageBody>(){

			@Override
			public void onComplete(MessageBody result) {
				if (callback == null) {
					return;
				}
				if (result != null) {
					callback.onPostExecute(result);
				} else {
					callback.onPostExecute(errorMessageOf(MessageBodyLoader.this));
				}
			}

			@Override
			public void onError(Throwable cause) {
				
			}
			
		});
	}
	
	/**
	 * Blocking call that returns null on each failure after setting errorMessage. Each response
	 * must carry result 1, and its errorMsg, when present, becomes the error text, else
	 * loading_failed is used.
	 */
	public MessageBody fetchBody(){
		String detailApi = ApiUrls2.messageDetail(profile.getId());
		String result = null;
		try {
			result = HttpHelper.fetchString(detailApi);
			if (TextUtils.isEmpty(result)) {
				errorMessage = resolveString(R.string.loading_failed);
				return null;
			}
			JSONObject json = new JSONObject(result);
			if (json.optInt("result", 0) != 1) {
				errorMessage = json.optString("errorMsg", resolveString(R.string.loading_failed));
				return null;
			}
			JSONObject msg = json.optJSONObject("msg");
			if (msg == null) {
				errorMessage = resolveString(com.elnoren.mobile.R.string.no_data);
				return null;
			}
			// getString throws when body is absent, and the catch turns that into loading_failed.
			// A present but empty value falls through to the checks below.
			String bodyJson = msg.getString("body");
			if (profile.getTypeid() == 6) {//类型6的消息体只含dxid，需另行获取详情
				if (TextUtils.isEmpty(bodyJson)) {
					errorMessage = resolveString(com.elnoren.mobile.R.string.no_data);
					return null;
				}
				JSONObject msgBody = new JSONObject(bodyJson);
				String dxid = msgBody.optString("dxid");
				if (TextUtils.isEmpty(dxid)) {
					errorMessage = resolveString(com.elnoren.mobile.R.string.no_data);
					return null;
				}
				// The detail URL built from dxid is fetched and its response parsed as JSON below; if
				// it is not JSON, parsing throws and this ends as a loading failure.
				result = HttpHelper.fetchString(ApiUrls2.epubBookDetail(dxid));
				if (TextUtils.isEmpty(result)) {
					errorMessage = resolveString(R.string.loading_failed);
					return null;
				}
				JSONObject detailJson = new JSONObject(result);
				if (detailJson.optInt("result") != 1) {
					errorMessage = detailJson.optString("errorMsg", resolveString(R.string.loading_failed));
					return null;
				}
				// The final type 6 body is the msg field of the second response, which replaces
				// the dxid wrapper.
				bodyJson = detailJson.optString("msg");
			}
			// A whitespace-only body counts as missing, e.g. "  " trims to "" and yields no_data.
			if (bodyJson == null || bodyJson.trim().equals("")) {
				errorMessage = resolveString(com.elnoren.mobile.R.string.no_data);
				return null;
			}
			// Category, id and type come from the profile, not from the response.
			MessageBody body = new MessageBody();
			body.setCateId(profile.getCataid());
			body.setMsgId(profile.getId());
			body.setTypeId(profile.getTypeid());
			body.setBody(bodyJson);
			return body;
		} catch (Exception e) {
			e.printStackTrace();
			errorMessage = resolveString(R.string.loading_failed);
		}
		return null;
	}
	
	private String resolveString(int stringId){
		return context.getString(stringId);
	}
}
