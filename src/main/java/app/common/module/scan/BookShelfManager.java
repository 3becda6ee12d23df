/*
 * Keeps one account's scan history as a serialized list in one file, with no copy in memory. Each
 * public method reads the whole file, changes the list and writes it back while holding the
 * instance lock. getScanRecords wraps each book in a map under "resultInfo", the shape
 * RecordAdapter reads in getView.
 */
package app.common.module.scan;

import android.content.Context;
import android.text.TextUtils;

import com.fanzhou.document.SearchResultInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ISBN scan history of one account: the books found by a scan, newest first, kept in the
 * app's files (scan_records_UID). A book scanned again moves to the top.
 */
public class BookShelfManager {
    private static BookShelfManager instance;

    private final File file;
    private final String uid;

    private BookShelfManager(Context context, String uid) {
        this.uid = uid;
        // A null uid gives the file scan_records_ with no suffix, so every null-uid caller shares
        // one history.
        this.file = new File(context.getFilesDir(), "scan_records_" + (uid == null ? "" : uid));
    }

    public static synchronized BookShelfManager getInstance(Context context, String uid) {
        // A call with another uid replaces the shared instance: uids A, B, A build three instances
        // in turn. The instance stores the application context, not the caller's.
        if (instance == null || !TextUtils.equals(instance.uid, uid)) {
            instance = new BookShelfManager(context.getApplicationContext(), uid);
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    private List<SearchResultInfo> read() {
        // A missing file, or content that cannot be read or is not a list, reads as an empty
        // history rather than an error.
        if (!file.isFile()) {
            return new ArrayList<>();
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (List<SearchResultInfo>) in.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            return new ArrayList<>();
        }
    }

    private void write(List<SearchResultInfo> records) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            // A copy is written, so the stored object is always an ArrayList. A failed write is
            // only printed, and the caller is not told.
            out.writeObject(new ArrayList<>(records));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static int indexOf(List<SearchResultInfo> records, String ssnum) {
        for (int i = 0; i < records.size(); i++) {
            // Books are matched by ssnum with TextUtils.equals, so two books whose ssnum is null
            // count as the same book.
            if (TextUtils.equals(records.get(i).getSsnum(), ssnum)) {
                return i;
            }
        }
        return -1;
    }

    public synchronized void addScanRecord(SearchResultInfo info) {
        List<SearchResultInfo> records = read();
        // A rescan moves the book to the top. With [A, B, C], adding B gives [B, A, C], and the
        // count stays 3.
        int index = indexOf(records, info.getSsnum());
        if (index >= 0) {
            records.remove(index);
        }
        records.add(0, info);
        write(records);
    }

    public synchronized void deleteScanRecord(String ssnum) {
        List<SearchResultInfo> records = read();
        int index = indexOf(records, ssnum);
        // An unknown ssnum leaves the file untouched.
        if (index >= 0) {
            records.remove(index);
            write(records);
        }
    }

    public synchronized int getScanRecordCount() {
        return read().size();
    }

    /** The records as list rows: each map holds the book under "resultInfo". */
    public synchronized List<Map<String, Object>> getScanRecords() {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (SearchResultInfo info : read()) {
            Map<String, Object> row = new HashMap<>();
            row.put("resultInfo", info);
            rows.add(row);
        }
        return rows;
    }
}
