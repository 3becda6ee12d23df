package app.net.http2;

import android.content.Context;

import exception.message.ExceptionMessages;

/**
 * A message for the user about what went wrong.
 */
public class ErrorUtils {

    public static String getErrorMessage(Context context, Throwable error) {
        return ExceptionMessages.getErrorMessage(error);
    }
}
