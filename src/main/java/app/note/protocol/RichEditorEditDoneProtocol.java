/*
 * Ends an editor screen when the web page signals it. The params string goes back to the opener
 * unchanged as the "Vaule" extra with RESULT_OK, and the host activity finishes.
 */
package app.note.protocol;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;

/**
 * 编辑器完成编辑
 */
@Protocol(name = "CLIENT_RICHEIDTOR_EDIT_DONE")
public class RichEditorEditDoneProtocol extends BaseProtocol {

    public RichEditorEditDoneProtocol(Activity activity, WebClient jsBridge) {
        super(activity, jsBridge);
    }

    @Override
    public void execute(String url) {
        Intent result = new Intent();
        result.putExtra("Vaule", url);
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }
}
