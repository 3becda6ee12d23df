/*
 * A view model for a book reader that keeps a list of page results and shares that same list with
 * a StepManager. It exposes LiveData streams for loading the catalog, opening the book, loading a
 * page's content and refreshing a position. Each load method takes a one-shot LiveData from a
 * loader or from the current step and adds it as a source of a MediatorLiveData. The observer
 * removes that source on its first emission, then updates the shared list and forwards the result.
 * setCurrentPage writes the chosen page into the shared ReaderState and triggers reporting, and
 * onCleared destroys the current step and resets the native and screen singletons.
 */
package com.elnoren.reader.pdz.viewmodel;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.reader.CReader;

import app.log.Logger;
import app.util2.CommonUtils2;
import app.core.reader.analysis.AnalysisReporter;
import app.reader.catalog.CatalogLoader;
import app.bookpage.loader.LoadResult;
import app.bookpage.loader.NativeCore;
import app.pdf.render.ReaderStep;
import app.core.reader.engine.loader.render.StepManager;
import app.reader.model.PageState;
import app.reader.model.ReaderPrefs;
import app.reader.model.ReaderState;
import app.reader.model.ScreenMetrics;
import app.reader.lib.pdz.note.config.NoteConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BookViewModel extends BaseBookViewModel {
    public static final String TAG = "BookViewModel";


    /**
     * Created by loadBook on its first call and reused by every later call.
     */
    public CatalogLoader bookLoader;
    /**
     * Built in the constructor around the same pages list this class changes, so the manager and
     * the view model see the same entries.
     */
    public StepManager bookPageManager;

    //打开书籍
    public MediatorLiveData<LoadResult<?>> openBookLiveData = new MediatorLiveData<>();
    //加载书籍
    public MediatorLiveData<LoadResult<?>> bookLiveData = new MediatorLiveData<>();
    /**
     * Emits the outcome of each loadPageContent call, except a failed load, which only resets the
     * list entry.
     */
    public MediatorLiveData<LoadResult<PageState>> pageContentLiveData = new MediatorLiveData<>();
    /**
     * Emits the refreshed position when a reload still matches the screen, otherwise -1.
     */
    public MediatorLiveData<Integer> refreshPositionLiveData = new MediatorLiveData<>();

    public NoteConfig cacheManager;
    public ReaderPrefs fileManager;


    /**
     * Written by prepareBook's observer; while false, reportAnalysis sends nothing.
     */
    public boolean loadSucceeded;
    /**
     * One LoadResult per page index; methods below replace entries in place rather than adding or
     * removing them.
     */
    public List<LoadResult<PageState>> pages;

    public BookViewModel(@NonNull Application application, ReaderState state) {
        super(application, state);
        // The screen size is loaded into the singleton here and reset in onCleared, so both calls
        // bracket this view model's life.
        ScreenMetrics.getInstance().loadScreenSize(application);
        pages = new ArrayList<>();
        bookPageManager = new StepManager(bookInfo).init(pages);
        //缓存管理器
        cacheManager = new NoteConfig();
        fileManager = new ReaderPrefs(application);
    }

    public static MediatorLiveData<LoadResult<PageState>> getPageContentLiveData(BookViewModel model) {
        return model.pageContentLiveData;
    }

    public static List<LoadResult<PageState>> getPageList(BookViewModel model) {
        return model.pages;
    }

    public static MediatorLiveData<Integer> getRefreshPositionLiveData(BookViewModel model) {
        return model.refreshPositionLiveData;
    }


    public List<LoadResult<PageState>> getPages() {
        return pages;
    }

    public LiveData<LoadResult<PageState>> observePageContent() {
        return pageContentLiveData;
    }


    public LiveData<Integer> observeRefreshPosition() {
        return refreshPositionLiveData;
    }

    public ReaderState getBookInfo() {
        return bookInfo;
    }

    public NoteConfig getCacheManager() {
        return cacheManager;
    }

    public ReaderPrefs getFileManager() {
        return fileManager;
    }

    /**
     * 加载图书目录
     */
    public void loadBook() {
        if (bookLoader == null) {
            bookLoader = new CatalogLoader(bookInfo);
        }
        // The observer removes its own source before posting, so bookLiveData forwards only the
        // first catalog result from each call; postValue lets that result arrive from any thread.
        final LiveData<LoadResult<?>> liveData = bookLoader.getCatalog();
        bookLiveData.addSource(liveData, new Observer<LoadResult<?>>() {

            @Override
            public void onChanged(@Nullable LoadResult<?> loadResult) {
                bookLiveData.removeSource(liveData);
                bookLiveData.postValue(loadResult);
            }
        });
    }

    /**
     * Frees every page's bitmap and resets its lines but keeps all list entries and their
     * positions.
     */
    public void releasePages() {
        for (LoadResult<PageState> pageLoadResult : pages) {
            PageState page = pageLoadResult.getData();
            page.recycleBitmap();
            page.resetLines();
        }
    }

    /**
     * 绑定书籍源
     */
    public void bindBookSource() {
        bookPageManager.bindSource(bookInfo);
    }

    @Override
    public void onCleared() {
        super.onCleared();

        // Only the current step is destroyed; nothing is done when there is none.
        ReaderStep step = bookPageManager.currentStep();
        if (step != null) step.destroy();

        NativeCore.getInstance().release();
        ScreenMetrics.getInstance().reset();
    }

    /**
     * 打开书籍
     */
    public void prepareBook(boolean reset) {
        final LiveData<LoadResult<PageState>> liveData = bookPageManager.load(reset);

        openBookLiveData.addSource(liveData, loadResult -> {
            openBookLiveData.removeSource(liveData);
            // True only for a non-null success result; a failed or loading result leaves it false.
            loadSucceeded = loadResult != null && loadResult.isSuccess();
            openBookLiveData.postValue(loadResult);

        });
    }

    /**
     * 回收页面内存
     */

    public void recyclePages(int position, int current) {
        Logger.debug(TAG, "will recycle position:" + position + "  current:" + current);
        // If the page at position has no live bitmap, the method returns before touching any other
        // page.
        Bitmap bitmap = pages.get(position).getData().getBitmap();

        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        int start = current - 1; //上一个页面
        int end = current + 1; //下一个页面
        // Keeps one page on each side of current. Example: with 10 pages and current 0, start
        // becomes 0 and end 1, so dirty pages 2 to 9 are freed; with current 9, pages 8 and 9 are
        // kept and dirty pages 0 to 7 are freed.
        start = start < 0 ? current : start;
        end = current == pages.size() - 1 ? current : end;
        Logger.debug(TAG, "not recycle visible:" + start + "--" + end);
        long start_time = System.currentTimeMillis();
        for (int i = 0; i < pages.size(); i++) {
            if (i < start || i > end) {
                PageState data = pages.get(i).getData();
                // Pages that are not dirty are skipped, even outside the kept range.
                if (data.isDirty()) {
                    data.recycleBitmap();
                    data.resetLines();
                    // The entry is replaced by a new LoadResult.of wrapper around the same
                    // PageState.
                    pages.set(i, LoadResult.of(data));
                    Logger.debug(TAG, "recycle position:" + i + " type:" + data.getPageNumber() + " page:" + data.getLineCount());
                }
            }
        }
        long end_time = System.currentTimeMillis();
        Logger.debug(TAG, "recycle time:" + (end_time - start_time));
        logRecycledPositions();
    }


    /**
     * Lists the indexes still dirty after a recycle pass, which are the pages that were kept.
     */
    private void logRecycledPositions() {
        StringBuilder sb = new StringBuilder(0);
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).getData().isDirty()) {
                sb.append(i).append(" ");
            }
        }
        Logger.debug(TAG, "not recycle position:" + sb.toString());
    }

    public void reportAnalysis(int action) {
        try {
            if (loadSucceeded) {
                String fileType = "";
                // A current page value of 3 maps to "pdg" and 2 to "pdf"; any other value leaves
                // fileType empty, so nothing is reported.
                if (bookInfo.getCurrentPage() == 3) {
                    fileType = "pdg";
                } else if (bookInfo.getCurrentPage() == 2) {
                    fileType = "pdf";
                }
                //需要上报
                boolean report = CommonUtils2.isNotBlank(fileType) &&
                        CReader.get().getCallback() != null &&
                        CReader.get().getCallback().isSupportAnalysis(fileType);

                if (report) {
                    if (bookInfo.getPageState() != null) {
                        int pageCount = bookInfo.getPageState().getLineCount();
                        // The source, read-from value and extension all come from the online book
                        // or the local book, depending on isOnlineBook.
                        int sourceId = bookInfo.isOnlineBook() ? bookInfo.getOnlineBook().getSource() : bookInfo.getBook().getSource();
                        int dataSourceId = bookInfo.isOnlineBook() ? bookInfo.getOnlineBook().getReadFrom() : bookInfo.getBook().getReadFrom();

                        String sourceUrl = bookInfo.isOnlineBook() ? bookInfo.getOnlineBook().getAnalysisExt() : bookInfo.getBook().getAnalysisExt();
                        // The action argument passes through unchanged; setCurrentPage sends 1.
                        AnalysisReporter.report(bookInfo.getSsId(), fileType, action, sourceId, dataSourceId, pageCount, bookInfo.getFontSize(), -1, sourceUrl);

                    }
                }
            }
        } catch (Throwable v) {
            // Any error while reporting is printed and swallowed, so callers never see a failure.
            v.printStackTrace();
        }
    }

    private void sendReadBookJob2() {
        // Sends the job only for online books, using the page state that setCurrentPage stored.
        if (bookInfo.isOnlineBook()) {
            PageState pageState = bookInfo.getPageState();
            CReader.get().getCallback().sendReadBookJob(bookInfo.getSsId(), pageState.getLineCount(),
                    pageState.getPageNumber(), bookInfo.getFontSize());
        }
    }


    public LiveData<LoadResult<?>> observeOpenBook() {
        return openBookLiveData;
    }


    public void loadPageContent(final PageState page, final int position) {
        ReaderStep step = bookPageManager.currentStep();
        // Without a current step nothing is loaded and nothing is emitted.
        if (step == null) return;
        final LiveData<LoadResult<PageState>> liveData = step.loadPage(page);
        pageContentLiveData.addSource(liveData, new Observer<LoadResult<PageState>>() {

            @Override
            public void onChanged(@Nullable LoadResult<PageState> loadResult) {
                pageContentLiveData.removeSource(liveData);
                // On failure the entry at position is reset to a plain wrapper around the
                // requested page, and no value is emitted.
                if (loadResult.isFailed()) {
                    getPageList(BookViewModel.this).set(position, LoadResult.of(page));
                    return;
                }
                if (loadResult.isSuccess()) {
                    PageState content = loadResult.getData();
                    // The bitmap is copied only when the loaded content has the same page number
                    // and line count as the requested page. On a mismatch, the list entry stays as
                    // it was but the result is still emitted.
                    if (page.getPageNumber() == content.getPageNumber() && page.getLineCount() == content.getLineCount()) {
                        page.setBitmap(content.getBitmap());
                        // Wrapped as success around the original page object so the list keeps
                        // that page instance.
                        loadResult = LoadResult.success(page);
                        getPageList(BookViewModel.this).set(position, loadResult);
                    }
                } else if (loadResult.isLoading()) {
                    // A loading result is stored as is, so the list shows that position as
                    // loading.
                    getPageList(BookViewModel.this).set(position, loadResult);
                }
                // setValue is used because MediatorLiveData delivers source changes on the main
                // thread.
                getPageContentLiveData(BookViewModel.this).setValue(loadResult);
            }
        });
    }


    public void refreshPage(final int position, final float density) {
        final ReaderStep step = bookPageManager.currentStep();
        if (step == null) return;
        // Reloads the page already held at position rather than a new PageState.
        final LoadResult<PageState> item = pages.get(position);
        final LiveData<LoadResult<PageState>> liveData = step.loadPage(item.getData());
        refreshPositionLiveData.addSource(liveData, new Observer<LoadResult<PageState>>() {

            @Override
            public void onChanged(@Nullable LoadResult<PageState> loadResult) {
                refreshPositionLiveData.removeSource(liveData);
                if (loadResult.isSuccess()) {
                    int curPosition = bookInfo.getChapterIndex();
                    PageState curPage = item.getData();
                    PageState page = loadResult.getData();
                    // A reload is applied only if the reader is still on the same index, the
                    // screen density is unchanged and the page still matches. Example: position 4
                    // starts reloading, the reader moves to 5, so curPosition 5 differs from 4,
                    // and the new bitmap is recycled and -1 is emitted.
                    if (curPosition == position && density == ScreenMetrics.getInstance().getDensity()
                            && curPage.getLineCount() == page.getLineCount()
                            && curPage.getPageNumber() == page.getPageNumber()) {
                        curPage.setBitmap(page.getBitmap());
                        getRefreshPositionLiveData(BookViewModel.this).setValue(position);
                        return;
                    }
                    // The unused bitmap is freed here, since nothing else holds it.
                    loadResult.getData().recycleBitmap();
                }
                refreshPositionLiveData.setValue(-1);
            }
        });
    }

    /**
     * 释放缓存的page
     */
    public boolean recyclePage(int index) {
        // Out-of-range indexes return false with no change.
        if (index < 0 || index >= pages.size()) {
            return false;
        }
        LoadResult<PageState> pageLoadResult = pages.get(index);
        // An entry that is already recycled returns false, so repeated calls free a page only
        // once.
        if (pageLoadResult.isRecycled()) {
            return false;
        }
        PageState data = pageLoadResult.getData();
        // The bitmap is freed only when the page is dirty, but the loaded flag is always cleared
        // and the entry re-wrapped.
        if (data.isDirty()) {
            data.recycleBitmap();
        }
        data.setLoaded(false);
        pages.set(index, LoadResult.of(data));
        return true;
    }

    public int getPageCount() {
        // The count comes from the manager, not from the size of the local list.
        return bookPageManager.getCount();
    }

    public void setCurrentPage(int index) {
        // Indexes outside the list are ignored.
        if (0 <= index && index < pages.size()) {
            int tempIndex = bookInfo.getChapterIndex();
            bookInfo.setChapterIndex(index);
            bookInfo.setPageState(pages.get(index).getData());
            // Reporting runs only when the index changes; selecting the same index again only
            // rewrites the stored page state.
            if (tempIndex != index) {
                //上报
                sendReadBookJob2();
                reportAnalysis(1);
            }
        }
    }

    /**
     * 清理缓存文件和源文件
     */
    public void cleanupFiles() {
        try {
            // Errors while deleting the book file are ignored without logging.
            if (bookInfo.getBook().isDeleteAfterRead()) {
                String bookPath = bookInfo.getBook().getBookPath();
                File book = new File(bookPath);
                if (book.exists()) {
                    book.delete();
                }
            }
        } catch (Exception e) {
        }

        /*获取缓存目录的文件删除*/
        try {
            // Cache files are removed only when this value is 2 or 51. Only direct entries of the
            // cache directory are deleted and the directory itself stays; File.delete leaves any
            // non-empty subdirectory in place.
            int fileType = bookInfo.getTotalPages();
            if (fileType == 2 || fileType == 51) {
                String cacheDir = bookInfo.getCacheDir();
                if (CommonUtils2.isNotBlank(cacheDir)) {
                    File cacheFile = new File(cacheDir);
                    File[] files = cacheFile.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        files[i].delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public LiveData<LoadResult<?>> observeBookLiveData() {
        return bookLiveData;
    }


    /**
     * 寻找页码和类型都相同的第一个page
     */
    public int indexOfPage(PageState page) {
        // Returns the first index whose line count and page number both match, or -1; null entries
        // and entries without data are skipped.
        for (int i = 0; i < pages.size(); i++) {
            LoadResult<PageState> loadResult = pages.get(i);
            if (loadResult != null && loadResult.getData() != null
                    && loadResult.getData().getLineCount() == page.getLineCount()
                    && loadResult.getData().getPageNumber() == page.getPageNumber()) {
                return i;
            }
        }
        return -1;

    }

    public int findPageIndex(int pageType, int pageNo) {
        for (int i = 0; i < pages.size(); i++) {
            LoadResult<PageState> loadResult = pages.get(i);
            // pageNo is compared with getLineCount and pageType with getPageNumber; the first
            // match wins and -1 means none.
            if (loadResult != null && loadResult.getData() != null
                    && loadResult.getData().getLineCount() == pageNo
                    && loadResult.getData().getPageNumber() == pageType) {
                return i;
            }
        }
        return -1;
    }


}
