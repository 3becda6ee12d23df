package reader.model;

import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.support.annotation.NonNull;

import com.elnoren.reader.epub.EpubPage;
import com.elnoren.reader.epub.nativeapi.Bookmark;
import com.elnoren.reader.epub.nativeapi.Catalog;
import com.elnoren.reader.epub.nativeapi.EpubDocument;

import app.network.Resource2;

/**
 * Runs the EPUB reader's book-level engine tasks (open, page list, chapter layout, contents and
 * position look-ups) in the background and counts the running ones.
 */
public class PageTaskCounter extends CounterBase {

    /** A loader counted from its start until it finishes. */
    public abstract class CountedLoader<P, R> extends LiveDataLoader<P, R> {
        @Override
        public void onStart(P params) {
            addItem(this);
            super.onStart(params);
        }

        @Override
        public void onFinished() {
            removeItem(this);
        }
    }

    /** Opens the controller's book in the engine with its display settings. */
    public LiveData<Resource2<Boolean>> openBook(Context context, final ReaderController controller) {
        return new CountedLoader<ReaderController, Boolean>() {
            @NonNull
            @Override
            public Resource2<Boolean> compute(ReaderController params) {
                EpubDocument document = EpubDocument.get();
                document.setDisplaySettings(params.getDisplaySettings());
                String path = params.getBook() == null ? null : params.getBook().getPath();
                if (document.openDocument(path)) {
                    params.setCatalogs(document.getCatalogs());
                    return Resource2.success(true);
                }
                return Resource2.error(null, "open document failed: " + path, false);
            }
        }.load(controller);
    }

    /**
     * Finds the page of the controller's reading position (the book's start when it has none):
     * data[0] is the page list of the book (every chapter a FILE page but the one of the
     * position, which is laid out), data[1] the located position, which becomes the controller's.
     */
    public LiveData<Resource2<Object[]>> loadRecord(Context context, ReaderController controller) {
        return new CountedLoader<ReaderController, Object[]>() {
            @NonNull
            @Override
            public Resource2<Object[]> compute(ReaderController params) {
                EpubDocument document = EpubDocument.get();
                Bookmark position = params.getBookmark();
                if (position == null || position.fileId >= document.getFileCount()) {
                    position = new Bookmark();
                }
                Bookmark mark = document.locateBookmark(position);
                if (mark == null) {
                    return Resource2.error(null, "reading position not found", new Object[]{null, position});
                }
                params.setBookmark(mark);
                PageList pageList = buildPageList(new PageList(), false);
                pageList.setMetadata(document.getMetadata());
                pageList.setPageCount(mark.fileId, document.layoutFile(mark.fileId));
                return Resource2.success(new Object[]{pageList, mark});
            }
        }.load(controller);
    }

    /** The book's chapters laid out (the engine has paginated the book), with its contents. */
    public LiveData<Resource2<PageList>> loadPageList(PageList pages) {
        return new CountedLoader<PageList, PageList>() {
            @NonNull
            @Override
            public Resource2<PageList> compute(PageList params) {
                return Resource2.success(buildPageList(params, true));
            }
        }.load(pages);
    }

    /** One chapter per spine file: laid out, or one FILE page each. */
    private static PageList buildPageList(PageList params, boolean layout) {
        EpubDocument document = EpubDocument.get();
        int count = document.getFileCount();
        params.getChapters().clear();
        for (int i = 0; i < count; i++) {
            ChapterInfo chapter = new ChapterInfo();
            chapter.setIndex(i);
            if (layout) {
                layoutChapter(chapter);
            } else {
                EpubPage page = new EpubPage();
                page.setChapter(chapter);
                page.setType(EpubPage.PageType.FILE);
                chapter.getPages().add(page);
            }
            params.getChapters().add(chapter);
        }
        params.setCount(count);
        params.setCatalogTree(document.getCatalogs());
        return params;
    }

    /** Lays a chapter out: the chapter with one PAGE per laid-out page. */
    public LiveData<Resource2<ChapterInfo>> loadChapter(ChapterInfo chapterInfo) {
        return new CountedLoader<ChapterInfo, ChapterInfo>() {
            @NonNull
            @Override
            public Resource2<ChapterInfo> compute(ChapterInfo params) {
                return Resource2.success(layoutChapter(params));
            }
        }.load(chapterInfo);
    }

    /**
     * Lays the book out again with new settings: data is {old settings, new settings, the chapter
     * of the reading position with its new pages, the reading position with its new page number}.
     */
    public LiveData<Resource2<Object[]>> relayout(Context context, final ReaderController controller,
                                                  final DisplaySettings oldSettings, final DisplaySettings newSettings) {
        return new CountedLoader<ReaderController, Object[]>() {
            @NonNull
            @Override
            public Resource2<Object[]> compute(ReaderController params) {
                EpubDocument document = EpubDocument.get();
                document.setDisplaySettings(newSettings);
                Bookmark position = params.getBookmark();
                ChapterInfo chapter = new ChapterInfo();
                chapter.setIndex(position == null ? 0 : position.fileId);
                layoutChapter(chapter);
                Bookmark located = document.locateBookmark(position);
                return Resource2.success(new Object[]{oldSettings, newSettings, chapter,
                        located != null ? located : position});
            }
        }.load(controller);
    }

    /** Fills the chapter with one PAGE per page the engine lays it out in. */
    private static ChapterInfo layoutChapter(ChapterInfo chapter) {
        int pageCount = EpubDocument.get().layoutFile(chapter.getIndex());
        chapter.getPages().clear();
        for (int i = 1; i <= pageCount; i++) {
            EpubPage page = new EpubPage();
            page.setChapter(chapter);
            page.setType(EpubPage.PageType.PAGE);
            page.setPageNumber(i);
            chapter.getPages().add(page);
        }
        return chapter;
    }

    /** Locates a contents entry: data[0] is the entry, data[1] its position (null when not found). */
    public LiveData<Resource2<Object[]>> loadCatalog(Catalog catalog) {
        return new CountedLoader<Catalog, Object[]>() {
            @NonNull
            @Override
            public Resource2<Object[]> compute(Catalog params) {
                Bookmark mark = EpubDocument.get().locateCatalog(params);
                if (mark == null) {
                    return Resource2.error(null, "catalog not found", new Object[]{params, null});
                }
                return Resource2.success(new Object[]{params, mark});
            }
        }.load(catalog);
    }

    /** Locates a bookmark: data[0] is the bookmark with its page number. */
    public LiveData<Resource2<Object[]>> loadBookmark(Bookmark bookmark) {
        return new CountedLoader<Bookmark, Object[]>() {
            @NonNull
            @Override
            public Resource2<Object[]> compute(Bookmark params) {
                Bookmark mark = EpubDocument.get().locateBookmark(params);
                if (mark == null) {
                    return Resource2.error(null, "bookmark not found", new Object[]{params});
                }
                return Resource2.success(new Object[]{mark});
            }
        }.load(bookmark);
    }
}
