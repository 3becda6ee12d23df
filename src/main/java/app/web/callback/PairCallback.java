/*
 * Callback receiving two strings in a single onResult call.
 */
package app.web.callback;

public interface PairCallback {
    void onResult(String str1, String str2);
}
