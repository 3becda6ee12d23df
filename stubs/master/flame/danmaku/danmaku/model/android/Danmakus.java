/* Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served by Maven Central): danmakus kept in time order. */
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

public class Danmakus implements IDanmakus {
    private final List<BaseDanmaku> items = new ArrayList<>();

    @Override
    public synchronized boolean addItem(BaseDanmaku item) {
        if (item == null) {
            return false;
        }
        int i = items.size();
        while (i > 0 && items.get(i - 1).getTime() > item.getTime()) {
            i--;
        }
        // Equal times keep their adding order, and adding the same item twice stores it twice
        // here; the library's default time-sorted store is a set, which refuses a repeat.
        items.add(i, item);
        return true;
    }

    @Override
    public synchronized boolean removeItem(BaseDanmaku item) {
        return items.remove(item);
    }

    @Override
    public synchronized int size() {
        return items.size();
    }

    @Override
    public synchronized boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public synchronized void clear() {
        items.clear();
    }

    @Override
    public synchronized BaseDanmaku first() {
        return items.isEmpty() ? null : items.get(0);
    }

    @Override
    public synchronized BaseDanmaku last() {
        return items.isEmpty() ? null : items.get(items.size() - 1);
    }

    @Override
    public synchronized IDanmakus sub(long startTime, long endTime) {
        Danmakus sub = new Danmakus();
        for (BaseDanmaku item : items) {
            if (item.getTime() >= startTime && item.getTime() < endTime) {
                sub.items.add(item);
            }
        }
        return sub;
    }

    @Override
    public synchronized void forEachSync(Consumer<? super BaseDanmaku, ?> consumer) {
        Iterator<BaseDanmaku> it = items.iterator();
        while (it.hasNext()) {
            int action = consumer.accept(it.next());
            if (action == Consumer.ACTION_BREAK) {
                break;
            } else if (action == Consumer.ACTION_REMOVE) {
                it.remove();
            }
        }
    }
}
