/*
 * Opens an attachment described by the JSON params. execute hands the string to openAttachment,
 * which parses it with Gson into an Attachment and sends it either to the floating audio player or
 * to the general attachment opener.
 */
package app.note.protocol;

import android.app.Activity;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.audioplayer.AudioPlayerFloatWindow;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.net.http2.StringUtils3;
import json.gson.GsonProvider;
import app.attachment.AttachmentOpener;
import app.chat.mediapick.BaseProtocol;

@Protocol(name = "CLIENT_OPEN_ATTACHMENT")
public class OpenAttachmentProtocol extends BaseProtocol {
    public OpenAttachmentProtocol(Activity activity, WebClient jsBridge) {
        super(activity, jsBridge);
    }

    private void openAttachment(String params) {
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        Attachment attachment = GsonProvider.fromJson(params, Attachment.class);
        if (attachment != null) {
            // Attachment type 26 plays in the floating audio player window with its normal theme;
            // every other type goes to AttachmentOpener.
            if (attachment.getAttachmentType() == 26) {
                AttachmentOpener.playVoice(attachment, AudioPlayerFloatWindow.Theme.NORMAL);
            } else {
                AttachmentOpener.openAttachment(activity, attachment);
            }
        }
    }

    @Override
    public void execute(String params) {
        openAttachment(params);
    }
}
