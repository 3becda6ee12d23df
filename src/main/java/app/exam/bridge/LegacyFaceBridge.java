/*
 * Answers the CLIENT_FACE_REC call only with a toast that shows a deprecation message from
 * resources. The JSON is ignored, and nothing is sent back to the page.
 */
package app.exam.bridge;

import android.app.Activity;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.widget.ToastUtils2;
import app.chat.mediapick.BaseProtocol;

/**
 * 人脸识别 接口拦截桥接
 * Deprecated: 已不再使用，方法不再执行功能
 */
@Protocol(name = "CLIENT_FACE_REC")
@Deprecated
public class LegacyFaceBridge extends BaseProtocol {

    public LegacyFaceBridge(Activity activity, WebClient webView) {
        super(activity, webView);
    }

    @Override
    public void execute(String json) {
        ToastUtils2.showToast(this.activity,
                this.activity.getResources().getString(R.string.string_deprecated_js_executor));
    }
}
