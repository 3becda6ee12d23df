package app.webapp.protocol.features;

import android.app.Activity;

import android.content.Intent;

import com.elnoren.mobile.study.home.search.SearchSourceActivity;

import app.search.ui.SearchActivity;

import org.json.JSONObject;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;

/**
 * Opens the universal search from a page.
 */
@Protocol(name = "CLIENT_OPEN_SEARCH_UNIVERSAL")
public class UniversalSearchProtocol extends BaseProtocol {

    public UniversalSearchProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    /** Opens the app's search, with the page's {"keyword"} when it gives one. */
    @Override
    public void execute(String data) {
        Intent intent = new Intent(activity, SearchSourceActivity.class);
        try {
            String keyword = new JSONObject(data).optString("keyword");
            if (keyword.length() > 0) {
                intent.putExtra(SearchActivity.EXTRA_KEYWORD, keyword);
            }
        } catch (Exception e) {
            // no keyword
        }
        activity.startActivity(intent);
    }
}
