package app.media;

import com.fanzhou.loader.ProgressMultipartEntity;

import org.apache.http.entity.mime.HttpMultipartMode;

import java.nio.charset.Charset;

/**
 * The upload body of media files that reports the bytes sent: a browser-compatible multipart body
 * in UTF-8.
 */
public class ProgressMultipartEntity2 extends ProgressMultipartEntity {

    public ProgressMultipartEntity2(ProgressListener listener) {
        super(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"), listener);
    }
}
