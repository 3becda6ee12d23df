package app.main.shelf.local;

import java.io.File;
import java.io.FileFilter;

/**
 * Which folders a scan shows and enters: readable ones that are not hidden.
 */
public class ScanFilter implements FileFilter {

    @Override
    public boolean accept(File file) {
        return file.isDirectory() && !file.isHidden() && !file.getName().startsWith(".") && file.canRead();
    }
}
