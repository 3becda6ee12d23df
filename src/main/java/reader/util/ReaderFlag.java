/*
 * Holds one process-wide boolean, false at start, behind a lazily created singleton; because the
 * flag is a static AtomicBoolean, every instance reads and writes the same value from any thread.
 */
package reader.util;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 阅读器标记
 *
 */
public class ReaderFlag {

    public static final AtomicBoolean flag = new AtomicBoolean();

    public static ReaderFlag getInstance() {
        return InstanceHolder.INSTANCE ;
    }

    public void setFlag(boolean flag) {
        ReaderFlag.flag.set(flag);
    }

    public boolean isFlag() {
        return flag.get();
    }

    public static class InstanceHolder {
        public static final ReaderFlag INSTANCE = new ReaderFlag() ;
    }

}
