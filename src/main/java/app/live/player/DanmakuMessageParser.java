/*
 * Turns a JSON array of chat messages into danmaku items. parse accepts only a JSONSource and
 * returns an empty set for anything else. parseMessages builds one item per element, with its
 * time, emoji-rendered text, a random palette color and a DanmakuTagModel carrying the message id,
 * text and sender. It relies on the base parser's mContext and mTimer, which the view sets when it
 * prepares this parser.
 */
package app.live.player;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.parser.android.JSONSource;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;

import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.live.voicelive.DanmakuTagModel;

import app.net.http2.DisplayUtils;

import java.util.Random;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DanmakuMessageParser extends BaseDanmakuParser {

    private Context context;
    private final Random random = new Random();
    public final static String[] COLORS = new String[]{"#E93B01", "#FF8B00", "#FFD200", "#A1DC37", "#2EDAF6", "#EF69C7", "#9B7BF2", "#2FCD8B", "#9ADF66"};

    public DanmakuMessageParser(Context context) {
        super();
        this.context = context;
    }

    private Danmakus parseMessages(JSONArray messages) {
        Danmakus items = new Danmakus();
        // A null or empty array yields an empty, non-null set.
        if (messages == null || messages.length() == 0) {
            return items;
        }
        long time = 0l;
        int length = messages.length();
        for (int i = 0; i < length; i++) {
            // The try sits inside the loop, so an element missing time, message, messageId or
            // sendUid is logged and skipped while the rest still load.
            try {
                JSONObject msgObject = messages.getJSONObject(i);
                if (msgObject != null) {
                    time = msgObject.getLong("time");
                    String message = msgObject.getString("message");
                    String messageId = msgObject.getString("messageId");
                    String sendUid = msgObject.getString("sendUid");

                    BaseDanmaku item = this.mContext.mDanmakuFactory.createDanmaku(1, this.mContext);
                    if (item != null) {
                        // The JSON time is used as-is for the item's time.
                        item.setTime(time);
                        // Follows the same text rule as DanmakuController.createDanmakuAt: exactly
                        // one full-width colon with a BigEmoji code after it gives big emoji, and
                        // otherwise SmileUtils renders the whole message.
                        String[] split = message.split("：");
                        if (split.length == 2 && BigEmoji.containsCode(split[1])) {
                            SpannableStringBuilder sb = new SpannableStringBuilder();
                            sb.append(split[0])
                                    .append("：")
                                    .append(BigEmoji.toSpannable(context, split[1]));
                            item.text = sb;
                        } else {
                            item.text = SmileUtils.getSmiledText(context, message);
                        }

                        item.textSize = DisplayUtils.spToPx(context, 16F);
                        // nextInt(9) must match the nine COLORS entries.
                        item.textColor = Color.parseColor(COLORS[random.nextInt(9)]);
                        item.setTimer(mTimer);
                        item.flags = this.mContext.mGlobalFlagValues;

                        DanmakuTagModel tag = new DanmakuTagModel();
                        tag.setMessageId(messageId);
                        tag.setMessage(message);
                        tag.setSendUid(sendUid);
                        // Tag key 1 lets code holding the item read back the original message, its
                        // id and its sender.
                        item.setTag(1, tag);

                        items.addItem(item);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return items;
    }

    @Override
    protected IDanmakus parse() {
        IDataSource ds = mDataSource;
        if (ds != null && ds instanceof JSONSource) {
            return parseMessages(((JSONSource) ds).data());
        }
        return new Danmakus();
    }
}
