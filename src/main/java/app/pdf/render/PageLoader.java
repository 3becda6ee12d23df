package app.pdf.render;

import android.arch.lifecycle.LiveData;

import app.bookpage.loader.LoadResult;
import app.reader.model.PageState;

/**
 * A page renderer of one book format (pdz, pdg file, pdf); it is the book's page step.
 */
public interface PageLoader extends ReaderStep {

    LiveData<LoadResult<PageState>> load(PageState pageState);

    @Override
    default LiveData<LoadResult<PageState>> loadPage(PageState pageState) {
        return load(pageState);
    }
}
