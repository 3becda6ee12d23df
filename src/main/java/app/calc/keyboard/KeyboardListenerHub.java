/*
 * Holds a single process-wide KeyboardListener with preview and confirm callbacks, created on
 * first getInstance call through the nested holder class.
 */
package app.calc.keyboard;

@Deprecated
public class KeyboardListenerHub {
    public interface KeyboardListener {
        void onPreview(String value);
        void onConfirm(String value);
    }

    /**
     * Null until setListener; each call replaces the previous listener.
     */
    public KeyboardListener listener;

    public static final class InstanceHolder {
        public static final KeyboardListenerHub instance = new KeyboardListenerHub();
    }

    public static KeyboardListenerHub getInstance() {
        return InstanceHolder.instance;
    }

    public KeyboardListenerHub() {
    }

    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    public KeyboardListener getListener() {
        return listener;
    }
}
