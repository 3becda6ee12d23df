package com.elnoren.widget.readerex;

/**
 * Posted by the reader with the reading progress of a book (current page of all pages), for a
 * reading job to check.
 */
public class JobBookEvent2 {
    private final JobBook jobBook;

    public JobBookEvent2(JobBook jobBook) {
        this.jobBook = jobBook;
    }

    public JobBook getJobBook() {
        return jobBook;
    }

    public static class JobBook {
        private String ssid;
        private int curPageNo;
        private int curPageType;
        private int pages;

        public String getSsid() {
            return ssid;
        }

        public void setSsid(String ssid) {
            this.ssid = ssid;
        }

        public int getCurPageNo() {
            return curPageNo;
        }

        public void setCurPageNo(int curPageNo) {
            this.curPageNo = curPageNo;
        }

        public int getCurPageType() {
            return curPageType;
        }

        public void setCurPageType(int curPageType) {
            this.curPageType = curPageType;
        }

        public int getPages() {
            return pages;
        }

        public void setPages(int pages) {
            this.pages = pages;
        }
    }
}
