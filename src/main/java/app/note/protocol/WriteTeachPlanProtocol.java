/*
 * Opens the native rich-text editor for a web page's teaching plan and hands the editor's result
 * back. execute copies course, class, editor name, title, content, uuid and an optional folder
 * from the page's JSON into fields, builds a tool list, and calls openEditor. openEditor packs
 * these into a CreateNoteActivity intent with draft and folder-change options switched off.
 * onActivityResult forwards the editor's data string unchanged.
 */
package app.note.protocol;

import android.app.Activity;
import android.content.Intent;

import app.net.http2.StringUtils3;
import app.util2.CommonUtils2;
import app.base2.Codes;
import app.chat.mediapick.BaseProtocol;

import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.misavio.ClassPPT;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_WRITE_TEACH_PLAN")
public class WriteTeachPlanProtocol extends BaseProtocol {

    public final static int REQUEST_CODE_CREATE = 1005;
    public String courseId;
    public String classId;
    public String editorName;
    public String title;
    public String content;
    public String uuid;
    public ClassPPT folder;

    public WriteTeachPlanProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String webArguments) {
        if (StringUtils3.isEmpty(webArguments)) return;
        JSONObject argsJson;
        try {
            argsJson = new JSONObject(webArguments);
            // optString without a default yields an empty string for a missing key, so these
            // fields hold empty strings rather than null when the page omits them.
            courseId = argsJson.optString("courseId");
            classId = argsJson.optString("classId");
            editorName = argsJson.optString("editorName");
            title = argsJson.optString("title");
            content = argsJson.optString("content");
            uuid = argsJson.optString("uuid");
            int from = argsJson.optInt("fromType", 0);
            String folderId = argsJson.optString("parentFolderId");
            if (!CommonUtils2.isEmpty(folderId)) {
                // A non-numeric parentFolderId is skipped, so no folder is set from it.
                try {
                    long aid = Long.parseLong(folderId);
                    folder = new ClassPPT();
                    folder.setAid(aid);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // Entries of tools that are not numbers become 0 through optInt, so ["a",2] gives
            // {0,2}; a missing or empty array passes null, and then no list_tools extra is added.
            JSONArray jsonArray = argsJson.optJSONArray("tools");
            if (jsonArray != null && jsonArray.length() > 0) {
                int[] tools = new int[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    tools[i] = jsonArray.optInt(i);
                }
                openEditor(tools, from);
            } else {
                openEditor(null, from);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void openEditor(int[] tools, int operateType) {
        Intent intent = new Intent(activity, CreateNoteActivity.class);
        intent.putExtra("isPersonGroupDynamic", false);// 是否为群动态编辑器
        intent.putExtra("canChangeFolder", false);
        intent.putExtra("isSaveDraft", false);// 是否保存草稿
        intent.putExtra("isShowSaveDraftPmt", false);
        intent.putExtra("isReadNoteDraft", false);
        intent.putExtra("needReturnData", false);
        intent.putExtra("useNewEditor", true);//新笔记编辑器
        intent.putExtra("courseId", courseId);//课程id
        intent.putExtra("classId", classId);//班级id
        intent.putExtra("editorName", editorName);
        // A fromType of 3 selects CODE_57 and also passes the folder, which is set only from a
        // numeric parentFolderId; every other value selects CODE_55 and passes no folder.
        if (operateType == 3) {
            intent.putExtra(Codes.EXTRA_FROM, Codes.CODE_57);
            intent.putExtra("folder", folder);
        } else {
            intent.putExtra(Codes.EXTRA_FROM, Codes.CODE_55);
        }
        if (tools != null) {
            intent.putExtra("list_tools", tools);
        }
        // A non-blank uuid preloads an existing rich-text note: the same uuid serves as both the
        // note cid and the editor data id, with title and content copied in. Otherwise no note
        // extra is sent.
        if (!StringUtils3.isBlank(uuid)) {
            Note note = new Note();
            note.setTitle(title);
            note.setCid(uuid);
            EditorData editorData = new EditorData();
            editorData.setId(uuid);
            editorData.setContent(content);
            editorData.setTitle(title);
            note.setEditorData(editorData);
            note.setIsRtf(1);
            intent.putExtra("note", note);
        }
        startActivityForResult3(intent, REQUEST_CODE_CREATE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with a non-blank data string reaches the page; a cancel or an empty
        // result sends nothing.
        if (requestCode == REQUEST_CODE_CREATE && resultCode == Activity.RESULT_OK && data != null) {
            String result = data.getStringExtra("data");
            if (!StringUtils3.isBlank(result)) {
                sendResult(result);//回调
            }
        }
    }
}
