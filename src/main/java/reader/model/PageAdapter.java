/*
 * Shows the pages of a book in a RecyclerView, one item per Resource2<EpubPage> that is loading,
 * in error or loaded. On binding, a loaded page whose bitmap is ready is drawn at once; other
 * pages are asked for through PageListener, which also supplies titles and pagination progress and
 * frees pages when their views are recycled. Bookmark and mark lists are shared with every
 * PageView and used to decide whether the bookmark icon shows. setController must be called before
 * the first bind, because colours and page style are read from its display settings.
 * recycleBitmaps detaches and frees all page bitmaps.
 */
package reader.model;

import app.network.Resource2;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.reader.R;
import com.elnoren.reader.epub.EpubPage;
import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.epub.widget.PageView;

import reader.util.BookMarkManager;
import reader.bitmap.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter.
 */

public class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds one page item's views, plus the resource last bound to it so the page can be released
     * when the view is recycled.
     */
    public static class PageViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        public PageView pageView;
        public TextView chapterText;
        public View loadingStatus;
        public View loadingProgress;
        public TextView messageText;
        public TextView pageNumberText;
        public ImageView bookmarkIcon;
        public Resource2<EpubPage> page;

        public PageViewHolder(final View itemView) {
            super(itemView);
            this.itemView = itemView;
            pageView = itemView.findViewById(R.id.page_view);
            chapterText = itemView.findViewById(R.id.tv_chapter);
            loadingStatus = itemView.findViewById(R.id.loading_status);
            loadingProgress = itemView.findViewById(R.id.pb_loading);
            messageText = itemView.findViewById(R.id.tv_message);
            pageNumberText = itemView.findViewById(R.id.tv_page_number);
            bookmarkIcon = itemView.findViewById(R.id.bookMarkIconIv);
        }
    }

    /**
     * May be null until setPages is called; getItemCount then reports zero.
     */
    public List<Resource2<EpubPage>> pages;
    public List<PageMark> markList = new ArrayList<>();
    public List<PageMark> fileIdMarkList = new ArrayList<>();
    public List<BookMarks> bookMarksList = new ArrayList<>();

    /**
     * A single transparent placeholder, shared by every page that has no bitmap to draw yet.
     */
    public ColorDrawable emptyDrawable = new ColorDrawable(android.graphics.Color.TRANSPARENT);

    public PageListener pageListener;
    /**
     * 是否显示电子书书签
     */
    public boolean showBookMarks = true;

    public ReaderController controller;

    public void setController(ReaderController controller) {
        this.controller = controller;
    }

    public void setFileIdMarkList(List<PageMark> fileIdMarkList) {
        this.fileIdMarkList = fileIdMarkList;
    }

    public void setPages(List<Resource2<EpubPage>> pages) {
        this.pages = pages;
    }

    public void setMarkList(List<PageMark> markList) {
        this.markList = markList;
    }

    /**
     * Returns null when the list is empty or the position is out of range, e.g. position 10 of a
     * 10-item list.
     */
    public Resource2<EpubPage> getPage(int position) {
        if (CollectionUtils.isEmpty(this.pages)) {
            return null;
        }
        if (position >= 0 && position <= this.pages.size() - 1) {
            return this.pages.get(position);
        }
        return null;
    }

    public List<PageMark> getFileIdMarkList() {
        return fileIdMarkList;
    }

    public List<Resource2<EpubPage>> getPages() {
        return pages;
    }

    @Override
    public int getItemCount() {
        return pages != null ? pages.size() : 0;
    }

    public List<PageMark> getMarkList() {
        return markList;
    }

    /**
     * Detaches every page's bitmap before recycling it, so no page keeps a reference to a recycled
     * bitmap. Entries without data are skipped.
     */
    public void recycleBitmaps() {
        for (int i = 0; i < getItemCount(); i++) {
            Resource2<EpubPage> res = getPage(i);
            EpubPage page = res != null ? res.getData() : null;
            if (page == null) {
                continue;
            }
            Bitmap bitmap = page.getBitmap();
            page.setBitmap((Bitmap) null);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_reader_item_page, parent, false));
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        PageViewHolder viewHolder = (PageViewHolder) holder;
        if (pageListener != null) {
            // Lets the listener release whatever it holds for the page that was last shown in this
            // view.
            pageListener.releasePage(viewHolder.page.getData());
        }
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PageViewHolder viewHolder = (PageViewHolder) holder;
        applyTextColors(viewHolder, viewHolder.itemView.getContext());//确定字色

        Resource2<EpubPage> resource = pages.get(position);
        viewHolder.page = resource;
        EpubPage page = resource.getData();
        viewHolder.pageView.setPageListener(pageListener);
        viewHolder.pageView.setDrawingCacheEnabled(false);
        viewHolder.pageView.setEpubPage(page);
        viewHolder.pageView.setMarkList(markList);
        viewHolder.pageView.setFileIdMarkList(fileIdMarkList);
        viewHolder.pageView.setStyle(controller.getDisplaySettings().getBackgroundStyle());
        // Holders are reused, so the title and bookmark icon are cleared before each bind. Only a
        // loaded page may set them again.
        viewHolder.chapterText.setText(null);
        viewHolder.bookmarkIcon.setVisibility(View.INVISIBLE);
        updatePageNumber(viewHolder, position);

        // While loading, the spinner shows only for FILE pages. Other page types show just the
        // status area with the empty drawable.
        if (resource.isLoading()) {
            if (page != null && page.getType() == EpubPage.PageType.FILE) {
                viewHolder.loadingProgress.setVisibility(View.VISIBLE);
            } else {
                viewHolder.loadingProgress.setVisibility(View.GONE);
            }
            viewHolder.messageText.setVisibility(View.GONE);
            viewHolder.loadingStatus.setVisibility(View.VISIBLE);
            viewHolder.pageView.setImageDrawable(emptyDrawable);
        } else if (resource.isError()) {
            viewHolder.loadingProgress.setVisibility(View.GONE);
            viewHolder.messageText.setText(resource.getMessage());
            viewHolder.messageText.setVisibility(View.VISIBLE);
            viewHolder.loadingStatus.setVisibility(View.VISIBLE);
            viewHolder.pageView.setImageDrawable(emptyDrawable);
        } else {
            viewHolder.loadingStatus.setVisibility(View.GONE);
            viewHolder.loadingProgress.setVisibility(View.GONE);
            viewHolder.messageText.setVisibility(View.GONE);

            //显示电子书书签
            if (page != null && page.getChapter() != null) {
                // The icon is visible only when BookMarkManager finds a matching bookmark and
                // bookmarks are switched on; pages without a chapter keep it hidden.
                BookMarks marks = BookMarkManager.getInstance().findMatchingMark(page, bookMarksList);
                viewHolder.bookmarkIcon.setVisibility(marks != null && showBookMarks ? View.VISIBLE : View.INVISIBLE);
            }

            // A FILE page is requested from the listener, and its entry is replaced with a loading
            // resource so a later bind shows the spinner. This holder still keeps the resource it
            // was bound with.
            if (page != null && page.getType() == EpubPage.PageType.FILE) {
                // file page
                if (pageListener != null) {
                    viewHolder.pageView.setImageDrawable(emptyDrawable);
                    pageListener.onPageRequest(page);
                    setPage(position, Resource2.loading(page));
                    viewHolder.loadingProgress.setVisibility(View.VISIBLE);
                }
            } else {
                // A bitmap is used only for a page with a chapter, and a recycled bitmap is
                // treated as missing.
                Bitmap bitmap = page != null && page.getChapter() != null ? page.getBitmap() : null;
                if (bitmap != null && !bitmap.isRecycled()) {
                    // bitmap page
                    viewHolder.pageView.setImageBitmap(bitmap);
                    if (pageListener != null) {
                        viewHolder.chapterText.setText(pageListener.getPageTitle(page));
                    }
                } else if (page != null && page.getPageNumber() == -1) {
                    viewHolder.pageView.setImageDrawable(emptyDrawable);
                    if (pageListener != null) {
                        viewHolder.chapterText.setText(pageListener.getPageTitle(page));
                    }
                } else {
                    // Requests the page only when a listener is set.
                    viewHolder.pageView.setImageDrawable(emptyDrawable);
                    if (pageListener != null) {
                        pageListener.onPageRequest(page);
                    }
                }
            }

        }
    }

    private void applyTextColors(PageViewHolder viewHolder, Context context) {
        // Background style 3 selects the night colour resources, and every other value selects the
        // day ones.
        if (controller.getDisplaySettings().getBackgroundStyle() == 3) {
            viewHolder.chapterText.setTextColor(context.getResources().getColor(R.color.lib_reader_chapter_night));
            viewHolder.pageNumberText.setTextColor(context.getResources().getColor(R.color.lib_reader_paging_night));
            viewHolder.messageText.setTextColor(context.getResources().getColor(R.color.lib_reader_page_text_night));
        } else {
            viewHolder.chapterText.setTextColor(context.getResources().getColor(R.color.lib_reader_chapter));
            viewHolder.pageNumberText.setTextColor(context.getResources().getColor(R.color.lib_reader_paging));
            viewHolder.messageText.setTextColor(context.getResources().getColor(R.color.lib_reader_page_text));
        }
    }

    public List<BookMarks> getBookMarksList() {
        return bookMarksList;
    }

    private void updatePageNumber(PageViewHolder viewHolder, int position) {
        String text = null;
        // With no listener, the text stays null and the page number view is cleared.
        if (pageListener != null) {
            if (pageListener.isPagingComplete()) {
                // Once paging is complete, the text is the one-based position over the total, e.g.
                // position 4 of 120 items gives "5/120".
                int pn = position + 1;
                text = String.format("%d/%d", pn, getItemCount());
            } else {
                // Before paging completes, the text is a fixed prefix, the progress rounded to a
                // whole number and a percent sign, e.g. 42.6 gives 43%. A value of 100 or more
                // shows "100%" alone.
                if (pageListener.getPagingProgress() >= 100) {
                    text = "100%";
                } else {
                    text = String.format("分页中%.0f%s", pageListener.getPagingProgress(), "%");
                }
            }
        }
        viewHolder.pageNumberText.setText(text);
    }

    /**
     * Sets the bookmark flag on the EpubPage at curIndex, quietly ignoring an empty list, an index
     * out of range, or a resource without data. No rebind is triggered.
     */
    public void setPageFlag(int curIndex, boolean isBookMark) {
        if (pages == null || pages.size() <= 0) {
            return;
        }

        if (curIndex < 0 || curIndex > pages.size() - 1) {
            return;
        }

        Resource2<EpubPage> res = pages.get(curIndex);
        if (res == null || res.getData() == null) {
            return;
        }

        EpubPage page = res.getData();
        page.setBookMark(isBookMark);
        pages.set(curIndex, res);
    }

    public void setShowBookMarks(boolean showBookMarks) {
        this.showBookMarks = showBookMarks;
    }

    public void setBookMarksList(List<BookMarks> bookMarksList) {
        this.bookMarksList = bookMarksList;
    }

    /**
     * Writes are ignored when the position is outside the current item range, so the list never
     * grows here.
     */
    public void setPage(int position, Resource2<EpubPage> set) {
        if (position >= 0 && position < getItemCount()) {
            this.pages.set(position, set);
        }
    }

    public void setPageListener(PageListener listener) {
        this.pageListener = listener;
    }
}
