/*
 * Creates the speech SDK's SpeechUtility once per process, using double-checked locking on the
 * class. The volatile field lets other threads see the finished object, and passing the
 * application context keeps any Activity from being held.
 */
package app.speech;

import android.content.Context;

import com.iflytek.cloud.SpeechUtility;

public class SpeechInit {
    public static volatile SpeechUtility utility;

    public static SpeechUtility initUtility(Context context) {
        if (utility == null) {
            synchronized (SpeechInit.class) {
                if (utility == null) {
                    utility = SpeechUtility.createUtility(context.getApplicationContext(), "appid=YOUR_APP_ID");
                }
            }
        }
        return utility;
    }

}
