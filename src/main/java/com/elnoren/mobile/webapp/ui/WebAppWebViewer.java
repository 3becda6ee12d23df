/*
 * Hosts a web app page in a titled WebView and lets that page drive native features. Page script
 * calls postNotification on the injected bridge object; the call hops to the UI thread, is dropped
 * unless the current page's host passes the whitelist check, and is then routed by action name to
 * barcode scanning, speech input, book download, URL opening, login status or file input settings.
 * Results from scanner and speech activities return through onActivityResult and are pushed back
 * into the page as jsBridge.trigger calls under the same action name. URL opening honours a login
 * gate and a load type that picks this view, a new instance of this activity, or an external
 * browser.
 */
package com.elnoren.mobile.webapp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;

import com.elnoren.bookshelf.BookShelf;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.document.Book;
import com.elnoren.mobile.R;
import com.elnoren.mobile.StudyBuildConfig;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.scan.ScanOptions;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.SpeechActivity;
import com.fanzhou.ui.TitledWebViewer;
import com.google.inject.Inject;

import app.qr.QrUtils;
import app.base.popup.PopupManager;
import app.shelf.ShelfDao;
import app.download.BookDownloadManager;
import app.log.Logger;
import app.capture.task.BookUtils;
import app.webview.WebViewCallback;
import app.net.http2.GestureCallback;
import app.net.http2.HttpHelper;
import app.net.http2.RssUtils;
import app.net.http2.StringUtils3;
import app.reader.net.BookFiles;
import app.security.whitelist.host.UserInfoUploader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class WebAppWebViewer extends TitledWebViewer {

    /**
     * Action names a page passes as the notification name; the barcode, speech and login status
     * names are also reused as event names when answering the page.
     */
    public static final String         SPEECH_RECOGNIZER_ACTION = "CLIENT_SPEECH_RECOGNIZER";
    public static final String         BARCODE_SCANNER_ACTION = "CLIENT_BARCODE_SCANNER";
    public static final String         DOWNLOAD_BOOK_ACTION = "CLIENT_DOWNLOAD_BOOK";
    public static final String         CUSTOM_MENU_ACTION = "CLIENT_CUSTOM_MENU";
    public static final String         LOGIN_STATUS_ACTION = "CLIENT_LOGIN_STATUS";
    public static final String         OPEN_URL_ACTION ="CLIENT_OPEN_URL";
    public static final String         FILE_INPUT_TYPE_ACTION = "CLIENT_FILEINPUTTYPE";

    /**
     * Request codes that tie scanner and speech results in onActivityResult back to the action
     * that started them.
     */
    public static final int            REQUEST_CODE_BARCODE = 1;
    public static final int            REQUEST_CODE_SPEECH = 2;
    public static final int            REQUEST_CODE_FILE_CHOOSER = 3;

    public static final String         JS_BRIDGE_PREFIX = "jsbridge://";
    public static final String         NOTIFICATION_READY = "NotificationReady";
	public static final String 		JS_BRIDGE_NAME = "androidjsbridge";
	public static final String			CLIENT_EXIT_WEBAPP_ACTION = "CLIENT_EXIT_WEBAPP";
    public static final String         LOG_TAG = WebAppWebViewer.class.getSimpleName();
	
    /**
     * Store handed to the download manager when a book is added to the shelf.
     */
    @Inject
	public ShelfDao                    shelfDao;
    @Inject
    public SharedPreferences           preferences;

    /**
     * Created and attached in onCreate and detached in onDestroy, so it is null before onCreate
     * runs.
     */
    public BookDownloadManager helper;
    public WebViewerParams     params;

    /**
     * Kept so checkLoginRequired does not stack a second login prompt while one is still showing.
     */
    public Dialog loginDialog;

	public Button                      btnBack;

    public ImageButton				btnWebHome;

    /**
     * 显示提示对话框
     * @param msg 提示内容
     */
    private void showPromptDialog(String msg) {
        // When this activity runs inside a parent activity the dialog is built on the parent,
        // otherwise on itself.
        Activity activity = getParent();
        if(activity == null) {
            activity = this;
        }
        AlertDialog builder = new AlertDialog.Builder(activity).setTitle(R.string.prompt)
                .setMessage(msg)
                .setPositiveButton(R.string.goto_bookshelf, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openBookShelf();
                    }
                })
                .setNegativeButton(R.string.i_know, null).create();
        builder.show();
        PopupManager.getInstance().addDialog(builder);
    }
    /**
     * Carries one page notification from the bridge thread to the UI thread.
     */
    public class DealNotificationRunnable implements Runnable {
    	public String name;
    	public String value;
    	
    	public DealNotificationRunnable(String name, String value) {
    		this.name = name;
    		this.value = value;
    	}
    	
		@Override
		public void run() {
            // A finishing activity ignores late notifications instead of opening dialogs or
            // activities.
            if(isFinishing()) {
                return;
            }
            // Only a page on one of the app's own sites may use the client actions.
            String host = Uri.parse(String.valueOf(webClient.getWebView().getUrl())).getHost();
            if(host == null || !UserInfoUploader.getInstance(WebAppWebViewer.this).isTrusted(host)) {
                return;
            }

			handleClientAction(name, value);
		}
    }
	
	/**
	 * Registered under JS_BRIDGE_NAME in initWebClient; WebView calls annotated methods on a
	 * background thread, which is why the work is posted with runOnUiThread.
	 */
	public class JsInterfaceBridge {
		@JavascriptInterface
		public void postNotification(String name, String value) {
			runOnUiThread(new DealNotificationRunnable(name, value));
		}
	}

	public class WebAppClientCallback extends WebViewCallback {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
		}
		
		@Override
		public boolean onOverridUrlLoading(WebView view, String url) {
			// Bridge URLs are consumed and never loaded; only the ready signal gets a reply,
			// telling the page script it runs on android.
			if (url.startsWith(JS_BRIDGE_PREFIX)) {
				if (url.contains(NOTIFICATION_READY)) {
					view.loadUrl("javascript:jsBridge.setDevice('android')");
				}

				return true;
			}
			
			// Every branch returns true, so the WebView never does its own loading: tel links open
			// the dialer, web-like schemes load in this same view, and everything else goes to an
			// external app, with a missing handler only logged.
			if (url.startsWith("tel:")) {
				dialPhone(url.substring("tel:".length()));
			} else if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("file:") || url.startsWith("about:")) {
				view.loadUrl(url);
			} else {
				// mailto and other non-web links are opened by the matching app
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}

			return true;
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// The tool bar is shown on a load error even if useClientTool hid it, so the user
			// still has controls on a failed page.
			toolView.setVisibility(View.VISIBLE);
			
			Logger.debugFormat("received error errorCode=%d, decripiton=%s, failingUrl=%s", errorCode, description, failingUrl);
		}

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Debug builds continue past certificate errors; other builds cancel the load.
            if(StudyBuildConfig.DEBUG) {
                handler.proceed();
            } else {
                handler.cancel();
            }

        }
	}

	//获取网络图片

	public Bitmap bitmap;
	/**
	 * Set to true after a load attempt whether or not it succeeded, so a reader can tell finished
	 * from pending; bitmap stays null on failure or when the data cannot be decoded.
	 */
	public boolean bitmapLoaded = false;

	/**
	 * 异步下载图片
	 * @param url 图片路径
	 */
	private void downloadBitmapAsync(String url) {
		GetBitmapThrad bitmapThrad = new GetBitmapThrad(url);
		bitmapThrad.start();
	}

	public class GetBitmapThrad extends Thread {
		public String url;

		public GetBitmapThrad(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			InputStream in = null;
			try {
				in = new URL(url).openStream();
				// Runs on the background thread, so bitmap and bitmapLoaded are written off the UI
				// thread.
				bitmap = BitmapFactory.decodeStream(in);
				bitmapLoaded = true;
			} catch (MalformedURLException e) {
				bitmapLoaded = true;
				e.printStackTrace();
			} catch (IOException e) {
				bitmapLoaded = true;
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	// 打开书架
	private void openBookShelf() {
		Intent intent = new Intent(this, BookShelf.class);
		// CLEAR_TOP reuses an existing shelf activity in the task and closes the activities above
		// it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * 拨打电话
	 * @param phone 电话
	 */
	private void dialPhone(String phone) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	private void triggerJsEvent(final String jsFuncName, final String message) {
        // The event name is placed in single quotes and message is inserted as raw script, so
        // message must already be a valid JavaScript expression such as a JSON object.
        evaluateJs(String.format("jsBridge.trigger('%s', %s)", jsFuncName, message));
	}

	private void triggerJsMessage(final String jsEventName, final String keyName, final String value) {
		// Both key and value are JSON-quoted, so the value arrives as a string: key "status" and
		// value 1 give {"status":"1"}, triggered as jsBridge.trigger('CLIENT_LOGIN_STATUS',
		// {"status":"1"}).
		String message = String.format("{%s:%s}", JSONObject.quote(keyName), JSONObject.quote(String.valueOf(value)));
		triggerJsEvent(jsEventName, message);
	}

	private void showAddedToBookshelfDialog(int resId) {
        Activity activity;
        if((activity = getParent()) == null) {
            activity = this;
        }

        AlertDialog builder = new AlertDialog.Builder(activity)
            .setTitle(R.string.prompt).setMessage(resId)
            .setPositiveButton(R.string.goto_bookshelf, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openBookShelf();
                }
            })
            .setNegativeButton(R.string.i_know, null).create();
        builder.show();
        PopupManager.getInstance().addDialog(builder);
    }

	@Override
	public void initContentView() {
		setContentView(R.layout.titled_webview_gccx);
	}

	@Override
	public void initGestureDetector() {
		gestureDetector = new GestureDetector(this, new GestureCallback(this));
	}

	@Override
	public void initWebClient() {
		// The bridge must be added before pages that call it load, since the object is looked up
		// under androidjsbridge.
		webClient.getWebView().addJavascriptInterface(new JsInterfaceBridge(), JS_BRIDGE_NAME);
		webClient.setWebViewCallback(new WebAppClientCallback());
	}

	/**
	 * 判断是否登陆
	 * @return true：已登陆，false：未登陆
	 */
	public boolean checkLoginRequired() {
		// Returns true at once for a non-guest; a guest gets a prompt whose confirm button starts
		// login, and false is returned, so the caller's action is dropped rather than resumed
		// after login.
		if (AccountManager.getInstance().isGuest()) {
			if (loginDialog == null || !loginDialog.isShowing()) {
				loginDialog = new CustomerDialog(this).setMessageRes(R.string.please_login_msg)
						  .setConfirmButton(R.string.yes, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								AccountManager.getInstance().login();
							}
						}).setCancelButton(R.string.no, null);

				loginDialog.show();
                PopupManager.getInstance().addDialog(loginDialog);
            }

			return false;
		}

		return true;
	}

	public void loadParamsJson(final String json) {
		if (TextUtils.isEmpty(json)) {
			return;
		}
		
		WebViewerParams params = BookUtils.parseWebViewerParams(json);
		if (params == null) {
			return;
		}
		
		// Only checkLogin equal to 1 gates on login; any other value opens the target directly.
		if (params.getCheckLogin() == 1) {
			if (checkLoginRequired()) {
				openParams(params);
			}
		} else {
			openParams(params);
		}
	}
	
	public void loadWebUrl(final String url) {
		loadUrl(url);
	}
	
	public void openWebApp(final String url, final String title) {
        // getClass starts a new instance of whatever subclass is running; a non-empty title sets
        // useClientTool to 1, which injectViews reads to show the tool bar, while an empty title
        // gives 0 and hides it.
        Intent intent = new Intent(this, getClass());
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("useClientTool", TextUtils.isEmpty(title) ? 0 : 1);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_out);
	}
	
	public void openInBrowser(final String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_out);		
	}
	
	public boolean addBookToShelf(String json) {
		// Returns false when the JSON does not parse to a book or has no bookProtocol; true means
		// the download, cover task and log were all started.
		Book book = BookUtils.parseBook(json);
		if (book == null) {
			return false;
		}
		
		// Books added from the web app are marked with source 4, and any book type other than 0
		// downloads from the protocol URL as its pdz address.
		book.book_source = 4;
		if (book.getBookType() != 0) {
			book.pdzUrl = book.bookProtocol;
		}
		
		if (book != null && !TextUtils.isEmpty(book.bookProtocol)) {
			helper.download(book,  shelfDao, null);
            // The cover task is keyed by the book's ssid and writes to the path that BookFiles
            // derives for that book.
            helper.startBookTask(this, String.valueOf(book.ssid), book.cover, BookFiles.coverFile(book).getAbsolutePath());
            RssUtils.sendLog(this, HttpHelper.toQueryString(book.toNameValuePairs()));
            return true;
		} else {
			return false;
		}
	}
	
	public void openParams(final WebViewerParams params) {
		// An empty URL does nothing; load type 0 loads in this view, 1 opens a new activity, 2
		// hands off to the browser, and any other value is ignored.
		if (TextUtils.isEmpty(params.getUrl())) {
			return;
		}
		
		if (params.getLoadType() == 0) { // webview
			loadWebUrl(params.getUrl());
		} else if (params.getLoadType() == 1) { // new webview
			openWebApp(params.getUrl(), params.getTitle());
		} else if (params.getLoadType() == 2) { // browser
			openInBrowser(params.getUrl());
		}
	}

    public void showCustomMenu(String params) {
    }
	
	public void initListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
    @Override
    public void injectViews() {
        // The base views are bound first; btnBack and toolView are used right after.
        super.injectViews();

        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setVisibility(View.VISIBLE);

        // A missing extra counts as 0, so the tool bar is hidden unless the opener asked for it.
        int useClientTool = getIntent().getIntExtra("useClientTool", 0);
        if (useClientTool == 0) {
        	toolView.setVisibility(View.GONE);
        } else {
        	toolView.setVisibility(View.VISIBLE);
        }

        //是否显示主页按钮
        boolean isShowWebHomeBtn = getIntent().getBooleanExtra("isShowWebHomeBtn", false);
        // The home button is only looked up and wired when the intent asks for it, so btnWebHome
        // stays null otherwise.
        if(isShowWebHomeBtn){
            btnWebHome = (ImageButton) findViewById(R.id.ibtnWebHome);
            btnWebHome.setVisibility(View.VISIBLE);
            btnWebHome.setImageResource(R.drawable.ibtn_web_home);
            btnWebHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webClient.goHome();
                }
            });
        }


        initListener();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the closing animation replaces the default exit transition.
        overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
    }

    private void triggerJsEvent(final String eventName, final JSONObject params) {
        triggerJsEvent(eventName, params.toString());
    }

    public void startBarcodeScan() {
        // Auto finish asks the scanner to close after one result, which comes back under
        // REQUEST_CODE_BARCODE.
        final ScanOptions scanOptions = new ScanOptions.Builder().setAutoFinish(true).build();
        QrUtils.startScanWithOptions(this, REQUEST_CODE_BARCODE, scanOptions);
    }

    public void startSpeechRecognition() {
        Intent intent = new Intent(this, SpeechActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SPEECH);
    }

    public void handleClientAction(final String cmd, String msg) {
        // Unknown command names fall through every branch and are ignored.
        if (cmd.equals(BARCODE_SCANNER_ACTION)) {
            startBarcodeScan();
        } else if (cmd.equals(SPEECH_RECOGNIZER_ACTION)) {
            startSpeechRecognition();
        } else if (cmd.equals(CLIENT_EXIT_WEBAPP_ACTION)) {
            finish();
        } else if (cmd.equals(OPEN_URL_ACTION)) {
            loadParamsJson(msg);
        } else if (cmd.equals(DOWNLOAD_BOOK_ACTION)) {
            try {
                if (!StringUtils3.isEmpty(msg)) {
                    // The message is parsed before anything is added, so malformed JSON is caught
                    // and logged with no book queued; a missing tipMessage reads as empty and
                    // selects the default added dialog.
                    JSONObject msgJson = new JSONObject(msg);
                    String tipMsg = msgJson.optString("tipMessage");
                    if (addBookToShelf(msg)) {
                        if (StringUtils3.isEmpty(tipMsg))
                            showAddedToBookshelfDialog(R.string.already_add_to_bookshelf);
                        else {
                            showPromptDialog(tipMsg);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (cmd.equals(CUSTOM_MENU_ACTION)) {
            showCustomMenu(msg);
        } else if(LOGIN_STATUS_ACTION.equals(cmd)){
            // Answers the page right away with status 1 when logged in and 0 otherwise.
            triggerJsMessage(LOGIN_STATUS_ACTION,"status", (AccountManager.getInstance().isLoggedIn() ? 1 : 0) + "");
        } else if(FILE_INPUT_TYPE_ACTION.equals(cmd)) {
            try {
                // Expects an object with a type field; a missing field passes an empty string to
                // the web client.
                JSONObject jsonObj = new JSONObject(msg);
                String type = jsonObj.optString("type");
                webClient.setFileInputType(type);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // file chooser result
        if (requestCode == 12) {
            @SuppressWarnings("unchecked")
            ValueCallback<Uri> callback = webClient.getUploadCallback();
            if (callback == null)
                return;

            Uri path = null;
            // A picked item comes back as the intent's data; an OK result with no intent at all is
            // taken to mean the camera wrote to the web client's camera file path.
            if (data != null && resultCode == Activity.RESULT_OK) {
                path = data.getData();
            }
            if (path == null && data == null && resultCode == Activity.RESULT_OK) {
                // A null camera path becomes an empty path, which does not exist, so path stays
                // null; an existing file is announced to the media scanner so it shows up in
                // galleries.
                File fileJpg = new File(webClient.getCameraFilePath() != null ? webClient.getCameraFilePath() : "");
                if (fileJpg != null && fileJpg.exists()) {
                    path = Uri.fromFile(fileJpg);
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, path));
                }
            }
            Logger.debug(LOG_TAG, "path:" + webClient.getCameraFilePath() + ", " + path);
            // Null is delivered on cancel too, telling the WebView the chooser closed with nothing
            // chosen; the callback is then cleared so it is used only once.
            callback.onReceiveValue(path);
            webClient.setUploadCallback((ValueCallback<Uri>) null);
        }


        if (requestCode == REQUEST_CODE_BARCODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Scanner text is read from the SCAN_RESULT extra and speech text from the result
                // extra; canceled results send nothing to the page.
                sendClientMessage(BARCODE_SCANNER_ACTION, data.getStringExtra("SCAN_RESULT"));
            }
        } else if (requestCode == REQUEST_CODE_SPEECH) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                sendClientMessage(SPEECH_RECOGNIZER_ACTION, data.getStringExtra("result"));
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The download manager exists before openParams runs, since an opening page may already
        // ask to download a book.
        helper = new BookDownloadManager();
        helper.attach(this);

        // Parameters passed at launch are opened immediately and their title replaces the
        // displayed title.
        WebViewerParams params = getIntent().getParcelableExtra("webViewerParams");
        if (params != null) {
            openParams(params);
            // 保存标题
            title = params.getTitle();
            tvTitle.setText(title);
        }
    }

    @Override
    public void onDestroy() {
        // Detached before super.onDestroy so no download callbacks reach the activity after
        // teardown.
        helper.detach();

        super.onDestroy();
    }

    private void sendClientMessage(final String cmd, final String message) {
        String eventName = cmd;
        String keyName = "message";
        String eventMessage = message;

        // Wraps the result under key message, so a scan result of abc reaches the page as
        // jsBridge.trigger('CLIENT_BARCODE_SCANNER', {"message":"abc"}).
        triggerJsMessage(eventName, keyName, eventMessage);
    }
}
