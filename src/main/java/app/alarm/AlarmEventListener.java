/*
 * Callbacks for an alarm run: progress in seconds left, completion, or an error code.
 */
package app.alarm;

public interface AlarmEventListener {
    void onProgress(int secondsRemain);
    void onComplete();
    void onError(String code);
}
