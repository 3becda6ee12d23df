/*
 * Lets a web page ask the native app to pick notes. execute opens NoteListFragment in choice mode
 * for a result, and onActivityResult takes the picked items from TempDataCache, turns them into
 * JSON through toNotesJson and passes that string to the page's callback. A cancelled pick, or a
 * result without data, sends no callback at all.
 */
package app.note.protocol;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import app.iclass.sync.TempDataCache;
import app.base2.Codes;
import app.note.detail2.NoteListFragment;
import app.chat.mediapick.BaseProtocol;

import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@Protocol(name = "CLIENT_SELECT_NOTE")
public class SelectNoteProtocol extends BaseProtocol {

    /**
     * Masking with 0xffff keeps the request code in 0..65535 whatever the string's hash is;
     * onActivityResult matches results on this exact value.
     */
    public static final int REQUEST_CODE = ("CLIENT_SELECT_NOTE".hashCode() + 1) & 0xffff;

    public final static String KEY_NAME = "name";
    public final static String KEY_LINK = "link";

    public SelectNoteProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * Returns an empty string, not JSON, for a null or empty list. Otherwise the result is an
     * object whose only key, selectInfo, holds the array as a string, so the page must parse it
     * twice. If any put throws, selectInfo is never added and the result is {}.
     */
    private String toNotesJson(final List<Note> notes) {
        if (notes == null || notes.isEmpty()) {
            return "";
        }

        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        JSONObject object;
        try {
            for (Note note : notes) {
                object = new JSONObject();
                object.put(KEY_NAME, note.getNoteTitle(activity));
                object.put(KEY_LINK, String.format("https://circle.example/share/note/%s/note_detail?from=special", note.getCid()));
                object.put("title",note.getTitle());
                object.put("noteCid",note.getCid());
                object.put("shareUrl",note.getShareUrl());
                // Creator name and id are written only for NoteInfo entries, so plain notes reach
                // the page without those keys.
                if (note instanceof NoteInfo){
                    object.put("createrName",((NoteInfo) note).getCreaterName());
                    object.put("createrId",((NoteInfo) note).getCreaterId());
                }
                array.put(object);
            }
            json.put("selectInfo", array.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public void execute(String webArguments) {
        // The page's arguments are not read, so every call opens the same picker.
        Intent intent = new Intent(activity, NoteListFragment.class);
        intent.putExtra("choiceModel", true);
        intent.putExtra(Codes.EXTRA_FROM, Codes.CODE_32);
        startActivityForResult3(intent, REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList listSelected = (ArrayList) TempDataCache.getInstance().get("listSelected");
            List<Note> notes = new ArrayList<>();
            // The list is removed from the shared cache right after it is read, so a later pick
            // cannot pick up these stale selections.
            TempDataCache.getInstance().remove("listSelected");
            if (listSelected != null && !listSelected.isEmpty()) {
                for (Parcelable selected : (ArrayList<Parcelable>) listSelected) {
                    // Entries of any other type are dropped; if none remain, the callback still
                    // runs and receives the empty string.
                    if (selected instanceof Note || selected instanceof NoteInfo) {
                        notes.add((Note) selected);
                    }
                }
            }
            String result = toNotesJson(notes);
            client.invokeCallback(callbackName, result);
        }
    }

}
