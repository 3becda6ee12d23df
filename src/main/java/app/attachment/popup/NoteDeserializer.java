/*
 * Turns note JSON into a Note using a base Gson built by GsonProvider. For a rich-text note, or
 * any note that carries non-empty "rtf_content", it also attaches an EditorData built from the
 * same JSON. That EditorData holds the note's id, attachments, title, body, description and cover
 * image.
 */
package app.attachment.popup;

import android.text.TextUtils;

import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.note.Note;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import json.gson.GsonProvider;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class NoteDeserializer implements JsonDeserializer<Note> {
    @Override
    public Note deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json == null) {
            return null;
        }
        // The object is mapped once by the separate Gson, and the raw JsonObject is then read
        // again for the fields that need special handling. getAsJsonObject throws if json is not
        // an object.
        Note note = GsonProvider.baseBuilder().create().fromJson(json, Note.class);
        JsonObject jsonObject = json.getAsJsonObject();
        JsonElement contentElement = jsonObject.get("rtf_content");
        String contentText = contentElement == null || contentElement.isJsonNull() ? null : contentElement.getAsString();
        // Example: isRtf 0 with an empty or absent rtf_content returns the plain note with no
        // EditorData. isRtf 0 with non-empty content still goes on to get an EditorData.
        if (note.getIsRtf() != 1 && TextUtils.isEmpty(contentText)) {
            return note;
        }
        EditorData editorData = new EditorData();
        editorData.setId(note.getCid());
        editorData.setAttachmentList(note.getAttachment());
        // The EditorData is attached before its title and content are set. This is harmless
        // because the note holds the same object that is filled in below.
        note.setEditorData(editorData);
        editorData.setTitle(note.getTitle());
        // 正文
        editorData.setContent(contentText);
        JsonElement descElement = jsonObject.get("describes");
        if (descElement != null && !descElement.isJsonNull()) {
            editorData.setDescribe(descElement.getAsString());
        }
        // 封面
        JsonElement logoElement = jsonObject.get("logo");
        // A non-empty "logo" string becomes the only entry of the image list. A null or empty logo
        // leaves the image list unset.
        if (logoElement != null && !logoElement.isJsonNull()) {
            String logoString = logoElement.getAsString();
            if (!TextUtils.isEmpty(logoString)) {
                ArrayList<String> logoList = new ArrayList<>();
                logoList.add(logoString);
                editorData.setImgList(logoList);
            }
        }
        return note;
    }
}
