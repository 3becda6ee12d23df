package app.core.reader.page;

import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.document.PageOutDataInfo;

/** A loaded page: which page it is, what the parser laid out for it, and its size on screen. */
public class BookPageInfo {

    /** Height of the page-number strip at the foot of a page, in pixels. */
    public static final int PAGE_NUMBER_HEIGHT = 60;

    public PageInfo pageInfo;
    public PageOutDataInfo pageData = new PageOutDataInfo();
    public int width;
    public int height;

    public BookPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    /** A tap on the page-number strip at the foot of the page opens "go to page". */
    public boolean isGotoPageTap(float x, float y) {
        return height > 0 && y >= height - PAGE_NUMBER_HEIGHT && x >= width / 3f && x <= width * 2 / 3f;
    }
}
