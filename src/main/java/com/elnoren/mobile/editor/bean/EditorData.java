/*
 * Holds the fields of an editor page and passes them between components as a Parcelable.
 * Attachments are kept in two forms, a list and its JSON string: each setter drops the other form,
 * getAttachmentList parses the string when first needed, and getAttachmentListStr rebuilds the
 * string from a held list. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them.
 */
package com.elnoren.mobile.editor.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;

import app.net.http2.StringUtils3;
import json.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class EditorData implements Parcelable {
    public String id;
    public String title;
    public String content;
    public String describe;
    public String noteContent;  //当前页面笔记内容
    public ArrayList<String> imgList;//图片列表
    public ArrayList<Attachment> attachmentList;
    public String text;
    public String attachmentListStr;

    /**
     * Reads in the same order writeToParcel writes: id, title, content, describe, images,
     * attachment list, attachment string, note content, text. Swapping any two reads would shift
     * every later field.
     */
    public EditorData(Parcel in) {
        id = in.readString();
        title = in.readString();
        content = in.readString();
        describe = in.readString();
        imgList = in.createStringArrayList();
        attachmentList = in.createTypedArrayList(Attachment.CREATOR);
        attachmentListStr = in.readString();
        noteContent = in.readString();
        text = in.readString();
    }

    public static final Creator<EditorData> CREATOR = new Creator<EditorData>() {
        @Override
        public EditorData createFromParcel(Parcel in) {
            return new EditorData(in);
        }

        @Override
        public EditorData[] newArray(int size) {
            return new EditorData[size];
        }
    };

    public EditorData() {
    }

    /**
     * Parses the stored string only when no list is held and the string is non-empty, and caches
     * the parsed list in attachmentList for later calls.
     */
    public ArrayList<Attachment> getAttachmentList() {
        if (attachmentList == null && !StringUtils3.isEmpty(attachmentListStr)) {
            try {
                attachmentList = JsonParser.getInstance().fromJson(attachmentListStr, new TypeToken<ArrayList<Attachment>>() {
                }.getType());
            } catch (Exception e) {
                // A parse failure returns null and leaves attachmentList null, so each later call
                // tries to parse the same string again.
                return null;
            }
        }
        return attachmentList;
    }

    public String getAttachmentListStr() {
        // A held list wins over the string, so changes made to it in place are kept; with no list
        // the stored string (null or empty when absent) is returned unchanged.
        if (attachmentList == null) {
            return attachmentListStr;
        }
        // Keeps the stored string in step with the list it was serialized from.
        return attachmentListStr = JsonParser.getInstance().toJson(attachmentList);
    }

    public void setAttachmentList(ArrayList<Attachment> attachmentList) {
        // Clearing the string makes the new list the only source, so a stale string cannot be
        // parsed over it later.
        this.attachmentListStr = null;
        this.attachmentList = attachmentList;
    }

    public void setAttachmentListStr(String attachmentListStr) {
        // Clearing the list forces the next getAttachmentList to parse this string instead of
        // returning an older list.
        this.attachmentList = null;
        this.attachmentListStr = attachmentListStr;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(describe);
        dest.writeStringList(imgList);
        dest.writeTypedList(attachmentList);
        dest.writeString(attachmentListStr);
        dest.writeString(noteContent);
        dest.writeString(text);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        // Null and empty titles both come back as "", so callers never get null here; getContent
        // follows the same rule.
        if (TextUtils.isEmpty(title))
            return "";
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        if (TextUtils.isEmpty(content))
            return "";
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getNoteContent() {
        return noteContent;
    }

    public void setNoteContent(String noteContent) {
        this.noteContent = noteContent;
    }

    public ArrayList<String> getImgList() {
        return imgList;
    }

    public void setImgList(ArrayList<String> imgList) {
        this.imgList = imgList;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
