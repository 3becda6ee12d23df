/*
 * Holds one note's data and converts it for lists, comparison and Android parceling. Attachments
 * live in two forms, the list in attachment and the JSON string in attachments: the getters
 * rebuild whichever form is missing through JsonParser, and each setter clears the other form.
 * tempAttachment and tempAttachment_str pair up the same way. When editorId is set, getEditorData
 * loads editor data through ServiceRegistry on first use, and getAttachment and setAttachment then
 * read and write that data's list. Notes order by top, then by sort ascending, then newest
 * updateTime first, and writeToParcel and the Parcel constructor must keep one field order.
 */
package com.elnoren.mobile.note;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttNote;
import com.elnoren.mobile.editor.bean.EditorData;

import app.media.ParcelUtils;
import json.JsonParser;
import app.net.http2.StringUtils3;
import app.registry.ServiceRegistry;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Note implements Parcelable, Comparable<Note>  {
    /**
     * Matches an inline image marker in content: a fixed opening sequence, 32 to 39 word
     * characters or hyphens, an optional dot with 2 to 4 word characters, and a fixed closing
     * character. convertToReduceNote strips every match.
     */
    public static final Pattern IMAGE_PATTEN = Pattern
            .compile("\\\uff08\u2116\u2642\u25ce\u251f\u03be\u03c8\u253d(\\w|-){32,39}(\\.\\w{2,4})?\\\uff09");

    public String cid;
    public String notebookCid;
    public String title;
    public String content;
    public long createTime;
    public long updateTime;

    public ArrayList<NoteImage> imgs;
    public String imgsStr;
    /**
     * compareTo puts a note whose top is 1 ahead of one whose top differs.
     */
    public int top = 0;
    public int type = 0;
    public double sort;
    public int version = 0;
    public int editStatus = 0;
    /**
     * List form of the attachments. It may be null while only the JSON in attachments is set,
     * until getAttachment or getAttachment2 parses it.
     */
    public ArrayList<Attachment> attachment;
    public String shareUrl;
    /**
     * JSON form of the attachment list. getAttachments fills it when it is empty, and
     * setAttachment and setAttachment2 clear it.
     */
    public String attachments;
    public String userId;
    // 图片上传状态
    public int picture_uploaded = 1;

    /**
     * JSON form of tempAttachment. Each setter of the pair nulls the other field, and the getters
     * rebuild the missing form.
     */
    public String tempAttachment_str;
    public Attachment tempAttachment;
    public String relationId;
    public String tag;
    public String editorId;
    /**
     * Loaded lazily from editorId by getEditorData. When it is non-null, it owns the attachment
     * list seen through getAttachment.
     */
    public EditorData editorData;
    public int isRtf;
    public int action;
    public int isNormalSave;
    public int resourcesType;
    public String resourcesId;
    public String extension;
    public String note_uuid;
    public int delete;
    public int isSync;
    public int category;
    public String draftCid;
    public String readStatisticUrl;

    public Note() {
    }

    @Override
    public Object clone() {
        // Delegates the copy to ParcelUtils.copyParcelable with this note. The result is typed
        // Object, so callers cast it to Note.
        return ParcelUtils.copyParcelable(this);
    }

    /**
     * 生成只保留部分字段、标题和内容被截短的副本
     *
     * @return Note
     */
    public Note convertToReduceNote() {
        // Builds a lighter note for listing. Identity, time, ordering and image fields are copied,
        // attachments and editor data are dropped, and title and content are shortened.
        Note note = new Note();
        note.setCid(getCid());
        note.setNotebookCid(getNotebookCid());
        note.setCreateTime(getCreateTime());
        note.setUpdateTime(getUpdateTime());
        note.setImgsStr(getImgsStr());
        note.setVersion(getVersion());
        note.setEditStatus(getEditStatus());
        note.setTop(getTop());
        note.setType(getType());
        note.setImgs(getImgs());
        note.setSort(getSort());
        note.setTag(getTag());
        note.setEditorId(getEditorId());
        note.setIsRtf(getIsRtf());
        // setAttachment calls getEditorData on the copy, which already holds editorId, so editor
        // data may be loaded here before setEditorData(null) below clears it.
        note.setAttachment(null);
        note.setRelationId(getRelationId());
        note.setResourcesType(getResourcesType());
        note.setCategory(getCategory());
        //设置title, content, extension
        String temp = getTitle();
        // Only non-empty titles are trimmed, so a null title stays null and is stored as null.
        if (!TextUtils.isEmpty(temp)) {
            temp = temp.trim();
        }
        // A title over 50 UTF-16 chars is cut to its first 45 code points, so no surrogate pair is
        // split; a 60-letter ASCII title becomes its first 45 letters. With fewer than 45 code
        // points, for example 51 chars made mostly of surrogate pairs, offsetByCodePoints throws,
        // the trace is printed, and the trimmed title is kept whole.
        if (temp != null && temp.length() > 50) {
            try {
                int end = temp.offsetByCodePoints(0, 45);
                temp = StringUtils3.substring(temp, 0, end);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        note.setTitle(temp);
        note.setEditorData(null);
        //纯文本的Content
        StringBuilder sb = new StringBuilder();
        String content_temp = getContent();
        if (!TextUtils.isEmpty(content_temp)) {
            //先添加进去
            sb.append(content_temp);
            //然后去除图片标识
            Matcher matcher = IMAGE_PATTEN.matcher(sb);
            // A new matcher is built after each removal because the replace shifts later offsets
            // in the builder. Scanning restarts from the beginning until no marker is left.
            while (matcher.find()) {
                sb.replace(matcher.start(), matcher.end(), "");
                matcher = IMAGE_PATTEN.matcher(sb); // 重置
            }
        }
        content_temp = sb.toString();
        // Uses the same 50-char check and 45-code-point cut as the title, after the markers are
        // gone, so markers never count toward the length.
        if (content_temp.length() > 50) {
            try {
                int end = content_temp.offsetByCodePoints(0, 45);
                content_temp = StringUtils3.substring(content_temp, 0, end);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        note.setContent(content_temp);
        note.setExtension(extension);
        return note;
    }

    @Override
    public boolean equals(Object o) {
        // Compares top, category, resource fields, extension, isNormalSave, editStatus, sort, ids,
        // title and content first. createTime, updateTime, version, type and tag play no part.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Note note = (Note) o;

        if (this.top != note.top) return false;
        if (category != note.category) {
            return false;
        }
        if (this.resourcesType != note.resourcesType) {
            return false;
        }
        if (!TextUtils.equals(this.resourcesId, note.resourcesId)) {
            return false;
        }
        if (!TextUtils.equals(this.extension, note.extension)) {
            return false;
        }
        if (this.isNormalSave != note.isNormalSave) {
            return false;
        }
        if (this.editStatus != note.editStatus) {
            return false;
        }

        // Double.compare treats NaN as equal to NaN and tells 0.0 from -0.0, unlike ==.
        if (Double.compare(note.sort, sort) != 0) return false;
        if (cid != null ? !cid.equals(note.cid) : note.cid != null)
            return false;
        if (notebookCid != null ? !notebookCid.equals(note.notebookCid) : note.notebookCid != null)
            return false;
        if (title != null ? !title.equals(note.title) : note.title != null)
            return false;
        if (content != null ? !content.equals(note.content) : note.content != null)
            return false;
        // Side effect: when only the object form is present, its JSON is stored into
        // tempAttachment_str on both notes, so the two strings can be compared.
        if (TextUtils.isEmpty(tempAttachment_str) && tempAttachment != null) {
            tempAttachment_str = JsonParser.getInstance().toJson(tempAttachment);
        }
        if (TextUtils.isEmpty(note.tempAttachment_str) && note.tempAttachment != null) {
            note.tempAttachment_str = JsonParser.getInstance().toJson(note.tempAttachment);
        }
        if (!TextUtils.equals(tempAttachment_str, note.tempAttachment_str)) {
            return false;
        }
        EditorData editorData = this.getEditorData();
        EditorData otherData = note.editorData;
        // 对比新编辑器数据
        if (editorData != null && otherData != null
                && !TextUtils.equals(editorData.getContent(), otherData.getContent())) {
            return false;
        }
        // Attachment lists compare by their JSON text: both null is equal, exactly one null is
        // unequal. Raw fields are read, so a list held only in the attachments string counts as
        // null here.
        if (attachment == null && note.attachment == null) {
            return true;
        }
        if (attachment != null && note.attachment != null) {
            String json = JsonParser.getInstance().toJson(attachment);
            String otherJson = JsonParser.getInstance().toJson(note.attachment);
            return json.equals(otherJson);
        }

        return false;
    }

    public int getAction() {
        return action;
    }

    /**
     * 得到内容中的所有图片对象
     */
    public List<NoteImage> getAllImgsFromContent(Context ctx) {
        // Parses the raw content with ContentItems and returns the images it finds; imgs is not
        // consulted.
        ContentItems ci = new ContentItems(ctx);
        ci.setContentText(content);
        return ci.getAllNoteImages();
    }

    public ArrayList<Attachment> getAttachment() {
        // Editor data wins. If it exists, after loading from editorId if needed, its list is
        // returned and the fields here are ignored.
        if (getEditorData() != null) {
            return editorData.getAttachmentList();
        }
        // Otherwise the JSON string is parsed once and the list cached. Later calls return the
        // cached list until setAttachments clears it.
        if (attachment == null && !TextUtils.isEmpty(attachments)) {
            attachment = JsonParser.getInstance().fromJson(attachments, new TypeToken<ArrayList<Attachment>>() {
            }.getType());
        }
        return attachment;
    }

    public Attachment getAttachment0() {
        // Reads the raw field without parsing attachments. It returns null when only the JSON
        // string is set, and also for a null or empty list.
        if (attachment != null && !attachment.isEmpty()) {
            return attachment.get(0);
        }
        return null;
    }

    /**
     * 不经过编辑器数据，直接返回附件列表
     */
    public ArrayList<Attachment> getAttachment2() {
        // Same lazy parse as getAttachment, but it never touches editor data, so no editor load is
        // triggered.
        if (attachment == null && !TextUtils.isEmpty(attachments)) {
            attachment = JsonParser.getInstance().fromJson(attachments, new TypeToken<ArrayList<Attachment>>() {
            }.getType());
        }
        return attachment;
    }

    public String getAttachments() {
        // Serializes only when no JSON string is held and the list is non-empty. An empty list
        // leaves a null or empty string as it is.
        if (TextUtils.isEmpty(attachments) && attachment != null && !attachment.isEmpty()) {
            attachments = JsonParser.getInstance().toJson(attachment);
        }
        return attachments;
    }

    public int getCategory() {
        return category;
    }

    public String getCid() {
        return cid;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getDelete() {
        return delete;
    }

    public String getDraftCid() {
        return draftCid;
    }

    public int getEditStatus() {
        return editStatus;
    }

    public EditorData getEditorData() {
        // Once a load returns non-null, the cached object is returned and no further load happens.
        // If the load returns null, the next call tries again. The boolean passed to
        // loadEditorData is true only when editStatus is 5.
        if (editorData == null && !TextUtils.isEmpty(editorId)) {
            editorData = ServiceRegistry.getEditorController().loadEditorData(editorId, editStatus == 5);
        }
        return editorData;
    }

    public String getEditorId() {
        return editorId;
    }

    public String getExtension() {
        return extension;
    }

    public int getImageCount() {
        // Counts only the imgs list; images found in content are not counted.
        return imgs == null ? 0 : imgs.size();
    }

    public ArrayList<NoteImage> getImgs() {
        return imgs;
    }

    public String getImgsStr() {
        return imgsStr;
    }

    public int getIsNormalSave() {
        return isNormalSave;
    }

    public int getIsRtf() {
        return isRtf;
    }

    public int getIsSync() {
        return isSync;
    }

    /**
     * 得到笔记的标题，如果标题为空，则根据内容或附件生成
     */
    public String getNoteTitle(Context ctx) {
        // Falls back in order: the title, then a title built from content by ContentItems, then an
        // attachment label.
        String s = "";
        if (!TextUtils.isEmpty(title)) {
            s = title;
        } else if (!TextUtils.isEmpty(content)) {
            ContentItems ci = new ContentItems(ctx);
            ci.setContentText(content);
            s = ci.createTitle();
        }
        if (TextUtils.isEmpty(s)) {
            s = "";
            // The label is [红包] only when every attachment has a red-packet part, else [附件]; two
            // attachments with one lacking a red packet give [附件]. A null or empty list leaves an
            // empty string, and attachments held only as JSON are not seen.
            if (attachment != null && !attachment.isEmpty()) {
                boolean temp = true;
                for (Attachment att_this : attachment) {
                    if (att_this.getAtt_red_packet() == null) {
                        temp = false;
                    }
                }
                s = temp ? "[红包]" : "[附件]";
            }
        }
        return s;
    }

    public String getNote_uuid() {
        return note_uuid;
    }

    public String getNotebookCid() {
        return notebookCid;
    }

    /**
     * @return the picture_uploaded
     */
    public int getPicture_uploaded() {
        return picture_uploaded;
    }

    public String getReadStatisticUrl() {
        return readStatisticUrl;
    }

    public String getRelationId() {
        return relationId;
    }

    public String getResourcesId() {
        return resourcesId;
    }

    public int getResourcesType() {
        return resourcesType;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public double getSort() {
        return sort;
    }

    public String getTag() {
        return tag;
    }

    public Attachment getTempAttachment() {
        // Parses the JSON string once and caches the object.
        if (tempAttachment == null && !TextUtils.isEmpty(tempAttachment_str)) {
            tempAttachment = JsonParser.getInstance().fromJson(tempAttachment_str, new TypeToken<Attachment>() {
            }.getType());
        }
        return tempAttachment;
    }

    public String getTempAttachment_str() {
        // Re-serializes on every call while the object is set, so changes to the object are
        // reflected. The stored string is returned as is only when the object is null.
        if(tempAttachment != null){
            tempAttachment_str = JsonParser.getInstance().toJson(tempAttachment);
        }
        return tempAttachment_str;
    }

    public String getTitle() {
        return title;
    }

    public int getTop() {
        return top;
    }

    public int getType() {
        return type;
    }

    public long getUpdateTime() {
        // An unset updateTime of 0 falls back to createTime, and that value is stored into the
        // field. sortExcludeTop reads the raw field, so it sees 0 until this getter has run.
        if (updateTime == 0) {
            updateTime = createTime;
        }
        return updateTime;
    }

    public String getUserId() {
        return userId;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public int hashCode() {
        // Hashes cid, notebookCid, title, content, top, sort and the attachment list, folding each
        // in with the multiply-by-31 step.
        int result = cid != null ? cid.hashCode() : 0;
        result = 31 * result + (notebookCid != null ? notebookCid.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (content != null ? content.hashCode() : 0);
        result = 31 * result + top;
        // sort is hashed through its bit pattern, with its high and low 32 bits XORed together.
        long temp = Double.doubleToLongBits(sort);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (attachment != null ? attachment.hashCode() : 0);
        return result;
    }

    /**
     * @param action the action to set
     */
    public void setAction(int action) {
        this.action = action;
    }

    public void setAttachment(ArrayList<Attachment> attachment) {
        // When editor data exists, the new list is also handed to it. getEditorData may load that
        // data first.
        if (getEditorData() != null) {
            editorData.setAttachmentList(attachment);
        }
        // Clearing the JSON string keeps it from disagreeing with the new list; getAttachments
        // rebuilds it when asked.
        attachments = null;
        this.attachment = attachment;

        if (attachment != null) {
            for (Attachment att_this : attachment) {
                AttNote attNote = att_this.getAtt_note();
                if (attNote != null) {
                    String contentTxt = attNote.getContentTxt();
                    // Trims note-attachment text in place on the passed objects: text over 50
                    // chars becomes its first 48. So 60 chars become 48, while exactly 50 stay.
                    if (!TextUtils.isEmpty(contentTxt) && contentTxt.length() > 50) {
                        //超过50个字符时截取前48个
                        String tempStr = contentTxt.substring(0, 48);
                        attNote.setContentTxt(tempStr);

                    }
                }
            }
        }

    }

    /**
     * 替换第一个附件
     */
    public void setAttachment0(Attachment attachment0) {
        // Creates the list if needed, removes the current first entry if any, and inserts the new
        // one at index 0. An empty list gains one item and a non-empty list keeps its size.
        if (attachment == null) {
            attachment = new ArrayList<>();
        }
        if (!attachment.isEmpty()) {
            attachment.remove(0);
        }
        attachment.add(0, attachment0);
    }

    /**
     * 不经过编辑器数据，直接设置附件列表
     */
    public void setAttachment2(ArrayList<Attachment> attachment) {
        // Same as setAttachment, including the 48-char trim of note-attachment text, but the
        // editor data's list is left untouched.
        attachments = null;
        this.attachment = attachment;

        if (attachment != null) {
            for (Attachment att_this : attachment) {
                AttNote attNote = att_this.getAtt_note();
                if (attNote != null) {
                    String contentTxt = attNote.getContentTxt();
                    if (!TextUtils.isEmpty(contentTxt) && contentTxt.length() > 50) {
                        //超过50个字符时截取前48个
                        String tempStr = contentTxt.substring(0, 48);
                        attNote.setContentTxt(tempStr);

                    }
                }
            }
        }

    }

    public void setAttachments(String attachments) {
        // Dropping the cached list makes the next getAttachment or getAttachment2 parse the new
        // string.
        this.attachment = null;
        this.attachments = attachments;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDelete(int delete) {
        this.delete = delete;
    }

    public void setDraftCid(String draftCid) {
        this.draftCid = draftCid;
    }

    public void setEditStatus(int editStatus) {
        this.editStatus = editStatus;
    }

    public void setEditorData(EditorData editorData) {
        // A non-null value also sets editorId to its id. Passing null keeps editorId, so a later
        // getEditorData call can load the data again.
        this.editorData = editorData;
        if (editorData != null) {
            this.editorId = editorData.getId();
        }
    }

    public void setEditorId(String editorId) {
        this.editorId = editorId;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setImgs(ArrayList<NoteImage> imgs) {
        this.imgs = imgs;
    }

    public void setImgsStr(String imgsStr) {
        this.imgsStr = imgsStr;
    }

    public void setIsNormalSave(int isNormalSave) {
        this.isNormalSave = isNormalSave;
    }

    public void setIsRtf(int isRtf) {
        this.isRtf = isRtf;
    }

    public void setIsSync(int isSync) {
        this.isSync = isSync;
    }

    public void setNote_uuid(String note_uuid) {
        this.note_uuid = note_uuid;
    }

    public void setNotebookCid(String notebookCid) {
        this.notebookCid = notebookCid;
    }

    /**
     * @param picture_uploaded the picture_uploaded to set
     */
    public void setPicture_uploaded(int picture_uploaded) {
        this.picture_uploaded = picture_uploaded;
    }

    public void setReadStatisticUrl(String readStatisticUrl) {
        this.readStatisticUrl = readStatisticUrl;
    }

    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }

    public void setResourcesId(String resourcesId) {
        this.resourcesId = resourcesId;
    }

    public void setResourcesType(int resourcesType) {
        this.resourcesType = resourcesType;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setSort(double sort) {
        this.sort = sort;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTempAttachment(Attachment tempAttachment) {
        // With both forms cleared, passing null leaves the note with no temporary attachment in
        // either form.
        tempAttachment_str = null;
        this.tempAttachment = tempAttachment;
    }

    public void setTempAttachment_str(String tempAttachment_str) {
        // Clears the object so getTempAttachment parses this string on its next call.
        tempAttachment = null;
        this.tempAttachment_str = tempAttachment_str;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Orders by sort ascending, then by updateTime with the newer note first. Sort 1.0 against 2.0
     * returns -1, and equal sorts with updateTime 200 against 100 also return -1.
     */
    public int sortExcludeTop(Note o) {
        if (sort == o.sort) {
            if (updateTime == o.updateTime) {
                return 0;
            }
            return updateTime > o.updateTime ? -1 : 1;
        }
        return sort > o.sort ? 1 : -1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor's read order exactly. A new field has
        // to go in at the same position in both.
        dest.writeString(this.cid);
        dest.writeString(this.notebookCid);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeLong(this.createTime);
        dest.writeLong(this.updateTime);
        dest.writeTypedList(this.imgs);
        dest.writeString(this.imgsStr);
        dest.writeInt(this.top);
        dest.writeInt(this.type);
        dest.writeDouble(this.sort);
        dest.writeInt(this.version);
        dest.writeInt(this.editStatus);
        dest.writeTypedList(this.attachment);
        dest.writeString(this.shareUrl);
        dest.writeString(this.attachments);
        dest.writeInt(this.picture_uploaded);
        // tempAttachment and editorData are written as nested Parcelables with the caller's flags;
        // the constructor reads them back with their class loaders.
        dest.writeParcelable(this.tempAttachment, flags);
        dest.writeString(this.tempAttachment_str);
        dest.writeString(this.relationId);
        dest.writeString(this.tag);
        dest.writeString(this.editorId);
        dest.writeParcelable(this.editorData, flags);
        dest.writeInt(this.isRtf);
        dest.writeInt(this.action);
        dest.writeInt(isNormalSave);
        dest.writeInt(resourcesType);
        dest.writeString(resourcesId);
        dest.writeString(extension);
        dest.writeString(note_uuid);
        dest.writeInt(delete);
        dest.writeInt(isSync);
        dest.writeInt(category);
        dest.writeString(draftCid);
        dest.writeString(readStatisticUrl);

    }

    @Override
    public int compareTo(Note o) {
        // top decides first. Equal tops pass to sortExcludeTop; otherwise the note whose top is 1
        // sorts first, and when neither is 1 this returns 1.
        if (top == o.top) {
            return sortExcludeTop(o);
        }
        return top == 1 ? -1 : 1;
    }

    public Note(Parcel in) {
        // Reads in the order writeToParcel writes; one mismatch shifts every later field.
        this.cid = in.readString();
        this.notebookCid = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.createTime = in.readLong();
        this.updateTime = in.readLong();
        this.imgs = in.createTypedArrayList(NoteImage.CREATOR);
        this.imgsStr = in.readString();
        this.top = in.readInt();
        this.type = in.readInt();
        this.sort = in.readDouble();
        this.version = in.readInt();
        this.editStatus = in.readInt();
        this.attachment = in.createTypedArrayList(Attachment.CREATOR);
        this.shareUrl = in.readString();
        this.attachments = in.readString();
        this.picture_uploaded = in.readInt();
        this.tempAttachment = in.readParcelable(Attachment.class.getClassLoader());
        this.tempAttachment_str = in.readString();
        this.relationId = in.readString();
        this.tag = in.readString();
        this.editorId = in.readString();
        this.editorData = in.readParcelable(EditorData.class.getClassLoader());
        this.isRtf = in.readInt();
        this.action = in.readInt();
        this.isNormalSave = in.readInt();
        this.resourcesType = in.readInt();
        this.resourcesId = in.readString();
        this.extension = in.readString();
        this.note_uuid = in.readString();
        this.delete = in.readInt();
        this.isSync = in.readInt();
        this.category = in.readInt();
        this.draftCid = in.readString();
        this.readStatisticUrl = in.readString();
    }

    @Override
    public int describeContents() {
        // No special contents such as file descriptors are flagged.
        return 0;
    }

    /**
     * Builds notes through the Parcel constructor. Android finds a Parcelable's creator by this
     * public static field name.
     */
    public static final Parcelable.Creator<Note> CREATOR = new Parcelable.Creator<Note>() {
        @Override
        public Note createFromParcel(Parcel source) {
            return new Note(source);
        }

        @Override
        public Note[] newArray(int size) {
            return new Note[size];
        }
    };
}
