/*
 * Supplies a book's catalog as LiveData of a LoadResult holding BookInfoGroups or an error. A
 * cached, non-empty catalog file in the state's directory is parsed directly. For a Book of type
 * 2, the catalog XML is generated from the document through MuPDFCore, and in all other cases the
 * file is downloaded first. Every route ends with CatalogParser reading that file under the
 * state's absolute path.
 */
package app.reader.catalog;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;

import com.artifex.mupdf.MuPDFCore;
import com.elnoren.document.Book;
import com.elnoren.util.Security;

import app.cookie2.ClientFactory;
import app.cookie2.HttpConfig;
import app.cookie2.RequestSigner;
import app.core.AppConfig;
import app.reader.model.BookInfoGroups;
import app.reader.model.ReaderState;

import app.core.reader.book.loader.BasePageLoader;
import app.bookpage.loader.LoadResult;
import app.bookpage.loader.NativeCore;
import app.core.reader.book.loader.PageLoader;

import java.io.File;

import okhttp3.Request;

public class CatalogLoader extends BasePageLoader {

    public CatalogLoader(ReaderState state) {
        super(state);
    }

    /**
     * DownloadCallback posts onSuccess and onError to the main looper, which
     * MediatorLiveData.addSource and setValue require. After the file is saved, the parse result
     * from loadCatalogFromFile is forwarded into the returned mediator with postValue.
     */
    private LiveData<LoadResult<?>> downloadCatalog(File catalogDir, String fileName) {
        MediatorLiveData<LoadResult<?>> result = new MediatorLiveData<>();
        String url = buildCatalogUrl(state.getSsId());
        ClientFactory.create().setInterceptors(
                new AppConfig().createService()).buildClient()
                .newCall(new Request.Builder()
                        .addHeader("", RequestSigner.getHeaderValueA())
                        .addHeader("", RequestSigner.getHeaderValueB())
                        .url(url).build())
                .enqueue(new DownloadCallback(catalogDir.getAbsolutePath(),
                fileName) {

            @Override
            public void onProgress(int progress) {
                // ignore
            }

            @Override
            public void onSuccess(File file) {
                result.addSource(loadCatalogFromFile(), result::postValue);
            }

            @Override
            public void onError(Exception e) {
                result.setValue(LoadResult.error(e.getMessage()));
            }
        });
        return result;
    }

    /**
     * Builds the URL from Security-encoded pieces of the id (characters 0-2, 3-5 and 6-7) plus an
     * auth code over the full id. An id shorter than 8 characters throws
     * StringIndexOutOfBoundsException, which getCatalog catches.
     */
    private String buildCatalogUrl(String ssId) {
        Security security = new Security();
        return "" +
                security.EncodeSSId(ssId.substring(0, 3) + "" +
                        ssId.substring(3, 6) + "" +
                        ssId.substring(6, 8)) + "" +
                security.MakeAuthCodeV1(ssId + "");
    }

    /**
     * Parses on the executor. A null from CatalogParser (missing file or parse failure) becomes an
     * error result, and an exception thrown from compute is reported with its message.
     */
    private LiveData<LoadResult<?>> loadCatalogFromFile() {
        MutableLiveData<LoadResult<?>> result = new MutableLiveData<>();
        executor.execute(new PageLoader.Callback2<LoadResult<?>>() {
            @Override
            public LoadResult<?> compute() throws Exception {
                CatalogParser parser = new CatalogParser(state);
                BookInfoGroups groups = parser.loadCatalog();
                if (groups == null) {
                    return LoadResult.error("");
                }
                return LoadResult.success(groups);
            }

            @Override
            public void onSuccess(LoadResult<?> r) {
                result.setValue(r);
            }

            @Override
            public void onError(Throwable e) {
                result.setValue(LoadResult.error(e.getMessage()));
            }
        });
        return result;
    }

    /**
     * Opens the document through NativeCore and asks creatCatxml to write the catalog to the path
     * CatalogParser reads. A null core or a false return gives an error before addCatxml and
     * parsing run.
     */
    private LiveData<LoadResult<?>> buildCatalogFromBook() {
        MutableLiveData<LoadResult<?>> result = new MutableLiveData<>();
        executor.execute(new PageLoader.Callback2<LoadResult<?>>() {
            @Override
            public LoadResult<?> compute() throws Exception {
                Book book = state.getBook();
                MuPDFCore core = NativeCore.getInstance().openDocument(book.getBookPath());
                String path = state
                        .getAbsolutePath()
                        + File.separator
                        + book.getSsId()
                        + "";
                if (core == null || !core.creatCatxml(path)) {
                    return LoadResult.error("");
                }
                core.addCatxml(path);
                CatalogParser parser = new CatalogParser(state);
                BookInfoGroups groups = parser.loadCatalog();
                if (groups == null) {
                    return LoadResult.error("");
                }
                return LoadResult.success(groups);
            }

            @Override
            public void onSuccess(LoadResult<?> r) {
                result.setValue(r);
            }

            @Override
            public void onError(Throwable e) {
                result.setValue(LoadResult.error(e.getMessage()));
            }
        });
        return result;
    }

    /**
     * Creating the directory first gives the cached-file check and any later write a parent. A
     * zero-length cached file counts as missing, so it leads to a rebuild or download instead of a
     * parse.
     */
    public LiveData<LoadResult<?>> getCatalog() {
        File catalogDir = new File(state.getAbsolutePath());
        if (!catalogDir.exists()) {
            catalogDir.mkdirs();
        }
        String fileName = state.getSsId() + "";
        File catalogFile = new File(catalogDir, fileName);

        LiveData<LoadResult<?>> result;
        try {
            if (catalogFile.exists() && catalogFile.length() > 0) {
                result = loadCatalogFromFile();
            } else {
                Book book = state.getBook();
                // A null Book falls through to the download route.
                if (book != null && book.getBookType() == 2) {
                    result = buildCatalogFromBook();
                } else {
                    result = downloadCatalog(catalogDir, fileName);
                }
            }
            return result;
        } catch (Exception e) {
            // A synchronous failure while choosing or starting a route returns a LiveData that
            // never receives a value, so observers get neither a result nor an error.
            return new MutableLiveData<>();
        }
    }
}
