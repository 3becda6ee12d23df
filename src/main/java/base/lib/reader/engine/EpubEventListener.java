package base.lib.reader.engine;

/**
 * Hears the EPUB engine's pagination events (type and message, see ProgressEvent), on the
 * engine's thread.
 */
public interface EpubEventListener {
    void onEvent(int type, String message);
}
