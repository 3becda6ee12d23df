package app.shared.reader.pdf.loader;

/**
 * Outcome of reading a book's certificate: ok, the certificate text, an error with a message, or
 * an error code (2: the user must log in to get a certificate).
 */
public class CertResult {

    public static final int STATUS_OK = 0;
    public static final int STATUS_ERROR = 1;
    public static final int CODE_LOGIN_REQUIRED = 2;

    public int status;
    public int code;
    public String content;

    public CertResult(int status, int code, String content) {
        this.status = status;
        this.code = code;
        this.content = content;
    }

    public static CertResult ok() {
        return new CertResult(STATUS_OK, 0, null);
    }

    public static CertResult success(String content) {
        return new CertResult(STATUS_OK, 0, content);
    }

    public static CertResult error(String message) {
        return new CertResult(STATUS_ERROR, 0, message);
    }

    public static CertResult errorCode(int code) {
        return new CertResult(STATUS_ERROR, code, null);
    }

    public boolean isOk() {
        return status == STATUS_OK;
    }

    /** An error other than a missing login. */
    public boolean isError() {
        return status == STATUS_ERROR && code != CODE_LOGIN_REQUIRED;
    }

    public boolean isLoginRequired() {
        return status == STATUS_ERROR && code == CODE_LOGIN_REQUIRED;
    }

    public String getContent() {
        return content;
    }
}
