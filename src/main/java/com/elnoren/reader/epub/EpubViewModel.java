/*
 * Drives an EPUB reading screen. It keeps the shared ReaderController and exposes one
 * MediatorLiveData per kind of result. Most load methods work the same way: they get a LiveData
 * from BookRepository, a task counter or ReaderDatabase, attach it as a source, skip loading
 * emissions, and on the first other value detach it and publish that value, so each call delivers
 * one result. The pending sets let only one chapter, page or bookmark request run at a time until
 * the caller clears the entry. A single counter listener reports completion when both task
 * counters are empty, and sourceKeys feeds switchResult through a switchMap.
 */
package com.elnoren.reader.epub;

import android.app.Application;
import android.arch.core.util.Function;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.Transformations;
import android.graphics.Rect;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.elnoren.reader.CReader;
import com.elnoren.reader.R;
import com.elnoren.reader.db.Preference;
import com.elnoren.reader.db.ReadingRecord;
import com.elnoren.reader.epub.animation.PageMode;
import com.elnoren.reader.epub.nativeapi.Bookmark;
import com.elnoren.reader.epub.nativeapi.Catalog;
import com.elnoren.reader.epub.widget.DocumentPager;
import com.elnoren.reader.util.FontUtil;
import com.elnoren.router.reader.bean.CBook;

import app.util2.CommonUtils2;
import reader.model.CounterBase;
import reader.model.DisplaySettings;
import reader.model.PageAdapter;
import reader.model.PagingController;
import reader.model.PageData;
import reader.model.PageKey;
import reader.model.PageList;
import reader.model.PageTaskCounter;
import reader.model.ChapterInfo;
import reader.model.ChapterTaskCounter;
import reader.model.ReaderController;
import app.network.Resource2;
import reader.model.BookRepository;
import reader.util.BookMarkManager;
import base.lib.reader.ReadingSync;
import com.elnoren.reader.epub.nativeapi.EpubDocument;
import app.bookpage.NoteEventHub;
import ext.shared.reader.ReaderDatabase;
import app.core.reader.analysis.AnalysisReporter;
import com.google.gson.Gson;
import reader.bitmap.CollectionUtils;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

/**
 * A view model, so it survives configuration changes. The views reach it only through the two weak
 * references and the LiveData getters.
 */
public class EpubViewModel extends AndroidViewModel {

    public static final String TAG = "EPUB_READER";

    /**
     * Serializes the trimmed bookmark that saveBookmark stores as the reading record's mark.
     */
    public Gson gson = new Gson();
    /**
     * While this set is non-empty, both loadChapter and loadPageList return at once. loadChapter
     * adds one chapter index; loadPageList adds 0 to count-1. Entries leave through
     * removePendingPageIndex, clearPendingPageIndexes or onPageListLoaded.
     */
    public Set<Integer> pendingPageIndexes = new HashSet<>();//存储page，防止重复加载
    /**
     * Holds at most one key at a time, because loadPage adds a key only when the set is empty. The
     * key is removed through removePendingPageKey.
     */
    public Set<PageKey> pendingPageKeys = new HashSet<>();//存储page，防止重复加载
    /**
     * loadBookmark stores a copy here and refuses new requests until removeBookmark drops the
     * entry with a matching location.
     */
    public Set<Bookmark> pendingBookmarks = new HashSet<>();//存储bookmark，防止重复加载
    /**
     * Runs book opening, page list, chapter, record, catalog, bookmark and relayout work. Its
     * count is added to chapterTaskCounter's count to decide completion.
     */
    public PageTaskCounter pageTaskCounter = new PageTaskCounter();
    /**
     * Only loadPage runs through this counter.
     */
    public ChapterTaskCounter chapterTaskCounter = new ChapterTaskCounter();

    public BookRepository bookRepository;
    /**
     * Each of the result mediators below holds the latest one-shot result of its load method.
     * Observers attach once, and repeated calls reuse the same mediator.
     */
    public final MediatorLiveData<Resource2<PageData>> chapterPagesResult = new MediatorLiveData<>();
    public CompletionListener completionListener;
    /**
     * Built in the constructor from sourceKeys. It always reflects the file data for the most
     * recent key array.
     */
    public LiveData<Resource2<PageData>> switchResult;
    public final MediatorLiveData<Resource2<PageData>> pageCountResult = new MediatorLiveData<>();
    /**
     * A two-element array: the book id, then the bookmark's file id as a string.
     */
    public final MutableLiveData<String[]> sourceKeys = new MutableLiveData<>();
    public final MediatorLiveData<Resource2<PageData>> highlightsResult = new MediatorLiveData<>();
    public final MediatorLiveData<Resource2<PageData>> bookmarksResult = new MediatorLiveData<>();
    public final MediatorLiveData<Preference> preferenceResult = new MediatorLiveData<>();
    public final MediatorLiveData<Resource2<Boolean>> sessionResult = new MediatorLiveData<>();
    public final MediatorLiveData<ReadingRecord> readingRecordResult = new MediatorLiveData<>();
    public final MediatorLiveData<Resource2<Object[]>> recordResult = new MediatorLiveData<>();
    public final MediatorLiveData<Resource2<Object[]>> layoutResult = new MediatorLiveData<>();
    public final MediatorLiveData<Resource2<ChapterInfo>> chapterResult = new MediatorLiveData<>();
    public final MediatorLiveData<Resource2<EpubPage>> pageResult = new MediatorLiveData<>();
    public final MediatorLiveData<Resource2<PageList>> pageListResult = new MediatorLiveData<>();
    public final MediatorLiveData<Resource2<Object[]>> catalogResult = new MediatorLiveData<>();
    public final MediatorLiveData<Resource2<Object[]>> bookmarkResult = new MediatorLiveData<>();
    /**
     * Starts at -1, so the first onFileChanged publishes keys for any real file id.
     */
    public int currentFileId = -1;

    /**
     * Held weakly so the view model does not keep the page view reachable. getPageInfo checks for
     * a cleared reference before reading it.
     */
    public WeakReference<PagingController> pageViewRef;
    public WeakReference<BottomBar> bottomBarRef;
    public ReaderController readerState = new ReaderController();

    /**
     * The repository must exist before the switchMap is built, because the mapping function calls
     * it on every key change.
     */
    public EpubViewModel(@NonNull Application application) {
        super(application);
        bookRepository = new BookRepository();
        // One listener is shared by both counters. It fires on every change that leaves both
        // counts at zero, so onComplete can run more than once per session.
        CounterBase.CounterListener listener = new CounterBase.CounterListener() {
            @Override
            public void onItemsChanged(CounterBase counter, int count) {
                //任务都已完成
                if (completionListener != null && pageTaskCounter.getCount() + chapterTaskCounter.getCount() == 0) {
                    completionListener.onComplete();
                }
            }
        };
        pageTaskCounter.addListener(listener);
        chapterTaskCounter.addListener(listener);
        // switchMap drops the previous loadFileData source each time new keys arrive. Only the
        // newest book/file pair reaches switchResult's observers.
        switchResult = Transformations.switchMap(sourceKeys, new Function<String[], LiveData<Resource2<PageData>>>() {
            @Override
            public LiveData<Resource2<PageData>> apply(String[] input) {
                return bookRepository.loadFileData(getApplication(), input);
            }
        });
    }

    private boolean hasPendingPageIndexes() {
        return !pendingPageIndexes.isEmpty();
    }

    /**
     * 获取当前页码和总页数
     */
    public int[] getPageInfo() {
        // Index 0 is the current page number and index 1 is the page count. Slide mode reads both
        // from the bottom bar, and other modes read them from the pager. Both stay 0 when the
        // matching reference is null or cleared.
        int[] pageInfo = new int[2];
        if (getReaderState().getDisplaySettings().getPageMode() == PageMode.SLIDE.ordinal()) {
            if (CollectionUtils.isNotNull(bottomBarRef) && CollectionUtils.isNotNull(bottomBarRef.get())) {
                pageInfo[0] = bottomBarRef.get().getPageNo();
                pageInfo[1] = bottomBarRef.get().getPageCount();
            }
        } else {
            if (CollectionUtils.isNotNull(pageViewRef) && CollectionUtils.isNotNull(pageViewRef.get())) {
                pageInfo[0] = pageViewRef.get().getCurrentPageNumber();
                pageInfo[1] = pageViewRef.get().getPageCount();
            }
        }
        return pageInfo;
    }

    public void updateSourceKeys() {
        // Always publishes, unlike onFileChanged, which publishes only when the file id differs.
        // LiveData.setValue must be called on the main thread.
        String[] keys = new String[2];
        keys[0] = readerState.getBook().getId();
        keys[1] = String.valueOf(readerState.getBookmark().fileId);
        sourceKeys.setValue(keys);
    }

    public void clearPendingPageIndexes() {
        pendingPageIndexes.clear();
    }

    /**
     * 保存配置信息
     */
    public void savePreference() {
        // Reuses the controller's Preference object when there is one, so its other fields are
        // kept. Only the display fields and the user id are overwritten before the database write.
        DisplaySettings settings = readerState.getDisplaySettings();
        Preference preference = readerState.getPreference();
        if (preference == null) {
            preference = new Preference();
        }
        preference.setUserId(CReader.get().getCallback().getUserId());
        preference.setStyle(settings.getBackgroundStyle());
        preference.setTextLevel(settings.getTextLevel());
        preference.setBrightness(settings.getBrightness());
        preference.setFontId_ZH(settings.getFontIdZh());
        preference.setFontId_EN(settings.getFontIdEn());
        preference.setPageStyle(settings.getPageMode());
        ReaderDatabase.getInstance(getApplication()).savePreference(preference);
    }

    public void observeBookmarks() {
        // The first non-loading value is published and the source is detached. Later repository
        // updates do not reach bookmarksResult until this is called again.
        LiveData<Resource2<PageData>> source = bookRepository.loadBookmarks(getApplication(),
                readerState.getBook().getId());
        Observer<Resource2<PageData>> l = new Observer<Resource2<PageData>>() {
            @Override
            public void onChanged(@Nullable Resource2<PageData> it) {
                if (it.isLoading()) {
                    return;
                }
                bookmarksResult.removeSource(source);
                bookmarksResult.setValue(it);
            }
        };
        bookmarksResult.addSource(source, l);
    }

    public void observeHighlights() {
        // Same one-shot pattern as observeBookmarks, publishing into highlightsResult.
        LiveData<Resource2<PageData>> source = bookRepository.loadHighlights(getApplication(),
                readerState.getBook().getId());
        Observer<Resource2<PageData>> l = new Observer<Resource2<PageData>>() {
            @Override
            public void onChanged(@Nullable Resource2<PageData> it) {
                if (it.isLoading()) {
                    return;
                }
                highlightsResult.removeSource(source);
                highlightsResult.setValue(it);
            }
        };
        highlightsResult.addSource(source, l);
    }

    public MediatorLiveData<Resource2<Object[]>> getLayoutResult() {
        return layoutResult;
    }

    public void observeSession() {
        // Opens the book through pageTaskCounter. postValue hands the result to the main thread
        // whatever thread delivered it.
        LiveData<Resource2<Boolean>> source = pageTaskCounter
                .openBook(getApplication(), readerState);
        sessionResult.addSource(source, new Observer<Resource2<Boolean>>() {
            @Override
            public void onChanged(@Nullable Resource2<Boolean> it) {
                if (it.isLoading()) {
                    return;
                }
                sessionResult.removeSource(source);
                sessionResult.postValue(it);
            }
        });
    }

    public boolean isSimulationMode() {
        // The page mode is stored as a PageMode ordinal, and savePreference persists it.
        // Reordering the enum would change what saved preferences mean.
        return getReaderState().getDisplaySettings().getPageMode() == PageMode.SIMULATION.ordinal();
    }

    public boolean isSlideMode() {
        return getReaderState().getDisplaySettings().getPageMode() == PageMode.SLIDE.ordinal();
    }

    public void observeChapterPages() {
        // Same one-shot pattern as observeBookmarks, publishing the chapter pages into
        // chapterPagesResult.
        LiveData<Resource2<PageData>> source = bookRepository.loadChapterPages(getApplication(),
                readerState.getBook().getId());
        Observer<Resource2<PageData>> l = new Observer<Resource2<PageData>>() {
            @Override
            public void onChanged(@Nullable Resource2<PageData> it) {
                if (it.isLoading()) {
                    return;
                }
                chapterPagesResult.removeSource(source);
                chapterPagesResult.setValue(it);
            }
        };
        chapterPagesResult.addSource(source, l);
    }

    public void loadPageList() {
        // Returns after release, and while an earlier page list or chapter load still has pending
        // indexes.
        if (getReaderState().isReleased()) {
            return;
        }
        if (hasPendingPageIndexes()) {
            return;
        }
        PageList pages = new PageList();
        pendingPageIndexes.clear();
        PageList savedPageList = getReaderState().getPageList();
        // With a saved list of 3 pages, pendingPageIndexes becomes {0,1,2} and the request carries
        // count 3. Without a saved list, the set stays empty, so a second call is not blocked.
        if (savedPageList != null) {
            for (int i = 0; i < savedPageList.getCount(); i++) {
                pendingPageIndexes.add(i);
            }
            pages.setCount(savedPageList.getCount());
        }
        LiveData<Resource2<PageList>> source = pageTaskCounter.loadPageList(pages);
        pageListResult.addSource(source, new Observer<Resource2<PageList>>() {
            @Override
            public void onChanged(@Nullable Resource2<PageList> it) {
                if (it.isLoading()) {
                    return;
                }
                pageListResult.removeSource(source);
                pageListResult.postValue(it);
            }
        });
    }

    public void onFileChanged() {
        // Publishes keys only when the bookmark moved to another file. Page moves within one file
        // do not reload file data.
        if (currentFileId != readerState.getBookmark().fileId) {
            currentFileId = readerState.getBookmark().fileId;
            String[] keys = new String[2];
            keys[0] = readerState.getBook().getId();
            keys[1] = String.valueOf(readerState.getBookmark().fileId);
            sourceKeys.setValue(keys);
        }
    }

    public void observeChapterCount() {
        // Loads the page count into pageCountResult with the same one-shot pattern.
        LiveData<Resource2<PageData>> source = bookRepository.loadPageCount(getApplication(),
                readerState.getBook().getId());
        Observer<Resource2<PageData>> l = new Observer<Resource2<PageData>>() {
            @Override
            public void onChanged(@Nullable Resource2<PageData> it) {
                if (it.isLoading()) {
                    return;
                }
                pageCountResult.removeSource(source);
                pageCountResult.setValue(it);
            }
        };
        pageCountResult.addSource(source, l);
    }

    /**
     * Replaces any earlier listener. Null turns completion reporting off.
     */
    public void setCompletionListener(CompletionListener l) {
        completionListener = l;
    }

    /**
     * Sends nothing when reporting is disabled, when the book's ssid is blank, or when the
     * callback does not support the format. Any exception is caught and printed, so analysis never
     * interrupts reading.
     */
    public void reportAnalysis(int eventType) {
        try {
            if (!getReaderState().isReportEnabled()) {
                return;
            }
            if (CollectionUtils.isStringBlank(getReaderState().getBook().getSsid())) {
                return;
            }

            CBook book = getReaderState().getBook();
            String format = "";
            // EPUB and PDZX books both report as "epub", and TXT as "txt". Any other format leaves
            // the string empty, which isSupport treats as unsupported.
            if (getReaderState().getBook().getFormat().isEpub() ||
                    getReaderState().getBook().getFormat().isPdzx()) {
                format = "epub";
            } else if (getReaderState().getBook().getFormat().isTxt()) {
                format = "txt";
            }

            boolean isSupport = CommonUtils2.isNotBlank(format) && CReader.get().getCallback() != null &&
                    CReader.get().getCallback().isSupportAnalysis(format);

            if (!isSupport)
                return;

            // getPageInfo is called once for the page number and once for the page count. Both are
            // 0 when the view references are gone.
            AnalysisReporter.report(book.getSsid(), format,
                    eventType, book.getSource(), book.getReadFrom(), getPageInfo()[0], getPageInfo()[1], -1, book.getAnalysisExt());
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    public ReaderController getReaderState() {
        return readerState;
    }

    public LiveData<Resource2<PageData>> getSwitchResult() {
        return switchResult;
    }

    public Rect getLeftRect() {
        // The left tap zone is the first fifth of the screen width. For 1080×1920 that gives
        // Rect(0, 0, 216, 1920).
        int width = getReaderState().getDisplaySettings().getWidth();
        int height = getReaderState().getDisplaySettings().getHeight();
        return new Rect(0, 0, width / 5, height);
    }

    public MediatorLiveData<Resource2<Object[]>> getCatalogResult() {
        return catalogResult;
    }

    public MediatorLiveData<Resource2<PageList>> getPageListResult() {
        return pageListResult;
    }

    public MediatorLiveData<Resource2<ChapterInfo>> getChapterResult() {
        return chapterResult;
    }

    public MediatorLiveData<Resource2<EpubPage>> getPageResult() {
        return pageResult;
    }

    public MediatorLiveData<Resource2<Object[]>> getBookmarkResult() {
        return bookmarkResult;
    }

    public MediatorLiveData<Resource2<Object[]>> getRecordResult() {
        return recordResult;
    }

    public LiveData<Resource2<PageData>> getPageCountResult() {
        return pageCountResult;
    }

    public MediatorLiveData<Preference> getPreferenceResult() {
        return preferenceResult;
    }

    public MediatorLiveData<ReadingRecord> getReadingRecordResult() {
        return readingRecordResult;
    }

    public Rect getRightRect() {
        // Integer division happens before the multiply. For width 1080 the zone starts at 216×4 =
        // 864, giving Rect(864, 0, 1080, 1920). For width 1082 it also starts at 864, so the right
        // zone is 2 px wider than the left.
        int width = getReaderState().getDisplaySettings().getWidth();
        int height = getReaderState().getDisplaySettings().getHeight();
        return new Rect(width / 5 * 4, 0, width, height);
    }

    public int getPendingTaskCount() {
        // The same sum the completion listener compares with zero.
        return pageTaskCounter.getCount() + chapterTaskCounter.getCount();
    }

    public LiveData<Resource2<PageData>> getBookmarksResult() {
        return bookmarksResult;
    }

    public LiveData<Resource2<PageData>> getHighlightsResult() {
        return highlightsResult;
    }

    public void setBottomBarRef(WeakReference<BottomBar> ref) {
        this.bottomBarRef = ref;
    }

    public void addBookmark(Bookmark bookmark) {
        // Passes check=false, so nothing is written when the position matches the current
        // bookmark's location.
        saveBookmark(bookmark, false);
    }

    public void loadPreference(String bookId) {
        // The first emission is published as it is, including null when no preference is stored.
        // This source has no loading state to skip.
        LiveData<Preference> source = ReaderDatabase.getInstance(getApplication()).loadPreference(bookId);
        preferenceResult.addSource(source, new Observer<Preference>() {
            @Override
            public void onChanged(@Nullable Preference preference) {
                preferenceResult.removeSource(source);
                preferenceResult.postValue(preference);
            }
        });
    }

    public void applySettings(int width, int height, Preference preference) {
        // Installs a fresh DisplaySettings built from the preference, or from defaults when it is
        // null. It clears the old settings, so no relayout diff is pending.
        ReaderController state = getReaderState();
        state.setPreference(preference);

        int textLevel = FontUtil.getDefaultTextLevel();
        int brightness = 60;

        // The system brightness runs from 0 to 255 and is scaled to a percent: 128 becomes
        // (int)(128/255×100) = 50. If the read fails, brightness stays at 60.
        try {//读取系统亮度
            int screenBrightness = Settings.System.getInt(getApplication().getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
            brightness = (int) (screenBrightness / 255f * 100f);
        } catch (Exception e) {
            //读取失败时使用默认亮度
        }

        //配置都为基准配置
        String fontIdZh = null, fontIdEn = null;
        int pageStyle = 0, mode = 0;
        // A non-null preference replaces the text level and brightness outright, so the system
        // brightness read above only matters for a first-time reader. Without one, the background
        // style and page mode stay at 0.
        if (preference != null) {
            mode = preference.getStyle();
            textLevel = preference.getTextLevel();
            brightness = preference.getBrightness();
            fontIdZh = preference.getFontId_ZH();
            fontIdEn = preference.getFontId_EN();
            pageStyle = preference.getPageStyle();
        }

        DisplaySettings settings = new DisplaySettings();
        settings.setFontIdZh(fontIdZh);
        settings.setFontIdEn(fontIdEn);
        settings.setBackgroundStyle(mode);
        settings.setPageMode(pageStyle);
        // Both colors are derived from the background style, so they must follow
        // setBackgroundStyle.
        settings.setBackgroundColor(DisplaySettings.getBackgroundColor(getApplication().getApplicationContext(),
                settings.getBackgroundStyle()));
        settings.setTextColor(DisplaySettings.getTextColor(getApplication().getApplicationContext(), settings.getBackgroundStyle()));
        settings.setTextLevel(textLevel);
        settings.setBrightness(brightness);
        settings.setDensity(getApplication().getResources().getDisplayMetrics().density);
        settings.setWidth(width);
        settings.setHeight(height);
        // Left and top paddings are offsets from the origin. The right and bottom edges are the
        // screen size minus their paddings, so the page rect shrinks as the paddings grow.
        int pageLeft = (int) getApplication().getResources().getDimension(R.dimen.lib_reader_page_padding_left);
        int pageTop = (int) getApplication().getResources().getDimension(R.dimen.lib_reader_page_padding_top);
        int pageRight = settings.getWidth() - (int) getApplication().getResources().getDimension(R.dimen.lib_reader_page_padding_right);
        int pageBottom = settings.getHeight() - (int) getApplication().getResources().getDimension(R.dimen.lib_reader_page_padding_bottom);
        Rect pageRect = new Rect(pageLeft, pageTop, pageRight, pageBottom);
        settings.setPageRect(pageRect);
        state.setDisplaySettings(settings);
        state.setOldDisplaySettings((DisplaySettings) null);
        // Tells note listeners that the layout inputs changed.
        NoteEventHub.getInstance().notifyNoteChanged(getReaderState().getDisplaySettings());
    }

    public void setPageViewRef(WeakReference<PagingController> ref) {
        pageViewRef = ref;
    }

    public void removeBookmark(Bookmark bookmark) {
        // Removes only the first bookmark whose location matches. The break stops iteration right
        // after the removal, which would otherwise make the HashSet iterator throw
        // ConcurrentModificationException.
        for (Bookmark it : pendingBookmarks) {
            if (it.location(bookmark)) {
                pendingBookmarks.remove(it);
                break;
            }
        }
    }

    /**
     * @return 如果需要继续请求数据，返回true。
     */
    private boolean loadPageIfNeeded(EpubPage page) {
        // A FILE page stands for a chapter that is not yet laid out, so the whole chapter is
        // requested. Other pages need a fresh render only when their bitmap is missing or
        // recycled. True is returned even if the pending guards made the load return early.
        if (page.getType() == EpubPage.PageType.FILE) {
            loadChapter(page.getChapter());
            return true;
        } else {
            if (page.getBitmap() == null || page.getBitmap().isRecycled()) {
                loadPage(page);
                return true;
            }
        }
        return false;
    }

    public LiveData<Resource2<PageData>> getChapterPagesResult() {
        return chapterPagesResult;
    }

    public void loadReadingRecord(String userId, String bookId) {
        // Like loadPreference, this publishes the first emission, which may be null when no record
        // exists.
        LiveData<ReadingRecord> source = ReaderDatabase.getInstance(getApplication()).loadReadingRecord(userId, bookId);
        readingRecordResult.addSource(source, new Observer<ReadingRecord>() {
            @Override
            public void onChanged(@Nullable ReadingRecord readingRecord) {
                readingRecordResult.removeSource(source);
                readingRecordResult.postValue(readingRecord);
            }
        });
    }

    public void saveBookmark(Bookmark bookmark, boolean check) {
        // The controller's bookmark is replaced before the check, so the in-memory position always
        // updates even when the database write is skipped.
        Bookmark oldBookmark = readerState.getBookmark();
        readerState.setBookmark(bookmark);
        // check=true forces the write. check=false skips it when the old bookmark has the same
        // location.
        if (!check && oldBookmark.location(bookmark))
            return;
        String userId = CReader.get().getCallback().getUserId();
        CBook book = readerState.getBook();
        // Only fileId, contentId and offset go into the stored JSON. Fields such as pageNumber are
        // rebuilt from the layout on restore.
        Bookmark b = new Bookmark();
        b.fileId = bookmark.fileId;
        b.contentId = bookmark.contentId;
        b.offset = bookmark.offset;
        int globalIndex = readerState.getGlobalIndex(bookmark);
        int pageIndex = readerState.getPageIndex();
        ReadingRecord record = new ReadingRecord(userId, book.getId(), globalIndex, pageIndex, gson.toJson(b));
        ReaderDatabase.getInstance(getApplication()).saveReadingRecord(record);
    }

    public void restoreRecord(ReadingRecord readingRecord) {
        ReaderController state = getReaderState();
        //查找当前书最新的阅读进度
        Bookmark bookMark = BookMarkManager.getInstance().parseBookmark(this);
        // When a record exists but its mark is empty, neither bookmark is applied and the
        // controller keeps its current one.
        if (readingRecord != null) {
            String json = readingRecord.getMark();
            if (!CollectionUtils.isEmpty(json)) {
                Gson gson = new Gson();
                Bookmark srcBookmark = gson.fromJson(json, Bookmark.class);
                state.setBookmark(bookMark != null ? bookMark : srcBookmark);
            }
        } else if (bookMark != null) {
            state.setBookmark(bookMark);
        }
        LiveData<Resource2<Object[]>> source = pageTaskCounter.loadRecord(getApplication(), readerState);
        // Unlike the other observers, this forwards loading values too and detaches only on a
        // final value. Observers of recordResult therefore see the progress states.
        recordResult.addSource(source, new Observer<Resource2<Object[]>>() {
            @Override
            public void onChanged(@Nullable Resource2<Object[]> it) {
                if (!it.isLoading()) {
                    recordResult.removeSource(source);
                }
                recordResult.postValue(it);
            }
        });
    }

    public void loadChapter(ChapterInfo chapter) {
        // Only one chapter load runs at a time. The chapter index stays pending until
        // removePendingPageIndex or a clear removes it, and until then later chapter and page-list
        // requests are dropped.
        if (getReaderState().isReleased()) {
            return;
        }
        if (!pendingPageIndexes.isEmpty()) {
            return;
        }
        pendingPageIndexes.add(chapter.getIndex());
        // The request carries only the chapter index. Other fields of the caller's ChapterInfo are
        // not sent.
        ChapterInfo chapterInfo = new ChapterInfo();
        chapterInfo.setIndex(chapter.getIndex());
        LiveData<Resource2<ChapterInfo>> source = pageTaskCounter.loadChapter(chapterInfo);
        chapterResult.addSource(source, new Observer<Resource2<ChapterInfo>>() {
            @Override
            public void onChanged(@Nullable Resource2<ChapterInfo> it) {
                if (it.isLoading()) {
                    return;
                }
                chapterResult.removeSource(source);
                chapterResult.postValue(it);
            }
        });
    }

    public void removePendingPageIndex(int globalIndex) {
        pendingPageIndexes.remove(globalIndex);
    }

    public void loadPage(EpubPage page) {
        // Only one page render runs at a time, tracked by its chapter index and page number until
        // removePendingPageKey is called.
        if (getReaderState().isReleased()) {
            return;
        }
        if (!pendingPageKeys.isEmpty()) {
            return;
        }
        pendingPageKeys.add(new PageKey(page.getChapter().getIndex(), page.getPageNumber()));
        ChapterInfo chapterInfo = new ChapterInfo();
        chapterInfo.setIndex(page.getChapter().getIndex());
        chapterInfo.setFilePath(page.getChapter().getFilePath());
        // A fresh PAGE-type EpubPage is built so the request does not share the adapter's object.
        // It carries only the global index, the chapter's index and path, and the page number.
        EpubPage epubPage = new EpubPage();
        epubPage.setGlobalIndex(page.getGlobalIndex());
        epubPage.setChapter(chapterInfo);
        epubPage.setPageNumber(page.getPageNumber());
        epubPage.setType(EpubPage.PageType.PAGE);
        LiveData<Resource2<EpubPage>> source = chapterTaskCounter.loadPage(getReaderState(), epubPage);
        pageResult.addSource(source, new Observer<Resource2<EpubPage>>() {
            @Override
            public void onChanged(@Nullable Resource2<EpubPage> it) {
                if (it.isLoading()) {
                    return;
                }
                pageResult.removeSource(source);
                pageResult.postValue(it);
            }
        });
    }

    public void removePendingPageKey(PageKey k) {
        // Matches by the two index fields, so a key rebuilt from a loaded page removes the stored
        // entry. The break ends iteration right after the remove.
        for (PageKey it : pendingPageKeys) {
            if (it.getChapterIndex() == k.getChapterIndex() && it.getPageIndex() == k.getPageIndex()) {
                pendingPageKeys.remove(it);
                break;
            }
        }
    }

    public void loadCatalog(Catalog catalog) {
        // Same one-shot pattern, publishing into catalogResult.
        LiveData<Resource2<Object[]>> source = pageTaskCounter.loadCatalog(catalog);
        catalogResult.addSource(source, new Observer<Resource2<Object[]>>() {
            @Override
            public void onChanged(@Nullable Resource2<Object[]> it) {
                if (it.isLoading()) {
                    return;
                }
                catalogResult.removeSource(source);
                catalogResult.postValue(it);
            }
        });
    }

    public void loadBookmark(Bookmark bookmark) {
        if (!pendingBookmarks.isEmpty()) {
            return;
        } else {
            // The pending set keeps a copy, while the loader receives the caller's bookmark.
            Bookmark b = bookmark.copy();
            pendingBookmarks.add(b);
            LiveData<Resource2<Object[]>> source = pageTaskCounter.loadBookmark(bookmark);
            bookmarkResult.addSource(source,
                    new Observer<Resource2<Object[]>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<Object[]> it) {
                            if (it.isLoading()) {
                                return;
                            }
                            bookmarkResult.removeSource(source);
                            bookmarkResult.postValue(it);
                        }
                    });
        }
    }

    public void loadLayout(DisplaySettings oldSetting, DisplaySettings newSetting) {
        // Relays out the book from the old display settings to the new ones. The result arrives
        // once in layoutResult.
        LiveData<Resource2<Object[]>> source = pageTaskCounter
                .relayout(getApplication(), getReaderState(), oldSetting, newSetting);
        layoutResult.addSource(source, new Observer<Resource2<Object[]>>() {
            @Override
            public void onChanged(@Nullable Resource2<Object[]> it) {
                if (it.isLoading()) {
                    return;
                }
                layoutResult.removeSource(source);
                layoutResult.postValue(it);
            }
        });
    }

    public void preloadAdjacentPages(DocumentPager pager, PageAdapter adapter) {
        // Assumes the pager uses a LinearLayoutManager. Any other manager fails the cast.
        LinearLayoutManager layoutManager = (LinearLayoutManager) pager.getLayoutManager();
        int position = layoutManager.findFirstVisibleItemPosition();
        // Nothing is visible yet, or the adapter shrank below the visible position.
        if (position == RecyclerView.NO_POSITION || position >= adapter.getItemCount()) {
            return;
        }
        //先更新当前页
        EpubPage current = adapter.getPage(position).getData();
        // Checks the current, next and previous pages in that order and stops at the first one
        // that started a load, so each call issues at most one request. For example, at position 5
        // with a loaded current page and a FILE page at 6, a chapter load starts and page 4 is not
        // checked.
        if (loadPageIfNeeded(current)) {
            String s = "position = " + position;
            return;
        }
        //更新后一页
        int next = position + 1;
        if (next < adapter.getItemCount()) {
            EpubPage nextPage = adapter.getPage(next).getData();
            if (nextPage != null && loadPageIfNeeded(nextPage)) {
                String s = "position = " + next;
                return;
            }
        }
        //更新前一页
        int previous = position - 1;
        // previous is position−1 and position is below the item count, so the upper check always
        // passes here.
        if (previous >= 0 && previous < adapter.getItemCount()) {
            EpubPage previousPage = adapter.getPage(previous).getData();
            if (previousPage != null) {
                String s = "position = " + previous;
                loadPageIfNeeded(previousPage);
            }
        }
    }

    public boolean isSimulationPage(PagingController pageView) {
        // True only in simulation mode and only when a page view is supplied.
        return getReaderState().getDisplaySettings().getPageMode() == PageMode.SIMULATION.ordinal() &&
                pageView != null;
    }

    public MediatorLiveData<Resource2<Boolean>> getSessionResult() {
        return sessionResult;
    }

    /**
     * Filled by fetchRemoteMarks through forward, separately from highlightsResult and
     * bookmarksResult, so sync observers and display observers do not take each other's results.
     */
    public final MutableLiveData<Resource2<PageData>> noteSyncData = new MutableLiveData<>();
    public final MutableLiveData<Resource2<PageData>> bookmarkSyncData = new MutableLiveData<>();

    /** The server's marks of the book have been taken in: the local highlights, then the sync. */
    public LiveData<Resource2<PageData>> getNoteSyncData() {
        return noteSyncData;
    }

    public LiveData<Resource2<PageData>> getBookmarkSyncData() {
        return bookmarkSyncData;
    }

    /** Once pagination is complete: the whole laid-out page list, opened at the reading position. */
    public void jumpToLastPosition() {
        // Subject to the same guards as loadPageList, so it does nothing after release or while
        // indexes are pending.
        loadPageList();
    }

    /** The laid-out page list arrived: every chapter is known, so no chapter load waits. */
    public void onPageListLoaded() {
        // Clearing the pending indexes unblocks later loadChapter and loadPageList calls.
        clearPendingPageIndexes();
        readerState.setPaginated(true);
    }

    /** Makes a position (its page number located in the new layout) the reading position. */
    public void gotoBookmark(Bookmark bookmark, boolean save) {
        // gotoBookmark mutates the caller's bookmark. It takes the page number from the located
        // copy and then saves it, with save acting as saveBookmark's check flag. If locateBookmark
        // returns null, the position is left unchanged.
        if (bookmark == null) {
            return;
        }
        Bookmark located = EpubDocument.get().locateBookmark(bookmark);
        if (located != null) {
            bookmark.pageNumber = located.pageNumber;
            saveBookmark(bookmark, save);
        }
    }

    /** Stores the reading position as the book's reading record. */
    public void saveReadingRecord() {
        // check=true writes the record even when the position has not moved since the last save.
        if (readerState.getBookmark() != null) {
            saveBookmark(readerState.getBookmark(), true);
        }
    }

    /** Takes the server's reading record of the book when there is none here. */
    public void fetchReadingRecord() {
        // The user id comes from getUserPuid, not the callback's getUserId that saveBookmark uses.
        // Both ids are read before the thread starts, so the thread never touches the view model's
        // state.
        final String userId = CReader.get().getUserPuid();
        final String bookId = readerState.getBook().getId();
        new Thread(() -> ReadingSync.from(getApplication()).fetch(userId, bookId)).start();
    }

    /** Reads the book's marks for the syncs; their observers then sync the book with the server. */
    public void fetchRemoteMarks() {
        // Each call starts fresh repository loads and forwards their first final values into the
        // sync LiveData.
        forward(bookRepository.loadHighlights(getApplication(), readerState.getBook().getId()), noteSyncData);
        forward(bookRepository.loadBookmarks(getApplication(), readerState.getBook().getId()), bookmarkSyncData);
    }

    private void forward(final LiveData<Resource2<PageData>> source, final MutableLiveData<Resource2<PageData>> target) {
        // observeForever has no lifecycle owner, so the observer stays registered until it removes
        // itself. That happens on the first non-null, non-loading value, and a source that never
        // produces one keeps it attached.
        source.observeForever(new Observer<Resource2<PageData>>() {
            @Override
            public void onChanged(@Nullable Resource2<PageData> it) {
                if (it != null && !it.isLoading()) {
                    source.removeObserver(this);
                    target.setValue(it);
                }
            }
        });
    }

    /**
     * Called from the counters' shared listener each time both pending counts reach zero.
     */
    public interface CompletionListener {
        void onComplete();
    }
}
