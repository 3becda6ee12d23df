/*
 * Plays an audio list sent by the web page as JSON, first asking for confirmation when the device
 * is on a mobile network. onCall stores the JSON in pendingJson, and checkNetworkAndPlay either
 * shows a confirm dialog or goes straight to playAudioList, which hands the parsed list to the
 * SubjectAudioController singleton and flags the audio panel as playing. When a result comes back
 * with requestCodePlayer, the last stored JSON is replayed through the same network check, so
 * onCall must have run before for anything to play.
 */
package app.bridge.media;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.subject.audioplayer.AudioList;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.capture.task.AudioPanel;
import app.chat.mediapick.BaseProtocol;
import app.net.http2.StringUtils3;
import app.util2.CommonUtils2;
import json.JsonParser;
import subject.audio.SubjectAudioController;

import java.util.ArrayList;

@Protocol(name = "CLIENT_AUDIO_PLAYER")
public class AudioPlayerHandler extends BaseProtocol {
    public static final int requestCodePlayer = 40976;
    /**
     * Set before the empty check in onCall, so an empty payload still replaces the earlier one and
     * a later activity result then plays nothing.
     */
    public String pendingJson;

    public AudioPlayerHandler(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void onCall(String json) {
        this.pendingJson = json;
        if (StringUtils3.isEmpty(json)) {
            return;
        }
        checkNetworkAndPlay(json);
    }

    private void checkNetworkAndPlay(String json) {
        if (StringUtils3.isEmpty(json)) {
            return;
        }
        // Parsed here only to reject input that does not yield an AudioList before any dialog is
        // shown; playAudioList parses the string again.
        AudioList audioList = JsonParser.getInstance().fromJson(json, AudioList.class);
        if (audioList == null) {
            return;
        }
        if(audioList.getList() == null){
            audioList.setList(new ArrayList<>());
        }
        if (CommonUtils2.isMobileNetwork(getActivity())) {
            CustomerDialog dialog = new CustomerDialog(getActivity());
            dialog.setTitle(activity.getString(R.string.comment_reminder));
            dialog.setMessageText(activity.getString(R.string.network_not_wifi_hint));
            // Not cancelable, so the dialog ends only through one of its two buttons.
            dialog.setCancelable(false);
            dialog.setCancelButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Cancel plays nothing and instead broadcasts status 3 through the controller.
                    SubjectAudioController.getInstance()
                            .broadcastPlayStatus(getActivity(), 3);
                }
            });
            dialog.setConfirmButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    playAudioList(json);
                }
            });
            dialog.show();
        } else {
            playAudioList(json);
        }
    }

    private void playAudioList(String json) {
        // Works on the JSON string captured when the dialog was built, not on pendingJson at click
        // time, and a missing list becomes an empty one before play.
        AudioList audioList = JsonParser.getInstance().fromJson(json, AudioList.class);
        if(audioList.getList() == null){
            audioList.setList(new ArrayList<>());
        }
        SubjectAudioController.getInstance().play(activity, audioList);
        // callback comes from BaseProtocol and may be unset, hence the null check.
        AudioPanel panel = this.callback;
        if(panel != null){
            panel.setAudioPlaying(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes get only the base handling.
        if(requestCode == requestCodePlayer){
            checkNetworkAndPlay(pendingJson);
        }
    }
}
