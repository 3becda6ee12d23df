/*
 * Plain holder for a book's title, URL, number and type, with public fields and matching getters
 * and setters that store values as given.
 */
package e.g.u.z0.offline;

/**
 * A book to be fetched for offline reading.
 */
public class BookDownloadInfo {
    public String bookTitle;
    public String bookUrl;
    public String dxNumber;
    public String type;

    public String getBookTitle() {
        return bookTitle;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    public String getBookUrl() {
        return bookUrl;
    }

    public void setBookUrl(String bookUrl) {
        this.bookUrl = bookUrl;
    }

    public String getDxNumber() {
        return dxNumber;
    }

    public void setDxNumber(String dxNumber) {
        this.dxNumber = dxNumber;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
