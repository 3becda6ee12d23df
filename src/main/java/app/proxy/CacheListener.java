package app.proxy;

/** The cache proxy's progress listener, as ProxyCacheManager takes it (the library's CacheListener). */
public interface CacheListener extends com.danikula.videocache.CacheListener {
}
