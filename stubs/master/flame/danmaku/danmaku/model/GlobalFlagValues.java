/* Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served by Maven Central): flags shared by a context's danmakus. */
package master.flame.danmaku.danmaku.model;

public class GlobalFlagValues {
    public int MEASURE_RESET_FLAG;
    public int VISIBLE_RESET_FLAG;

    public void updateMeasureFlag() {
        MEASURE_RESET_FLAG++;
    }

    public void updateVisibleFlag() {
        VISIBLE_RESET_FLAG++;
    }
}
