package com.elnoren.misavio.aphone.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import app.log.Logger;
import app.web.view.ReportingWebViewClient;

public class BaseWebView extends WebView {
    
    public BaseWebView(Context context) {
        super(context);
        initSettings();
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSettings();
    }

	@SuppressLint("SetJavaScriptEnabled")
	private void initSettings(){
		WebSettings webSettings =getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setSavePassword(false);

		setWebViewClient(new ReportingWebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation is reloaded in this same view through the overridden loadUrl
				// below, so links without a scheme get the same prefix.
				view.loadUrl(url);
				return true;
			}
		});


		setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				Logger.debug("MyWebView", "url:"+url +"\nmessage:"+message);
				// The toast is extra; calling super keeps the default alert behaviour.
				Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
				return super.onJsAlert(view, url, message, result);
			}
			
			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, JsResult result) {
				Logger.debug("MyWebView: onJsConfirm","url:"+url +"\nmessage:"+message);
				return super.onJsConfirm(view, url, message, result);
			}
			
			@Override
			public boolean onJsPrompt(WebView view, String url,
					String message, String defaultValue,
					JsPromptResult result) {
				Logger.debug("MyWebView: onJsPrompt","url:"+url +"\nmessage:"+message);
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}
		});
	}

	@Override
	public void loadUrl(String url) {
		if(url!=null&&!url.matches("(?s)[a-zA-Z][a-zA-Z0-9+.-]*:(?!\\d).*"))url="http://"+url;
		super.loadUrl(url);
	}

}
