/*
 * Writes log messages through a static API gated by one global minimum level (`level`), with a
 * shared default tag for the one-argument shortcuts. Each tag-and-message method checks
 * `isLoggable`, then builds a message prefixed with a caller stack frame taken from the current
 * thread's trace. `info`, `debug` and the two-argument `verbose` pass that message to
 * `android.util.Log`. The file helpers append text to a file, creating missing parent folders.
 */
package app.log;

import android.support.annotation.NonNull;
import android.util.Log;

public class Logger {

    //region setting config

    public static final int LEVEL_NONE = 0x7fffffff;
    public static int level = LEVEL_NONE;
    public static String tag = "";

    /**
     * `level` is always replaced. `tag` changes only for a non-blank prefix, so null or "  " keeps
     * the earlier tag.
     */
    public static void setConfig(@NonNull int level, @NonNull String prefix) {
        Logger.level = level;
        if (prefix != null && prefix.trim().length() > 0) {
            tag = prefix;
        }
    }
    //endregion

    //region shortcut methods without tag

    public static int error(String msg) {
        // Uses the shared `tag` field, which stays "" until `setConfig` receives a non-blank
        // prefix.
        return error(tag, msg);
    }

    public static int info(String msg) {
        return info(tag, msg);
    }

    public static int verbose(String msg) {
        return verbose(tag, msg);
    }

    public static int warn(String msg) {
        return warn(tag, msg);
    }

    public static int debug(String msg) {
        return debug(tag, msg);
    }
    //endregion

    //region primary methods with tag

    public static int error(String tag, String msg) {
        if (!isLoggable(tag, Log.ERROR)) return 0;
        String caller = callerPrefix() + msg;
        return 0;
    }

    public static int info(String tag, String msg) {
        if (!isLoggable(tag, Log.INFO)) return 0;
        String caller = callerPrefix() + msg;
        return Log.i(tag, caller);
    }

    public static int verbose(String tag, String msg) {
        if (!isLoggable(tag, Log.VERBOSE)) return 0;
        String caller = callerPrefix() + msg;
        return Log.v(tag, caller);
    }

    public static int warn(String tag, String msg) {
        if (!isLoggable(tag, Log.WARN)) return 0;
        String caller = callerPrefix() + msg;
        return 0;
    }

    public static int debug(String tag, String msg) {
        if (!isLoggable(tag, Log.DEBUG)) return 0;
        String caller = callerPrefix() + msg;
        return Log.d(tag, caller);
    }

    public static void wtf(String tag, String msg) {
        // only reads the level, nothing is logged
        int currentLevel = level;
    }
    //endregion

    //region methods with throwable

    public static int error(String tag, String msg, Throwable tr) {
        if (!isLoggable(tag, Log.ERROR)) return 0;
        String caller = callerPrefix() + msg;
        return 0;
    }

    public static int info(String tag, String msg, Throwable tr) {
        if (!isLoggable(tag, Log.INFO)) return 0;
        String caller = callerPrefix() + msg;
        return Log.i(tag, caller, tr);
    }

    public static int verbose(String tag, String msg, Throwable tr) {
        if (!isLoggable(tag, Log.VERBOSE)) return 0;
        String caller = callerPrefix() + msg;
        return 0;
    }

    public static int warn(String tag, String msg, Throwable tr) {
        if (!isLoggable(tag, Log.WARN)) return 0;
        String caller = callerPrefix() + msg;
        return 0;
    }

    public static int debug(String tag, String msg, Throwable tr) {
        if (!isLoggable(tag, Log.DEBUG)) return 0;
        String caller = callerPrefix() + msg;
        return Log.d(tag, caller, tr);
    }

    public static void wtf(String tag, String msg, Throwable tr) {
        // only reads the level, nothing is logged
        int currentLevel = level;
    }

    public static int warnTrace(String tag, Throwable tr) {
        if (!isLoggable(tag, Log.WARN)) return 0;
        String caller = callerPrefix();
        return 0;
    }
    //endregion

    //region helper functions

    public static String callerPrefix() {
        // The fixed index counts frames from the top of the current thread's trace. The frame it
        // lands on therefore depends on how many Logger methods sit between the caller and
        // `stackFrame`, and adding or removing a wrapper layer shifts it to a different frame.
        return "[" + stackFrame(6) + "]";
    }

    public static String stackFrame(int i) {
        try {
            StackTraceElement[] trace = Thread.currentThread().getStackTrace();
            // Index i needs at least i + 1 elements; for i = 6 a trace of 7 or more. A shorter or
            // missing trace gives "", so the prefix becomes "[]".
            if ((trace == null) || (trace.length < i + 1)) {
                return "";
            }
            return trace[i].toString();
        } catch (Throwable t) {
            return "";
        }
    }

    public static int println(int priority, String tag, String msg) {
        // A message passes when priority >= level. With level = Log.WARN (5), INFO (4) is dropped
        // and ERROR (6) is written.
        if (level > priority)
            return 0;
        return Log.println(priority, tag, msg);
    }

    public static boolean isLoggable(String tag, int priority) {
        // The tag plays no part here; only the global level decides.
        if (level > priority)
            return false;
        return true;
    }

    //endregion

    //region short forms and log files

    public static int d(String tag, String msg) {
        return debug(tag, msg);
    }

    /** The parts joined by spaces, logged at debug level. */
    public static int log(String tag, Object... parts) {
        // Parts are joined with single spaces, and null parts append as "null": ("a", 1, null)
        // gives "a 1 null". A space is added only once the builder holds text, so a leading ""
        // part adds no space.
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(part);
        }
        return debug(tag, sb.toString());
    }

    public static int debugFormat(String format, Object... args) {
        // The format runs before the level check in `debug`, so it costs time and can throw on bad
        // arguments even when debug output is off.
        return debug(String.format(format, args));
    }

    public static int logUrl(String url) {
        // Always uses the literal tag "url", not the shared tag.
        return debug("url", url);
    }

    /** Adds the text at the end of the log file (made with its folders when missing). */
    public static void appendToFile(java.io.File file, String text) {
        // A null file or null text writes nothing, and no error is reported.
        if (file == null || text == null) {
            return;
        }
        java.io.File parent = file.getParentFile();
        // The result of `mkdirs` is not checked. If the folders cannot be made, opening the stream
        // below throws an IOException, which the catch handles.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // The `true` flag opens the file in append mode. The writer encodes as UTF-8, and
        // try-with-resources closes the writer together with its stream.
        try (java.io.Writer writer = new java.io.OutputStreamWriter(new java.io.FileOutputStream(file, true), "UTF-8")) {
            writer.write(text);
        } catch (java.io.IOException e) {
            warnTrace(tag, e);
        }
    }

    public static void write(java.io.File file, String text) {
        // Appends rather than truncating, exactly as `appendToFile` does.
        appendToFile(file, text);
    }

    public static void writeFile(java.io.File file, String text) {
        appendToFile(file, text);
    }
    //endregion
}
