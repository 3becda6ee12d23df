/*
 * start opens a task only when its state is FINISHED and its file still exists on disk. A finished
 * task whose file is gone goes to the manager like an unfinished one. open shares the file through
 * a FileProvider URI and shows a toast if that fails.
 */
package app.core.module.download;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.elnoren.mobile.R;
import com.elnoren.mobile.StudyBuildConfig;
import com.elnoren.mobile.downloadcenter.download.DownloadState;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;

import java.io.File;

import app.resources.DownloadManager;

/**
 * Opens a download from the lists that show it: a finished one opens its file in an app that views
 * its type; any other is started (or resumed) through the download manager.
 */
public class DownloadStarter {

    /**
     * Created eagerly; the class holds no state.
     */
    private static final DownloadStarter INSTANCE = new DownloadStarter();

    public static DownloadStarter getInstance() {
        return INSTANCE;
    }

    public void start(Context context, DownloadTask task, DownloadManager manager) {
        if (task == null) {
            return;
        }
        File file = task.getFilePath() != null ? new File(task.getFilePath()) : null;
        if (task.getDownloadState() == DownloadState.FINISHED && file != null && file.exists()) {
            open(context, file);
        } else if (manager != null) {
            manager.start(task);
        }
    }

    private void open(Context context, File file) {
        String name = file.getName();
        // Takes the text after the last dot, lower-cased: report.PDF gives pdf, archive.tar.gz
        // gives gz, and a name with no dot gives an empty extension.
        String extension = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        try {
            // getUriForFile throws IllegalArgumentException for a file outside the paths
            // configured for this provider.
            Uri uri = FileProvider.getUriForFile(context, StudyBuildConfig.APPLICATION_ID + ".appFileProvider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, type != null ? type : "*/*");
            // NEW_TASK lets a context that is not an Activity start the viewer; the read grant
            // lets the viewer open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (IllegalArgumentException | ActivityNotFoundException e) {
            Toast.makeText(context, R.string.download_open_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
