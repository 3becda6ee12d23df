package app.player.media;

/**
 * A result for a web page's JS call (EventBus): the page's callback name and the message to hand
 * it, delivered as proxy_completed(callback, message).
 */
public class JsCallbackEvent {

    private final String callback;
    private final String message;

    public JsCallbackEvent(String callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    public String getCallback() {
        return callback;
    }

    public String getMessage() {
        return message;
    }
}
