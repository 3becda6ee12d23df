package base.lib.reader.util;

import android.text.TextUtils;

import com.elnoren.reader.CReader;
import com.elnoren.reader.epub.EpubPage;
import com.elnoren.reader.epub.EpubViewModel;

/**
 * State checks of the EPUB reader screen.
 */
public final class ReaderChecks {

    private ReaderChecks() {
    }

    /** The view model holds a book. */
    public static boolean isReaderValid(EpubViewModel viewModel) {
        return viewModel != null && viewModel.getReaderState() != null
                && viewModel.getReaderState().getBook() != null;
    }

    /** The book is open in the engine. */
    public static boolean isReaderReady(EpubViewModel viewModel) {
        return isReaderValid(viewModel) && viewModel.getReaderState().isOpened();
    }

    /** A page without its layout (no position known) can carry no bookmark. */
    public static boolean isPageEmpty(EpubPage page) {
        return page == null || page.getPageInfo() == null || page.getPageInfo().bookmark == null;
    }

    /** Marks are synced with the server only for a signed-in user. */
    public static boolean isMarkSyncEnabled() {
        return CReader.get().getCallback() != null && !TextUtils.isEmpty(CReader.get().getCallback().getUserId());
    }

    /** The reading position is synced with the server only for a signed-in user. */
    public static boolean isReadingSyncEnabled() {
        return isMarkSyncEnabled();
    }
}
