/*
 * Abstract callback whose single method, check, returns a boolean.
 */
package app.chat.mediapick;

public abstract class BackInterceptCallback {
    public abstract boolean check();
}
