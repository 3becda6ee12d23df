/*
 * Callbacks for a recording dialog: start, the recognised text with its file and duration, or a
 * failure.
 */
package app.speech;

import java.io.File;

public interface RecordListener {
    void onStart();
    void onSuccess(File wavFile, String text, long duration);
    void onFailure(Throwable error);

}
