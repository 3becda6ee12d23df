/*
 * Hosts the note and tag overlay layers for a reader page, keeping pooled NoteLayer and TagLayer
 * children that move between pools and active lists. The constructor pre-creates 20 note layers
 * and 10 tag layers as 1x1 children. addNoteLayer and addTagLayer hand a layer to pageRenderer
 * only once a page size is known, and recycleLayers returns every active layer to its pool. Page
 * geometry arrives through onBookSizeChanged, directly or via a handler message; the first report
 * after resetState captures the initial size and loads notes, and each report rescales active
 * layers by current height over page height. onPageScroll and settleScroll move the container
 * during horizontal drags. pageRenderer and noteView must be assigned before loading or size
 * reports.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fanzhou.R;

import app.log.Logger;
import lib.common.reader.widget.NoteToolPanel;
import lib.common.reader.ui.PageRenderer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

public class NoteContainer extends RelativeLayout {
    /**
     * Gates log and logFormatted; it is public and mutable, so any caller can switch logging off.
     */
    public static boolean DEBUG = true;
    public final int STATE_ACTIVE = 1;
    public final int STATE_IDLE = 0;
    public String bookPath;
    public int bookId;
    /**
     * Layers currently handed to pageRenderer; recycleLayers moves every one back to layerPool.
     */
    public LinkedList<NoteLayer> activeLayers;
    public LinkedList<TagLayer> activeTagLayers;
    /**
     * x of the page's left-top point at the first size report after a reset; layerOffsetX is
     * measured from it.
     */
    public float bookOffsetX = 0.0f;
    public Canvas canvas;
    public int chapterIndex;
    public String chapterPath;
    public Context context;
    public float curBookHeight;
    public float curBookWidth;
    public boolean enabled;


    /**
     * Page size captured on the first onBookSizeChanged after a reset and passed to loadNotes.
     */
    public int initBookHeight;
    public int initBookWidth;
    public boolean initialized = false;
    public float layerOffsetX = 0.0f;
    public float layerOffsetY = 0.0f;
    public LinearLayout layerContainer;
    /**
     * Idle note layers. They stay attached as children while pooled; only their list membership
     * changes.
     */
    public Stack<NoteLayer> layerPool;

    public NoteMessageHandler messageHandler;


    public NoteView noteView;

    public int pageHeight;
    public PointF pageLTPoint;
    public int pageWidth;
    public PageRenderer pageRenderer;

    public List<NoteToolPanel> pendingTasks;

    public int pendingScrollX;


    public String resourcePath;

    public boolean isReady;


    public Stack<TagLayer> tagLayerPool;
    public float zoomRatio;
    public boolean isLoadedFlag = false;

    public View overlayView;
    /**
     * 0 after a leftward drag step (dx < 0), 1 after any other step, -1 before any drag;
     * settleScroll reads it.
     */
    public int scrollDirection;
    public boolean hasScrolled;
    /**
     * Finger distance from the left edge on a leftward drag, and from the right edge otherwise.
     */
    public int touchOffset;
    public int flagI;
    public int viewWidth;
    public final int maxLayerCount = 1024;
    public boolean busy;

    /**
     * Created with the no-argument Handler constructor, so it runs on the Looper of the thread
     * that constructs the container. Codes 2 and 3 fall through to the default and do nothing.
     */
    public final class NoteMessageHandler extends Handler {
        public final int MSG_INIT_LAYERS = 7;
        public final int MSG_LAYOUT = 1;
        public final int MSG_RECYCLE = 6;
        public final int MSG_RESET = 0;
        public final int MSG_SHOW_TOOL = 4;
        public final int MSG_SHOW_VIEW = 5;
        public final int MSG_UNUSED_2 = 2;
        public final int MSG_UNUSED_3 = 3;

        public NoteMessageHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    NoteContainer.this.resetState();
                    return;
                case 1:
                    // Payload order: Integer x and y of the page's left-top point, then Float
                    // scale, width and height.
                    ArrayList<Object> broadcastData = (ArrayList) msg.obj;
                    int pageId = ((Integer) broadcastData.get(0)).intValue();
                    int chapterId = ((Integer) broadcastData.get(1)).intValue();
                    float bookScale = ((Float) broadcastData.get(2)).floatValue();
                    float bookWidth = ((Float) broadcastData.get(3)).floatValue();
                    float bookHeight = ((Float) broadcastData.get(4)).floatValue();
                    NoteContainer.this.onBookSizeChanged(pageId, chapterId, bookWidth, bookHeight, bookScale);
                    return;
                case 4:
                    ((NoteToolPanel) msg.obj).show();
                    return;
                case 5:
                    NoteContainer.this.setVisibility(View.VISIBLE);
                    return;
                // Code 6 adds twenty more note layers and code 7 ten more tag layers to the pools.
                case 6:
                    NoteContainer.this.createNoteLayers();
                    return;
                case 7:
                    NoteContainer.this.createTagLayers();
                    return;
                default:
                    return;
            }
        }
    }

    public final class ScrollResetTask implements Runnable {
        public ScrollResetTask() {
        }

        @Override
        public void run() {
            // Returns the container to its unscrolled position after settleScroll moved it off
            // screen.
            NoteContainer.this.scrollTo(0, 0);
        }
    }

    public NoteContainer(Context context, AttributeSet attrs) {
        // Both pools must exist before createNoteLayers and createTagLayers run, since each
        // returns early on a null pool; setWillNotDraw(false) lets onDraw be called.
        super(context, attrs);
        this.context = context;
        setWillNotDraw(false);
        this.viewWidth = 0;
        this.scrollDirection = -1;
        this.hasScrolled = false;
        this.enabled = true;
        this.busy = false;
        this.messageHandler = new NoteMessageHandler();
        this.layerPool = new Stack();
        this.tagLayerPool = new Stack();
        this.activeLayers = new LinkedList();
        this.activeTagLayers = new LinkedList();
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.notecontainer_filler, this);
        createNoteLayers();
        createTagLayers();
        this.pageLTPoint = new PointF(0.0f, 0.0f);
        this.pendingTasks = new LinkedList();
        this.isReady = true;
    }

    public void createNoteLayers() {
        if (this.layerPool == null) {
            return;
        }
        for (int i = 0; i < 20; i++) {
            NoteLayer layer = new NoteLayer(this.context);
            // Each pooled layer is added as a 1x1 clickable child, with its drawing cache built up
            // front.
            layer.setLayoutParams(new FrameLayout.LayoutParams(1, 1));
            layer.setClickable(true);
            layer.setDrawingCacheEnabled(true);
            layer.buildDrawingCache(true);
            this.layerPool.push(layer);
            addView(layer);
        }
    }

    public void createTagLayers() {
        if (this.tagLayerPool == null) {
            return;
        }
        for (int i = 0; i < 10; i++) {
            TagLayer layer = new TagLayer(this.context);
            layer.setLayoutParams(new FrameLayout.LayoutParams(1, 1));
            layer.setClickable(true);
            layer.setDrawingCacheEnabled(true);
            layer.buildDrawingCache(true);
            this.tagLayerPool.push(layer);
            addView(layer);
        }
    }

    /**
     * Resets every active layer and pushes it onto its pool; the views stay in the hierarchy.
     */
    public void recycleLayers() {
        while (!this.activeLayers.isEmpty()) {
            NoteLayer layer = this.activeLayers.get(0);
            this.layerPool.push(layer);
            this.activeLayers.remove(layer);
            layer.reset();
        }
        while (!this.activeTagLayers.isEmpty()) {
            TagLayer layer = this.activeTagLayers.get(0);
            this.activeTagLayers.remove(layer);
            this.tagLayerPool.push(layer);
            layer.reset();
        }
        this.activeLayers.clear();
        this.activeTagLayers.clear();
    }

    public boolean isLoaded() {
        return this.isLoadedFlag;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * If the finger ended less than half the width from its edge, the page springs back; otherwise
     * the container hides and scrolls a full width in the drag direction. Example: viewWidth 1080
     * and a leftward drag ending at x 300 give touchOffset 300, below 540, so it springs back. In
     * every case ScrollResetTask restores scroll 0 after 100 ms.
     */
    public void settleScroll() {
        if (this.touchOffset < this.viewWidth / 2) {
            scrollTo(0, 0);
        } else {
            switch (this.scrollDirection) {
                case 0:
                    setVisibility(GONE);
                    scrollTo(-this.viewWidth, 0);
                    break;
                case 1:
                    setVisibility(GONE);
                    scrollTo(this.viewWidth, 0);
                    break;
            }
        }
        new Handler().postDelayed(new ScrollResetTask(), 100L);
    }

    public void refreshLayers() {
        for (NoteLayer layer : this.activeLayers) {
            layer.refresh();
        }
    }

    public float getBookOffsetX() {
        return this.bookOffsetX;
    }

    public float getCurBookHeight() {
        return this.curBookHeight;
    }

    public float getCurBookWidth() {
        return this.curBookWidth;
    }

    public float getLayerOffsetX() {
        return this.layerOffsetX;
    }

    public float getLayerOffsetY() {
        return this.layerOffsetY;
    }

    public PointF getPageLTPoint() {
        return this.pageLTPoint;
    }

    public NoteView getmNoteView() {
        return this.noteView;
    }

    public int getmPageHeight() {
        return this.pageHeight;
    }

    public int getmPageWidth() {
        return this.pageWidth;
    }

    /**
     * Loads at most once per reset, guarded by isReady and isLoadedFlag. Active layers are
     * recycled while the container is hidden, then notes are requested at the size captured on the
     * first report.
     */
    public void loadContent() {
        if (!this.isReady) {
            return;
        }
        if (this.isLoadedFlag) {
            return;
        }
       setVisibility(GONE);
        recycleLayers();
        setVisibility(VISIBLE);
        this.pageRenderer.loadNotes(String.valueOf(this.bookId), String.valueOf(this.chapterIndex), this.initBookWidth, this.initBookHeight);
        this.isLoadedFlag = true;
    }

    /**
     * Clearing initialized and the page size makes the next onBookSizeChanged capture fresh
     * initial dimensions, and with isLoadedFlag false it loads notes again.
     */
    public void resetState() {
        this.isLoadedFlag = false;
        this.initialized = false;
        this.pageWidth = 0;
        this.pageHeight = 0;
        this.pageLTPoint.x = this.bookOffsetX;
        this.pageLTPoint.y = 0.0f;
        setVisibility(GONE);
        recycleLayers();
    }

    public void refreshContent() {
        this.pageRenderer.refreshNotes(String.valueOf(this.bookId), String.valueOf(this.chapterIndex));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(this.canvas);
    }

    public void setBookOffsetX(float bookOffsetX) {
        this.bookOffsetX = bookOffsetX;
    }

    @Override
    public void setChildrenDrawingCacheEnabled(boolean enabled) {
        // Applies to every child, and builds each cache at once when enabling.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setDrawingCacheEnabled(enabled);
            if (enabled) {
                child.buildDrawingCache(true);
            }
        }
    }

    public void setCurBookHeight(float curBookHeight) {
        this.curBookHeight = curBookHeight;
    }

    public void setCurBookWidth(float curBookWidth) {
        this.curBookWidth = curBookWidth;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoadedFlag = isLoaded;
    }

    public void setLayerOffsetX(float layerOffsetX) {
        this.layerOffsetX = layerOffsetX;
    }

    public void setLayerOffsetY(float layerOffsetY) {
        this.layerOffsetY = layerOffsetY;
    }

    public void setPageLTPoint(PointF pageLTPoint) {
        this.pageLTPoint = pageLTPoint;
    }

    public void setmNoteView(NoteView noteView) {
        this.noteView = noteView;
    }

    public void setmPageHeight(int height) {
        this.pageHeight = height;
    }

    public void setmPageWidth(int width) {
        this.pageWidth = width;
    }

    /**
     * The layer becomes active and goes to pageRenderer only when both page dimensions are
     * nonzero; otherwise it is reset and pushed back onto the pool. Ids and dimensions are passed
     * as strings.
     */
    public void addNoteLayer(NoteLayer layer) {
        if (layer == null) {
            return;
        }
        if (!(this.pageWidth == 0 || this.pageHeight == 0)) {
            this.activeLayers.add(layer);
            this.pageRenderer.loadLayer(layer, null, String.valueOf(this.bookId), String.valueOf(this.chapterIndex), String.valueOf(this.pageWidth), String.valueOf(this.pageHeight));
            return;
        }
        layer.reset();
        this.layerPool.push(layer);
    }

    /**
     * Same rule as addNoteLayer, using the tag pool and the tag argument of loadLayer.
     */
    public void addTagLayer(TagLayer layer) {
        if (layer == null) {
            return;
        }
        if (!(this.pageWidth == 0 || this.pageHeight == 0)) {
            this.activeTagLayers.add(layer);
            this.pageRenderer.loadLayer(null, layer, String.valueOf(this.bookId), String.valueOf(this.chapterIndex), String.valueOf(this.pageWidth), String.valueOf(this.pageHeight));
            return;
        }
        layer.reset();
        this.tagLayerPool.push(layer);
    }

    /**
     * Scrolls horizontally by dx on every step; vertical movement applies only after
     * applyTransform has set hasScrolled. The direction and offset from the last step decide what
     * settleScroll does.
     */
    public void onPageScroll(MotionEvent downEvent, MotionEvent moveEvent, int dx, int dy) {
        int i;
        if (this.hasScrolled) {
            i = dy;
        } else {
            i = 0;
        }
        scrollBy(dx, i);
        int x = (int) moveEvent.getX();
        if (dx < 0) {
            this.scrollDirection = 0;
            this.touchOffset = x;
            return;
        }
        this.scrollDirection = 1;
        this.touchOffset = this.viewWidth - x;
    }

    /**
     * hasScrolled becomes true only when at least one active layer exists.
     */
    public void applyTransform(float scale, float offsetX, float offsetY) {
        for (NoteLayer layer : this.activeLayers) {
            this.hasScrolled = true;
            layer.applyTransform(scale, offsetX, offsetY);
        }
        for (TagLayer layer : this.activeTagLayers) {
            this.hasScrolled = true;
            layer.applyTransform(scale, offsetX, offsetY);
        }
    }

    /**
     * The ids are stored as bookId and chapterIndex for loadContent and the add methods.
     * Directions 0 and 2 reset immediately; any other direction posts MSG_RESET, so the reset runs
     * later on the handler's thread.
     */
    public void onPageChanged(int pageId, int chapterId, int direction) {
        this.bookId = pageId;
        this.chapterIndex = chapterId;
        if (direction == 0 || direction == 2) {
            resetState();
            return;
        }
        Message.obtain(this.messageHandler, this.messageHandler.MSG_RESET).sendToTarget();
    }

    /**
     * The first two arguments become the x and y of the page's left-top point. Example: a first
     * report after reset with x 50, width 600 and height 800 sets bookOffsetX 50 and initial size
     * 600x800, and an unset page size becomes 600x800, giving zoomRatio 1.0. A later report with x
     * 80 and height 1200 gives zoomRatio 1.5 and layerOffsetX 30.
     */
    public void onBookSizeChanged(int bookId, int chapterIndex, float bookWidth, float bookHeight, float bookScale) {
        this.curBookWidth = bookWidth;
        this.curBookHeight = bookHeight;
        this.pageLTPoint.x = (float) bookId;
        this.pageLTPoint.y = (float) chapterIndex;
        if (!this.initialized) {
            this.bookOffsetX = this.pageLTPoint.x;
            this.initialized = true;
            this.initBookWidth = (int) this.curBookWidth;
            this.initBookHeight = (int) this.curBookHeight;
            if (this.pageHeight == 0) {
                this.pageHeight = (int) this.curBookHeight;
                this.pageWidth = (int) this.curBookWidth;
            }
        }
        this.zoomRatio = bookScale;
        this.layerOffsetX = this.pageLTPoint.x - this.bookOffsetX;
        this.layerOffsetY = this.pageLTPoint.y;
        // loadContent runs on the first report after a reset.
        if (!this.isLoadedFlag) {
            loadContent();
            this.zoomRatio = this.curBookHeight / ((float) this.pageHeight);
            this.noteView.setmZoomCurValue(this.zoomRatio);
        }
        this.zoomRatio = this.curBookHeight / ((float) this.pageHeight);
        this.noteView.setmZoomCurValue(this.zoomRatio);
        applyTransform(this.zoomRatio, this.layerOffsetX, this.pageLTPoint.y);
    }

    /**
     * Formats with String.format and logs under the tag dev, only while DEBUG is true.
     */
    public static void logFormatted(String message, Object... args) {
        if (DEBUG) {
            Logger.info("dev", String.format(message, args));
        }
    }

    public static void log(String message) {
        if (DEBUG) {
            Logger.info("dev", message);
        }
    }
}
