/*
 * Holds fixed logging settings: a debug switch set to false, a shared timestamp pattern and a log
 * file name.
 */
package note.core;

import java.text.SimpleDateFormat;

public class NoteLogger {
    public final static boolean DEBUG = false;
    public static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-dd-MMM HH:mm:ss:SSS");

    public static final String LOG_FILE_NAME = "note_log.txt";

    public NoteLogger() {

    }

    // Logging is disabled; messages are discarded.
    public synchronized static void log(String message) {
    }
}
