/*
 * Wraps one path-server request. blockRequest hands the url to pathClient, and the callback sends
 * a response that came with no IOException to onPathResponse and anything else to onError, which
 * gets its code from statusOf. pathClient has to be set before blockRequest is called; the setters
 * return this so they can be chained.
 */
package app.core.activity;

import android.app.Activity;

import com.elnoren.pathserver.AsynPathRequest;
import com.elnoren.pathserver.PathResponse;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Asks the path server for a book's address on the calling thread (blockRequest) and reports the
 * answer: onPathResponse for a usable one, onError with the HTTP status (900 when the server could
 * not be reached) otherwise.
 */
public abstract class DownloadObserver {
    public static final int ERROR_CONNECT = 900;
    /**
     * Matches a number in parentheses at the very start of a message: "(404) Not Found" gives 404,
     * while "timeout", or a message with "(404)" further on, gives no match and so 900.
     */
    private static final Pattern STATUS = Pattern.compile("^\\((\\d+)\\)");

    public Activity activity;
    public AsynPathRequest pathClient;
    public boolean showProgress;

    public abstract void onError(int errorCode, PathResponse rsp);

    public abstract void onPathResponse(String bookProtocol, PathResponse rsp);

    public DownloadObserver setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public DownloadObserver setPathClient(AsynPathRequest pathClient) {
        this.pathClient = pathClient;
        return this;
    }

    public DownloadObserver setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
        return this;
    }

    public void blockRequest(String url) {
        pathClient.blockRequest(url, new AsynPathRequest.PathRequestCallback() {
            @Override
            public void onPathResponse(String path, PathResponse pathResponse, AsynPathRequest request, IOException exception) {
                if (exception == null && pathResponse != null) {
                    // The qualifier is needed because the callback's own onPathResponse hides the
                    // observer's method of that name.
                    DownloadObserver.this.onPathResponse(path, pathResponse);
                } else {
                    onError(statusOf(exception), pathResponse);
                }
            }
        });
    }

    private static int statusOf(IOException exception) {
        if (exception != null && exception.getMessage() != null) {
            Matcher m = STATUS.matcher(exception.getMessage());
            if (m.find()) {
                return Integer.parseInt(m.group(1));
            }
        }
        return ERROR_CONNECT;
    }
}
