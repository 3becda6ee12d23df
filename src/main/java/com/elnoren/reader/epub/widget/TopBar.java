/*
 * Title bar for the EPUB reader, built from an inflated toolbar layout that holds a back button, a
 * title hidden at start and a status-bar placeholder. Callers supply the page content view and the
 * view model through setters that return this for chaining. setTheme needs the content view to be
 * set first, because it recolours that view along with the toolbar. The back button finishes the
 * hosting Activity with RESULT_CANCELED, but only once the view model reports an opened book.
 */
package com.elnoren.reader.epub.widget;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.reader.R;
import com.elnoren.reader.epub.EpubViewModel;

import app.util2.SafeRunner;
import app.util2.ThrowingRunnable;
import lib.common.reader.model.state.ReaderExitState;
import reader.bitmap.StatusBarUtils;

public class TopBar extends LinearLayout implements OnClickListener {
    public View contentView;
    public EpubViewModel epubViewModel;
    public ImageButton leftButton;
    public View placeHolderView;
    public TextView titleView;
    public View toolbar;

    public TopBar(Context context) {
        this(context, null);
    }

    public TopBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The title view starts GONE, and setTopTitle changes only its text, never its visibility.
     */
    private void init() {
        inflate(getContext(), R.layout.lib_reader_activity_epub_toolbar, this);
        this.toolbar = findViewById(R.id.toolbar);
        this.leftButton = (ImageButton) findViewById(R.id.ib_left);
        this.leftButton.setOnClickListener(this);
        this.titleView = (TextView) findViewById(R.id.tv_title);
        this.titleView.setVisibility(View.GONE);
        this.placeHolderView = findViewById(R.id.place_holder_view);
    }

    /**
     * Gives the placeholder exactly the status bar height. A placeholder without layout params
     * gets new full-width params before the height is set.
     */
    public void adjustPlaceHolderHeight() {
        int statusBarHeight = StatusBarUtils.getStatusBarHeight(getContext());
        ViewGroup.LayoutParams params = this.placeHolderView.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        }
        params.height = statusBarHeight;
        this.placeHolderView.setLayoutParams(params);
    }

    public View getTopToolBar() {
        return this.toolbar;
    }

    @Override
    public void onClick(View v) {
        if (v == this.leftButton) {
            // Nothing happens until epubViewModel is set and its reader state has a book and is
            // opened. The exit flag is set before finishing, and the context must be an Activity
            // for both casts to succeed.
            SafeRunner.runSafely(new ThrowingRunnable() {
                @Override
                public void run() throws Throwable {
                    if (TopBar.this.epubViewModel == null || TopBar.this.epubViewModel.getReaderState().getBook() == null ||
                            !TopBar.this.epubViewModel.getReaderState().isOpened()) {
                        return;
                    }
                    ReaderExitState.getInstance().setExiting(true);
                    ((Activity) TopBar.this.getContext()).setResult(Activity.RESULT_CANCELED);
                    ((Activity) TopBar.this.getContext()).finish();
                }
            });
        }
    }

    public TopBar setContentView(View contentView) {
        this.contentView = contentView;
        return this;
    }

    /**
     * Themes 1, 2 and 3 each pick their own toolbar background and page colour; 3 also switches to
     * the night text colour and back icon, and any other value uses the default resources. The
     * back icon is reset to the plain one first, so leaving theme 3 restores it. contentView must
     * already be set.
     */
    public void setTheme(int theme) {
        this.leftButton.setImageResource(R.mipmap.lib_reader_ic_toolbar_back_left);
        if (theme == 1) {
            this.titleView.setTextColor(getContext().getResources().getColor(R.color.lib_reader_toolbar_text));
            this.toolbar.setBackgroundResource(R.mipmap.lib_reader_toolbar_bg_1);
            this.contentView.setBackgroundColor(getContext().getResources().getColor(R.color.lib_reader_page_background_1));
        } else if (theme == 2) {
            this.titleView.setTextColor(getContext().getResources().getColor(R.color.lib_reader_toolbar_text));
            this.toolbar.setBackgroundResource(R.mipmap.lib_reader_toolbar_bg_2);
            this.contentView.setBackgroundColor(getContext().getResources().getColor(R.color.lib_reader_page_background_2));
        } else if (theme == 3) {
            this.titleView.setTextColor(getContext().getResources().getColor(R.color.lib_reader_toolbar_text_night));
            this.toolbar.setBackgroundResource(R.mipmap.lib_reader_toolbar_bg_night);
            this.contentView.setBackgroundColor(getContext().getResources().getColor(R.color.lib_reader_page_background_night));
            this.leftButton.setImageResource(R.mipmap.lib_reader_ic_toolbar_back_left_night);
        } else {
            this.titleView.setTextColor(getContext().getResources().getColor(R.color.lib_reader_toolbar_text));
            this.toolbar.setBackgroundResource(R.mipmap.lib_reader_toolbar_bg);
            this.contentView.setBackgroundColor(getContext().getResources().getColor(R.color.lib_reader_page_background));
        }
    }

    public void setTopTitle(String title) {
        this.titleView.setText(title);
    }

    public TopBar setViewModel(EpubViewModel viewModel) {
        this.epubViewModel = viewModel;
        return this;
    }

    /**
     * Static access to the view model field; it returns null until setViewModel has been called.
     */
    public static EpubViewModel viewModelOf(TopBar topBar) {
        return topBar.epubViewModel;
    }
}
