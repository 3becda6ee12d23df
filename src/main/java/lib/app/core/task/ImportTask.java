/*
 * Settings arrive through setters before the run: the DAOs, the uniqueId stamped on each new book,
 * the listener and a copy of the chosen files. doInBackground walks the files in order and stops
 * early once cancelled. It stores each outcome on the file itself and publishes the file, so the
 * listener gets onUpdateProgress once per processed file. At the end the listener receives the
 * count of files found on the shelf afterwards.
 */
package lib.app.core.task;

import android.content.Context;

import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.document.Book;
import com.elnoren.download.MyAsyncTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import app.async.TaskCallback;
import app.book.store.dao.BookDao;
import app.bookpage.provider.PageNames;
import app.shelf.ShelfDao;

/**
 * Puts chosen book files on the shelf, one after another: each gets its ssid from its path, its
 * type from its extension, and is reported with imported set when it is on the shelf afterwards.
 */
public class ImportTask extends MyAsyncTask<Void, ImportFileInfo, Integer> {
    private final Context context;
    private TaskCallback listener;
    private BookDao bookDao;
    private ShelfDao shelfDao;
    private String uniqueId;
    private final List<ImportFileInfo> files = new ArrayList<>();

    public ImportTask(Context context) {
        // Keeps the application context, which outlives any screen that started the task.
        this.context = context.getApplicationContext();
    }

    public void setBookDao(BookDao bookDao) {
        this.bookDao = bookDao;
    }

    public void setShelfDao(ShelfDao shelfDao) {
        this.shelfDao = shelfDao;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setSelectedFiles(Collection<ImportFileInfo> selected) {
        // Replaces any earlier selection with a copy of the given files.
        files.clear();
        files.addAll(selected);
    }

    public void setImportFiles(Collection<ImportFileInfo> selected) {
        setSelectedFiles(selected);
    }

    public void setListener(TaskCallback listener) {
        this.listener = listener;
    }

    @Override
    public void setCallback(TaskCallback callback) {
        this.listener = callback;
    }

    @Override
    public TaskCallback getCallback() {
        return listener;
    }

    @Override
    public void onPreExecute() {
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    @Override
    public Integer doInBackground(Void... params) {
        int imported = 0;
        for (ImportFileInfo file : files) {
            if (isCancelled()) {
                break;
            }
            // Files left over after a cancel are neither marked nor published, and only true
            // results add to the count.
            file.setImported(importFile(file));
            if (file.isImported()) {
                imported++;
            }
            publishProgress(file);
        }
        return imported;
    }

    private boolean importFile(ImportFileInfo file) {
        String ssid = PageNames.getSsId(file);
        // An empty ssid, or no ShelfDao at all, counts as not imported. Without a ShelfDao, every
        // file fails.
        if (ssid.isEmpty() || shelfDao == null) {
            return false;
        }
        // A book already on the shelf counts as imported and is not inserted again, so rerunning
        // the same selection adds no duplicates.
        if (shelfDao.isExist(ssid, context)) {
            return true;
        }
        Book book = new Book();
        book.ssid = ssid;
        book.title = file.getName();
        String name = file.getName().toLowerCase(Locale.ROOT);
        int dot = name.lastIndexOf('.');
        // The type comes from the last extension, dot included, lower-cased: "Notes.Backup.PDF"
        // passes ".pdf". A name without a dot gets -1.
        book.bookType = dot < 0 ? -1 : Book.getBookType(name.substring(dot));
        book.bookPath = file.getAbsolutePath();
        book.uniqueId = uniqueId;
        book.isImport = 1;
        book.completed = 2;
        book.insertTime = System.currentTimeMillis();
        // A failed insert still counts as imported when a re-check finds the ssid on the shelf.
        return shelfDao.insert(book, context) || shelfDao.isExist(ssid, context);
    }

    @Override
    public void onProgressUpdate(ImportFileInfo... values) {
        if (listener != null && values != null && values.length > 0) {
            listener.onUpdateProgress(values[0]);
        }
    }

    @Override
    public void onPostExecute(Integer result) {
        if (listener != null) {
            listener.onPostExecute(result);
        }
    }
}
