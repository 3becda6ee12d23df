package app.api;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.base.AppContext;
import app.log.Logger;

/**
 * Debug notes: logged, and added with the time to debug.log in the app's files.
 */
public class LogFileWriter {

    public static final String TAG = "LogFileWriter";

    public static void writeDebugLog(String message) {
        Logger.debug(TAG, message);
        if (AppContext.getContext() == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        Logger.appendToFile(new File(AppContext.getContext().getFilesDir(), "debug.log"), time + " " + message + "\n");
    }
}
