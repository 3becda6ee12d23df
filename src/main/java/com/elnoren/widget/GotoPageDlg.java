/*
 * Shows an alert dialog with a numeric field, hinted with the book's first and last page numbers,
 * and on OK passes the parsed number to the reader's goToPage.
 */
package com.elnoren.widget;

import android.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;

import com.elnoren.reader.document.PageInfo;

import app.reader.bean.BookReaderInfo;

/** Asks for a page number and goes to it. */
public class GotoPageDlg {

    private final ReaderEx4Phone reader;

    public GotoPageDlg(ReaderEx4Phone reader) {
        this.reader = reader;
    }

    public void showDialog() {
        final EditText input = new EditText(reader);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        BookReaderInfo info = reader.getBookReaderInfo();
        if (info != null) {
            // Example: a book from page 1 to 230 shows the hint "1-230". The range is only a hint
            // and is not checked here.
            input.setHint(info.startPageNum + "-" + info.totalPageNum);
        }
        new AlertDialog.Builder(reader)
                .setTitle("跳转到页")
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    try {
                        // Input that is empty or beyond the int range makes parseInt throw, and
                        // the catch leaves the reader where it is.
                        reader.goToPage(new PageInfo(6, Integer.parseInt(input.getText().toString().trim())));
                    } catch (NumberFormatException e) {
                        // Nothing entered: stay on the page.
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
