/*
 * Holds one page of readers as ContactPersonInfo, together with the read and unread totals and the
 * paging state. It arrives inside TDataReaderList.data.
 */
package com.elnoren.mobile.notify.bean;

import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.List;

/**
 * One page of the readers (or non-readers) of a notice with the counts.
 */
public class ReaderList {

    private List<ContactPersonInfo> list;
    /**
     * count_read and count_noread are totals carried with the page. This class never derives them
     * from the size of the list.
     */
    private int count_read;
    private int count_noread;
    /**
     * A separate count beside count_read and count_noread. It is not added to them here.
     */
    private int otherReadersCount;
    private int lastPage;
    /**
     * A String cursor. PullFilter and PullNoticeData keep theirs as a long.
     */
    private String lastValue;

    public List<ContactPersonInfo> getList() {
        return list;
    }

    public void setList(List<ContactPersonInfo> list) {
        this.list = list;
    }

    public int getCount_read() {
        return count_read;
    }

    public void setCount_read(int count_read) {
        this.count_read = count_read;
    }

    public int getCount_noread() {
        return count_noread;
    }

    public void setCount_noread(int count_noread) {
        this.count_noread = count_noread;
    }

    public int getOtherReadersCount() {
        return otherReadersCount;
    }

    public void setOtherReadersCount(int otherReadersCount) {
        this.otherReadersCount = otherReadersCount;
    }

    public int getLastPage() {
        return lastPage;
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }

    public String getLastValue() {
        return lastValue;
    }

    public void setLastValue(String lastValue) {
        this.lastValue = lastValue;
    }
}
