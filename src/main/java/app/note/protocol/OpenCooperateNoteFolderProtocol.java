/*
 * Opens a fixed notebook view in NoteBookResultFragment, using a NoteBook built on the client
 * instead of one fetched from the server.
 */
package app.note.protocol;

import android.app.Activity;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.net.http2.StringUtils3;
import app.lifecycle.FragmentLauncher;
import app.note.detail2.NoteBookResultFragment;
import app.chat.mediapick.BaseProtocol;

@Protocol(name = "CLIENT_OPEN_COOPERATE_NOTE_FOLDER")
public class OpenCooperateNoteFolderProtocol extends BaseProtocol {
    public OpenCooperateNoteFolderProtocol(Activity activity, WebClient jsBridge) {
        super(activity, jsBridge);
    }

    @Override
    public void execute(String params) {
        // The params only have to be non-empty, because their content is never parsed.
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        Bundle args = new Bundle();
        // The built notebook carries only a localized name, opened state 0 and the fixed cid "-4";
        // the fragment reads it from the "noteBook" argument.
        NoteBook noteBook = new NoteBook();
        noteBook.setName(activity.getString(R.string.comment_cooperate_note));
        noteBook.setOpenedState(0);
        noteBook.setCid("-4");
        args.putParcelable("noteBook", noteBook);
        FragmentLauncher.startFragment(activity, NoteBookResultFragment.class, args);
    }
}
