/*
 * Forwards the raw parameter string, unparsed, as the course JSON of a SourceData with source type
 * 17, and hands it to AttachmentFactory; empty input is ignored and nothing is sent back to the
 * page.
 */
package app.protocol.chat;

import android.app.Activity;

import app.chat.mediapick.BaseProtocol;
import app.forward.AttachmentFactory;
import app.net.http2.StringUtils3;

import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

@Protocol(name = "CLIENT_CHAPTER_TRANSFOR")
public class ChapterTransferProtocol extends BaseProtocol {
    public ChapterTransferProtocol(Activity activity, WebClient mWebView) {
        super(activity, mWebView);
    }

    @Override
    public void execute(String params) {
        if (StringUtils3.isEmpty(params))
            return;

        SourceData sourceData = new SourceData();
        sourceData.setSourceType(17);
        sourceData.setCourseJson(params);
        AttachmentFactory.forward(activity,sourceData);
    }

}
