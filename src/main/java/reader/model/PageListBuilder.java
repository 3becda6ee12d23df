/*
 * Builds the page list a reader view shows, wrapping each EpubPage in Resource2.success, and works
 * out the index of the page to open. collectPages gathers the target chapter plus neighbouring
 * chapters, while collectAllPages flattens every chapter. Both pick the target from the position
 * stored by setPosition when it passes validation, clearing it so it applies once, and otherwise
 * fall back to the controller's bookmark. Each returns a two-element array holding the list and
 * the Integer index.
 */
package reader.model;

import com.elnoren.reader.epub.EpubPage;
import com.elnoren.reader.epub.EpubViewModel;
import com.elnoren.reader.epub.nativeapi.Bookmark;
import com.elnoren.reader.epub.nativeapi.Catalog;

import app.network.Resource2;

import java.util.ArrayList;
import java.util.List;

/**
 * 填充页面列表
 */
public class PageListBuilder {
    /**
     * Source of the ReaderController whose page list and bookmark both collect methods read.
     */
    public EpubViewModel viewModel;
    /**
     * Pending position from setPosition; clearPosition resets both fields once the bookmark is
     * accepted.
     */
    public Catalog catalog;
    public Bookmark bookmark;

    public PageListBuilder(EpubViewModel scrollViewModel) {
        viewModel = scrollViewModel;
    }


    private void clearPosition() {
        catalog = null;
        bookmark = null;
    }


    /**
     * 保存要打开的位置，下一次收集页面时使用一次后清除
     */
    public void setPosition(Bookmark newBookmark, Catalog newCatalog) {
        bookmark = newBookmark;
        catalog = newCatalog;
    }



    /**
     * 以当前页为中心收集前后章节的页面
     *
     * @return [页面列表, 当前页在列表中的位置]，出错时返回null
     */
    public Object[] collectPages(PageAdapter pageAdapter) {
        // Stays 0 when no frame page is found, so the result then points at the start of a
        // possibly empty list.
        int targetPageIndex = 0;
        try {
            Object[] resultArray = new Object[2];
            List<Resource2<EpubPage>> pageList = new ArrayList<>();
            ReaderController readerController = viewModel.getReaderState();
            PageList epubPageList = readerController.getPageList();

            Bookmark targetBookmark = null;
            // A requested page is used only if its pageNumber is positive, its chapter's first
            // page is a PAGE entry and the number does not exceed that chapter's page count; a
            // rejected request is not cleared and is tried again on the next call.
            if (bookmark != null && bookmark.pageNumber > 0) {    //若指定要打开某一页，则将书签定位到具体页面
                EpubPage epubPage = epubPageList.getChapters().get(bookmark.fileId).getPages().get(0);
                if (epubPage.getType() == EpubPage.PageType.PAGE &&
                        bookmark.pageNumber <=
                                epubPageList.getChapters().get(bookmark.fileId).getPages().size()) {
                    targetBookmark = bookmark;
                    // 设置完捕获到的位置之后需要清除，只使用一次。
                    clearPosition();
                }
            }

            // 如果自定义的页数不合法，还原使用controller记录的页码
            if (targetBookmark == null) {
                // Fallback bookmark; later lookups index chapters with fileId and pages with
                // pageNumber - 1.
                targetBookmark = readerController.getBookmark();
            }

            // First look for the bookmarked page among the pages the adapter already holds,
            // matching chapter index, PAGE type and page number; targetPos keeps its adapter
            // index.
            int targetPos = -1;
            EpubPage framePage = null;
            //判断页停靠的位置
            for (int i = 0; i < pageAdapter.getItemCount(); i++) {
                Resource2<EpubPage> item = pageAdapter.getPage(i);
                EpubPage curPage = item.getData();
                if (null != curPage
                        && curPage.getChapter().getIndex() == targetBookmark.fileId
                        && curPage.getType() == EpubPage.PageType.PAGE
                        && curPage.getPageNumber() == targetBookmark.pageNumber) {
                    framePage = curPage;
                    targetPos = i;
                    break;
                }
            }

            //有章节数据时,重新确定停靠的页
            if (!epubPageList.getChapters().isEmpty()) {
                if (framePage == null) {
                    // Not in the adapter: take the page straight from the controller's list, where
                    // pageNumber 3 maps to list index 2.
                    framePage = readerController.getPageList().getChapters().get(targetBookmark.fileId).getPages().get(targetBookmark.pageNumber - 1);
                } else {
                    // Found in the adapter: resolve it again against the chapter in the
                    // controller's current chapter list.
                    ChapterInfo chapterInfo = epubPageList.getChapters().get(framePage.getChapter().getIndex());
                    List<EpubPage> pageBeans = chapterInfo.getPages();
                    if (framePage.getType() == EpubPage.PageType.FILE) {
                        EpubPage nextPage = targetPos + 1 < pageAdapter.getItemCount() ? pageAdapter.getPage(targetPos + 1).getData() : null;
                        if (nextPage != null && nextPage.getType() == EpubPage.PageType.PAGE) {
                            framePage = pageBeans.get(pageBeans.size() - 1);
                        } else {
                            framePage = pageBeans.get(0);
                        }
                    } else if (pageBeans.get(0).getType() == EpubPage.PageType.FILE) {
                        // A chapter whose first page is a FILE entry is opened at that first page.
                        framePage = pageBeans.get(0);
                    } else {
                        // Otherwise match by page number, falling back to the chapter's first page
                        // when that number is not in the chapter.
                        boolean serchFramePage = false;
                        for (EpubPage pageBean : pageBeans) {
                            if (pageBean.getPageNumber() == framePage.getPageNumber()) {
                                framePage = pageBean;
                                serchFramePage = true;
                                break;
                            }
                        }
                        if (!serchFramePage) {
                            framePage = pageBeans.get(0);
                        }
                    }
                }
            }

            // With no frame page the list stays empty and the index stays 0.
            if (framePage != null) {
                List<Resource2<EpubPage>> pageBeans = new ArrayList<>();

                // 添加上一章的页码
                if (framePage.getType() == EpubPage.PageType.FILE) {
                    EpubPage preChapterPage = framePage;
                    while (preChapterPage != null && preChapterPage.getType() != EpubPage.PageType.FILE){
                        pageBeans.clear();
                        if (preChapterPage.getChapter().getIndex() - 1 >= 0) {
                            ChapterInfo preChapterInfo = epubPageList.getChapters().get(preChapterPage.getChapter().getIndex() - 1);
                            List<EpubPage> preBeans = preChapterInfo.getPages();
                            for (EpubPage bean : preBeans) {
                                pageBeans.add(Resource2.success(bean));
                            }
                            pageList.addAll(0, pageBeans);
                            preChapterPage = preBeans.get(preBeans.size() - 1);
                        } else {
                            preChapterPage = null;
                        }
                    }
                }else {
                    EpubPage preChapterPage = framePage;
                    // Prepend whole previous chapters at index 0 and keep going back while the
                    // list still starts with a non-FILE page and an earlier chapter exists; a
                    // chapter beginning with a FILE entry stops the walk. An empty previous
                    // chapter makes preBeans.get(-1) throw, which the catch turns into a null
                    // result.
                    do {
                        if (preChapterPage.getChapter().getIndex() - 1 >= 0) {
                            pageBeans.clear();
                            ChapterInfo preChapterInfo = epubPageList.getChapters().get(preChapterPage.getChapter().getIndex() - 1);
                            List<EpubPage> preBeans = preChapterInfo.getPages();
                            for (EpubPage bean : preBeans) {
                                pageBeans.add(Resource2.success(bean));
                            }
                            pageList.addAll(0, pageBeans);
                            preChapterPage = preBeans.get(preBeans.size() - 1);
                        } else {
                            preChapterPage = null;
                        }
                    }
                    while (preChapterPage != null && !pageList.isEmpty() &&
                            pageList.get(0).getData().getType() != EpubPage.PageType.FILE);
                }

                // 添加当前章节的页码
                for (EpubPage pageBean : framePage.getChapter().getPages()){
                    // The current chapter's pages are appended here, so they end the list at this
                    // point.
                    pageList.add(Resource2.success(pageBean));
                }

                // 计算当前章节的position
                if (pageList.size() <= 1) {
                    targetPageIndex = 0;
                } else {
                    int minusPageCount = 0;
                    if (framePage.getType() != EpubPage.PageType.FILE) {
                        // Pages after the target in its own chapter; e.g. 10 earlier pages plus a
                        // 5-page chapter opened at page 2 give size 15, minus 5 - 2 = 3, index 15
                        // - 3 - 1 = 11, the 12th entry.
                        minusPageCount = framePage.getChapter().getPageCount() - framePage.getPageNumber();
                    }
                    targetPageIndex = pageList.size() - minusPageCount - 1;
                }

                if (framePage.getType() != EpubPage.PageType.FILE) {
                // 添加下一章的页码
                    do {
                        // Mirror of the backward walk: append following chapters until one ends
                        // with a FILE page or the last chapter is reached; framePage is reused as
                        // the cursor, so after this loop it no longer holds the target page.
                        if (framePage.getChapter().getIndex() + 1 < epubPageList.getChapters().size()) {
                            ChapterInfo preChapterInfo = epubPageList.getChapters().get(framePage.getChapter().getIndex() + 1);
                            List<EpubPage> preBeans = preChapterInfo.getPages();
                            for (EpubPage bean : preBeans) {
                                pageList.add(Resource2.success(bean));
                            }
                            framePage = preBeans.get(preBeans.size() - 1);
                        } else {
                            framePage = null;
                        }
                    }
                    while (framePage != null && !pageList.isEmpty() &&
                            pageList.get(pageList.size() - 1).getData().getType() != EpubPage.PageType.FILE);
                }else {
                    while (framePage != null && framePage.getType() != EpubPage.PageType.FILE) {
                        if (framePage.getChapter().getIndex() + 1 < epubPageList.getChapters().size()) {
                            ChapterInfo preChapterInfo = epubPageList.getChapters().get(framePage.getChapter().getIndex() + 1);
                            List<EpubPage> preBeans = preChapterInfo.getPages();
                            for (EpubPage bean : preBeans) {
                                pageList.add(Resource2.success(bean));
                            }
                            framePage = preBeans.get(preBeans.size() - 1);
                        } else {
                            framePage = null;
                        }
                    }
                }
            }
            // The index is boxed to Integer in the array; callers must cast both elements.
            resultArray[0] = pageList;
            resultArray[1] = targetPageIndex;
            return resultArray;
        } catch (Exception e) {
            // Any runtime failure, such as an out-of-range chapter or page index, is printed and
            // reported as a null result.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 收集所有章节的页面
     *
     * @return [页面列表, 当前页在列表中的位置]
     */
    public Object[] collectAllPages() {
        Object[] resultArray = new Object[2];
        List<Resource2<EpubPage>> pageBeans = new ArrayList<>();
        ReaderController readerController = viewModel.getReaderState();
        PageList epubPageList = readerController.getPageList();

        Bookmark targetBookmark = null;
        // Same one-shot validation as collectPages, but with no catch here, so a bad fileId or
        // pageNumber throws to the caller.
        if (bookmark != null && bookmark.pageNumber > 0) {
            EpubPage epubPage = epubPageList.getChapters().get(bookmark.fileId).getPages().get(0);
            if (epubPage.getType() == EpubPage.PageType.PAGE &&
                    bookmark.pageNumber <=
                            epubPageList.getChapters().get(bookmark.fileId).getPages().size()) {
                targetBookmark = bookmark;
                // 设置完捕获到的位置之后需要清除，只使用一次。
                clearPosition();
            }
        }

        if (targetBookmark == null) {
            targetBookmark = readerController.getBookmark();
        }

        int renderPosition = -1;
        // Target page resolved from the chosen bookmark; pageNumber is 1-based.
        EpubPage renderPage = epubPageList.getChapters().get(targetBookmark.fileId).getPages().get(targetBookmark.pageNumber - 1);

        // position counts pages before the target: the matching page hits continue before the
        // increment, and no later page increments, so position ends equal to the target's index,
        // e.g. 4 for the fifth page overall; if nothing matches it ends equal to the list size.
        int position = 0;
        for (ChapterInfo chapterInfo : epubPageList.getChapters()) {
            List<EpubPage> paragraphBeens = chapterInfo.getPages();
            for (EpubPage pageBean : paragraphBeens) {
                pageBeans.add(Resource2.success(pageBean));
                if (renderPosition == -1) {
                    if (chapterInfo.getIndex() == renderPage.getChapter().getIndex() && pageBean.getPageNumber() == renderPage.getPageNumber()) {
                        renderPosition = position;
                        continue;
                    }
                }
                if (renderPosition == -1) {
                    position++;
                }
            }
        }
        resultArray[0] = pageBeans;
        // position is returned rather than renderPosition; the two are equal whenever the target
        // was found.
        resultArray[1] = position;
        return resultArray;
    }
}
