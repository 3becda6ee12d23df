package app.pdf.render;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;

import com.artifex.mupdf.MuPDFCore;

import app.core.reader.book.loader.BasePageLoader;
import app.bookpage.loader.LoadResult;
import app.bookpage.loader.NativeCore;
import app.reader.model.PageState;
import app.reader.model.ReaderState;
import app.reader.model.ScreenMetrics;

import java.io.ByteArrayOutputStream;

/**
 * 渲染pdf
 */
public class PdfRenderLoader extends BaseRenderLoader implements PageLoader {

    public static final String TAG = "e";


    public PdfRenderLoader(ReaderState state) {
        super(state);
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public LiveData<LoadResult<PageState>> load(PageState pageState) {
        MutableLiveData<LoadResult<PageState>> liveData = new MutableLiveData<>();

        if (isDestroyed()) {
            liveData.setValue(LoadResult.canceled(pageState));
            return liveData;
        }

        taskRunner.submit(new app.core.reader.book.loader.PageLoader.Callback2<LoadResult<PageState>>() {

            @Override
            public LoadResult<PageState> compute() {
                // A core that cannot be obtained for the book path ends the task as an error
                // before any output size is set.
                MuPDFCore core = NativeCore.getInstance().getMuPdfCore(state.getBook().getBookPath());
                if(core == null){
                    return LoadResult.error(pageState);
                }

                // Output size is in pixels: the page size times screen density. These are static
                // setters, so every loader that uses MuPDFCore shares the values.
                MuPDFCore.setOutputWidth(pageState.getSize().x * ScreenMetrics.getInstance().getDensity());
                MuPDFCore.setOutputHeight(pageState.getSize().y * ScreenMetrics.getInstance().getDensity());

                // The line count holds the 1-based page number here, so MuPDF is asked for index
                // pageNumber - 1.
                int pageNumber = pageState.getLineCount();

                PointF point = core.getPageSize(pageNumber - 1);
                // scalePage runs only on first load. It rewrites pageState's size to the fitted
                // page size, so later renders start from that size.
                if (!pageState.isLoaded()) {
                    scalePage(pageState, point);
                    pageState.setLoaded(true);
                }
                float scale = 1.0f;
                // When wider than tall, the page fills the width and may run past the height.
                // Otherwise it fits inside both. Example: output 1080x1920 and a page of 600x800
                // give min(1.8, 2.4) = 1.8, so 1080x1440.
                if (MuPDFCore.getOutputWidth() > MuPDFCore.getOutputHeight()) {// 横屏
                    scale = MuPDFCore.getOutputWidth() / point.x;
                } else {// 竖屏
                    scale = Math.min(MuPDFCore.getOutputWidth() / point.x, MuPDFCore.getOutputHeight() / point.y);
                }

                Point newSize = new Point((int)(point.x * scale), (int)(point.y * scale));

                int bitmapWidth = newSize.x;
                int bitmapHeight = newSize.y;
                boolean viewStatus = true;
                // A zero size, from a tiny page or a zero output size, skips drawing and is
                // reported as an error.
                if(bitmapWidth > 0 && bitmapHeight > 0){
                    System.gc();
                    Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,Bitmap.Config.ARGB_8888);
                    core.drawPage(pageState.getLineCount() - 1, bitmap, bitmapWidth, bitmapHeight, 0, 0, bitmapWidth, bitmapHeight);
                    // The ARGB bitmap goes through a lossless PNG round trip. toPngBytes recycles
                    // it, so the check below only guards against a second recycle.
                    byte[] pngBytes = toPngBytes(bitmap);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }

                    if(pngBytes == null || pngBytes.length <= 0){
                        viewStatus = false;
                    } else {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = false;
                        options.inDither = false;
                        options.inPurgeable = true;
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        // The decoded copy is what the page keeps. A failed decode can still set a
                        // null bitmap while the result is success.
                        bitmap = BitmapFactory.decodeByteArray(pngBytes, 0, pngBytes.length, options);

                        pageState.setBitmap(bitmap);
                    }
                }else {
                    viewStatus = false;
                }

                if(!viewStatus){
                    return LoadResult.error(pageState);
                }

                return LoadResult.success(pageState);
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

        return liveData;
    }

    /**
     * Fits the page inside pageState's size in view units, using the same rule as render, and
     * writes the result back into that size.
     */
    private void scalePage(PageState pageState, PointF point) {
        int screenWidth = pageState.getSize().x;//宽
        int screenHeight = pageState.getSize().y;//高
        float scale;
        if (screenWidth > screenHeight) {// 横屏
            scale = screenWidth / point.x;
        } else {// 竖屏
            scale = Math.min(screenWidth / point.x, screenHeight / point.y);
        }
        Point newSize = new Point((int)(point.x * scale), (int)(point.y * scale));
        if (!pageState.isLoaded()) {
            pageState.getSize().set(newSize.x, newSize.y);
        }
    }

    /**
     * Returns null for a missing or recycled bitmap, and also when compression throws. Always
     * recycles the source once it is compressed.
     */
    private byte[] toPngBytes(Bitmap bitmap){
        byte[] bytes = null;
        ByteArrayOutputStream baos = null;
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        try {
            System.gc();
            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            bitmap.recycle();
            bytes = baos.toByteArray();
            baos.close();
            System.gc();
            return bytes;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return bytes;
    }

    private Bitmap decodeRgb565(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            System.gc();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPurgeable = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Throwable t) {
        }
        return null;
    }
}
