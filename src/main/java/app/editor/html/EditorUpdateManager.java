/*
 * Keeps the HTML editor pages that the app loads up to date, using bundled assets and server
 * downloads. checkForUpdate copies the bundled "editor" assets into localEditorDir while
 * editorReady is false. It then sends the stored version, raised to at least MIN_VERSION, to the
 * update API. If the reply is newer, or no downloaded editor.html exists, downloadEditor fetches a
 * zip and installEditor unpacks it, checks it against md5.txt, swaps it in as editorDir, saves the
 * version and checks again. The URL getters look for each page first in an external copy, then the
 * downloaded copy, then the copied assets, and finally the packaged assets.
 */
package app.editor.html;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elnoren.libhtmleditor.bean.EditorUpdateResponse;
import com.elnoren.mobile.study.api.Data;

import app.base2.BaseManager;
import app.cache.api.EditorApi;
import app.log.Logger;
import app.util2.SharedPrefs;
import app.media.ZipUtils;
import app.AppConfig2;
import app.net.http2.FileUtils2;
import app.network.ApiClients;
import app.network.Resource2;
import app.misavio.AppConstants;
import app.util2.Md5Utils;
import app.registry.ServiceRegistry;
import app.resources.DownloadListener2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 编辑器的版本管理
 */
public class EditorUpdateManager extends BaseManager {

    public static final String TAG = "EditorUpdateManager";
    /**
     * Floor for the version sent to the server in getEffectiveVersion; the URL getters test the
     * same value, 345, as a literal.
     */
    public static final int    MIN_VERSION     = 345; // 编辑器的最小的版本
    /**
     * Preferences key that saveVersion writes after a successful install; it reads as 0 when
     * nothing has been saved.
     */
    public static final String VERSION_KEY     = "SP_CUR_HTML_EDITOR_VERSION";

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    public static EditorUpdateManager   instance;
    /**
     * Bound to the main looper, so scheduled checks and listener callbacks run on the main thread.
     */
    public        Handler               mainHandler   = new Handler(Looper.getMainLooper());
    public        EditorUpdateListener  updateListener;
    /**
     * Becomes true once editor.html exists in localEditorDir after an asset copy; until then every
     * checkForUpdate deletes and recopies the assets.
     */
    public        boolean               editorReady   = false;
    public        EditorStateChecker    stateChecker;
    public        File                  editorDir;  // 编辑器下载的安装地址
    public        File                  localEditorDir;  // 编辑器 assets文件在本地顶级目录

    public EditorUpdateManager(Context context) {
        super(context);
        // Both directories sit in the app's private files dir, and installEditor replaces
        // editorDir as a whole.
        editorDir = new File(context.getFilesDir(), "htmlEditor");
        localEditorDir = new File(context.getFilesDir(), "localEditorDir");
    }

    public static EditorUpdateManager getInstance(Context context) {
        if (instance == null) {
            // Wraps the application context so the singleton keeps no reference to the caller's
            // Activity or other short-lived context.
            instance = new EditorUpdateManager(context.getApplicationContext());
        }
        return instance;
    }

    public File getEditorDir() {
        return editorDir;
    }

    private int getCurrentVersion() {
        // 0 means no downloaded editor has been installed yet.
        return SharedPrefs.getInt(context, VERSION_KEY, 0);
    }

    /**
     * Returns null when USE_EXTERNAL_EDITOR is off or the state checker is absent or disabled.
     * Otherwise it fills an empty or missing "editor" folder under AppConstants.baseDir from
     * assets and returns the named file there. That file may not exist, so callers still test
     * isFile.
     */
    @Nullable
    private File getEditorFile(String filename) {
        if (!AppConfig2.USE_EXTERNAL_EDITOR) {
            return null;
        } else {
            if (this.stateChecker == null || !this.stateChecker.isEnabled()) {
                return null;
            }

            File editorDir = new File(AppConstants.baseDir, "editor");
            if (!editorDir.isDirectory()) {
                editorDir.mkdirs();
            }
            String[] array = editorDir.list();
            // list() gives null when the folder cannot be read, and both null and an empty listing
            // trigger the asset copy.
            if (array == null || array.length == 0) {
                copyFolderFromAssets(this.context, "editor", editorDir.getPath());
            }

            return new File(editorDir, filename);
        }
    }

    public void setStateChecker(EditorStateChecker stateChecker) {
        this.stateChecker = stateChecker;
    }

    /**
     * 延迟检查编辑器更新
     */
    public void scheduleCheck(long delayMillis) {
        // Each call posts its own runnable, so calling this twice runs two checks.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkForUpdate();
            }
        }, delayMillis);
    }

    public void checkForUpdate() {
        // 初始化assets目录内容
        if (!editorReady) {
            // Deleting first keeps files removed from the assets from lingering. The listener is
            // notified even if the copy partly failed.
            FileUtils2.delete(localEditorDir);
            copyFolderFromAssets(context, "editor", localEditorDir.getPath());
            notifyUpdateListener();

            File editorHtml = new File(localEditorDir, "/editor.html");
            if (editorHtml.isFile()) {
                editorReady = true;
            }

        }


        // For example, a stored 0 sends "345" and a stored 400 sends "400".
        LiveData<Resource2<Data<EditorUpdateResponse>>> checkRes =
                ApiClients.createRequest("https://note-api.example/", true)
                        .create(EditorApi.class).checkUpdate(getEffectiveVersion() + "");
        // The observer is not removed here and reacts to every value this LiveData emits.
        checkRes.observeForever(new Observer<Resource2<Data<EditorUpdateResponse>>>() {

            @Override
            public void onChanged(@Nullable Resource2<Data<EditorUpdateResponse>> resource) {
                if (resource.isSuccess()) {
                    EditorUpdateResponse response = resource.data.getData();
                    if (response == null || response.getVersion() == 0) {
                        // 没找到有效的返回版本信息
                    } else {
                        // This uses the raw stored version, not the effective one. With stored 0
                        // and server 300, 0 < 300 triggers a download. With stored 350, server 350
                        // and editor.html present, nothing happens. A missing downloaded
                        // editor.html forces a download even when the versions match.
                        boolean editorNotReady = !(new File(getEditorDir(), "/editor.html").isFile());
                        int curVersion = getCurrentVersion();
                        if (editorNotReady || curVersion < response.getVersion()) {
                            // editor页面文件未准备好，或者 服务器有新版本需要下载
                            downloadEditor(response);
                        } else {
                            // 当前的版本是最新的
                        }
                    }
                } else {
                    // 没有获取到服务器的版本信息，继续使用当前的旧代码
                }
            }
        });
    }

    /**
     * Any dot anywhere counts, so copyFolderFromAssets treats dotless names as directories and
     * dotted names as files.
     */
    public static boolean hasExtension(String inputString) {
        int index = inputString.indexOf(".");
        return index == -1 ? false : true;
    }

    /**
     * Walks the asset tree recursively, copying dotted names as files and creating then descending
     * into the rest. Only the listing can throw here; it is logged and this folder's remaining
     * entries are skipped. Nested calls handle their own failures.
     */
    public static void copyFolderFromAssets(Context ctx, String rootDirFullPath, String targetDirFullPath) {
        Logger.debug(TAG, "copyFolderFromAssets rootDirFullPath-" + rootDirFullPath + " targetDirFullPath-" + targetDirFullPath);
        try {
            String[] list = ctx.getAssets().list(rootDirFullPath);
            for (String name : list) {
                Logger.debug(TAG, "name-" + rootDirFullPath + "/" + name);
                if (hasExtension(name)) {
                    copyFileFromAssets(ctx,rootDirFullPath + "/" + name, targetDirFullPath + "/" + name);
                } else {
                    new File(targetDirFullPath + "/" + name).mkdirs();
                    copyFolderFromAssets(ctx, rootDirFullPath + "/" + name, targetDirFullPath + "/" + name);
                }
            }
        } catch (IOException e) {
            Logger.debug(TAG, "copyFolderFromAssets IOException-" + e.getMessage());
            Logger.debug(TAG, "copyFolderFromAssets IOException-" + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * Failures are only logged and nothing is returned, so callers cannot tell whether the file
     * was written.
     */
    public static void copyFileFromAssets(Context ctx, String assetFileFullPath, String destFileFullPath) {
        Logger.debug(TAG, "copyFileFromAssets ");
        try {
            InputStream in = ctx.getAssets().open(assetFileFullPath);
            FileUtils2.write(destFileFullPath, in, null);
        } catch (IOException e) {
            Logger.debug(TAG, "copyFileFromAssets IOException-" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void downloadEditor(EditorUpdateResponse response) {
        final String link = response.getDownloadUrl();
        // The random id lets onComplete ignore completions reported for any other task id.
        final String taskId = UUID.randomUUID().toString();
        // Every download targets the same zip path, so a new download overwrites the previous
        // file.
        File file = new File(context.getFilesDir(), "temp" + "/" + "tempEditor" + ".zip");

        // Only completion acts. Failure, pause or cancel leave the current editor untouched until
        // the next checkForUpdate.
        DownloadListener2 progressListener = new DownloadListener2() {
            @Override
            public void onComplete(String id, String path) {
                if (TextUtils.equals(id, taskId)) {
                    EditorUpdateManager.this.installEditor(new File(path), response);
                }
            }

            @Override
            public void onProgress(long current, long max, int percent, String speed) {

            }

            @Override
            public void onFailed(String url) {
            }

            @Override
            public void onWaiting(String url) {
            }

            @Override
            public void onPaused(String url) {
            }

            @Override
            public void onCancelled(String url) {
            }
        };
        ServiceRegistry.getDownloadService().download(taskId, link, file, progressListener);
    }

    /**
     * Runs from the download callback. The version is saved only after the rename succeeds, so a
     * failed unpack, check or rename leaves the stored version unchanged and the next check
     * downloads again. If the rename fails after the delete, editorDir is gone and the getters
     * fall back to local assets.
     */
    private void installEditor(File downloadFile, EditorUpdateResponse response) {
        if (null == downloadFile || !downloadFile.isFile()) {
            return;
        }

        try {
            // For example "temp_htmlEditor", placed beside editorDir in the same files dir so
            // renameTo moves it within one filesystem. Any leftover from an earlier attempt is
            // deleted first.
            File tempDir = new File(context.getFilesDir(), "temp_" + editorDir.getName());
            FileUtils2.delete(tempDir);
            tempDir.mkdirs();

            // ZipUtils.unzip is given the directory path ending in a separator.
            String zipPath = tempDir.getPath();
            if (!zipPath.endsWith(File.separator)) {
                zipPath += File.separator;
            }
            ZipUtils.unzip(downloadFile, zipPath);

            // md5校验
            if (!verifyMd5(tempDir)) {
                Logger.debug(TAG, "md5验证失败！");
                return;
            } else {
                Logger.debug(TAG, "md5验证成功！");
            }

            FileUtils2.delete(editorDir);
            if (!tempDir.renameTo(editorDir)) {
                return;
            }

            saveVersion(response.getVersion());

            notifyUpdateListener();
            // Queries the server again with the new stored version, which normally equals the
            // server's and causes no further download.
            checkForUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * md5.txt must be a JSON object mapping each relative path to its expected MD5. Its lines are
     * joined without newlines before parsing. The result is true only if every listed file exists
     * and matches. A missing md5.txt, a parse error, a missing file or a mismatch all give false.
     * Files not listed are not checked.
     */
    private boolean verifyMd5(File baseDir) {
        File md5File = new File(baseDir, "md5.txt");
        if (!md5File.isFile()) {
            return false;
        }

        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(md5File));
            StringBuilder stringBuilder = new StringBuilder();
            for (String line = null; (line = bufferedReader.readLine()) != null; ) {
                stringBuilder.append(line);
            }
            JSONObject json = new JSONObject(stringBuilder.toString());
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                String file = iterator.next();
                String md5 = json.getString(file);
                File fIle = new File(baseDir, file);
                if (!fIle.isFile()) {
                    return false;
                } else if (!TextUtils.equals(md5, Md5Utils.fileMd5(fIle))) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return false;
    }

    private void saveVersion(int version) {
        SharedPrefs.putInt(context, VERSION_KEY, version);
    }

    /**
     * Stored 0 becomes 345, while stored 400 stays 400.
     */
    private int getEffectiveVersion() {
        int curVersion = getCurrentVersion();
        if (curVersion < MIN_VERSION) {
            curVersion = MIN_VERSION;
        }
        return curVersion;
    }

    /**
     * Posting to the main handler means the listener runs on the main thread even when
     * installEditor runs elsewhere. The listener is read at run time, so one set after posting
     * still receives the call.
     */
    private void notifyUpdateListener() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (updateListener != null) {
                    updateListener.onEditorUpdated();
                }
            }
        });
    }

    public void setUpdateListener(EditorUpdateListener listener) {
        updateListener = listener;
    }

    /**
     * Gives a file URI for the copied asset when it exists, otherwise an android_asset URL into
     * the packaged assets. fullUrl is a name relative to the editor folder.
     */
    private String getLocalPageUrl(String fullUrl) {
        File pageFile = new File(localEditorDir, fullUrl);
        if (pageFile.isFile()) {
            return Uri.fromFile(pageFile).toString();
        } else {
            return "file:///android_asset/editor/" + fullUrl;
        }
    }

    /**
     * Checks the external copy first. The downloaded copy is used only in non-debug builds with a
     * stored version above 345, so a stored 345 or a debug build skips it. For example, stored 346
     * with editorDir/editorNoTitle.html present returns that file's URI.
     */
    public String getEditorNoTitleUrl() {
        File pageFile = this.getEditorFile("editorNoTitle.html");
        if (pageFile != null && pageFile.isFile()) {
            return Uri.fromFile(pageFile).toString();
        } else {
            if (!AppConfig2.DEBUG && 345 < this.getCurrentVersion()) {
                if (this.editorDir != null && this.editorDir.exists()) {
                    pageFile = new File(this.editorDir, "/editorNoTitle.html");
                    if (pageFile.isFile()) {
                        return Uri.fromFile(pageFile).toString();
                    }
                }
            }

            return this.getLocalPageUrl("editorNoTitle.html");
        }
    }

    /**
     * Resolves previewnew.html with the same order as getEditorNoTitleUrl, so it returns the same
     * URL as getPreviewNewUrl and getPreviewNewHtmlUrl.
     */
    public String getPreviewUrl() {
        File pageFile = this.getEditorFile("previewnew.html");
        if (pageFile != null && pageFile.isFile()) {
            return Uri.fromFile(pageFile).toString();
        } else {
            if (!AppConfig2.DEBUG && 345 < this.getCurrentVersion()) {
                if (this.editorDir != null && this.editorDir.exists()) {
                    pageFile = new File(this.editorDir, "/previewnew.html");
                    if (pageFile.isFile()) {
                        return Uri.fromFile(pageFile).toString();
                    }
                }
            }

            return this.getLocalPageUrl("previewnew.html");
        }
    }

    public String getPreviewNewUrl() {
        File pageFile = this.getEditorFile("previewnew.html");
        if (pageFile != null && pageFile.isFile()) {
            return Uri.fromFile(pageFile).toString();
        } else {
            if (!AppConfig2.DEBUG && 345 < this.getCurrentVersion()) {
                if (this.editorDir != null && this.editorDir.exists()) {
                    pageFile = new File(this.editorDir, "/previewnew.html");
                    if (pageFile.isFile()) {
                        return Uri.fromFile(pageFile).toString();
                    }
                }
            }

            return this.getLocalPageUrl("previewnew.html");
        }
    }

    /**
     * Resolves editorNotice.html with the same lookup order and the same version test as the other
     * getters.
     */
    public String getEditorNoticeUrl() {
        File pageFile = this.getEditorFile("editorNotice.html");
        if (pageFile != null && pageFile.isFile()) {
            return Uri.fromFile(pageFile).toString();
        } else {
            if (!AppConfig2.DEBUG && 345 < this.getCurrentVersion()) {
                if (this.editorDir != null && this.editorDir.exists()) {
                    pageFile = new File(this.editorDir, "/editorNotice.html");
                    if (pageFile.isFile()) {
                        return Uri.fromFile(pageFile).toString();
                    }
                }
            }

            return this.getLocalPageUrl("editorNotice.html");
        }
    }


    public String getPreviewNewHtmlUrl() {
        File pageFile = this.getEditorFile("previewnew.html");
        if (pageFile != null && pageFile.isFile()) {
            return Uri.fromFile(pageFile).toString();
        } else {
            if (!AppConfig2.DEBUG && 345 < this.getCurrentVersion()) {
                if (this.editorDir != null && this.editorDir.exists()) {
                    pageFile = new File(this.editorDir, "/previewnew.html");
                    if (pageFile.isFile()) {
                        return Uri.fromFile(pageFile).toString();
                    }
                }
            }

            return this.getLocalPageUrl("previewnew.html");
        }
    }

    /**
     * Resolves the main editor.html with the same lookup order and version test.
     */
    public String getEditorUrl() {
        File pageFile = this.getEditorFile("editor.html");
        if (pageFile != null && pageFile.isFile()) {
            return Uri.fromFile(pageFile).toString();
        } else {
            if (!AppConfig2.DEBUG && 345 < this.getCurrentVersion()) {
                if (this.editorDir != null && this.editorDir.exists()) {
                    pageFile = new File(this.editorDir, "/editor.html");
                    if (pageFile.isFile()) {
                        return Uri.fromFile(pageFile).toString();
                    }
                }
            }
            return this.getLocalPageUrl("editor.html");
        }
    }
}
