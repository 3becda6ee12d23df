/*
 * Opens a single note in ShowNoteActivity and maps the JSON params onto intent extras.
 */
package app.note.protocol;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.net.http2.StringUtils3;
import app.chat.mediapick.BaseProtocol;

import org.json.JSONObject;

/**
 * 笔记详情页
 */
@Protocol(name = "CLIENT_OPEN_NOTE_DETAIL")
public class OpenNoteDetailProtocol extends BaseProtocol {

    public OpenNoteDetailProtocol(Activity activity, WebClient jsBridge) {
        super(activity, jsBridge);
    }

    private void openNoteDetail(String params) {
        if (StringUtils3.isEmpty(params)) return;
        try {
            JSONObject object = new JSONObject(params);
            // optString turns a missing uid or noteCid into an empty string, and neither value is
            // checked, so the screen still opens with blank ids.
            String uid = object.optString("uid");
            String noteCid = object.optString("noteCid");
            Intent intent = new Intent(getActivity(), ShowNoteActivity.class);
            intent.putExtra("uId", uid);
            intent.putExtra("noteId", noteCid);
            // Only openReply equal to 1 opens the reply box; 0, an absent key or any other value
            // leaves it closed.
            intent.putExtra("edit", object.optInt("openReply") == 1);// 是否直接开启回复框
            intent.putExtra("enterMarkType", object.optInt("enterMarkType", 0));
            // Related-note recommendations are always requested, whatever the page sends.
            intent.putExtra("isShowRecommend", true);//是否展示推荐相关笔记
            intent.putExtra("analysisExt", object.optString("analysisExt"));
            getActivity().startActivity(intent);
        } catch (Exception e) {
            // Any exception, not only a JSON parse error, is logged and leaves the note unopened.
            e.printStackTrace();
        }
    }

    @Override
    public void execute(String params) {
        openNoteDetail(params);
    }
}
