/*
 * Opens the editor for posting a reflection and refreshes the page after one is posted. The
 * noteBookType from the JSON is used to load a notebook asynchronously. When the notebook arrives,
 * the editor is started for result from the host fragment, with the notebook's cid when it is
 * usable. A RESULT_OK reply makes the page receive CLIENT_REFRESH_EVENT.
 */
package app.protocol.chat;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.base2.Codes;
import app.chat.mediapick.BaseProtocol;
import app.group.dynamic.request.NoteLauncher;
import app.util2.ImageLoader2;

import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_SEND_SUMMARY")
public class OpenSendSummaryProtocol extends BaseProtocol {

    public static final int REQUEST_SEND_SUMMARY = 1;

    public OpenSendSummaryProtocol(Activity activity, WebClient mWebView) {
        super(activity, mWebView);
    }


    @Override
    public void execute(String params) {
        openSendSummary(params);
    }

    //发表心得
    private void openSendSummary(String params) {
        if (TextUtils.isEmpty(params)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(params);
            // A missing noteBookType is passed on as 0.
            int parentParam = json.optInt("noteBookType");
            NoteLauncher.loadNoteBook(parentParam, activity, new Observer<NoteBook>() {
                @Override
                public void onChanged(@Nullable NoteBook noteBook) {
                    // The observer can fire after the activity is gone, and in that case nothing
                    // is started.
                    if (ImageLoader2.isActivityGone(getActivity())) return;
                    String noteBookCid = null;
                    // A null notebook, or one whose cid is "-1", leaves noteBookCid unset, so the
                    // editor opens without a notebook cid extra.
                    if(noteBook != null && !TextUtils.equals("-1",noteBook.getCid())){
                        noteBookCid = noteBook.getCid();
                    }
                    Intent intent = new Intent(activity, CreateNoticeEditorActivity.class);
                    if(noteBookCid != null){
                        intent.putExtra("noteBookCid",noteBookCid);
                    }
                    intent.putExtra(Codes.EXTRA_FROM, Codes.CODE_62);
                    // REQUEST_SEND_SUMMARY is the code that onActivityResult below checks to
                    // recognise the editor's reply.
                    getFragment().startActivityForResult(intent,REQUEST_SEND_SUMMARY);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_SEND_SUMMARY){
            if(resultCode == Activity.RESULT_OK){
                // Only a successful return refreshes the page; a cancelled editor leaves it as it
                // is.
                client.dispatchEvent("CLIENT_REFRESH_EVENT");
            }
        }
    }
}
