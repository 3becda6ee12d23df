/*
 * Turns a page number picked in the page-jump dialog into a PageState key and jumps the reader
 * activity there. It uses the activity and progress dialog held by a ReadProgressListener.
 */
package com.elnoren.reader.pdz;

import app.base.reader.bookpage.dialog.PageJumpDialog;
import app.reader.model.PageState;

public class PageJumpSelectListener implements PageJumpDialog.PageSelectCallback {
    private final ReadProgressListener readProgressListener;

    public PageJumpSelectListener(ReadProgressListener readProgressListener) {
        this.readProgressListener = readProgressListener;
    }

    @Override
    public void onPageJump(int pageNo) {
        PageState downloadRecord = new PageState();
        downloadRecord.setPageNumber(6);
        downloadRecord.setLineCount(pageNo);
        readProgressListener.activity.jumpToNote(downloadRecord);
        // After the jump, the still-open progress dialog gets the updated reader state so its
        // display follows the new page.
        readProgressListener.dialog.setReaderState(readProgressListener.activity.bookViewModel.getBookInfo());
    }
}
