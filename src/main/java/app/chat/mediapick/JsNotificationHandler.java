/*
 * Page-call handler contract: match a protocol name, execute with data, receive activity results,
 * and destory.
 */
package app.chat.mediapick;

import android.content.Intent;

public interface JsNotificationHandler {

    public boolean matchesProtocol(String protocolName);


    public void execute(String data);


    public void onActivityResult(int requestCode, int resultCode, Intent data);

    public void destory();
}
