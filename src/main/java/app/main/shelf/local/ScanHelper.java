package app.main.shelf.local;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * Which files a scan for books picks: the formats the readers open (pdz, epub, pdf, pdg, pdzx, txt).
 */
public class ScanHelper {

    public static final String[] BOOK_EXTENSIONS = {".pdz", ".epub", ".pdf", ".pdg", ".pdzx", ".txt"};

    public static boolean isBookFile(File file) {
        if (!file.isFile()) {
            return false;
        }
        String name = file.getName().toLowerCase(Locale.ROOT);
        for (String ext : BOOK_EXTENSIONS) {
            if (name.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    /** Accepts book files only. */
    public FileFilter getFilter() {
        return ScanHelper::isBookFile;
    }
}
