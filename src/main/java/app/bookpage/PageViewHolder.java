/*
 * Holds one page's views and links them. Scale and center changes of the page image are mirrored
 * onto the note layer, and touches go through a gesture detector. Note edits, scrolls and taps are
 * forwarded to the PageListener that the adapter sets on each bind. The scale found here is
 * written to ScreenMetrics as the global density, which the adapter reads when it binds and aligns
 * pages.
 */
package app.bookpage;

import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.elnoren.reader.R;
import com.elnoren.reader.pdz.booknote.widget.NoteView;
import com.elnoren.reader.pdz.booknote.widget.NoteWrapperView;
import com.elnoren.reader.pdz.widget.BookPageLayout;
import com.elnoren.reader.pdz.widget.PageScaleImageView;
import com.davemorrissey.labs.subscaleview.BookSubsamplingScaleImageView;

import notes.shape.BaseNoteShape;
import app.reader.model.ScreenMetrics;

public class PageViewHolder extends RecyclerView.ViewHolder implements BookSubsamplingScaleImageView.OnStateChangedListener, View.OnTouchListener, NoteView.NoteSettingListener {
    public BookPageLayout pageLayout;
    public PageScaleImageView pageImage;
    public NoteWrapperView noteWrapper;
    public NoteView noteView;
    public GestureDetector gestureDetector;
    public View loadingView;
    public PageListener listener;
    public GestureListener gestureListener = new GestureListener();

    public PageViewHolder(View itemView) {
        super(itemView);
        // The views must be found before listeners can be attached to them.
        initViews();
        bindListeners();
    }

    private void bindListeners() {
        // This runs from the constructor, before any bind, so the position is
        // RecyclerView.NO_POSITION and listener is still null at this point.
        int pos = getAdapterPosition();
        pageLayout.setPosition(pos);
        pageLayout.setPdgBookListListener(listener);
        pageImage.setOnStateChangedListener(this);
        pageImage.setOnTouchListener(this);
        noteView.setOnNoteSettingListener(this);
    }

    private void initViews() {
        pageLayout = itemView.findViewById(R.id.rl_page_container);
        pageImage = itemView.findViewById(R.id.ivPage);
        noteWrapper = itemView.findViewById(R.id.notewrapperview);
        noteView = itemView.findViewById(R.id.pdg_note_board);

        loadingView = itemView.findViewById(R.id.pb_loading);

        pageImage.setDebug(false);
        pageImage.setMinimumScaleType(3);
        pageImage.setBackgroundResource(R.color.lib_reader_color_pdz_page_bg);

        gestureDetector = new GestureDetector(itemView.getContext(), gestureListener);
    }

    @Override
    public void onCenterChanged(PointF newCenter, int origin) {
        // Converts the view-space center to page source coordinates and centers the note layer
        // there; a null conversion leaves the notes where they are.
        PointF pageCenter = pageImage.toSourcePoint(newCenter);
        if (pageCenter != null) {
            noteView.centerOn(pageCenter.x, pageCenter.y);
        }
    }

    @Override
    public void onScaleChanged(float newScale, int origin) {
        // The raw image scale becomes a display scale and is shared through ScreenMetrics, so
        // pages bound later start at the same density.
        float normalScale = pageImage.toDisplayScale(newScale);
        ScreenMetrics.getInstance().setDensity(normalScale);
        noteView.setNoteScale(normalScale);
        if (listener != null) {
            listener.onPageScaleChanged(getAdapterPosition(), normalScale);
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only events the detector reports as handled, such as the end of a single tap, are kept
        // from the image view's own pan and zoom handling.
        return gestureDetector.onTouchEvent(event);
    }

    public void setListener(PageListener listener) {
        this.listener = listener;
    }


    @Override
    public void onNoteRemoved(BaseNoteShape note) {
        if (listener != null) {
            listener.onNoteRemoved(note);
        }
    }

    @Override
    public void onNoteSelected(BaseNoteShape note) {
        // Note-view events are renamed on the way out: a selection is sent as onNoteUpdated and an
        // edit as onNoteAdded.
        if (listener != null) {
            listener.onNoteUpdated(note);
        }
    }

    @Override
    public void onNoteEdited(BaseNoteShape note) {
        if (listener != null) {
            listener.onNoteAdded(note);
        }
    }

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The scroll is reported but not consumed, so the image still pans.
            if (getListener(PageViewHolder.this) != null) {
                getListener(PageViewHolder.this).onPageScroll();
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (getListener(PageViewHolder.this) != null) {
                // The position is read when the tap happens, so it follows the holder if the item
                // has moved.
                getListener(PageViewHolder.this).onPageTap(e, PageViewHolder.this.getAdapterPosition());
            }
            return true;
        }
    }

    public static PageListener getListener(PageViewHolder instance) {
        return instance.listener;
    }
}
