/*
 * Both public entry points set the paint colour from the same mark colour resource and pass the
 * view's EpubPage to drawOnPage. That method walks every line and word of the page text, keeps the
 * words whose position lies inside the mark's range by the ordering in compare, and strokes a line
 * along each kept word's bottom edge. A page without text info, or a null line, word or rectangle,
 * draws nothing for that part.
 */
package com.elnoren.reader.model.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.elnoren.reader.R;
import com.elnoren.reader.epub.EpubPage;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.epub.nativeapi.PageInfo;
import com.elnoren.reader.epub.nativeapi.TextLineInfo;
import com.elnoren.reader.epub.nativeapi.WordInfo;
import com.elnoren.reader.epub.widget.BookPageView;
import com.elnoren.reader.epub.widget.PageView;

/**
 * Draws a highlight mark on an EPUB page: every word of the page between the mark's start
 * (fileId, contentId, offset) and end (fileId2, contentId2, offset2) gets a line under it.
 */
public class MarkRenderer {

    /**
     * The stroke width is in pixels and is not scaled by screen density.
     */
    public static final float LINE_WIDTH = 3f;

    /**
     * One Paint is reused for every draw, and its colour is set again on each call.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MarkRenderer() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(LINE_WIDTH);
    }

    public void draw(PageView view, Canvas canvas, PageMark mark) {
        paint.setColor(view.getResources().getColor(R.color.lib_reader_mark_color_zero));
        drawOnPage(view.getEpubPage(), canvas, mark);
    }

    public void drawMark(BookPageView view, Canvas canvas, PageMark mark) {
        paint.setColor(view.getResources().getColor(R.color.lib_reader_mark_color_zero));
        drawOnPage(view.getEpubPage(), canvas, mark);
    }

    private void drawOnPage(EpubPage page, Canvas canvas, PageMark mark) {
        if (page == null || mark == null || page.getPageInfo() == null) {
            return;
        }
        PageInfo pageInfo = page.getPageInfo();
        if (pageInfo.textInfo == null || pageInfo.textInfo.lineArr == null) {
            return;
        }
        // Every word is compared with the page's file id, so a mark lying in another file orders
        // wholly before or after this page and underlines nothing.
        int fileId = pageInfo.textInfo.fileId;
        for (TextLineInfo line : pageInfo.textInfo.lineArr) {
            if (line == null || line.wordArr == null) {
                continue;
            }
            for (WordInfo word : line.wordArr) {
                if (word == null || word.rect == null) {
                    continue;
                }
                // Both ends are inclusive: a word is drawn when start <= word <= end. For example,
                // a mark from (2,5,0) to (2,5,3) underlines offsets 0 through 3 of node 5, which
                // is four words.
                if (compare(fileId, word.contentId, word.offset, mark.getFileId(), mark.getContentId(), mark.getOffset()) >= 0
                        && compare(fileId, word.contentId, word.offset, mark.getFileId2(), mark.getContentId2(), mark.getOffset2()) <= 0) {
                    RectF r = word.rect;
                    // The stroke is centred on the bottom edge, so half of its width falls below
                    // the word's box.
                    canvas.drawLine(r.left, r.bottom, r.right, r.bottom, paint);
                }
            }
        }
    }

    /**
     * Orders positions by file first, then content node, then offset, and returns -1, 0 or 1.
     */
    private static int compare(int file, int content, int offset, int file2, int content2, int offset2) {
        if (file != file2) {
            return file < file2 ? -1 : 1;
        }
        if (content != content2) {
            return content < content2 ? -1 : 1;
        }
        return Integer.compare(offset, offset2);
    }
}
