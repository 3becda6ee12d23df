package app.core.reader.engine.loader.render;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.artifex.mupdf.MuPDFCore;
import com.elnoren.document.Book;

import java.util.List;

import app.bookpage.loader.LoadResult;
import app.bookpage.loader.NativeCore;
import app.core.reader.book.loader.PageLoader;
import app.pdf.render.PdfRenderLoader;
import app.pdf.render.PdzPageLoader;
import app.pdf.render.ReaderStep;
import app.reader.auth.CertBookLoader;
import app.reader.model.ContentItem;
import app.reader.model.PageState;
import app.reader.model.ReaderState;
import app.reader.model.ScreenMetrics;

/**
 * Opens the book of the reader and fills the shared page list: a pdf file (book type 2) is
 * counted by MuPDF and drawn by PdfRenderLoader; an online book is read page by page from its
 * pdg data; any other local book goes through its certificate and page table (CertBookLoader),
 * whose page step renders it. Each page is (page type, 1-based number in that type).
 */
public class StepManager {

    public static final int TYPE_TEXT = 6;

    public ReaderState state;
    public List<LoadResult<PageState>> pages;
    public ReaderStep step;
    public final PageLoader executor = new PageLoader();

    public StepManager(ReaderState state) {
        this.state = state;
    }

    public StepManager init(List<LoadResult<PageState>> pages) {
        this.pages = pages;
        return this;
    }

    /** Makes state the book the steps read (e.g. after the reader updated it). */
    public void bindSource(ReaderState state) {
        this.state = state;
    }

    public ReaderStep currentStep() {
        return step;
    }

    public int getCount() {
        return pages == null ? 0 : pages.size();
    }

    /**
     * Opens the book in the background; reset drops the pages and the step of an earlier open.
     * The result holds the reader state's current page on success.
     */
    public LiveData<LoadResult<PageState>> load(final boolean reset) {
        final MutableLiveData<LoadResult<PageState>> result = new MutableLiveData<>();
        if (reset || step == null) {
            if (step != null) {
                step.destroy();
                step = null;
            }
        }
        executor.submit(new PageLoader.Callback2<LoadResult<PageState>>() {
            @Override
            public LoadResult<PageState> compute() throws Exception {
                return open(reset);
            }

            @Override
            public void onSuccess(LoadResult<PageState> loaded) {
                if (loaded.isSuccess()) {
                    pages.clear();
                    pages.addAll(opened);
                }
                result.setValue(loaded);
            }

            @Override
            public void onError(Throwable error) {
                result.setValue(LoadResult.<PageState>error(error.getMessage()));
            }
        });
        return result;
    }

    private List<LoadResult<PageState>> opened;

    private LoadResult<PageState> open(boolean reset) {
        if (!reset && step != null && pages != null && !pages.isEmpty()) {
            opened = new java.util.ArrayList<>(pages);
            return LoadResult.success(state.getPageState());
        }
        List<LoadResult<PageState>> list = new java.util.ArrayList<>();
        Book book = state.getBook();
        if (state.isOnlineBook()) {
            List<ContentItem> items = state.getItems();
            if (items == null || items.isEmpty()) {
                return LoadResult.error("");
            }
            addPages(list, items, null);
            step = new PdzPageLoader(state);
        } else if (book != null && book.getBookType() == 2) {
            MuPDFCore core = NativeCore.getInstance().getMuPdfCore(book.getBookPath());
            if (core == null || core.countPages() <= 0) {
                return LoadResult.error("");
            }
            int count = core.countPages();
            for (int i = 1; i <= count; i++) {
                list.add(LoadResult.of(newPage(TYPE_TEXT, i, book.getBookPath())));
            }
            state.setLineCount(count);
            step = new PdfRenderLoader(state);
        } else {
            CertBookLoader loader = new CertBookLoader(state);
            LoadResult opening = loader.load();
            if (!opening.isSuccess()) {
                return opening.getStatus() == LoadResult.STATUS_CERT_FAILED
                        ? LoadResult.<PageState>certFailed(null) : LoadResult.<PageState>error(opening.getMessage());
            }
            addPages(list, state.getItems(), book != null ? book.getBookPath() : null);
            step = loader.createCatalogLoader();
        }
        if (list.isEmpty()) {
            return LoadResult.error("");
        }
        state.setPageCount(list.size());
        opened = list;
        if (state.getPageState() == null) {
            state.setPageState(list.get(0).getData());
        }
        return LoadResult.success(state.getPageState());
    }

    /** One page per number for each page type of the table (index = pages of that type). */
    private void addPages(List<LoadResult<PageState>> list, List<ContentItem> items, String path) {
        for (ContentItem item : items) {
            for (int i = 1; i <= item.getIndex(); i++) {
                list.add(LoadResult.of(newPage(item.getStartOffset(), i, path)));
            }
        }
    }

    private PageState newPage(int type, int number, String path) {
        PageState page = new PageState();
        page.setPageNumber(type);
        page.setLineCount(number);
        page.setText(path);
        page.getSize().set(ScreenMetrics.getInstance().getEffectiveWidth(), ScreenMetrics.getInstance().getEffectiveHeight());
        return page;
    }
}
