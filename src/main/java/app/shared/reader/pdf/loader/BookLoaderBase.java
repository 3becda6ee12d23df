package app.shared.reader.pdf.loader;

import com.elnoren.document.Book;

import java.io.File;

import app.bookpage.loader.LoadResult;
import app.pdf.render.ReaderStep;
import app.reader.model.ReaderState;

/**
 * Opens a local book for the reader: reads its meta data and page table into the reader state,
 * and gives the page step that renders it.
 */
public abstract class BookLoaderBase {

    public final ReaderState state;

    public BookLoaderBase(ReaderState state) {
        this.state = state;
    }

    /** The book is set and its file is there. */
    public boolean isReady() {
        Book book = state.getBook();
        return book != null && book.getBookPath() != null && new File(book.getBookPath()).exists();
    }

    public abstract boolean parseMeta();

    public abstract boolean loadPageInfo();

    public abstract ReaderStep createCatalogLoader();

    public abstract LoadResult load();
}
