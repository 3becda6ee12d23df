/*
 * Callback receiving each incoming socket message as text.
 */
package classroom.socket;

public interface MessageListener {

    void onMessage(String msg);
}
