/*
 * Converts a JSON array of chat messages into danmaku items for the flame danmaku player. parse
 * reads the array from a JSONSource and parseMessages builds one item per entry, rendering
 * big-emoji or small-emoji text, binding it to the parser's timer and tagging it with the message
 * id, text and sender.
 */
package live.danmaku.chat;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.android.JSONSource;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.live.voicelive.DanmakuTagModel;

import app.live.player.BigEmoji;

import app.danmu.DanmuPlayer;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DanmakuParser extends BaseDanmakuParser {

    public Context context;

    public DanmakuParser(Context context) {
        this.context = context;
    }

    private Danmakus parseMessages(JSONArray jsonArray) {
        Danmakus danmakuList = new Danmakus();
        // A null or empty array yields an empty list rather than null.
        if (jsonArray == null || jsonArray.length() == 0) {
            return danmakuList;
        }

        BaseDanmaku danmaku;
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject == null) {
                    continue;
                }
                // All four fields are required; a missing one throws JSONException, which is
                // caught below so only that entry is skipped and parsing continues.
                long time = jsonObject.getLong("time");
                String message = jsonObject.getString("message");
                String messageId = jsonObject.getString("messageId");
                String sendUid = jsonObject.getString("sendUid");
                // A message has the form "sender：content"
                String[] msg = message.split("：");

                // The big-emoji path needs exactly one colon with codes after it, e.g. "Ann：code"
                // becomes "Ann" plus "：" plus the emoji spans; anything else goes through
                // SmileUtils on the whole message.
                if (msg.length == 2 && BigEmoji.containsCode(msg[1])) {
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                    spannableStringBuilder.append(msg[0]).append("：").append(BigEmoji.toSpannable(context, msg[1]));
                    // this.mContext is the danmaku context inherited from the parser base class,
                    // distinct from the Android context field.
                    danmaku = DanmuPlayer.createDanmakuWithContext(this.mContext, context, spannableStringBuilder, time);
                    danmaku.text = spannableStringBuilder;
                } else {
                    Spannable spannable = SmileUtils.getSmiledText(context, message);
                    danmaku = DanmuPlayer.createDanmakuWithContext(this.mContext, context, spannable, time);
                    danmaku.text = spannable;
                }
                if (danmaku != null) {
                    danmaku.setTimer(mTimer);
                    DanmakuTagModel danmakuTagModel = new DanmakuTagModel();
                    danmakuTagModel.setMessageId(messageId);
                    danmakuTagModel.setMessage(message);
                    danmakuTagModel.setSendUid(sendUid);
                    // The tag model goes under key 1, keeping the message id and sender with the
                    // displayed item.
                    danmaku.setTag(1, danmakuTagModel);
                    danmakuList.addItem(danmaku);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return danmakuList;
    }

    @Override
    protected IDanmakus parse() {
        // Any other data source type produces an empty result.
        if (mDataSource != null && mDataSource instanceof JSONSource) {
            JSONSource dataSource = (JSONSource) mDataSource;
            JSONArray jsonArray = dataSource.data();
            return parseMessages(jsonArray);
        }
        return new Danmakus();
    }
}
