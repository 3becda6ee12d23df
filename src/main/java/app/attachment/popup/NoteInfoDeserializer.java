/*
 * Gson deserializer for NoteInfo that fills the plain fields through default mapping and then, for
 * rich-text notes, attaches an EditorData built from extra JSON fields.
 */
package app.attachment.popup;

import android.text.TextUtils;

import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.note.NoteInfo;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import json.gson.GsonProvider;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class NoteInfoDeserializer implements JsonDeserializer<NoteInfo> {
    @Override
    public NoteInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json == null) {
            return null;
        }

        // Default mapping is done by a separate Gson from the base builder, not through the passed
        // context.
        Gson gson = GsonProvider.baseBuilder().create();
        NoteInfo note = gson.fromJson(json, NoteInfo.class);
        JsonObject noteJson = json.getAsJsonObject();
        JsonElement rtfEle = noteJson.get("rtf_content");
        String rtf = rtfEle != null && !rtfEle.isJsonNull() ? rtfEle.getAsString() : null;
        // EditorData is built when isRtf is 1 or rtf_content is non-empty; otherwise the note is
        // returned as mapped.
        if (note.getIsRtf() != 1 && TextUtils.isEmpty(rtf)) {
            return note;
        }

        EditorData editorData = new EditorData();
        editorData.setId(note.getCid());
        editorData.setAttachmentList(note.getAttachment());
        note.setEditorData(editorData);
        editorData.setTitle(note.getTitle());
        editorData.setContent(rtf);
        // describes and logo are optional; absent or JSON null values leave the matching
        // EditorData field unset.
        JsonElement describes = noteJson.get("describes");
        if (describes != null && !describes.isJsonNull()) {
            editorData.setDescribe(describes.getAsString());
        }
        // A non-empty logo string becomes a one-element image list; the value is kept whole, not
        // parsed.
        JsonElement logo = noteJson.get("logo");
        if (logo != null && !logo.isJsonNull()) {
            String imgUrl = logo.getAsString();
            if (!TextUtils.isEmpty(imgUrl)) {
                ArrayList<String> imgList = new ArrayList<>();
                imgList.add(imgUrl);
                editorData.setImgList(imgList);
            }
        }
        return note;
    }
}
