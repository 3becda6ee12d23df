/* Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served by Maven Central): loaders by data format (acfun = JSON array). */
package master.flame.danmaku.danmaku.loader.android;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.parser.android.JSONSource;

public class DanmakuLoaderFactory {
    public static final String TAG_BILI = "bili";
    public static final String TAG_ACFUN = "acfun";

    /** The acfun loader reads a JSON array; other formats are not available here (null). */
    public static ILoader create(String tag) {
        if (TAG_ACFUN.equalsIgnoreCase(tag)) {
            return new JsonLoader();
        }
        return null;
    }

    static class JsonLoader implements ILoader {
        private JSONSource source;

        @Override
        public IDataSource<?> getDataSource() {
            return source;
        }

        @Override
        public void load(InputStream in) throws IllegalDataException {
            try {
                source = new JSONSource(in);
            } catch (Exception e) {
                throw new IllegalDataException(e);
            }
        }

        @Override
        public void load(String uri) throws IllegalDataException {
            try (InputStream in = new FileInputStream(uri)) {
                load(in);
            } catch (IOException e) {
                throw new IllegalDataException(e);
            }
        }
    }
}
