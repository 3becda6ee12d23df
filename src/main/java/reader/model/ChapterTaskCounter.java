/*
 * Builds one LiveDataLoader per page that renders the page with the shared EpubDocument and stores
 * the bitmap and layout info on that same page object. While it runs, the loader is registered
 * with CounterBase, so the number of pending renders can be tracked.
 */
package reader.model;

import android.arch.lifecycle.LiveData;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.elnoren.reader.epub.EpubPage;
import com.elnoren.reader.epub.nativeapi.EpubDocument;

import app.network.Resource2;

/**
 * Renders pages of the EPUB reader in the background (layout info and bitmap) and counts the
 * running renderings.
 */
public class ChapterTaskCounter extends CounterBase {

    public LiveData<Resource2<EpubPage>> loadPage(final ReaderController controller, EpubPage page) {
        return new LiveDataLoader<EpubPage, EpubPage>() {
            @Override
            public void onStart(EpubPage params) {
                // Registered before the base start so the count includes it at once; onFinished
                // removes it again.
                addItem(this);
                super.onStart(params);
            }

            @Override
            public void onFinished() {
                removeItem(this);
            }

            @NonNull
            @Override
            public Resource2<EpubPage> compute(EpubPage params) {
                EpubDocument document = EpubDocument.get();
                // Settings are applied on every render because the document is shared, so a page
                // uses the controller's settings at the time it renders.
                document.setDisplaySettings(controller.getDisplaySettings());
                int fileId = params.getChapter().getIndex();
                Bitmap bitmap = document.renderPage(fileId, params.getPageNumber());
                // On a failed render the page goes back in the error unchanged, without page info.
                if (bitmap == null) {
                    return Resource2.error(null, "render page failed", params);
                }
                params.setPageInfo(document.loadPageInfo(fileId, params.getPageNumber()));
                params.setBitmap(bitmap);
                return Resource2.success(params);
            }
        }.load(page);
    }
}
