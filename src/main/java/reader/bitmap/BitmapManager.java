package reader.bitmap;

import android.content.Context;

import com.elnoren.reader.document.BitmapData;
import com.elnoren.reader.document.BookPagesInfo;
import com.elnoren.reader.document.bookCatelog;
import com.elnoren.util.EpubParser;

/**
 * The legacy reader's access to the book being read through the native EPUB parser: page numbers,
 * positions, embedded images and the table of contents.
 */
public class BitmapManager {

    private final Context context;
    private String bookId;
    private String bookPath;
    private int readMode;

    public BitmapManager(Context context) {
        this.context = context;
    }

    private EpubParser parser() {
        return EpubParser.getInstance(context);
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    /** The file being read: as set, else the file the reader screen was opened with. */
    public String getBookPath() {
        if (bookPath == null && context instanceof android.app.Activity) {
            android.net.Uri data = ((android.app.Activity) context).getIntent().getData();
            bookPath = data == null ? null : data.getPath();
        }
        return bookPath;
    }

    public void setBookPath(String bookPath) {
        this.bookPath = bookPath;
    }

    public int getReadMode() {
        return readMode;
    }

    public void setReadMode(int readMode) {
        this.readMode = readMode;
    }

    public int getAllPageNum() {
        return parser().getAllPageNum();
    }

    public int getCurrentPageNum() {
        return parser().getCurrentPageNum();
    }

    /** Goes to an internal link of the book; the position reached, or null when there is none. */
    public BookPagesInfo gotoInterPage(String internalUrl) {
        return parser().gotoInterPage(internalUrl) == null ? null : parser().getCurrentRecord(bookPath);
    }

    /** Moves to a saved position; the page number it is on. */
    public int movePageToRecord(BookPagesInfo record) {
        return parser().movePageToRecord(record, bookId);
    }

    /** An image embedded in the book, by its id. */
    public BitmapData loadMultiFile(String fileId) {
        return new BitmapData(parser().getMultiFileData(fileId, 1));
    }

    /** The last table-of-contents entry that starts on or before the page. */
    public bookCatelog findLastCatalog(int pageNum) {
        bookCatelog[] catalog = parser().getCatalog(bookPath);
        bookCatelog found = null;
        if (catalog != null) {
            for (bookCatelog item : catalog) {
                if (item != null && item.pageNo <= pageNum) {
                    found = item;
                }
            }
        }
        return found;
    }
}
