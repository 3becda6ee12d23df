/*
 * Forwards asynchronous and Future-based HTTP calls to a client object obtained from a bound
 * service. When the service connects, its binder is cast to an AsyncBinder and that binder's
 * processor becomes the delegate. Every execute method then logs at verbose level and passes its
 * arguments straight to the delegate. Before that connection the delegate is null, so isReady
 * combines the superclass check with the delegate's presence and its own readiness.
 */
package http.async.provider;

import android.content.ComponentName;
import android.os.IBinder;

import com.elnoren.http.module.AbstractHttpAsyncService;

import app.base.AsyncHttpClient;
import app.log.Logger;
import app.core.AppConfig;

import java.util.concurrent.Future;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

public class HttpAsyncClientProvider extends HttpServiceProvider implements AsyncHttpClient {

    public static final String TAG = "httpAsyncClientProvider";

    /**
     * Null until onServiceConnected runs, and every execute method dereferences it directly, so
     * callers should check isReady before sending requests.
     */
    public AsyncHttpClient delegate;

    public HttpAsyncClientProvider() {
        super();
    }

    @Override
    public String getServiceName() {
        return AppConfig.APP_ID + ".HttpAsyncService";
    }

    @Override
    public void executeAsync(HttpUriRequest request, ResponseCallback responseCallback) {
        Logger.verbose(TAG, "execute httpAsyncClient.execute(request, callback)");
        delegate.executeAsync(request, responseCallback);
    }

    @Override
    public boolean isReady() {
        // All three conditions must hold. The null test comes before delegate.isReady(), so a
        // provider that has not yet connected returns false instead of throwing.
        return super.isReady() && delegate != null && delegate.isReady();
    }


    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        super.onServiceConnected(name, service);
        Logger.verbose(TAG, "onServiceConnected  (HttpAsyncClientBinder) service");
        // The cast holds only when the service hands back an AsyncBinder; any other binder type
        // throws ClassCastException here.
        AbstractHttpAsyncService.AsyncBinder binder = (AbstractHttpAsyncService.AsyncBinder) service;
        delegate = binder.getProcessor();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.verbose(TAG, "onServiceDisconnected");
        super.onServiceDisconnected(name);
    }


    @Override
    public void executeWithAttachment(HttpUriRequest request, Object attachment, ResponseCallback callback) {
        Logger.verbose(TAG, "execute httpAsyncClient.execute(request, attachment, callback);");
        delegate.executeWithAttachment(request, attachment, callback);
    }

    @Override
    public Future<HttpResponse> execute(HttpUriRequest request) {
        Logger.verbose(TAG, "execute httpAsyncClient.execute(request)");
        // The delegate's Future is returned unchanged, and the caller waits on it for the
        // response.
        return delegate.execute(request);
    }

    @Override
    public Future<HttpResponse> execute(HttpUriRequest request, HttpContext context) {
        Logger.verbose(TAG, "execute httpAsyncClient.execute(request,context)");
        return delegate.execute(request, context);
    }

    @Override
    public void executeAsync(HttpUriRequest request, HttpContext context, Object attachment, ResponseCallback callback) {
        Logger.verbose(TAG, "execute httpAsyncClient.execute(request, attachment, callback)");
        delegate.executeAsync(request, context, attachment, callback);
    }

}
