/*
 * Builds a vertical bar with the chapter title above a row of three equal-width tabs. A tap
 * selects the tab and forwards the matching reader button to the hosting activity when that
 * activity implements ReaderCallback. Colour choices reach the bar through selectColor and are
 * passed on to the colour listener it holds. initData selects tab 1, and changeReadMode paints the
 * bar either with the night colour or with the page background from the reader settings.
 */
package com.elnoren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.reader.bookreader.EnumReaderButton;

import app.core.reader.page.ReaderCallback;
import app.reader.bean.BookReaderInfo;

/**
 * The bottom bar of the EPUB reader: the chapter's title and the tabs catalogue, bookmarks and
 * settings (tab 1 is selected when the bar shows); picking a page colour is told to the listener.
 */
public class EpubReaderBottomBar extends LinearLayout {

    private final TextView bookTitle;
    /**
     * Indexes 0 to 2 line up with names and buttons in the constructor, and setTabIndex relies on
     * that order.
     */
    private final TextView[] tabs = new TextView[3];
    private LightNessSettingFragment.onColorSelectChanged colorListener;
    private int tabIndex;

    public EpubReaderBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        bookTitle = new TextView(context);
        addView(bookTitle);
        LinearLayout row = new LinearLayout(context);
        String[] names = {"目录", "书签", "设置"};
        final EnumReaderButton[] buttons = {EnumReaderButton.EpubCatalog, EnumReaderButton.EpubBookMark, EnumReaderButton.EpubSetting};
        for (int i = 0; i < tabs.length; i++) {
            // Copied into a final local so each click listener keeps its own index.
            final int index = i;
            tabs[i] = new TextView(context);
            tabs[i].setText(names[i]);
            tabs[i].setOnClickListener(v -> {
                setTabIndex(index);
                // The callback is looked up on each tap, so in a context that is not a
                // ReaderCallback the tab still gets selected but nothing is sent.
                if (callback() != null) {
                    callback().onClickButton(buttons[index], v, 0);
                }
            });
            row.addView(tabs[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(row);
    }

    private ReaderCallback callback() {
        return getContext() instanceof ReaderCallback ? (ReaderCallback) getContext() : null;
    }

    public void setOnColorSelectChanged(LightNessSettingFragment.onColorSelectChanged listener) {
        this.colorListener = listener;
    }

    /** A page colour was picked (read mode 0 with the colour, 1 = night). */
    public void selectColor(int readMode, int color) {
        if (colorListener != null) {
            colorListener.onColorSelectChanged(readMode, color);
        }
    }

    public void setTabIndex(int index) {
        tabIndex = index;
        for (int i = 0; i < tabs.length; i++) {
            // Exactly one tab ends up selected; an index outside 0 to 2 is still stored but leaves
            // no tab selected.
            tabs[i].setSelected(i == index);
        }
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public void setBookTitle(String title) {
        bookTitle.setText(title);
    }

    public void initData() {
        setTabIndex(1);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hidden() {
        setVisibility(GONE);
    }

    public void changeReadMode() {
        BookReaderInfo info = callback() == null ? null : callback().getBookReaderInfo();
        if (info != null) {
            // The | binds tighter than ?:, so only the day branch is changed, and it forces full
            // alpha onto the stored colour, e.g. 0xF5F6F8 becomes 0xFFF5F6F8. Night mode (1) uses
            // a fixed colour.
            changeReadMode(info.settings.getEpubReadMode() == 1 ? 0xFF2B2B2B : 0xFF000000 | info.settings.getEpubBgColor());
        }
    }

    public void changeReadMode(int color) {
        setBackgroundColor(color);
    }
}
