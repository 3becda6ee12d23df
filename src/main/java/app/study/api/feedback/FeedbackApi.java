/*
 * Fetches the feedback server's message list over a blocking HttpURLConnection and maps each JSON
 * item to a FeedbackMessage. Because it blocks, callers run it off Android's main thread.
 */
package app.study.api.feedback;

import com.elnoren.mobile.feedback.FeedbackMessage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The feedback server's message list: {"result":1,"msg":[{"id","content","mediaType","image",
 * "imageName","inserttime","info","sign"}]} of the messages after lastId, oldest first. Fetched
 * messages are the service's replies (message type 0) and already sent (state 0).
 */
public class FeedbackApi {

    public static List<FeedbackMessage> fetchMessages(String url, boolean isFromCache) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // isFromCache turns the HTTP cache on or off for this one request.
        connection.setUseCaches(isFromCache);
        // 15-second connect and read limits; a timeout reaches the caller as an exception.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        List<FeedbackMessage> messages = new ArrayList<>();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            // Any result other than 1 returns an empty list, the same as having no new messages.
            if (json.optInt("result") != 1) {
                return messages;
            }
            JSONArray array = json.optJSONArray("msg");
            // A missing "msg" array also gives an empty list.
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                FeedbackMessage message = new FeedbackMessage();
                // -1 as the local row id, which no AUTOINCREMENT row ever has.
                message.set_id(-1);
                message.setId(item.optInt("id"));
                // With a null fallback, absent keys stay null rather than empty, which the
                // adapter's text fallbacks rely on.
                message.setContent(item.optString("content", null));
                message.setMediaType(item.optInt("mediaType"));
                message.setMessageType(0);
                message.setState(0);
                message.setSign(item.optInt("sign"));
                message.setImageUrl(item.optString("image", null));
                message.setImageName(item.optString("imageName", null));
                message.setTime(item.optLong("inserttime"));
                message.setInfo(item.optString("info", null));
                messages.add(message);
            }
        } finally {
            // The connection is released even after the early return or a JSON error.
            connection.disconnect();
        }
        return messages;
    }
}
