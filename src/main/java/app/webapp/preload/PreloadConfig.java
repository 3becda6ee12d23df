/*
 * Holds the thread counts for preload work, four core and ten maximum by default; each setter
 * returns this so calls chain, as in PreloadManager's constructor.
 */
package app.webapp.preload;

public class PreloadConfig {
    // 核心线程数
    public int corePoolSize = 4;
    // 最大线程数
    public int maxPoolSize = 10;

    public int getMaxPoolSize() {
        return maxPoolSize;
    }

    public int getCorePoolSize() {
        return corePoolSize;
    }

    public PreloadConfig setMaxPoolSize(int maxPoolSize) {
        this.maxPoolSize = maxPoolSize;
        return this;
    }

    public PreloadConfig setCorePoolSize(int corePoolSize) {
        this.corePoolSize = corePoolSize;
        return this;
    }
}
