/*
 * Keeps a local HTML course schedule and chooses which copy a caller should load. getScheduleUrl
 * tries, in order, an asset-seeded copy under the app base directory, a downloaded copy in
 * scheduleDir, and finally the bundled asset page. checkUpdate asks the server for the newest
 * plugin, sending the account's puid and the stored version; when a newer version exists or the
 * downloaded page is missing, downloadSchedule fetches a zip. unzipAndInstall then extracts it to
 * a temp directory and checks it with verifyFiles; only a passing set replaces scheduleDir and
 * saves the new version. The version kept in shared preferences links these steps, and after each
 * install checkUpdate runs again until the server version no longer exceeds the saved one.
 */
package app.schedule;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elnoren.libhtmleditor.bean.EditorUpdateResponse;
import com.elnoren.mobile.study.api.Data;
import com.elnoren.study.account.AccountManager;

import app.base2.BaseManager;
import app.misavio.AppConstants;
import reader.bitmap.Md5Utils;
import app.network.ApiClients;
import app.network.Resource2;
import app.util2.SharedPrefs;
import app.media.ZipUtils;
import app.AppConfig2;
import app.net.http2.FileUtils2;
import app.download.DownloadStatusUtils;
import app.resources.DownloadListener2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONObject;

public class CourseScheduleManager extends BaseManager {
    public static final String TAG = "CourseScheduleManager";
    public static CourseScheduleManager instance;
    public static final String KEY_SCHEDULE_VERSION = "SP_COURSE_SCHEDULE_VERSION";
    public static final int DEFAULT_VERSION = 0;
    public File scheduleDir;
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Selects getScheduleFile's behaviour: 2 deletes the seeded copy and resets the stored status
     * to 0, 0 defers to the stored status, and any other value stores status 1.
     */
    public int scheduleStatus = 0;

    public CourseScheduleManager(Context context) {
        super(context);
        scheduleDir = new File(context.getFilesDir(), "schedule");
    }

    private int readSpVersion() {
        int version = SharedPrefs.getInt(context, KEY_SCHEDULE_VERSION, DEFAULT_VERSION);
        return version;
    }

    /**
     * Negative stored versions are sent as 0, so the request always carries a non-negative number.
     */
    private int getVersionOrZero() {
        int version = readSpVersion();
        return version >= 0 ? version : 0;
    }

    public String getScheduleUrl() {
        File scheduleFile = getScheduleFile("schedule.html");
        if (scheduleFile != null && scheduleFile.isFile()) {
            return Uri.fromFile(scheduleFile).toString();
        } else if (!AppConfig2.scheduleDisabled) {
            // A stored version above 0 is written only after a verified install, so this branch is
            // skipped until one download has succeeded.
            if (readSpVersion() > 0 && scheduleDir != null && scheduleDir.exists()) {
                scheduleFile = new File(scheduleDir, "/schedule.html");
                if (scheduleFile.isFile()) {
                    return Uri.fromFile(scheduleFile).toString();
                }
            }
        }

        return "file:///android_asset/schedule/schedule.html";
    }

    public static CourseScheduleManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton does not hold on to the caller's
            // activity.
            instance = new CourseScheduleManager(context.getApplicationContext());
        }
        return instance;
    }

    public void checkUpdateDelayed(long delayMillis) {
        // Guest accounts never check; posting to the main looper runs checkUpdate on the main
        // thread, where LiveData's observeForever must be called.
        if (!AccountManager.getInstance().isGuest()) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkUpdate();
                }
            }, delayMillis);
        }
    }

    public void checkUpdate() {
        ApiClients.createInterceptedRequest(ScheduleApi.BASE_URL)
                .create(ScheduleApi.class).getSchedulePlugin(AccountManager.getInstance().getAccount().getPuid(),
                "" + getVersionOrZero()).observeForever(new Observer<Resource2<Data<EditorUpdateResponse>>>() {
            @Override
            public void onChanged(@Nullable Resource2<Data<EditorUpdateResponse>> resource) {
                if (resource.isSuccess()) {
                    EditorUpdateResponse editorUpdateResponse = resource.data.getData();
                    // A version of 0 is treated as carrying no update.
                    if (editorUpdateResponse != null && editorUpdateResponse.getVersion() != 0) {
                        boolean isFileEmpty = !(new File(scheduleDir, "/schedule.html").isFile());
                        int version = readSpVersion();
                        // Example: stored 3 and server 5 downloads; stored 5 and server 5 with the
                        // page present returns; a missing page downloads whatever the versions.
                        if (!(isFileEmpty || version < editorUpdateResponse.getVersion())) {
                            return;
                        }
                        downloadSchedule(editorUpdateResponse);
                    }
                }
            }
        });
    }

    /**
     * Copies an asset tree recursively: dotted names are copied as files, other names become
     * directories that are created and descended into. An IOException while listing ends only that
     * level.
     */
    public static void copyAssets(Context context, String targetPath, String mobilePath) {
        AssetManager assetManager = context.getAssets(); //获得assets资源管理器（assets中的文件无法直接访问，可以使用AssetManager访问）
        try {
            String[] assets = assetManager.list(targetPath);//得到assets目录下的所有文件
            for (String name : assets) {
                if (isFileName(name)) {
                    copyAsset(context, targetPath + "/" + name, mobilePath + "/" + name);
                } else {
                    String p = targetPath + "/" + name;
                    String mPath = mobilePath + "/" + name;
                    new File(mPath).mkdirs();
                    copyAssets(context, p, mPath);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public void downloadSchedule(EditorUpdateResponse editorUpdateResponse) {
        String pluginUrl = editorUpdateResponse.getDownloadUrl();
        // A fresh id is passed as the download tag, and onComplete installs only when the tag
        // matches it.
        final String requestId = UUID.randomUUID().toString();
        // Every download writes to the same temp zip path, which unzipAndInstall then reads.
        final File targetFile = new File(context.getFilesDir(), "temp/tempSchedule.zip");
        new DownloadStatusUtils(context).download(requestId, pluginUrl, targetFile.getPath(), new DownloadListener2() {
            @Override
            public void onComplete(String tag, String localPath) {
                if (TextUtils.equals(tag, requestId)) {
                    unzipAndInstall(new File(localPath), editorUpdateResponse);
                }
            }

            @Override
            public void onStart(String url) {

            }

            @Override
            public void onProgress(long totalSize, long downloadSize, int progress, String tag) {

            }

            @Override
            public void onPause(String url) {

            }

            @Override
            public void onCancel(String url) {

            }

            @Override
            public void onError(String url) {

            }
        });
    }

    private void unzipAndInstall(File zipFile, EditorUpdateResponse editorUpdateResponse) {
        if (zipFile != null && zipFile.isFile()) {
            try {
                // For scheduleDir "schedule" this is "temp_schedule". It is deleted first so files
                // left from an earlier extraction do not mix with the new ones.
                File tempDir = new File(context.getFilesDir(), "temp_" + scheduleDir.getName());
                FileUtils2.delete(tempDir);
                tempDir.mkdirs();

                String destPath = tempDir.getPath();
                if (!destPath.endsWith(File.separator)) {
                    destPath += File.separator;
                }

                ZipUtils.unzip(zipFile, destPath);
                boolean isValid = verifyFiles(tempDir);
                // On failure the current schedule and saved version stay as they were; the temp
                // directory is cleared on the next attempt.
                if (!isValid) return;
                // The old directory is removed before the rename, and the version is saved only
                // after the new files are in place.
                FileUtils2.delete(scheduleDir);
                tempDir.renameTo(scheduleDir);
                saveVersion(editorUpdateResponse.getVersion());
                // Re-checking with the new saved version normally finds nothing newer and stops.
                checkUpdate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The test is purely whether the name contains a dot: "schedule.html" is a file and "css" a
     * directory.
     */
    public static boolean isFileName(String fileName) {
        if (fileName.contains(".")) {
            return true;
        }
        return false;
    }

    public static void copyAsset(Context context, String assetFilePath, String destPath) {
        //传递进来了assets目录下的文件名，使用AssetManager获取assets目录下的文件的输入流
        try {
            FileUtils2.writeToFile(destPath, context.getAssets().open(assetFilePath), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * md5.txt must be a JSON object that maps relative paths to expected MD5 strings. Its lines
     * are joined without newlines before parsing. A missing md5.txt, a parse error, a listed file
     * that is absent or a single mismatch fails the whole set. Files not listed are not checked,
     * and an empty object passes.
     */
    private boolean verifyFiles(File targetDir) {
        //验证MD5值
        File md5Config = new File(targetDir, "md5.txt");
        if (!md5Config.isFile()) return false;

        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(md5Config));
            StringBuilder md5Data = new StringBuilder();
            String line = null;
            while ((line = br.readLine()) != null)
                md5Data.append(line);
            JSONObject object = new JSONObject(md5Data.toString());

            Iterator<String> iterator = object.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String md5 = object.getString(key);
                File file = new File(targetDir, key);
                if (!file.isFile()) return false;

                String calculatedMd5 = Md5Utils.getFileMd5(file);
                // The comparison is exact, so the expected strings must use the same letter case
                // as Md5Utils' output.
                if (!TextUtils.equals(md5, calculatedMd5)) return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void saveVersion(int version) {
        SharedPrefs.putInt(context, KEY_SCHEDULE_VERSION, version);
    }

    private File getScheduleFile(String filePath) {
        if (!AppConfig2.scheduleEnabled) return null;
        if (scheduleStatus == 2) { //删除课表
            // The directory removed here is under AppConstants.baseDir, not the downloaded
            // scheduleDir.
            FileUtils2.delete(new File(AppConstants.baseDir, "schedule"));
            SharedPrefs.putInt(context, "sp_course_schedule_status", 0);
            return null;
        } else if (scheduleStatus == 0) {
            //查询之前的状态
            int savedStatus = SharedPrefs.getInt(context, "sp_course_schedule_status", 0);
            // Only a stored status of 1 gets past this point.
            if (savedStatus == 0) return null; //课表功能不可用
            else if (savedStatus == 2) return null;
        } else {
            //状态可用
            SharedPrefs.putInt(context, "sp_course_schedule_status", 1);
        }

        //初始化schedule目录
        File scheduleDir = new File(AppConstants.baseDir, "schedule");
        if (!scheduleDir.isDirectory()) {
            scheduleDir.mkdirs();
        }

        String[] scheduleFiles = scheduleDir.list();
        // list returns null when the path is not a readable directory, and in that case seeding is
        // attempted as well.
        if (scheduleFiles == null || scheduleFiles.length == 0) {
            //复制asset目录下课表目录文件
            copyAssets(context, "schedule", scheduleDir.getPath());
        }

        // The returned file may not exist; getScheduleUrl checks isFile before using it.
        File scheduleFile = new File(scheduleDir, filePath);
        return scheduleFile;
    }
}
