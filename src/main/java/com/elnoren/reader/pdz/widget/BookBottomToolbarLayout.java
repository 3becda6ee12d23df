package com.elnoren.reader.pdz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.reader.R;

import app.bookpage.provider.PageNames;
import app.reader.model.PageState;
import app.reader.model.ReaderState;

/**
 * Bottom toolbar of the page reader: the read tip (page kind, page number and place in the book)
 * over the note, brightness, menu and page jump buttons; child views come from the XML.
 */
public class BookBottomToolbarLayout extends LinearLayout implements View.OnClickListener {

    public TextView readTip;
    public BottombarClickListener listener;

    public BookBottomToolbarLayout(Context context) {
        this(context, null);
    }

    public BookBottomToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        readTip = findViewById(R.id.tv_read_tip);
        findViewById(R.id.btn_pdg_note).setOnClickListener(this);
        findViewById(R.id.btn_pdg_brightness).setOnClickListener(this);
        findViewById(R.id.btn_pdg_menu).setOnClickListener(this);
        findViewById(R.id.btn_pdg_jump).setOnClickListener(this);
    }

    /**
     * Shows where the reader is: a body page (kind 6) as "12/200" of the body's pages (the pages
     * the book's meta data counts, else all pages), another page by kind and number ("封面 1").
     */
    public void setReadTip(ReaderState state) {
        PageState page = state.getPageState();
        if (page == null) {
            setReadTip("");
        } else if (page.getPageNumber() == 6) {
            int total = state.getFontSize() > 0 ? state.getFontSize() : state.getPageCount();
            setReadTip(String.format("%d/%d", page.getLineCount(), total));
        } else {
            setReadTip(PageNames.nameOf(page.getPageNumber()) + " " + page.getLineCount());
        }
    }

    public void setReadTip(String tip) {
        readTip.setText(tip);
    }

    public void setOnPdgBottombarClickListener(BottombarClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_pdg_note) {
            listener.onNoteEditClick();
        } else if (id == R.id.btn_pdg_brightness) {
            listener.onBrightnessClick();
        } else if (id == R.id.btn_pdg_menu) {
            listener.onMenuClick();
        } else if (id == R.id.btn_pdg_jump) {
            listener.onPageJumpClick();
        }
    }

    public interface BottombarClickListener {

        void onNoteEditClick();

        void onBrightnessClick();

        void onMenuClick();

        void onPageJumpClick();
    }
}
