package app.main.shelf.local;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.bookshelf.imports.ScanBookResultActivity;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.book.store.dao.BookDao;
import app.shelf.ShelfDao;

/**
 * Searches a folder and all folders under it for book files, shows the folder it is in, and opens
 * the scan result (files grouped by folder) when it is done; dismissing it stops the search.
 */
public class ScanPopup extends PopupWindow {
    private final Context context;
    private final String rootPath;
    private final int scanType;
    private final TextView pathText;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final FileFilter bookFilter = new ScanHelper().getFilter();
    private final FileFilter folderFilter = new ScanFilter();
    private volatile boolean released;
    private Thread worker;
    private final ScanTask shelfCheck = new ScanTask();

    public ScanPopup(Context context, String rootPath, int scanType, ShelfDao shelfDao, BookDao bookDao) {
        super(context);
        shelfCheck.setShelfDao(shelfDao);
        shelfCheck.setBookDao(bookDao);
        this.context = context;
        this.rootPath = rootPath;
        this.scanType = scanType;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setBackgroundColor(Color.WHITE);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        content.addView(new ProgressBar(context));
        pathText = new TextView(context);
        pathText.setText(rootPath);
        content.addView(pathText);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> dismiss());
        content.addView(cancel);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        start();
    }

    private void start() {
        worker = new Thread(() -> {
            ArrayList<ImportFileInfo> groups = new ArrayList<>();
            scan(new File(rootPath), groups);
            handler.post(() -> onScanned(groups));
        }, "book-scan");
        worker.start();
    }

    /** Depth first; a folder with book files becomes one group of them, each marked if on the shelf. */
    private void scan(File dir, List<ImportFileInfo> groups) {
        if (released) {
            return;
        }
        handler.post(() -> pathText.setText(dir.getAbsolutePath()));
        File[] entries = dir.listFiles();
        if (entries == null) {
            return;
        }
        ImportFileInfo group = null;
        for (File entry : entries) {
            if (bookFilter.accept(entry)) {
                if (group == null) {
                    group = new ImportFileInfo(dir);
                    groups.add(group);
                }
                ImportFileInfo info = new ImportFileInfo(entry);
                info.setImported(shelfCheck.isImported(entry));
                group.addChild(info);
            }
        }
        for (File entry : entries) {
            if (folderFilter.accept(entry)) {
                scan(entry, groups);
            }
        }
    }

    private void onScanned(ArrayList<ImportFileInfo> groups) {
        if (released) {
            return;
        }
        HashMap<String, Object> data = new HashMap<>();
        data.put("data", groups);
        Intent intent = new Intent(context, ScanBookResultActivity.class);
        intent.putExtra("scanType", scanType);
        intent.putExtra("files", data);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        dismiss();
    }

    /** Stops the search; its result is dropped. */
    public void release() {
        released = true;
        handler.removeCallbacksAndMessages(null);
    }
}
