/*
 * Advertises PNG, GIF and JPEG content to the keyboard by wrapping the input connection. When the
 * keyboard commits such content, the wrapper copies it into the cache directory and reports a
 * TData to the observer given to setImageInputObserver. That TData holds result 1 with the file,
 * or result 0 with the exception's message. Without an observer, the content is declined.
 */
package com.elnoren.mobile.chat.widget;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.net.Uri;
import android.support.v13.view.inputmethod.EditorInfoCompat;
import android.support.v13.view.inputmethod.InputConnectionCompat;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.fanzhou.to.TData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The text field of the chat footer. A picture that the keyboard inserts (a sticker, a GIF) is
 * copied to a file and handed to the image observer, to be sent as a picture message.
 */
public class ChatFooterEditText extends AppCompatEditText {
    private Observer<TData<File>> imageInputObserver;

    public ChatFooterEditText(Context context) {
        super(context);
    }

    public ChatFooterEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageInputObserver(Observer<TData<File>> observer) {
        imageInputObserver = observer;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // A null connection means the view takes no input, so no content types are advertised.
        if (connection == null) {
            return null;
        }
        EditorInfoCompat.setContentMimeTypes(outAttrs, new String[]{"image/png", "image/gif", "image/jpeg"});
        return InputConnectionCompat.createWrapper(connection, outAttrs, (info, flags, opts) -> {
            if (imageInputObserver == null) {
                // Returning false tells the keyboard that the content was not taken.
                return false;
            }
            try {
                // The read grant is requested before the URI is opened; releasePermission in
                // finally drops it whether or not the copy succeeded.
                if ((flags & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
                    info.requestPermission();
                }
                // Only the first MIME type of the content's description is used to pick the file
                // suffix.
                File file = copy(info.getContentUri(), info.getDescription().getMimeType(0));
                TData<File> data = new TData<>();
                data.setResult(1);
                data.setData(file);
                imageInputObserver.onChanged(data);
                return true;
            } catch (Exception e) {
                TData<File> data = new TData<>();
                data.setResult(0);
                data.setErrorMsg(e.getMessage());
                imageInputObserver.onChanged(data);
                return false;
            } finally {
                info.releasePermission();
            }
        });
    }

    private File copy(Uri uri, String mimeType) throws Exception {
        // The suffix is picked by how the MIME type ends: "image/gif" gives .gif, "image/png"
        // gives .png, and anything else, such as "image/jpeg", gives .jpg.
        String suffix = mimeType.endsWith("gif") ? ".gif" : mimeType.endsWith("png") ? ".png" : ".jpg";
        // A new file in the app's cache directory, named after the current time in milliseconds.
        File file = new File(getContext().getCacheDir(), "input_" + System.currentTimeMillis() + suffix);
        try (InputStream in = getContext().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            // If the resolver returns no stream, the loop never runs and an empty file is
            // returned.
            while (in != null && (n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        return file;
    }
}
