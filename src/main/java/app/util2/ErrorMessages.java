package app.util2;

import android.content.Context;

import exception.message.ExceptionMessages;

/**
 * @Deprecated Please use new {@link ExceptionMessages} instead.
 */
@Deprecated
public class ErrorMessages {
    /**
     * The context is ignored; the message depends only on the throwable.
     */
    public static String getErrorMessage(Context ctx, Throwable err) {
        return ExceptionMessages.getErrorMessage(err);
    }
}
