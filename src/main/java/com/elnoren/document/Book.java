/*
 * Holds one book's record as public mutable fields, with getters and setters over many of them.
 * The static exts table links a bookType index to a file extension. getBookType maps an extension
 * to its index and getBookExt maps the book's index back. getTitleWithoutExt uses getBookExt to
 * strip that extension off the title. toNameValuePairs packs nine of the fields into Apache HTTP
 * name-value pairs.
 */
package com.elnoren.document;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An e-book on the shelf, in the recent list or on its way there: bibliographic data, where its
 * file is (bookPath, or ssid + exts[bookType] under the book folder), download state (completed:
 * 1 downloading, 2 done) and where it came from (book_source).
 */
public class Book implements Serializable {

    /** File extension by book type: 0 pdz, 1 epub, 2 pdf, 3 pdg, 4 none, 5 pdzx, 6 to 11 opened by other readers. */
    public static final String[] exts = {".pdz", ".epub", ".pdf", ".pdg", "", ".pdzx", ".txt", ".doc", ".docx", ".ppt",
            ".pptx", ".xls"};

    /**
     * getSsid and getSsId both return this one field, and setSsid and setSsId both write it.
     */
    public String ssid;
    public String title;
    public String author;
    public String publisher;
    public String publishdate;
    public String subject;
    public String classify;
    public String cover;
    public String bookPath;
    public String bookProtocol;
    public String pdzUrl;
    public String pageUrl;
    public String md5;
    public String uniqueId;
    public String extInfo;
    public String statisticExt;
    /** The reader's statistics extension of an opened book. */
    public String analysisExt;
    public String description;
    public String bookMark;
    /** Key the PDG reader needs to open a protected book. */
    public String bookKey;
    /**
     * Index into exts; a value outside 0 to exts.length - 1 makes getBookExt return the empty
     * string.
     */
    public int bookType;
    public int completed;
    public int book_source;
    public int fromType;
    public int pageNum;
    public int pageNo;
    public int pageType;
    public int startPage;
    public int orderBy;
    public int newOrderBy;
    public int isImport;
    public int statisticFrom;
    /** The reader's own origin (2: a file opened from outside) and entry of an opened book. */
    public int source;
    public int readFrom;
    public boolean deleteAfterRead;
    public long downloadTime;
    public long insertTime;
    public long updateTime;

    /** The type whose extension this is (".pdf" gives 2), or -1. */
    public static int getBookType(String ext) {
        // Null and empty both give -1 up front, so the empty entry at type 4 can never be matched.
        if (ext == null || ext.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < exts.length; i++) {
            // Case is ignored, so ".PDF" also gives 2, but the dot must be part of ext: "pdf"
            // alone gives -1.
            if (exts[i].equalsIgnoreCase(ext)) {
                return i;
            }
        }
        return -1;
    }

    /** Sources 1, 6, 7, 8 and 10 are books of the online book store, which have an OPDS detail page. */
    public static boolean isFromShuCheng(int source) {
        return source == 1 || source == 6 || source == 7 || source == 8 || source == 10;
    }

    public String getBookExt() {
        // An out-of-range type gives the empty string, just as type 4 does.
        return bookType >= 0 && bookType < exts.length ? exts[bookType] : "";
    }

    public String getTitleWithoutExt() {
        if (title == null) {
            return null;
        }
        String ext = getBookExt();
        // Only the test is lowercased, and every entry of exts is lowercase. So "Notes.PDF" with
        // type 2 ends with ".pdf" and is cut to its first 9 - 4 = 5 characters, "Notes". An empty
        // extension leaves the title as it is.
        if (!ext.isEmpty() && title.toLowerCase().endsWith(ext)) {
            return title.substring(0, title.length() - ext.length());
        }
        return title;
    }

    /** The book's data as form/query pairs. */
    public List<NameValuePair> toNameValuePairs() {
        // Nine pairs in a fixed order; null fields go in as null values, and bookType and pageNum
        // are written as decimal strings.
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("ssid", ssid));
        pairs.add(new BasicNameValuePair("title", title));
        pairs.add(new BasicNameValuePair("author", author));
        pairs.add(new BasicNameValuePair("publisher", publisher));
        pairs.add(new BasicNameValuePair("publishdate", publishdate));
        pairs.add(new BasicNameValuePair("subject", subject));
        pairs.add(new BasicNameValuePair("bookType", String.valueOf(bookType)));
        pairs.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
        pairs.add(new BasicNameValuePair("cover", cover));
        return pairs;
    }

    public String getSsid() {
        return ssid;
    }

    /**
     * getSsId and setSsId are second names for getSsid and setSsid over the same ssid field.
     */
    public String getSsId() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setSsId(String ssid) {
        this.ssid = ssid;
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

    public String getPublishdate() {
        return publishdate;
    }

    public String getSubject() {
        return subject;
    }

    public String getCover() {
        return cover;
    }

    public String getBookPath() {
        return bookPath;
    }

    public void setBookPath(String bookPath) {
        this.bookPath = bookPath;
    }

    public String getBookProtocol() {
        return bookProtocol;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public int getBook_source() {
        return book_source;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setPublishdate(String publishdate) {
        this.publishdate = publishdate;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setBookMark(String bookMark) {
        this.bookMark = bookMark;
    }

    public String getBookKey() {
        return bookKey;
    }

    public void setBookKey(String bookKey) {
        this.bookKey = bookKey;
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

    public boolean isDeleteAfterRead() {
        return deleteAfterRead;
    }
}
