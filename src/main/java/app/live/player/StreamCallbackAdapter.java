package app.live.player;

/**
 * Implements every StreamCallback method as empty, so subclasses override only the callbacks they
 * need.
 */
public class StreamCallbackAdapter implements StreamCallback {
    @Override
    public void onStart() {

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onStateChanged(boolean connected) {

    }

    @Override
    public void onClose() {

    }
}
