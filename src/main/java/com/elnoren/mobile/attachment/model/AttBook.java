/*
 * Carries the metadata of a shared book as eighteen mutable fields, seventeen strings and one int,
 * and parcels them field by field so the book can be passed between Android components. The
 * getters and setters do no checking, so any string field may be null. The Parcel constructor and
 * writeToParcel form a pair whose field order must match exactly, and CREATOR ties the pair into
 * the Parcelable contract.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A book shared as an attachment: its ids (SS, DX, ISBN), bibliographic data, cover, addresses and the excerpt or mark it was shared with.
 */
public class AttBook implements Parcelable {
    /**
     * Three separate identifiers are kept side by side. Nothing here requires any of them to be
     * set, so readers must cope with each being null.
     */
    private String bookSSId;
    private String bookDXId;
    private String bookISBN;
    private String bookTitle;
    private String bookAuthor;
    private String bookPublisher;
    private String bookPublishDate;
    private String bookSubject;
    private String bookContent;
    private String bookIntroduce;
    /**
     * The only primitive field, so it defaults to 0 rather than null when never set. It is
     * parcelled with writeInt between bookIntroduce and bookCoverUrl.
     */
    private int bookType;
    private String bookCoverUrl;
    private String bookUrl;
    private String bookDetailUrl;
    private String bookDownUrl;
    private String bookChapter;
    private String bookExtract;
    private String bookMark;

    public AttBook() {
    }

    public String getBookSSId() {
        return bookSSId;
    }

    public void setBookSSId(String bookSSId) {
        this.bookSSId = bookSSId;
    }

    public String getBookDXId() {
        return bookDXId;
    }

    public void setBookDXId(String bookDXId) {
        this.bookDXId = bookDXId;
    }

    public String getBookISBN() {
        return bookISBN;
    }

    public void setBookISBN(String bookISBN) {
        this.bookISBN = bookISBN;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    public String getBookAuthor() {
        return bookAuthor;
    }

    public void setBookAuthor(String bookAuthor) {
        this.bookAuthor = bookAuthor;
    }

    public String getBookPublisher() {
        return bookPublisher;
    }

    public void setBookPublisher(String bookPublisher) {
        this.bookPublisher = bookPublisher;
    }

    public String getBookPublishDate() {
        return bookPublishDate;
    }

    public void setBookPublishDate(String bookPublishDate) {
        this.bookPublishDate = bookPublishDate;
    }

    public String getBookSubject() {
        return bookSubject;
    }

    public void setBookSubject(String bookSubject) {
        this.bookSubject = bookSubject;
    }

    public String getBookContent() {
        return bookContent;
    }

    public void setBookContent(String bookContent) {
        this.bookContent = bookContent;
    }

    public String getBookIntroduce() {
        return bookIntroduce;
    }

    public void setBookIntroduce(String bookIntroduce) {
        this.bookIntroduce = bookIntroduce;
    }

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public String getBookCoverUrl() {
        return bookCoverUrl;
    }

    public void setBookCoverUrl(String bookCoverUrl) {
        this.bookCoverUrl = bookCoverUrl;
    }

    public String getBookUrl() {
        return bookUrl;
    }

    public void setBookUrl(String bookUrl) {
        this.bookUrl = bookUrl;
    }

    public String getBookDetailUrl() {
        return bookDetailUrl;
    }

    public void setBookDetailUrl(String bookDetailUrl) {
        this.bookDetailUrl = bookDetailUrl;
    }

    public String getBookDownUrl() {
        return bookDownUrl;
    }

    public void setBookDownUrl(String bookDownUrl) {
        this.bookDownUrl = bookDownUrl;
    }

    public String getBookChapter() {
        return bookChapter;
    }

    public void setBookChapter(String bookChapter) {
        this.bookChapter = bookChapter;
    }

    public String getBookExtract() {
        return bookExtract;
    }

    public void setBookExtract(String bookExtract) {
        this.bookExtract = bookExtract;
    }

    public String getBookMark() {
        return bookMark;
    }

    public void setBookMark(String bookMark) {
        this.bookMark = bookMark;
    }

    /**
     * Reads back in the order writeToParcel wrote: ten strings, then bookType as an int, then
     * seven strings. Adding a field means inserting it at the same position in both methods, since
     * a Parcel has no field names and a mismatch shifts every later value.
     */
    protected AttBook(Parcel in) {
        bookSSId = in.readString();
        bookDXId = in.readString();
        bookISBN = in.readString();
        bookTitle = in.readString();
        bookAuthor = in.readString();
        bookPublisher = in.readString();
        bookPublishDate = in.readString();
        bookSubject = in.readString();
        bookContent = in.readString();
        bookIntroduce = in.readString();
        // This readInt must line up with the writeInt below; an int read where a string was
        // written would desynchronise the rest of the stream.
        bookType = in.readInt();
        bookCoverUrl = in.readString();
        bookUrl = in.readString();
        bookDetailUrl = in.readString();
        bookDownUrl = in.readString();
        bookChapter = in.readString();
        bookExtract = in.readString();
        bookMark = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings may be null. writeString records null distinctly, so readString in the
        // constructor restores null instead of an empty string.
        dest.writeString(bookSSId);
        dest.writeString(bookDXId);
        dest.writeString(bookISBN);
        dest.writeString(bookTitle);
        dest.writeString(bookAuthor);
        dest.writeString(bookPublisher);
        dest.writeString(bookPublishDate);
        dest.writeString(bookSubject);
        dest.writeString(bookContent);
        dest.writeString(bookIntroduce);
        dest.writeInt(bookType);
        dest.writeString(bookCoverUrl);
        dest.writeString(bookUrl);
        dest.writeString(bookDetailUrl);
        dest.writeString(bookDownUrl);
        dest.writeString(bookChapter);
        dest.writeString(bookExtract);
        // bookMark is written last, so it is the last value the constructor reads.
        dest.writeString(bookMark);
    }

    /**
     * Needed by the Parcelable contract; newArray lets the framework build typed arrays when it
     * unparcels lists of books.
     */
    public static final Creator<AttBook> CREATOR = new Creator<AttBook>() {
        @Override
        public AttBook createFromParcel(Parcel in) {
            return new AttBook(in);
        }

        @Override
        public AttBook[] newArray(int size) {
            return new AttBook[size];
        }
    };
}
