/*
 * Shows a rendered EPUB page bitmap in a matrix-scaled image view and draws three kinds of marks
 * over it through a MarkRenderer: the page's stored marks, grouped note badges for shared
 * resources, and the mark being edited. Touch input goes two ways: raw down, move and up events
 * are forwarded straight to the PageListener, while taps, double taps and long presses come from a
 * GestureDetector whose listener calls the same PageListener. setFileIdMarkList builds the badges
 * by asking the native EpubDocument for the paragraphs spanning this page, so epubPage must be set
 * before it is called. The mark lists are mutable and handed to callers through their getters.
 */
package com.elnoren.reader.epub.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.elnoren.reader.CReader;
import com.elnoren.reader.epub.EpubPage;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.epub.nativeapi.Bookmark;
import com.elnoren.reader.epub.nativeapi.EpubDocument;
import com.elnoren.reader.epub.nativeapi.PageInfo;
import com.elnoren.reader.epub.nativeapi.ParagrahFlagInfo;
import com.elnoren.reader.epub.nativeapi.TextLineInfo;
import com.elnoren.reader.epub.nativeapi.WordInfo;

import reader.model.PageListener;
import com.elnoren.reader.model.render.MarkRenderer;
import reader.bitmap.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class PageView extends AppCompatImageView {
    public static final String TAG = PageView.class.getSimpleName();
    public GestureDetector gestureDetector;
    public MarkRenderer markRenderer;

    /**
     * Marks drawn on every frame; getMarkList returns this same list object, so changes made
     * through it show on the next draw.
     */
    public List<PageMark> markList = new ArrayList<>();
    /**
     * Copy of the last list passed to setFileIdMarkList, used there only to test that the input
     * was non-empty.
     */
    public List<PageMark> fileIdMarkList = new ArrayList<>();
    /**
     * One badge mark per paragraph that holds shared notes, rebuilt by setFileIdMarkList and drawn
     * after markList.
     */
    public List<PageMark> openedShareNoteList = new ArrayList<>();
    /**
     * Drawn only while marking is true, so a set editMark stays hidden until setMarking(true) is
     * called.
     */
    public PageMark editMark;
    public PageListener pageListener;
    public int style;
    /**
     * Also gates the forwarding of move events, so drags reach the listener only during marking.
     */
    public boolean marking;
    public EpubPage epubPage;

    public PageView(Context context) {
        this(context, null);
    }

    public PageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void initView() {
        // The renderer and detector are created here because onTouchEvent calls gestureDetector
        // with no null check, and drawMarks skips all marks without a renderer.
        setScaleType(ImageView.ScaleType.MATRIX);
        markRenderer = new MarkRenderer();
        gestureDetector = new GestureDetector(getContext(), new GestureListener(this));
    }

    @Override
    public void onDraw(Canvas canvas) {
        try {
            // The bitmap is drawn first so every mark lands on top of it; an exception from either
            // step is caught and the frame ends there.
            super.onDraw(canvas);
            drawMarks(canvas);
        } catch (Exception e) {
        }

    }

    /**
     * 绘制划线、分享笔记标记以及正在编辑的划线
     */
    private void drawMarks(Canvas canvas) {
        // Marks are skipped when no page or bitmap is attached or the bitmap was recycled, since
        // their positions belong to that page. Drawing order sets stacking: stored marks, then
        // share badges, then the edited mark on top.
        if (null != epubPage && null != epubPage.getBitmap() && !epubPage.getBitmap().isRecycled()) {
            if (markRenderer == null) {
                return;
            }
            if (!CollectionUtils.isEmpty(markList)) {
                for (PageMark mark : markList) {
                    markRenderer.draw(this, canvas, mark);
                }
            }
            if (!CollectionUtils.isEmpty(openedShareNoteList)) {
                for (PageMark mark : openedShareNoteList) {
                    markRenderer.draw(this, canvas, mark);
                }
            }
            if (isMarking() && null != editMark) {
                markRenderer.draw(PageView.this, canvas, editMark);
            }
        }
    }

    public boolean isMarking() {
        return marking;
    }

    public void setMarking(boolean marking) {
        this.marking = marking;
    }

    @MainThread
    public PageMark getEditMark() {
        return editMark;
    }

    @MainThread
    public void setEditMark(PageMark editMark) {
        this.editMark = editMark;
    }

    @MainThread
    public void addMark(PageMark mark) {
        markList.add(mark);
    }

    @MainThread
    public void removeMark(PageMark mark) {
        markList.remove(mark);
    }

    @MainThread
    public void removeMarkAt(int index) {
        // An index outside 0..size-1 is ignored instead of throwing; with three marks, index 3
        // does nothing.
        if (index < 0 || index > markList.size() - 1) {
            return;
        }
        markList.remove(index);
    }

    @MainThread
    public void setMark(int index, PageMark mark) {
        if (index < 0 || index > markList.size() - 1) {
            return;
        }
        markList.set(index, mark);
    }

    @MainThread
    public int getMarkCount() {
        return markList.size();
    }

    public void setMarkList(List<PageMark> markList) {
        // The existing list object is refilled rather than replaced, so a list obtained earlier
        // from getMarkList is still the one drawn; null or empty input just clears it.
        this.markList.clear();
        if (!CollectionUtils.isEmpty(markList)) {
            this.markList.addAll(markList);
        }
    }

    public List<PageMark> getMarkList() {
        return markList;
    }

    public List<PageMark> getOpenedShareNoteList() {
        return openedShareNoteList;
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    private void dispatchTouchDown(MotionEvent e) {
        if (null != pageListener) {
            pageListener.onTouchDown(this, e);
        }
    }

    private void dispatchTouchMove(MotionEvent e) {
        if (isMarking() && null != pageListener) {
            pageListener.onTouchMove(this, e);
        }
    }

    private void dispatchTouchUp(MotionEvent e) {
        if (null != pageListener) {
            pageListener.onTouchUp(this, e);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_CANCEL is forwarded as an up so the listener can close a gesture the system
        // aborted. getAction is compared unmasked, so pointer events of a second finger match none
        // of these cases and only reach the detector.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dispatchTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                dispatchTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                dispatchTouchUp(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                dispatchTouchUp(event);
                break;
        }
        // Every event also feeds the detector; its listener returns true from onDown, which makes
        // this method return true for a down and keeps the rest of the gesture coming to this
        // view.
        return gestureDetector.onTouchEvent(event);
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public EpubPage getEpubPage() {
        return epubPage;
    }

    public void setEpubPage(EpubPage epubPage) {
        this.epubPage = epubPage;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Any requested type is turned into MATRIX, so the view never switches to another scale
        // type.
        super.setScaleType(scaleType == ScaleType.MATRIX ? scaleType : ScaleType.MATRIX);
    }

    /**
     * 分享资源打开的笔记划线
     */
    public void setFileIdMarkList(List<PageMark> markList) {
        // When notes are hidden the call returns before touching either list, so badges from an
        // earlier call remain and keep being drawn.
        if(!CReader.get().isShowNote()){
            return;
        }
        try {
            fileIdMarkList.clear();
            if (!CollectionUtils.isEmpty(markList)) {
                fileIdMarkList.addAll(markList);
            }
            openedShareNoteList.clear();
            // The context must be an Activity; badges are only built while that activity is not
            // finishing.
            Activity activity = (Activity) getContext();
            if (null != epubPage && !CollectionUtils.isEmpty(fileIdMarkList) && !activity.isFinishing()) {
                // The page range runs from the first word of the first line to the last word of
                // the last line; the native call returns the paragraphs across it, each with start
                // and end bookmarks.
                Bookmark[] bookmarks = buildBookmarkRange(epubPage.getPageInfo());
                if (null != bookmarks) {
                    if (bookmarks.length > 0) {
                        ParagrahFlagInfo[] paragrahFlagInfos = EpubDocument.get().nativeGetParagrahByBookmark(bookmarks[0], bookmarks[1]);
                        if (null != paragrahFlagInfos && paragrahFlagInfos.length > 0) {
                            for (int i = 0; i < paragrahFlagInfos.length; i++) {
                                ParagrahFlagInfo paragrahFlagInfo = paragrahFlagInfos[i];
                                Bookmark start = paragrahFlagInfo.getParagrahStart();
                                Bookmark end = paragrahFlagInfo.getParagrahEnd();
                                // The badge is anchored at the paragraph's last word and is only
                                // created when that word is found on this page, so a paragraph
                                // running onto the next page gets no badge here.
                                WordInfo paragrahEndWordInfo = findWordInfo(end.fileId, end.offset, end.contentId, epubPage);
                                if (null != paragrahEndWordInfo) {
                                    String paragrahEndWord = paragrahEndWordInfo.toWord();
                                }
                                StringBuilder noteCidsStringBuilder = new StringBuilder();
                                boolean hasSelfNote = false;
                                int count = 0;
                                // Counts marks of the passed list whose end lies in this paragraph
                                // and that carry a note cid. For in-range cids a, empty, b the
                                // result is count 2 and "a,b"; containSelf becomes 1 when any
                                // counted mark's puid equals the current user's, ignoring case.
                                for (int j = 0; j < markList.size(); j++) {
                                    PageMark pageMark = markList.get(j);
                                    if (isMarkInRange(pageMark, start, end)) {
                                        if (!TextUtils.isEmpty(pageMark.getNoteCid())) {
                                            count++;
                                            // A comma goes before every counted cid except the
                                            // first, so the joined string never ends with one.
                                            if (count > 1) {
                                                noteCidsStringBuilder.append(",");
                                            }
                                            noteCidsStringBuilder.append(pageMark.getNoteCid());
                                            if (null != pageMark.getPuid() && pageMark.getPuid().equalsIgnoreCase(CReader.get().getUserPuid())) {
                                                hasSelfNote = true;
                                            }
                                        }
                                    }
                                }
                                if (null != paragrahEndWordInfo && count > 0) {
                                    PageMark openedShareMark = new PageMark();
                                    openedShareMark.setCount(count);
                                    openedShareMark.setNoteCids(noteCidsStringBuilder.toString());
                                    openedShareMark.setContainSelf(hasSelfNote ? 1 : 0);
                                    openedShareMark.setFileId(end.fileId);
                                    openedShareMark.setOffset(end.offset);
                                    openedShareMark.setContentId(end.contentId);
                                    openedShareNoteList.add(openedShareMark);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Checks only the mark's second position (contentId2 and offset2). Content id and offset are
     * compared against the bounds as one ordered pair, content id first.
     */
    private boolean isMarkInRange(PageMark pageMark, Bookmark rangeStart, Bookmark rangeEnd) {
        boolean isInRange = false;
        // For a range from (content 3, offset 10) to (content 5, offset 2), a mark ending at (4,
        // 0) is inside, while (5, 3) and (3, 9) are outside; both bounds are inclusive.
        if ((pageMark.getContentId2() > rangeStart.contentId
                || (pageMark.getContentId2() == rangeStart.contentId && pageMark.getOffset2() >= rangeStart.offset))
                && (pageMark.getContentId2() < rangeEnd.contentId
                || (pageMark.getContentId2() == rangeEnd.contentId && pageMark.getOffset2() <= rangeEnd.offset))
        ) {
            isInRange = true;
        }
        return isInRange;
    }

    private WordInfo findWordInfo(int fileId, int offset, int contentId, EpubPage epubPage) {
        WordInfo wordInfo = null;
        PageInfo pageInfo = epubPage.getPageInfo();
        // Returns null when the page has no text info or no lines.
        if (null == pageInfo || null == pageInfo.textInfo || pageInfo.textInfo.lineArr.length <= 0) {
            return wordInfo;
        }
        TextLineInfo[] textLineInfoArr = pageInfo.textInfo.lineArr;
        // The break only leaves the current line's word loop, so scanning goes on and a match on a
        // later line replaces an earlier one. The fileId test compares against the page's file id,
        // so no word matches when they differ.
        for (TextLineInfo textLineInfo : textLineInfoArr) {
            WordInfo[] wordInfoArr = textLineInfo.wordArr;
            for (WordInfo info : wordInfoArr) {
                if (fileId == pageInfo.textInfo.fileId && info.offset == offset && info.contentId == contentId) {
                    wordInfo = info;
                    break;
                }
            }
        }
        return wordInfo;
    }

    private Bookmark[] buildBookmarkRange(PageInfo pageInfo) {
        // Returns null when the page has no text info or no lines; otherwise the array always has
        // two entries, start then end, both carrying the page's file id.
        if (null != pageInfo && null != pageInfo.textInfo && pageInfo.textInfo.lineArr.length > 0) {
            Bookmark[] bookmarks = new Bookmark[2];
            TextLineInfo firstTextLineInfo = pageInfo.textInfo.lineArr[0];
            WordInfo firstWordInfo = firstTextLineInfo.firstWordInfo();
            TextLineInfo lastTextLineInfo = pageInfo.textInfo.lineArr[pageInfo.textInfo.lineArr.length - 1];
            WordInfo lastWorkInfo = lastTextLineInfo.lastWordInfo();
            Bookmark startBookmark = new Bookmark();
            startBookmark.contentId = firstWordInfo.contentId;
            startBookmark.offset = firstWordInfo.offset;
            startBookmark.fileId = pageInfo.textInfo.fileId;
            Bookmark endBookmark = new Bookmark();
            endBookmark.contentId = lastWorkInfo.contentId;
            endBookmark.offset = lastWorkInfo.offset;
            endBookmark.fileId = pageInfo.textInfo.fileId;
            bookmarks[0] = startBookmark;
            bookmarks[1] = endBookmark;
            return bookmarks;
        }
        return null;
    }

    /**
     * As an inner class it reads pageListener from the outer view on each callback, so a listener
     * set after construction is still used.
     */
    public final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        public PageView pageView;

        public GestureListener(PageView pageView) {
            this.pageView = pageView;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true lets GestureDetector go on to report taps, double taps and long
            // presses for this gesture.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (null != pageListener) {
                pageListener.onDoubleTap(pageView, e);
                return true;
            }
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Fires only after the double-tap timeout passes without a second tap, so a double tap
            // never also reports a single tap.
            if (null != pageListener) {
                pageListener.onSingleTap(pageView, e);
                return true;
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (null != pageListener) {
                pageListener.onTouchLongPress(pageView, e);
            }
        }
    }
}
