/*
 * Single-method callback that hands one string result to its implementer.
 */
package app.webview;

public interface ResultCallback2 {

    void onResult(String result);

}
