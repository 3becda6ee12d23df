/* Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served by Maven Central): text drawing for spanned danmaku text. */
package master.flame.danmaku.danmaku.model.android;

public class SpannedCacheStuffer extends SimpleTextCacheStuffer {
}
