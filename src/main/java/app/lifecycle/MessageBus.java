/*
 * Contract that BaseActivity implements: a per-activity bus on which onReceiveMessage may consume
 * a message before the added MessageReceivers see it.
 */
package app.lifecycle;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.MainThread;

public interface MessageBus {
    /**
     * 发送消息，默认UI线程发送
     */
    void sendMessage(int what, Bundle bundle);

    /**
     * 增加消息接收器
     */
    void addMessageReceiver(MessageReceiver receiver);
    /**
     * 移除消息接收器
     */
    void removeMessageReceiver(MessageReceiver receiver);

    /**
     * 用于清空所有的消息接收器
     */
    void clearMessageReceiver();

    /**
     * 默认调用{@link AppManager#getPreviousActivity(Activity)}
     */
    @MainThread
    Activity previousActivity();

    /**
     * 返回true时消息不再分发给消息接收器
     */
    @MainThread
    boolean onReceiveMessage(int what, Bundle bundle);
}
