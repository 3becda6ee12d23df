/*
 * Carries one book to the reader across Android Parcels, with a getter and setter for every field.
 * The Parcel constructor reads the fields in exactly the order writeToParcel writes them. The
 * format travels as a Serializable enum, and the other fields as strings and ints.
 */
package com.elnoren.router.reader.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A book handed to the reader: its file (path, format), bibliographic data and where the reader was opened from (source, readFrom).
 */
public class CBook implements Parcelable {
    private String id;
    private String ssid;
    private String dxid;
    private String title;
    private String author;
    private String publisher;
    private String publishDate;
    private String isbn;
    private String coverUrl;
    private String coverPath;
    private String pageUrl;
    private String downloadUrl;
    private String path;
    /**
     * Can be null. writeSerializable and readSerializable carry a null through unchanged.
     */
    private BookFormat format;
    private int source;
    private int readFrom;
    private String analysisExt;
    /** Position the book opens at, as "fileId,contentId,offset-..." (the mark key of an attached book). */
    private String bookMark;

    /**
     * Leaves every string and the format null and both ints 0, so a book is built through the
     * setters.
     */
    public CBook() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getDxid() {
        return dxid;
    }

    public void setDxid(String dxid) {
        this.dxid = dxid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public String getIsbn() {
        return isbn;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public BookFormat getFormat() {
        return format;
    }

    public void setFormat(BookFormat format) {
        this.format = format;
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

    public String getBookMark() {
        return bookMark;
    }

    public void setBookMark(String bookMark) {
        this.bookMark = bookMark;
    }

    /**
     * Must mirror writeToParcel one for one, in both order and type. A field added at a different
     * position in one of the two methods would make every later field read the wrong bytes.
     */
    protected CBook(Parcel in) {
        id = in.readString();
        ssid = in.readString();
        dxid = in.readString();
        title = in.readString();
        author = in.readString();
        publisher = in.readString();
        publishDate = in.readString();
        isbn = in.readString();
        coverUrl = in.readString();
        coverPath = in.readString();
        pageUrl = in.readString();
        downloadUrl = in.readString();
        path = in.readString();
        // Enum deserialization returns the existing constant, so BookFormat's == checks still hold
        // after the trip.
        format = (BookFormat) in.readSerializable();
        source = in.readInt();
        readFrom = in.readInt();
        analysisExt = in.readString();
        bookMark = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(ssid);
        dest.writeString(dxid);
        dest.writeString(title);
        dest.writeString(author);
        dest.writeString(publisher);
        dest.writeString(publishDate);
        dest.writeString(isbn);
        dest.writeString(coverUrl);
        dest.writeString(coverPath);
        dest.writeString(pageUrl);
        dest.writeString(downloadUrl);
        dest.writeString(path);
        dest.writeSerializable(format);
        dest.writeInt(source);
        dest.writeInt(readFrom);
        dest.writeString(analysisExt);
        dest.writeString(bookMark);
    }

    @Override
    public int describeContents() {
        // 0 declares that no file descriptors are among the parcelled contents.
        return 0;
    }

    /**
     * The platform finds this field by its name, CREATOR, to rebuild a CBook from a Parcel. It
     * must stay public, static and final.
     */
    public static final Creator<CBook> CREATOR = new Creator<CBook>() {
        @Override
        public CBook createFromParcel(Parcel in) {
            return new CBook(in);
        }

        @Override
        public CBook[] newArray(int size) {
            // Gives an array of nulls for the platform to fill, one slot per parcelled book.
            return new CBook[size];
        }
    };
}
