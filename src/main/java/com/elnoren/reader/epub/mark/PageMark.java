/*
 * Data holder for one highlight or note mark that Android can pass between components as a
 * Parcelable. Every field is written in writeToParcel and read back in the Parcel constructor in
 * the same order, and CREATOR is how Android reaches that constructor. The range is kept as two
 * separate position triples, and operation holds an OPERATION ordinal.
 */
package com.elnoren.reader.epub.mark;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A highlight or note mark in an EPUB book: the text range from (fileId, contentId, offset) to (fileId2, contentId2, offset2), its text and note, and its sync state (operation). A paragraph badge of shared notes carries count and noteCids.
 */
public class PageMark implements Parcelable {

    /** Sync state of a mark, stored by ordinal. */
    public enum OPERATION {
        /**
         * Stored by ordinal, so the order of these constants fixes the meaning of stored values: 0
         * DEFAULT, 1 DELETE, 2 MODIFY.
         */
        DEFAULT, DELETE, MODIFY
    }

    private String uuid;
    private String puid;
    /**
     * Start of the marked range; fileId2, contentId2 and offset2 give its end. MarkRenderer
     * compares both ends field by field in that order and treats them as inclusive.
     */
    private int fileId;
    private int contentId;
    private int offset;
    private int fileId2;
    private int contentId2;
    private int offset2;
    private String content;
    private String chapterTitle;
    private String noteCid;
    /**
     * Used with count by a paragraph badge of shared notes. Both are plain values, and nothing in
     * this class keeps count in step with noteCids.
     */
    private String noteCids;
    private int count;
    private int containSelf;
    private int operation;
    private long createTime;
    private long modifyTime;

    /**
     * This no-argument constructor is needed alongside the protected Parcel one, because declaring
     * any constructor removes Java's default one.
     */
    public PageMark() {
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public int getContentId() {
        return contentId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getFileId2() {
        return fileId2;
    }

    public void setFileId2(int fileId2) {
        this.fileId2 = fileId2;
    }

    public int getContentId2() {
        return contentId2;
    }

    public void setContentId2(int contentId2) {
        this.contentId2 = contentId2;
    }

    public int getOffset2() {
        return offset2;
    }

    public void setOffset2(int offset2) {
        this.offset2 = offset2;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }

    public String getNoteCid() {
        return noteCid;
    }

    public void setNoteCid(String noteCid) {
        this.noteCid = noteCid;
    }

    public String getNoteCids() {
        return noteCids;
    }

    public void setNoteCids(String noteCids) {
        this.noteCids = noteCids;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getContainSelf() {
        return containSelf;
    }

    public void setContainSelf(int containSelf) {
        this.containSelf = containSelf;
    }

    public int getOperation() {
        return operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: 2 strings, 6 ints, 4 strings, 3
     * ints, 2 longs. Adding or moving a field on one side only would shift every later value.
     */
    protected PageMark(Parcel in) {
        uuid = in.readString();
        puid = in.readString();
        fileId = in.readInt();
        contentId = in.readInt();
        offset = in.readInt();
        fileId2 = in.readInt();
        contentId2 = in.readInt();
        offset2 = in.readInt();
        content = in.readString();
        chapterTitle = in.readString();
        noteCid = in.readString();
        noteCids = in.readString();
        count = in.readInt();
        containSelf = in.readInt();
        operation = in.readInt();
        createTime = in.readLong();
        modifyTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel.writeString accepts null, and readString returns it as null, so unset string
        // fields survive the round trip.
        dest.writeString(uuid);
        dest.writeString(puid);
        dest.writeInt(fileId);
        dest.writeInt(contentId);
        dest.writeInt(offset);
        dest.writeInt(fileId2);
        dest.writeInt(contentId2);
        dest.writeInt(offset2);
        dest.writeString(content);
        dest.writeString(chapterTitle);
        dest.writeString(noteCid);
        dest.writeString(noteCids);
        dest.writeInt(count);
        dest.writeInt(containSelf);
        dest.writeInt(operation);
        dest.writeLong(createTime);
        dest.writeLong(modifyTime);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors; every field is a string or a
        // number.
        return 0;
    }

    /**
     * The Parcelable contract requires this public static CREATOR field. newArray only allocates
     * the array, leaving every slot null.
     */
    public static final Creator<PageMark> CREATOR = new Creator<PageMark>() {
        @Override
        public PageMark createFromParcel(Parcel in) {
            return new PageMark(in);
        }

        @Override
        public PageMark[] newArray(int size) {
            return new PageMark[size];
        }
    };
}
