/* Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served by Maven Central): danmaku data given as a JSON array. */
package master.flame.danmaku.danmaku.parser.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;

import master.flame.danmaku.danmaku.parser.IDataSource;

public class JSONSource implements IDataSource<JSONArray> {
    private JSONArray array;

    public JSONSource(String json) throws JSONException {
        array = new JSONArray(json);
    }

    public JSONSource(InputStream in) throws JSONException, IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        array = new JSONArray(out.toString("UTF-8"));
    }

    @Override
    public JSONArray data() {
        return array;
    }

    @Override
    public void release() {
        array = null;
    }
}
