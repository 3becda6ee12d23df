/*
 * Callback receiving a message string, or a message with an integer time.
 */
package app.calculator;

public interface ServiceCaller {

    void onMessage(String message);

    void onMessageAt(String message, int time);

}
