/*
 * Intercepts text committed through the wrapped input connection. When the text matches
 * EMOTICON_PATTERN, the captured URL is turned into a file that goes to downloadObserver, and the
 * text is not inserted. A file already at the cache path is reported at once with result 1.
 * Otherwise a download starts: the observer first gets RESULT_LOADING, then each value from the
 * download LiveData, observed under lifecycleOwner. The text passes to the parent unchanged when
 * no observer is set, nothing matches, the URL has the excluded prefix, or the download call
 * returns null.
 */
package chat.message;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.inputmethod.InputConnection;

import com.fanzhou.to.TData;

import app.net.http2.FileUtils2;
import app.common.storage.PathUtils;

import java.io.File;

public class EmoticonInputConnection extends DeleteInterceptInputConnection {
    /**
     * Result code sent to downloadObserver before a download begins; a cache hit is reported with
     * 1 instead.
     */
    public static final int RESULT_LOADING = -5;
    /**
     * The ^ and $ anchors mean the whole committed text must match, and group 1 captures the
     * bracketed URL, which must start with http.
     */
    public static final java.util.regex.Pattern EMOTICON_PATTERN =
            java.util.regex.Pattern.compile("^点击\\[(http.+)\\]查看表情$");

    /**
     * While this is null, commitText does no matching and behaves exactly like the parent.
     */
    @Nullable
    public android.arch.lifecycle.Observer<TData<File>> downloadObserver;
    public LifecycleOwner lifecycleOwner;

    public EmoticonInputConnection(InputConnection target, boolean mutable, LifecycleOwner lifecycleOwner) {
        super(target, mutable);
        this.lifecycleOwner = lifecycleOwner;
    }

    public static android.arch.lifecycle.Observer<TData<File>> getDownloadObserver(EmoticonInputConnection connection) {
        return connection.downloadObserver;
    }

    public void setDownloadObserver(android.arch.lifecycle.Observer<TData<File>> downloadObserver) {
        this.downloadObserver = downloadObserver;
    }

    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
        if (downloadObserver == null || text == null) {
            return super.commitText(text, newCursorPosition);
        }

        java.util.regex.Matcher m = EMOTICON_PATTERN.matcher(text);
        if (!m.find()) return super.commitText(text, newCursorPosition);

        String url = m.group(1);
        // URLs with this prefix are committed as plain text and never downloaded.
        if (url.startsWith("http://pinyin.cn/")) {
            return super.commitText(text, newCursorPosition);
        } else {
            String path = PathUtils.getCachePath(url);
            File df = new File(path);
            if (df.isFile()) {
                TData<File> data = new TData<>();
                data.setResult(1);
                data.setData(df);

                downloadObserver.onChanged(data);
                // Returning false leaves the matched text uninserted, because the observer has
                // already received the file.
                return false;
            } else {
                LiveData<TData<File>> live = FileUtils2.download(url, path, 10000L);
                if (live == null) {
                    // A null LiveData means no download was started, so the text is inserted as
                    // usual.
                    return super.commitText(text, newCursorPosition);
                } else {
                    TData<File> data = new TData<>();
                    data.setResult(RESULT_LOADING);
                    downloadObserver.onChanged(data);

                    // Because the observation is tied to lifecycleOwner, values stop arriving once
                    // that owner is destroyed.
                    live.observe(lifecycleOwner, new android.arch.lifecycle.Observer<TData<File>>() {
                        @Override
                        public void onChanged(@Nullable TData<File> file) {
                            // Reads the field at callback time, so it calls whatever observer is
                            // set now; if the field has since been set to null, nothing is notified.
                            android.arch.lifecycle.Observer<TData<File>> current =
                                    getDownloadObserver(EmoticonInputConnection.this);
                            if (current != null) {
                                current.onChanged(file);
                            }

                            // fall back to committing the raw text if the download produced no file
                            if (file == null || file.getData() == null || !file.getData().isFile()) {
                                EmoticonInputConnection.super.commitText(text, newCursorPosition);
                            }
                        }
                    });
                    // The text stays uncommitted while the download is pending; the callback above
                    // commits it later only if no file arrives.
                    return false;
                }
            }
        }
    }

    @Override
    public boolean performPrivateCommand(String action, Bundle data) {
        return super.performPrivateCommand(action, data);
    }
}
