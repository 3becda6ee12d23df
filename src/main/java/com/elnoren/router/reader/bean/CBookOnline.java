/*
 * Carries a request to read a PDG book online, of the kind passed to
 * IReaderService.startPdgOnline, across Android Parcels. The book, the page to open and the
 * reading context go into a Parcel in one fixed order, and the Parcel constructor reads them back
 * in that same order.
 */
package com.elnoren.router.reader.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A book the PDG reader reads online, page by page from the path server, with the page to open and the reading context.
 */
public class CBookOnline implements Parcelable {
    private String ssId;
    private String bookName;
    private String extraUserName;
    private int extraPageType;
    private int extraPageNo;
    private int source;
    private int readFrom;
    private String analysisExt;
    private boolean readChapter;
    private boolean courseChapterBook;

    /**
     * Leaves the strings null, the four ints 0 and both flags false until the setters run.
     */
    public CBookOnline() {
    }

    public String getSsId() {
        return ssId;
    }

    public void setSsId(String ssId) {
        this.ssId = ssId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getExtraUserName() {
        return extraUserName;
    }

    public void setExtraUserName(String extraUserName) {
        this.extraUserName = extraUserName;
    }

    public int getExtraPageType() {
        return extraPageType;
    }

    public void setExtraPageType(int extraPageType) {
        this.extraPageType = extraPageType;
    }

    public int getExtraPageNo() {
        return extraPageNo;
    }

    public void setExtraPageNo(int extraPageNo) {
        this.extraPageNo = extraPageNo;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getReadFrom() {
        return readFrom;
    }

    public void setReadFrom(int readFrom) {
        this.readFrom = readFrom;
    }

    public String getAnalysisExt() {
        return analysisExt;
    }

    public void setAnalysisExt(String analysisExt) {
        this.analysisExt = analysisExt;
    }

    public void setReadChapter(boolean readChapter) {
        this.readChapter = readChapter;
    }

    public void setCourseChapterBook(boolean courseChapterBook) {
        this.courseChapterBook = courseChapterBook;
    }

    /**
     * Mirrors writeToParcel exactly: three strings, the four ints from extraPageType to readFrom,
     * then analysisExt and two flag bytes. Any reorder in one method alone misreads every later
     * field.
     */
    protected CBookOnline(Parcel in) {
        ssId = in.readString();
        bookName = in.readString();
        extraUserName = in.readString();
        extraPageType = in.readInt();
        extraPageNo = in.readInt();
        source = in.readInt();
        readFrom = in.readInt();
        analysisExt = in.readString();
        // A flag travels as one byte. Any nonzero byte reads back as true, while the writer only
        // ever writes 1 or 0.
        readChapter = in.readByte() != 0;
        courseChapterBook = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ssId);
        dest.writeString(bookName);
        dest.writeString(extraUserName);
        dest.writeInt(extraPageType);
        dest.writeInt(extraPageNo);
        dest.writeInt(source);
        dest.writeInt(readFrom);
        dest.writeString(analysisExt);
        // The flags are written 1 for true and 0 for false, and in the same order as the reads.
        dest.writeByte((byte) (readChapter ? 1 : 0));
        dest.writeByte((byte) (courseChapterBook ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The platform finds this field by the name CREATOR to rebuild a CBookOnline. It must stay
     * public, static and final.
     */
    public static final Creator<CBookOnline> CREATOR = new Creator<CBookOnline>() {
        @Override
        public CBookOnline createFromParcel(Parcel in) {
            return new CBookOnline(in);
        }

        @Override
        public CBookOnline[] newArray(int size) {
            return new CBookOnline[size];
        }
    };
}
