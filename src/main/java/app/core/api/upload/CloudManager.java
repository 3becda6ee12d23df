/*
 * Builds its own content in code: a title, the path of the folder shown and a list of that
 * folder's entries. show fills the list; tapping a folder calls show again, while tapping a file
 * makes an UploadFileInfo for it, adds it to UploadManager's records, starts its upload and
 * dismisses the chooser. Which files are listed depends on uploadType through accepts.
 */
package app.core.api.upload;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.upload.entity.UploadFileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import app.core.store.db.UploadManager;
import app.core.widget.popup.LessonMeetingState;

/**
 * The file chooser of the upload screen: browses the device's storage from rootPath, showing
 * folders and the files of the upload type (books or audio). A chosen file becomes a pending
 * upload of the upload list and starts uploading.
 */
public class CloudManager extends LessonMeetingState {

    private static final List<String> BOOK_SUFFIXES = Arrays.asList("pdf", "epub", "txt", "pdz", "doc", "docx");
    private static final List<String> AUDIO_SUFFIXES = Arrays.asList("mp3", "m4a", "aac", "wav", "amr");

    private final Context context;
    private final String rootPath;
    private final int uploadType;
    private final TextView pathView;
    private final ArrayAdapter<String> adapter;
    /**
     * Index i here holds the file of adapter row i; show fills both in step, and that is how a
     * tapped position finds its file.
     */
    private final List<File> entries = new ArrayList<>();

    public CloudManager(Context context, String rootPath, int uploadType) {
        // The chooser is full width and 0.6 of the screen height, e.g. 1200 px on a screen 2000 px
        // high.
        super(new LinearLayout(context), ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (context.getResources().getDisplayMetrics().heightPixels * 0.6f));
        this.context = context;
        this.rootPath = rootPath;
        this.uploadType = uploadType;
        LinearLayout content = (LinearLayout) getContentView();
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xFFFFFFFF);
        // 12 dp in pixels, e.g. 36 px at density 3.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        TextView titleView = new TextView(context);
        titleView.setText(R.string.upload_choose_file);
        titleView.setPadding(pad, pad, pad, 0);
        pathView = new TextView(context);
        pathView.setTextColor(0xFF888888);
        pathView.setPadding(pad, 0, pad, pad);
        ListView listView = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = entries.get(position);
                if (file.isDirectory()) {
                    show(file);
                } else {
                    upload(file);
                }
            }
        });
        content.addView(titleView);
        content.addView(pathView);
        content.addView(listView);
        setOutsideTouchable(true);
        // Comes last because show writes to pathView and adapter, which must already exist.
        show(new File(rootPath));
    }

    private void show(File folder) {
        pathView.setText(folder.getAbsolutePath());
        entries.clear();
        adapter.clear();
        File parent = folder.getParentFile();
        // ".." is offered everywhere except at rootPath itself, compared as absolute path strings,
        // so moving up through ".." stops at the root.
        if (parent != null && !folder.getAbsolutePath().equals(rootPath)) {
            entries.add(parent);
            adapter.add("..");
        }
        // listFiles gives null for a folder that cannot be listed; the list then holds only "..",
        // if that was added.
        File[] children = folder.listFiles();
        if (children != null) {
            List<File> list = new ArrayList<>(Arrays.asList(children));
            // Sorted in File's natural order, which compares the paths; hidden entries are skipped
            // and folders get a trailing slash.
            Collections.sort(list);
            for (File child : list) {
                if (child.isHidden()) {
                    continue;
                }
                if (child.isDirectory() || accepts(child)) {
                    entries.add(child);
                    adapter.add(child.isDirectory() ? child.getName() + "/" : child.getName());
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private boolean accepts(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Takes the text after the last dot, lower-cased: "Report.PDF" gives "pdf", which books
        // accept; a name with no dot gives "", which neither list holds.
        String suffix = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        return (uploadType == UploadFileInfo.audioType ? AUDIO_SUFFIXES : BOOK_SUFFIXES).contains(suffix);
    }

    private void upload(File file) {
        UploadFileInfo info = new UploadFileInfo();
        info.setUpid(UUID.randomUUID().toString());
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // The title drops the extension: "notes.txt" becomes "notes"; a name with no dot, or whose
        // last dot is its first character, is kept whole.
        info.setTitle(dot > 0 ? name.substring(0, dot) : name);
        info.setAutor(AccountManager.getInstance().getAccount().getName());
        info.setUploadTime(System.currentTimeMillis());
        info.setType(uploadType);
        info.setFilePath(file.getAbsolutePath());
        UploadManager manager = UploadManager.getInstance(context);
        // The record is added before its upload starts, under a fresh random UUID as its upid.
        manager.addRecord(info);
        manager.startUpload(info);
        dismiss();
    }
}
