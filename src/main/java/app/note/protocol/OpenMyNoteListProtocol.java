/*
 * Starts the my-notes list screen through the base class's startIntent; the params string is
 * passed along but never read.
 */
package app.note.protocol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.note.detail2.NoteListFragment;
import app.chat.mediapick.BaseProtocol;

/**
 * 打开我的笔记列表
 */
@Protocol(name = "CLIENT_OPEN_MY_NOTE_LIST")
public class OpenMyNoteListProtocol extends BaseProtocol {

    public OpenMyNoteListProtocol(Activity activity, WebClient jsBridge) {
        super(activity, jsBridge);
    }

    private void openMyNoteList(String params) {
        Intent intent = new Intent(activity, NoteListFragment.class);
        Bundle bundle = new Bundle();
        // The bundle attached to the intent is empty, so the started screen gets no extras from
        // the web page.
        intent.putExtras(bundle);
        startIntent(intent);
    }

    @Override
    public void execute(String params) {
        openMyNoteList(params);
    }

}
