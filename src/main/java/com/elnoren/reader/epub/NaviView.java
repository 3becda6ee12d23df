/*
 * Assembles a vertical layout in code: a tab bar above a frame that stacks the catalog, bookmark
 * and dash panels, with one panel visible at a time. Tabs and panels share an index, so a tap on
 * tab i makes panel i visible through showPanel. The host reads the panels through the getters,
 * attaches getOnSettingsChangedListener to recolour the drawer, and supplies a NaviCallback giving
 * access to the reader controller and drawer layout.
 */
package com.elnoren.reader.epub;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.reader.R;

import reader.model.DisplaySettings;
import reader.model.NoteListener;
import reader.model.ReaderController;

/**
 * The EPUB reader's navigation drawer: three tabs, the table of contents, the bookmarks and the
 * marks (highlights and notes) of the book, in the colours of the page style.
 */
public class NaviView extends LinearLayout {

    private final CatalogView catalogView;
    private final BookmarkView bookmarkView;
    private final DashView dashView;
    /**
     * There is one tab per panel, and the order matches the panels and titles arrays in the
     * constructor; showPanel relies on this shared indexing.
     */
    private final TextView[] tabs = new TextView[3];
    private NaviCallback callback;

    /**
     * Recolours the drawer background and every tab's text from the new display settings. A null
     * settings object leaves the colours unchanged.
     */
    private final NoteListener settingsListener = new NoteListener() {
        @Override
        public void onNoteChanged(DisplaySettings settings) {
            if (settings != null) {
                setBackgroundColor(settings.getBackgroundColor());
                for (TextView tab : tabs) {
                    tab.setTextColor(settings.getTextColor());
                }
            }
        }
    };

    public NaviView(Context context) {
        this(context, null);
    }

    public NaviView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFFFFFFF);
        LinearLayout tabBar = new LinearLayout(context);
        // The tab bar height is 48 dp converted by the screen density, e.g. 48 × 2.0 = 96 px.
        addView(tabBar, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (48 * getResources().getDisplayMetrics().density)));
        FrameLayout pages = new FrameLayout(context);
        // A height of 0 with weight 1 lets the panel frame take all the height left under the tab
        // bar.
        addView(pages, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        catalogView = new CatalogView(context);
        bookmarkView = new BookmarkView(context);
        dashView = new DashView(context);
        final View[] panels = {catalogView, bookmarkView, dashView};
        int[] titles = {R.string.lib_reader_catalog, R.string.lib_reader_bookmark, R.string.lib_reader_note};
        for (int i = 0; i < 3; i++) {
            // The click lambda needs an effectively final copy of the loop counter.
            final int index = i;
            tabs[i] = new TextView(context);
            tabs[i].setGravity(Gravity.CENTER);
            tabs[i].setText(titles[i]);
            tabs[i].setOnClickListener(v -> showPanel(panels, index));
            tabBar.addView(tabs[i], new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            pages.addView(panels[i], new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // Starts on the catalog panel so that exactly one panel is visible before any tap.
        showPanel(panels, 0);
    }

    /**
     * Loops to panels.length but also indexes tabs, so panels must not be longer than the three
     * tabs.
     */
    private void showPanel(View[] panels, int index) {
        for (int i = 0; i < panels.length; i++) {
            panels[i].setVisibility(i == index ? VISIBLE : GONE);
            tabs[i].setSelected(i == index);
        }
    }

    public void setNavigationViewCallback(NaviCallback callback) {
        this.callback = callback;
    }

    public NoteListener getOnSettingsChangedListener() {
        return settingsListener;
    }

    public CatalogView getCatalogView() {
        return catalogView;
    }

    public BookmarkView getBookmarkView() {
        return bookmarkView;
    }

    public DashView getDashView() {
        return dashView;
    }

    public interface NaviCallback {
        ReaderController getReader();

        DrawerLayout getDrawerLayout();
    }
}
