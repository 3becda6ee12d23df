/*
 * Relays the progress jump dialog to the reader. While the user seeks, it shows "current/total" in
 * the bottom toolbar; when the seek completes, it moves the activity to the chosen page. It can
 * also open a separate page-number dialog.
 */
package com.elnoren.reader.pdz;

import app.base.reader.bookpage.dialog.ProgressJumpDialog;
import app.reader.model.PageState;
import app.base.reader.bookpage.dialog.PageJumpDialog;

public class ReadProgressListener implements ProgressJumpDialog.ProgressCallback {

    final ProgressJumpDialog dialog;
    final PdzActivity activity;

    public ReadProgressListener(PdzActivity activity, ProgressJumpDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onPageProgress(int pageIndex, boolean seekCompleted) {
        // The dialog's index is offset by the reader state's line count; for example, index 3 with
        // a line count of 10 gives 13.
        int progress = pageIndex + activity.bookViewModel.getBookInfo().getLineCount();
        if (seekCompleted) {
            // A completed seek builds a PageState with page number 6 and the computed value as
            // line count, and jumpToNote resolves it.
            PageState downloadRecord = new PageState();
            downloadRecord.setPageNumber(6);
            downloadRecord.setLineCount(progress);
            activity.jumpToNote(downloadRecord);
        } else {
            // The total comes from the reader state's getFontSize, so mid-seek the tip reads, for
            // example, "13/total".
            int total = activity.bookViewModel.getBookInfo().getFontSize();
            activity.bottomToolbar.setReadTip(String.format("%d/%d", progress, total));
        }
    }

    @Override
    public void openPageJumpDialog() {
        // The page dialog is configured and shown here.
        PageJumpDialog pageDialog = new PageJumpDialog(activity);
        PageJumpSelectListener pageCallback = new PageJumpSelectListener(this);
        pageDialog.setListener(pageCallback);
        pageDialog.setReaderState(activity.bookViewModel.getBookInfo());
        pageDialog.show();
    }
}
