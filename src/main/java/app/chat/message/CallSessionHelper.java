/*
 * Drives the device vibrator for call alerts through static helpers that all end in either
 * vibrateWaveform or cancelVibration. The vibrator is fetched once from the application context
 * when the class loads, and each call first checks that the device has one. The session methods
 * map call events onto these helpers: starting plays a repeating pattern, while answering,
 * stopping and releasing each cancel it.
 */
package app.chat.message;

import android.content.Context;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import app.base.AppContext;

public class CallSessionHelper {

    public static Vibrator vibrator
            = (Vibrator) AppContext.getContext().getSystemService(Context.VIBRATOR_SERVICE);

    /**
     * 设置手机震动：半秒
     */
    public static void vibrateHalfSecond() {
        vibrateFor(500L);
    }

    /**
     * 手机震动：指定毫秒数
     */
    public static void vibrateFor(long millis) {
        // Zero delay, then one pulse lasting millis; a repeat value of -1 means the pattern plays
        // once.
        long[] data = new long[]{0L, millis};
        vibrateWaveform(data, -1);
    }

    public static void vibratePattern() {
        vibrateWaveform(new long[]{0L, 300L, 300L, 200L}, -1);
    }

    public static void vibrateRepeating() {
        // A repeat index of 1 makes the pattern loop from its second element until cancel is
        // called.
        vibrateWaveform(new long[]{0L, 300L, 300L, 200L}, 1);
    }

    public static void vibrateWaveform(long[] pattern, int repeat) {
        if (vibrator.hasVibrator()) {
            // From Android O the pattern is wrapped in a VibrationEffect and tagged with alarm
            // usage; older versions take the raw array and repeat index.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                VibrationEffect effect = VibrationEffect.createWaveform(pattern, repeat);
                AudioAttributes attributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .build();
                vibrator.vibrate(effect, attributes);
            } else {
                vibrator.vibrate(pattern, repeat);
            }
        }
    }

    /**
     * 取消设置手机震动
     */
    public static void cancelVibration() {
        if (vibrator.hasVibrator()) {
            vibrator.cancel();
        }
    }

    /** An incoming call rings: the phone vibrates until the call is answered or ends. */
    public static void startSession() {
        vibrateRepeating();
    }

    public static void markAnswered() {
        cancelVibration();
    }

    public static void stopSession() {
        cancelVibration();
    }

    public static void release() {
        cancelVibration();
    }
}
