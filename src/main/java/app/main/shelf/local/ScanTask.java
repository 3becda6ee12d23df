package app.main.shelf.local;

import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.download.MyAsyncTask;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.async.TaskCallback;
import app.book.store.dao.BookDao;
import app.bookpage.provider.PageNames;
import app.shelf.ShelfDao;

/**
 * Lists one folder for the import screen: its sub-folders (scan filter) and its book files (file
 * filter), folders first, each reported as it is found; a book already on the shelf is marked
 * imported.
 */
public class ScanTask extends MyAsyncTask<String, ImportFileInfo, Void> {
    private TaskCallback listener;
    private FileFilter filter;
    private FileFilter scanFilter;
    private BookDao bookDao;
    private ShelfDao shelfDao;

    public void setListener(TaskCallback listener) {
        this.listener = listener;
    }

    public void setFilter(FileFilter filter) {
        this.filter = filter;
    }

    public void setScanFilter(FileFilter scanFilter) {
        this.scanFilter = scanFilter;
    }

    public void setBookDao(BookDao bookDao) {
        this.bookDao = bookDao;
    }

    public void setShelfDao(ShelfDao shelfDao) {
        this.shelfDao = shelfDao;
    }

    @Override
    public void onPreExecute() {
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    @Override
    public Void doInBackground(String... params) {
        File dir = new File(params[0]);
        File[] entries = dir.listFiles();
        if (entries == null) {
            return null;
        }
        List<File> folders = new ArrayList<>();
        List<File> books = new ArrayList<>();
        for (File entry : entries) {
            if (scanFilter != null && scanFilter.accept(entry)) {
                folders.add(entry);
            } else if (filter != null && filter.accept(entry)) {
                books.add(entry);
            }
        }
        Collections.sort(folders);
        Collections.sort(books);
        for (File folder : folders) {
            if (isCancelled()) {
                return null;
            }
            publishProgress(new ImportFileInfo(folder));
        }
        for (File book : books) {
            if (isCancelled()) {
                return null;
            }
            ImportFileInfo info = new ImportFileInfo(book);
            info.setImported(isImported(book));
            publishProgress(info);
        }
        return null;
    }

    boolean isImported(File file) {
        String ssid = PageNames.getSsId(file);
        if (ssid.isEmpty()) {
            return false;
        }
        return (shelfDao != null && shelfDao.isExist(ssid)) || (bookDao != null && bookDao.hasBook(ssid));
    }

    @Override
    public void onProgressUpdate(ImportFileInfo... values) {
        if (listener != null && values != null && values.length > 0) {
            listener.onUpdateProgress(values[0]);
        }
    }

    @Override
    public void onPostExecute(Void result) {
        if (listener != null) {
            listener.onPostExecute(result);
        }
    }
}
