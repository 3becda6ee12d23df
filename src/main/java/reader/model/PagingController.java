/*
 * Drives page turning for an EPUB reader: it keeps a zero-based index into a list of page
 * resources, moves that index forward or back, and hands each page's data and bitmap to the
 * BookPageView. It asks the view model to load the current page first, then the next, then the
 * previous one, whenever a page still needs a chapter split or a bitmap. drawPage composes the
 * screen bitmap in layers: background, content, chapter title, marks, bookmark icon and page
 * number. loadShareNotes and setNoteMarks group note marks by the paragraphs of the visible page
 * into one aggregated mark per paragraph. Flips, restorePreviousPage and gotoPage share
 * currentIndex, currentPage and previousPage, so setIndicatorView and setPageChangeListener must
 * be called before any flip or refresh.
 */
package reader.model;

import app.network.Resource2;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.elnoren.reader.CReader;
import com.elnoren.reader.R;
import com.elnoren.reader.epub.EpubPage;
import com.elnoren.reader.epub.EpubViewModel;
import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.epub.nativeapi.Bookmark;
import com.elnoren.reader.epub.nativeapi.Catalog;
import com.elnoren.reader.epub.nativeapi.EpubDocument;
import com.elnoren.reader.epub.nativeapi.PageInfo;
import com.elnoren.reader.epub.nativeapi.PageTextInfo;
import com.elnoren.reader.epub.nativeapi.ParagrahFlagInfo;
import com.elnoren.reader.epub.nativeapi.TextLineInfo;
import com.elnoren.reader.epub.nativeapi.WordInfo;
import com.elnoren.reader.epub.widget.BookPageView;

import reader.bitmap.CollectionUtils;
import reader.util.BookMarkManager;
import com.elnoren.reader.model.render.MarkRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields are public and are read by several methods. The constructor fills most of them, and
 * setIndicatorView and setPageChangeListener supply the rest.
 */
public class PagingController {

    /**
     * Used as the Log tag when setNoteMarks catches an exception.
     */
    public static final String TAG = "a0";
    public PageListener pageListener;
    public BookPageView pageView;
    /**
     * Zero-based position in pages. getCurrentPageNumber adds 1 for display, and
     * PageChangeListener receives this raw value.
     */
    public int currentIndex;
    /**
     * Each Resource2 wraps an EpubPage together with the loading and error state that refreshPage
     * and refreshIndicator test.
     */
    public List<Resource2<EpubPage>> pages;
    public Resource2<EpubPage> currentPage;
    public EpubViewModel viewModel;
    public Context context;
    /**
     * setMarkList refills this list in place and never replaces it, so the instance from the
     * builder stays the one the page view draws from.
     */
    public List<PageMark> markList;
    public List<PageMark> noteMarks;
    /**
     * One aggregated mark per paragraph that holds notes, anchored at the paragraph's last word.
     * It is created here so the first clear() in loadShareNotes has a list to work on.
     */
    public List<PageMark> shareNoteMarks = new ArrayList<>();
    /**
     * Page rectangle from the display settings, used to place the title, bookmark icon and page
     * number. It stays null when the display settings are null.
     */
    public Rect bounds;
    public int viewHeight;
    public float density;
    /**
     * The four size constants are in dp. Each use multiplies by density to get pixels.
     */
    public static final int CHAPTER_TEXT_SIZE = 12;
    public static final int PAGE_TEXT_SIZE = 13;
    public static final int TITLE_OFFSET = 20;
    public static final int MARK_MARGIN = 10;
    /**
     * Page shown before the last successful flip. restorePreviousPage switches back to it.
     */
    public Resource2<EpubPage> previousPage;
    /**
     * A null builder leaves every field at its default. Otherwise viewModel, context and pageView
     * must be non-null, because they are dereferenced without checks.
     */
    public PagingController(PagingControllerBuilder builder) {
        if (null != builder) {
            pageListener = builder.listener;
            pageView = builder.pageView;
            viewModel = builder.viewModel;
            currentIndex = builder.startIndex;
            context = builder.context;
            pages = builder.pages;
            markList = builder.markList;
            noteMarks = builder.noteMarks;
            bookMarks = builder.bookMarks;
            DisplaySettings displaySettings = viewModel.getReaderState().getDisplaySettings();
            if (null != displaySettings) {
                bounds = displaySettings.getPageRect();
                viewHeight = displaySettings.getHeight();
            }
            // getPage returns null for an out-of-range start index or an empty list. In that case
            // the view keeps whatever page it already had.
            currentPage = getPage(currentIndex);
            if (null != currentPage) {
                pageView.setEpubPage(currentPage.getData());
            }
            // Converts the dp constants to pixels. For example, density 3 turns PAGE_TEXT_SIZE 13
            // into 39 px text.
            density = context.getResources().getDisplayMetrics().density;
            pageView.setMarkList(markList);
            markDrawer = new MarkRenderer();
            // Decoded once here and reused by every drawPage call that needs the bookmark icon.
            bookmarkIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.lib_reader_header_bookmark_add_icon);
            pageView.setPageListener(pageListener);
            // Runs last because it reads the page that setEpubPage has just given the view, and it
            // needs noteMarks already assigned.
            loadShareNotes();
        }
    }

    /**
     * Copies into the existing markList, which must be non-null. A null or empty argument leaves
     * it empty.
     */
    public void setMarkList(List<PageMark> list){
        markList.clear();
        if (!CollectionUtils.isEmpty(list)){
            markList.addAll(list);
        }
        pageView.setMarkList(markList);
    }
    public List<BookMarks> bookMarks;

    /**
     * Direction of the last flip. restorePreviousPage uses it to decide whether to undo an
     * increment or a decrement.
     */
    public boolean isFlippingForward;
    public Bitmap bookmarkIcon;
    public MarkRenderer markDrawer;
    public View indicatorView;

    /**
     * Replaces the list and stores the page at startIndex, which is ignored when out of range.
     * Only when the controller already sits on startIndex does it redraw and fire onPageSelected,
     * so page must be non-null in that case.
     */
    public void setPageList(List<Resource2<EpubPage>> pages, int startIndex, Resource2<EpubPage> page) {
        this.pages = pages;
        setPageAt(startIndex, page);
        if (this.currentIndex == startIndex) {
            pageView.setEpubPage(page.getData());
            refreshPage();
            notifyPageSelected(page);
        }
    }

    /**
     * Only swaps the list and the index. Nothing is redrawn until refreshPage, reloadPage or a
     * flip runs.
     */
    public void setPageList(List<Resource2<EpubPage>> pages, int startIndex) {
        this.currentIndex = startIndex;
        this.pages = pages;
    }


    public int getPageCount() {
        return CollectionUtils.isEmpty(pages) ? 0 : pages.size();
    }

    public int getCurrentPageNumber() {
        return currentIndex + 1;
    }

    /**
     * With 5 pages, index 3 gives 4 < 5, which is true. Index 4 gives 5 < 5, which is false.
     */
    public boolean hasNextPage() {
        if (CollectionUtils.isEmpty(pages)) {
            return false;
        }
        return currentIndex + 1 < pages.size();
    }

    /**
     * Checks only the index and not the list, so any index above 0 counts as having a previous
     * page.
     */
    public boolean hasPrevPage() {
        return currentIndex - 1 >= 0;
    }

    /**
     * Shows the indicator first, then hides it on an error or once data is present. A loading
     * page, or a null currentPage, leaves it visible. A loaded page also pushes its bitmap and
     * bookmark flag to the view.
     */
    public void refreshIndicator() {
        indicatorView.setVisibility(View.VISIBLE);
        if (null != currentPage) {
            EpubPage page = currentPage.getData();
            if (currentPage.isLoading()) {
                indicatorView.setVisibility(View.VISIBLE);
            } else if (currentPage.isError()) {
                indicatorView.setVisibility(View.GONE);
            } else if(null != page) {
                indicatorView.setVisibility(View.GONE);
                pageView.setNextPageBitmap(page.getBitmap(), isBookmarked(currentPage.getData()));
            }
        }
    }

    /**
     * The page counts as bookmarked when BookMarkManager finds an entry in bookMarks that matches
     * it.
     */
    public boolean isBookmarked(EpubPage page) {
        return BookMarkManager.getInstance().findMatchingMark(page, bookMarks) != null;
    }

    public void setBookMarks(List<BookMarks> bookMarks) {
        this.bookMarks = bookMarks;
    }

    public List<Resource2<EpubPage>> getPages() {
        return this.pages;
    }

    public void setIndicatorView(View view) {
        indicatorView = view;
    }

    /**
     * Order matters: the background fill paints over the whole bitmap, so it must come first, and
     * every later step draws on top of the earlier ones. Each step opens its own Canvas on screen,
     * and invalidate runs last so the view redraws the finished bitmap.
     */
    public void drawPage(Bitmap screen, Bitmap content, boolean isBookmarked) {
        fillBackground(screen);
        drawContent(screen, content);
        drawChapterTitle(screen);
        drawMarks(screen);
        drawBookmarkIcon(screen, isBookmarked);
        drawPageNumber(screen);
        pageView.invalidate();
    }

    /**
     * Refuses to flip past the last page and while the indicator is visible, which means the
     * current page is still loading. It returns true once both checks pass.
     */
    public boolean flipNext() {
        if (!hasNextPage()) {
            return false;
        }
        if (indicatorView.getVisibility() == View.VISIBLE) {
            return false;
        }
        // nextPage advances currentIndex before the listeners run, so they see the new index.
        Resource2<EpubPage> page =  nextPage();
        if (null != page) {
            isFlippingForward = true;
            // Saved so restorePreviousPage can undo this flip.
            previousPage = currentPage;
            currentPage = page;
            if (null != pageListener) {
                pageListener.onCurrentPageChanged(currentPage.getData());
            }
            // Unlike pageListener, this listener is not null-checked, so it must be set before
            // flipping.
            pageChangeListener.onPageChanged(currentIndex);
            pageView.setEpubPage(currentPage.getData());
            indicatorView.setVisibility(View.GONE);
            EpubPage epubPage = currentPage.getData();
            if (null != epubPage) {
                indicatorView.setVisibility(View.GONE);
                Bitmap bitmap = epubPage.getBitmap();
                // The bitmap may still be null if the page has not been rendered yet. It is passed
                // to the view as it is.
                pageView.setCurrentPageBitmap(bitmap);
            }
        }
        return true;
    }


    /**
     * The index is not range-checked. When it is out of range currentPage becomes null and nothing
     * is shown or notified, but currentIndex keeps the new value. reportAnalysis fires only for a
     * page whose data is present.
     */
    public void gotoPage(int index) {
        currentIndex = index;
        currentPage = getPage(currentIndex);
        if (null != currentPage) {
            pageView.setEpubPage(currentPage.getData());
            pageListener.onCurrentPageChanged(currentPage.getData());
            pageChangeListener.onPageChanged(currentIndex);
            if (null != currentPage.getData()) {
                EpubPage epubPage = currentPage.getData();
                if (null != epubPage) {
                    pageView.setNextPageBitmap(epubPage.getBitmap(), isBookmarked(currentPage.getData()));
                }
                viewModel.reportAnalysis(1);
            }
        }
    }

    /**
     * Compares against the current index only and leaves the index alone. An equal index takes the
     * backward branch.
     */
    public void turnToPage(int index) {
        if (index > currentIndex) {
            pageView.nextPage();
        } else {
            pageView.prevPage();
        }
    }

    /**
     * Frees the bitmap of every page, then reloads the current page. Because the bitmaps are now
     * null, loadNearbyPages inside loadCurrentPage requests fresh renders. Every entry and its
     * data must be non-null here.
     */
    public void recyclePages() {
        for (int i = 0; i < pages.size(); i++) {
            EpubPage epubPage = getPage(i).getData();
            Bitmap bitmap = epubPage.getBitmap();
            // The reference is cleared before recycling, so no page keeps pointing at a recycled
            // bitmap.
            epubPage.setBitmap(null);
            if (null != bitmap && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        loadCurrentPage();
    }

    /**
     * Does the same work as reloadPage and then also queues loading of the surrounding pages.
     */
    private void loadCurrentPage() {
        currentPage = getPage(currentIndex);
        if (null != currentPage) {
            EpubPage page = currentPage.getData();
            pageView.setEpubPage(currentPage.getData());
            pageListener.onCurrentPageChanged(currentPage.getData());
            if (null != page) {
                pageView.setNextPageBitmap(page.getBitmap(), isBookmarked(currentPage.getData()));
            }
        }
        loadNearbyPages();
    }

    /**
     * Goes back to the page shown before the last flip and undoes the index change.
     */
    public void restorePreviousPage() {
        // Does nothing before the first flip. For example, a forward flip from index 4 to 5
        // followed by a restore brings the index back to 4 and shows the saved page again.
        if (null != previousPage) {
            currentPage = previousPage;
            if (isFlippingForward) {
                currentIndex--;
            } else {
                currentIndex++;
            }
            pageView.setEpubPage(currentPage.getData());
            pageChangeListener.onPageChanged(currentIndex);
        }
    }

    /**
     * Receives the zero-based index, not the 1-based number shown on screen.
     */
    public interface PageChangeListener {
        void onPageChanged(int currentPage);
    }

    /**
     * Requests at most one load per call, by priority. If the current page lacks data or needs
     * loading it returns at once. Otherwise the next page is checked and a request there also
     * returns. Only then is the previous page checked. At index 0 the previous-page step is
     * skipped.
     */
    public void loadNearbyPages() {
        int currentIndex = getCurrentIndex();
        if (-1 != currentIndex && currentIndex < getPageCount()) {
            EpubPage currentPage = getPage(currentIndex).getData();
            if (null == currentPage || handleEmptyPage(currentPage)) {
                String message = "position = " + currentIndex;
                return;
            }
            int nextIndex = currentIndex + 1;
            if (nextIndex < getPageCount()) {
                EpubPage nextPage = getPage(nextIndex).getData();
                // Unlike the current page, a next page without data is skipped rather than
                // stopping the scan.
                if (null != nextPage && handleEmptyPage(nextPage)) {
                    String message = "position = " + nextIndex;
                    return;
                }
            }
            int prevIndex = currentIndex - 1;
            if (prevIndex >= 0 && prevIndex < getPageCount()) {
                EpubPage prevPage = getPage(prevIndex).getData();
                if (null != prevPage) {
                    String message = "position = " + prevIndex;
                    // The result is ignored because the previous page is the last candidate
                    // anyway.
                    handleEmptyPage(prevPage);
                }
            }
        }
    }

    /**
     * Asks the view model to load a page that has no usable bitmap yet.
     * Returns true when a load was requested.
     */
    private boolean handleEmptyPage(EpubPage page) {
        // A FILE page stands for a whole file that has not been split into pages yet; loading its
        // chapter comes before any bitmap load.
        if (page.getType() == EpubPage.PageType.FILE) {
            // A FILE page returns true without checking its bitmap.
            viewModel.loadChapter(page.getChapter());
            return true;
        } else if (null == page.getBitmap() || page.getBitmap().isRecycled()) {
            viewModel.loadPage(page);
            return true;
        }
        return false;
    }

    /**
     * Mirror of flipNext for the backward direction: the same guards, the same listener order and
     * the same bitmap handoff.
     */
    public boolean flipPrev() {
        if (!hasPrevPage()) {
            return false;
        }
        if (indicatorView.getVisibility() == View.VISIBLE) {
            return false;
        }
        Resource2<EpubPage> page =  prevPage();
        if (null != page) {
            isFlippingForward = false;
            previousPage = currentPage;
            currentPage = page;
            if (null != pageListener) {
                pageListener.onCurrentPageChanged(currentPage.getData());
            }
            pageChangeListener.onPageChanged(currentIndex);
            pageView.setEpubPage(currentPage.getData());
            indicatorView.setVisibility(View.GONE);
            EpubPage epubPage = currentPage.getData();
            if (null != epubPage) {
                indicatorView.setVisibility(View.GONE);
                Bitmap bitmap = epubPage.getBitmap();
                pageView.setCurrentPageBitmap(bitmap);
            }
        }
        return true;
    }


    /**
     * Increments first, then bounds-checks. flipNext calls it only after hasNextPage, so the new
     * index is still in range there.
     */
    private Resource2<EpubPage> nextPage() {
        ++currentIndex;
        if (currentIndex + 1 > pages.size() || CollectionUtils.isEmpty(pages)) {
            return null;
        }
        return pages.get(currentIndex);
    }

    /**
     * Decrements first. flipPrev calls it only after hasPrevPage has confirmed an index above 0.
     */
    private Resource2<EpubPage> prevPage() {
        --currentIndex;
        if (currentIndex < 0 || CollectionUtils.isEmpty(pages)) {
            return null;
        }
        return pages.get(currentIndex);
    }

    /**
     * Re-reads the entry at currentIndex, because setPageList or setPageAt may have replaced it.
     * Unlike loadCurrentPage, it requests no nearby loads.
     */
    public void reloadPage() {
        currentPage = getPage(currentIndex);
        if (null != currentPage) {
            EpubPage page = currentPage.getData();
            pageView.setEpubPage(currentPage.getData());
            pageListener.onCurrentPageChanged(currentPage.getData());
            if (null != page) {
                pageView.setNextPageBitmap(page.getBitmap(), isBookmarked(currentPage.getData()));
            }
        }
    }

    /**
     * Skipped when nothing is shown yet or when the view reports it is cancelled. The indicator is
     * hidden up front and shown again only for a loading page.
     */
    public void refreshPage() {
        if (null == currentPage || pageView.isCancelled()) {
            return;
        }
        indicatorView.setVisibility(View.GONE);
        currentPage = getPage(currentIndex);
        if (null != currentPage) {
            pageView.setEpubPage(currentPage.getData());
            EpubPage page = currentPage.getData();
            if (currentPage.isLoading()) {
                indicatorView.setVisibility(View.VISIBLE);
            } else if (currentPage.isError()) {
                indicatorView.setVisibility(View.GONE);
            } else if (null != page){
                pageView.setNextPageBitmap(page.getBitmap(), isBookmarked(currentPage.getData()));
            }
        }
    }

    /**
     * Anti-aliasing and bitmap filtering smooth both the text and any scaled bitmap drawn with
     * this paint.
     */
    private Paint createPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
        return paint;
    }

    /**
     * Paints the whole destination with the configured background color, erasing whatever was on
     * it before.
     */
    private void fillBackground(Bitmap destBitmap) {
        Canvas canvas = new Canvas(destBitmap);
        canvas.drawColor(viewModel.getReaderState().getDisplaySettings().getBackgroundColor());
    }

    /**
     * Drawn at the origin without scaling. A null or recycled content bitmap leaves only the
     * background.
     */
    private void drawContent(Bitmap destBitmap, Bitmap bitmap) {
        Canvas canvas = new Canvas(destBitmap);
        Paint paint = createPaint();
        if (null != bitmap && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, 0, 0, paint);
        }
    }

    /**
     * Centers the icon on a point MARK_MARGIN dp left of bounds.right, with its top at y = 0. For
     * example, right 1080, density 3 and icon width 60 give 1080 - 30 - 30 + 0.5 = 1020.5.
     */
    private void drawBookmarkIcon(Bitmap destBitmap, boolean isSelected) {
        Canvas canvas = new Canvas(destBitmap);
        if (isSelected) {
            Paint paint = createPaint();
            float iconOffsetX = bookmarkIcon.getWidth() / 2f;
            float iconLeft = bounds.right - density * MARK_MARGIN - iconOffsetX + 0.5f;
            canvas.drawBitmap(bookmarkIcon, iconLeft, 0, paint);
        }
    }

    /**
     * The user's marks are drawn first. Aggregated share-note marks are drawn on top, and only
     * while notes are switched on.
     */
    private void drawMarks(Bitmap destBitmap) {
        Canvas canvas = new Canvas(destBitmap);
        if (null != markDrawer) {
            if (!CollectionUtils.isEmpty(markList)) {
                for (PageMark mark : markList) {
                    markDrawer.drawMark(pageView, canvas, mark);
                }
            }
            if (!CollectionUtils.isEmpty(shareNoteMarks) && CReader.get().isShowNote()) {
                for (PageMark mark : shareNoteMarks) {
                    markDrawer.drawMark(pageView, canvas, mark);
                }
            }
        }
    }


    /**
     * Takes a 1-based page number, so 10 sets the index to 9 before asking the view to turn
     * forward. A value of 0 or below is ignored.
     */
    public void jumpToPage(int currentPage) {
        if (currentPage > 0) {
            this.currentIndex = currentPage - 1;
            pageView.nextPage();
        }
    }

    public PageChangeListener pageChangeListener;

    public void setPageChangeListener(PageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    @SuppressLint("DefaultLocale")
    private void drawPageNumber(Bitmap destBitmap) {
        if (null != destBitmap) {
            Canvas canvas = new Canvas(destBitmap);
            Paint paint = createPaint();
            // Background style 3 selects the night color resource. Every other style uses the
            // normal one.
            if (viewModel.getReaderState().getDisplaySettings().getBackgroundStyle() == 3) {
                paint.setColor(context.getResources().getColor(R.color.lib_reader_paging_night));
            } else {
                paint.setColor(context.getResources().getColor(R.color.lib_reader_paging));
            }
            paint.setTextSize(density * PAGE_TEXT_SIZE);
            String pageText = "";
            if (null != pageListener) {
                // After paging finishes the text is "current/total", clamped so an index past the
                // end shows total/total. For example, index 2 of 5 gives "3/5" and index 7 gives
                // "5/5". While paging is still running it shows the progress percentage, rounded
                // to a whole number.
                if (pageListener.isPagingComplete() && !CollectionUtils.isEmpty(pages)) {
                    if (currentIndex + 1 > pages.size()) {
                        pageText = pages.size() + "/" + pages.size();
                    } else {
                        pageText = (currentIndex + 1) + "/" + pages.size();
                    }
                } else {
                    if (pageListener.getPagingProgress() >= 100) {
                        pageText = "100%";
                    } else {
                        pageText = String.format("分页中%.0f%s", pageListener.getPagingProgress(), "%" );
                    }
                }
            }
            // Centered across the page rectangle: with left 40, right 1040 and text width 100, x
            // is 490. The baseline sits TITLE_OFFSET dp above viewHeight. A null pageListener
            // leaves the text empty.
            float textWidth = paint.measureText(pageText);
            canvas.drawText(pageText, (bounds.right - bounds.left - textWidth) / 2 +
                            bounds.left,
                    viewHeight - density * TITLE_OFFSET, paint);
        }

    }

    /**
     * Drawn at the left edge of the page rectangle, with its baseline TITLE_OFFSET dp above the
     * rectangle's top, colored by background style.
     */
    private void drawChapterTitle(Bitmap destBitmap) {
        if (null != destBitmap) {
            Canvas canvas = new Canvas(destBitmap);
            Paint paint = createPaint();
            if (viewModel.getReaderState().getDisplaySettings().getBackgroundStyle() == 3) {
                paint.setColor(context.getResources().getColor(R.color.lib_reader_chapter_night));
            } else {
                paint.setColor(context.getResources().getColor(R.color.lib_reader_chapter));
            }
            paint.setTextSize(density * CHAPTER_TEXT_SIZE);
            if (!TextUtils.isEmpty(getChapterTitle())) {
                canvas.drawText(getChapterTitle(), bounds.left, bounds.top - density * TITLE_OFFSET, paint);
            }
        }
    }

    /**
     * Falls back to the book title when the current page has no catalog entry or the entry has no
     * title. currentPage must be non-null here.
     */
    private String getChapterTitle() {
        ReaderController readerController = viewModel.getReaderState();
        Catalog catalog = readerController.getCatalog(currentPage.getData());
        String chapterTitle = null != catalog ? catalog.title : null;
        return null == chapterTitle ? readerController.getBook().getTitle() : chapterTitle;
    }

    private void notifyPageSelected(Resource2<EpubPage> page) {
        if (null != pageListener && null != page) {
            pageListener.onPageSelected(page.getData());
        }
    }

    /**
     * An index outside the list, or an empty list, is silently ignored.
     */
    private void setPageAt(int index, Resource2<EpubPage> item) {
        if (!CollectionUtils.isEmpty(pages) && index >= 0 && index < pages.size()) {
            pages.set(index, item);
        }
    }

    /**
     * The test index <= size - 1 is the same as index < size. Returns null for an empty list or
     * any out-of-range index.
     */
    public Resource2<EpubPage> getPage(int index) {
        if (!CollectionUtils.isEmpty(pages) && index >= 0 && index <= pages.size() - 1) {
            return pages.get(index);
        }
        return null;
    }

    public Resource2<EpubPage> getCurrentPage() {
        return currentPage;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Holds the constructor arguments in public fields. viewModel, context and pageView are
     * required. markList and noteMarks are later used without null checks by setMarkList,
     * setNoteMarks and loadShareNotes.
     */
    public static class PagingControllerBuilder {
        public int startIndex;
        public Context context;
        public PageListener listener;
        public BookPageView pageView;
        public List<Resource2<EpubPage>> pages;
        public EpubViewModel viewModel;
        public List<PageMark> markList;
        public List<PageMark> noteMarks;
        public List<BookMarks> bookMarks;

        public PagingControllerBuilder setViewModel(EpubViewModel viewModel) {
            this.viewModel = viewModel;
            return this;
        }

        public PagingControllerBuilder setNoteMarks(List<PageMark> noteMarks) {
            this.noteMarks = noteMarks;
            return this;
        }

        public PagingControllerBuilder setPages(List<Resource2<EpubPage>> pages) {
            this.pages = pages;
            return this;
        }

        public PagingControllerBuilder setMarkList(List<PageMark> markList) {
            this.markList = markList;
            return this;
        }

        public PagingControllerBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public PagingControllerBuilder setStartIndex(int index) {
            startIndex = index;
            return this;
        }

        public PagingControllerBuilder setListener(PageListener l) {
            this.listener = l;
            return this;
        }

        public PagingControllerBuilder setPageView(BookPageView view) {
            this.pageView = view;
            return this;
        }

        public PagingControllerBuilder setBookMarks(List<BookMarks> bookMarks) {
            this.bookMarks = bookMarks;
            return this;
        }

        public PagingController build() {
            return new PagingController(this);
        }
    }


    /**
     * Does nothing while notes are hidden. Otherwise it refills noteMarks and rebuilds
     * shareNoteMarks: the first and last words of the visible page bound a range, the native
     * document returns the paragraphs inside that range, and each paragraph gets a count of the
     * note marks that fall in it.
     */
    public void setNoteMarks(List<PageMark> markList) {
        if (!CReader.get().isShowNote()) {
            return;
        }
        // Any exception clears shareNoteMarks and updates the view.
        try {
            noteMarks.clear();
            if (!CollectionUtils.isEmpty(markList)) {
                noteMarks.addAll(markList);
            }
            shareNoteMarks.clear();
            if(null != pageView.getEpubPage()) {
                Bookmark[] bookmarks = getParagraphBookmarks(pageView.getEpubPage().getPageInfo());
                if (null != bookmarks && bookmarks.length > 0) {
                    Bookmark paragrahStartBookmark = bookmarks[0];
                    // getParagraphBookmarks returns either null or an array of exactly two
                    // entries, so index 1 is always present here.
                    Bookmark paragrahEndBookmark = bookmarks[1];
                    ParagrahFlagInfo[] paragrahFlagInfos = EpubDocument.get().nativeGetParagrahByBookmark(paragrahStartBookmark, paragrahEndBookmark);
                    if (null != paragrahFlagInfos && paragrahFlagInfos.length > 0) {
                        for (ParagrahFlagInfo paragrahFlagInfo : paragrahFlagInfos) {
                            paragrahStartBookmark = paragrahFlagInfo.getParagrahStart();
                            paragrahEndBookmark = paragrahFlagInfo.getParagrahEnd();
                            // A paragraph whose last word is not on this page yields null here and
                            // gets no aggregated mark in this pass.
                            WordInfo paragrahEndWordInfo = findWord(paragrahEndBookmark.fileId,
                                    paragrahEndBookmark.offset, paragrahEndBookmark.contentId,
                                    pageView.getEpubPage());
                            if (null != paragrahEndWordInfo) {
                                String message = "paragrahEndWordInfo= " + paragrahEndWordInfo.toWord();
                            }

                            int count = 0;
                            StringBuilder noteCidsBuilder = new StringBuilder();
                            boolean containSelf = false;
                            for (int i = 0; i < noteMarks.size(); i++) {
                                PageMark pageMark = noteMarks.get(i);
                                if (isMarkInRange(pageMark, paragrahStartBookmark, paragrahEndBookmark)) {
                                    if (TextUtils.isEmpty(pageMark.getNoteCid())) {
                                        continue;
                                    }
                                    count++;
                                    // A comma goes before every counted id except the first, so
                                    // the string never ends with one.
                                    if (count > 1) {
                                        noteCidsBuilder.append(",");
                                    }
                                    noteCidsBuilder.append(pageMark.getNoteCid());
                                    // Set when any counted mark's puid equals the current user's,
                                    // ignoring case.
                                    if (null != pageMark.getPuid() && pageMark.getPuid().equalsIgnoreCase(CReader.get().getUserPuid())) {
                                        containSelf = true;
                                    }
                                }
                            }
                            // For example, three marks in range, one of them with an empty note
                            // cid, give count 2 and note cids "a,b". The mark takes its position
                            // from the paragraph end.
                            if (null != paragrahEndWordInfo && count > 0) {
                                PageMark paragraphMark = new PageMark();
                                paragraphMark.setCount(count);
                                paragraphMark.setNoteCids(noteCidsBuilder.toString());
                                paragraphMark.setContainSelf(containSelf ? 1 : 0);
                                paragraphMark.setFileId(paragrahEndBookmark.fileId);
                                paragraphMark.setOffset(paragrahEndBookmark.offset);
                                paragraphMark.setContentId(paragrahEndBookmark.contentId);
                                shareNoteMarks.add(paragraphMark);
                            }
                        }
                    }
                }
            }
            // The view receives this same list instance, so later clear() calls also empty what
            // the view holds.
            pageView.setOpenedShareNoteList(shareNoteMarks);
            pageView.invalidate();
        } catch (Exception e) {
            shareNoteMarks.clear();
            pageView.setOpenedShareNoteList(shareNoteMarks);
            pageView.invalidate();
            Log.e(TAG, "setNoteMarks", e);
        }
    }
    /**
     * Both ends are inclusive. With start (5,10) and end (7,3), a mark at (6,0) is inside, (5,9)
     * is outside and (7,3) is inside.
     */
    private boolean isMarkInRange(PageMark pageMark, Bookmark paragrahStartBookmark, Bookmark paragrahEndBookmark) {
        // Content id and offset are compared as one ordered pair, content id first.
        if ((pageMark.getContentId2() > paragrahStartBookmark.contentId
                || (pageMark.getContentId2() == paragrahStartBookmark.contentId && pageMark.getOffset2() >= paragrahStartBookmark.offset))
                && (pageMark.getContentId2() < paragrahEndBookmark.contentId
                || (pageMark.getContentId2() == paragrahEndBookmark.contentId && pageMark.getOffset2() <= paragrahEndBookmark.offset))) {
            return true;
        }
        return false;
    }

    /**
     * Repeats the grouping step of setNoteMarks with the current noteMarks. It does not check
     * isShowNote and does not invalidate. An exception is swallowed, leaving whatever
     * shareNoteMarks held when it occurred.
     */
    private void loadShareNotes() {
        try {

            shareNoteMarks.clear();
            if(null != pageView.getEpubPage()) {
                Bookmark[] bookmarks = getParagraphBookmarks(pageView.getEpubPage().getPageInfo());
                if (null != bookmarks && bookmarks.length > 0) {
                    Bookmark paragrahStartBookmark = bookmarks[0];
                    Bookmark paragrahEndBookmark = bookmarks[1];
                    ParagrahFlagInfo[] paragrahFlagInfos = EpubDocument.get().nativeGetParagrahByBookmark(paragrahStartBookmark, paragrahEndBookmark);
                    if (null != paragrahFlagInfos && paragrahFlagInfos.length > 0) {
                        for (ParagrahFlagInfo paragrahFlagInfo : paragrahFlagInfos) {
                            paragrahStartBookmark = paragrahFlagInfo.getParagrahStart();
                            paragrahEndBookmark = paragrahFlagInfo.getParagrahEnd();
                            WordInfo paragrahEndWordInfo = findWord(paragrahEndBookmark.fileId,
                                    paragrahEndBookmark.offset, paragrahEndBookmark.contentId,
                                    pageView.getEpubPage());
                            if (null != paragrahEndWordInfo) {
                                String message = "paragrahEndWordInfo= " + paragrahEndWordInfo.toWord();
                            }

                            int count = 0;
                            StringBuilder noteCidsBuilder = new StringBuilder();
                            boolean containSelf = false;
                            for (int i = 0; i < noteMarks.size(); i++) {
                                PageMark pageMark = noteMarks.get(i);
                                if (isMarkInRange(pageMark, paragrahStartBookmark, paragrahEndBookmark)) {
                                    if (TextUtils.isEmpty(pageMark.getNoteCid())) {
                                        continue;
                                    }
                                    count++;
                                    if (count > 1) {
                                        noteCidsBuilder.append(",");
                                    }
                                    noteCidsBuilder.append(pageMark.getNoteCid());
                                    if (null != pageMark.getPuid() && pageMark.getPuid().equalsIgnoreCase(CReader.get().getUserPuid())) {
                                        containSelf = true;
                                    }
                                }
                            }
                            if (null != paragrahEndWordInfo && count > 0) {
                                PageMark paragraphMark = new PageMark();
                                paragraphMark.setCount(count);
                                paragraphMark.setNoteCids(noteCidsBuilder.toString());
                                paragraphMark.setContainSelf(containSelf ? 1 : 0);
                                paragraphMark.setFileId(paragrahEndBookmark.fileId);
                                paragraphMark.setOffset(paragrahEndBookmark.offset);
                                paragraphMark.setContentId(paragrahEndBookmark.contentId);
                                shareNoteMarks.add(paragraphMark);
                            }
                        }
                    }
                }
            }
            pageView.setOpenedShareNoteList(shareNoteMarks);
        } catch (Exception e) {
        }
    }

    /**
     * A word matches on offset and content id. The file id is compared with the page's own file
     * id, so a bookmark from another file never matches. Returns null when the page has no text
     * info.
     */
    private WordInfo findWord(int fileId, int offset, int contentId, EpubPage page) {
        WordInfo wordInfo = null;
        PageInfo pageInfo = page.getPageInfo();
        if (null != pageInfo && null != pageInfo.textInfo) {
            TextLineInfo[] textLineInfos = pageInfo.textInfo.lineArr;
            if (textLineInfos.length > 0) {
                for (TextLineInfo textLineInfo : textLineInfos) {
                    WordInfo[] wordInfos = textLineInfo.wordArr;
                    for (WordInfo word : wordInfos) {
                        if (fileId == pageInfo.textInfo.fileId && word.offset == offset && word.contentId == contentId) {
                            wordInfo = word;
                            break;
                        }
                    }
                }
            }
        }
        return wordInfo;
    }

    /**
     * Builds bookmarks for the first and the last word shown on the page.
     */
    private Bookmark[] getParagraphBookmarks(PageInfo pageInfo) {
        // Returns null when there is no text info or the page has no lines. Both bookmarks take
        // the file id of the page's text.
        if (null != pageInfo && null != pageInfo.textInfo) {
            TextLineInfo[] textLineInfos = pageInfo.textInfo.lineArr;
            if (textLineInfos.length > 0) {
                Bookmark[] bookmarks = new Bookmark[2];
                TextLineInfo firstLine = textLineInfos[0];
                TextLineInfo lastLine = textLineInfos[pageInfo.textInfo.lineArr.length - 1];
                WordInfo startWordInfo = firstLine.firstWordInfo();
                WordInfo endWordInfo  = lastLine.lastWordInfo();
                Bookmark startBookmark = new Bookmark();
                startBookmark.contentId = startWordInfo.contentId;
                startBookmark.offset = startWordInfo.offset;
                startBookmark.fileId = pageInfo.textInfo.fileId;
                Bookmark endBookmark = new Bookmark();
                endBookmark.contentId = endWordInfo.contentId;
                endBookmark.offset = endWordInfo.offset;
                endBookmark.fileId = pageInfo.textInfo.fileId;
                bookmarks[0] = startBookmark;
                bookmarks[1] = endBookmark;

                return bookmarks;
            }
        }

        return null;
    }

    /**
     * Re-sends the current bitmap with the given bookmark flag, without consulting bookMarks. This
     * lets the icon change right after a bookmark is toggled.
     */
    public void updatePageState(boolean bookmark) {
        if (null != currentPage) {
            EpubPage epubPage = currentPage.getData();
            if (null != epubPage) {
                pageView.setNextPageBitmap(epubPage.getBitmap(), bookmark);
            }
        }
    }

}
