/*
 * Opens the rich text editor in NoteEditorFragment and returns the edited result to the web page.
 * execute turns the JSON params into editor settings and calls openEditor, which passes any
 * initial title and content through TempDataCache rather than the fragment arguments. When the
 * editor finishes with RESULT_OK, onActivityResult serializes the returned EditorData to JSON and
 * sends it back with sendResult.
 */
package app.note.protocol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import json.JsonParser;
import app.net.http2.StringUtils3;
import app.lifecycle.FragmentLauncher;
import app.iclass.sync.TempDataCache;
import app.note.detail2.NoteEditorFragment;
import app.chat.mediapick.BaseProtocol;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开富文本编辑器
 */
@Protocol(name = "CLIENT_COMMON_RICHEDITOR")
public class RichEditorProtocol extends BaseProtocol {

    public static final int REQUEST_EDITOR = 1005;

    public RichEditorProtocol(Activity activity, WebClient jsBridge) {
        super(activity, jsBridge);
    }

    /**
     * tools may be null, and then the list_tools argument holds null.
     */
    public void openEditor(String navTitle, String rightItemTitle, String title, String content,
                           String titlePlaceholder, String contentPlaceholder, int titleDiv, int[] tools) {
        Bundle args = new Bundle();
        args.putString("editorName", navTitle);
        args.putString("rightItemTitle", rightItemTitle);
        // Initial data is cached only when the title or the content has non-blank text; when both
        // are blank, this call does not touch the cache.
        if (!StringUtils3.isBlank(title) || !StringUtils3.isBlank(content)) {
            EditorData editorData = new EditorData();
            // A fresh random UUID gives each opened draft its own id.
            editorData.setId(UUID.randomUUID().toString());
            editorData.setTitle(title);
            editorData.setContent(content);
            TempDataCache.getInstance().put("editorData", editorData);
        }
        args.putIntArray("list_tools", tools);
        args.putString("titlePlaceholder", titlePlaceholder);
        args.putString("contentPlaceholder", contentPlaceholder);
        // The flag is inverted: titleDiv 1 gives false, while the default 0 or any other value
        // gives true.
        args.putBoolean("titleDiv", titleDiv != 1);
        FragmentLauncher.startFragmentForResult(getFragment(), NoteEditorFragment.class, args, REQUEST_EDITOR);
    }

    @Override
    public void execute(String params) {
        if (StringUtils3.isEmpty(params)) return;
        try {
            JSONObject object = new JSONObject(params);
            String navTitle = object.optString("navTitle");
            String rightItemTitle = object.optString("rightItemTitle");
            String title = object.optString("title");
            String content = object.optString("content");
            String titlePlaceholder = object.optString("titlePlaceholder");
            String contentPlaceholder = object.optString("contentPlaceholder");
            int titleDiv = object.optInt("titleDiv", 0);
            JSONArray jsonArray = object.optJSONArray("tools");
            // Missing or empty tools pass null. Non-numeric entries become 0 through optInt, so
            // [1,"x",3] becomes {1,0,3}.
            if (jsonArray != null && jsonArray.length() > 0) {
                int[] tools = new int[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    tools[i] = jsonArray.optInt(i);
                }
                openEditor(navTitle, rightItemTitle, title, content, titlePlaceholder, contentPlaceholder, titleDiv, tools);
            } else {
                openEditor(navTitle, rightItemTitle, title, content, titlePlaceholder, contentPlaceholder, titleDiv, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Needs REQUEST_EDITOR, RESULT_OK and a result intent; a cancelled editor sends nothing
        // back to the page.
        if (requestCode == REQUEST_EDITOR && resultCode == Activity.RESULT_OK && data != null) {
            EditorData editorData = data.getParcelableExtra("editorData");
            if (editorData != null) {
                // The page gets the EditorData fields serialized by JsonParser as one JSON object.
                sendResult(JsonParser.get().toJson(editorData));
            }
        }
    }
}
