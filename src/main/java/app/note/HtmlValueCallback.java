package app.note;

import app.cache.RequestTask;

/**
 * Receives a value the editor page hands back (a JSON text).
 */
public abstract class HtmlValueCallback extends RequestTask {

    public abstract void onValue(String value);

    @Override
    public void run(String json) {
        onValue(json);
    }
}
