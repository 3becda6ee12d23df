/* Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served by Maven Central): the play clock of a danmaku view. */
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
    public long currMillisecond;
    public long lastInterval;

    public long update(long curr) {
        lastInterval = curr - currMillisecond;
        currMillisecond = curr;
        return lastInterval;
    }

    public long add(long mills) {
        return update(currMillisecond + mills);
    }
}
