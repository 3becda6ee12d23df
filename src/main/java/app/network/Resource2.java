/*
 * An immutable result holding a status, a code, optional data, an optional error and a message.
 * Static factories create the idle, loading, success and error forms; unless a code is passed, the
 * code is NO_CODE. NetworkBoundResource emits these and checks the status through the `is…`
 * methods.
 */
package app.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.library.network.Status;

public class Resource2<T> {
    @NonNull
    public final Status status;
    @NonNull
    public final int code;
    /**
     * -1 marks results made without an explicit code.
     */
    public static final int NO_CODE = -1;
    @Nullable
    public final Throwable error;
    @Nullable
    public final T data;
    /** The message of the result: the one given, else the error's. */
    @Nullable
    public final String message;

    public Resource2(@NonNull Status status, @NonNull int code, @Nullable T data,
                    @Nullable Throwable error) {
        this(status, code, data, error, error != null ? error.getMessage() : null);
    }

    public Resource2(@NonNull Status status, @NonNull int code, @Nullable T data,
                     @Nullable Throwable error, @Nullable String message) {
        this.status = status;
        this.code = code;
        this.data = data;
        this.error = error;
        this.message = message;
    }

    /**
     * Returns a raw-typed instance with no data, error or message.
     */
    public static Resource2 idle() {
        return new Resource2(Status.IDLE, NO_CODE, null, null);
    }

    public boolean isError() {
        return status == Status.ERROR;
    }

    public boolean isIdle() {
        return status == Status.IDLE;
    }

    public boolean isLoading() {
        return status == Status.LOADING;
    }

    public boolean isSuccess() {
        return status == Status.SUCCESS;
    }

    public boolean isSuccessful() {
        return isSuccess();
    }

    /**
     * Keeps existing data alongside the loading status, while the no-argument form carries none.
     */
    public static <T> Resource2<T> loading(@Nullable T data) {
        return new Resource2<>(Status.LOADING, NO_CODE, data, null);
    }

    public static Resource2 loading() {
        return new Resource2(Status.LOADING, NO_CODE, null, null);
    }

    public static <T> Resource2<T> success(@Nullable T data) {
        return new Resource2<>(Status.SUCCESS, NO_CODE, data, null);
    }

    public static <T> Resource2<T> success(@NonNull int code, @Nullable T data) {
        return new Resource2<>(Status.SUCCESS, code, data, null);
    }

    public static <T> Resource2<T> error(@Nullable Throwable error, T data) {
        return new Resource2<>(Status.ERROR, NO_CODE, data, error);
    }

    /** An error with its own message (the error's message when none is given). */
    public static <T> Resource2<T> error(@Nullable Throwable error, @Nullable String message, T data) {
        // Takes the given message first, then the error's message, else null. With an error whose
        // message is "timeout", a null message gives "timeout"; with a null error and a null
        // message, the result has no message.
        return new Resource2<>(Status.ERROR, NO_CODE, data, error,
                message != null ? message : error != null ? error.getMessage() : null);
    }

    public static <T> Resource2<T> error(@NonNull int code, @Nullable Throwable error, T data) {
        // This is the form NetworkBoundResource uses when it reports a response that could not be
        // saved, keeping that response's code and error.
        return new Resource2<>(Status.ERROR, code, data, error);
    }

    public T getData() {
        return data;
    }

    /** The message of the error, null when there is none. */
    public String getMessage() {
        return message;
    }

    /**
     * A result for data that carries the given error message: an error with that message, or a
     * success when there is no message.
     */
    public static <T> Resource2<T> create(@Nullable String message, T data) {
        // A non-null message becomes an ERROR wrapping a new Exception with that text, with code
        // -1 and `getMessage` returning the text. A null message gives a SUCCESS with no message.
        return message == null ? success(data) : error(new Exception(message), data);
    }
}
