package app.network;

import android.support.annotation.Nullable;

import com.elnoren.library.network.Status;

/**
 * A network result as some repositories name it: the same states and fields as Resource2.
 * LiveData&lt;NetResource&lt;T&gt;&gt; API methods are served by ApiBuilder's call adapter.
 */
public class NetResource<T> extends Resource2<T> {

    public NetResource(Status status, int code, @Nullable T data, @Nullable Throwable error, @Nullable String message) {
        super(status, code, data, error, message);
    }

    /** The same result as a NetResource. */
    public static <T> NetResource<T> of(Resource2<T> r) {
        if (r instanceof NetResource) {
            return (NetResource<T>) r;
        }
        return new NetResource<>(r.status, r.code, r.data, r.error, r.message);
    }

    public static <T> NetResource<T> loading(@Nullable T data) {
        return of(Resource2.loading(data));
    }

    public static <T> NetResource<T> success(@Nullable T data) {
        return of(Resource2.success(data));
    }

    public static <T> NetResource<T> error(@Nullable Throwable error, T data) {
        return of(Resource2.error(error, data));
    }
}
