/*
 * Base WebChromeClient that only holds state shared with subclasses: the pending single-Uri file
 * callback, the camera output path, the page URL and accept type that steer file choosing and
 * title forwarding, and the progress, page and video listeners. Fields are public and set through
 * plain setters, so subclasses read them directly.
 */
package app.web.view;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import app.webview.ViewActionListener;
import app.webview.WebViewCallback;

public class BaseChromeClient extends WebChromeClient {

    public String cameraFilePath;
    /**
     * Non-null while a file request is pending; FileChooserClient refuses new requests until it is
     * cleared.
     */
    public ValueCallback<Uri> filePathCallback;
    public String pageUrl;
    public String acceptType;
    public WebContentBase progressListener;
    public WebViewCallback pageListener;
    public ViewActionListener videoListener;

    public String getCameraFilePath() {
        return cameraFilePath;
    }


    public void setFilePathCallback(ValueCallback<Uri> filePathCallback) {
        this.filePathCallback = filePathCallback;
    }

    public ValueCallback<Uri> getFilePathCallback() {
        return filePathCallback;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public void setAcceptType(String acceptType) {
        this.acceptType = acceptType;
    }

    public void setPageListener(WebViewCallback pageListener) {
        this.pageListener = pageListener;
    }


    public void setProgressListener(WebContentBase progressListener) {
        this.progressListener = progressListener;
    }

    public void setVideoListener(ViewActionListener videoListener) {
        this.videoListener = videoListener;
    }
}
