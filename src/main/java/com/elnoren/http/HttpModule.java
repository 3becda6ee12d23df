/*
 * Builds one shared Apache HttpClient and one shared thread pool when Guice calls configure, keeps
 * them in static fields, and binds them so injected classes receive the same instances. The client
 * uses a thread-safe connection manager, so many pool or worker threads can run requests on it at
 * once. onTerminate shuts both down and can be called at any time, because it skips whatever
 * configure has not yet created.
 */
package com.elnoren.http;

import com.google.inject.AbstractModule;

import app.base.HttpProcessorImpl;
import app.common.base.util.PriorityRunnable;
import app.misavio.AppConstants;
import http.async.provider.HttpAsyncClientProvider;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpModule extends AbstractModule {
	
	/**
	 * All values are milliseconds: 30 s by default, and 60 s to connect with 90 s to read for the
	 * OPDS pair, which AbstractHttpAsyncService sets per request when a Book is attached.
	 */
	public static final int DEFAULT_SO_TIMEOUT = 30000;
	public static final int DEFAULT_CONNECTION_TIMEOUT = 30000;
	public static final int OPDS_CONNECTION_TIMEOUT = 60000;
	public static final int OPDS_SO_TIMEOUT = 90000;
	/**
	 * Static so onTerminate can reach them without injection; both are null until configure runs
	 * and are replaced on each run.
	 */
	public static HttpClient httpClient;
	public static ExecutorService executorService;
	
	public HttpModule() {
		
	}

  /**
   * 程序退出的时候，回收HTTP相关的资源
   * */
  public static void onTerminate() {
    if (executorService != null) {
      // Stops new tasks from being accepted but lets running ones finish; it does not interrupt
      // them.
      executorService.shutdown();
    }
    if (httpClient != null) {
      // Closes the pooled connections held by the thread-safe manager.
      httpClient.getConnectionManager().shutdown();
    }
  }

	@Override
	public void configure() {
		
		//Initialize HttpClient
		HttpParams params = new BasicHttpParams();
		
		//connection limits
		ConnManagerParams.setMaxTotalConnections(params, 64);
		// At most 64 open connections in total and 32 per route (scheme, host and port), so two
		// servers can each use their full share at the same time.
		ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(32));

		//set httpclient protocol parameters
		HttpClientParams.setCookiePolicy(params, CookiePolicy.BROWSER_COMPATIBILITY);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		// Default user agent for every request; Book requests in the async service replace it on
		// the request's own params.
		HttpProtocolParams.setUserAgent(params, AppConstants.clientVersion);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		
		//set connection configurable	
		HttpConnectionParams.setConnectionTimeout(params, DEFAULT_CONNECTION_TIMEOUT);
		HttpConnectionParams.setLinger(params, 8000);
		HttpConnectionParams.setSoTimeout(params, DEFAULT_SO_TIMEOUT);
		
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// The ports given here are used when a URL names no port.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		// The same params object gives the connection manager its limits and the client its
		// timeouts and protocol settings.
		httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry), params);
		
		// Shared thread pool
		executorService = new ThreadPoolExecutor(0, 256,  
                300000L, TimeUnit.MILLISECONDS,  
                new SynchronousQueue<Runnable>(),  
                new ThreadFactory() {  
          
                        @Override  
                        public Thread newThread(Runnable r) {  
                                Thread thread = new Thread(new ThreadGroup("ssreader-thread-pool"), r);  
                                // A PriorityRunnable decides its own daemon flag and priority; any
                                // other runnable gets a daemon thread at normal priority.
                                if(r instanceof PriorityRunnable){  
                                        PriorityRunnable pr = (PriorityRunnable)r;  
                                        thread.setDaemon(pr.isDaemon());  
                                        thread.setPriority(pr.getPriority());  
                                }else{  
                                        thread.setDaemon(true);  
                                        thread.setPriority(Thread.NORM_PRIORITY);  
                                }  
                                return thread;  
                        }
        
		});
		
		//Bind Global Instance
		bind(ExecutorService.class).toInstance(executorService);
		// One instance under both types, so code injecting either Executor or ExecutorService
		// shares the same pool.
		bind(Executor.class).toInstance(executorService);
		// Untargeted bindings: Guice constructs these classes itself.
		bind(HttpAsyncClientProvider.class);
		bind(HttpClient.class).toInstance(httpClient);
		bind(HttpProcessorImpl.class);
	}
}
