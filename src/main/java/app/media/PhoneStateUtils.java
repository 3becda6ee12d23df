/*
 * Tells whether the phone is ringing or in a call.
 */
package app.media;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneStateUtils {

    public static boolean isInCall(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService("phone");
        // 1 and 2 are TelephonyManager's ringing and off-hook states.
        return 2 == manager.getCallState() || 1 == manager.getCallState();
    }
}
