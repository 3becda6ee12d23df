/*
 * Keeps the screen on while the web page asks for it, using the JSON field "forbiddenFlag". Each
 * call releases any wake lock still held, creates a new screen-bright wake lock, and acquires it
 * only when the flag is 1. onPause releases the lock and onResume acquires it again if the flag is
 * still 1, so the screen is kept on only while the activity is in the foreground.
 */
package app.screencast.jsbridge;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;

import app.chat.mediapick.BaseProtocol;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.util2.SafeRunner;
import app.util2.ThrowingRunnable;

import org.json.JSONObject;

@Protocol(name = "CLIENT_SCREEN_LOCK")
public class ScreenLockExecutor extends BaseProtocol {
    public int forbiddenFlag = 0;//默认：0非禁止锁屏，1：禁止锁屏
    public PowerManager.WakeLock wakeLock;
    public String wakeLockTag = "ScreenLockJsExecutor";

    public ScreenLockExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String argString) {
        applyForbiddenFlag(argString);
    }

    private void applyForbiddenFlag(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);

            // A missing or non-numeric key gives 0, which allows the screen to lock.
            forbiddenFlag = jsonObject.optInt("forbiddenFlag", 0);
            PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
            // A new lock replaces the field on every call, so a lock held from an earlier call is
            // released first.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            // The lock is created even when the flag is 0, so after one successful call onPause
            // and onResume always have a lock object to check.
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "studyapp:" + wakeLockTag);
            if (forbiddenFlag == 1 && wakeLock != null) {
                wakeLock.acquire();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        if (wakeLock != null) {
            SafeRunner.runSafely(new ThrowingRunnable() {
                @Override
                public void run() throws Throwable {
                    // isHeld is checked because releasing a reference-counted wake lock that is
                    // not held throws a RuntimeException.
                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                }
            });
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // acquire is called with no timeout, so the lock stays held until onPause or the next call
        // releases it.
        if (forbiddenFlag == 1 && wakeLock != null) {
            wakeLock.acquire();
        }
    }
}
