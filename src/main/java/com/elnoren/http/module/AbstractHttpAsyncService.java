/*
 * An Android service whose binder hands out an AsyncProcessor that runs HTTP requests on the
 * injected shared client. execute submits the request to the injected pool and returns a Future,
 * leaving the response to the caller. executeAsync starts a new thread running HttpRequestTask,
 * which executes the request, passes the response or the IOException to the callback, then aborts
 * the request and drains its body. When the extra object is a Book, the task first sets
 * credentials, longer timeouts and another user agent. processor is only assigned in onCreate, so
 * the binder returns null before then.
 */
package com.elnoren.http.module;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.elnoren.document.Book;
import com.elnoren.http.HttpModule;
import com.google.inject.Inject;

import app.base.AsyncHttpClient;
import app.base.AsyncHttpClient.ResponseCallback;
import app.misavio.AppConstants;
import app.log.Logger;
import app.net.http2.HttpHelper;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

import roboguice.service.RoboService;

/**
 * 用于进行异步http请求处理
 * <p />
 * 请求附带 Book 时，先设置认证信息再发起请求
 */
public class AbstractHttpAsyncService extends RoboService {

  /**
   * onBind 时记录的 Action
   */
  public static String bindAction = "";
  public static final String TAG = AbstractHttpAsyncService.class
      .getSimpleName();
  /**
   * Filled by RoboGuice injection; with HttpModule's bindings, these are its shared pool and
   * client.
   */
  @Inject
  public ExecutorService executor;
  @Inject
  public HttpClient httpClient;
  /**
   * Created with the service, but it reads processor on each call, so it returns whatever onCreate
   * has assigned.
   */
  public IBinder binder = new AsyncBinder();
  public AsyncProcessor processor;

  public static String getTag() {
    return TAG;
  }

  /**
   * 返回请求处理器的 Binder
   */
  public class AsyncBinder extends Binder {
    public AsyncHttpClient getProcessor() {
      Logger.d(TAG, "HttpAsyncClientBinder return process");
      return processor;
    }
  }

  /**
   * 提供具体的线程处理<p />
   * <strong>处理原理:</strong><br>
   * 当请求执行后，响应对象的处理委托到callback方法由客户端执行<br>
   * 详细使用方法参见 AsyncHttpClient.
   */
  public class AsyncProcessor implements AsyncHttpClient {

    @Override
    public void executeAsync(HttpUriRequest uriRequest,
        ResponseCallback responseCallback) {
      // These overloads all reach the four-argument form, using null for the missing context and
      // extra.
      this.executeAsync(uriRequest, null, null, responseCallback);
    }

    @Override
    public void executeAsync(HttpUriRequest uriRequest, Object extra,
        ResponseCallback responseCallback) {
      this.executeAsync(uriRequest, null, extra, responseCallback);
    }

    @Override
    public Future<HttpResponse> execute(HttpUriRequest uriRequest) {
      Logger.d(TAG, "Processor execute");
      return execute(uriRequest, null);
    }

    @Override
    public Future<HttpResponse> execute(final HttpUriRequest uriRequest,
        final HttpContext context) {
      Logger.d(TAG,
          "Processor--execute.submit(new Callable<HttpResponse>)");
      // Failures surface from Future.get as an ExecutionException; the response body is not
      // consumed here, so the caller must consume it to release the pooled connection.
      return executor.submit(new Callable<HttpResponse>() {
        @Override
        public HttpResponse call() throws Exception {
          // A null context makes the client use its own default context.
          if (context == null) {
            return httpClient.execute(uriRequest);
          }
          return httpClient.execute(uriRequest, context);
        }
      });
    }

    @Override
    public void executeAsync(HttpUriRequest uriRequest, HttpContext context,
        Object extra, ResponseCallback responseCallback) {
      Logger.d(TAG,
          "Processor----execute.execute(new HttpRequestDD)");
      // A new thread for each call, not the injected pool, so these threads are not counted
      // against the pool's 256-thread cap.
      new Thread(new HttpRequestTask(uriRequest, context, extra,
          responseCallback)).start();
    }

    @Override
    public boolean isReady() {
      Logger.d(TAG, "Processor--isReady");
      // Ready means injection has supplied a client; it says nothing about the network.
      return httpClient != null;
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
    Logger.d(TAG, "onCreate");
    processor = new AsyncProcessor();
  }

  // 执行请求并把结果交给回调的任务
  public class HttpRequestTask implements Runnable {

    public org.apache.http.client.methods.HttpUriRequest request;
    public Object extra;
    public org.apache.http.protocol.HttpContext context;
    public ResponseCallback callback;

    public HttpRequestTask(HttpUriRequest uriRequest, HttpContext context,
        Object extra, ResponseCallback responseCallback) {
      Logger.d(TAG, "Class HttpRequestDD ");
      request = uriRequest;
      this.extra = extra;
      this.context = context;
      callback = responseCallback;
    }

    /**
     * Reading the rest of the entity lets the connection manager reuse or release the connection;
     * an IOException here is only printed.
     */
    private void consumeResponse(HttpResponse response) {
      try {
        if (response != null) {
          HttpEntity entity = response.getEntity();
          if (entity != null) {
            entity.consumeContent();
          }
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    @Override
    public void run() {
      Logger.d(TAG, "Class HttpRequestDD run");
      Book book = null;
      // Only an extra of type Book selects the authenticated branch; any other extra goes to the
      // plain branch and is still passed to the callback.
      if (extra != null && extra instanceof Book) {
        book = (Book) extra;
      }
      if (book != null) {
        // The cast expects the injected client to be a DefaultHttpClient; any other client throws
        // here, ending the thread before the callback runs.
        DefaultHttpClient defaultHttpClient = (DefaultHttpClient) httpClient;
        // Credentials are set only when both values are non-null; otherwise any credentials stored
        // earlier for this host and port stay in effect.
        if (AppConstants.logTag != null && AppConstants.mobileKey != null) {
          // Credentials are set on the shared client for this request's host and port only, so
          // they stay in place for later requests to that server, not for other hosts.
          defaultHttpClient
              .getCredentialsProvider().setCredentials(
                  new AuthScope(request.getURI().getHost(), request.getURI().getPort()),
                  new UsernamePasswordCredentials(
                      AppConstants.logTag,
                      AppConstants.mobileKey));
        }
        // These params carry the longer timeouts and user agent and are set on the request itself.
        HttpParams params = request.getParams();
        // 60000 ms to connect and 90000 ms to read, instead of the 30000 ms client defaults;
        // settings on the request itself take precedence over the client's.
        params.setParameter(
            CoreConnectionPNames.CONNECTION_TIMEOUT,
            HttpModule.OPDS_CONNECTION_TIMEOUT);
        params.setParameter(
            CoreConnectionPNames.SO_TIMEOUT, HttpModule.OPDS_SO_TIMEOUT);
        HttpProtocolParams.setUserAgent(params,
            HttpHelper.userAgent);
        HttpResponse response = null;
        // Only IOException is caught, so the callback gets either a response or the exception; a
        // runtime exception from execute escapes run and the callback is not called.
        IOException exception = null;
        try {
          if (context == null) {
            Logger.d(TAG,
                "Class HttpRequestDD run context==null opds");
            response = httpClient.execute(request);
          } else {
            Logger.d(TAG,
                "Class HttpRequestDD run context!=null opds");
            response = httpClient.execute(request, context);
          }

        } catch (IOException e) {
          exception = e;
          e.printStackTrace();
        }

        try { // 有回调时进行回调
          if (callback != null) {
            Logger.d(TAG,
                "Class HttpRequestDD run callback!=null,  callback.callback()");
            callback.callback(request, response, extra, exception);
          }
        } catch (Exception e) {
          // A failing callback is printed and swallowed so the cleanup in finally still runs.
          e.printStackTrace();
        } finally {
          // The request is aborted and its body drained as soon as the callback returns, so the
          // callback must read the body before returning; a callback that aborts the request
          // itself skips the draining.
          if (!request.isAborted()) {
            request.abort();
            consumeResponse(response);
          }
        }
      } else {
        // Same flow without credentials or request params, so the client's 30 s defaults and user
        // agent apply.
        HttpResponse response = null;
        IOException exception = null;
        try {
          if (context == null) {
            Logger.d(TAG,
                "Class HttpRequestDD run context==null");
            response = httpClient.execute(request);
          } else {
            Logger.d(TAG,
                "Class HttpRequestDD run context!=null");
            response = httpClient.execute(request, context);
          }

        } catch (IOException e) {
          exception = e;
          e.printStackTrace();
        }

        try { // 有回调时进行回调
          if (callback != null) {
            Logger.d(TAG,
                "Class HttpRequestDD run callback!=null,  callback.callback()");
            callback.callback(request, response, extra, exception);
          }
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          if (!request.isAborted()) {
            request.abort();
            consumeResponse(response);
          }
        }
      }
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    Logger.d(TAG, "onBind return binder");
    // bindAction is static and never set in this class; it logs whatever value other code
    // assigned.
    Logger.d(TAG, "onBind ACTION " + bindAction);
    return binder;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Logger.d(TAG, "HttpAsyncService is destory.");
  }
}
