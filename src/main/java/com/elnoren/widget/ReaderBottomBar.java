/*
 * Stacks a page label over a seek bar whose range is the book's page span. Both are forwarded to
 * the hosting activity when it implements ReaderCallback: a tap on the label sends the page-number
 * button, each user drag step sends the bar position, and letting go sends -1. initData sets the
 * bar's max before its position, so the progress is not clipped to an old max.
 */
package com.elnoren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.reader.bookreader.EnumReaderButton;

import app.core.reader.page.ReaderCallback;
import app.reader.bean.BookReaderInfo;

/** The bottom bar of the PDF/PDZ reader: the reading progress and the page number. */
public class ReaderBottomBar extends LinearLayout {

    public final TextView read_page_tip;
    private final SeekBar seekBar;

    public ReaderBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        read_page_tip = new TextView(context);
        seekBar = new SeekBar(context);
        addView(read_page_tip);
        addView(seekBar);
        read_page_tip.setOnClickListener(v -> {
            if (callback() != null) {
                callback().onClickButton(EnumReaderButton.PageNum, v, 0);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags are forwarded, so setProgress from updatePageNo does not send a
                // page change back to the reader.
                if (fromUser && callback() != null) {
                    callback().onClickButton(EnumReaderButton.ReadProgresseSeekBar, bar, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // A negative value tells the reader the bar was let go: go to the page shown.
                if (callback() != null) {
                    callback().onClickButton(EnumReaderButton.ReadProgresseSeekBar, bar, -1);
                }
            }
        });
    }

    private ReaderCallback callback() {
        return getContext() instanceof ReaderCallback ? (ReaderCallback) getContext() : null;
    }

    private BookReaderInfo info() {
        return callback() == null ? null : callback().getBookReaderInfo();
    }

    public void initData() {
        updateSeekBar();
        updatePageNo();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hidden() {
        setVisibility(GONE);
    }

    public void updateSeekBar() {
        BookReaderInfo info = info();
        if (info != null) {
            // The bar counts from zero, so a book from page 1 to 230 gets max 229; if the start is
            // past the total, the max is 0 rather than negative.
            seekBar.setMax(Math.max(0, info.totalPageNum - info.startPageNum));
        }
    }

    public void updatePageNo() {
        BookReaderInfo info = info();
        if (info != null && info.currentPage != null) {
            // Shows e.g. "42/230": the label uses the absolute page number, while the bar uses it
            // minus the start.
            read_page_tip.setText(info.currentPage.pageNo + "/" + info.totalPageNum);
            // Page 42 in a book starting at 1 puts the bar at 41.
            seekBar.setProgress(info.currentPage.pageNo - info.startPageNum);
        }
    }

    public void changeReadMode() {
        BookReaderInfo info = info();
        // Uses the general read mode, not the EPUB one; mode 1 gets the dark colour, and any other
        // mode or missing info gets the light one.
        setBackgroundColor(info != null && info.settings.getReadMode() == 1 ? 0xFF191919 : 0xFFF7F7F7);
    }
}
