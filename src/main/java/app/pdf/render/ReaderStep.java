package app.pdf.render;

import android.arch.lifecycle.LiveData;

import app.bookpage.loader.LoadResult;
import app.reader.model.PageState;

/**
 * The page step of an open book: renders one page into its bitmap; destroy ends it when the
 * book closes or another step takes over.
 */
public interface ReaderStep {

    LiveData<LoadResult<PageState>> loadPage(PageState pageState);

    void destroy();
}
