/*
 * Turns bracketed smiley codes in chat text into image spans, using a static registry filled once
 * when the class initializes. initSmileCache registers each code through addToSmileMap, which
 * wraps the name in square brackets and stores a SmileData in mapAllSmile, listPanelSmile, or
 * both. The getSmiledText overloads turn a size flag into a dp icon size and pass the text to
 * addSmiles. addSmiles scans with patternSmile and puts a SmileImageSpan from getImageSpanBySize
 * over each code it recognises. Each SmileData keeps its scaled bitmaps per icon size and builds
 * its GIF data on first use, while the delete-key entry is built lazily and kept out of the
 * registry.
 */
package com.elnoren.mobile.chat.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.elnoren.mobile.chat.widget.gif.GifDatas;
import com.fanzhou.R;

import app.base.AppContext;
import app.base.ResourceUtils;
import lib.app.chat.message.span.SmileImageSpan;
import app.net.http2.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmileUtils {
    /**
     * Finds candidate codes: a '[' followed by one to four characters that are not ']' and then a
     * closing ']'. A candidate becomes an image only if it exactly equals a key of mapAllSmile, so
     * "[abc]" is found but left as plain text. A registered name longer than four characters could
     * never be matched.
     */
    public static final Pattern patternSmile = Pattern
            .compile("\\[[^\\]]{1,4}\\]");
    /**
     * Keyed by the bracketed code, such as "[微笑]". Insertion order follows the registration calls,
     * and addSmiles and endIsSmile walk the entries in that order.
     */
    public static final LinkedHashMap<String, SmileData> mapAllSmile = new LinkedHashMap<String, SmileData>();
    /**
     * Holds only entries registered with panelShow, in call order. It is a list, so registering
     * the same name twice adds it twice, whereas the map keeps one entry per key.
     */
    public static final List<SmileData> listPanelSmile = new ArrayList<SmileData>();
    /**
     * Shared factory used by every getSmiledText path to wrap text, or a bare code, into a mutable
     * Spannable.
     */
    public static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();
    /**
     * Filled on the first getDelSmileData call and reused after that.
     */
    public static SmileData delSmileData;

    /**
     * Writes only into the map the caller passes in. It leaves mapAllSmile and listPanelSmile
     * untouched.
     */
    public static void addPattern(Map<String, Integer> smileMap, String code,
                                  int ResourceId) {
        smileMap.put(code, ResourceId);
    }

    /**
     * Mutates text in place. Example: in "hi[微笑]", the match covers offsets 2 to 6, "[微笑]" equals
     * a key, and one span is set over 2..6, so the four characters draw as a single image.
     */
    public static void addSmiles(Context ctx, Spannable text, int iconSize) {
        Matcher matcher = patternSmile.matcher(text);
        while (matcher.find()) {
            String st = matcher.group();
            // Compares the matched text with each key in registration order. The first equal key
            // wins, and the break at the end stops the scan for that match.
            for (Map.Entry<String, SmileData> entry : mapAllSmile.entrySet()) {
                if (st.equals(entry.getKey())) {
                    int sstart = matcher.start();
                    int send = matcher.end();

                    // Gathers the ImageSpans that already overlap the match, so that running the
                    // method twice on the same Spannable does not stack images.
                    ImageSpan[] oldImageSpans = text.getSpans(sstart, send,
                            ImageSpan.class);
                    boolean needDoReplace = true;
                    for (ImageSpan span : oldImageSpans) {
                        int start = text.getSpanStart(span);
                        int end = text.getSpanEnd(span);
                        // A span lying wholly inside the match is removed so the new one can take
                        // its place. A span reaching outside the match keeps the existing
                        // rendering, and no new span is added for this code.
                        if (start >= sstart && end <= send) {
                            text.removeSpan(span);
                        } else {
                            needDoReplace = false;
                            break;
                        }
                    }

                    // Initialize span
                    if (needDoReplace) {
                        ImageSpan span = getImageSpanBySize(ctx,
                                entry.getValue(), iconSize);
                        // With EXCLUSIVE_EXCLUSIVE, text typed right before or after the code does
                        // not join the image span.
                        text.setSpan(span, sstart, send,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    break;
                }
            }
        }
    }

    /**
     * With iconSize above zero, the value is taken as dp and the bitmap is a square of
     * dp2px(iconSize) pixels. With zero or less, the span loads the drawable resource at its own
     * size. Both paths wrap the result in a SmileImageSpan.
     */
    public static SmileImageSpan getImageSpanBySize(Context context,
                                                    SmileData smileData, int iconSize) {
        SmileImageSpan span = null;
        if (iconSize > 0) {
            // The cache key is the dp size, not the pixel size. The first request for a given size
            // decodes and scales the resource, and later requests for that size reuse the stored
            // bitmap.
            Bitmap b = smileData.bitmapCache.get(iconSize);
            if (b == null) {
                Bitmap temp = BitmapFactory.decodeResource(
                        context.getResources(), smileData.iconRes);
                int size = DisplayUtils.dp2px(context, iconSize);
                // The filter flag is true, so the bitmap is smoothed when scaled rather than
                // sampled from the nearest pixel.
                b = Bitmap.createScaledBitmap(temp, size, size, true);
                // The full-size decode is needed only to make the scaled copy, so it is freed at
                // once, unless the scaled bitmap is that same instance.
                if (b != temp) {
                    temp.recycle();
                }
                // The stored bitmap is shared by every span later built for this entry at this
                // size.
                smileData.bitmapCache.put(iconSize, b);
            }
            span = new SmileImageSpan(context, b);
        } else {
            // This is the path taken when getSmiledText(Context, SmileData) passes 0, or when
            // sizeFlag is neither 1 nor 2.
            span = new SmileImageSpan(context, smileData.iconRes);
        }
        return span;
    }

    /**
     * Finds the GIF by naming convention: the drawable's entry name plus "_gif" is looked up as a
     * raw resource. For example, the drawable expression_001 leads to the raw resource
     * expression_001_gif. This runs from the static initializer, so AppContext must already hold a
     * context when the class first loads.
     */
    public static void addToSmileMap(String name, int iconRes, boolean map,
                                     boolean panelShow) {
        String gifName = AppContext.getContext().getResources()
                .getResourceEntryName(iconRes)
                + "_gif";
        addToSmileMap(name, iconRes, ResourceUtils.getRawId(AppContext.getContext(), gifName),
                map, panelShow);
    }

    /**
     * The name is wrapped in brackets, so "微笑" becomes the code "[微笑]". The pattern is a quoted
     * literal, so symbols such as "(*)" or ":$" match as plain characters. If the same name is put
     * into the map again, the entry is replaced but keeps its first position.
     */
    public static void addToSmileMap(String name, int iconRes, int gifRes,
                                     boolean map, boolean panelShow) {
        SmileData d = new SmileData();
        final String smilingName = "[" + name + "]";
        d.code = smilingName;
        d.pattern = Pattern.compile(Pattern.quote(smilingName));
        d.iconRes = iconRes;
        d.gifRes = gifRes;
        if (map) {
            mapAllSmile.put(smilingName, d);
        }
        if (panelShow) {
            listPanelSmile.add(d);
        }
    }

    /**
     * The early return keeps repeated calls from adding panel entries a second time. It relies on
     * the map being non-empty once any registration has run.
     */
    public static void initSmileCache() {
        if (!mapAllSmile.isEmpty()) {
            return;
        }
        // This first group goes into the map only and not into the panel. Messages containing
        // these codes still render as images, but the panel does not offer them.
        addToSmileMap("):", R.drawable.ee_1, true, false);
        addToSmileMap(":D", R.drawable.ee_2, true, false);
        addToSmileMap(";)", R.drawable.ee_3, true, false);
        addToSmileMap(":-o", R.drawable.ee_4, true, false);
        addToSmileMap(":p", R.drawable.ee_5, true, false);
        addToSmileMap("(H)", R.drawable.ee_6, true, false);
        addToSmileMap(":@", R.drawable.ee_7, true, false);
        addToSmileMap(":s", R.drawable.ee_8, true, false);
        addToSmileMap(":$", R.drawable.ee_9, true, false);
        addToSmileMap(":(", R.drawable.ee_10, true, false);
        addToSmileMap(":'(", R.drawable.ee_11, true, false);
        addToSmileMap(":|", R.drawable.ee_12, true, false);
        addToSmileMap("(a)", R.drawable.ee_13, true, false);
        addToSmileMap("8o|", R.drawable.ee_14, true, false);
        addToSmileMap("8-|", R.drawable.ee_15, true, false);
        addToSmileMap("+o(", R.drawable.ee_16, true, false);
        addToSmileMap("<o)", R.drawable.ee_17, true, false);
        addToSmileMap("|-)", R.drawable.ee_18, true, false);
        addToSmileMap("*-)", R.drawable.ee_19, true, false);
        addToSmileMap(":-#", R.drawable.ee_20, true, false);
        addToSmileMap(":-*", R.drawable.ee_21, true, false);
        addToSmileMap("^o)", R.drawable.ee_22, true, false);
        addToSmileMap("8-)", R.drawable.ee_23, true, false);
        addToSmileMap("(|)", R.drawable.ee_24, true, false);
        addToSmileMap("(u)", R.drawable.ee_25, true, false);
        addToSmileMap("(S)", R.drawable.ee_26, true, false);
        addToSmileMap("(*)", R.drawable.ee_27, true, false);
        addToSmileMap("(#)", R.drawable.ee_28, true, false);
        addToSmileMap("(R)", R.drawable.ee_29, true, false);
        addToSmileMap("({)", R.drawable.ee_30, true, false);
        addToSmileMap("(})", R.drawable.ee_31, true, false);
        addToSmileMap("(k)", R.drawable.ee_32, true, false);
        addToSmileMap("(F)", R.drawable.ee_33, true, false);
        addToSmileMap("(W)", R.drawable.ee_34, true, false);
        addToSmileMap("(D)", R.drawable.ee_35, true, false);

        // From here on, every entry goes into both the map and the panel. The panel order follows
        // these calls, not the resource numbers; for example, "微笑" (expression_001) comes after
        // "doge".
        addToSmileMap("嘿嘿", R.drawable.expression_120, true, true);
        addToSmileMap("撇嘴", R.drawable.expression_002, true, true);
        addToSmileMap("色", R.drawable.expression_003, true, true);
        addToSmileMap("发呆", R.drawable.expression_004, true, true);
        addToSmileMap("得意", R.drawable.expression_005, true, true);
        addToSmileMap("流泪", R.drawable.expression_006, true, true);
        addToSmileMap("害羞", R.drawable.expression_007, true, true);
        addToSmileMap("闭嘴", R.drawable.expression_008, true, true);
        addToSmileMap("睡觉", R.drawable.expression_009, true, true);
        addToSmileMap("大哭", R.drawable.expression_010, true, true);
        addToSmileMap("尴尬", R.drawable.expression_011, true, true);
        addToSmileMap("发怒", R.drawable.expression_012, true, true);
        addToSmileMap("调皮", R.drawable.expression_013, true, true);
        addToSmileMap("呲牙", R.drawable.expression_014, true, true);
        addToSmileMap("惊讶", R.drawable.expression_015, true, true);
        addToSmileMap("难过", R.drawable.expression_016, true, true);
        addToSmileMap("酷", R.drawable.expression_017, true, true);
        addToSmileMap("冷汗", R.drawable.expression_018, true, true);
        addToSmileMap("抓狂", R.drawable.expression_019, true, true);
        addToSmileMap("吐", R.drawable.expression_020, true, true);
        addToSmileMap("偷笑", R.drawable.expression_021, true, true);
        addToSmileMap("可爱", R.drawable.expression_022, true, true);
        addToSmileMap("白眼", R.drawable.expression_023, true, true);
        addToSmileMap("傲慢", R.drawable.expression_024, true, true);
        addToSmileMap("饥饿", R.drawable.expression_025, true, true);
        addToSmileMap("困", R.drawable.expression_026, true, true);
        addToSmileMap("惊恐", R.drawable.expression_027, true, true);
        addToSmileMap("流汗", R.drawable.expression_028, true, true);
        addToSmileMap("憨笑", R.drawable.expression_029, true, true);
        addToSmileMap("大兵", R.drawable.expression_030, true, true);
        addToSmileMap("奋斗", R.drawable.expression_031, true, true);
        addToSmileMap("咒骂", R.drawable.expression_032, true, true);
        addToSmileMap("疑问", R.drawable.expression_033, true, true);
        addToSmileMap("嘘...", R.drawable.expression_034, true, true);
        addToSmileMap("晕", R.drawable.expression_035, true, true);
        addToSmileMap("折磨", R.drawable.expression_036, true, true);
        addToSmileMap("衰", R.drawable.expression_037, true, true);
        addToSmileMap("骷髅", R.drawable.expression_038, true, true);
        addToSmileMap("敲打", R.drawable.expression_039, true, true);
        addToSmileMap("再见", R.drawable.expression_040, true, true);
        addToSmileMap("擦汗", R.drawable.expression_041, true, true);
        addToSmileMap("抠鼻", R.drawable.expression_042, true, true);
        addToSmileMap("鼓掌", R.drawable.expression_043, true, true);
        addToSmileMap("糗大了", R.drawable.expression_044, true, true);
        addToSmileMap("坏笑", R.drawable.expression_045, true, true);
        addToSmileMap("左哼哼", R.drawable.expression_046, true, true);
        addToSmileMap("右哼哼", R.drawable.expression_047, true, true);
        addToSmileMap("哈欠", R.drawable.expression_048, true, true);
        addToSmileMap("鄙视", R.drawable.expression_049, true, true);
        addToSmileMap("委屈", R.drawable.expression_050, true, true);
        addToSmileMap("快哭了", R.drawable.expression_051, true, true);
        addToSmileMap("阴险", R.drawable.expression_052, true, true);
        addToSmileMap("亲亲", R.drawable.expression_053, true, true);
        addToSmileMap("吓", R.drawable.expression_054, true, true);
        addToSmileMap("可怜", R.drawable.expression_055, true, true);
        addToSmileMap("奸笑", R.drawable.expression_093, true, true);
        addToSmileMap("笑哭", R.drawable.expression_099, true, true);
        addToSmileMap("皱眉", R.drawable.expression_095, true, true);
        addToSmileMap("doge", R.drawable.expression_110, true, true);
        addToSmileMap("微笑", R.drawable.expression_001, true, true);
        addToSmileMap("泪奔", R.drawable.expression_111, true, true);
        addToSmileMap("无奈", R.drawable.expression_112, true, true);
        addToSmileMap("托腮", R.drawable.expression_113, true, true);
        addToSmileMap("惊喜", R.drawable.expression_114, true, true);
        addToSmileMap("骚扰", R.drawable.expression_115, true, true);
        addToSmileMap("我最美", R.drawable.expression_116, true, true);
        addToSmileMap("卖萌", R.drawable.expression_117, true, true);
        addToSmileMap("喷血", R.drawable.expression_118, true, true);
        addToSmileMap("红包", R.drawable.expression_119, true, true);
        addToSmileMap("嘿哈", R.drawable.expression_091, true, true);
        addToSmileMap("捂脸", R.drawable.expression_092, true, true);
        addToSmileMap("机智", R.drawable.expression_094, true, true);
        addToSmileMap("耶", R.drawable.expression_096, true, true);
        addToSmileMap("菜刀", R.drawable.expression_056, true, true);
        addToSmileMap("西瓜", R.drawable.expression_057, true, true);
        addToSmileMap("啤酒", R.drawable.expression_058, true, true);
        addToSmileMap("篮球", R.drawable.expression_059, true, true);
        addToSmileMap("乒乓", R.drawable.expression_060, true, true);
        addToSmileMap("咖啡", R.drawable.expression_061, true, true);
        addToSmileMap("饭", R.drawable.expression_062, true, true);
        addToSmileMap("猪头", R.drawable.expression_063, true, true);
        addToSmileMap("玫瑰", R.drawable.expression_064, true, true);
        addToSmileMap("凋谢", R.drawable.expression_065, true, true);
        addToSmileMap("示爱", R.drawable.expression_066, true, true);
        addToSmileMap("爱心", R.drawable.expression_067, true, true);
        addToSmileMap("心碎", R.drawable.expression_068, true, true);
        addToSmileMap("蛋糕", R.drawable.expression_069, true, true);
        addToSmileMap("闪电", R.drawable.expression_070, true, true);
        addToSmileMap("炸弹", R.drawable.expression_071, true, true);
        addToSmileMap("刀", R.drawable.expression_072, true, true);
        addToSmileMap("足球", R.drawable.expression_073, true, true);
        addToSmileMap("瓢虫", R.drawable.expression_074, true, true);
        addToSmileMap("便便", R.drawable.expression_075, true, true);
        addToSmileMap("月亮", R.drawable.expression_076, true, true);
        addToSmileMap("太阳", R.drawable.expression_077, true, true);
        addToSmileMap("礼物", R.drawable.expression_078, true, true);
        addToSmileMap("拥抱", R.drawable.expression_079, true, true);
        addToSmileMap("强", R.drawable.expression_080, true, true);
        addToSmileMap("弱", R.drawable.expression_081, true, true);
        addToSmileMap("握手", R.drawable.expression_082, true, true);
        addToSmileMap("胜利", R.drawable.expression_083, true, true);
        addToSmileMap("抱拳", R.drawable.expression_084, true, true);
        addToSmileMap("勾引", R.drawable.expression_085, true, true);
        addToSmileMap("拳头", R.drawable.expression_086, true, true);
        addToSmileMap("差劲", R.drawable.expression_087, true, true);
        addToSmileMap("爱你", R.drawable.expression_088, true, true);
        addToSmileMap("NO", R.drawable.expression_089, true, true);
        addToSmileMap("OK", R.drawable.expression_090, true, true);
        addToSmileMap("开心", R.drawable.expression_097, true, true);
        addToSmileMap("生病", R.drawable.expression_098, true, true);
        addToSmileMap("吐舌头", R.drawable.expression_100, true, true);
        addToSmileMap("无辜", R.drawable.expression_101, true, true);
        addToSmileMap("惊吓", R.drawable.expression_102, true, true);
        addToSmileMap("伤心", R.drawable.expression_103, true, true);
        addToSmileMap("斜眼", R.drawable.expression_104, true, true);
        addToSmileMap("开心鬼", R.drawable.expression_105, true, true);
        addToSmileMap("祈祷", R.drawable.expression_106, true, true);
        addToSmileMap("力量", R.drawable.expression_107, true, true);
        addToSmileMap("喝彩", R.drawable.expression_108, true, true);
        addToSmileMap("钱", R.drawable.expression_109, true, true);
    }

    static {

        // Runs the first time the class is used, so every public method sees a filled registry
        // without an explicit setup call.
        initSmileCache();

    }

    /**
     * The two-argument form passes big=false, which becomes flag 1 and an icon size of 25 dp.
     */
    public static Spannable getSmiledText(Context context, CharSequence text) {
        return getSmiledText(context, text, false);
    }

    public static Spannable getSmiledText(Context context, CharSequence text,
                                          boolean big) {

        // false maps to flag 1 (25 dp) and true maps to flag 2 (14 dp).
        return getSmiledText(context, text, big ? 2 : 1);

    }

    /**
     * Renders one entry by itself rather than scanning text. Passing 0 means the image keeps the
     * drawable's own size.
     */
    public static Spannable getSmiledText(Context context, SmileData sd) {

        return getSmiledTextByIconSize(context, sd, 0);

    }

    public static Spannable getSmiledText(Context context, CharSequence text,
                                          int sizeFlag) {
        // Any flag other than 1 or 2 gives 0, which draws unscaled drawables.
        int iconSize = 0;
        if (sizeFlag == 1) {
            iconSize = 25;
        } else if (sizeFlag == 2) {
            iconSize = 14;
        } else {
            iconSize = 0;
        }

        return getSmiledTextByIconSize(context, text, iconSize);
    }

    /**
     * Lets a caller choose any dp size directly. Each distinct size adds one cached bitmap to
     * every SmileData it renders.
     */
    public static Spannable getSmiledTextByIconSize(Context context,
                                                    CharSequence text, int iconSize) {

        // The wrapped copy is the object that addSmiles changes and that is returned.
        Spannable spannable = spannableFactory.newSpannable(text);

        addSmiles(context, spannable, iconSize);

        return spannable;
    }

    public static Spannable getSmiledTextByIconSize(Context context,
                                                    SmileData sd, int iconSize) {

        // The text is the bracketed code itself. For "[微笑]", the single span below covers all four
        // characters.
        final String st = sd.code;

        Spannable spannable = spannableFactory.newSpannable(st);

        ImageSpan span = getImageSpanBySize(context, sd, iconSize);

        spannable.setSpan(span, 0, st.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    /**
     * 判断文本是否表情结尾
     */
    public static boolean endIsSmile(CharSequence text) {
        // Checks the text's end against every bracketed code in mapAllSmile.
        for (String end : mapAllSmile.keySet()) {
            // Compares against literal keys rather than patternSmile, so "hi[微笑]" returns true and
            // "hi[abc]" returns false. toString runs once per key, so the cost grows with the size
            // of the registry.
            if (text.toString().endsWith(end)) {
                return true;
            }
        }
        return false;
    }

    /**
     * "[del]" is never put into mapAllSmile, so addSmiles and endIsSmile do not treat it as a
     * smiley. Its GIF id is resolved with the same "_gif" naming rule used by addToSmileMap.
     */
    public static SmileData getDelSmileData() {
        if (delSmileData == null) {
            SmileData d = new SmileData();
            d.code = "[del]";
            d.pattern = Pattern.compile(Pattern.quote(d.code));
            d.iconRes = R.drawable.delete_expression;
            String gifName = AppContext.getContext().getResources()
                    .getResourceEntryName(d.iconRes)
                    + "_gif";
            d.gifRes = ResourceUtils.getRawId(AppContext.getContext(), gifName);
            delSmileData = d;
        }
        return delSmileData;
    }

    /**
     * code is the bracketed text, pattern matches that text literally, iconRes is the drawable,
     * and gifRes is the raw GIF resource. bitmapCache maps a dp icon size to its scaled bitmap.
     */
    public static class SmileData {
        public String code;
        public Pattern pattern;
        public int iconRes;
        public int gifRes;
        public GifDatas gifDatas;

        public Map<Integer, Bitmap> bitmapCache = new HashMap<Integer, Bitmap>();

        /**
         * Opens the gifRes raw stream and builds the GIF data at 25 dp converted to pixels, but
         * only on the first call. Every later call returns the same instance.
         */
        public GifDatas getGifDatas() {
            if (gifDatas == null) {
                int size = DisplayUtils.dp2px(AppContext.getContext(), 25);
                gifDatas = new GifDatas(AppContext.getContext().getResources()
                        .openRawResource(gifRes), size);
            }

            return gifDatas;
        }
    }
}
