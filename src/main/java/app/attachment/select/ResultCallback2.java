/*
 * Callback that receives one string result.
 */
package app.attachment.select;

public interface ResultCallback2{
    void onResult(String result);
}
