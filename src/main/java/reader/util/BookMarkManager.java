/*
 * Reads the book's saved reading position, finds which stored bookmark falls on a rendered page,
 * and takes a short text excerpt from a page. One shared instance is created on the first
 * getInstance call. Matching compares the content id and offset of stored bookmarks against the
 * words laid out on the page, or against the page's own position when the page has no text
 * information. Matches are returned as fresh BookMarks copies.
 */
package reader.util;

import com.elnoren.reader.epub.EpubPage;
import com.elnoren.reader.epub.EpubViewModel;
import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.nativeapi.Bookmark;
import com.elnoren.reader.epub.nativeapi.PageTextInfo;
import com.elnoren.reader.epub.nativeapi.TextLineInfo;
import com.elnoren.reader.epub.nativeapi.WordInfo;

import reader.bitmap.CollectionUtils;

import java.util.List;

/**
 * 书签管理类
 *
 */
public class BookMarkManager {

    public static BookMarkManager instance = null;

    /**
     * Upper bound on the words joined by extractPageText.
     */
    public static final int MAX_WORD_COUNT = 30;

    public static BookMarkManager getInstance(){
        if(instance==null){
            instance = new BookMarkManager();
        }
        return instance;
    }

    /**
     * Returns null when the saved string is blank, and a Bookmark with default fields when it has
     * no dash or its first part has no comma.
     */
    public Bookmark parseBookmark(EpubViewModel viewModel) {
        Bookmark bookmark = null;
        if(!CollectionUtils.isStringBlank(viewModel.getReaderState().getBook().getBookMark())){
            bookmark = new Bookmark();
            String bookmarkString = viewModel.getReaderState().getBook().getBookMark();
            if(bookmarkString.contains("-")){
                // Only the part before the first dash is read, and it must hold at least three
                // comma-separated integers. Example: a string starting 12,3,450- gives fileId 12,
                // contentId 3, offset 450. Fewer fields throw ArrayIndexOutOfBoundsException and
                // non-numeric ones NumberFormatException.
                String[] bms = bookmarkString.split("-");
                if(!CollectionUtils.isStringBlank(bms[0]) && bms[0].contains(",")){
                    String[] ids = bms[0].split(",");
                    bookmark.fileId = Integer.parseInt(ids[0]);
                    bookmark.contentId = Integer.parseInt(ids[1]);
                    bookmark.offset = Integer.parseInt(ids[2]);
                }
            }
        }
        return bookmark;
    }

    // 查找与当前页位置匹配的书签
    public BookMarks findMatchingMark(EpubPage page, List<BookMarks> bookMarksList) {
        BookMarks bookMarks = null;
        // A null page, missing page info or empty list yields null.
        if(page==null || page.getPageInfo()==null
         || CollectionUtils.isCollectionEmpty(bookMarksList)){
            return  bookMarks;
        }

        // 1. 有文字内容
        PageTextInfo pageTextInfo = page.getPageInfo().textInfo;
        boolean hasContent = pageTextInfo!=null && pageTextInfo.lineArr!=null && pageTextInfo.lineArr.length>0;
        // Text info with no lines, as opposed to none at all, takes neither branch and yields
        // null.
        if(hasContent){
            TextLineInfo[] lineInfoArray = pageTextInfo.lineArr;
            // 遍历书签,在当前的页面内容范围(图片+文字)内
            for(int i =0;i<bookMarksList.size();i++){
                BookMarks bm = bookMarksList.get(i);
                // 构造BookMark对象
                for(int j = 0;j<lineInfoArray.length;j++){
                    for(WordInfo w:lineInfoArray[j].wordArr){
                        if(w!=null && bm!=null){
                            boolean isSpan = (bm.getContentId() == w.contentId && bm.getOffset() == w.offset);
                            //判断fileId
                            if((bm.getFileId() == page.getPageInfo().bookmark.fileId) && isSpan){
                                bookMarks = new BookMarks();
                                bookMarks.setOffset(w.offset);
                                bookMarks.setContentId(w.contentId);
                                bookMarks.setFileId(page.getPageInfo().bookmark.fileId);
                                bookMarks.setOperation(bm.getOperation());
                                bookMarks.setUuid(bm.getUuid());
                                bookMarks.setBookId(bm.getBookId());
                                bookMarks.setUserId(bm.getUserId());
                                bookMarks.setContent(bm.getContent());
                                bookMarks.setVersion(bm.getVersion());
                                // This break leaves only the word loop; remaining lines and
                                // bookmarks are still scanned, so the last matching bookmark is
                                // the one returned.
                                break;
                            }
                        }
                    }
                }
            }
        }else if(pageTextInfo==null) {
            // 2. 无文字信息,直接按页面书签位置判断
            if(!CollectionUtils.isCollectionEmpty(bookMarksList)) {
                // Without text, a bookmark matches only when all three position fields equal the
                // page's; the first match ends the search.
                Bookmark _bookmark = page.getPageInfo().bookmark;
                for (int i = 0; i < bookMarksList.size(); i++) {
                    BookMarks bm1 = bookMarksList.get(i);
                    if(bm1!=null &&
                            (bm1.getOffset() == _bookmark.offset && bm1.getContentId() == _bookmark.contentId && bm1.getFileId() == _bookmark.fileId)){
                        bookMarks = new BookMarks();
                        bookMarks.setFileId(bm1.getFileId());
                        bookMarks.setContentId(bm1.getContentId());
                        bookMarks.setOffset(bm1.getOffset());
                        bookMarks.setOperation(bm1.getOperation());
                        bookMarks.setUuid(bm1.getUuid());
                        bookMarks.setBookId(bm1.getBookId());
                        bookMarks.setUserId(bm1.getUserId());
                        bookMarks.setContent(bm1.getContent());
                        bookMarks.setVersion(bm1.getVersion());
                        break;
                    }
                }
            }

        }
        return bookMarks;
    }

    public String extractPageText(EpubPage page) {
        String content;
        // 获取当前页的文字,整理后返回
        StringBuilder textBuilder = new StringBuilder();
        if(page!=null) {
            // The page must carry page info here; a null page yields an empty string.
            PageTextInfo pageTextInfo = page.getPageInfo().textInfo;
            boolean hasContent = pageTextInfo != null && pageTextInfo.lineArr != null && pageTextInfo.lineArr.length > 0;
            if (hasContent) {
                TextLineInfo[] textLineInfoArray = pageTextInfo.lineArr;
                int count = 1;
                for (TextLineInfo it : textLineInfoArray) {
                    for (WordInfo w : it.wordArr) {
                        // count starts at 1 and is checked before each append, so at most 30 words
                        // are joined; once the limit is hit every later line breaks on its first
                        // word.
                        if (count > MAX_WORD_COUNT) {
                            break;
                        }
                        count = count + 1;
                        textBuilder.append(w.toWord());
                    }

                }
            }
        }
        content = textBuilder.toString();
        return content;
    }
}
