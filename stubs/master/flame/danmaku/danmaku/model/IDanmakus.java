/* Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served by Maven Central): a collection of danmakus. */
package master.flame.danmaku.danmaku.model;

public interface IDanmakus {
    int ST_BY_TIME = 0;

    abstract class Consumer<Progress, Result> {
        public static final int ACTION_CONTINUE = 0;
        public static final int ACTION_BREAK = 1;
        public static final int ACTION_REMOVE = 2;

        public abstract int accept(Progress t);

        public Result result() {
            return null;
        }
    }

    abstract class DefaultConsumer<Progress> extends Consumer<Progress, Void> {
    }

    boolean addItem(BaseDanmaku item);

    boolean removeItem(BaseDanmaku item);

    int size();

    boolean isEmpty();

    void clear();

    BaseDanmaku first();

    BaseDanmaku last();

    IDanmakus sub(long startTime, long endTime);

    void forEachSync(Consumer<? super BaseDanmaku, ?> consumer);
}
