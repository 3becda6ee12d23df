package app.reader.format;

import com.elnoren.router.reader.bean.BookFormat;

/**
 * Maps the shelf's book types (Book.bookType: 0 pdz, 1 epub, 2 pdf, 3 pdg, 5 pdzx, 6 txt) to the
 * reader's formats and back.
 */
public class BookFormatResolver {

    /** The reader format of a book type, or null when the reader can't open that type. */
    public static BookFormat find(int bookType) {
        switch (bookType) {
            case 0:
                return BookFormat.PDZ;
            case 1:
                return BookFormat.EPUB;
            case 2:
                return BookFormat.PDF;
            case 3:
                return BookFormat.PDG;
            case 5:
                return BookFormat.PDZX;
            case 6:
                return BookFormat.TXT;
            default:
                return null;
        }
    }

    /** Like find, but a type the reader doesn't know is read as EPUB. */
    public static BookFormat resolve(int bookType) {
        BookFormat format = find(bookType);
        return format == null ? BookFormat.EPUB : format;
    }

    /** The book type of a reader format; EPUB for none. */
    public static int resolve(BookFormat format) {
        if (format == null) {
            return 1;
        }
        switch (format) {
            case PDZ:
                return 0;
            case PDF:
                return 2;
            case PDG:
                return 3;
            case PDZX:
                return 5;
            case TXT:
                return 6;
            default:
                return 1;
        }
    }
}
