/*
 * Handles a web page's CLIENT_VIDEO_PLAYER_EXTEND call by parsing its JSON parameter and opening a
 * video screen. invoke hands the raw string to dispatch, which reads the "type" field. Type 1
 * opens the web video player with the whole JSON passed as "videoListString". Type 2 parses the
 * JSON as an attachment and opens the attachment video screen. Other types, and parse failures,
 * only print a stack trace.
 */
package app.bridge.media;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.player.attachment.AttachmentVideoActivity;
import com.elnoren.mobile.player.web.WebVideoPlayerExtendActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;
import app.player.media.attachment.AttachmentParser;

import org.json.JSONObject;

@Protocol(name = "CLIENT_VIDEO_PLAYER_EXTEND")
public class VideoPlayerExtendAction extends BaseProtocol {

    public VideoPlayerExtendAction(Activity activity, WebClient client) {
        super(activity, client);
    }

    /**
     * Does nothing when parsing returns null or the attachment has no video part.
     */
    private void openAttachmentVideo(String json) {
        Attachment originAtt = AttachmentParser.parseAttachment(json);
        if (originAtt != null && originAtt.getAtt_video() != null) {
            Intent intent = new Intent(hostActivity, AttachmentVideoActivity.class);
            intent.putExtra("videoAttachment", originAtt);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void invoke(String param) {
        dispatch(param);
    }

    public void dispatch(String param) {
        try {
            JSONObject json = new JSONObject(param);
            // optInt returns 0 when "type" is missing or not numeric, so such calls match neither
            // branch.
            int type = json.optInt("type");
            if (type == 1) {
                Intent intent = new Intent(getActivity(), WebVideoPlayerExtendActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("videoListString", param);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            } else if (type == 2) {
                openAttachmentVideo(param);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
