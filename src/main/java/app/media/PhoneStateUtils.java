/*
 * Reports whether the telephony call state is off-hook or ringing, meaning a call is active or
 * incoming.
 */
package app.media;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneStateUtils {

    public static boolean isInCall(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return TelephonyManager.CALL_STATE_OFFHOOK == manager.getCallState() || TelephonyManager.CALL_STATE_RINGING == manager.getCallState();
    }
}
