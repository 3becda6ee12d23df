package app.pdf.render;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;

import app.log.Logger;
import app.bookpage.loader.LoadResult;
import app.bookpage.loader.NativeCore;
import app.bookpage.util.FileSizes;
import app.reader.model.PageState;
import app.reader.model.ReaderState;
import app.reader.model.ScreenMetrics;

/**
 * 解析pdz/pdg页面数据并解码为位图
 */
public class PdzPageLoader extends BaseRenderLoader implements PageLoader {

    public static final String TAG = "f";

    public PdzPageLoader(ReaderState state) {
        super(state);
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public LiveData<LoadResult<PageState>> load(PageState pageState) {
        MediatorLiveData<LoadResult<PageState>> liveData = new MediatorLiveData<>();

        if (isDestroyed()) {
            liveData.setValue(LoadResult.canceled(pageState));
            return liveData;
        }

        // Zoom type 2 is used for tall sizes and 1 otherwise. These reader settings are set inside
        // the task together with the parse, while holding the reader's lock.
        taskRunner.submit(new app.core.reader.book.loader.PageLoader.Callback2<LoadResult<PageState>>() {

            @Override
            public LoadResult<PageState> compute() {
                long startTime = SystemClock.currentThreadTimeMillis();

                byte[] data = null;
                synchronized (NativeCore.getInstance().getPdzReader()) {
                    NativeCore.getInstance().getPdzReader().setZoomType(pageState.getSize().x < pageState.getSize().y ? 2 : 1);
                    NativeCore.getInstance().getPdzReader().setOutputWidth((int)(pageState.getSize().x * ScreenMetrics.getInstance().getDensity()));
                    NativeCore.getInstance().getPdzReader().setOutputHeight((int)(pageState.getSize().y * ScreenMetrics.getInstance().getDensity()));
                    if(state.isOnlineBook()){
                        int[] wh = new int[1];
                        int[] hz = new int[1];
                        data = NativeCore.getInstance().getPdzReader().parsePdg1Buffer(pageState.getText(), pageState.getPageNumber(), pageState.getLineCount(), wh, hz);
                    }else {
                        String bookKey = state.getBook().getBookKey();
                        // If the book's own key yields no data, the same page is parsed again with the
                        // default key. Only a null from both attempts is an error.
                        data = NativeCore.getInstance().getPdzReader().parsePdzBuffer(pageState.getText(), bookKey, pageState.getPageNumber(), pageState.getLineCount(), 0, 0);
                        if(data == null){
                            data = NativeCore.getInstance().getPdzReader().parsePdzBuffer(pageState.getText(), "YOUR_DEFAULT_BOOK_KEY", pageState.getPageNumber(), pageState.getLineCount(), 0, 0);
                        }
                    }
                }

                if (data == null) {
                    return LoadResult.error(pageState);
                }

                long endTime = SystemClock.currentThreadTimeMillis();
                // The labels are off by one argument: "type" prints the page number and "page"
                // prints the line count.
                Logger.debug(TAG, String.format("load onSuccess type:%d page:%d time:%d", pageState.getPageNumber(), pageState.getLineCount(), (endTime - startTime)));

                Bitmap bitmap = null;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                options.inDither = false;
                options.inPurgeable = true;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                // A decode failure gives a null bitmap, and the next line then throws. That
                // reaches onFailure and is reported as an error.
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                Logger.debug(TAG, String.format("load page size:%s w:%d h:%d ", FileSizes.formatSize(data.length), bitmap.getWidth(), bitmap.getHeight()));
                pageState.setBitmap(bitmap);
                setSizeIfNeeded(pageState, bitmap.getWidth(), bitmap.getHeight());
                return LoadResult.success(pageState);
            }

            @Override
            public void onSuccess(LoadResult<PageState> result) {
                liveData.setValue(result);
                onTaskFinished();
            }

            @Override
            public void onError(Throwable e) {
                Logger.error(TAG, e.getMessage());
                liveData.setValue(LoadResult.error(pageState));
                onTaskFinished();
            }
        });

        return liveData;
    }

    /**
     * The page size is adopted only the first time, and only when the decoded width equals the
     * screen width. Otherwise pageState stays unloaded and its size is kept.
     */
    private void setSizeIfNeeded(PageState pageState, int width, int height) {
        if (!pageState.isLoaded() && width == ScreenMetrics.getInstance().getScreenWidth()) {
            pageState.getSize().set(width, height);
            pageState.setLoaded(true);
        }
    }
}
