/*
 * Callbacks for push events that MessageRouter forwards: message texts, a message type id, and
 * notification title, content and extra.
 */
package message.push;

import android.content.Context;

/**
 * Receives the push events that {@link MessageRouter} forwards.
 */
public interface MessageListener {

    void dispatchAccountMessage(Context context, String message);

    void dispatchMessage(Context context, String message);

    void dispatchMessageType(Context context, int typeId);

    void dispatchNotification(Context context, String title, String content, String extra);
}
