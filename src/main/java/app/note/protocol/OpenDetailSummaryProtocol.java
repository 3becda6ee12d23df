/*
 * Opens a note's summary view in ShowNoteActivity from the JSON params. When that screen returns
 * RESULT_OK, it tells the web page to refresh by triggering CLIENT_REFRESH_EVENT. The launch goes
 * through the hosting fragment with REQUEST_SUMMARY, so the result is matched in onActivityResult.
 */
package app.note.protocol;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.net.http2.StringUtils3;
import app.chat.mediapick.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_DETAIL_SUMMARY")
public class OpenDetailSummaryProtocol extends BaseProtocol {

    public final static int REQUEST_SUMMARY = 2; //请求读后感

    public OpenDetailSummaryProtocol(Activity activity, WebClient jsBridge) {
        super(activity, jsBridge);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled return, or a return for any other request code, triggers nothing in the
        // page.
        if (requestCode == REQUEST_SUMMARY && resultCode == Activity.RESULT_OK) {
            triggerJs("CLIENT_REFRESH_EVENT", "");
        }
    }

    @Override
    public void execute(String params) {
        if (StringUtils3.isBlank(params)) return;
        try {
            JSONObject jsonObject = new JSONObject(params);
            // getString and getInt throw JSONException when any of the five keys is missing, so a
            // partial payload is only logged and no screen opens.
            String cid = jsonObject.getString("cid");
            String uuid = jsonObject.getString("uuid");
            String receiveParams = jsonObject.getString("receiveParams");
            String sendTag = jsonObject.getString("sendTag");
            int status = jsonObject.getInt("status");
            Intent intent = new Intent(activity, ShowNoteActivity.class);
            intent.putExtra("noteId", cid);
            intent.putExtra("summary_uuid", uuid);
            intent.putExtra("receiveParams", receiveParams);
            intent.putExtra("sendTag", sendTag);
            intent.putExtra("summaryStatus", status);
            getFragment().startActivityForResult(intent, REQUEST_SUMMARY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
