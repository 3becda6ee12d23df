package app.pdf.render;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;

import com.artifex.mupdf.MuPDFCore;

import app.bookpage.loader.LoadResult;
import app.bookpage.loader.NativeCore;
import app.reader.model.BitmapData2;
import app.reader.model.PageState;
import app.reader.model.ReaderState;
import app.reader.model.ScreenMetrics;

import java.io.File;

/**
 * 从缓存目录中的pdf文件渲染页面
 */
public class PdfFileLoader extends BaseRenderLoader implements PageLoader {

    public static final String TAG = "g";

    /**
     * All background loads run under this lock, because StartPdf and the shared MuPDF output size
     * would otherwise interleave.
     */
    public final Object lock = new Object();

    public PdfFileLoader(ReaderState state) {
        super(state);
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public LiveData<LoadResult<PageState>> load(PageState pageState) {
        MutableLiveData<LoadResult<PageState>> liveData = new MutableLiveData<>();

        if(pageState != null && !isDestroyed()){
            taskRunner.submit(new app.core.reader.book.loader.PageLoader.Callback2<LoadResult<PageState>>() {
                @Override
                public LoadResult<PageState> compute() throws Exception {
                    synchronized (lock){
                        boolean viewStatus = true;

                        int[] wh = new int[1];
                        int[] hz = new int[1];
                        // Page mode 1 passes the reader's own width and height arrays. Other modes
                        // pass throwaway one-element arrays.
                        if (state.getPageMode() == 1) {
                            NativeCore.getInstance().getPdgReader().StartPdf(pageState.getText(), "", "", state.getWidths(), state.getHeights(), state.getCacheDir());
                        } else {
                            NativeCore.getInstance().getPdgReader().StartPdf(pageState.getText(), "", "", wh, hz, state.getCacheDir());
                        }

                        BitmapData2 srcData = renderPage(pageState, state);

                        Bitmap bitmap = null;
                        if(srcData != null){
                            bitmap = srcData.getBitmap();
                        }

                        if(bitmap != null){
                            pageState.setBitmap(bitmap);
                        }else{
                            viewStatus = false;
                        }

                        if(!viewStatus){
                            return LoadResult.error(pageState);
                        }

                        return LoadResult.success(pageState);
                    }
                }

                @Override
                public void onSuccess(LoadResult<PageState> result) {
                    liveData.setValue(result);
                    onTaskFinished();
                }

                @Override
                public void onError(Throwable e) {
                    liveData.setValue(LoadResult.error(pageState));
                    onTaskFinished();
                }
            });
        }else {
            liveData.setValue(LoadResult.canceled(pageState));
        }

        return liveData;
    }

    /**
     * Returns null for a non-positive page or line number, or when opening or drawing fails,
     * including out of memory. It can also return data without a bitmap when the computed size is
     * zero.
     */
    private BitmapData2 renderPage(PageState pageState, ReaderState readerState) {
        Point newSize;
        MuPDFCore core = null;
        if (pageState.lineCount <= 0 || pageState.pageNumber <= 0)
            return null;
        BitmapData2 data = new BitmapData2();
        int numberInFile = NativeCore.getInstance().getPdgReader()
                .getNumberInFile(pageState.pageNumber, pageState.lineCount);
        String fileName = NativeCore.getInstance().getPdgReader()
                .getInFileName(pageState.pageNumber, pageState.lineCount);
        // getNumberInFile is 1-based within the chunk file, so MuPDF gets that value minus one.
        int pageIndex = numberInFile - 1;
        try {
            String cachePath = readerState.getCacheDir() + "/" + fileName;
            String pdfPath = cachePath + ".pdf";
            File pdfFile = new File(pdfPath);
            if (!pdfFile.exists()) {
                NativeCore.getInstance().getPdgReader().preparePage(pageState.pageNumber, pageState.lineCount);
            }
            // A second attempt uses the default key. Afterwards the default key is kept if it
            // produced the file; otherwise the book key is restored.
            if (!pdfFile.exists()) {
                NativeCore.getInstance().getPdgReader().SetBookAuth("YOUR_DEFAULT_BOOK_KEY");
                NativeCore.getInstance().getPdgReader()
                        .preparePage(pageState.pageNumber, pageState.lineCount);
                if (pdfFile.exists()) {
                    NativeCore.getInstance().getPdgReader().SetBookAuth("YOUR_DEFAULT_BOOK_KEY");
                } else {
                    NativeCore.getInstance().getPdgReader().SetBookAuth(readerState.getBook().getBookKey());
                }
            }
            // Each call opens its own core. The finally block always destroys it, so only the
            // drawn bitmap outlives this method.
            core = new MuPDFCore(pdfPath);
            MuPDFCore.setOutputWidth(pageState.getSize().x * ScreenMetrics.getInstance().getDensity());
            MuPDFCore.setOutputHeight(pageState.getSize().y * ScreenMetrics.getInstance().getDensity());
            core.countPages();
            int screenWidth = ScreenMetrics.getInstance().getScreenWidth();
            int screenHeight = ScreenMetrics.getInstance().getScreenHeight();
            data.maxSize = new PointF(screenWidth * 2f, screenHeight * 2f);
            PointF pdfSize = core.getPageSize(pageIndex);
            if (!pageState.isLoaded()) {
                scalePage(pageState, pdfSize);
                pageState.setLoaded(true);
            }
            float scale = 1.0f;
            int maxWidth = (int)MuPDFCore.getOutputWidth();
            int maxHeight = (int)MuPDFCore.getOutputHeight();
            // This branch uses the screen orientation, not the output size. Example: a 1080x1920
            // screen and a 600x800 page with output 2160x3840 give min(3.6, 4.8) = 3.6, so
            // 2160x2880.
            if (screenWidth > screenHeight) {
                scale = maxWidth / pdfSize.x;
            } else {
                scale = Math.min(maxWidth / pdfSize.x, maxHeight / pdfSize.y);
            }
            newSize = new Point((int)(pdfSize.x * scale), (int)(pdfSize.y * scale));
            int bitmapWidth = newSize.x;
            int bitmapHeight = newSize.y;
            if(bitmapWidth > 0 && bitmapHeight > 0){
                Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
                        Bitmap.Config.ARGB_8888);
                core.drawPage(pageIndex, bitmap, bitmapWidth, bitmapHeight, 0,
                        0, bitmapWidth, bitmapHeight);
                data.setBitmap(bitmap);
            }

        } catch (OutOfMemoryError | Exception be) {
            be.printStackTrace();
            data = null;
        } finally {
            if (core != null) {
                core.onDestroy();
            }
        }
        return data;
    }

    /**
     * Same fit rule as PdfRenderLoader: the page size is written into pageState only while it is
     * still unloaded.
     */
    private void scalePage(PageState pageState, PointF pageSize) {
        int screenWidth = pageState.getSize().x;//宽
        int screenHeight = pageState.getSize().y;//高
        float scale;
        if (screenWidth > screenHeight) {// 横屏
            scale = screenWidth / pageSize.x;
        } else {// 竖屏
            scale = Math.min(screenWidth / pageSize.x, screenHeight / pageSize.y);
        }
        Point newSize = new Point((int)(pageSize.x * scale), (int)(pageSize.y * scale));
        if (!pageState.isLoaded()) {
            pageState.getSize().set(newSize.x, newSize.y);
        }
    }
}
