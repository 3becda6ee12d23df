/*
 * Decides whether the network switch is on from the stored preference under the key ns and passes
 * the result to the shared AuthConfig. A stored 1 turns it on, no stored value turns it on only
 * for the device case below, and any other value, or any exception while reading, leaves it off.
 * getInstance lazily creates one shared task using double-checked locking on the volatile field.
 */
package app.auth.core;

import android.content.Context;
import android.os.Build;

import sdk.onekey.login.AuthConfig;
import sdk.onekey.login.TaskBase;

public class AuthEnableCheckTask extends TaskBase {
    public static volatile AuthEnableCheckTask instance;

    public static  TaskBase getInstance() {
        if (instance == null) {
            synchronized (AuthEnableCheckTask.class) {
                if (instance == null) {
                    instance = new AuthEnableCheckTask();
                }
            }
        }
        return instance;
    }

    @Override
    public void checkNetworkSwitch(Context mContext) {
        boolean network_switch_bool = false;
        try{
            String network_switch = PrefsUtil.getString(mContext, "ns", "");
            // Only the first character of the release string is used, so 8.1.0 gives 8.
            int androidVersion = Integer.parseInt(Build.VERSION.RELEASE.substring(0, 1));
            if (null != network_switch) {
                Logger.log("CheckAuthEnableFenroNiaTask","checkMobileNetwork network_switch",network_switch);
                if ("".equals(network_switch)) {
                    // No stored switch: enabled by default only on OPPO devices running Android 6 to 9
                    if("OPPO".equals(DeviceInfo2.getManufacturer()) && (androidVersion <= 9 && androidVersion >= 6)){
                        network_switch_bool = true;
                    }
                } else if ("1".equals(network_switch)) {
                    network_switch_bool = true;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        AuthConfig.getInstance().setNetworkSwitch(mContext,network_switch_bool);
    }

}
