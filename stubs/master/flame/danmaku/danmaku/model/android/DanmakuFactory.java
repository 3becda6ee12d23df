/* Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served by Maven Central): makes danmaku items of a type. */
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuFactory {
    /** Types 1 (scroll right to left), 4 (fixed bottom), 5 (fixed top), 6 (scroll left to right); others give null. */
    public BaseDanmaku createDanmaku(int type, DanmakuContext context) {
        if (type != BaseDanmaku.TYPE_SCROLL_RL && type != BaseDanmaku.TYPE_SCROLL_LR
                && type != BaseDanmaku.TYPE_FIX_TOP && type != BaseDanmaku.TYPE_FIX_BOTTOM) {
            return null;
        }
        BaseDanmaku danmaku = new BaseDanmaku(type);
        danmaku.flags = context != null ? context.mGlobalFlagValues : null;
        return danmaku;
    }
}
