package app.lifecycle;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.MainThread;

/**
 * 消息接收器的定义
 */
public interface MessageReceiver {
    /**
     * @param activity 持有{@link MessageBus#sendMessage(int, Bundle)}的Activity引用
     */
    @MainThread
    void onMessage(Activity activity, int what, Bundle bundle);
}
