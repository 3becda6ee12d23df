/*
 * Unpacks one password-protected archive into destDir on the calling thread and reports through
 * runnables posted to UnzipManager's handler: onStart first, then success or error. Every caught
 * outcome removes key from the pending paths. On a ZipException it reports account details and a
 * masked password to analytics, then deletes the archive and the base-name path.
 */
package app.valsazo.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elnoren.study.account.AccountManager;
import com.umeng.analytics.MobclickAgent;

import app.media.ZipHelper;
import app.net.http2.FileUtils2;

import java.io.File;

import net.lingala.zip4j.exception.ZipException;

public final class UnzipTask implements Runnable {

    public final UnzipManager.UnzipCallback callback;
    public final File file;
    public final String password;
    public final String destDir;
    public final String key;
    public final Context context;

    public UnzipTask(UnzipManager.UnzipCallback callback, File file, String password, String destDir, String key, Context context) {
        this.callback = callback;
        this.file = file;
        this.password = password;
        this.destDir = destDir;
        this.key = key;
        this.context = context;
    }

    @Override
    public void run() {
        // Posted before any work, so on the same handler it runs ahead of the later success or
        // error runnable.
        UnzipManager.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (UnzipTask.this.callback != null) {
                    UnzipTask.this.callback.onStart();
                }
            }
        });
        String destinationPath = "";
        try {
            destinationPath = UnzipManager.getBaseName(file.getPath());
            // Extraction runs only when a password is given, and the archive is deleted only if at
            // least one file came out; with no password the task goes straight to success.
            if (!TextUtils.isEmpty(password)) {
                File[] files = ZipHelper.extract(file, destDir, password);
                if (files != null && files.length > 0) {
                    file.delete();
                }
            }
            UnzipManager.getPendingPaths().remove(key);
            UnzipManager.getHandler().post(new UnzipSuccessRunnable(this));
        } catch (ZipException e) {
            // the password itself is never reported
            try {
                // A non-empty password appears as three asterisks.
                MobclickAgent.reportError(context.getApplicationContext(), "puid: " + AccountManager.getInstance().getAccount().getPuid() + "\n" + "name: " + AccountManager.getInstance().getAccount().getName() + "\n" + "course_chapter: " + key + "\n" + "pwd: " + (TextUtils.isEmpty(password) ? "" : "***") + "\n" + Log.getStackTraceString(e));
            } catch (RuntimeException re) {
                Log.e("UnzipTask", "reportError failed", re);
            }
            file.delete();
            FileUtils2.deleteFile(new File(destinationPath));
            UnzipManager.getPendingPaths().remove(key);
            UnzipManager.getHandler().post(new UnzipErrorRunnable(this));
        } catch (RuntimeException e) {
            Log.e("UnzipTask", "unzip failed", e);
            UnzipManager.getPendingPaths().remove(key);
            UnzipManager.getHandler().post(new UnzipErrorRunnable(this));
        }
    }
}
