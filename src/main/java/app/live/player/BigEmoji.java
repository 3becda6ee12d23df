/*
 * Maps four fixed bracketed text codes to drawable resources, and turns a code into a spannable
 * whose whole text is covered by an image span. The map is built once at class load in insertion
 * order and then wrapped as unmodifiable. As a result, getAllDrawableRes and getAllItems list
 * entries in the order the codes were put, and each call returns a new list the caller may change.
 */
package app.live.player;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.fanzhou.R;

import app.core.live.chat.span.DrawableSpan;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BigEmoji {
    public final static String EMOJI_CODE_1 = "[太棒啦]";
    public final static String EMOJI_CODE_2 = "[轻踩一下]";
    public final static String EMOJI_CODE_3 = "[一般一般]";
    public final static String EMOJI_CODE_4 = "[有些困惑]";
    /**
     * Read-only after class initialization. Being a LinkedHashMap, it iterates in the order of the
     * puts below.
     */
    public final static Map<String, Integer> EMOJI_DRAWABLES;

    static {
        Map<String, Integer> map = new LinkedHashMap<>(4);
        map.put(EMOJI_CODE_1, R.drawable.elnoren_live_bigemoji_1);
        map.put(EMOJI_CODE_2, R.drawable.elnoren_live_bigemoji_2);
        map.put(EMOJI_CODE_3, R.drawable.elnoren_live_bigemoji_3);
        map.put(EMOJI_CODE_4, R.drawable.elnoren_live_bigemoji_4);
        EMOJI_DRAWABLES = Collections.unmodifiableMap(map);
    }

    public final static int getDrawableRes(String code) {
        // The map value is unboxed to int, so a code that is not in the map throws
        // NullPointerException instead of returning zero. Check containsCode first.
        return EMOJI_DRAWABLES.get(code);
    }

    public final static boolean containsCode(String code) {
        return EMOJI_DRAWABLES.containsKey(code);
    }

    public final static List<Integer> getAllDrawableRes() {
        Collection<Integer> values = EMOJI_DRAWABLES.values();
        List<Integer> result = new ArrayList<>(values.size());
        result.addAll(values);
        return result;
    }

    public final static List<BigEmojiItem> getAllItems() {
        List<BigEmojiItem> result = new ArrayList<>(EMOJI_DRAWABLES.size());
        Set<Map.Entry<String, Integer>> entrySet = EMOJI_DRAWABLES.entrySet();
        for (Map.Entry<String, Integer> entry : entrySet) {
            result.add(new BigEmojiItem(entry.getKey(), entry.getValue()));
        }
        return result;
    }

    /**
     * Precondition: code must be one of the map keys, or getDrawableRes throws. A null context is
     * rejected up front with an explicit message.
     */
    public final static Spannable toSpannable(Context context, String code) {
        if (context == null) {
            throw new NullPointerException("context is null");
        }

        SpannableString spannable = new SpannableString(code);
        int drawableRes = BigEmoji.getDrawableRes(code);
        Resources resource = context.getResources();
        Drawable drawable = resource.getDrawable(drawableRes);
        // Bounds are set to the drawable's minimum size. A Drawable with no bounds draws into an
        // empty rectangle, so the span would show nothing.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        DrawableSpan imgSpan = new DrawableSpan(drawable, ImageSpan.ALIGN_BOTTOM);
        // The span runs from 0 to the code's length, so the image stands in for the whole
        // bracketed code. INCLUSIVE_EXCLUSIVE means text inserted at the start joins the span.
        spannable.setSpan(imgSpan, 0, code.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * 大表情信息的结构化数据对象
     */
    public final static class BigEmojiItem {
        public final String code;
        public final int drawableRes;

        public int getDrawableRes() {
            return drawableRes;
        }

        public String getCode() {
            return code;
        }

        public BigEmojiItem(String code, int drawableRes) {
            this.code = code;
            this.drawableRes = drawableRes;
        }
    }
}
