/*
 * Runs a paged book reader: a RecyclerView shows the page results held by BookViewModel, while
 * note and bookmark view models feed the side menu drawer and the top toolbar's bookmark state.
 * Creation waits for storage permission, then parses the intent, builds views, sets orientation
 * and brightness, attaches LiveData observers and listeners, and finally prepares the book. The
 * order matters because each step reads fields set by the one before it. When the book opens, the
 * saved position is restored and loads of pages, notes and bookmarks begin. Each finished page
 * refreshes nearby items and may trigger a retry for pages still lacking a bitmap. Scroll,
 * tap-zone, menu and toolbar callbacks all read or move the current index kept in the reader
 * state.
 */
package com.elnoren.reader.pdz;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;

import com.elnoren.reader.CReader;
import com.elnoren.reader.R;
import com.elnoren.document.Book;
import com.elnoren.reader.pdz.bean.BookNote;
import com.elnoren.reader.pdz.booknote.widget.NotePanelView;
import com.elnoren.reader.pdz.viewmodel.BookMarkViewModel;
import com.elnoren.reader.pdz.viewmodel.BookNoteViewModel;
import com.elnoren.reader.pdz.viewmodel.BookViewModel;
import com.elnoren.reader.pdz.widget.BookBottomToolbarLayout;
import com.elnoren.reader.pdz.widget.BookMenuView;
import com.elnoren.reader.pdz.widget.BookTopToolbarLayout;
import com.elnoren.reader.pdz.widget.PageRecyclerView;
import com.elnoren.reader.statistics.StatisticsTimer;
import com.elnoren.router.reader.bean.CBook;
import com.elnoren.router.reader.bean.CBookOnline;

import app.lifecycle.ActivityCallbacks;
import app.lifecycle.AppManager;
import app.log.Logger;
import app.widget.ToastUtils2;
import app.bookpage.BookPageAdapter;
import app.bookpage.OrientationController;
import app.bookpage.PageListener;
import app.bookpage.TapZoneListener;
import app.base.reader.bookpage.dialog.BrightnessDialog;
import app.base.reader.bookpage.dialog.ProgressJumpDialog;
import app.bookpage.loader.LoadResult;
import app.reader.model.BookInfo2;
import app.reader.model.BookInfoGroups;
import app.reader.model.DownloadRecord;
import app.reader.model.PageState;
import app.reader.model.ReaderState;
import app.reader.model.ScreenMetrics;
import app.reader.lib.pdz.note.config.NoteConfig;
import notes.shape.BaseNoteShape;
import app.base.reader.bookpage.util.BrightnessUtils;
import app.base.reader.bookpage.util.OrientationUtils;
import app.bookpage.provider.PageNames;
import app.base.reader.bookpage.util.ReaderUtils;
import app.base.reader.bookpage.util.ToolbarHelper;
import app.base.reader.bookpage.viewmodel.factory.ViewModelFactory;
import app.base.reader.util.ReaderToast;
import reader.bitmap.StatusBarUtils;
import app.base.reader.util.UriUtils;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * Implements OrientationCallback so the OrientationController created in initOrientation can call
 * applyOrientation back on this activity.
 */
public class PdzActivity extends AppCompatActivity implements OrientationController.OrientationCallback {

    public static final String TAG = PdzActivity.class.getSimpleName();

    public BookViewModel bookViewModel;
    public BookNoteViewModel noteViewModel;
    public BookMarkViewModel bookmarkViewModel;
    public OrientationController orientationListener;
    public DrawerLayout drawerLayout;
    public BookMenuView menuView;
    public BookTopToolbarLayout topToolbar;
    public BookBottomToolbarLayout bottomToolbar;
    public ToolbarHelper toolbarHelper;
    public NotePanelView notePanel;
    public LinearLayoutManager layoutManager;
    public BookPageAdapter pageAdapter;
    public PageRecyclerView pageRecyclerView;

    /**
     * True when the launch intent carried a data Uri; set in parseIntent and later passed to
     * prepareBook by loadBook.
     */
    public boolean fromUri;
    /**
     * Main-looper handler used for the delayed scale refresh; onDestroy removes all of its pending
     * callbacks, so no queued refresh runs after destruction.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Registered with StatisticsTimer in initListener; each timer update reports analysis code 2
     * for the open book.
     */
    public StatisticsTimer.StatisticsCallback statisticsListener = new StatisticsTimer.StatisticsCallback() {
        @Override
        public void onStatisticsUpdate() {
            if (bookViewModel != null) {
                bookViewModel.reportAnalysis(2);
            }
        }
    };
    /**
     * Registered with AppManager in initListener and removed in onDestroy. The activity argument
     * is ignored, so every start or stop event it receives reports code 1 or 0 and starts or stops
     * the shared timer.
     */
    public ActivityCallbacks lifecycleCallbacks = new ActivityCallbacks() {
        @Override
        public void onActivityStarted(Activity activity) {
            bookViewModel.reportAnalysis(1);
            StatisticsTimer.getInstance().start();
        }

        @Override
        public void onActivityStopped(Activity activity) {
            bookViewModel.reportAnalysis(0);
            StatisticsTimer.getInstance().stop();
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }
    };
    /**
     * Handles the result of opening the book. Success is checked before finished and error. A
     * finished result closes the reader silently, while an error logs the message, shows a toast
     * and closes it.
     */
    public Observer<LoadResult<?>> loadStateObserver = new Observer<LoadResult<?>>() {
        @Override
        public void onChanged(@Nullable LoadResult<?> loadResult) {
            if (loadResult.isSuccess()) {
                DownloadRecord downloadRecord = bookmarkViewModel.buildCurrentBookmark();
                // The record's progress and status are used as the page number and line count pair
                // that findPageIndex, jumpToNote and the bookmarks all match on.
                int pagerIndex = bookViewModel.findPageIndex(downloadRecord.getProgress(), downloadRecord.getStatus());
                // A record that matches no page falls back to the first page, so the reader opens
                // at that index instead of failing.
                if (pagerIndex < 0) {
                    pagerIndex = 0;
                }
                // The current page is set before scrolling, so getCurrentPosition and the
                // following updateReadTip already see the restored index.
                bookViewModel.setCurrentPage(pagerIndex);
                pageRecyclerView.scrollToPosition(pagerIndex);
                pageAdapter.notifyDataSetChanged();
                updateTitle();
                updateReadTip();
                // Book details, notes and bookmarks load only after the page list is laid out, so
                // their observers can index into it.
                bookViewModel.loadBook();
                noteViewModel.loadNotes();
                bookmarkViewModel.loadBookmarks();
                StatisticsTimer.getInstance().start();
            } else if (loadResult.isFinished()) {
                finish();
            } else if (loadResult.isError()) {
                Logger.debug(loadResult.getMessage());
                ToastUtils2.showToast(PdzActivity.this, "打开失败!");
                finish();
            }
        }
    };
    public Observer<LoadResult<?>> chapterObserver = new Observer<LoadResult<?>>() {
        @Override
        public void onChanged(@Nullable LoadResult<?> loadResult) {
            if (loadResult.isSuccess()) {
                // Only successful results carry catalog data; the payload is cast to
                // BookInfoGroups and failures are ignored.
                menuView.setCatalogData((BookInfoGroups) loadResult.getData());
            }
        }
    };
    /**
     * Called when one page's content load finishes, with the PageState that was loaded.
     */
    public Observer<LoadResult<PageState>> pageLoadObserver = new Observer<LoadResult<PageState>>() {
        @Override
        public void onChanged(@Nullable LoadResult<PageState> loadResult) {
            int position = getCurrentPosition();
            int index = bookViewModel.indexOfPage(loadResult.getData());
            if (index == position) {
                hideToolbars();
            }
            // Refreshes the loaded page when it lies within one item of the visible range. fp is
            // decremented and lp incremented for the comparison. For example, with items 4 and 5
            // visible the window is 3 to 6, so page 6 is rebound but page 7 is not. The fp >= 0
            // check happens before the decrement, so an empty layout (-1) skips the refresh.
            int fp = layoutManager.findFirstVisibleItemPosition();
            int lp = layoutManager.findLastVisibleItemPosition();
            if (fp >= 0 && index >= --fp && index <= ++lp) {
                // The rebind is posted to the view's queue, so it runs on a later main-thread pass
                // instead of inside this LiveData dispatch.
                pageRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        pageAdapter.notifyItemChanged(index);
                    }
                });
            }
            // Every page result, success or not, re-runs the bitmap retry scan over the current
            // page and its neighbours.
            cycleNoteHighlight();
        }
    };

    public Observer<Integer> pageScaleObserver = new Observer<Integer>() {
        @Override
        public void onChanged(@Nullable final Integer page) {
            if (page != null && page >= 0) {
                pageRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The "refresh_page_scale" payload makes this a partial rebind of only the
                        // page whose scale the view model reported.
                        pageAdapter.notifyItemChanged(page, "refresh_page_scale");
                    }
                });
            }
        }
    };

    public Observer<List<BookNote>> notesObserver = new Observer<List<BookNote>>() {
        @Override
        public void onChanged(@Nullable List<BookNote> shapes) {
            menuView.setNotes(shapes);
        }
    };

    public Observer<Integer> pageNumberObserver = new Observer<Integer>() {
        @Override
        public void onChanged(@Nullable Integer pageNumber) {
            if (pageNumber != null && pageNumber >= 0) {
                // Positions reported by the note view model pass through refreshPageItem, which
                // ignores anything more than one page from the current one.
                refreshPageItem(pageNumber);
            }
        }
    };
    /**
     * Shared by the add-result and delete-result streams; a null or false value leaves the menu's
     * note list as it is.
     */
    public Observer<Boolean> refreshNotesObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean refresh) {
            if (Boolean.TRUE == refresh) {
                menuView.setNotes(noteViewModel.getNoteList());
            }
        }
    };
    /**
     * Bound to observeSelectedNote. The note is removed from the list and, if its page is within
     * one of the current one, that page's drawn lines are cleared. With current page 10, pages 9
     * to 11 qualify, because the upper bound uses ++position.
     */
    public Observer<BookNote> noteDeletedObserver = new Observer<BookNote>() {
        @Override
        public void onChanged(@Nullable BookNote note) {
            int deletedIndex = noteViewModel.getNoteIndex(note);
            if (deletedIndex >= 0) {
                noteViewModel.getNoteList().remove(deletedIndex);
                menuView.setNoteSelection(deletedIndex);
                int position = getCurrentPosition();
                int pageIndex = bookViewModel.findPageIndex(note.getPageType(), note.getPageNo());
                if (pageIndex >= position - 1 && pageIndex <= ++position) {
                    PageState loadResult = bookViewModel.getPages().get(pageIndex).getData();
                    // The cached lines are dropped before the "delete_notes" partial rebind, so
                    // the page is redrawn from an empty line set.
                    loadResult.clearLines();
                    pageAdapter.notifyItemChanged(pageIndex, "delete_notes");
                }
            }
        }
    };
    public Observer<List<DownloadRecord>> bookmarkListObserver = new Observer<List<DownloadRecord>>() {
        @Override
        public void onChanged(@Nullable List<DownloadRecord> bookmarks) {
            menuView.setMarks(bookmarks);
            // The star is recomputed from the last visible item, because the bookmark list may now
            // include or exclude that page.
            updateMarkState(layoutManager.findLastVisibleItemPosition());
        }
    };

    /**
     * In orientation 1 the current page is taken from the last visible item only once scrolling
     * settles; in orientation 0 it is updated on every scroll step. In both modes the idle state
     * also refreshes the bookmark star and the current page's notes, and dragging hides the
     * toolbars.
     */
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (orientation == 1) {
                    int position = layoutManager.findLastVisibleItemPosition();
                    if (position >= 0) {
                        bookViewModel.setCurrentPage(position);
                        updateMarkState(position);
                        refreshPageItem(position);
                    }
                } else {
                    updateMarkState(getCurrentPosition());
                    refreshPageItem(getCurrentPosition());
                }
            } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                hideToolbars();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (orientation == 0) {
                int position = layoutManager.findLastVisibleItemPosition();
                if (position >= 0) {
                    bookViewModel.setCurrentPage(position);
                }
            }
        }
    };
    public PageListener pageEventListener = new TapZoneListener() {

        // The last scale handled, so repeated callbacks carrying the same value do not queue
        // further refreshes.
        public float lastScale = 0;

        @Override
        public void onPageRecycled(LoadResult<PageState> result, int position) {
            // Passes both the recycled position and the current one, so the view model can decide
            // which page data to free.
            bookViewModel.recyclePages(position, getCurrentPosition());
        }

        @Override
        public void onPageBind(LoadResult<PageState> result, int position) {
            noteViewModel.loadPageNotes(result, position);
        }

        @Override
        public void onPageReload(LoadResult<PageState> result, int position) {
            loadPage(result, position);
        }

        @Override
        public void onPageScaleChanged(final int page, final float scale) {
            if (lastScale == scale) {
                return;
            }
            lastScale = scale;
            // The refresh waits 300 ms. A runnable acts only if its captured scale equals the
            // ScreenMetrics density when it runs, so runnables queued for intermediate scales
            // during a pinch do nothing. When it does act, the neighbours are released (rebinding
            // only those that recyclePage reports) and the page itself is refreshed at the new
            // scale.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //is current scale ?
                    if (scale == ScreenMetrics.getInstance().getDensity()) {
                        if (bookViewModel.recyclePage(page - 1)) {
                            pageAdapter.notifyItemChanged(page - 1);
                        }
                        if (bookViewModel.recyclePage(page + 1)) {
                            pageAdapter.notifyItemChanged(page + 1);
                        }
                        bookViewModel.refreshPage(page, scale);
                    }
                }
            }, 300);
        }

        @Override
        public void onPageScroll() {
            hideToolbars();
        }

        @Override
        public void onNoteUpdated(BaseNoteShape shape) {
            noteViewModel.updateNote(shape);
        }

        @Override
        public void onNoteAdded(BaseNoteShape shape) {
            noteViewModel.addNote(shape);
        }

        @Override
        public void onTapZone(int position, int zone) {
            // in vertical mode zone 1 turns back a page and zone 2 forward
            if (orientation == 1) {
                if (zone == 1) {
                    hideToolbars();
                    scrollToPreviousPage();
                    return;
                } else if (zone == 2) {
                    hideToolbars();
                    scrollToNextPage();
                    return;
                }
            }
            // Reached for zones other than 1 and 2, and for every tap outside orientation 1: the
            // toolbars are shown and the progress tip is brought up to date.
            toolbarHelper.show();
            updateReadTip();
        }

        @Override
        public void onNoteRemoved(BaseNoteShape shape) {
            noteViewModel.removeNote(shape);
        }
    };
    public NotePanelView.OnNotePanelClickListener notePanelListener = new NotePanelView.OnNotePanelClickListener() {
        @Override
        public void onStyleSelected(int style) {
            NoteConfig config = bookViewModel.getCacheManager();
            // -1 leaves note editing
            if (style == -1) {
                // Notes are synced before editing is switched off. The "cancel_note_edit" rebind
                // targets the current page index held in the reader state.
                noteViewModel.syncNotes();
                notePanel.hide();
                config.setEditing(false);
                pageAdapter.notifyItemChanged(bookViewModel.getBookInfo().getChapterIndex(), "cancel_note_edit");
                refreshToolbars();
                return;
            }
            // Any other style switches editing on with that style, a fixed colour and a width of
            // 5, the same defaults that enterNoteEditMode uses.
            config.setEditing(true);
            config.type = style;
            config.color = 0x800000ff;
            config.width = 5;
        }
    };
    public BookTopToolbarLayout.TopbarClickListener topBarListener = new BookTopToolbarLayout.TopbarClickListener() {
        @Override
        public void onLeftClick() {
            onBackPressed();
        }

        @Override
        public void onRightClick() {
            toggleBookmark();
        }
    };
    public BookBottomToolbarLayout.BottombarClickListener bottomBarListener = new BookBottomToolbarLayout.BottombarClickListener() {
        @Override
        public void onNoteEditClick() {
            enterNoteEditMode();
        }

        @Override
        public void onBrightnessClick() {
            showBrightnessDialog();
        }

        @Override
        public void onMenuClick() {
            openMenuDrawer();
        }

        @Override
        public void onPageJumpClick() {
            showPageJumpDialog();
        }
    };
    public BookMenuView.OnMenuItemClickListener menuListener = new BookMenuView.OnMenuItemClickListener() {
        @Override
        public void onNoteLongClicked(BookNote note) {
            jumpToPage(note.getPageType(), note.getPageNo());
        }

        @Override
        public void onMarkLongClicked(DownloadRecord mark) {
            // Removes the long-pressed bookmark and clears the star only if it marked the last
            // visible page, matched on page number and line count.
            int position = layoutManager.findLastVisibleItemPosition();
            PageState pageState = bookViewModel.getPages().get(position).getData();
            int index = bookmarkViewModel.indexOfBookmark(mark);
            bookmarkViewModel.removeBookmarkAt(index);
            if (pageState.getPageNumber() == mark.getProgress() &&
                    pageState.getLineCount() == mark.getStatus()) {
                topToolbar.setMarking(false);
            }
        }

        @Override
        public void onAnnotationClicked(BookInfo2 annotation) {
            jumpToPage(annotation.getPageIndex(), annotation.getEndPage());
        }

        @Override
        public void onNoteClicked(BookNote note) {
            noteViewModel.selectNote(note);
        }

        @Override
        public void onMarkClicked(DownloadRecord mark) {
            jumpToPage(mark.getProgress(), mark.getStatus());
        }

        // Wraps the pair in a PageState: the first argument becomes the page number and the second
        // the line count, the same key indexOfPage matches. Resolving and scrolling happen in
        // jumpToNote, then the drawer closes.
        private void jumpToPage(int pageType, int pageNo) {
            PageState ps = new PageState();
            ps.setPageNumber(pageType);
            ps.setLineCount(pageNo);
            jumpToNote(ps);
            drawerLayout.closeDrawer(menuView);
        }
    };
    /**
     * Starts at 1, the mode where tap zones turn pages and the current page updates only when
     * scrolling settles; 0 updates it per scroll and makes applyOrientation recompute the density.
     */
    public int orientation = 1;

    /**
     * Takes a value on a 0 to 255 scale and passes it as a 0 to 1 window brightness; for example,
     * 128 becomes about 0.502. Negative values skip the change.
     */
    private void applyBrightness(int brightness) {
        if (brightness >= 0) {
            bookViewModel.getFileManager();
            BrightnessUtils.setBrightness(PdzActivity.this, brightness / 255.0f);
        }
    }

    /**
     * Acts only on positions from current-1 to current+1; with current 5, position 7 is ignored. A
     * page with a bitmap but no lines gets its notes loaded. A page whose lines are loaded and not
     * dirty gets a "refresh_note" partial rebind. Dirty pages are left untouched.
     */
    private void refreshPageItem(int position) {
        int current = bookViewModel.getBookInfo().getChapterIndex();
        if (position >= current - 1 && position <= ++current) {
            PageState imageLoadResult = bookViewModel.getPages().get(position).getData();
            if (imageLoadResult != null && imageLoadResult.hasBitmap()) {
                if (imageLoadResult.lines == null) {
                    noteViewModel.loadPageNotes(bookViewModel.getPages().get(position), position);
                } else if (!imageLoadResult.isDirty()) {
                    pageAdapter.notifyItemChanged(position, "refresh_note");
                }
            }
        }
    }

    /**
     * Builds a record keyed by the book's SsId, page number and line count, with today's date in
     * path. If indexOfBookmark finds the record, the bookmark is removed and the star cleared;
     * otherwise it is added and the star set. The range check keeps get() within the page list.
     */
    private void toggleBookmark() {
        int position = getCurrentPosition();
        if (position >= 0 && position <= bookViewModel.getPages().size() - 1) {
            PageState originalResult = bookViewModel.getPages().get(position).getData();

            DownloadRecord mark = new DownloadRecord();
            mark.url = bookViewModel.getBookInfo().getSsId();
            mark.path = DateFormat.format("yyyy-MM-dd", new Date()).toString();
            mark.progress = originalResult.getPageNumber();
            mark.status = originalResult.getLineCount();
            int index = bookmarkViewModel.indexOfBookmark(mark);
            if (index >= 0) {
                topToolbar.setMarking(false);
                bookmarkViewModel.removeBookmarkAt(index);
            } else {
                topToolbar.setMarking(true);
                bookmarkViewModel.addBookmark(mark);
            }


            menuView.setMarks(bookmarkViewModel.getBookmarks());
        }
    }

    /**
     * Retries loading a page that has finished loading without a bitmap. The current page is tried
     * first, then the next, then the previous, and at most one page is reloaded per call. The
     * offset counts retries: starting from 0, a first retry sets it to 1, a second sets it to 2,
     * and after that the page is no longer reloaded here. Each retry ends in pageLoadObserver,
     * which calls this method again.
     */
    private void cycleNoteHighlight() {
        int position = getCurrentPosition();
        List<LoadResult<PageState>> images = bookViewModel.getPages();
        if (position >= 0 && position <= images.size() - 1) {
            LoadResult<PageState> result = images.get(position);
            if (!result.isLoading() && !result.getData().hasBitmap()) {
                int offset = result.getData().getOffset();
                if (offset < 2) {
                    result.getData().setOffset(offset + 1);
                    loadPage(result, position);
                    return;
                }
            }
            // The method returns after examining a failed next page, even when its retries are
            // used up, so the previous page is tried only when the next page is fine, still
            // loading, or absent.
            if (position <= images.size() - 2) {
                int index = position + 1;
                result = images.get(index);
                if (!result.isLoading() && !result.getData().hasBitmap()) {
                    int offset = result.getData().getOffset();
                    if (offset < 2) {
                        result.getData().setOffset(offset + 1);
                        loadPage(result, index);
                    }
                    return;
                }
            }

            if (position > 0) {
                int index = position - 1;
                result = images.get(index);
                if (!result.isLoading() && !result.getData().hasBitmap()) {
                    int offset = result.getData().getOffset();
                    if (offset < 2) {
                        result.getData().setOffset(offset + 1);
                        loadPage(result, index);
                    }
                }
            }
        }
    }

    /**
     * Uses the reader state's current index. When that index is negative, it falls back to the
     * last visible item, which is itself -1 when nothing is laid out, so callers check for
     * negative values.
     */
    private int getCurrentPosition() {
        int position = bookViewModel.getBookInfo().getChapterIndex();
        return position < 0 ? layoutManager.findLastVisibleItemPosition() : position;
    }

    private void hideToolbars() {
        toolbarHelper.hide();
    }

    /**
     * Checks three launch sources in order: a data Uri, then a "cBookonline" parcel, then a
     * "cBook" parcel; with none of them a toast is shown and the activity finishes. The book
     * folder comes from the "homeFolder" extra, or the default home folder when that extra is
     * empty.
     */
    private void parseIntent() {
        ReaderState readerState = bookViewModel.getBookInfo();
        Intent intent = getIntent();
        String homeFolder = intent.getStringExtra("homeFolder");
        readerState.setBookDir(TextUtils.isEmpty(homeFolder) ? ReaderUtils.getHomeFolder() : new File(homeFolder));
        String extraUserName = intent.getStringExtra("extra_user_name");
        readerState.setTitle(extraUserName);
        readerState.setPageCount(ReaderUtils.getUniqueId());
        readerState.setOnlineBook(false);

        Uri uri = intent.getData();
        fromUri = uri != null;
        if (uri != null) {
            Book book = readerState.getBook();
            book.setUniqueId(ReaderUtils.getUniqueId() + "");
            // Uris that are not file Uris give an empty path, which then goes through the same
            // PageNames.isSupported check.
            String path = UriUtils.isFileUri(uri) ? uri.getPath() : "";
            book.setBookPath(path);
            book.setReadFrom(0);
            book.setSource(2);
            if (!PageNames.isSupported(book.getBookPath())) {
                ToastUtils2.showToast(PdzActivity.this, R.string.lib_reader_not_support_book_format);
                finish();
            }
        } else {
            CBookOnline bookOnline = intent.getParcelableExtra("cBookonline");
            if (bookOnline != null) {
                readerState.setOnlineBookInfo(bookOnline);
                readerState.setOnlineBook(true);
                readerState.setTitle(readerState.getOnlineBook().getExtraUserName());
            } else {
                CBook cBook = intent.getParcelableExtra("cBook");
                if (cBook != null) {
                    Book book = readerState.getBook();
                    book.setTitle(cBook.getTitle());
                    book.setBookType(PageNames.getBookType(cBook));
                    book.setUniqueId(ReaderUtils.getUniqueId() + "");
                    book.setSsId(cBook.getSsid());
                    book.setBookPath(cBook.getPath());
                    book.setReadFrom(cBook.getReadFrom());
                    book.setSource(cBook.getSource());
                    book.setAnalysisExt(cBook.getAnalysisExt());
                    // A parcel without a path shows a not-found toast and finishes the activity.
                    if (TextUtils.isEmpty(book.getBookPath())) {
                        ReaderToast.showResource(PdzActivity.this, R.string.lib_reader_file_not_exists);
                        finish();
                    }
                } else {
                    ReaderToast.showText(PdzActivity.this, "参数错误");
                    finish();
                }
            }
        }
    }

    /**
     * Orientation detection is enabled only when the controller reports it can detect changes. The
     * saved brightness (getAlpha) is then applied to the window.
     */
    private void initOrientation() {
        orientationListener = new OrientationController(this);
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        } else {
            orientationListener.disable();
        }

        applyBrightness(bookViewModel
                .getFileManager()
                .getAlpha());
    }

    private void loadBook() {
        bookViewModel.prepareBook(fromUri);
    }

    private void initViews() {
        drawerLayout = (DrawerLayout) findViewById(R.id.pdg_container);
        // Locked closed so swipes cannot open the menu; openMenuDrawer opens it from code.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        menuView = (BookMenuView) findViewById(R.id.pdg_menu);
        menuView.setOrientation(orientation);
        topToolbar = (BookTopToolbarLayout) findViewById(R.id.pdg_top_bar);
        bottomToolbar = (BookBottomToolbarLayout) findViewById(R.id.pdg_bottom_bar);
        toolbarHelper = new ToolbarHelper(this, topToolbar, bottomToolbar);
        notePanel = (NotePanelView) findViewById(R.id.pdg_note_panel);
        pageRecyclerView = findViewById(R.id.rvBookView);
        pageRecyclerView.setConfig(bookViewModel.getCacheManager());
        pageRecyclerView.setHasFixedSize(true);
        pageRecyclerView.setItemViewCacheSize(1);
        pageRecyclerView.disableItemAnimations();
        // The page layout manager depends on the orientation, and the cast assumes a
        // LinearLayoutManager. applyOrientation replaces it, so the layoutManager field is fetched
        // again there.
        pageRecyclerView.setPageLayoutManager(orientation);
        this.layoutManager = (LinearLayoutManager) pageRecyclerView.getLayoutManager();
        // The adapter is given the view model's page list itself, so replacements made in loadPage
        // are seen by the adapter.
        pageAdapter = new BookPageAdapter(this, bookViewModel.getPages());
        pageAdapter.setOrientation(orientation);
        pageAdapter.setNoteConfig(bookViewModel.getCacheManager());
        pageRecyclerView.setAdapter(pageAdapter);
    }

    private void scrollToNextPage() {
        int position = getCurrentPosition();
        // The upper bound keeps the last page from scrolling further; with 10 pages, a current
        // page of 9 does nothing.
        if (position >= 0 && position < bookViewModel.getPages().size() - 1) {
            pageRecyclerView.smoothScrollToPosition(++position);
        }
    }

    private void scrollToPreviousPage() {
        int position = getCurrentPosition();
        if (position > 0 && position < bookViewModel.getPages().size()) {
            pageRecyclerView.smoothScrollToPosition(--position);
        }
    }

    /**
     * The tip is written only while the bottom bar is visible; onTapZone refreshes it when the bar
     * is shown.
     */
    private void updateReadTip() {
        if (bottomToolbar.getVisibility() == View.VISIBLE) {
            bottomToolbar.setReadTip(bookViewModel.getBookInfo());
        }
    }

    private void updateTitle() {
        String title = bookViewModel.getBookInfo().isOnlineBook() ? bookViewModel.getBookInfo().getOnlineBook().getBookName() : bookViewModel.getBookInfo().getBook().getTitle();
        topToolbar.setTitle(title);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Statistics are reported before super.onCreate, and the orientation is applied before the
        // content view is set.
        CReader.get().getCallback().statisticalAnalysis();
        super.onCreate(savedInstanceState);
        OrientationUtils.applyOrientation(this, true, orientation);
        setContentView(R.layout.lib_reader_pdz_activity_pdg_reader);

        // When the transparent status bar is applied, its height is stored as the custom width,
        // which applyOrientation subtracts from the screen height.
        if (StatusBarUtils.isSupported() && StatusBarUtils.applyTransparent(this, true)) {
            ScreenMetrics.getInstance().setCustomWidth(StatusBarUtils.getStatusBarHeight(this));
        }
        // One new ReaderState is passed to the factory used for all three view models.
        ViewModelFactory factory = new ViewModelFactory(getApplication(), new ReaderState());
        bookViewModel = ViewModelProviders.of(this, factory).get(BookViewModel.class);
        noteViewModel = ViewModelProviders.of(this, factory).get(BookNoteViewModel.class);
        bookmarkViewModel = ViewModelProviders.of(this, factory).get(BookMarkViewModel.class);

        // The rest of the setup waits for the storage permission result; denial closes the reader.
        // Until the permission is granted, the views, listeners and orientationListener remain
        // null.
        new com.tbruyelle.rxpermissions2.RxPermissions(this).request("android.permission.WRITE_EXTERNAL_STORAGE").subscribe((io.reactivex.functions.Consumer<Boolean>) granted -> {
            if (granted) {
                doOnCreate();
            } else {
                finish();
            }
        });
    }

    /**
     * parseIntent fills the reader state before the views read it. initListener needs the views
     * and orientationListener, so it comes after initViews and initOrientation. observeViewModels
     * comes before loadBook so that the open result is observed.
     */
    private void doOnCreate() {
        parseIntent();
        initViews();
        initOrientation();
        observeViewModels();
        initListener();
        loadBook();
    }

    /**
     * Called from onPause. It builds a record for the current page, keyed like toggleBookmark, and
     * hands it to bookmarkViewModel.deleteBookmark.
     */
    private void addBookmark() {
        int position = getCurrentPosition();
        if (position >= 0 && bookViewModel.getPages().size() > 0) {
            PageState originalResult = bookViewModel.getPages().get(position).getData();
            DownloadRecord mark = new DownloadRecord();
            mark.url = bookViewModel.getBookInfo().getSsId();
            mark.path = DateFormat.format("yyyy-MM-dd", new Date()).toString();
            mark.progress = originalResult.getPageNumber();
            mark.status = originalResult.getLineCount();
            bookmarkViewModel.deleteBookmark(mark);
        }
    }

    private void refreshToolbars() {
        toolbarHelper.refresh();
        updateReadTip();
    }

    /**
     * Stops the statistics, unregisters the app-wide callbacks and cleans up book files before
     * super.onDestroy. orientationListener is checked for null because it is only created once the
     * permission is granted.
     */
    @Override
    public void onDestroy() {
        bookViewModel.reportAnalysis(0);
        StatisticsTimer.getInstance().stop();
        AppManager.getInstance().removeActivityCallback(lifecycleCallbacks);
        bookViewModel.cleanupFiles();
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Failures while saving state are printed and swallowed, so they do not propagate out of
        // onPause.
        try {
            addBookmark();
            bookViewModel.bindBookSource();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Sets the star when a bookmark with the same SsId, page number and line count exists. Unlike
     * toggleBookmark, the record carries no date.
     */
    private void updateMarkState(int position) {
        if (position >= 0) {
            PageState originalResult = bookViewModel.getPages().get(position).getData();
            DownloadRecord mark = new DownloadRecord();
            mark.url = bookViewModel.getBookInfo().getSsId();
            mark.progress = originalResult.getPageNumber();
            mark.status = originalResult.getLineCount();
            int index = bookmarkViewModel.indexOfBookmark(mark);
            topToolbar.setMarking(index >= 0);
        }
    }

    private void showBrightnessDialog() {
        BrightnessDialog dialog = new BrightnessDialog(this);
        dialog.setBrightness(bookViewModel
                .getFileManager()
                .getAlpha());
        dialog.setOnBrightnessChangeListener(new BrightnessDialog.OnBrightnessChangeListener() {
            @Override
            public void onBrightnessChanged(int progress) {
                // Writes only when the value changes, and applies it to the window before storing
                // it.
                if (progress != bookViewModel.getFileManager().getAlpha()) {
                    applyBrightness(progress);
                    bookViewModel
                            .getFileManager()
                            .setAlpha(progress);
                }
            }
        });
        dialog.show();
    }

    private void openMenuDrawer() {
        drawerLayout.openDrawer(menuView, true);
        int position = layoutManager.findLastVisibleItemPosition();
        if (position >= 0) {
            PageState pageState = bookViewModel.getPages().get(position).getData();
            // The catalog is told the progress of the last visible page, so it can mark the
            // matching entry.
            menuView.setCatalogProgress(pageState.getPageNumber(), pageState.getLineCount());
        }
    }

    private void enterNoteEditMode() {
        hideToolbars();
        notePanel.show();
        // Style 5 is selected both in the panel and in the config, so they match when the panel
        // opens.
        notePanel.setSelect(5);
        NoteConfig config = bookViewModel.getCacheManager();
        config.setEditing(true);
        config.type = 5;
        config.color = 0x800000ff;
        config.width = 5;
    }

    private void initListener() {
        orientationListener.setCallback(this);
        topToolbar.setOnPdgTopbarClickListener(topBarListener);
        bottomToolbar.setOnPdgBottombarClickListener(bottomBarListener);
        notePanel.setOnNotePanelClickListener(notePanelListener);
        menuView.setOnMenuItemClickListener(menuListener);
        pageRecyclerView.addOnScrollListener(scrollListener);
        pageAdapter.setListener(pageEventListener);
        AppManager.getInstance().addActivityCallback(lifecycleCallbacks);
        // The timer gets statisticsListener here; lifecycleCallbacks start and stop the same
        // timer.
        StatisticsTimer.getInstance().init(this, statisticsListener);
    }

    private void showPageJumpDialog() {
        ProgressJumpDialog dialog = new ProgressJumpDialog(this);
        dialog.setReaderState(bookViewModel.getBookInfo());
        // The callback keeps both the activity and the dialog, so seek events can move pages and
        // update the bottom toolbar.
        ReadProgressListener progressCallback = new ReadProgressListener(this, dialog);
        dialog.setListener(progressCallback);
        dialog.show();
    }

    /**
     * All observers are bound to this activity's lifecycle. refreshNotesObserver is registered on
     * both the add and the delete results.
     */
    private void observeViewModels() {
        bookViewModel
                .observeOpenBook()
                .observe(this, loadStateObserver);
        bookViewModel
                .observeBookLiveData()
                .observe(this, chapterObserver);
        bookViewModel
                .observePageContent()
                .observe(this, pageLoadObserver);
        bookViewModel
                .observeRefreshPosition()
                .observe(this, pageScaleObserver);

        noteViewModel
                .observeNotes()
                .observe(this, notesObserver);
        noteViewModel
                .observeSelectedNote()
                .observe(this, noteDeletedObserver);

        noteViewModel
                .observePosition()
                .observe(this, pageNumberObserver);
        noteViewModel
                .observeAddResult()
                .observe(this, refreshNotesObserver);
        noteViewModel
                .observeDeleteResult()
                .observe(this, refreshNotesObserver);

        bookmarkViewModel
                .getBookmarkLiveData()
                .observe(this, bookmarkListObserver);
    }

    /**
     * Returns early when the orientation is unchanged. Switching to 0 saves the current density as
     * fontScale and sets the density to (screenHeight - customWidth) / screenWidth; for example,
     * (1920 - 60) / 1080 ≈ 1.722. Switching back restores the saved value if it is positive. Pages
     * are then released, a new layout manager is installed, the view scrolls to the current page
     * and everything is rebound.
     */
    @Override
    public void applyOrientation(int orientation) {
        if (this.orientation == orientation) {
            return;
        }
        this.orientation = orientation;
        OrientationUtils.applyOrientation(this, true, orientation);
        menuView.setOrientation(orientation);
        pageAdapter.setOrientation(orientation);
        if (orientation == 0) {
            ScreenMetrics.getInstance().setFontScale(ScreenMetrics.getInstance().getDensity());
            float density = (ScreenMetrics.getInstance().getScreenHeight() - ScreenMetrics.getInstance().getCustomWidth()) * 1.0f / ScreenMetrics.getInstance().getScreenWidth();
            ScreenMetrics.getInstance().setDensity(density);
        } else {
            if (ScreenMetrics.getInstance().getFontScale() > 0f) {
                ScreenMetrics.getInstance().setDensity(ScreenMetrics.getInstance().getFontScale());
            }
        }
        bookViewModel.releasePages();
        pageRecyclerView.setPageLayoutManager(orientation);
        this.layoutManager = (LinearLayoutManager) pageRecyclerView.getLayoutManager();
        int position = getCurrentPosition();
        if (position != -1) {
            this.layoutManager.scrollToPositionWithOffset(position, 0);
        }
        pageAdapter.notifyDataSetChanged();
    }

    /**
     * Finds the page whose PageState matches the given page number and line count. If none
     * matches, a toast is shown and the position is unchanged. Otherwise the view jumps there
     * without animation and the tip, the star and the page's notes are refreshed.
     */
    void jumpToNote(PageState downloadRecord) {
        int pageIndex = bookViewModel.indexOfPage(downloadRecord);
        if (pageIndex == -1) {
            ToastUtils2.showToast(this, "不在阅读范围内");
            return;
        }
        bookViewModel.setCurrentPage(pageIndex);
        layoutManager.scrollToPositionWithOffset(pageIndex, 0);
        updateReadTip();
        updateMarkState(pageIndex);
        refreshPageItem(pageIndex);
    }

    /**
     * Puts a fresh LoadResult wrapping the same PageState into the shared list slot and then
     * requests its content. The result arrives through pageLoadObserver.
     */
    private void loadPage(LoadResult<PageState> result, int position) {
        bookViewModel.getPages().set(position, LoadResult.of(result.getData()));
        bookViewModel.loadPageContent(result.getData(), position);
        Logger.debug(TAG, "load position start:" + position + " type:" + result.getData().getPageNumber() + " page:" + result.getData().getLineCount());
    }
}
