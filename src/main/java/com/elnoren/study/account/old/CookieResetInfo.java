package com.elnoren.study.account.old;

/**
 * A record of the one-time clean-up of the old WebView cookie files (kept as JSON in the
 * preferences): which files were there, readable, writable and deleted, and when.
 */
public class CookieResetInfo {
    private boolean cookiesExist;
    private boolean cookiesCanRead;
    private boolean cookiesCanWrite;
    private boolean cookiesDeleted;
    private boolean cookiesJournalExist;
    private boolean cookiesJournalDeleted;
    private long time;
    private String date;

    public void setCookiesExist(boolean cookiesExist) {
        this.cookiesExist = cookiesExist;
    }

    public void setCookiesCanRead(boolean cookiesCanRead) {
        this.cookiesCanRead = cookiesCanRead;
    }

    public void setCookiesCanWrite(boolean cookiesCanWrite) {
        this.cookiesCanWrite = cookiesCanWrite;
    }

    public void setCookiesDeleted(boolean cookiesDeleted) {
        this.cookiesDeleted = cookiesDeleted;
    }

    public void setCookiesJournalExist(boolean cookiesJournalExist) {
        this.cookiesJournalExist = cookiesJournalExist;
    }

    public void setCookiesJournalDeleted(boolean cookiesJournalDeleted) {
        this.cookiesJournalDeleted = cookiesJournalDeleted;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
