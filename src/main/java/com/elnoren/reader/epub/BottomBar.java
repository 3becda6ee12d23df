/*
 * Implements the reader's bottom control bar: it inflates a layout whose ViewFlipper shows panels
 * at indexes 0 to 2 (paging, page style with brightness, text size with font and flip mode),
 * switches them with tab buttons, and forwards page, brightness, style, font and flip actions to a
 * BottomBarCallback. The page seek bar holds the page position: setPageRange and setPagePosition
 * write it, its listener refreshes the page label and prev/next buttons, and releasing it asks the
 * callback to seek. The NoteListener from getOnSettingsChangedListener reads DisplaySettings back
 * into the widgets and re-themes the icons, with background style 3 choosing the night variants.
 * The click, seek and settings handlers read the callback's controller, so a callback must be set
 * before any of them fires.
 */
package com.elnoren.reader.epub;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.ViewFlipper;

import com.elnoren.reader.R;
import com.elnoren.reader.epub.animation.PageMode;
import com.elnoren.reader.epub.nativeapi.Catalog;
import com.elnoren.reader.epub.widget.TextZoomLevelView;
import com.elnoren.reader.util.FontUtil;

import app.util2.CommonUtils2;
import reader.model.DisplaySettings;
import reader.model.ReaderController;
import reader.model.NoteListener;
import reader.model.font.FontDatabase;
import reader.bitmap.StatusBarUtils;

import java.io.File;

public class BottomBar extends FrameLayout {
    /**
     * The displayed child index (0 paging, 1 page style, 2 text level) is also the tab index
     * passed to updateStyleIcons to pick the highlighted tab icon.
     */
    public ViewFlipper bottomPanel;
    public AppCompatImageButton navigationButton;
    public AppCompatImageButton pagingButton;
    public AppCompatTextView chapterTextView;
    public AppCompatImageButton prevPageButton;
    public AppCompatImageButton nextPageButton;
    public AppCompatSeekBar pageSeekBar;
    public AppCompatTextView pagingPercentTextView;
    public AppCompatImageButton pageStyleButton;
    public AppCompatImageView brightnessLowImage;
    public AppCompatImageView brightnessHighImage;
    public AppCompatSeekBar brightnessSeekBar;
    public AppCompatImageButton styleButton;
    public AppCompatImageButton style1Button;
    public AppCompatImageButton style2Button;
    public AppCompatImageButton style3Button;
    public AppCompatImageButton textLevelButton;
    public AppCompatImageView textLevelDownImage;
    public AppCompatImageView textLevelUpImage;
    public TextZoomLevelView textZoomLevelView;
    public SwitchCompat flipModeSwitch;
    /**
     * Sized to the status bar height by adjustPlaceHolderHeight when the device reports a status
     * bar offset.
     */
    public View placeHolderView;
    public AppCompatTextView flipModeTextView;
    public AppCompatTextView fontSetTextView;
    public AppCompatTextView fontSetNameTextView;

    /**
     * Null until setBottomBarCallback is called; the listeners below dereference it without a
     * check.
     */
    public BottomBarCallback bottomBarCallback;
    /**
     * One listener serves every clickable child and branches on view id; whatever was clicked, it
     * ends with updatePagingState, which needs the callback's controller.
     */
    public OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ib_navigation) {
                bottomBarCallback.openNavigation();
            } else if (id == R.id.ib_paging) {
                // Tab clicks only change the visible panel and the highlighted icon; nothing is
                // sent to the callback.
                if (bottomPanel != null) {
                    bottomPanel.setDisplayedChild(0);
                    updateStyleIcons(bottomPanel.getDisplayedChild());
                }
            } else if (id == R.id.ib_page_style) {
                if (bottomPanel != null) {
                    bottomPanel.setDisplayedChild(1);
                    updateStyleIcons(bottomPanel.getDisplayedChild());
                }
            } else if (id == R.id.ib_text_level) {
                if (bottomPanel != null) {
                    bottomPanel.setDisplayedChild(2);
                    updateStyleIcons(bottomPanel.getDisplayedChild());
                }
            } else if (id == R.id.ib_style) {
                // Indexes 0 to 3 here are the same values settingsListener later reads back
                // through getBackgroundStyle, where 3 is the night style.
                bottomBarCallback.setPageStyle(0);
            } else if (id == R.id.ib_style1) {
                bottomBarCallback.setPageStyle(1);
            } else if (id == R.id.ib_style2) {
                bottomBarCallback.setPageStyle(2);
            } else if (id == R.id.ib_style3) {
                bottomBarCallback.setPageStyle(3);
            } else if (id == R.id.ib_prev_page) {
                bottomBarCallback.prevPage();
            } else if (id == R.id.ib_next_page) {
                bottomBarCallback.nextPage();
            } else if (id == R.id.fontSetNameTv) {
                // The id is passed only when the font's file exists on disk; otherwise
                // getCurrentFontSelectObjectId returns an empty string.
                bottomBarCallback.onFontClick(getCurrentFontSelectObjectId());
            } else if (id == R.id.sc_flip_mode) {
                // A CompoundButton toggles itself before its click listener runs, so isChecked
                // already holds the new state; checked sends SIMULATION's ordinal, unchecked sends
                // SLIDE's.
                bottomBarCallback.setFlipMode(flipModeSwitch.isChecked() ? PageMode.SIMULATION.ordinal() : PageMode.SLIDE.ordinal());
            }
            updatePagingState();
        }
    };
    /**
     * The view works in zoom levels and the callback in text sizes; FontUtil converts here, and
     * textSizeToZoomLevel converts back in settingsListener and initViews.
     */
    public TextZoomLevelView.OnTextZoomLevelChangeListener textZoomListener = new TextZoomLevelView.OnTextZoomLevelChangeListener() {
        @Override
        public void onTextZoomLevelChanged(int zoomLevel) {
            bottomBarCallback.setTextZoom(FontUtil.zoomLevelToTextSize(zoomLevel));
        }
    };

    /**
     * Both seek bars share this listener, told apart by comparing the reporting bar with each
     * field.
     */
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (pageSeekBar != null && seekBar.equals(pageSeekBar)) {
                if (fromUser) {
                    updatePagingState();
                }
                // Runs for programmatic changes too, such as setProgress in setPageRange or
                // setPagePosition, so the label follows the bar whoever moved it.
                updatePageInfo();
            } else if (brightnessSeekBar != null && seekBar.equals(brightnessSeekBar)) {
                // Only user drags apply brightness live; the setProgress call in settingsListener
                // therefore does not echo a value back to the callback.
                if (fromUser) {
                    bottomBarCallback.setBrightness(brightnessSeekBar.getProgress());
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The page jump is deferred to release, so dragging only updates the label and chapter
            // title without turning pages.
            if (pageSeekBar != null && seekBar.equals(pageSeekBar)) {
                bottomBarCallback.seekToPage(pageSeekBar.getProgress());
            } else if (brightnessSeekBar != null && seekBar.equals(brightnessSeekBar)) {
                bottomBarCallback.onBrightnessDragEnd();
            }
        }
    };

    /**
     * Pulls the current DisplaySettings into the widgets and repaints the whole bar for the
     * background style.
     */
    public NoteListener settingsListener = new NoteListener() {
        @Override
        public void onNoteChanged(DisplaySettings settings) {
            textZoomLevelView.setTextZoomLevel(FontUtil.textSizeToZoomLevel(settings.getTextLevel()));
            brightnessSeekBar.setProgress(settings.getBrightness());
            updatePagingState();
            int val = settings.getBackgroundStyle();
            Context context = getContext();
            // All four swatches are reset to their plain colour first, so after the branch below
            // exactly one shows the selected drawable.
            styleButton.setImageResource(R.color.lib_reader_page_background);
            style1Button.setImageResource(R.color.lib_reader_page_background_1);
            style2Button.setImageResource(R.color.lib_reader_page_background_2);
            style3Button.setImageResource(R.color.lib_reader_page_background_night);
            // Styles 1 and 2 share style 0's text colours and differ only in the selected swatch
            // and the bar background.
            if (val == 1) {
                chapterTextView.setTextColor(context.getResources().getColor(R.color.lib_reader_toolbar_text));
                fontSetTextView.setTextColor(context.getResources().getColor(R.color.lib_reader_toolbar_text));
                flipModeTextView.setTextColor(context.getResources().getColor(R.color.lib_reader_toolbar_text));
                fontSetNameTextView.setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_page_number));
                pagingPercentTextView.setTextColor(context.getResources().getColor(R.color.lib_reader_toolbar_text));
                style1Button.setImageResource(R.drawable.lib_reader_reading_style_selected_1);
                setBackgroundResource(R.mipmap.lib_reader_bottom_bar_bg_1);
            } else if (val == 2) {
                chapterTextView.setTextColor(context.getResources().getColor(R.color.lib_reader_toolbar_text));
                fontSetTextView.setTextColor(context.getResources().getColor(R.color.lib_reader_toolbar_text));
                flipModeTextView.setTextColor(context.getResources().getColor(R.color.lib_reader_toolbar_text));
                fontSetNameTextView.setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_page_number));
                pagingPercentTextView.setTextColor(context.getResources().getColor(R.color.lib_reader_toolbar_text));
                style2Button.setImageResource(R.drawable.lib_reader_reading_style_selected_2);
                setBackgroundResource(R.mipmap.lib_reader_bottom_bar_bg_2);
            } else if (val == 3) {
                chapterTextView.setTextColor(context.getResources().getColor(R.color.lib_reader_toolbar_text_night));
                fontSetTextView.setTextColor(context.getResources().getColor(R.color.lib_reader_toolbar_text_night));
                flipModeTextView.setTextColor(context.getResources().getColor(R.color.lib_reader_toolbar_text_night));
                fontSetNameTextView.setTextColor(context.getResources().getColor(R.color.lib_reader_toolbar_text_night));
                pagingPercentTextView.setTextColor(context.getResources().getColor(R.color.lib_reader_toolbar_text_night));
                style3Button.setImageResource(R.drawable.lib_reader_reading_style_selected_night);
                setBackgroundResource(R.mipmap.lib_reader_bottom_bar_bg_night);
            } else {
                chapterTextView.setTextColor(context.getResources().getColor(R.color.lib_reader_toolbar_text));
                fontSetTextView.setTextColor(context.getResources().getColor(R.color.lib_reader_toolbar_text));
                flipModeTextView.setTextColor(context.getResources().getColor(R.color.lib_reader_toolbar_text));
                fontSetNameTextView.setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_page_number));
                pagingPercentTextView.setTextColor(context.getResources().getColor(R.color.lib_reader_toolbar_text));
                styleButton.setImageResource(R.drawable.lib_reader_reading_style_selected);
                setBackgroundResource(R.mipmap.lib_reader_bottom_bar_bg);
            }

            // Style 3 is the night theme
            if (val == 3) {
                prevPageButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_previous_page_night);
                nextPageButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_next_page_night);
                brightnessLowImage.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_brightness_low_night);
                brightnessHighImage.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_brightness_high_night);
                fontSetNameTextView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        BottomBar.this.getResources().getDrawable(R.mipmap.lib_reader_arrow_right_night), null);
                textLevelDownImage.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_text_level_down_night);
                textLevelUpImage.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_text_level_up_night);
            } else {
                prevPageButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_previous_page);
                nextPageButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_next_page);
                brightnessLowImage.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_brightness_low);
                brightnessHighImage.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_brightness_high);
                textLevelDownImage.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_text_level_down);
                fontSetNameTextView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        BottomBar.this.getResources().getDrawable(R.mipmap.lib_reader_arrow_right), null);
                textLevelUpImage.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_text_level_up);
            }
            // Re-applies the tab icons for the new style while keeping the current panel's tab
            // highlighted.
            if (bottomPanel != null) {
                updateStyleIcons(bottomPanel.getDisplayedChild());
            }
        }
    };

    public NoteListener getOnSettingsChangedListener() {
        return settingsListener;
    }

    /**
     * Equals the seek bar max plus one as of the last setPageRange or updatePageInfo, so it is 1
     * even when no pages exist.
     */
    public int getPageCount() {
        return pageCount;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setBottomBarCallback(BottomBarCallback bottomBarCallback) {
        this.bottomBarCallback = bottomBarCallback;
    }

    /**
     * Clamps to the seek bar max; for example, with max 9 a position of 15 becomes 9. With max 0
     * or a negative position the bar is left unchanged.
     */
    public void setPagePosition(int pagePosition) {
        if (pagePosition > pageSeekBar.getMax()) {
            pagePosition = pageSeekBar.getMax();
        }
        if (pageSeekBar.getMax() > 0 && pagePosition >= 0) {
            pageSeekBar.setProgress(pagePosition);
        }
    }

    /**
     * Implemented by the host. getPage receives the zero-based seek bar progress, setFlipMode
     * receives a PageMode ordinal, and getPagingProgress is the percentage shown while no page
     * range is set.
     */
    public interface BottomBarCallback {
        ReaderController getController();

        void openNavigation();

        EpubPage getPage(int position);

        void setBrightness(int brightness);

        void onBrightnessDragEnd();

        void setTextZoom(int zoom);

        void seekToPage(int page);

        void setPageStyle(int style);

        void prevPage();

        void nextPage();

        void onFontClick(String fontId);

        void setFlipMode(int flipMode);

        float getPagingProgress();
    }

    /**
     * One-based mirrors of the seek bar: pageNo is progress plus one and pageCount is max plus
     * one.
     */
    public int pageNo;
    public int pageCount;

    public BottomBar(@NonNull Context context) {
        this(context, null);
    }

    public BottomBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Views are inflated and wired here, so the widget fields are set after construction, but the
     * callback is still null until setBottomBarCallback.
     */
    public BottomBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    public void initViews() {
        inflate(getContext(), R.layout.lib_reader_activity_epub_bottom_bar, this);

        bottomPanel = findViewById(R.id.vf_bottom_panel);

        navigationButton = findViewById(R.id.ib_navigation);
        navigationButton.setOnClickListener(clickListener);

        pagingButton = findViewById(R.id.ib_paging);
        pagingButton.setOnClickListener(clickListener);

        chapterTextView = findViewById(R.id.tv_chapter);

        prevPageButton = findViewById(R.id.ib_prev_page);
        prevPageButton.setOnClickListener(clickListener);

        nextPageButton = findViewById(R.id.ib_next_page);
        nextPageButton.setOnClickListener(clickListener);

        pageSeekBar = findViewById(R.id.sb_paging);
        pageSeekBar.setOnSeekBarChangeListener(seekBarListener);

        pagingPercentTextView = findViewById(R.id.tv_paging_percent);

        pageStyleButton = findViewById(R.id.ib_page_style);
        pageStyleButton.setOnClickListener(clickListener);

        brightnessLowImage = findViewById(R.id.iv_brightness_low);

        brightnessHighImage = findViewById(R.id.iv_brightness_high);

        brightnessSeekBar = findViewById(R.id.sb_brightness);
        // Brightness is initialised before the listener is attached, so this first setProgress
        // call never reaches the listener, which runs before any callback exists.
        initBrightness();
        brightnessSeekBar.setOnSeekBarChangeListener(seekBarListener);

        styleButton = findViewById(R.id.ib_style);
        styleButton.setOnClickListener(clickListener);

        style1Button = findViewById(R.id.ib_style1);
        style1Button.setOnClickListener(clickListener);

        style2Button = findViewById(R.id.ib_style2);
        style2Button.setOnClickListener(clickListener);

        style3Button = findViewById(R.id.ib_style3);
        style3Button.setOnClickListener(clickListener);

        textLevelButton = findViewById(R.id.ib_text_level);
        textLevelButton.setOnClickListener(clickListener);

        textLevelDownImage = findViewById(R.id.iv_text_level_down);

        textLevelUpImage = findViewById(R.id.iv_text_level_up);

        textZoomLevelView = findViewById(R.id.textZoomLevelView);
        // The starting zoom level comes from FontUtil's stored text size and is set before the
        // change listener is attached.
        textZoomLevelView.setTextZoomLevel(FontUtil.textSizeToZoomLevel(FontUtil.getTextSize()));
        textZoomLevelView.setOnTextZoomLevelChangeListener(textZoomListener);

        flipModeSwitch = findViewById(R.id.sc_flip_mode);
        placeHolderView = findViewById(R.id.place_holder_view);
        flipModeTextView = findViewById(R.id.flipModeTv);
        fontSetTextView = findViewById(R.id.fontSetTv);
        fontSetNameTextView = findViewById(R.id.fontSetNameTv);
        fontSetNameTextView.setOnClickListener(clickListener);
        // The flip switch reports through clicks rather than checked-state changes, so setFlipMode
        // can set it from code without calling the callback.
        flipModeSwitch.setOnClickListener(clickListener);
    }

    /**
     * Sets every tab icon and both seek bar tracks to the plain or night variant, then overlays
     * the selected icon for selectedTab; values outside -1 to 2 leave no tab highlighted.
     */
    private void updateStyleIcons(int selectedTab) {
        // Without a controller the style falls back to 0, so the light icons are used.
        int pageStyle = (bottomBarCallback.getController() != null)
                ? bottomBarCallback.getController().getDisplaySettings().getBackgroundStyle() : 0;
        setTextZoomLevelTheme(pageStyle);

        if (pageStyle == 3) {
            navigationButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_navigation_night);
            pagingButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_paging_night);
            pageStyleButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_reading_style_night);
            textLevelButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_text_level_night);
            setPageSeekBarStyle(R.drawable.lib_reader_seekbar_style_night);
            setLightSeekBarStyle(R.drawable.lib_reader_seekbar_style_night);
        } else {
            navigationButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_navigation);
            pagingButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_paging);
            pageStyleButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_reading_style);
            textLevelButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_text_level);
            setPageSeekBarStyle(R.drawable.lib_reader_seekbar_style);
            setLightSeekBarStyle(R.drawable.lib_reader_seekbar_style);
        }

        // -1 marks the navigation entry, 0..2 the panels of the flipper
        switch (selectedTab) {
            case -1:
                navigationButton.setImageResource(R.mipmap.lib_reader_ic_bottom_barnavigation_selected);
                break;
            case 0:
                pagingButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_paging_selected);
                break;
            case 1:
                pageStyleButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_reading_style_selected);
                break;
            case 2:
                textLevelButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_text_level_selected);
                break;
        }
    }

    /**
     * Disabled at progress 0, the first page; the icon choice follows the night style 3 like the
     * other buttons.
     */
    private void updatePrevButton() {
        int pageStyle = bottomBarCallback.getController().getDisplaySettings().getBackgroundStyle();
        if (pageSeekBar.getProgress() <= 0) {
            if (pageStyle == 3) {
                prevPageButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_previous_page_disable_night);
                prevPageButton.setEnabled(false);
            } else {
                prevPageButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_previous_page_disable);
                prevPageButton.setEnabled(false);
            }
        } else {
            if (pageStyle == 3) {
                prevPageButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_previous_page_night);
                prevPageButton.setEnabled(true);
            } else {
                prevPageButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_previous_page);
                prevPageButton.setEnabled(true);
            }
        }
    }

    /**
     * Disabled once progress reaches max; with max 0 (one page or none) both this and the previous
     * button end up disabled.
     */
    private void updateNextButton() {
        int pageStyle = bottomBarCallback.getController().getDisplaySettings().getBackgroundStyle();
        if (pageSeekBar.getProgress() >= pageSeekBar.getMax()) {
            if (pageStyle == 3) {
                nextPageButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_next_page_disable_night);
                nextPageButton.setEnabled(false);
            } else {
                nextPageButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_next_page_disable);
                nextPageButton.setEnabled(false);
            }

        } else {
            if (pageStyle == 3) {
                nextPageButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_next_page_night);
                nextPageButton.setEnabled(true);
            } else {
                nextPageButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_next_page);
                nextPageButton.setEnabled(true);
            }
        }
    }

    /**
     * Recolours the page label for the style and recomputes both page buttons from the seek bar's
     * current progress and max.
     */
    private void updatePagingState() {
        if (bottomBarCallback.getController().getDisplaySettings().getBackgroundStyle() == 3) {
            pagingPercentTextView.setTextColor(getContext().getResources().getColor(R.color.lib_reader_paging_night));
        } else {
            pagingPercentTextView.setTextColor(getContext().getResources().getColor(R.color.lib_reader_paging));
        }

        updatePrevButton();
        updateNextButton();
    }

    /**
     * Re-applies theme and tab highlight without changing the visible panel.
     */
    public void refreshPanel() {
        if (bottomPanel != null) {
            updateStyleIcons(bottomPanel.getDisplayedChild());
        }
    }

    /**
     * Highlights the navigation tab (-1) without changing the flipper's displayed child.
     */
    public void showNavigationPanel() {
        updateStyleIcons(-1);
    }

    /**
     * After setPageRange(0, 0) the seek bar is disabled with max 0, so updatePageInfo shows the
     * pagination progress instead of a page number.
     */
    public void resetPaging() {
        setPageRange(0, 0);
        updatePageInfo();
    }

    /**
     * Does nothing when there is no status bar offset; otherwise new layout params are created if
     * the view has none, then the height is set to the status bar height.
     */
    public void adjustPlaceHolderHeight() {
        ViewGroup.LayoutParams lp;
        if (StatusBarUtils.hasStatusBarOffset(getContext())) {
            lp = placeHolderView.getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, StatusBarUtils.getStatusBarHeight(getContext()));
            }

            lp.height = StatusBarUtils.getStatusBarHeight(getContext());
            placeHolderView.setLayoutParams(lp);
        }
    }

    /**
     * Shows the paging panel (index 0) and highlights its tab, as a paging tab click would.
     */
    public void showPagingPanel() {
        if (bottomPanel != null) {
            bottomPanel.setDisplayedChild(0);
            updateStyleIcons(bottomPanel.getDisplayedChild());
        }
    }

    public void updateFontSelectName() {
        // Shows the stored font's name only when its file exists, otherwise the default font
        // string.
        fontSetNameTextView.setText(getCurrentFontSelectName());
    }

    /**
     * Shows "n/total" and the chapter title while max > 0 or the seek bar is enabled. A range of
     * one page gives max 0 but leaves the seek bar enabled, so it shows "1/1".
     */
    public void updatePageInfo() {
        String pageInfo;
        if (pageSeekBar.getMax() > 0 || pageSeekBar.isEnabled()) {
            // Progress is zero-based; for example progress 4 with max 9 gives pageNo 5, pageCount
            // 10 and the label 5/10.
            pageNo = pageSeekBar.getProgress() + 1;
            pageCount = pageSeekBar.getMax() + 1;
            pageInfo = String.format("%d/%d", pageNo, pageCount);
            EpubPage page = bottomBarCallback.getPage(pageSeekBar.getProgress());
            // The chapter comes from the catalog entry for the page at the current progress; with
            // no entry or a null title the book title is shown.
            Catalog catalog = bottomBarCallback.getController().getCatalog(page);
            String chapterTitle = catalog != null ? catalog.title : null;
            if (chapterTitle == null) {
                chapterTitle = bottomBarCallback.getController().getBook().getTitle();
            }
            chapterTextView.setText(chapterTitle);
        } else {
            // Pagination still in progress: show its percentage
            pageInfo = String.format("分页中%.0f%s", bottomBarCallback.getPagingProgress(), "%");
            chapterTextView.setText(null);
        }
        pagingPercentTextView.setText(pageInfo);
        // Called last so the label colour and page buttons match the new position.
        updatePagingState();
    }

    /**
     * Converts a one-based page count into the seek bar's zero-based max; for example
     * setPageRange(5, 3) sets max 2, clamps the progress to 2, and leaves pageNo 3 and pageCount
     * 3.
     */
    public void setPageRange(int pageNo, int pageCount) {
        // A count of zero or less disables seeking and both page buttons; updatePagingState then
        // recomputes the buttons from the seek bar's progress and max as they are at this point.
        if (pageCount <= 0) {
            pageSeekBar.setEnabled(false);
            prevPageButton.setEnabled(false);
            nextPageButton.setEnabled(false);
            updatePagingState();
        } else {
            pageSeekBar.setEnabled(true);
            prevPageButton.setEnabled(true);
            nextPageButton.setEnabled(true);
            updatePagingState();
        }
        // Only positive counts are reduced by one; 0 stays 0, giving max 0 for both a one-page
        // range and an empty one, told apart only by the enabled flag.
        pageCount = pageCount > 0 ? pageCount - 1 : pageCount;
        pageSeekBar.setMax(pageCount);
        pageNo = pageNo > pageCount ? pageCount : pageNo;
        // If the value changes, SeekBar reports it to seekBarListener with fromUser false, which
        // refreshes the page label.
        pageSeekBar.setProgress(pageNo);

        this.pageNo = pageSeekBar.getProgress() + 1;
        this.pageCount = pageSeekBar.getMax() + 1;
    }

    /**
     * Flip mode is checked only when it equals SIMULATION's ordinal; any other value unchecks the
     * switch.
     */
    public void setFlipMode(int flipMode) {
        if (flipModeSwitch != null) {
            flipModeSwitch.setChecked(flipMode == PageMode.SIMULATION.ordinal());
        }
    }

    private void initBrightness() {
        // Used when the system brightness cannot be read.
        int brightness = 60;
        try {
            // System brightness (0-255) scaled to 0-100
            brightness = (int) ((Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255f) * 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
        brightnessSeekBar.setMax(100);
        brightnessSeekBar.setProgress(brightness);
    }

    /**
     * Falls back to the default font string when the font is not found, has a blank path or its
     * file is missing.
     */
    private String getCurrentFontSelectName() {
        String fontId = bottomBarCallback.getController().getDisplaySettings().getFontId();
        FontDatabase fontDatabase = FontDatabase.getInstance(getContext());
        BookFont bookFont = fontDatabase.findFont(fontId);
        String fontName = getContext().getResources().getString(R.string.lib_reader_default_font);
        if (bookFont != null && !CommonUtils2.isBlank(bookFont.getFontPath())) {
            File file = new File(bookFont.getFontPath());
            if (file.exists()) {
                fontName = bookFont.getName();
            } else {
                fontName = getContext().getResources().getString(R.string.lib_reader_default_font);
            }
        }
        return fontName;
    }

    /**
     * Applies the same existence checks as getCurrentFontSelectName, returning the stored id only
     * when they pass and an empty string otherwise.
     */
    private String getCurrentFontSelectObjectId() {
        String fontId = bottomBarCallback.getController().getDisplaySettings().getFontId();
        FontDatabase fontDatabase = FontDatabase.getInstance(getContext());
        BookFont bookFont = fontDatabase.findFont(fontId);
        if (bookFont != null && !CommonUtils2.isBlank(bookFont.getFontPath())) {
            File file = new File(bookFont.getFontPath());
            if (file.exists()) {
                return fontId;
            }
        }
        return "";
    }

    /**
     * Theme values outside 0 to 3 leave the thumb colour and bitmap unchanged; the bitmap is
     * decoded again on every call.
     */
    private void setTextZoomLevelTheme(int theme) {
        switch (theme) {
            case 0:
                textZoomLevelView.setThumbBgColor(getContext().getResources().getColor(R.color.lib_reader_thumb_white_color));
                textZoomLevelView.setThumbBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.lib_reader_white_thumb));
                break;

            case 1:
                textZoomLevelView.setThumbBgColor(getContext().getResources().getColor(R.color.lib_reader_thumb_yellow_color));
                textZoomLevelView.setThumbBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.lib_reader_yellow_thumb));
                break;

            case 2:
                textZoomLevelView.setThumbBgColor(getContext().getResources().getColor(R.color.lib_reader_thumb_green_color));
                textZoomLevelView.setThumbBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.lib_reader_green_thumb));
                break;

            case 3:
                textZoomLevelView.setThumbBgColor(getContext().getResources().getColor(R.color.lib_reader_catalog_page_number_night));
                textZoomLevelView.setThumbBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.lib_reader_black_thumb));
                break;
        }
    }

    /**
     * The old drawable's bounds are copied onto the new one so the track keeps its drawing area
     * until the next layout pass.
     */
    private void setPageSeekBarStyle(int resid) {
        Rect bounds = pageSeekBar.getProgressDrawable().getBounds();
        pageSeekBar.setProgressDrawable(getContext().getResources().getDrawable(resid));
        pageSeekBar.getProgressDrawable().setBounds(bounds);
    }

    /**
     * Same bounds-preserving swap as setPageSeekBarStyle, applied to the brightness bar.
     */
    private void setLightSeekBarStyle(int resid) {
        Rect bounds = brightnessSeekBar.getProgressDrawable().getBounds();
        brightnessSeekBar.setProgressDrawable(getContext().getResources().getDrawable(resid));
        brightnessSeekBar.getProgressDrawable().setBounds(bounds);
    }
}
