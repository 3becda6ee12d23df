/*
 * Opens CreateSubjectActivity with a fixed type extra whenever the page sends non-empty params;
 * the content of params is never read.
 */
package app.protocol.webapp;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.resource.ui.CreateSubjectActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;
import app.net.http2.StringUtils3;

/**
 * 创建专题
 * url:CLIENT_CREATE_SPECIAL
 */
@Protocol(name = "CLIENT_CREATE_SPECIAL")
public class CreateSpecialProtocol extends BaseProtocol {

    public CreateSpecialProtocol(Activity activity, WebClient pageClient) {
        super(activity, pageClient);
    }

    @Override
    public void handle(String params) {
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        openCreateSubject();
    }

    private void openCreateSubject() {
        // If the hosting activity is already finishing, no screen is started on top of it.
        if (activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent(activity, CreateSubjectActivity.class);
        // The type value is passed through unchanged; how it is read is up to
        // CreateSubjectActivity.
        intent.putExtra("type", 30720);
        activity.startActivity(intent);
    }
}
