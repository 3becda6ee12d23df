/*
 * Binds a list of page load results to RecyclerView rows, each showing a page image with a note
 * layer drawn over it. A full bind branches on the load status: status 0 asks the listener to
 * reload and bind, status 2 shows the bitmap and restores saved notes, and any other status hides
 * the spinner and sizes the note layer. String payloads drive partial refreshes of scale, notes,
 * deletion and edit cancel. A per-page dirty flag is set after notes are restored and cleared by
 * the error listener, so payload refreshes do not redraw the same notes twice. The listener must
 * be set before any bind.
 */
package app.bookpage;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.reader.R;
import com.elnoren.reader.pdz.widget.PageScaleImageView;
import com.davemorrissey.labs.subscaleview.BookSubsamplingScaleImageView;

import app.log.Logger;
import app.bookpage.loader.LoadResult;
import app.reader.lib.pdz.note.config.NoteConfig;
import notes.shape.BaseNoteShape;
import app.reader.model.PageState;
import app.reader.model.ScreenMetrics;

import java.util.List;

public class BookPageAdapter extends RecyclerView.Adapter<PageViewHolder> {

    public static final String TAG = "b";
    public Context context;
    public List<LoadResult<PageState>> items;
    /**
     * Passed to the image and note wrapper on each bind and used to choose the P or L note tag;
     * defaults to the portrait request constant.
     */
    public int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    /**
     * Payload keys for partial binds; only the first payload of a bind is read, and it has an
     * effect only if it is one of these strings.
     */
    public static final String REFRESH_PAGE_SCALE = "refresh_page_scale";
    public static final String REFRESH_NOTE = "refresh_note";
    public static final String DELETE_NOTES = "delete_notes";
    public static final String CANCEL_NOTE_EDIT = "cancel_note_edit";

    public PageListener listener;
    /**
     * Becomes true after the first bitmap is bound, so the ScreenMetrics override size comes from
     * that first bitmap and later pages never change it.
     */
    public boolean scaleInitialized = false;

    public BookPageAdapter(Context context, List<LoadResult<PageState>> items) {
        this.context = context;
        this.items = items;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(PageListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public PageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PageViewHolder(LayoutInflater.from(context).inflate(R.layout.lib_reader_pdz_item_book_page, parent, false));
    }

    /**
     * Handed to the note view on every full bind; a new value from setNoteConfig reaches only rows
     * bound afterwards.
     */
    public NoteConfig noteConfig;

    @Override
    public void onBindViewHolder(@NonNull final PageViewHolder holder, final int position) {
        // Position must be inside items; the list is the caller's own reference, so its changes
        // show up here.
        final LoadResult<PageState> loadResult = items.get(position);
        final PageState pageState = loadResult.getData();
        holder.setListener(listener);
        holder.pageImage.setRotateOrientation(orientation);
        holder.pageImage.setOnHandleErrorListener(new PageErrorListener(holder));
        holder.noteWrapper.setRotateOrientation(orientation);
        holder.noteView.setConfig(noteConfig);
        holder.noteView.setImgInitSize(pageState.getSize());
        // Density serves both as the note scale and as the factor that maps source points to view
        // pixels in the translations below.
        final float scale = ScreenMetrics.getInstance().getDensity();
        int result = loadResult.getStatus();
        Object noteTag = holder.noteView.getTag();
        // Tag records the page and orientation the note view last showed, for example "P3" for
        // page 3 when orientation equals the portrait constant; the view is reset when it is new,
        // is reused for another page or orientation, or the page is not at status 2, so a recycled
        // row never keeps another page's strokes.
        String noteTagNew = orientation == Configuration.ORIENTATION_PORTRAIT ? "P" + position : "L" + position;
        if (noteTag == null || !noteTagNew.equals((String) noteTag) || result != 2) {
            holder.noteView.reset();
        }
        holder.noteView.setTag(noteTagNew);
        // Every bind starts from the spinner and a blank page; the branches below hide the spinner
        // once the outcome is known.
        holder.loadingView.setVisibility(View.VISIBLE);
        holder.pageImage.showBlankPage(scale, position);
        if (result == 0) { //首次加载
            holder.noteView.setNoteScale(scale);
            holder.noteWrapper.setNoteSize(holder.pageImage.getWidth(), holder.pageImage.getHeight());

            // The spinner stays visible while the listener is asked to load the page and then to
            // bind it.
            listener.onPageReload(loadResult, position);
            listener.onPageBind(loadResult, position);
        } else if (result == 1) { //加载失败
            holder.loadingView.setVisibility(View.GONE);
            holder.noteView.setNoteScale(scale);
            holder.noteWrapper.setNoteSize(holder.pageImage.getWidth(), holder.pageImage.getHeight());
        } else if (result == 2) { //加载成功
            if (!pageState.hasBitmap()) { //没有位图，则清除笔记，重新加载
                holder.noteView.reset();
                holder.noteView.setNoteScale(scale);
                holder.noteWrapper.setNoteSize(holder.pageImage.getWidth(), holder.pageImage.getHeight());
                // Without a bitmap, a successful result is handled like a first load, except
                // onPageBind is called only when the page has no saved note lines.
                listener.onPageReload(loadResult, position);
                if (loadResult.getData().lines == null) {
                    listener.onPageBind(loadResult, position);
                }
            } else {
                final Bitmap bitmap = pageState.getBitmap();
                if (!scaleInitialized) {
                    ScreenMetrics.getInstance().setOverrideHeight(bitmap.getHeight());
                    ScreenMetrics.getInstance().setOverrideWidth(bitmap.getWidth());
                    scaleInitialized = true;
                }
                // Deferred to the view's message queue, so showPage and the width and height reads
                // run after this bind returns rather than against the view's current sizes.
                holder.pageImage.post(new Runnable() {
                    @Override
                    public void run() {
                        holder.pageImage.showPage(pageState, position);
                        holder.loadingView.setVisibility(View.GONE);
                        holder.noteView.setNoteScale(scale);
                        holder.noteWrapper.setNoteSize(holder.pageImage.getWidth(), holder.pageImage.getHeight());
                        PointF pageCenter = holder.pageImage.toSourcePoint(holder.pageImage.getCenter());
                        if (pageCenter != null) {
                            // Shifts the note layer so the source point at the view centre lands
                            // at mid-view, e.g. width 1080, centre x 500, scale 2 gives 540 - 1000
                            // = -460.
                            holder.noteView.setTranslation(1f * holder.pageImage.getWidth() / 2f - pageCenter.x * scale, 1f * holder.pageImage.getHeight() / 2f - pageCenter.y * scale);
                        }
                        List<BaseNoteShape> notes = pageState.lines;
                        if (notes != null) {
                            // Restores notes regardless of the dirty flag, unlike the payload
                            // paths, then marks the page so later REFRESH payloads skip it.
                            holder.noteView.restoreNotes(position, notes);
                            //标记笔记已恢复
                            pageState.setDirty(true);
                        }
                    }
                });
            }

        } else {
            String bindMsg = "onBitmapError1:" + items.get(position).getData().getLineCount();
            // Any other status ends loading without a page image, leaving only a sized note layer.
            holder.loadingView.setVisibility(View.GONE);
            holder.noteView.setNoteScale(scale);
            holder.noteWrapper.setNoteSize(holder.pageImage.getWidth(), holder.pageImage.getHeight());
        }
    }


    @Override
    public void onBindViewHolder(@NonNull final PageViewHolder holder, final int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind; otherwise only the first payload counts, and
        // a payload that is not a String, or an unknown key, does nothing.
        if (payloads.isEmpty()) {
            Logger.debug(TAG, "onBindViewHolder:" + position);
            onBindViewHolder(holder, position);
        } else {
            Logger.debug(TAG, "onBindViewHolder_payloads:" + position);
            Object payload = payloads.get(0);
            if (payload instanceof String) {
                String keyWord = (String) payload;
                if (REFRESH_PAGE_SCALE.equals(keyWord)) {
                    // Redraws the page and recentres the notes without resetting them; notes are
                    // restored only if the page is not yet marked dirty.
                    final PageState state = items.get(position).getData();
                    holder.pageImage.showPage(state, position);
                    final float scale = ScreenMetrics.getInstance().getDensity();
                    PointF pageCenter = holder.pageImage.toSourcePoint(holder.pageImage.getCenter());
                    if (pageCenter != null) {
                        holder.noteView.setTranslation(1f * holder.pageImage.getWidth() / 2f - pageCenter.x * scale, 1f * holder.pageImage.getHeight() / 2f - pageCenter.y * scale);
                    }
                    List<BaseNoteShape> notes = state.lines;
                    if (notes != null && !state.isDirty()) { //避免同一页面的笔记重复绘制
                        holder.noteView.restoreNotes(position, notes);
                        //标记笔记已恢复
                        state.setDirty(true);
                    }
                } else if (REFRESH_NOTE.equals(keyWord)) {
                    final PageState state = items.get(position).getData();
                    // Notes are restored only once a bitmap exists, and the page is neither
                    // redrawn nor recentred.
                    if (state.hasBitmap()) {
                        List<BaseNoteShape> notes = state.lines;
                        if (notes != null && !state.isDirty()) { //避免同一页面的笔记重复绘制
                            holder.noteView.restoreNotes(position, notes);
                            //标记笔记已恢复
                            state.setDirty(true);
                        }
                    }
                } else if (DELETE_NOTES.equals(keyWord)) {
                    // Clears the note view only; the saved lines in the page state are left as
                    // they are.
                    holder.noteView.reset();
                } else if (CANCEL_NOTE_EDIT.equals(keyWord)) {
                    holder.noteView.clearSelection();
                    holder.noteWrapper.hideMenu();
                }
            }
        }
    }


    @Override
    public void onViewRecycled(@NonNull PageViewHolder holder) {
        // The position is -1 when the holder no longer maps to an item, and the guard keeps
        // items.get from failing.
        int position = holder.getAdapterPosition();
        if (position >= 0) {
            LoadResult<PageState> loadResult = items.get(position);
            listener.onPageRecycled(loadResult, position);
        }
        super.onViewRecycled(holder);
    }


    public void setNoteConfig(NoteConfig noteConfig) {
        this.noteConfig = noteConfig;
    }

    /**
     * 绘制异常的监听类
     */
    public class PageErrorListener implements BookSubsamplingScaleImageView.OnHandleErrorListener {

        public PageViewHolder holder;

        /**
         * Only the holder is kept; the position is looked up when the error fires, because the
         * holder may have been rebound to another page by then.
         */
        public PageErrorListener(PageViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onBitmapError() {
            int position = holder.getAdapterPosition();
            if (position < 0) {
                return;
            }
            final LoadResult<PageState> loadResult = items.get(position);
            final PageState state = loadResult.getData();
            // Clearing the flag lets a later REFRESH payload restore notes again after this
            // redraw.
            state.setDirty(false);
            final float scale = ScreenMetrics.getInstance().getDensity();
            // With a bitmap, the page is redrawn at once, without the post used in the full bind.
            if (loadResult.getData().hasBitmap()) {
                //已有位图，重新显示页面
                holder.pageImage.showPage(state, position);
                holder.loadingView.setVisibility(View.GONE);
                holder.noteView.setNoteScale(scale);
                holder.noteWrapper.setNoteSize(holder.pageImage.getWidth(), holder.pageImage.getHeight());
                PointF pageCenter = holder.pageImage.toSourcePoint(holder.pageImage.getCenter());
                if (pageCenter != null) {
                    holder.noteView.setTranslation(1f * holder.pageImage.getWidth() / 2f - pageCenter.x * scale, 1f * holder.pageImage.getHeight() / 2f - pageCenter.y * scale);
                }
                List<BaseNoteShape> notes = state.lines;
                if (notes != null) {
                    holder.noteView.restoreNotes(position, notes);
                    //标记笔记已恢复
                    state.setDirty(true);
                }
            } else {
                // Without a bitmap, the row returns to the loading state and a reload is
                // requested, but onPageBind is not called.
                holder.loadingView.setVisibility(View.VISIBLE);
                holder.pageImage.showBlankPage(scale, position);
                holder.noteView.setNoteScale(scale);
                holder.noteWrapper.setNoteSize(holder.pageImage.getWidth(), holder.pageImage.getHeight());
                //重新加载
                listener.onPageReload(loadResult, position);
            }
        }
    }
}
