package app.lifecycle;

import android.app.Application;

/**
 * 应用初始化器
 */
public interface AppInitializer {
    /**
     * 关闭应用时调用，可在此重新初始化
     * @see AppManager#shutdown()
     */
    void onAppCreate(Application application);
}
