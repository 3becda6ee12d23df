package com.elnoren.booktransfer;

import java.io.Serializable;

/**
 * The progress of one book transfer over Wi-Fi or Bluetooth: the book (ssid, title), the direction
 * (0 send, 1 accept), its size and the bytes done. Two infos of the same book and direction are the
 * same transfer.
 */
public class ProgressInfo implements Serializable {
    private String ssid;
    private String bookTitle;
    private int transfer_direction;
    private int bookSize;
    private int curProgress;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    public int getTransfer_direction() {
        return transfer_direction;
    }

    public void setTransfer_direction(int transfer_direction) {
        this.transfer_direction = transfer_direction;
    }

    public int getBookSize() {
        return bookSize;
    }

    public void setBookSize(int bookSize) {
        this.bookSize = bookSize;
    }

    public int getCurProgress() {
        return curProgress;
    }

    public void setCurProgress(int curProgress) {
        this.curProgress = curProgress;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ProgressInfo)) {
            return false;
        }
        ProgressInfo other = (ProgressInfo) o;
        return transfer_direction == other.transfer_direction && String.valueOf(ssid).equals(String.valueOf(other.ssid));
    }

    @Override
    public int hashCode() {
        return String.valueOf(ssid).hashCode() * 31 + transfer_direction;
    }
}
