package message.push;

import android.content.Context;

/**
 * Handles what the push channel delivers: a message (JSON) and a notification the user tapped.
 */
public interface PushListener {

    void handleMessage(Context context, String message);

    void handleNotification(Context context, String title, String message, String extras);
}
