/*
 * Frees page bitmaps that lie outside a small window around the reader's position, so only nearby
 * pages keep decoded images. Two entry points share the same loop. recycleCustomPages takes the
 * window from the PagingController set through setPageAdapter. recycleLinearPages takes it from
 * the visible range of the DocumentPager's LinearLayoutManager over PageAdapter. Pages outside the
 * window lose their bitmap reference and the bitmap is recycled, while pages inside are left
 * untouched; setPageAdapter must run before recycleCustomPages is called.
 */
package reader.recycle;

import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;

import com.elnoren.reader.epub.EpubPage;
import com.elnoren.reader.epub.widget.DocumentPager;

import reader.model.PageAdapter;
import reader.model.PagingController;

/**
 * 页回收工具
 */
public class PageRecycler {

    /**
     * Source of the current index and of the pages for recycleCustomPages; it stays null until
     * setPageAdapter is called.
     */
    public PagingController pageAdapter ;

    /**
     * Supplies the layout manager whose visible range drives recycleLinearPages; it must be a
     * LinearLayoutManager or the cast there fails.
     */
    public DocumentPager pager ;
    /**
     * Page list walked by recycleLinearPages; its item positions must match the pager's layout
     * positions.
     */
    public PageAdapter adapter ;

    public PageRecycler(DocumentPager pager, PageAdapter adapter) {
        this.pager = pager ;
        this.adapter = adapter ;
    }

    public void setPageAdapter(PagingController pageAdapter) {
        this.pageAdapter = pageAdapter;
    }

    /**
     * 按分页控制器的当前页回收页
     */
    public void recycleCustomPages(EpubPage page) {
        // Nothing is freed when the triggering page has no live bitmap, so a page whose bitmap was
        // already recycled cannot start a pass.
        Bitmap bitmap = page.getBitmap() ;
        if(bitmap==null || bitmap.isRecycled()) {
            return ;
        }

        int trigger = page.getChapter().getIndex() ;
        int pageNumber = page.getPageNumber() ;
        String.format("recycle page : trigger item : %d/%d", trigger, pageNumber) ;

        long startTime = System.currentTimeMillis() ;

        // 当前显示范围
        int firstPosition = pageAdapter.getCurrentIndex() ;
        // Both ends of the window come from the same current index, so the kept range is one page
        // either side of it: with index 5, positions 4 to 6 keep their bitmaps.
        int lastPosition = pageAdapter.getCurrentIndex();
        if(firstPosition!=-1 && firstPosition<pageAdapter.getPageCount()
                && lastPosition!=-1 && lastPosition<pageAdapter.getPageCount()) {
            EpubPage firstPage = pageAdapter.getPage(firstPosition).getData() ;
            EpubPage lastPage = pageAdapter.getPage(lastPosition).getData() ;
            if(firstPage!=null && lastPage!=null)
            String.format("recycle page : visible position : %d ~ %d [%d/%d ~ %d/%d]",
                    firstPosition, lastPosition, firstPage.getChapter().getIndex(), firstPage.getPageNumber(),
                    lastPage.getChapter().getIndex(), lastPage.getPageNumber()) ;
        }

        // 回收
        for(int i = 0; i < pageAdapter.getPageCount(); i ++) {
            // Position 0 keeps one extra page after it: index 0 gives the range -1 to 2, so pages
            // 0, 1 and 2 are kept. An index of -1 gives -2 to 0, which keeps only page 0.
            if(i>=firstPosition-1 && i<=(lastPosition==0 ? lastPosition+2 : lastPosition+1)) {
                EpubPage ep = pageAdapter.getPage(i).getData() ;
                if(ep==null) {
                    continue  ;
                }

                // 检查当前显示的前面一页和后面一页
                Bitmap cbitmap = ep.getBitmap() ;
                // Pages inside the window are only inspected, never changed, whether or not they
                // hold a bitmap.
                if(cbitmap==null || cbitmap.isRecycled()) {
                    continue ;
                }

                String.format("recycle page : not recycle page : position = %d [%d/%d]",
                        i, ep.getChapter().getIndex(), ep.getPageNumber()) ;
                continue ;
            }

            // 回收
            EpubPage ep = pageAdapter.getPage(i).getData() ;
            if(ep==null) {
                continue;
            }

            Bitmap cbitmap = ep.getBitmap() ;
            // The reference is cleared before the recycled check, so a page that points at an
            // already recycled bitmap is also reset to null.
            ep.setBitmap(null) ;
            if(cbitmap==null || cbitmap.isRecycled()) {
                continue ;
            }

            // recycle releases the pixel memory, and the bitmap must not be drawn afterwards; this
            // is why the page no longer refers to it.
            cbitmap.recycle() ;
            String.format("recycle page : recycle page : position = %d [%d/%d]",
                    i, ep.getChapter().getIndex(), ep.getPageNumber()) ;
        }

        String elapsed = "recycle page time : " + (System.currentTimeMillis() - startTime) ;
    }

    /**
     * 按列表可见范围回收页
     */
    public void recycleLinearPages(EpubPage page) {
        Bitmap bitmap = page.getBitmap() ;
        if(bitmap==null || bitmap.isRecycled()) {
            return ;
        }

        int trigger = page.getChapter().getIndex() ;
        int pageNumber = page.getPageNumber() ;
        String.format("recycle page : trigger item : %d/%d", trigger, pageNumber) ;

        long startTime = System.currentTimeMillis() ;

        // Throws ClassCastException if the pager uses another kind of layout manager.
        LinearLayoutManager layoutManager = (LinearLayoutManager) pager.getLayoutManager();
        // 当前显示范围
        int firstPosition = layoutManager.findFirstVisibleItemPosition() ;
        // Both values are -1 when nothing is visible. With visible positions 3 to 5 the loop keeps
        // 2 to 6 and recycles the rest.
        int lastPosition = layoutManager.findLastVisibleItemPosition() ;
        if(firstPosition!=-1 && firstPosition<adapter.getItemCount()
                && lastPosition!=-1 && lastPosition<adapter.getItemCount()) {
            EpubPage firstPage = adapter.getPage(firstPosition).getData() ;
            EpubPage lastPage = adapter.getPage(lastPosition).getData() ;
            if(firstPage!=null && lastPage!=null)
            String.format("recycle page : visible position : %d ~ %d [%d/%d ~ %d/%d]",
                    firstPosition, lastPosition, firstPage.getChapter().getIndex(), firstPage.getPageNumber(),
                    lastPage.getChapter().getIndex(), lastPage.getPageNumber()) ;
        }

        // 回收
        for(int i = 0; i < adapter.getItemCount(); i ++) {
            // Same window rule as recycleCustomPages, applied to the visible range instead of a
            // single index.
            if(i>=firstPosition-1 && i<=(lastPosition==0 ? lastPosition+2 : lastPosition+1)) {
                EpubPage ep = adapter.getPage(i).getData() ;
                if(ep==null) {
                    continue  ;
                }

                // 检查当前显示的前面一页和后面一页
                Bitmap cbitmap = ep.getBitmap() ;
                if(cbitmap==null || cbitmap.isRecycled()) {
                    continue ;
                }

                String.format("recycle page : not recycle page : position = %d [%d/%d]",
                        i, ep.getChapter().getIndex(), ep.getPageNumber()) ;
                continue ;
            }

            // 回收
            EpubPage ep = adapter.getPage(i).getData() ;
            if(ep==null) {
                continue;
            }

            Bitmap cbitmap = ep.getBitmap() ;
            // Cleared before the check, as in recycleCustomPages, so stale references to recycled
            // bitmaps are dropped too.
            ep.setBitmap(null) ;
            if(cbitmap==null || cbitmap.isRecycled()) {
                continue ;
            }

            cbitmap.recycle() ;
            String.format("recycle page : recycle page : position = %d [%d/%d]",
                    i, ep.getChapter().getIndex(), ep.getPageNumber()) ;
        }

        String elapsed = "recycle page time : " + (System.currentTimeMillis() - startTime) ;
    }
}
