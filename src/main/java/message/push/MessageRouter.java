/*
 * Keeps one process-wide MessageRouter that forwards account messages, messages, type ids and
 * notifications to whichever MessageListener was set last. Each dispatch method does nothing while
 * no listener is set, and setting a listener replaces the previous one.
 */
package message.push;

import android.content.Context;

public class MessageRouter {

    public MessageListener messageListener;
    /**
     * Created when the class loads, so getInstance returns this object unless the public field is
     * reassigned.
     */
    public static MessageRouter instance = new MessageRouter();

    public static MessageRouter getInstance() {
        return instance;
    }

    public void onAttach(Context context) {

    }

    public void onDetach(Context context) {

    }

    public void dispatchAccountMessage(Context context, String message) {
        if (messageListener != null) {
            messageListener.dispatchAccountMessage(context, message);
        }
    }

    public void dispatchMessage(Context context, String message) {
        if (messageListener != null) {
            messageListener.dispatchMessage(context, message);
        }
    }

    public void dispatchMessageType(Context context, int typeId) {
        if (messageListener != null) {
            messageListener.dispatchMessageType(context, typeId);
        }
    }

    public void dispatchNotification(Context context, String title, String content, String extra) {
        if (messageListener != null) {
            messageListener.dispatchNotification(context, title, content, extra);
        }
    }

    public MessageListener getMessageListener() {
        return messageListener;
    }

    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }
}
