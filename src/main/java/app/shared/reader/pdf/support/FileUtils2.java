package app.shared.reader.pdf.support;

/**
 * The reading authorisation of a book, as its certificate grants it: the key that opens the
 * book's pages.
 */
public class FileUtils2 {

    public String authKey;

    public String getAuthKey() {
        return authKey;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }
}
