/*
 * Hosts an e-book reader. It builds a book from the launch intent, opens it through a retained
 * view model, and draws pages in one of two ways: a horizontally snapping RecyclerView in slide
 * mode, or a BookPageView driven by a PagingController in simulation mode. The observer fields
 * receive the view model's LiveData results and update the shared ReaderController state: current
 * and pending DisplaySettings, the page list, progress and bookmarks. Every display change is
 * first staged as pending settings, and refreshPageState applies it; the pageOpening flag lets
 * only one relayout run until pageRefreshObserver clears it. Native document events reach the UI
 * through ReaderEventHandler, while delayed UI work and sync replies go through MarkSyncHandler.
 */
package com.elnoren.reader.epub;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.reader.CReader;
import com.elnoren.reader.R;
import com.elnoren.reader.db.Preference;
import com.elnoren.reader.db.ReadingRecord;
import com.elnoren.reader.epub.animation.PageMode;
import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.epub.nativeapi.Bookmark;
import com.elnoren.reader.epub.nativeapi.Catalog;
import com.elnoren.reader.epub.nativeapi.EpubDocument;
import com.elnoren.reader.epub.nativeapi.PageInfo;
import com.elnoren.reader.epub.widget.BookPageView;
import com.elnoren.reader.epub.widget.DocumentPager;
import com.elnoren.reader.epub.widget.HeaderMarkLayout;
import com.elnoren.reader.epub.widget.PagerLayoutManager;
import com.elnoren.reader.epub.widget.PullDownBookMarksView;
import com.elnoren.reader.epub.widget.TopBar;
import com.elnoren.reader.statistics.StatisticsTimer;
import com.elnoren.router.reader.bean.BookFormat;
import com.elnoren.router.reader.bean.CBook;

import app.lifecycle.ActivityCallbacks;
import app.lifecycle.AppManager;
import app.util2.SafeRunner;
import app.util2.ThrowingRunnable;
import base.lib.reader.BookmarkSync;
import base.lib.reader.NoteDialog;
import base.lib.reader.NoteDialogFactory;
import base.lib.reader.NoteSync;
import base.lib.reader.ReadingSync;
import reader.model.ChapterInfo;
import reader.model.DisplaySettings;
import reader.model.PageList;
import base.lib.reader.engine.EpubEventListener;
import reader.model.PageData;
import reader.model.PageAdapter;
import reader.model.PageListBuilder;
import reader.model.PageKey;
import reader.model.PageListener;
import reader.model.PagingController;
import base.lib.reader.engine.ProgressEvent;
import reader.model.ReaderController;
import app.network.Resource2;
import base.lib.reader.engine.SettingsListener;
import base.lib.reader.engine.TouchMenuController;
import reader.model.font.FontDatabase;
import base.lib.reader.engine.flip.PageFlipHelper;
import base.lib.reader.engine.gesture.GestureHelper;
import base.lib.reader.engine.gesture.PagerCallback;
import reader.util.BookMarkManager;
import base.lib.reader.engine.mark.ReadingState;
import app.bookpage.NoteEventHub;
import base.lib.reader.util.BookIdStore;
import reader.bitmap.CollectionUtils;
import base.lib.reader.util.ReaderChecks;
import reader.bitmap.StatusBarUtils;
import base.lib.reader.util.SyncPreferences;
import app.widget.ToastUtils2;
import app.net.http2.StringUtils3;
import base.lib.reader.util.UuidUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * Acts as the paging controller's page-change listener, the page view's touch listener and the
 * click listener for the empty cover, so those components call back into this activity directly.
 */
public class EpubActivity extends AppCompatActivity implements PagingController.PageChangeListener,
                                                               BookPageView.PageTouchListener,
                                                               View.OnClickListener {

    public static final String TAG = "EPUB_READER";
    /**
     * Request code used when starting FontSettingActivity; onActivityResult matches it to read
     * back the chosen font id.
     */
    public static final int REQUEST_FONT = 6;

    /**
     * Sets up the book only when the retained view model has none. After a configuration change
     * the view model already holds the book, so only the observers are attached again. A data URI
     * wins over the "cBook" parcelable extra. When the URI yields no path, or a path without a
     * '.', cBook stays null and the file-not-exists branch below ends the activity.
     */
    private void openBookFromIntent() {
        if (viewModel.getReaderState().getBook() == null) {
            CBook cBook = null;
            Uri uri = getIntent().getData();
            if (uri != null) {
                String path = StringUtils3.getPathFromUri(this, uri);
                if (!TextUtils.isEmpty(path)) {
                    // The extension is taken from the last '.', dot included: "/books/a.epub"
                    // passes ".epub" to BookFormat.get. Any format that is not epub, txt or pdzx
                    // ends the activity with a toast.
                    int index = path.lastIndexOf(".");
                    if (index >= 0) {
                        BookFormat format = BookFormat.get(path.substring(index));
                        if (format == null || (!format.isEpub() && !format.isTxt() && !format.isPdzx())) {
                            ToastUtils2.show(this, R.string.lib_reader_not_support_book_format);
                            finish();
                            return;
                        }
                        cBook = new CBook();
                        cBook.setFormat(format);
                        cBook.setPath(path);
                        cBook.setTitle(uri.getLastPathSegment());
                        cBook.setSource(2);
                        cBook.setReadFrom(0);
                    }
                }
            } else {
                cBook = (CBook) getIntent().getParcelableExtra("cBook");
            }

            // The book is stored in reader state before the null check. A failed lookup therefore
            // leaves null there as the activity finishes.
            ReadingState.getInstance().setClosed(false);
            viewModel.getReaderState().setBook(cBook);

            if (cBook == null || cBook.getPath() == null) {
                ToastUtils2.show(this, R.string.lib_reader_file_not_exists);
                finish();
                return;
            }

            // Any previously opened native document must close successfully before a new one is
            // loaded; if it cannot close, the activity ends without a message.
            if (!EpubDocument.get().closeDocument()) {
                finish();
                return;
            }
            // Observers are attached before the preference load starts. preferenceObserver then
            // applies the settings at the pager's size and starts the session observation that the
            // rest of the open sequence hangs off.
            registerObservers();
            viewModel.loadPreference(CReader.get().getCallback().getUserId());
        } else {
            registerObservers();
        }
    }

    /**
     * readerHandler turns native document events into ProgressEvents handled on the handler's
     * thread. markHandler runs posted UI work and receives sync replies. Both are created in
     * initViews.
     */
    public ReaderEventHandler readerHandler;
    public MarkSyncHandler markHandler;

    public GestureHelper gestureHelper;
    public PageFlipHelper pageFlipHelper;
    /**
     * Builds the page list and start position that reloadPages and showPageList hand to the
     * adapter.
     */
    public PageListBuilder pageDataLoader;

    /**
     * Obtained through ViewModelProviders in initViews, so it survives configuration changes. Its
     * ReaderController holds the book, display settings, page list and progress.
     */
    public EpubViewModel viewModel;

    public DrawerLayout drawerLayout;
    public TopBar topBar;
    public BottomBar bottomBar;
    public NaviView naviView;

    /**
     * documentPager and pageAdapter draw slide mode. pageController is null until
     * setupPagingController builds one for simulation mode; several paths check it for null or ask
     * isSimulationPage first.
     */
    public DocumentPager documentPager;
    public PageAdapter pageAdapter;
    public PagingController pageController;

    public BookPageView bookPageView;
    public PullDownBookMarksView bookmarkPullView;
    public HeaderMarkLayout headerMarkLayout;
    public TouchMenuController touchMenuController;
    /**
     * Time of the last refresh triggered by a type-5 progress event. handleProgress uses it to
     * allow at most one refresh every 200 ms.
     */
    public long lastScrollTime;

    /**
     * Pending navigation target from the catalog or bookmark views. reloadPages passes both to the
     * page builder as the position to show, and clearCurrentBookmark resets them whenever the user
     * turns pages by hand.
     */
    public Catalog currentCatalog;
    public Bookmark currentBookmark;
    /**
     * Page the reader is on. It is taken from the first visible slide position or from the
     * controller's current page, and it is the page that bookmark matching and saving use.
     */
    public EpubPage currentPage;
    public NoteDialog mNoteDialog;

    // 重新排版进行中
    public boolean pageOpening = false;
    /**
     * Set true when a document opens and false once onPageChanged saves a page's bookmark. While
     * it is true, noteMarkObserver delays applying note marks in simulation mode by 200 ms.
     */
    public boolean scrollToPageEnabled = true;
    /**
     * Set false at the end of applyPageList, after the first full page list is shown.
     */
    public boolean firstLoad = true;
    /**
     * Index of the latest simulation turn or bottom-bar seek. In slide mode, setBookmarkHeader
     * flags this adapter position.
     */
    public int currentIndex;

    /**
     * Covers the page area while the adapter has no items; updateEmptyCover switches it, and a tap
     * on it toggles the menus through onClick.
     */
    public View emptyCover;
    public View loadingView;
    public TextView messageView;

    /**
     * Reacts to display-setting changes broadcast through NoteEventHub. Style 3, which
     * applyBookmarkTheme pairs with the night text colour, is the only style that turns off light
     * status-bar icons. Simulation pages are redrawn because they are drawn into bitmaps rather
     * than rebinding like the adapter's views.
     */
    public SettingsListener themeListener = new SettingsListener() {
        @Override
        public void onThemeChanged(DisplaySettings settings) {
            topBar.setTheme(settings.getBackgroundStyle());
            StatusBarUtils.setLightStatusBar(EpubActivity.this, settings.getBackgroundStyle() != 3);
            if (viewModel.isSimulationPage(pageController)) {
                pageController.refreshPage();
            }
        }
    };

    /**
     * Periodic statistics tick; it reports code 2. Code 1 is reported on start or page change and
     * code 0 on stop.
     */
    public StatisticsTimer.StatisticsCallback statisticsListener = new StatisticsTimer.StatisticsCallback() {
        @Override
        public void onStatisticsUpdate() {
            if (viewModel != null) {
                viewModel.reportAnalysis(2);
            }
        }
    };

    /**
     * Only a successful page-list result is used; loading and error states are ignored here. The
     * list is applied through the Safely wrapper, so it never notifies the adapter mid-layout.
     */
    public Observer<Resource2<PageList>> documentObserver = new Observer<Resource2<PageList>>() {
        @Override
        public void onChanged(@Nullable Resource2<PageList> listResource) {
            if (listResource.isSuccess()) {
                applyPageListSafely(listResource.getData());
            }
        }
    };

    /**
     * Payload is [Bookmark, Integer page number]. Success resolves the bookmark's page through
     * onBookmarkAdded. Error means the mark could not be located and goes to onBookmarkDeleted.
     */
    public Observer<Resource2<Object[]>> pageLoadObserver = new Observer<Resource2<Object[]>>() {
        @Override
        public void onChanged(@Nullable Resource2<Object[]> data) {
            if (data.isSuccess()) {
                onBookmarkAdded(data);
            } else if (data.isError()) {
                onBookmarkDeleted(data);
            }
        }
    };

    /**
     * Drops the mark from the view model and tells the hub's bookmark listeners. When the pending
     * navigation target sits at the same location it is cleared, so no later result tries to open
     * it.
     */
    private void onBookmarkDeleted(Resource2<Object[]> data) {
        Bookmark mark = (Bookmark) data.getData()[0];
        viewModel.removeBookmark(mark);
        if (currentBookmark != null && currentBookmark.location(mark)) {
            clearCurrentBookmark();
        }
        NoteEventHub.getInstance().notifyBookmarkRemoved(mark);
    }

    /**
     * Fills in a page number only when the mark has none: mark.pageNumber 0 with payload 37
     * becomes 37, while a mark at 12 keeps 12. If the pending target is at this location,
     * openBookmark runs again, now taking its pageNumber > 0 branch. jumpToBookmark also calls
     * this directly with a success result it builds itself.
     */
    private void onBookmarkAdded(Resource2<Object[]> data) {
        Bookmark mark = (Bookmark) data.getData()[0];
        viewModel.removeBookmark(mark);
        int pageNumber = (Integer) data.getData()[1];
        if (mark.pageNumber <= 0) {
            mark.pageNumber = pageNumber;
        }
        viewModel.getReaderState().addBookmark(mark);
        if (currentBookmark != null && currentBookmark.location(mark)) {
            openBookmark(currentBookmark);
        }
        NoteEventHub.getInstance().notifyBookmarkAdded(mark);
    }

    /**
     * Result of loadCatalog, payload [Catalog, Bookmark]. When a relayout is waiting it takes over
     * and the result is dropped. A mark is attached only when its fileId indexes an existing
     * chapter (with 10 chapters, 0 to 9) and the catalog has no bookmark yet. It is then opened
     * only if that chapter is still the one the user picked.
     */
    public Observer<Resource2<Object[]>> catalogBookmarkObserver = new Observer<Resource2<Object[]>>() {
        @Override
        public void onChanged(@Nullable Resource2<Object[]> data) {
            if (data.isSuccess()) {
                ReaderController cReader = viewModel.getReaderState();
                if (cReader.hasPendingSettings()) {
                    refreshPageState();
                    return;
                }
                Catalog catalog = (Catalog) data.getData()[0];
                Bookmark mark = (Bookmark) data.getData()[1];
                if (mark.fileId >= 0 &&
                    mark.fileId < cReader.getPageList().getChapters().size() &&
                    catalog.bookmark == null) {

                    catalog.bookmark = mark;
                    if (currentCatalog != null && catalog.index == currentCatalog.index) {
                        // 已当前的章节中的书签为准
                        currentBookmark = mark;
                        jumpToBookmark(catalog.bookmark);
                    }
                }
            } else if (data.isError()) {
                Catalog catalog = (Catalog) data.getData()[0];
                if (currentCatalog != null && currentCatalog.index == catalog.index) {
                    // 跳转到当前章节，但此章节没有书签
                    currentCatalog = null;
                }
            }
        }
    };

    /**
     * A loaded page's content replaces its placeholder in the list, and then neighbouring pages
     * are requested. The controller does that in simulation mode and the view model does it for
     * the pager otherwise. On error the page is routed to loadPage, which stores the message on
     * the matching entry.
     */
    public Observer<Resource2<EpubPage>> pageObserver = new Observer<Resource2<EpubPage>>() {
        @Override
        public void onChanged(@Nullable Resource2<EpubPage> data) {
            EpubPage page = data.getData();
            if (data.isSuccess()) {
                loadingView.setVisibility(View.GONE);
                String.format("load page success, file id = %d page number = %d",
                        page.getChapter().getFileId(), page.getPageNumber());
                replacePageSafely(data);
                if (viewModel.isSimulationPage(pageController)) {
                    pageController.loadNearbyPages();
                } else {
                    viewModel.preloadAdjacentPages(documentPager, pageAdapter);
                }
            } else if (data.isError()) {
                if (page != null) {
                    String.format("load page failed, file id = %d page number = %d",
                            page.getChapter().getFileId(), page.getPageNumber());
                }
                loadPageSafely(data);
            }
        }
    };

    /**
     * Success with a page count of 0 is ignored, so the chapter keeps its FILE placeholder. An
     * error replaces that placeholder with a resource that carries the error message.
     */
    public Observer<Resource2<ChapterInfo>> pageCountObserver = new Observer<Resource2<ChapterInfo>>() {
        @Override
        public void onChanged(@Nullable Resource2<ChapterInfo> resource) {
            ChapterInfo chapterInfo = resource.getData();
            if (resource.isSuccess()) {
                String message = "load page count by file success, file id = " +
                        chapterInfo.getFileId() + " page count = " + chapterInfo.getPageCount();
                if (chapterInfo.getPageCount() > 0) {
                    applyPageCountSafely(resource);
                }
            } else if (resource.isError()) {
                String message = "load page count by file failed, file id = " + chapterInfo.getFileId();
                refreshPageCountSafely(resource);
            }
        }
    };

    /**
     * Payload is [old settings, new settings, ChapterInfo, Bookmark]. pageOpening is cleared first
     * so that a refreshPageState call from here can start the next layout.
     */
    public Observer<Resource2<Object[]>> pageRefreshObserver = new Observer<Resource2<Object[]>>() {
        @Override
        public void onChanged(@Nullable Resource2<Object[]> data) {
            if (data.isSuccess()) {
                pageOpening = false;
                ReaderController cReader = viewModel.getReaderState();

                DisplaySettings oldSettings = (DisplaySettings) data.getData()[0];
                DisplaySettings newSettings = (DisplaySettings) data.getData()[1];
                ChapterInfo chapterInfo = (ChapterInfo) data.getData()[2];
                Bookmark bookmark = (Bookmark) data.getData()[3];

                applyBookmarkTheme(cReader.getDisplaySettings().getBackgroundStyle());
                PageList pageList = cReader.getPageList();
                // The returned chapter replaces the slot at its fileId only when that index
                // exists: with 5 chapters, fileId 4 is stored and fileId 5 is skipped.
                if (chapterInfo != null && pageList != null &&
                        pageList.getChapters() != null &&
                        pageList.getChapters().size() > chapterInfo.getFileId()) {
                    cReader.getPageList().getChapters().set(chapterInfo.getFileId(), chapterInfo);
                }

                if (bookmark != null) {
                    viewModel.saveBookmark(bookmark, false);
                }

                // The pending settings are mutated in place while a layout runs. If they still
                // equal what this layout used, they are committed, saved and broadcast. A layout
                // change then jumps back to the last position; a paginated book only redraws;
                // otherwise the jump waits for progress to be complete. If the pending settings
                // changed meanwhile, refreshPageState starts another layout with them.
                DisplaySettings pending = cReader.getPendingSettings();
                if (newSettings.equals(pending)) {
                    cReader.setPendingSettings(null);
                    NoteEventHub.getInstance().notifyNoteChanged(pending);
                    viewModel.savePreference();
                    if (DisplaySettings.isLayoutChanged(oldSettings, newSettings)) {
                        viewModel.jumpToLastPosition();
                    } else if (cReader.isPaginated()) {
                        refreshPageAdapter();
                    } else {
                        if (viewModel.getReaderState().getProgressEvent().isComplete()) {
                            viewModel.jumpToLastPosition();
                        }
                    }
                } else {
                    refreshPageState();
                }
            } else if (data.isError()) {
                pageOpening = false;
            }
        }
    };

    /**
     * Drives the open sequence. Loading shows the spinner. Success stores the page list and start
     * bookmark, fills in the author from metadata, resets the page range, then either lays out
     * pending settings or builds pages. Sync and mark observation start after that. On error the
     * book still counts as opened, so later size or settings changes are not held back, and the
     * message replaces the spinner.
     */
    public Observer<Resource2<Object[]>> documentOpenObserver = new Observer<Resource2<Object[]>>() {
        @Override
        public void onChanged(@Nullable Resource2<Object[]> data) {
            if (data.isLoading()) {
                String message = "open document, path : " + viewModel.getReaderState().getBook().getPath();
                loadingView.setVisibility(View.VISIBLE);
                messageView.setVisibility(View.GONE);
            } else if (data.isSuccess()) {
                viewModel.getReaderState().setOpened(true);
                loadingView.setVisibility(View.GONE);
                PageList doc = (PageList) data.getData()[0];
                Bookmark bookmark = (Bookmark) data.getData()[1];
                ReaderController mAuthorReader = viewModel.getReaderState();
                CBook cBook = mAuthorReader.getBook();

                mAuthorReader.setPageList(doc);
                mAuthorReader.setStartBookmark(bookmark);


                topBar.setTopTitle(cBook.getTitle());
                // The metadata creator is used only when the book has no author of its own.
                if (TextUtils.isEmpty(cBook.getAuthor()) &&
                    !TextUtils.isEmpty(doc.getMetadata().creator)) {
                    cBook.setAuthor(doc.getMetadata().creator);
                    mAuthorReader.setBook(cBook);
                }

                // 设置书籍ID，用于执行数据存储操作
                BookIdStore.setCurrentBookId(getApplicationContext(),
                        viewModel.getReaderState().getBook().getId());
                bottomBar.setPageRange(0, 0);
                bottomBar.updateFontSelectName();
                bottomBar.setFlipMode(viewModel.getReaderState().getDisplaySettings().getPageMode());

                refreshPagesSafely();
                naviView.getCatalogView().refresh();
                // Settings staged before the document opened, such as a new pager size, are laid
                // out first. Otherwise the pages are built right away from the current target.
                if (viewModel.getReaderState().hasPendingSettings()) {
                    refreshPageState();
                } else {
                    reloadPages();
                }

                if (ReaderChecks.isReadingSyncEnabled()) {
                    viewModel.fetchReadingRecord();
                    viewModel.fetchRemoteMarks();
                    // A stored sync time of 0 is sent as an empty string; any other time is sent
                    // as its decimal text.
                    long syncTime = SyncPreferences.getReadingSyncTime(EpubActivity.this,
                            viewModel.getReaderState().getBook().getId());
                    ReadingSync.from(EpubActivity.this).sync(viewModel.getReaderState().getBook().getId(),
                            syncTime == 0L ? "" : String.valueOf(syncTime));
                }

                viewModel.observeHighlights();

                // Re-arms the 200 ms note-mark delay for the newly opened document.
                scrollToPageEnabled = true;

                viewModel.updateSourceKeys();
                viewModel.observeBookmarks();

                // 跳转到上次阅读页面
                if (mAuthorReader.isJumpPending()) {
                    mAuthorReader.setJumpPending(false);
                    viewModel.jumpToLastPosition();
                }
            } else if (data.isError()) {
                viewModel.getReaderState().setOpened(true);
                String message = "open document failed, message : " + data.getMessage();
                loadingView.setVisibility(View.GONE);
                messageView.setText(data.getMessage());
                messageView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * initViews must come first, because it creates viewModel, which openBookFromIntent reads on
     * its first line.
     */
    private void initBook() {
        initViews();
        openBookFromIntent();
    }

    /**
     * Hands the stored reading record, which may be null, to the view model to restore the
     * position.
     */
    public Observer<ReadingRecord> readingRecordObserver = new Observer<ReadingRecord>() {
        @Override
        public void onChanged(@Nullable ReadingRecord record) {
            viewModel.restoreRecord(record);
        }
    };

    /**
     * Once the session is ready, loads the reading record for the current user and book. A failure
     * shows its message instead of the spinner.
     */
    public Observer<Resource2<Boolean>> initDocumentObserver = new Observer<Resource2<Boolean>>() {
        @Override
        public void onChanged(@Nullable Resource2<Boolean> data) {
            if (data.isSuccess()) {
                viewModel.loadReadingRecord(CReader.get().getCallback().getUserId(),
                        viewModel.getReaderState().getBook().getId());
            } else if (data.isError()) {
                String message = "init document failed, message : " + data.getMessage();
                loadingView.setVisibility(View.GONE);
                messageView.setText(data.getMessage());
                messageView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Reacts only to the pager's own size changes, and only after a document is open. With no
     * pending settings and a new size, for example current 1080x1920 and pager 1080x1800, a copy
     * with height 1800 becomes pending and a relayout starts. When pending settings exist with a
     * different size they are updated in place. A size that matches changes nothing.
     */
    public DocumentPager.SizeChangedListener sizeChangedListener = new DocumentPager.SizeChangedListener() {

        @Override
        public void onPagerSized(View view) {
            if (view == documentPager) {
                int width = view.getWidth();
                int height = view.getHeight();
                String.format("onSizeChanged : width  %d height = %d", width, height);
                if (viewModel.getReaderState().isOpened()) {
                    ReaderController mAuthorReader = viewModel.getReaderState();
                    DisplaySettings currentSettings = mAuthorReader.getDisplaySettings();
                    DisplaySettings pendingSettings = mAuthorReader.getPendingSettings();
                    if (pendingSettings == null &&
                        (currentSettings.getWidth() != width ||
                         currentSettings.getHeight() != height)) {
                        DisplaySettings newSettings = currentSettings.copy();
                        newSettings.setWidth(width);
                        newSettings.setHeight(height);
                        mAuthorReader.setPendingSettings(newSettings);
                        refreshPageState();
                    } else if (pendingSettings != null &&
                        (pendingSettings.getWidth() != width ||
                         pendingSettings.getHeight() != height)) {
                        pendingSettings.setWidth(width);
                        pendingSettings.setHeight(height);
                        refreshPageState();
                    }
                }
            }
        }
    };

    /**
     * Applies the stored preference at the pager's current size. Size changes after the document
     * opens go through sizeChangedListener instead. It then starts observing the session, which
     * initDocumentObserver handles.
     */
    public Observer<Preference> preferenceObserver = new Observer<Preference>() {
        @Override
        public void onChanged(@Nullable Preference preferenceValue) {
            viewModel.applySettings(
                    documentPager.getWidth(),
                    documentPager.getHeight(),
                    preferenceValue);
            viewModel.observeSession();
        }
    };


    /** 监听到了加载书签事件 */
    public Observer<Resource2<PageData>> bookmarkListObserver = new Observer<Resource2<PageData>>() {
        // Pushes the bookmark list to the navigation view, the adapter and, in simulation mode,
        // the controller, so all three show the same marks. updateBookmarkState then re-evaluates
        // the header for the current page.
        @Override
        public void onChanged(@Nullable Resource2<PageData> listResource) {
            if (listResource.isSuccess()) {
                PageData response = listResource.getData();
                if (response == null) {
                    return;
                }
                List<BookMarks> result = response.getBookMarks();
                naviView.getBookmarkView().setMarkList(result);
                pageAdapter.setBookMarksList(result);
                if (viewModel.isSimulationPage(pageController)) {
                    pageController.setBookMarks(result);
                }
                updateBookmarkState();
            }
        }
    };

    /**
     * Highlight marks go to the adapter, the simulation controller and the dash view.
     * updateSourceKeys runs on every success, even when the payload is null.
     */
    public Observer<Resource2<PageData>> pageMarkObserver = new Observer<Resource2<PageData>>() {
        @Override
        public void onChanged(@Nullable Resource2<PageData> resource) {
            if (resource.isSuccess()) {
                PageData response = resource.getData();
                if (response != null) {
                    List<PageMark> result = response.getPageMarks();
                    if (pageAdapter != null) {
                        pageAdapter.setMarkList(result);
                        pageAdapter.notifyDataSetChanged();
                    }
                    if (viewModel.isSimulationPage(pageController)) {
                        pageController.setMarkList(result);
                    }
                    naviView.getDashView().setPageMarkList(result);
                }
                viewModel.updateSourceKeys();
            }
        }
    };

    /**
     * Note marks are keyed by file id. In simulation mode, while scrollToPageEnabled is still true
     * after opening, they are applied and redrawn 200 ms later through markHandler; afterwards
     * they are applied at once.
     */
    public Observer<Resource2<PageData>> noteMarkObserver = new Observer<Resource2<PageData>>() {
        @Override
        public void onChanged(@Nullable Resource2<PageData> result) {
            if (result.isSuccess()) {
                PageData response = result.getData();
                if (response != null) {
                    List noteMarks = response.getPageMarks();
                    if (pageAdapter != null) {
                        pageAdapter.setFileIdMarkList(noteMarks);
                        pageAdapter.notifyDataSetChanged();
                    }
                    if (viewModel.isSimulationPage(pageController)) {
                        if (scrollToPageEnabled) {
                            markHandler.postDelayed(() -> {
                                pageController.setNoteMarks(noteMarks);
                                pageController.refreshPage();
                            }, 200L);
                        } else {
                            pageController.setNoteMarks(noteMarks);
                            pageController.refreshPage();
                        }
                    }
                }
            }
        }
    };

    /**
     * Starts a note sync for the book when mark sync is enabled. markHandler receives the per-mark
     * replies. A stored time of 0 becomes an empty string.
     */
    public Observer<Resource2<PageData>> noteSyncObserver = new Observer<Resource2<PageData>>() {
        @Override
        public void onChanged(@Nullable Resource2<PageData> result) {
            if (result.isSuccess() && result.getData() != null && ReaderChecks.isMarkSyncEnabled()) {
                long syncTime = SyncPreferences.getNoteSyncTime(EpubActivity.this,
                        viewModel.getReaderState().getBook().getId());
                NoteSync.from(EpubActivity.this).syncBook(EpubActivity.this,
                        syncTime == 0L ? "" : String.valueOf(syncTime),
                        viewModel.getReaderState().getBook().getId(), markHandler);
            }
        }
    };

    /**
     * Starts a bookmark sync in the same way as noteSyncObserver, with the bookmark sync time and
     * BookmarkSync.
     */
    public Observer<Resource2<PageData>> bookmarkSyncObserver = new Observer<Resource2<PageData>>() {
        @Override
        public void onChanged(@Nullable Resource2<PageData> result) {
            if (result.isSuccess() && result.getData() != null && ReaderChecks.isMarkSyncEnabled()) {
                long syncTime = SyncPreferences.getBookmarkSyncTime(EpubActivity.this,
                        viewModel.getReaderState().getBook().getId());
                BookmarkSync.from(EpubActivity.this).syncBook(EpubActivity.this,
                        syncTime == 0L ? "" : String.valueOf(syncTime),
                        viewModel.getReaderState().getBook().getId(), markHandler);
            }
        }
    };

    /**
     * Returns false, so the drawer layout still handles the touch after a press closes the
     * drawers.
     */
    public View.OnTouchListener touchListener = (v, event) -> {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            closeDrawers();
        }
        return false;
    };

    /**
     * Selections are ignored while a relayout is pending, and a tap on the chapter already
     * targeted is ignored too. Any other pick becomes the navigation target. A chapter with a
     * known bookmark opens it directly; otherwise loadCatalog runs and catalogBookmarkObserver
     * handles its result.
     */
    public CatalogView.CatalogCallback catalogCallback = new CatalogView.CatalogCallback() {

        @Override
        public ReaderController getReader() {
            return viewModel.getReaderState();
        }

        @Override
        public void onCatalogSelected(Catalog catalog) {
            closeDrawers();
            ReaderController cReader = viewModel.getReaderState();
            if (cReader.hasPendingSettings()) {
                return;
            }
            if (currentCatalog != null) {
                if (currentCatalog.index == catalog.index) {
                    // 点击目前所在章节
                    return;
                }
            }
            currentCatalog = catalog;
            currentBookmark = null;
            if (catalog.bookmark == null) {
                // 跳转到指定章节
                viewModel.loadCatalog(catalog);
            } else {
                // 跳转到有书签的章节
                openBookmark(catalog.bookmark);
            }
        }
    };

    public DashView.DashCallback dashCallback = new DashView.DashCallback() {
        @Override
        public ReaderController getReader() {
            return viewModel.getReaderState();
        }

        @Override
        public int getPageNumber(Bookmark bookmark) {
            ReaderController cReader = viewModel.getReaderState();
            Bookmark temp = cReader.findBookmark(bookmark);
            if (temp != null) {
                return cReader.getPageNumber(temp);
            }
            return 0;
        }

        @Override
        public void onBookmarkClick(Bookmark bookmark) {
            // 跳转到对应的账页
            jumpToBookmark(bookmark);
        }

        // Same as the bookmark view's selection: ignored during a pending relayout or when the
        // mark is at the current target's location; otherwise it becomes the target and is opened.
        @Override
        public void onBookmarkSelected(Bookmark bookmark) {
            closeDrawers();
            ReaderController cReader = viewModel.getReaderState();
            if (cReader.hasPendingSettings()) {
                return;
            }
            if (currentBookmark != null) {
                if (currentBookmark.location(bookmark)) {
                    return;
                }
            }
            currentBookmark = bookmark;
            currentCatalog = null;
            openBookmark(bookmark);
        }

        @Override
        public int onMarkDelete(PageMark pageMark) {
            if (!TextUtils.isEmpty(pageMark.getNoteCid())) {
                // 带批注的标记先确认再删除
                mNoteDialog = NoteDialogFactory.get().create(EpubActivity.this, v -> {
                    mNoteDialog.dismiss();
                    if (v.getId() == R.id.tv_confirm) {
                        deleteMark(pageMark);
                    }
                });
            } else {
                deleteMark(pageMark);
            }
            return 0;
        }

        // The associated note is deleted first. The mark is then flagged DELETE with a fresh
        // modify time before it is handed to the database and, if enabled, to sync with
        // markHandler for replies. Highlights are reloaded so the views drop it.
        private void deleteMark(PageMark pageMark) {
            if (!TextUtils.isEmpty(pageMark.getNoteCid())) {
                CReader.get().deleteNote(EpubActivity.this, viewModel.getReaderState().getBook(), pageMark);
            }

            pageMark.setOperation(PageMark.OPERATION.DELETE.ordinal());
            pageMark.setModifyTime(System.currentTimeMillis());
            FontDatabase.getInstance(EpubActivity.this).deleteMark(pageMark);
            if (ReaderChecks.isMarkSyncEnabled()) {
                NoteSync.from(EpubActivity.this).sync(pageMark, markHandler);
            }
            viewModel.observeHighlights();
        }

        @Override
        public void onMarkOpen(PageMark pageMark) {
            CReader.get().openNote(
                    EpubActivity.this,
                    viewModel.getReaderState().getBook(),
                    pageMark,
                    2);
        }
    };

    public BookmarkView.BookmarkCallback bookmarkCallback = new BookmarkView.BookmarkCallback() {

        @Override
        public ReaderController getReader() {
            return viewModel.getReaderState();
        }

        @Override
        public int getPageNumber(Bookmark bookmark) {
            ReaderController cReader = viewModel.getReaderState();
            Bookmark temp = cReader.findBookmark(bookmark);
            if (temp != null) {
                return cReader.getPageNumber(temp);
            }
            return 0;
        }


        @Override
        public int onMarksChanged(BookMarks marks) {
            deleteBookmarks(marks);
            return 0;
        }

        @Override
        public void onBookmarkClick(Bookmark bookmark) {
            // 跳转到对应的账页
            jumpToBookmark(bookmark);
        }

        @Override
        public void onBookmarkSelected(Bookmark bookmark) {
            closeDrawers();
            ReaderController cReader = viewModel.getReaderState();
            if (cReader.hasPendingSettings()) {
                return;
            }
            if (currentBookmark != null) {
                if (currentBookmark.location(bookmark)) {
                    return;
                }
            }
            currentBookmark = bookmark;
            currentCatalog = null;
            openBookmark(bookmark);
        }
    };

    /**
     * Routes page touches from both display modes through gestureHelper. A touch that
     * gestureHelper does not take is treated as a tap. The left or right rect turns the page
     * without animation, but only while the bottom bar is hidden; either tap also hides the menus.
     */
    public PageListener pageTouchCallback = new PageListener() {
        @Override
        public void onTouchDown(View view, MotionEvent e) {
            gestureHelper.onTouchDown(view, e);
        }

        @Override
        public boolean onTouchMove(View view, MotionEvent e) {
            // When the gesture helper takes over a move, for example during a text selection drag,
            // any open menus are hidden.
            boolean eat = gestureHelper.onTouchMove(view, e);
            if (eat) {
                touchMenuController.hideAll();
            }
            return eat;
        }

        @Override
        public boolean onFling(View view, MotionEvent e, MotionEvent e1, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean isLayoutComputing() {
            return documentPager.isComputingLayout();
        }

        @Override
        public void onTouchUp(View view, MotionEvent e) {
            if (gestureHelper.onTouchUp(view, e)) {
                // 长按后touch up
                touchMenuController.hideAll();
            } else {
                if (viewModel.getLeftRect().contains((int) e.getX(), (int) e.getY())) {
                    if (bottomBar.getVisibility() != View.VISIBLE) {
                        turnPrevPage(false);
                    }
                    touchMenuController.hideAll();
                } else if (viewModel.getRightRect().contains((int) e.getX(), (int) e.getY())) {
                    if (bottomBar.getVisibility() != View.VISIBLE) {
                        turnNextPage(false);
                    }
                    touchMenuController.hideAll();
                }
            }
        }

        @Override
        public void onTouchLongPress(View view, MotionEvent e) {
            if (gestureHelper.onTouchLongPress(view, e)) {
                touchMenuController.hideAll();
            }
        }

        @Override
        public void onTouchEnd(View view, MotionEvent e) {
            if (gestureHelper.onTouchEnd(view, e)) {
                // 长按后touch up
                touchMenuController.hideAll();
            } else {
                if (viewModel.getLeftRect().contains((int) e.getX(), (int) e.getY())) {
                    if (bottomBar.getVisibility() != View.VISIBLE) {
                        turnPrevPage(false);
                    }
                    touchMenuController.hideAll();
                } else if (viewModel.getRightRect().contains((int) e.getX(), (int) e.getY())) {
                    if (bottomBar.getVisibility() != View.VISIBLE) {
                        turnNextPage(false);
                    }
                    touchMenuController.hideAll();
                } else {
                    touchMenuController.toggle();
                }
            }
        }

        @Override
        public void onPageSelected(EpubPage page) {
            if (viewModel.isSimulationPage(pageController)) {
                pageFlipHelper.flipToPage(page);
            } else {
                showPage(page);
            }
        }

        @Override
        public void onTouchEvent(View view, MotionEvent event) {
            if (gestureHelper != null) {
                gestureHelper.onTouchEvent(view, event);
            }
        }

        @Override
        public void onBookmarkSelected(Bookmark bookmark) {
            openBookmark(bookmark);
        }

        @Override
        public float getPagingProgress() {
            return viewModel.getReaderState().getProgressEvent().getProgress();
        }

        @Override
        public String getPageTitle(EpubPage page) {
            ReaderController cReader = viewModel.getReaderState();
            String title = null;
            Catalog catalog = cReader.getCatalog(page);
            if (catalog != null) {
                title = catalog.title;
            }
            if (title == null) {
                title = cReader.getBook().getTitle();
            }
            return title;
        }

        @Override
        public void onPageRequest(EpubPage page) {
            if (page.getType() == EpubPage.PageType.FILE) {
                viewModel.loadChapter(page.getChapter());
            } else {
                viewModel.loadPage(page);
            }
        }

        @Override
        public boolean canTurnPage() {
            return viewModel.getReaderState().isPaginated();
        }
    };

    /**
     * Drives the pull-down bookmark header. It does nothing while the current page is empty.
     */
    public PullDownBookMarksView.ScrollChangedListener pullDownCallback = new PullDownBookMarksView.ScrollChangedListener() {
        @Override
        public void onHeaderUpdated(boolean hasMark, String title, boolean isHead, boolean isTailTouched, boolean hasChange) {
            if (ReaderChecks.isPageEmpty(currentPage)) {
                return;
            }
            touchMenuController.hideAll();
            // The icon depends on isHead and isTailTouched together: head and touched shows
            // "unadd", head alone shows "add", touched alone shows "add", and neither shows
            // "unadd".
            if (isHead) {
                headerMarkLayout.setIcon(isTailTouched ? R.mipmap.lib_reader_header_bookmark_unadd_icon : R.mipmap.lib_reader_header_bookmark_add_icon);
            } else {
                headerMarkLayout.setIcon(isTailTouched ? R.mipmap.lib_reader_header_bookmark_add_icon : R.mipmap.lib_reader_header_bookmark_unadd_icon);
            }
            if (isHead) {
                headerMarkLayout.setVisibility(View.VISIBLE);
            } else {
                headerMarkLayout.setVisibility(hasMark ? View.VISIBLE : View.INVISIBLE);
                headerMarkLayout.setIconState(hasMark ? View.VISIBLE : View.INVISIBLE);
            }
            headerMarkLayout.setBadgeState(hasChange ? View.VISIBLE : View.GONE);
            headerMarkLayout.setTitle(title);
        }

        @Override
        public void onDelete() {
            updateCurrentPage();
            if (ReaderChecks.isPageEmpty(currentPage)) {
                return;
            }
            BookMarks bookMarks = BookMarkManager.getInstance().findMatchingMark(currentPage, naviView.getBookmarkView().getMarkList());
            if (bookMarks != null) {
                bookMarks.setBookId(viewModel.getReaderState().getBook().getId());
                bookMarks.setOperation(BookMarks.OPERATION.DELETE.ordinal());

                FontDatabase.getInstance(EpubActivity.this).deleteMarks(bookMarks);
                if (ReaderChecks.isMarkSyncEnabled()) {
                    BookmarkSync.from(EpubActivity.this).sync(bookMarks, markHandler);
                }
            }
            viewModel.observeBookmarks();
        }

        @Override
        public void onAddBookmark() {
            updateCurrentPage();
            if (ReaderChecks.isPageEmpty(currentPage)) {
                return;
            }
            BookMarks bookMarks = new BookMarks();
            bookMarks.setUuid(UuidUtils.create());
            bookMarks.setFileId(currentPage.getPageInfo().bookmark.fileId);
            bookMarks.setBookId(viewModel.getReaderState().getBook().getId());
            bookMarks.setContent(BookMarkManager.getInstance().extractPageText(currentPage));
            bookMarks.setContentId(currentPage.getPageInfo().bookmark.contentId);
            bookMarks.setUserId(CReader.get().getUserPuid());
            bookMarks.setCreateTime(System.currentTimeMillis());
            bookMarks.setOffset(currentPage.getPageInfo().bookmark.offset);

            FontDatabase.getInstance(EpubActivity.this).addMarks(bookMarks);
            if (ReaderChecks.isMarkSyncEnabled()) {
                BookmarkSync.from(EpubActivity.this).sync(bookMarks, markHandler);
            }

            viewModel.observeBookmarks();
        }

        @Override
        public void onReleased(boolean doSomething) {
            if (ReaderChecks.isPageEmpty(currentPage)) {
                bookmarkPullView.setHeaderVisible(View.INVISIBLE);
                return;
            }

            bookmarkPullView.setHeaderVisible(View.VISIBLE);
            updateCurrentPage();
            List<BookMarks> list = naviView.getBookmarkView().getMarkList();
            BookMarks bookMarks = BookMarkManager.getInstance().findMatchingMark(currentPage, list);
            if (doSomething || bookMarks != null) {
                bookmarkPullView.setBookMarks(bookMarks);
                updateHeaderMark(bookMarks != null);
            }
        }
    };

    /**
     * Opening the drawer refreshes the catalog and puts the bottom bar in navigation state;
     * closing restores its panel. Dragging or settling hides the touch menus.
     */
    public DrawerLayout.SimpleDrawerListener drawerListener = new DrawerLayout.SimpleDrawerListener() {
        @Override
        public void onDrawerOpened(View drawerView) {
            naviView.getCatalogView().show();
            bottomBar.showNavigationPanel();
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            bottomBar.refreshPanel();
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            if (newState == DrawerLayout.STATE_DRAGGING || newState == DrawerLayout.STATE_SETTLING) {
                touchMenuController.hideAll();
            }
        }
    };

    public BottomBar.BottomBarCallback bottomBarCallback = new BottomBar.BottomBarCallback() {

        @Override
        public ReaderController getController() {
            return viewModel.getReaderState();
        }

        // The bottom-bar buttons drop any pending navigation target and turn the page with
        // animation.
        @Override
        public void prevPage() {
            clearCurrentBookmark();
            turnPrevPage(true);
        }

        @Override
        public void nextPage() {
            clearCurrentBookmark();
            turnNextPage(true);
        }

        @Override
        public void setTextZoom(int levelIndex) {
            String message = "set text level : " + levelIndex;
            ReaderController cReader = viewModel.getReaderState();
            DisplaySettings currentSettings = cReader.getDisplaySettings();
            DisplaySettings pendingSettings = cReader.getPendingSettings();
            if (pendingSettings == null) {
                if (currentSettings.getTextLevel() != levelIndex) {
                    DisplaySettings newSettings = currentSettings.copy();
                    newSettings.setTextLevel(levelIndex);
                    cReader.setPendingSettings(newSettings);
                    if (cReader.isOpened()) {
                        refreshPageState();
                    }
                }
            } else {
                if (pendingSettings.getTextLevel() != levelIndex) {
                    pendingSettings.setTextLevel(levelIndex);
                }
                if (cReader.isOpened()) {
                    refreshPageState();
                }
            }

        }

        @Override
        public float getPagingProgress() {
            return viewModel.getReaderState().getProgressEvent().getProgress();
        }

        @Override
        public void seekToPage(int progress) {
            clearCurrentBookmark();
            currentIndex = progress;
            scrollToPage(progress, false);
        }

        @Override
        public void setBrightness(int progress) {
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            localLayoutParams.screenBrightness = progress * 0.01f;
            getWindow().setAttributes(localLayoutParams);
            viewModel.getReaderState().getDisplaySettings().setBrightness(progress);
        }

        @Override
        public void setPageStyle(int pageStyle) {
            String message = "set background style : " + pageStyle;
            ReaderController cReader = viewModel.getReaderState();
            DisplaySettings currentSettings = cReader.getDisplaySettings();
            DisplaySettings pendingSettings = cReader.getPendingSettings();

            if (pendingSettings == null) {
                if (currentSettings.getBackgroundStyle() != pageStyle) {
                    DisplaySettings newSettings = currentSettings.copy();
                    newSettings.setBackgroundStyle(pageStyle);
                    newSettings.setTextColor(DisplaySettings.getTextColor(getApplicationContext(), newSettings.getBackgroundStyle()));
                    newSettings.setBackgroundColor(DisplaySettings.getBackgroundColor(getApplicationContext(), newSettings.getBackgroundStyle()));
                    cReader.setPendingSettings(newSettings);
                    if (cReader.isOpened()) {
                        refreshPageState();
                    }
                }
            } else {
                if (pendingSettings.getBackgroundStyle() != pageStyle) {
                    pendingSettings.setBackgroundStyle(pageStyle);
                    pendingSettings.setTextColor(DisplaySettings.getTextColor(getApplicationContext(), pendingSettings.getBackgroundStyle()));
                    pendingSettings.setBackgroundColor(DisplaySettings.getBackgroundColor(getApplicationContext(), pendingSettings.getBackgroundStyle()));
                    if (cReader.isOpened()) {
                        refreshPageState();
                    }
                }
            }

        }

        @Override
        public void setFlipMode(int styleType) {
            String message = "updatePageStyle : " + styleType;
            if (styleType == PageMode.SIMULATION.ordinal()) {
                LinearLayoutManager layoutManager =
                        (LinearLayoutManager) documentPager.getLayoutManager();
                int position = layoutManager.findFirstVisibleItemPosition();
                setupPagingController(
                        position, pageAdapter.getPages(), styleType);
            } else {
                documentPager.setVisibility(View.VISIBLE);
                if (pageController != null) {
                    documentPager.scrollToPosition(pageController.getCurrentIndex());
                } else {
                    documentPager.scrollToPosition(0);
                }
                bookPageView.setVisibility(View.GONE);
            }
            ReaderController cReader = viewModel.getReaderState();
            DisplaySettings currentSettings = cReader.getDisplaySettings();
            DisplaySettings pendingSettings = cReader.getPendingSettings();
            if (pendingSettings == null) {
                if (currentSettings.getPageMode() != styleType) {
                    DisplaySettings newSettings = currentSettings.copy();
                    newSettings.setPageMode(styleType);
                    cReader.setPendingSettings(newSettings);
                    if (cReader.isOpened()) {
                        refreshPageState();
                    }
                }
            } else {
                if (pendingSettings.getPageMode() != styleType) {
                    pendingSettings.setPageMode(styleType);
                }
                if (cReader.isOpened()) {
                    refreshPageState();
                }
            }
        }

        @Override
        public void openNavigation() {
            if (ReaderChecks.isReaderValid(viewModel) && viewModel.getReaderState().hasPendingSettings()) {
                // 正在加载文档
                return;
            }
            if (drawerLayout.isDrawerOpen(Gravity.START))
            {
                closeDrawers();
            }else {
                openDrawer();
            }
        }

        @Override
        public void onBrightnessDragEnd() {
            viewModel.savePreference();
        }

        @Override
        public EpubPage getPage(int index) {
            if (viewModel.isSlideMode()) {
                if (index >= 0 && index < pageAdapter.getItemCount()) {
                    return pageAdapter.getPage(index).getData();
                }
            } else {
                if (pageController != null) {
                    return pageController.getPage(index).getData();
                }
            }
            return null;
        }

        @Override
        public void onFontClick(String fontId) {
            openFontSettings(fontId);
        }


    };

    public NaviView.NaviCallback naviCallback = new NaviView.NaviCallback() {
        @Override
        public ReaderController getReader() {
            return viewModel.getReaderState();
        }

        @Override
        public DrawerLayout getDrawerLayout() {
            return drawerLayout;
        }
    };

    /**
     * refreshPageState does nothing while view-model tasks are pending. When the view model
     * reports completion, this callback gives any waiting settings another try.
     */
    public EpubViewModel.CompletionListener loadCompleteCallback = new EpubViewModel.CompletionListener() {
        @Override
        public void onComplete() {
            if (viewModel.getReaderState().hasPendingSettings()) {
                refreshPageState();
            }
        }
    };

    /**
     * Registered with AppManager in registerObservers and removed in onDestroy. It starts and
     * stops the reading timer and reports code 1 or 0.
     */
    public ActivityCallbacks activityLifecycleCallback = new ActivityCallbacks() {
        @Override
        public void onActivityStarted(Activity activity) {
            viewModel.reportAnalysis(1);
            StatisticsTimer.getInstance().start();
        }

        @Override
        public void onActivityStopped(Activity activity) {
            viewModel.reportAnalysis(0);
            StatisticsTimer.getInstance().stop();
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }
    };

    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        // Starting a drag, or coming to rest, re-reads the current page, closes the menus, drops
        // the navigation target and resets the pull header. Coming to rest also saves the reading
        // record when the page has a positive page number, then reports code 1.
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_IDLE) {
                updateCurrentPage();
                touchMenuController.hideAll();
                clearCurrentBookmark();
                bookmarkPullView.reset();
                headerMarkLayout.setIconState(View.INVISIBLE);
                pageAdapter.setShowBookMarks(true);
                pageAdapter.notifyDataSetChanged();
                if (newState == RecyclerView.SCROLL_STATE_IDLE && currentPage != null) {
                    PageInfo pageInfo = currentPage.getPageInfo();
                    if (pageInfo != null) {
                        Bookmark mark = pageInfo.bookmark;
                        if (mark != null && mark.pageNumber > 0) {
                            viewModel.saveReadingRecord();
                        }
                    }
                    viewModel.reportAnalysis(1);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int position = layoutManager.findFirstVisibleItemPosition();
            if (position != RecyclerView.NO_POSITION && position < pageAdapter.getItemCount()) {
                bottomBar.setPagePosition(position);
                if (pageAdapter.getPage(position) != null) {
                    currentPage = pageAdapter.getPage(position).getData();
                }
                if (currentPage != null) {
                    PageInfo pageInfo = currentPage.getPageInfo();
                    Bookmark mark;
                    if (pageInfo != null && (mark = pageInfo.bookmark) != null
                        && mark.pageNumber > 0) {
                        viewModel.saveBookmark(currentPage.getPageInfo().bookmark, false);
                    }

                }
            }
        }
    };

    /**
     * Lets the gesture helper stop the pager from scrolling while it handles a gesture and allow
     * scrolling again afterwards; disabling also closes the drawers.
     */
    public PagerCallback pagerCallback = new PagerCallback() {
        @Override
        public void onPagerEnabled() {
            PagerLayoutManager layoutManager = (PagerLayoutManager) documentPager.getLayoutManager();
            layoutManager.setScrollEnabled(true);
        }

        @Override
        public void onPagerDisabled() {
            PagerLayoutManager layoutManager = (PagerLayoutManager) documentPager.getLayoutManager();
            layoutManager.setScrollEnabled(false);
            closeDrawers();
        }
    };

    /**
     * 处理底层文档事件，转为进度事件在主线程执行
     */
    public static class ReaderEventHandler extends Handler {
        /**
         * A weak reference lets messages still queued after the activity is gone skip it instead
         * of keeping it alive.
         */
        public WeakReference<EpubActivity> activityRef;

        public ReaderEventHandler(EpubActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final EpubActivity activity = activityRef.get();
            // Events that arrive after the activity started finishing are dropped.
            if (activity != null && !activity.isFinishing()) {
                activity.handleProgress(new ProgressEvent(msg.what, (String) msg.obj));
            }
        }
    }

    // 此Handler不用于进度显示
    public static class MarkSyncHandler extends Handler {
        public WeakReference<EpubActivity> activityRef;
        public MarkSyncHandler(EpubActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Handles replies to mark and bookmark sync. arg1 0 marks the object MODIFY and passes it
         * to the database's delete call; arg1 3 reloads highlights or bookmarks. Other values and
         * object types are ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            EpubActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (msg.obj instanceof PageMark) {
                if (msg.arg1 == 0) {
                    PageMark pageMark = (PageMark) msg.obj;
                    pageMark.setOperation(PageMark.OPERATION.MODIFY.ordinal());
                    FontDatabase.getInstance(activity).deleteMark(pageMark);
                } else if (msg.arg1 == 3) {
                    activity.viewModel.observeHighlights();
                }
            } else if (msg.obj instanceof BookMarks) {
                if (msg.arg1 == 0) {
                    BookMarks bookMarks = (BookMarks) msg.obj;
                    bookMarks.setOperation(BookMarks.OPERATION.MODIFY.ordinal());
                    FontDatabase.getInstance(activity).deleteMarks(bookMarks);
                } else if (msg.arg1 == 3) {
                    activity.viewModel.observeBookmarks();
                }
            }
        }
    }

    /**
     * Order matters here: the handlers and viewModel must exist before the views and helpers that
     * receive them. Several navigation views register listeners on the shared NoteEventHub, which
     * finish clears.
     */
    public void initViews() {
        readerHandler = new ReaderEventHandler(this);
        viewModel = ViewModelProviders.of(this).get(EpubViewModel.class);
        markHandler = new MarkSyncHandler(this);

        bookPageView = findViewById(R.id.pageView);

        bookmarkPullView = findViewById(R.id.dropdown_bookmark_view);
        headerMarkLayout = findViewById(R.id.headerMarkLayout);
        bookmarkPullView.setOnScrollChangedListener(pullDownCallback);
        ImageView floatView = findViewById(R.id.floatView);

        drawerLayout = findViewById(R.id.drawer_layout);
        // The drawer starts locked closed, so swipes cannot open it; only openDrawer unlocks it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.addDrawerListener(drawerListener);
        drawerLayout.setOnTouchListener(touchListener);

        View pageContainer = findViewById(R.id.page_container);
        topBar = findViewById(R.id.top_bar);
        topBar.setViewModel(viewModel).setContentView(pageContainer);

        bottomBar = findViewById(R.id.bottom_bar);
        NoteEventHub.getInstance().addNoteListener(bottomBar.getOnSettingsChangedListener());
        bottomBar.setBottomBarCallback(bottomBarCallback);

        naviView = findViewById(R.id.navigation_view);
        naviView.setNavigationViewCallback(naviCallback);
        NoteEventHub.getInstance().addNoteListener(naviView.getOnSettingsChangedListener());
        NoteEventHub.getInstance().addNoteListener(naviView.getCatalogView().getOnSettingsChangedListener());
        NoteEventHub.getInstance().addNoteListener(naviView.getBookmarkView().getOnSettingsChangedListener());
        NoteEventHub.getInstance().addNoteListener(naviView.getDashView().getOnSettingsChangedListener());
        naviView.getCatalogView().setCatalogViewCallback(catalogCallback);
        naviView.getDashView().setOnDashViewCallBack(dashCallback);
        naviView.getBookmarkView().setBookmarkViewCallback(bookmarkCallback);
        NoteEventHub.getInstance().addBookmarkListener(naviView.getBookmarkView().getCalcPageNumberCallback());
        NoteEventHub.getInstance().addBookmarkListener(naviView.getDashView().getCalcPageNumberCallback());

        documentPager = findViewById(R.id.document_pager);
        documentPager.setOnSizeChangedListener(sizeChangedListener);
        // A horizontal list with PagerSnapHelper makes each item a full page. An item cache of 1
        // keeps only one off-screen page bound.
        PagerLayoutManager layoutManager = new PagerLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        documentPager.setLayoutManager(layoutManager);
        documentPager.setHasFixedSize(true);

        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(documentPager);
        documentPager.setItemViewCacheSize(1);

        pageAdapter = new PageAdapter();
        pageAdapter.setController(viewModel.getReaderState());
        pageAdapter.setPageListener(pageTouchCallback);
        documentPager.setAdapter(pageAdapter);
        documentPager.addOnScrollListener(scrollListener);

        // Zero-length animations and no change animations let a loaded page replace its
        // placeholder through notifyItemChanged without a cross-fade.
        documentPager.getItemAnimator().setAddDuration(0);
        documentPager.getItemAnimator().setChangeDuration(0);
        documentPager.getItemAnimator().setMoveDuration(0);
        documentPager.getItemAnimator().setRemoveDuration(0);
        RecyclerView.ItemAnimator animator = documentPager.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator)animator).setSupportsChangeAnimations(false);
        }

        emptyCover = findViewById(R.id.empty_cover);
        emptyCover.setVisibility(View.VISIBLE);
        emptyCover.setOnClickListener(this);
        loadingView = findViewById(R.id.pb_loading);
        loadingView.setVisibility(View.GONE);
        messageView = findViewById(R.id.tv_message);
        messageView.setVisibility(View.GONE);
        if (StatusBarUtils.isImmersiveMode()) {
            topBar.adjustPlaceHolderHeight();
            bottomBar.adjustPlaceHolderHeight();
        }

        touchMenuController = new TouchMenuController(
                this, topBar.getTopToolBar(), bottomBar);
        // Reports ready only for background style 3, and false while the view model or settings
        // are missing.
        touchMenuController.setReadyChecker(() -> {
            if (viewModel != null) {
                if (viewModel.getReaderState().getDisplaySettings() != null) {
                    return (viewModel.getReaderState().getDisplaySettings().getBackgroundStyle() == 3);
                }
            }
            return false;
        });

        pageFlipHelper = new PageFlipHelper(documentPager, pageAdapter);
        pageDataLoader = new PageListBuilder(viewModel);

        viewModel.setCompletionListener(loadCompleteCallback);

        gestureHelper = new GestureHelper(viewModel);
        gestureHelper.setFloatView(floatView);
        gestureHelper.setPageListener(pageTouchCallback);
        gestureHelper.setPagerCallback(pagerCallback);

        NoteEventHub.getInstance().addNoteListener(themeListener);

        viewModel.setBottomBarRef(new WeakReference<BottomBar>(bottomBar));
    }

    /**
     * Returns false when both bars are already gone; otherwise hides them and returns true.
     */
    private boolean hideMenus() {
        if (topBar.getTopToolBar().getVisibility() == View.GONE &&
                bottomBar.getVisibility() == View.GONE) {
            return false;
        }
        touchMenuController.hideAll();
        return true;
    }

    /**
     * Builds pages around the navigation target (currentBookmark or currentCatalog). The builder
     * returns [pages, position], or null, in which case nothing changes. In simulation mode a new
     * controller is built at that position. Any exception is printed and the adapter keeps its old
     * list.
     */
    private void reloadPages() {
        try {
            pageDataLoader.setPosition(currentBookmark, currentCatalog);
            Object [] results = pageDataLoader.collectPages(pageAdapter);
            if (results != null) {
                List pages = (List) results[0];
                int position = (Integer) results[1];
                // An out-of-range position falls back to 0. The check uses the size of the new
                // page list, since setPages runs afterwards.
                if (position < 0 || position >= pages.size()) {
                    position = 0;
                }
                pageAdapter.setPages(pages);
                pageAdapter.notifyDataSetChanged();
                if (viewModel.isSimulationMode()) {
                    setupPagingController(position, pages, PageMode.SIMULATION.ordinal());
                }
                if (pageAdapter.getItemCount() > 0) {
                    documentPager.scrollToPosition(position);
                }
                updateEmptyCover();
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the full paginated list from the builder. The position is checked after setPages, so
     * an empty list with position 3 falls back to 0 and no scroll happens. The bottom-bar range,
     * page info and currentPage follow the chosen position.
     */
    private void showPageList() {
        Object[] results = pageDataLoader.collectAllPages();
        if (results != null) {
            List pages = (List) results[0];
            int position = (Integer) results[1];
            pageAdapter.setPages(pages);
            pageAdapter.notifyDataSetChanged();
            if (position < 0 || position >= pageAdapter.getItemCount()) {
                position = 0;
            }
            if (pageAdapter.getItemCount() > 0) {
                documentPager.scrollToPosition(position);
            }
            if (viewModel.isSimulationPage(pageController)) {
                pageController.setPageList(pages, position);
                pageController.refreshPage();
                // The new list's pages have no content yet: the pages around the position load.
                pageController.loadNearbyPages();
            }
            bottomBar.setPageRange(position, pages.size());
            bottomBar.updatePageInfo();
            updateEmptyCover();
            if (!CollectionUtils.isEmpty(pages)) {
                currentPage = (EpubPage) ((Resource2) pages.get(position)).getData();
                viewModel.reportAnalysis(1);
            }
        }
    }

    /**
     * Forgets the navigation target. Called whenever the user moves by hand so that a late async
     * result does not jump the view.
     */
    private void clearCurrentBookmark() {
        currentCatalog = null;
        currentBookmark = null;
    }

    /**
     * In slide mode only the visible items and one neighbour on each side are rebound, within the
     * adapter's bounds: first 4 and last 4 with 10 items rebinds 3 to 5. With first 0 and last 9
     * of 10, the range stays 0 to 9. Simulation mode redraws through the controller.
     */
    private void refreshPages() {
        bottomBar.updatePageInfo();
        if (viewModel.getReaderState().getDisplaySettings().getPageMode() == PageMode.SLIDE.ordinal()) {
            LinearLayoutManager layoutManager =
                    (LinearLayoutManager) documentPager.getLayoutManager();
            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();
            if (first != RecyclerView.NO_POSITION) {
                first = first - 1 >= 0 ? first - 1 : 0;
                last = last + 1 >= pageAdapter.getItemCount() ? pageAdapter.getItemCount() - 1 : last + 1;
                pageAdapter.notifyItemRangeChanged(first, last - first + 1);
            }
        } else {
            if (pageController != null) {
                pageController.refreshPage();
            }
        }
    }

    /**
     * RecyclerView rejects adapter notifications while it is computing a layout, so during one the
     * refresh is posted to markHandler. The other Safely helpers use the same rule.
     */
    private void refreshPagesSafely() {
        if (documentPager.getVisibility() == View.VISIBLE && documentPager.isComputingLayout()) {
            markHandler.post(() -> refreshPages());
        } else {
            refreshPages();
        }
    }

    /**
     * Slide mode only: cached page bitmaps are released before rebinding, so the pages are drawn
     * again with the current settings.
     */
    private void refreshPageAdapter() {
        if (viewModel.isSlideMode()) {
            pageAdapter.recycleBitmaps();
            if (documentPager.isComputingLayout()) {
                markHandler.post(() -> pageAdapter.notifyDataSetChanged());
            } else {
                pageAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Pending settings take priority: the new list is dropped and the relayout produces another.
     * Otherwise the chapters and catalog tree are copied into the existing PageList, so references
     * to it stay valid. A chosen catalog is mapped to its counterpart in the new tree, and that
     * entry's bookmark becomes the target. The view then moves to the start bookmark and the full
     * list is shown.
     */
    private void applyPageList(PageList pageList) {
        viewModel.onPageListLoaded();
        if (viewModel.getReaderState().hasPendingSettings()) {
            refreshPageState();
            return;
        }
        ReaderController cReader = viewModel.getReaderState();
        PageList doc = cReader.getPageList();
        doc.setChapters((List) pageList.getChapters());
        doc.setCatalogTree(pageList.getCatalogTree());
        naviView.getCatalogView().refresh();
        if (currentCatalog != null) {
            currentCatalog = doc.findCatalog(currentCatalog);
            currentBookmark = currentCatalog.bookmark;
        }

        cReader.setCatalogLoaded(true);
        viewModel.gotoBookmark(cReader.getStartBookmark(), true);
        showPageList();
        naviView.getCatalogView().show();
        updateBookmarkState();
        showGuideIfFirstTime();
        StatisticsTimer.getInstance().start();
        firstLoad = false;
    }

    private void applyPageListSafely(PageList pageList) {
        if (documentPager.isComputingLayout()) {
            markHandler.post(() -> applyPageList(pageList));
        } else {
            applyPageList(pageList);
        }
    }

    private void showGuideIfFirstTime() {
        // The guide opens only while its stored shown count is 0; the transition animation is
        // turned off.
        if (SyncPreferences.getGuideShown(this) == 0) {
            Intent intent = new Intent(this, GuideActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

    /**
     * A chapter's page count has arrived. The count is stored, and the list is rebuilt: the whole
     * book once paginated, otherwise the pages around the target.
     */
    private void applyPageCount(Resource2<ChapterInfo> data) {
        ChapterInfo chapterInfo = data.getData();
        viewModel.removePendingPageIndex(chapterInfo.getFileId());
        if (viewModel.getReaderState().getProgressEvent().isComplete()) {
            viewModel.jumpToLastPosition();
        }
        viewModel.getReaderState().getPageList().setPageCount(chapterInfo.getFileId(), chapterInfo.getPageCount());
        if (viewModel.getReaderState().isPaginated()) {
            showPageList();
        } else {
            reloadPages();
        }
    }

    /**
     * The error path for a chapter load.
     */
    private void refreshPageCount(Resource2<ChapterInfo> data) {
        ChapterInfo chapterInfo = data.getData();
        viewModel.removePendingPageIndex(chapterInfo.getFileId());
        if (viewModel.getReaderState().getProgressEvent().isComplete()) {
            viewModel.jumpToLastPosition();
        }
        int i = 0;
        // Only the first FILE placeholder for this chapter is replaced. The new Resource2 copies
        // the error message, and the simulation controller gets the same item.
        while (i < pageAdapter.getItemCount()) {
            EpubPage page = pageAdapter.getPage(i).getData();
            if (page == null || page.getType() != EpubPage.PageType.FILE
                    || page.getChapter().getFileId() != chapterInfo.getFileId()) {
                i++;
                continue;
            }
            Resource2 newPage = Resource2.create(data.getMessage(), page);
            pageAdapter.setPage(i, newPage);
            pageAdapter.notifyItemChanged(i);
            setPageAt(i, newPage);
            break;
        }
    }

    private void refreshPageCountSafely(Resource2<ChapterInfo> data) {
        if (documentPager.isComputingLayout()) {
            markHandler.post(() -> refreshPageCount(data));
        } else {
            refreshPageCount(data);
        }
    }

    private void applyPageCountSafely(Resource2<ChapterInfo> data) {
        // Like the other Safely helpers, this one checks isComputingLayout.
        if (documentPager.isComputingLayout()) {
            markHandler.post(() -> applyPageCount(data));
        } else {
            applyPageCount(data);
        }
    }

    /**
     * The cover is hidden only when the adapter exists and has items.
     */
    private void updateEmptyCover() {
        if (pageAdapter != null && pageAdapter.getItemCount() != 0) {
            emptyCover.setVisibility(View.GONE);
        } else {
            emptyCover.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The error path for a single page. The key leaves the pending set first, so the page can be
     * requested again. In simulation mode only the controller's copy is updated, and the method
     * returns even without a match; the adapter is left alone. In slide mode the first matching
     * entry gets a resource with the error message.
     */
    private void loadPage(Resource2<EpubPage> result) {
        EpubPage page = result.getData();
        if (page == null) {
            return;
        }
        PageKey key = new PageKey(page.getChapter().getFileId(), page.getPageNumber());
        viewModel.removePendingPageKey(key);
        if (viewModel.getReaderState().hasPendingSettings()) {
            refreshPageState();
            return;
        }
        if (viewModel.isSimulationPage(pageController)) {
            for (int i = 0; i < pageController.getPageCount(); i++) {
                EpubPage p1 = pageController.getPage(i).getData();
                if (p1 != null && p1.getChapter().getFileId() == page.getChapter().getFileId() &&
                    p1.getPageNumber() == page.getPageNumber()) {
                    setPageAt(i, Resource2.create(result.getMessage(), p1));
                    return;
                }
            }
            return;
        }
        // 遍历找到对应页
        for (int i = 0; i < pageAdapter.getItemCount(); i++) {
            EpubPage p1 = pageAdapter.getPage(i).getData();
            if (p1 != null && p1.getChapter().getFileId() == page.getChapter().getFileId() &&
                p1.getPageNumber() == page.getPageNumber()) {
                Resource2 newPage = Resource2.create(result.getMessage(), p1);
                pageAdapter.setPage(i, newPage);
                pageAdapter.notifyItemChanged(i);
                return;
            }
        }
    }

    private void loadPageSafely(Resource2<EpubPage> result) {
        if (documentPager.isComputingLayout()) {
            markHandler.post(() -> loadPage(result));
        } else {
            loadPage(result);
        }
    }

    /**
     * 用加载好的页面内容替换列表中对应的页面
     */
    private void replacePage(Resource2<EpubPage> result) {
        // If the loaded page is the one being read, its bookmark is saved right away so the stored
        // position has real location data.
        EpubPage page = result.getData();
        if (page != null) {
            PageKey key = new PageKey(page.getChapter().getFileId(), page.getPageNumber());
            viewModel.removePendingPageKey(key);
            ReaderController cReader = viewModel.getReaderState();
            if (currentPage != null &&
                    currentPage.getChapter().getFileId() == page.getChapter().getFileId() &&
                    currentPage.getPageNumber() == page.getPageNumber() &&
                    page.getPageInfo().bookmark != null) {
                viewModel.saveBookmark(page.getPageInfo().bookmark, false);
            }
            if (cReader.hasPendingSettings()) {
                refreshPageState();
                return;
            }
        }
        if (viewModel.isSimulationPage(pageController)) {
            for (int i = 0; i < pageController.getPageCount(); i++) {
                EpubPage p1 = pageController.getPage(i).getData();
                if (p1 != null &&
                    p1.getChapter().getFileId() == page.getChapter().getFileId()
                    && p1.getPageNumber() == page.getPageNumber()) {
                    // The fresh page info and bitmap are copied into the list's existing EpubPage
                    // object rather than swapping in the loaded one, so other holders of that
                    // object see the content too.
                    p1.setPageInfo(page.getPageInfo());
                    p1.setBitmap(page.getBitmap());
                    setPageAt(i, Resource2.success(p1));
                    return;
                }
            }
            return;
        }
        // 遍历找到对应页
        for (int i = 0; i < pageAdapter.getItemCount(); i++) {
            final EpubPage p1 = pageAdapter.getPage(i).getData();
            if (p1 != null &&
                p1.getChapter().getFileId() == page.getChapter().getFileId() &&
                p1.getPageNumber() == page.getPageNumber()) {
                p1.setPageInfo(page.getPageInfo());
                p1.setBitmap(page.getBitmap());
                Resource2 newPage = Resource2.success(p1);
                pageAdapter.setPage(i, newPage);
                pageAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    private void replacePageSafely(Resource2<EpubPage> result) {
        if (documentPager.isComputingLayout()) {
            markHandler.post(() -> replacePage(result));
        } else {
            replacePage(result);
        }
    }

    /**
     * Types 0, 3, 4 and 5 are handled; all others are ignored. Type 0 starts a new paging pass:
     * progress and flags are reset and the range is cleared. Type 3 sets progress to 100 and jumps
     * to the last position, or flags the jump for documentOpenObserver if the document is not
     * marked opened yet. Type 4 only stores the event.
     */
    private void handleProgress(ProgressEvent event) {
        ReaderController cReader = viewModel.getReaderState();
        if (event.getType() == 0) {
            event.toString();
            cReader.setProgressEvent(event);
            cReader.setCatalogLoaded(false);
            cReader.setPaginated(false);
            bottomBar.setPageRange(0, 0);
            refreshPagesSafely();
        } else if (event.getType() == 3) {
            event.toString();
            event.setProgress(100.0f);
            cReader.setProgressEvent(event);
            refreshPagesSafely();

            if (cReader.isOpened()) {
                viewModel.jumpToLastPosition();
            } else {
                cReader.setJumpPending(true);
            }

        } else if (event.getType() == 5) {

            try {
                // The message text is a percentage clamped to 0 to 100: "-3" becomes 0 and "120.5"
                // becomes 100. Text that does not parse is ignored.
                float progress = Float.parseFloat(event.getMessage());
                if (progress < 0) {
                    progress = 0;
                }
                if (progress > 100) {
                    progress = 100;
                }
                cReader.getProgressEvent().setProgress(progress);
                long currentTimeMillis = System.currentTimeMillis();
                // 限制刷新频率
                if (currentTimeMillis - lastScrollTime > 200) {
                    lastScrollTime = currentTimeMillis;
                    refreshPagesSafely();
                }

            } catch (Exception ex) {
            }
        } else if (event.getType() == 4) {
            cReader.setProgressEvent(event);
        }
    }

    @Override
    public void cancel() {
    }

    @Override
    public void finish() {
        markHandler.removeCallbacksAndMessages(null);
        readerHandler.removeCallbacksAndMessages(null);
        NoteEventHub.getInstance().clearListeners();
        EpubDocument.get().closeDocument();
        super.finish();
    }

    /**
     * Matches the current page against the bookmark list and updates the pull view and header; the
     * page redraw follows 150 ms later.
     */
    private void updateBookmarkState() {
        updateCurrentPage();
        List<BookMarks> bookMarksList = naviView.getBookmarkView().getMarkList();
        BookMarks mark = BookMarkManager.getInstance().findMatchingMark(currentPage, bookMarksList);
        bookmarkPullView.setBookMarks(mark);
        setBookmarkHeader(mark != null, 150);
    }

    /**
     * Same as updateBookmarkState but with a given mark and a 20 ms redraw delay.
     */
    private void updateBookmarkHeader(BookMarks mark) {
        bookmarkPullView.setBookMarks(mark);
        setBookmarkHeader(mark != null, 20);
    }

    /**
     * Runs 150 ms after scrollToPage asks for a scroll, then reads the current page and sets the
     * header from the bookmark match.
     */
    private void scheduleBookmarkUpdate() {
        markHandler.postDelayed(() -> {
            updateCurrentPage();
            viewModel.updateSourceKeys();
            updateBookmarkHeader(BookMarkManager.getInstance().findMatchingMark(currentPage, naviView.getBookmarkView().getMarkList()));
        }, 150L);
    }

    /**
     * While the pager is visible, the first visible item is used, but only when both ends of the
     * visible range are valid adapter positions. Otherwise the simulation controller's current
     * page is used. If neither applies, currentPage keeps its old value.
     */
    private void updateCurrentPage() {
        if (documentPager.getVisibility() == View.VISIBLE) {
            LinearLayoutManager manager = (LinearLayoutManager) documentPager.getLayoutManager();
            int startPosition = manager.findFirstVisibleItemPosition();
            int endPosition = manager.findLastVisibleItemPosition();
            if (startPosition != RecyclerView.NO_POSITION && startPosition < pageAdapter.getItemCount()
                && endPosition != RecyclerView.NO_POSITION && endPosition < pageAdapter.getItemCount()
                && pageAdapter.getPage(startPosition) != null) {
                currentPage = pageAdapter.getPage(startPosition).getData();
            }
        } else if (viewModel.isSimulationPage(pageController) && pageController.getCurrentPage() != null) {
            currentPage = pageController.getCurrentPage().getData();
        }
    }

    /**
     * Called by the paging controller for a next-page request: state is reset like a manual
     * scroll, and the page redraws only when there is a next page. onPrevRequest mirrors this.
     */
    @Override
    public void onNextRequest() {
        updateCurrentPage();
        clearCurrentBookmark();
        bookmarkPullView.reset();
        headerMarkLayout.setIconState(View.INVISIBLE);
        if (viewModel.isSimulationPage(pageController)) {
            if (pageController.hasNextPage()) {
                pageController.refreshPage();
            }
        }
        viewModel.reportAnalysis(1);
    }

    @Override
    public void onPrevRequest() {
        updateCurrentPage();
        clearCurrentBookmark();
        bookmarkPullView.reset();
        headerMarkLayout.setIconState(View.INVISIBLE);
        if (viewModel.isSimulationPage(pageController)) {
            if (pageController.hasPrevPage()) {
                pageController.refreshPage();
            }
        }
        viewModel.reportAnalysis(1);
    }

    /**
     * Style 3 takes the night text colour for the header; every other style takes the normal one.
     */
    private void applyBookmarkTheme(int style) {
        bookmarkPullView.setTheme(style);
        if (style == 3) {
            headerMarkLayout.setTextColor(getResources().getColor(R.color.lib_reader_pull_down_bookmark_text_color_night));
        } else {
            headerMarkLayout.setTextColor(getResources().getColor(R.color.lib_reader_pull_down_bookmark_text_color));
        }
    }

    /**
     * The book is set up only after write-storage permission is granted and while the activity is
     * not finishing. A denial shows only a toast, so initBook never runs and viewModel and the
     * views stay unset.
     */
    private void checkStoragePermission() {
        new com.tbruyelle.rxpermissions2.RxPermissions(this)
                .requestEach("android.permission.WRITE_EXTERNAL_STORAGE")
                .subscribe((Consumer<com.tbruyelle.rxpermissions2.Permission>) result -> {
                    if (result.granted) {
                        if (!isFinishing()) {
                            initBook();
                        }
                    } else {
                        // 权限被拒绝
                        if (!isFinishing()) {
                            ToastUtils2.show(this, R.string.lib_reader_permission_write_external_storage);
                        }
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setupWindow runs before super.onCreate with viewModel still null at this point. The
        // layout is set before the permission request because initViews looks up views in it.
        CReader.get().getCallback().statisticalAnalysis();
        StatusBarUtils.setupWindow(this, viewModel, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_reader_activity_epub);
        checkStoragePermission();
    }

    @Override
    public void onDestroy() {
        // viewModel is null here when permission was never granted.
        if (viewModel != null) {
            viewModel.reportAnalysis(0);
        }
        StatisticsTimer.getInstance().stop();

        EpubDocument.get().setOnEventListener(null);
        AppManager.getInstance().removeActivityCallback(activityLifecycleCallback);
        // finish already cleared the hub listeners, so they are cleared here only when the
        // activity is destroyed without finishing.
        if (!isFinishing()) {
            NoteEventHub.getInstance().clearListeners();
        }

        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent while the reader is ready restarts the activity with a copy of that intent.
        // Otherwise the intent is ignored.
        if (ReaderChecks.isReaderReady(viewModel)) {
            finish();
            startActivity((Intent) intent.clone());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        StatusBarUtils.setupWindow(this, viewModel, false);
    }

    /**
     * Every observer is bound to this activity's lifecycle, so LiveData stops sending after
     * destroy. The native event listener set here is removed in onDestroy.
     */
    private void registerObservers() {
        StatisticsTimer.getInstance().init(this, statisticsListener);
        EpubDocument.get().setOnEventListener(eventListener);
        viewModel.getBookmarksResult().observe(this, bookmarkListObserver);
        viewModel.getHighlightsResult().observe(this, pageMarkObserver);
        viewModel.getSwitchResult().observe(this, noteMarkObserver);
        viewModel.getNoteSyncData().observe(this, noteSyncObserver);
        viewModel.getBookmarkSyncData().observe(this, bookmarkSyncObserver);
        viewModel.getPreferenceResult().observe(this, preferenceObserver);
        viewModel.getSessionResult().observe(this, initDocumentObserver);
        viewModel.getReadingRecordResult().observe(this, readingRecordObserver);
        viewModel.getRecordResult().observe(this, documentOpenObserver);
        viewModel.getLayoutResult().observe(this, pageRefreshObserver);
        viewModel.getChapterResult().observe(this, pageCountObserver);
        viewModel.getPageResult().observe(this, pageObserver);
        viewModel.getPageListResult().observe(this, documentObserver);
        viewModel.getBookmarkResult().observe(this, pageLoadObserver);
        viewModel.getCatalogResult().observe(this, catalogBookmarkObserver);

        AppManager.getInstance().addActivityCallback(activityLifecycleCallback);
    }

    /**
     * 切换到仿真翻页模式，用当前页面列表创建翻页控制器
     */
    private void setupPagingController(int position, List<Resource2<EpubPage>> pages, int type) {
        // The controller starts with the adapter's current highlight, note and bookmark lists, so
        // switching modes keeps the marks.
        PagingController.PagingControllerBuilder builder = new PagingController.PagingControllerBuilder();
        builder.setContext(this);
        builder.setStartIndex(position);
        builder.setListener(pageTouchCallback);
        builder.setPageView(bookPageView);
        builder.setViewModel(viewModel);
        builder.setPages(pages);
        builder.setMarkList(pageAdapter.getMarkList());
        builder.setNoteMarks(pageAdapter.getFileIdMarkList());
        builder.setBookMarks(pageAdapter.getBookMarksList());
        pageController = builder.build();
        pageFlipHelper.setPagingController(pageController);
        pageController.setIndicatorView(loadingView);
        pageController.setPageChangeListener(this);

        bookPageView.setPageController(pageController);
        bookPageView.setViewModel(viewModel);
        // The two display modes are exclusive: the pager is hidden and the page view shown.
        documentPager.setVisibility(View.GONE);

        bookPageView.setVisibility(View.VISIBLE);
        bookPageView.setDrawingCacheEnabled(false);
        int width = viewModel.getReaderState().getDisplaySettings().getWidth();
        int height = viewModel.getReaderState().getDisplaySettings().getHeight();
        PageMode pageType = PageMode.SIMULATION;

        // The type maps to SLIDE or COVER; any other value, SIMULATION's included, gives
        // SIMULATION.
        if (type == PageMode.SLIDE.ordinal()) {
            pageType = PageMode.SLIDE;
        } else if (type == PageMode.COVER.ordinal()){
            pageType = PageMode.COVER;
        }
        bookPageView.initPageAnimation(width, height, pageType);

        // Neighbouring pages are requested only after the page view has its size and animation.
        bookPageView.onLayoutReady();
        pageController.loadNearbyPages();
        bookPageView.setTouchListener(this);
        viewModel.setPageViewRef(new WeakReference<PagingController>(pageController));
    }

    /**
     * Does nothing when no controller exists. Otherwise the controller's list is reset with the
     * entry at position replaced.
     */
    private void setPageAt(int position, Resource2<EpubPage> page) {
        PagingController controller = pageController;
        if (controller != null) {
            controller.setPageList(controller.getPages(), position, page);
        }
    }

    @Override
    public void onPageChanged(int position) {
        touchMenuController.hideAll();
        if (viewModel.getReaderState().isPaginated()) {
            bottomBar.setPagePosition(position);
            bottomBar.setPageRange(position, pageController.getPageCount());
        }
        bottomBar.updatePageInfo();
        if (pageController.getPage(position) != null) {
            currentPage = pageController.getPage(position).getData();
        }
        if (currentPage != null) {
            PageInfo pageInfo = currentPage.getPageInfo();
            Bookmark mark;
            if (pageInfo != null && (mark = pageInfo.bookmark) != null
                    && mark.pageNumber > 0) {
                viewModel.saveBookmark(currentPage.getPageInfo().bookmark, false);
                scrollToPageEnabled = false;
                viewModel.updateSourceKeys();
            }
        }
    }

    @Override
    public void pageTapped() {
        touchMenuController.show();
    }

    /**
     * Shows or hides the bookmark header. In slide mode the flag is stored on the adapter item at
     * currentIndex. The redraw is posted after the given delay.
     */
    private void setBookmarkHeader(boolean visible, int duration) {
        if (visible) {
            headerMarkLayout.setIconState(View.VISIBLE)
                    .setBadgeState(View.GONE)
                    .setIcon(R.mipmap.lib_reader_header_bookmark_add_icon)
                    .setVisibility(View.VISIBLE);
        } else {
            headerMarkLayout
                    .setIconState(View.INVISIBLE)
                    .setVisibility(View.INVISIBLE);
        }
        if (viewModel.getReaderState().getDisplaySettings().getPageMode() == PageMode.SLIDE.ordinal()) {
            pageAdapter.setPageFlag(currentIndex, visible);
        }
        markHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pageAdapter.notifyDataSetChanged();
                if (viewModel.isSimulationPage(pageController)) {
                    pageController.refreshPage();
                }
            }
        }, duration);
    }

    /**
     * Unlike setBookmarkHeader, this also turns off the per-page bookmark indicators while the
     * pull header is in use. The scroll listener turns them back on when the pager drags or stops.
     */
    private void updateHeaderMark(boolean visible) {
        if (visible) {
            headerMarkLayout.setIconState(View.VISIBLE)
                    .setBadgeState(View.GONE)
                    .setVisibility(View.VISIBLE);
        } else {
            headerMarkLayout
                    .setIconState(View.INVISIBLE)
                    .setVisibility(View.INVISIBLE);
        }
        pageAdapter.setShowBookMarks(false);
        pageAdapter.notifyDataSetChanged();
        if (viewModel.isSimulationPage(pageController)) {
            pageController.updatePageState(false);
        }
    }

    public EpubEventListener eventListener = new EpubEventListener() {

        @Override
        public void onEvent(int type, String message) {
            if (readerHandler != null) {
                Message msg = Message.obtain();
                msg.what = type;
                msg.obj = message;
                readerHandler.sendMessage(msg);
            }
        }
    };

    @Override
    public void onBackPressed() {
        SafeRunner.runSafely(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                // Back closes the reader only when it is ready: it marks reading closed and
                // returns RESULT_CANCELED. Otherwise back does nothing.
                if (ReaderChecks.isReaderReady(viewModel)) {
                    ReadingState.getInstance().setClosed(true);
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.empty_cover) {
            touchMenuController.toggle();
        }
    }

    private void turnPrevPage(boolean auto) {
        // In slide mode the step is taken from the last visible position, so last visible 7
        // scrolls to 6. A result of -1 is out of range and scrollToPage ignores it. Nothing
        // happens while the pager computes a layout. In simulation mode the controller index minus
        // one is used.
        if (viewModel.getReaderState().getDisplaySettings().getPageMode() == PageMode.SLIDE.ordinal()
                && !documentPager.isComputingLayout()) {
            LinearLayoutManager layoutManager =
                    (LinearLayoutManager) documentPager.getLayoutManager();
            int pos = layoutManager.findLastVisibleItemPosition();
            if (pos != RecyclerView.NO_POSITION) {
                pos = pos - 1;
                scrollToPage(pos, auto);
            }
        }
        if (viewModel.isSimulationPage(pageController)) {
            currentIndex = pageController.getCurrentIndex() - 1;
            pageController.turnToPage(currentIndex);
        }
    }

    private void turnNextPage(boolean auto) {
        // Mirror of turnPrevPage: the last visible position plus one, or the controller index plus
        // one. scrollToPage ignores an index past the last page.
        if (viewModel.getReaderState().getDisplaySettings().getPageMode() == PageMode.SLIDE.ordinal()
                && !documentPager.isComputingLayout()) {
            LinearLayoutManager layoutManager =
                    (LinearLayoutManager) documentPager.getLayoutManager();
            int pos = layoutManager.findLastVisibleItemPosition();
            if (pos != RecyclerView.NO_POSITION) {
                pos = pos + 1;
                scrollToPage(pos, auto);
            }
        }
        if (viewModel.isSimulationPage(pageController)) {
            currentIndex = pageController.getCurrentIndex() + 1;
            pageController.turnToPage(currentIndex);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. Request 0 returns a note: the mark takes the note id, is
        // stored with DEFAULT operation, and is synced. Requests 2 and 3 only reload highlights.
        // REQUEST_FONT applies the chosen font id with no font name.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0 && data != null) {

                // 处理批注
                SafeRunner.runSafely(new ThrowingRunnable() {
                    @Override
                    public void run() throws Throwable {

                        String uuid = data.getStringExtra("noteId");
                        PageMark pageMark = data.getParcelableExtra("pageMark");
                        CBook cBook = data.getParcelableExtra("cBook");

                        // Without a returned mark there is nothing to store, so the uuid and book
                        // are discarded.
                        if (pageMark == null) {
                            return;
                        }

                        pageMark.setNoteCid(uuid);

                        CReader.get().openNote(
                                EpubActivity.this,
                                cBook,
                                pageMark,
                                2);

                        pageMark.setCreateTime(System.currentTimeMillis());
                        pageMark.setOperation(PageMark.OPERATION.DEFAULT.ordinal());

                        FontDatabase.getInstance(EpubActivity.this).addMark(pageMark);
                        viewModel.observeHighlights();
                        if (ReaderChecks.isMarkSyncEnabled()) {
                            NoteSync.from(EpubActivity.this).sync(pageMark, markHandler);
                        }
                    }
                });
            } else if (requestCode == 2 || requestCode == 3) {
                viewModel.observeHighlights();
            } else if (requestCode == REQUEST_FONT) {
                if (data != null) {
                    String fontId = data.getStringExtra("fontId");
                    setFontById(fontId, null);
                }
            }
        }
    }

    /**
     * Flags the entry DELETE, stores it and syncs it when enabled. It clears the pull view's mark
     * before reloading bookmarks so the header does not show the deleted entry.
     */
    private void deleteBookmarks(BookMarks marks) {
        marks.setOperation(BookMarks.OPERATION.DELETE.ordinal());
        FontDatabase.getInstance(this).deleteMarks(marks);
        if (ReaderChecks.isMarkSyncEnabled()) {
            BookmarkSync.from(this).sync(marks, markHandler);
        }
        bookmarkPullView.setBookMarks(null);
        viewModel.observeBookmarks();
    }

    private void openFontSettings(String fontId) {
        Intent intent = new Intent(this, FontSettingActivity.class);
        intent.putExtra("font_object_id", fontId);
        startActivityForResult(intent, REQUEST_FONT);
    }

    /**
     * Both id and name are compared, so a font that only differs by name still counts as a change.
     * onActivityResult passes a null name, which compared with a stored name also stages new
     * settings.
     */
    public void setFontById(String fontId, String fontName) {
        ReaderController cReader = viewModel.getReaderState();

        DisplaySettings currentSettings = cReader.getDisplaySettings();
        DisplaySettings pendingSettings = cReader.getPendingSettings();

        if (pendingSettings == null) {
            if (!CollectionUtils.equalsSafe(currentSettings.getFontId(), fontId)
                    || !CollectionUtils.equalsSafe(currentSettings.getFontName(), fontName)) {

                DisplaySettings newSettings = currentSettings.copy();
                newSettings.setFontId(fontId);
                newSettings.setFontName(fontName);

                cReader.setPendingSettings(newSettings);
                if (cReader.isOpened()) {
                    refreshPageState();
                }
            }
        } else {
            // This branch compares against the pending settings, so choosing the font already in
            // use replaces the pending font. A relayout is requested either way once the
            // document is open.
            if (!CollectionUtils.equalsSafe(pendingSettings.getFontId(), fontId)
                    || !CollectionUtils.equalsSafe(pendingSettings.getFontName(), fontName)) {
                pendingSettings.setFontId(fontId);
                pendingSettings.setFontName(fontName);
            }
            if (cReader.isOpened()) {
                refreshPageState();
            }
        }
        bottomBar.updateFontSelectName();
    }

    /**
     * 应用待生效的显示设置并重新排版
     */
    private void refreshPageState() {

        ReaderController cReader = viewModel.getReaderState();
        if (!cReader.hasPendingSettings()) {
            return;
        }
        closeDrawers();
        if (viewModel.getPendingTaskCount() != 0) {
            return;
        }

        if (pageOpening) {
            return;
        }
        pageOpening = true;

        DisplaySettings oldSettings = cReader.getDisplaySettings();
        DisplaySettings newSettings = cReader.getPendingSettings();
        // Current settings get a copy of the pending ones. The pending settings stay set until
        // pageRefreshObserver sees a matching result, so in-place edits made meanwhile can be
        // detected.
        cReader.setDisplaySettings(newSettings.copy());

        // A layout change resets all paging state: progress, the page list, the start bookmark's
        // page number, the current page and the target. The adapter is emptied, so the cover shows
        // until new pages arrive.
        if (DisplaySettings.isLayoutChanged(oldSettings, newSettings)) {
            cReader.setCatalogLoaded(false);
            cReader.setPaginated(false);
            // 重新排版，清空状态
            cReader.setProgressEvent(ProgressEvent.empty());
            cReader.getPageList().reset();
            Bookmark mark = cReader.getStartBookmark();
            if (mark != null) {
                mark.pageNumber = 0;
            }
            currentPage = null;
            clearCurrentBookmark();
            cReader.reset();

            // 更新页码信息
            bottomBar.resetPaging();
            if (documentPager.getVisibility() == View.VISIBLE) {
                if (documentPager.isComputingLayout()) {
                    markHandler.post(() -> {
                        pageAdapter.setPages(new ArrayList<>());
                        pageAdapter.notifyDataSetChanged();
                    });
                } else {
                    // The item count is taken before the list is replaced, so the removal notice
                    // covers the old items.
                    int itemCount = pageAdapter.getItemCount();
                    pageAdapter.setPages(new ArrayList<>());
                    pageAdapter.notifyItemRangeRemoved(0, itemCount);
                }
                updateEmptyCover();
            }
        } else {
            // Without a layout change only a redraw is needed: slide mode rebinds the adapter, and
            // simulation mode reloads the controller's page.
            if (viewModel.isSlideMode()) {
                refreshPageAdapter();
            } else {
                pageController.reloadPage();
            }
        }
        // Copies are sent, because the bottom-bar and font callbacks edit the pending settings in
        // place while the layout runs.
        viewModel.loadLayout(oldSettings.copy(), newSettings.copy());
    }

    /**
     * Ignored while a relayout is pending. A mark with a known page number is scrolled to directly
     * once the book is paginated. Before that, the chapter is loaded first if its pages are still
     * a FILE placeholder, or the pages are rebuilt around it. A mark without a page number goes
     * through jumpToBookmark.
     */
    private void openBookmark(Bookmark mark) {
        if (viewModel.getReaderState().hasPendingSettings()) {
            return;
        }
        if (mark.pageNumber > 0) {
            ReaderController reader = viewModel.getReaderState();
            if (reader.isPaginated()) {
                // 直接打开当前测页面
                for (int i = 0; i < pageAdapter.getItemCount(); i++) {
                    EpubPage p1 = pageAdapter.getPage(i).getData();
                    if (p1 != null &&
                            p1.getChapter().getFileId() == mark.fileId &&
                            p1.getPageNumber() == mark.pageNumber) {
                        scrollToPage(i, false);
                        break;
                    }
                }
                clearCurrentBookmark();
                return;
            }
            // The mark's fileId indexes the chapter list directly.
            ChapterInfo info = reader.getPageList().getChapters().get(mark.fileId);
            if (info.getPages().get(0).getType() == EpubPage.PageType.FILE) {
                // 需要解析一次才真正知道页码
                currentBookmark = mark;
                viewModel.loadChapter(info);
            } else {
                if (documentPager.isComputingLayout()) {
                    markHandler.post(() -> {
                        reloadPages();
                        clearCurrentBookmark();
                    });
                } else {
                    reloadPages();
                    clearCurrentBookmark();
                }
            }
        } else {
            currentBookmark = mark;
            jumpToBookmark(mark);
        }
    }

    /**
     * A mark the reader already knows is resolved at once with its stored page number through
     * onBookmarkAdded. Otherwise it is looked up through the view model, but not while a relayout
     * is pending.
     */
    private void jumpToBookmark(Bookmark bookmark) {
        ReaderController cReader = viewModel.getReaderState();
        Bookmark temp = cReader.findBookmark(bookmark);
        if (temp != null) {
            onBookmarkAdded(Resource2.success(new Object [] {bookmark, temp.pageNumber}));
            return;
        }
        if (!cReader.hasPendingSettings()) {
            viewModel.loadBookmark(bookmark);
        }
    }

    /**
     * Does nothing until the reader is ready. Slide mode accepts only indexes inside the adapter.
     * Simulation mode passes the index to the controller. Analysis and the header update run after
     * either.
     */
    private void scrollToPage(int nextIndex, boolean smooth) {
        if (!ReaderChecks.isReaderReady(viewModel)) {
            return;
        }
        if (viewModel.isSlideMode()) {
            if (nextIndex >= 0 && nextIndex < pageAdapter.getItemCount()) {
                if (smooth) {
                    documentPager.smoothScrollToPosition(nextIndex);
                } else {
                    documentPager.scrollToPosition(nextIndex);
                }
            }
        } else if (viewModel.isSimulationPage(pageController)) {
            pageController.jumpToPage(nextIndex);
        }
        viewModel.reportAnalysis(1);
        scheduleBookmarkUpdate();
    }

    private void showPage(EpubPage page) {
        if (!documentPager.isComputingLayout()) {
            pageFlipHelper.showPage(page);
        } else {
            markHandler.post(() -> pageFlipHelper.showPage(page));
        }
    }

    /**
     * Locking the drawer open means only closeDrawers, which locks it closed again, can shut it.
     */
    private void openDrawer() {
        drawerLayout.openDrawer(Gravity.START);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
    }

    private void closeDrawers() {
        drawerLayout.closeDrawers();
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }
}
