/*
 * Turns a throwable into a user-facing error string, using string resources from the running app's
 * context. Each known type is matched in a fixed order. Library exceptions keep their own message
 * unless it equals the library's built-in default text, which is swapped for the localized
 * resource. Network, JSON and null-pointer failures map straight to a resource, and anything else
 * gets a generic text plus the class name and message.
 */
package exception.message;

import android.content.Context;

import com.elnoren.library.R;
import com.elnoren.library.exception.IOMessageException;
import com.elnoren.library.exception.MessageException;
import com.elnoren.library.network.ApiDataEmptyException;
import com.elnoren.library.network.ApiException;
import com.elnoren.library.network.ServerException;
import com.google.gson.JsonSyntaxException;

import app.lifecycle.AppManager;
import app.util2.CommonUtils2;

import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Objects;

import javax.net.ssl.SSLException;

public class ExceptionMessages {

    public static String getErrorMessage(Throwable throwable) {
        Context context = AppManager.getInstance().getApp();
        // Both values are needed, because the context resolves every resource string.
        if (context == null || throwable == null)
            return null;
        String error = null;
        // The first instanceof match wins, so a type placed earlier takes precedence over any
        // supertype placed later in the chain. Any exception thrown while building the text, such
        // as a missing resource, is swallowed, and whatever value error held at that point is
        // returned.
        try {
            if (throwable instanceof ApiDataEmptyException) {
                error = throwable.getMessage();
                // Only the fixed default wording is localized; a custom message passes through
                // unchanged.
                if (Objects.equals(error, "接口异常，数据为空")) {
                    error = context.getString(R.string.cl_exception_api_data_empty_exception);
                }
            } else if (throwable instanceof ApiException) {
                error = throwable.getMessage();
                if (Objects.equals(error, "接口异常")) {
                    error = context.getString(R.string.cl_exception_api_exception);
                }
            } else if (throwable instanceof ServerException) {
                error = throwable.getMessage();
                if (Objects.equals(error, "服务异常，请稍后再试")) {
                    error = context.getString(R.string.cl_exception_server_exception);
                } else if (Objects.equals(error, "服务异常，请稍后再试(" + ((ServerException) throwable).getCode() + ")")) {
                    error = context.getString(R.string.cl_exception_server_exception) + "(" + ((ServerException) throwable).getCode() + ")";
                }
            } else if (throwable instanceof MessageException) {
                error = throwable.getMessage();
            } else if (throwable instanceof IOMessageException) {
                error = throwable.getMessage();
            } else if (throwable instanceof UnknownHostException) {
                // Splits a failed host lookup into two cases, depending on whether the device
                // reports a network connection.
                if (CommonUtils2.isNetworkConnected(context)) {
                    error = context.getString(R.string.cl_exception_unknown_host_exception);
                } else {
                    error = context.getString(R.string.cl_exception_network_unavailable);
                }
            } else if (throwable instanceof SocketTimeoutException) {
                error = context.getString(R.string.cl_exception_socket_timeout_exception);
            } else if (throwable instanceof ConnectException) {
                error = context.getString(R.string.cl_exception_connect_exception);
            } else if (throwable instanceof SSLException) {
                error = context.getString(R.string.cl_exception_ssl_exception);
            } else if (throwable instanceof NoRouteToHostException) {
                error = context.getString(R.string.cl_exception_no_route_to_host_exception);
            } else if (throwable instanceof ProtocolException) {
                error = context.getString(R.string.cl_exception_protocol_exception);
            } else if (throwable instanceof NullPointerException) {
                error = context.getString(R.string.cl_exception_null_pointer_exception);
            } else if (throwable instanceof JsonSyntaxException) {
                error = context.getString(R.string.cl_exception_json_syntax_exception);
            } else {
                String clz = "{ " + throwable.getClass().getSimpleName() + " }";
                // For an IllegalStateException with message boom, this yields a newline followed
                // by { IllegalStateException: boom }; a null message prints as null.
                String detailErrorMessage = "\n{ " + throwable.getClass().getSimpleName() + ": " + throwable.getMessage() + " }";
                error = context.getString(R.string.cl_exception_unknown) + detailErrorMessage;
            }
        } catch (Exception e) {}
        return error;
    }

    /**
     * Alias of getErrorMessage with identical results.
     */
    public static String getMessage(Throwable throwable) {
        return getErrorMessage(throwable);
    }
}
