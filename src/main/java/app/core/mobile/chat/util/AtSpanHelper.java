package app.core.mobile.chat.util;

import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.elnoren.mobile.group.AtToInfo;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import json.JsonHelper;

/**
 * Colours the mentions of a chat text: each "@name" of the message's atToInfo list (JSON array of
 * AtToInfo) wherever it occurs in the text.
 */
public class AtSpanHelper {

    public static Spannable applyAtSpan(Spannable text, String atToInfoJson, int color) {
        if (text == null || TextUtils.isEmpty(atToInfoJson)) {
            return text;
        }
        Type type = new TypeToken<ArrayList<AtToInfo>>() {
        }.getType();
        ArrayList<AtToInfo> atToInfos;
        try {
            atToInfos = JsonHelper.getInstance().fromJson(atToInfoJson, type);
        } catch (RuntimeException e) {
            return text;
        }
        if (atToInfos == null || atToInfos.isEmpty()) {
            return text;
        }
        Spannable result = text;
        String plain = result.toString();
        for (AtToInfo info : atToInfos) {
            String mention = info.getDisplayName();
            if (mention.length() < 2) {
                continue;
            }
            int start = plain.indexOf(mention);
            while (start >= 0) {
                result.setSpan(new ForegroundColorSpan(color), start, start + mention.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = plain.indexOf(mention, start + mention.length());
            }
        }
        return result;
    }
}
