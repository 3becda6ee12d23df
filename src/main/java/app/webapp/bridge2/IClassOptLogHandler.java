/*
 * Passes the raw request body to ClassLogSync to be saved locally as an operation log; any
 * exception is only logged, and the page gets no reply.
 */
package app.webapp.bridge2;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;
import app.iclass.sync.ClassLogSync;

/**
 * 保存本地log
 */
@Protocol(name = "CLIENT_ICLASS_OPT_LOG")
public class IClassOptLogHandler extends BaseProtocol {
    public IClassOptLogHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * 保存操作日志
     */
    private void sendLog(String body) {
        try {
            // The body goes in unparsed and unchecked, so an empty or null body is handed on as
            // is.
            ClassLogSync.getInstance().saveLog(activity, body);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void execute(String jsonStr) {
        sendLog(jsonStr);
    }
}
